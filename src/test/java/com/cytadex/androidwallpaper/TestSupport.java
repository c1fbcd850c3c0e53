package com.cytadex.androidwallpaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;

import s3stub.S3Server;

/** What the tests share: the other modes, the network, waiting, and a bucket of their own. */
class TestSupport {

  /** Thumbnail and full picture sizes of the two pictures that serveTwoPictures lists. */
  static final int[] THUMB_SIZES = {20, 24};
  static final int[] FULL_SIZES = {40, 48};

  public static class BundledApp extends Application {
    @Override
    public boolean isInAppPics() {
      return true;
    }
  }

  public static class AirpushApp extends Application {
    @Override
    public boolean isLeadBolt() {
      return false;
    }
  }

  /** The Application singleton keeps its first instance for the whole sandbox: point it at this test's. */
  static void resetApplication() throws Exception {
    Field instance = Application.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, RuntimeEnvironment.getApplication());
  }

  static void setActiveNetwork(NetworkInfo networkInfo) {
    Context app = RuntimeEnvironment.getApplication();
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(networkInfo);
  }

  /** Runs the main looper until done, while background loads go on. */
  static void idleUntil(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue(done.getAsBoolean());
  }

  /** The bitmap that an image view shows, or null while it shows none. */
  static Bitmap bitmapOf(View image) {
    Drawable drawable = ((ImageView) image).getDrawable();
    return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
  }

  /** Serves the app's pictures.json with the given text. */
  static HttpServer serveList(File root, String list) throws IOException {
    writeList(root, list);
    return S3Server.start(root, 0);
  }

  private static void writeList(File root, String list) throws IOException {
    File file = new File(root, "sample-wallpapers/com.melissa.fre5/pictures.json");
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), list.getBytes(StandardCharsets.UTF_8));
  }

  /** Serves a list of two pictures, each a square PNG of its own size, thumbnail and full. */
  static HttpServer serveTwoPictures(File root) throws IOException {
    HttpServer server = S3Server.start(root, 0);
    String[] fullUrls = fullUrls(server);
    StringBuilder list = new StringBuilder("[");
    for (int i = 0; i < 2; i++) {
      writePng(new File(root, "thumb" + i + ".png"), THUMB_SIZES[i]);
      writePng(new File(root, "full" + i + ".png"), FULL_SIZES[i]);
      list.append(i == 0 ? "" : ",").append("{\"id\":").append(i)
        .append(",\"full_url\":\"").append(fullUrls[i])
        .append("\",\"thumb_url\":\"").append(fullUrls[i].replace("full", "thumb")).append("\"}");
    }
    writeList(root, list.append("]").toString());
    return server;
  }

  static String[] fullUrls(HttpServer server) {
    String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/full";
    return new String[] {base + "0.png", base + "1.png"};
  }

  private static void writePng(File file, int size) throws IOException {
    ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
  }
}
