/*
 * Checks Main at launch: its zoom transition and which ad SDK starts, the grid filled from bundled
 * thumbnail drawables or from the served pictures.json, and the no-connection dialog for no
 * network, a disconnected one, or a list that is not JSON. Online, a progress dialog shows until
 * the list has loaded.
 */
package com.cytadex.androidwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.melissa.fre5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends TestSupport {

  @Test
  public void launchOpensWithZoomAndStartsLeadboltAds() throws Exception {
    serveList("[]");
    Main main = launch();
    assertEquals(R.anim.zoom_in, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
    assertEquals(R.anim.zoom_out, shadowOf(main).getPendingTransitionExitAnimationResourceId());
    // Unlike at boot, launch loads an icon ad as well as the notification, each under its own id.
    assertEquals("loadNotification 000000001\nloadIcon 000000002\n", logs("AdController"));
    assertEquals("", logs("Airpush"));
  }

  @Test
  @Config(application = AirpushApp.class)
  public void launchWithoutLeadboltStartsAirpush() throws Exception {
    serveList("[]");
    launch();
    assertEquals("startPushNotification test=false\nstartIconAd\n", logs("Airpush"));
    assertEquals("", logs("AdController"));
  }

  @Test
  @Config(application = BundledApp.class)
  public void bundledGridShowsEachPicThumb() {
    Main main = launch();
    GridView grid = main.findViewById(R.id.gridview);
    // BundledApp pictures are resources pic_thumb_0 to pic_thumb_2, looked up by name.
    assertEquals(3, grid.getAdapter().getCount());
    for (int i = 0; i < 3; i++) {
      ImageView thumb = grid.getChildAt(i).findViewById(R.id.thumb);
      int picThumb = main.getResources().getIdentifier("pic_thumb_" + i, "drawable", main.getPackageName());
      assertEquals(picThumb, shadowOf(thumb.getDrawable()).getCreatedFromResId());
    }
  }

  @Test
  public void onlineGridLoadsEachThumbFromTheBucket() throws Exception {
    serveTwoPictures();
    Main main = launch();
    // The first shown dialog is the progress one, read before any idling lets the fetch end.
    ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
    assertEquals(main.getString(R.string.getting_wallpapers_message), shadowOf(progress).getMessage());
    GridView grid = main.findViewById(R.id.gridview);
    // Thumbnail widths 20 and 24 tell which PNG each cell received.
    idleUntil(() -> grid.getChildCount() == 2 && thumb(grid, 0) != null && thumb(grid, 1) != null);
    assertFalse(progress.isShowing());
    for (int i = 0; i < 2; i++)
      assertEquals(THUMB_SIZES[i], thumb(grid, i).getWidth());
  }

  @Test
  public void noNetworkShowsTheNoConnectionDialog() {
    setActiveNetwork(null);
    launch();
    assertNoConnectionDialogShows();
  }

  @Test
  public void aNetworkThatIsNotConnectedShowsTheDialogAndFetchesNothing() throws Exception {
    serveTwoPictures();
    // A network that exists but is disconnected must count as none; the adapter staying null shows
    // no list was fetched.
    setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
      ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    Main main = launch();
    assertNoConnectionDialogShows();
    assertEquals(null, ((GridView) main.findViewById(R.id.gridview)).getAdapter());
  }

  @Test
  public void aGarbledListShowsTheDialogWhoseCloseAppFinishesMain() throws Exception {
    serveList("<html>not a list</html>");
    Main main = launch();
    // A ProgressDialog is also an AlertDialog, so the wait is for the latest one to be something
    // else.
    idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    assertNoConnectionDialogShows();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(main.isFinishing());
    // Close-app gives Main the same result code as FullViewActivity.
    assertEquals(R.id.no_connectivity_close_app, shadowOf(main).getResultCode());
  }
}
