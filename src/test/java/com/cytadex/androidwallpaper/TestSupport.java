package com.cytadex.androidwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.melissa.fre5.R;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import s3stub.S3Server;

/** What the tests share: the other modes, the network, waiting, and a bucket of their own. */
public abstract class TestSupport {

  /**
   * Each test's bucket root, deleted after the test.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  /** The S3 stand-in of the test, stopped after it. */
  HttpServer server;

  /** Thumbnail and full picture sizes of the two pictures that serveTwoPictures lists. */
  static final int[] THUMB_SIZES = {20, 24};
  static final int[] FULL_SIZES = {40, 48};

  /**
   * Uses the pics built into the app instead of the bucket.
   */
  public static class BundledApp extends Application {
    @Override
    public boolean isInAppPics() {
      return true;
    }
  }

  /**
   * Turns Leadbolt off so that the app uses Airpush.
   */
  public static class AirpushApp extends Application {
    @Override
    public boolean isLeadBolt() {
      return false;
    }
  }

  /** The Application singleton keeps its first instance for the whole sandbox: point it at this test's. */
  @Before
  public void resetApplication() throws Exception {
    // The field is private, so it is reached by reflection, and its name must stay "instance".
    Field instance = Application.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, RuntimeEnvironment.getApplication());
  }

  @After
  public void stopServer() {
    // Tests that serve nothing leave server null.
    if (server != null)
      server.stop(0);
  }

  /**
   * Passing null makes the app see no network at all.
   */
  static void setActiveNetwork(NetworkInfo networkInfo) {
    Context app = RuntimeEnvironment.getApplication();
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(networkInfo);
  }

  /** Runs the main looper until done, while background loads go on. */
  static void idleUntil(BooleanSupplier done) throws InterruptedException {
    // At most 1000 rounds with a 10 ms sleep each, so a wait gives up after about ten seconds.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      // Idling runs callbacks that background loads have posted to the main thread.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    // Checked once more so that a condition reached in the last round still passes.
    assertTrue(done.getAsBoolean());
  }

  static Main launch() {
    // An explicit launcher intent, like the one a tap on the app icon sends.
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
      .setClass(RuntimeEnvironment.getApplication(), Main.class);
    return Robolectric.buildActivity(Main.class, launcher).setup().get();
  }

  static String logs(String tag) {
    StringBuilder all = new StringBuilder();
    // Each message ends with a newline, so tests compare whole call sequences in order.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
      all.append(item.msg).append('\n');
    return all.toString();
  }

  static void assertNoConnectionDialogShows() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Only the latest alert dialog is checked.
    assertTrue(dialog.isShowing());
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_connection_message),
      shadowOf(dialog).getMessage().toString());
  }

  /** The bitmap that an image view shows, or null while it shows none. */
  static Bitmap bitmapOf(View image) {
    Drawable drawable = ((ImageView) image).getDrawable();
    return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
  }

  /** The thumbnail that a grid cell shows, or null while it shows none. */
  static Bitmap thumb(GridView grid, int position) {
    return bitmapOf(grid.getChildAt(position).findViewById(R.id.thumb));
  }

  /** Serves the app's pictures.json with the given text. */
  void serveList(String list) throws IOException {
    writeList(list);
    // Port 0 takes any free port, and S3Server.start routes S3 requests to it.
    server = S3Server.start(folder.getRoot(), 0);
  }

  private void writeList(String list) throws IOException {
    // The path that the app requests on the bucket. Its folders must exist before the write.
    File file = new File(folder.getRoot(), "sample-wallpapers/com.melissa.fre5/pictures.json");
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), list.getBytes(StandardCharsets.UTF_8));
  }

  /** Serves a list of two pictures, each a square PNG of its own size, thumbnail and full. */
  void serveTwoPictures() throws IOException {
    // The server starts first because the URLs in the list carry its port.
    server = S3Server.start(folder.getRoot(), 0);
    String[] fullUrls = fullUrls();
    StringBuilder list = new StringBuilder("[");
    for (int i = 0; i < 2; i++) {
      writePng("thumb" + i + ".png", THUMB_SIZES[i]);
      writePng("full" + i + ".png", FULL_SIZES[i]);
      list.append(i == 0 ? "" : ",").append("{\"id\":").append(i)
        .append(",\"full_url\":\"").append(fullUrls[i])
        .append("\",\"thumb_url\":\"").append(fullUrls[i].replace("full", "thumb")).append("\"}");
    }
    writeList(list.append("]").toString());
  }

  String[] fullUrls() {
    // Pictures are served at the bucket root, not under the list's folder.
    String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/full";
    return new String[] {base + "0.png", base + "1.png"};
  }

  private void writePng(String name, int size) throws IOException {
    // A black RGB square of size by size pixels; the tests check only its width.
    ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), name));
  }
}
