package com.cytadex.androidwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.widget.GridView;

import com.melissa.fre5.R;

import java.io.File;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import s3stub.S3Server;

/**
 * The start, not a test: `mvn -B -q test -Dtest=StartApp`. Serves the sample bucket in stubs/s3 on
 * port 8765 (where its pictures.json points), launches the manifest's launcher activity, waits
 * until the grid is filled and prints what each cell shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() throws Exception {
    // Requests for S3 are routed to this server as well, so pictures.json needs no change.
    S3Server.start(new File("stubs/s3"), 8765);
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
      .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    // The launcher is resolved from the manifest rather than named, so this starts whatever
    // activity the app declares.
    ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo;
    // setClassName makes the intent explicit, as the system delivers it.
    launcher.setClassName(info.packageName, info.name);
    Activity main = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launcher).setup().get();

    GridView grid = main.findViewById(R.id.gridview);
    // Every item needs a laid-out cell. With more items than fit on screen this never holds, and
    // the wait fails after about ten seconds.
    TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount()
      && IntStream.range(0, grid.getChildCount()).allMatch(i -> TestSupport.thumb(grid, i) != null));
    for (int i = 0; i < grid.getChildCount(); i++) {
      Bitmap thumb = TestSupport.thumb(grid, i);
      // The adapter's items are Wallpaper objects.
      String thumbUrl = ((Wallpaper) grid.getAdapter().getItem(i)).getThumbUrl();
      System.out.println(i + " " + thumbUrl + " " + thumb.getWidth() + "x" + thumb.getHeight());
    }
  }
}
