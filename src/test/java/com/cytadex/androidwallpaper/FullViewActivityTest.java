/*
 * Drives FullViewActivity under Robolectric, opened either from a tapped Main grid cell or from an
 * intent built with FULL_URLS and INDEX. It pages with left and right buttons, loads each page's
 * picture from the served bucket or from bundled drawables, sets the wallpaper and reacts to a
 * dropped network. tapCell keeps the launched Main so a test can hand the child's result back to
 * it.
 */
package com.cytadex.androidwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.melissa.fre5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FullViewActivityTest extends TestSupport {

  /**
   * Set by tapCell; used after FullViewActivity finishes to deliver its result code back.
   */
  private Main main;

  /** Launches Main on a bucket of two pictures, taps a cell and returns the intent it starts. */
  private Intent tapCell(int position) throws Exception {
    serveTwoPictures();
    main = launch();
    GridView grid = main.findViewById(R.id.gridview);
    // Cells exist only after the list is fetched in the background, so the looper is idled until
    // both are there before one is clicked.
    idleUntil(() -> grid.getChildCount() == 2);
    grid.performItemClick(grid.getChildAt(position), position, 0);
    // Main starts the full view for result, which the close-app test relies on.
    return shadowOf(main).getNextStartedActivityForResult().intent;
  }

  private static FullViewActivity open(Intent intent) {
    return Robolectric.buildActivity(FullViewActivity.class, intent).setup().get();
  }

  private static Intent page(String[] fullUrls, int index) {
    return new Intent(RuntimeEnvironment.getApplication(), FullViewActivity.class)
      .putExtra(Constants.FULL_URLS, fullUrls).putExtra(Constants.INDEX, index);
  }

  private static Bitmap shownOn(FullViewActivity full, int position) {
    // The pager adapter tags each page fragment as android:switcher:<pager id>:<position>.
    Fragment fragment = full.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    return bitmapOf(fragment.getView().findViewById(R.id.image));
  }

  @Test
  public void aTappedCellOpensThereAndTheButtonsPage() throws Exception {
    FullViewActivity full = open(tapCell(1));
    assertArrayEquals(fullUrls(), full.getIntent().getStringArrayExtra(Constants.FULL_URLS));
    ViewPager pager = full.findViewById(R.id.viewpager);
    View left = full.findViewById(R.id.left_button);
    View right = full.findViewById(R.id.right_button);
    assertEquals(1, pager.getCurrentItem());
    idleUntil(() -> shownOn(full, 1) != null);
    // The width tells which PNG loaded: serveTwoPictures writes square PNGs of 40 and 48 pixels,
    // so 48 means index 1.
    assertEquals(FULL_SIZES[1], shownOn(full, 1).getWidth());
    // Index 1 is the last of two pages, so the right button is hidden.
    assertEquals(View.INVISIBLE, right.getVisibility());
    // Bytes over 1048576 give MiB with two decimals, formatted as the activity is expected to log
    // it.
    String maxHeap = String.format("Max Heap Size=%.2f MB", Runtime.getRuntime().maxMemory() / 1048576.0);
    assertTrue(ShadowLog.getLogsForTag(Application.TAG).stream().anyMatch(log -> log.msg.contains(maxHeap)));

    // Going to page 0, the first, hides left and shows right.
    left.performClick();
    assertEquals(0, pager.getCurrentItem());
    assertEquals(View.INVISIBLE, left.getVisibility());
    assertEquals(View.VISIBLE, right.getVisibility());
    idleUntil(() -> shownOn(full, 0) != null);
    assertEquals(FULL_SIZES[0], shownOn(full, 0).getWidth());

    right.performClick();
    assertEquals(1, pager.getCurrentItem());
    assertEquals(View.VISIBLE, left.getVisibility());
  }

  @Test
  @Config(application = BundledApp.class, qualifiers = "w120dp-h200dp")
  public void aBundledPageShowsItsPicSampledToTheScreenAlsoAfterARotation() {
    // A null URL array with BundledApp makes page 2 show drawable pic_2; w120dp at the default
    // density gives a screen 120 pixels wide.
    ActivityController<FullViewActivity> controller = Robolectric.buildActivity(FullViewActivity.class, page(null, 2)).setup();
    Bitmap shown = shownOn(controller.get(), 2);
    assertEquals(120, shown.getWidth());
    // The pixel comparison checks it is the same picture, not only the same width.
    assertEquals(BitmapFactory.decodeResource(controller.get().getResources(), R.drawable.pic_2).getPixel(0, 0), shown.getPixel(0, 0));

    // recreate restarts the activity as on a rotation, and the page must be sampled to the same
    // width again.
    controller.recreate();
    assertEquals(120, shownOn(controller.get(), 2).getWidth());
  }

  private static void assertWallpaperSet(FullViewActivity full) throws Exception {
    full.findViewById(R.id.set_button).performClick();
    // Setting the wallpaper does not finish at once, so the looper is idled until the activity
    // finishes.
    idleUntil(full::isFinishing);
    assertEquals(full.getString(R.string.wallpaper_set_message), ShadowToast.getTextOfLatestToast());
    // Finishing sends the user to the home screen rather than back to Main.
    Intent home = shadowOf(full).getNextStartedActivity();
    assertEquals(Intent.ACTION_MAIN, home.getAction());
    assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
  }

  private static Bitmap wallpaper() {
    // Reads the bitmap the shadow WallpaperManager stored for the home screen.
    return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM);
  }

  @Test
  @Config(application = BundledApp.class)
  public void setWallpaperHandsOverTheCurrentPic() throws Exception {
    FullViewActivity full = open(page(null, 2));
    assertWallpaperSet(full);
    Bitmap pic = BitmapFactory.decodeResource(full.getResources(), R.drawable.pic_2);
    assertEquals(pic.getWidth(), wallpaper().getWidth());
    assertEquals(pic.getPixel(0, 0), wallpaper().getPixel(0, 0));
  }

  @Test
  public void setWallpaperHandsOverTheCurrentPictureFromItsUrl() throws Exception {
    serveTwoPictures();
    // serveTwoPictures must run before fullUrls, which reads the running server's port.
    assertWallpaperSet(open(page(fullUrls(), 1)));
    assertEquals(FULL_SIZES[1], wallpaper().getWidth());
  }

  @Test
  public void aDroppedNetworkShowsTheDialogWhoseCloseAppFinishesBoth() throws Exception {
    Intent intent = tapCell(0);
    FullViewActivity full = open(intent);
    // With no active network Application reports none, so the broadcast makes the receiver show
    // the dialog.
    setActiveNetwork(null);
    full.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    assertNoConnectionDialogShows();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(full.isFinishing());
    assertEquals(R.id.no_connectivity_close_app, shadowOf(full).getResultCode());

    // Handing the child's result code back checks that Main finishes too when the user chose
    // close-app.
    shadowOf(main).receiveResult(intent, shadowOf(full).getResultCode(), null);
    assertTrue(main.isFinishing());
  }
}
