package com.cytadex.androidwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.melissa.fre5.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Before
  public void setUp() throws Exception {
    TestSupport.resetApplication();
  }

  static Main launch() {
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
      .setClass(RuntimeEnvironment.getApplication(), Main.class);
    return Robolectric.buildActivity(Main.class, launcher).setup().get();
  }

  static String logs(String tag) {
    StringBuilder all = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
      all.append(item.msg).append('\n');
    return all.toString();
  }

  @Test
  public void launchOpensWithZoomAndStartsLeadboltAds() {
    Main main = launch();
    assertEquals(R.anim.zoom_in, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
    assertEquals(R.anim.zoom_out, shadowOf(main).getPendingTransitionExitAnimationResourceId());
    assertEquals("loadNotification 000000001\nloadIcon 000000002\n", logs("AdController"));
    assertEquals("", logs("Airpush"));
  }

  @Test
  @Config(application = TestSupport.AirpushApp.class)
  public void launchWithoutLeadboltStartsAirpush() {
    launch();
    assertEquals("startPushNotification test=false\nstartIconAd\n", logs("Airpush"));
    assertEquals("", logs("AdController"));
  }

  @Test
  @Config(application = TestSupport.BundledApp.class)
  public void bundledGridShowsEachPicThumb() {
    Main main = launch();
    GridView grid = main.findViewById(R.id.gridview);
    assertEquals(3, grid.getAdapter().getCount());
    for (int i = 0; i < 3; i++) {
      ImageView thumb = grid.getChildAt(i).findViewById(R.id.thumb);
      int picThumb = main.getResources().getIdentifier("pic_thumb_" + i, "drawable", main.getPackageName());
      assertEquals(picThumb, shadowOf(thumb.getDrawable()).getCreatedFromResId());
    }
  }

  @Test
  public void onlineGridLoadsEachThumbFromTheBucket() throws Exception {
    HttpServer server = TestSupport.serveTwoPictures(folder.getRoot());
    Main main = launch();
    ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
    assertEquals(main.getString(R.string.getting_wallpapers_message), shadowOf(progress).getMessage());
    GridView grid = main.findViewById(R.id.gridview);
    TestSupport.idleUntil(() -> grid.getChildCount() == 2 && thumb(grid, 0) != null && thumb(grid, 1) != null);
    assertFalse(progress.isShowing());
    for (int i = 0; i < 2; i++)
      assertEquals(TestSupport.THUMB_SIZES[i], thumb(grid, i).getWidth());
    server.stop(0);
  }

  static Bitmap thumb(GridView grid, int position) {
    return TestSupport.bitmapOf(grid.getChildAt(position).findViewById(R.id.thumb));
  }

  @Test
  public void noNetworkShowsTheNoConnectionDialog() {
    TestSupport.setActiveNetwork(null);
    launch();
    assertNoConnectionDialogShows();
  }

  @Test
  public void aNetworkThatIsNotConnectedShowsTheDialogAndFetchesNothing() throws Exception {
    HttpServer server = TestSupport.serveTwoPictures(folder.getRoot());
    TestSupport.setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
      ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    Main main = launch();
    assertNoConnectionDialogShows();
    assertEquals(null, ((GridView) main.findViewById(R.id.gridview)).getAdapter());
    server.stop(0);
  }

  @Test
  public void aGarbledListShowsTheDialogWhoseCloseAppFinishesMain() throws Exception {
    HttpServer server = TestSupport.serveList(folder.getRoot(), "<html>not a list</html>");
    Main main = launch();
    TestSupport.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    assertNoConnectionDialogShows();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(main.isFinishing());
    assertEquals(R.id.no_connectivity_close_app, shadowOf(main).getResultCode());
    server.stop(0);
  }

  static void assertNoConnectionDialogShows() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_connection_message),
      shadowOf(dialog).getMessage().toString());
  }
}
