/*
 * Shows the chosen pictures full screen in a swipeable pager and sets the visible one as the
 * wallpaper. Main starts it with a start index and, in downloaded mode, an array of full-size
 * URLs; getPicCount takes the page count from that array, or from an integer resource when
 * pictures are bundled. Each page is an ImageFragment that either decodes a drawable or asks the
 * shared ImageLoader for a URL, and records its bitmap and view in the activity's sets. The set
 * button runs a wallpaper task that first blanks and recycles everything in those sets, then
 * decodes the full picture again with a retry loop before switching to the home screen.
 */
package com.cytadex.androidwallpaper;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.cytadex.androidwallpaper.util.Util;
import com.melissa.fre5.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.DecodingType;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;

public class FullViewActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

  public static final String TAG = FullViewActivity.class.getCanonicalName();
  private ViewPager viewPager;
  /**
   * Index of the page on screen, kept by onPageSelected and read by the arrow and set buttons.
   */
  private int currentPage;
  /**
   * Null in bundled mode, because Main adds this extra only for downloaded pictures; only the
   * URL-mode paths index it.
   */
  private String[] fullUrls;
  private int startIndex; 
  private BroadcastReceiver networkChangeReceiver;
  private ImageLoader imageLoader;
  /**
   * Bitmaps held by live pages. Fragments add them on load and remove them when their view is
   * destroyed, and SetWallpaperTask recycles every entry to free memory before the full decode.
   */
  private Set<Bitmap> bitmaps = new HashSet<Bitmap>();
  /**
   * Page views that SetWallpaperTask clears before it recycles, so that no view draws a recycled
   * bitmap.
   */
  private Set<ImageView> imageViews = new HashSet<ImageView>();
  /**
   * Screen size in pixels, the target size when fragments decode bundled drawables.
   */
  private int screenWidth;
  private int screenHeight;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.full_view);

    Display display = getWindowManager().getDefaultDisplay();
    screenWidth = display.getWidth();
    screenHeight = display.getHeight();

    // Init runs with this configuration each time the activity is created: five loader threads,
    // disc caching and a disc cache in the app cache directory.
    imageLoader = ImageLoader.getInstance();
    DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
      .cacheOnDisc()
      .decodingType(DecodingType.MEMORY_SAVING)
      .build();
    ImageLoaderConfiguration config  = new ImageLoaderConfiguration.Builder(getApplicationContext())
      .threadPoolSize(5)
      .defaultDisplayImageOptions(displayImageOptions)
      .discCache(new UnlimitedDiscCache(getCacheDir()))
      .build();
    imageLoader.init(config);

    fullUrls = getIntent().getStringArrayExtra(Constants.FULL_URLS);
    // Defaults to page 0 when the extra is missing.
    startIndex = getIntent().getIntExtra(Constants.INDEX, 0);

    viewPager = (ViewPager) findViewById(R.id.viewpager);		
    viewPager.setAdapter(new ImageAdapter(getSupportFragmentManager()));
    // The listener is attached before the move to the start page, so a page change made by
    // setCurrentItem reaches onPageSelected.
    viewPager.setOnPageChangeListener(this);
    viewPager.setCurrentItem(startIndex);  

    AQuery aq = new AQuery(findViewById(R.id.left_button));
    aq.clicked(new View.OnClickListener() {      
      @Override
      public void onClick(View v) {
        // The arrows step one page away from currentPage, and ViewPager keeps the target inside 0
        // to count minus 1.
        viewPager.setCurrentItem(currentPage - 1, true);
      }
    });

    aq = new AQuery(findViewById(R.id.right_button));
    aq.clicked(new View.OnClickListener() {      
      @Override
      public void onClick(View v) {
        viewPager.setCurrentItem(currentPage + 1, true);
      }
    });

    aq = new AQuery(findViewById(R.id.set_button));
    aq.clicked(new View.OnClickListener() {      
      @Override
      public void onClick(View v) {
        if (Application.getInstance().isInAppPics()) {
          // Bundled pictures are drawables named pic_ plus the page index; page 3, for example,
          // looks up pic_3 in this package. ImageFragment uses the same scheme.
          String bitmapName = "pic_" + currentPage;
          int bitmapIdentifier = getResources().getIdentifier(bitmapName, "drawable", getPackageName());
          new SetWallpaperTaskInApp(bitmapIdentifier).execute();
        } else
          new SetWallpaperTask().execute(fullUrls[currentPage]);
      }
    });
  }

  /**
   * Retries the decode while doubling inSampleSize on OutOfMemoryError: 1, 2, 4, 8, 16. A sample
   * of 4 decodes a 2048x1536 image as 512x384. After five failures it gives up with no wallpaper
   * set. Returns whether the wallpaper was set.
   */
  private boolean setWallpaper(int bitmapIdentifier) {
    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
    Bitmap bitmap;
    int downsampling = 1;		
    while (downsampling <= 16) {
      try {
        Log.d(TAG, "downsampling to: " + downsampling);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = downsampling;
        bitmap = BitmapFactory.decodeResource(getResources(), bitmapIdentifier, options); 		
        // setBitmap can throw IOException, which ends the loop with false instead of trying a
        // larger sample.
        wallpaperManager.setBitmap(bitmap);				
        return true;
      } catch (OutOfMemoryError e) {
        Log.e(TAG, e.getMessage());
        // Only OutOfMemoryError leads to another attempt.
        downsampling = downsampling * 2;
      } catch (MalformedURLException e) {
        Log.e(TAG, "", e);
        return false;
      } catch (IOException e) {
        Log.e(TAG, "", e);
        return false;
      }
    }
    return false;
  }

  /**
   * URL version of the retry loop; each attempt opens a new connection because the previous stream
   * has been consumed; each stream is closed after its attempt.
   */
  private boolean setWallpaper(String fullUrl) {
    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
    Bitmap bitmap;
    URL url;
    URLConnection conn;
    InputStream is;
    try {
      url = new URL(fullUrl);
      int downsampling = 1;		
      while (downsampling <= 16) {
        is = null;
        try {
          Log.d(TAG, "downsampling to: " + downsampling);
          // An IOException from opening, reading or closing leaves the loop at once and is logged
          // by the outer handler, so later attempts are skipped.
          conn = url.openConnection();
          is = conn.getInputStream();
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inSampleSize = downsampling;
          bitmap = BitmapFactory.decodeStream(is, null, options); 		
          wallpaperManager.setBitmap(bitmap);				
          return true;
        } catch (OutOfMemoryError e) {
          Log.e(TAG, e.getMessage());
          downsampling = downsampling * 2;
        } finally {
          if (is != null)
            is.close();
        }
      }
    } catch (MalformedURLException e) {
      Log.e(TAG, "", e);
    } catch (IOException e) {
      Log.e(TAG, "", e);
    }        
    return false;
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset,
      int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    currentPage = position;
    // Both buttons show, then each end hides its own; a single picture hides both.
    AQuery aq = new AQuery(findViewById(R.id.right_button));
    aq.visible();
    aq = new AQuery(findViewById(R.id.left_button));		
    aq.visible();
    if (currentPage == 0) {
      aq = new AQuery(findViewById(R.id.left_button));
      aq.invisible(); 
    }
    if (currentPage == getPicCount() - 1) {
      aq = new AQuery(findViewById(R.id.right_button));
      aq.invisible(); 
    }
  }

  /**
   * The adapter count and the right-arrow check both use this, so they always agree on the last
   * index.
   */
  private int getPicCount() {
    if (Application.getInstance().isInAppPics())
      return getResources().getInteger(R.integer.pic_count);
    else
      return fullUrls.length;      
  }

  /**
   * FragmentPagerAdapter keeps each fragment in the manager and destroys its view once the page
   * moves out of range, which triggers ImageFragment.onDestroyView.
   */
  public class ImageAdapter extends FragmentPagerAdapter {

    public ImageAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return getPicCount();
    }

    @Override
    public Fragment getItem(int position) {
      // Each page is an ImageFragment; its position goes in its arguments, so the fragment
      // manager can build it again when the activity is recreated.
      Fragment fragment = new ImageFragment();
      Bundle arguments = new Bundle();
      arguments.putInt(Constants.INDEX, position);
      fragment.setArguments(arguments);
      return fragment;
    }    
  }

  /**
   * A page that owns its bitmap and recycles it when its view is destroyed.
   */
  public static class ImageFragment extends Fragment {
    private Bitmap bitmap;
    private ImageView imageView;
    /**
     * Set when the view goes away, so a load that finishes afterwards recycles its bitmap instead
     * of keeping it; cleared again when a new view is built.
     */
    private boolean destroyed = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      destroyed = false;
      // Reads the activity's fields directly, so this fragment works only inside FullViewActivity.
      final FullViewActivity activity = (FullViewActivity) getActivity();
      int position = getArguments().getInt(Constants.INDEX);
      ViewGroup viewgroup = (ViewGroup) inflater.inflate(R.layout.full_image_fragment, null); 
      imageView = (ImageView) viewgroup.findViewById(R.id.image);
      activity.imageViews.add(imageView);
      if (Application.getInstance().isInAppPics()) {
        String bitmapName = "pic_" + position;
        int bitmapIdentifier = getResources().getIdentifier(bitmapName, "drawable", activity.getPackageName());
        // Bundled pictures decode synchronously on this thread through Util, with the screen size
        // as target, while the URL branch loads asynchronously.
        bitmap = Util.decodeSampledBitmapFromResource(getResources(), bitmapIdentifier, activity.screenWidth, activity.screenHeight);
        activity.bitmaps.add(bitmap);
        AQuery aq = new AQuery(viewgroup);
        aq.id(R.id.image).progress(R.id.progress).image(bitmap);
      } else {
        String fullUrl = activity.fullUrls[position];
        // The loader fills imageView itself; the listener only records the finished bitmap so the
        // activity can track and recycle it.
        activity.imageLoader.displayImage(fullUrl, imageView, new ImageLoadingListener() {

          @Override
          public void onLoadingStarted() {
          }

          @Override
          public void onLoadingFailed(FailReason failReason) {
            Log.e(TAG, "onLoadingFailed: " + failReason);
          }

          @Override
          public void onLoadingComplete(Bitmap bm) {
            // A load that completes after onDestroyView would leave a bitmap nobody tracks, so it
            // is recycled at once.
            if (!destroyed) {
              bitmap = bm;
              activity.bitmaps.add(bm);
              Application.printMemoryUsage();
            } else {
              if (bm != null && !bm.isRecycled())
                bm.recycle();
            }
          }              
        });
      }
      return viewgroup;
    }

    @Override
    public void onDestroyView() {
      // Flagged before cleanup so any completion that arrives later takes the recycle branch.
      destroyed = true;
      super.onDestroyView();
      FullViewActivity activity = (FullViewActivity) getActivity();
      // Dropped from the activity's sets before it is recycled, so SetWallpaperTask no longer
      // reaches it; removing a null bitmap does nothing.
      activity.bitmaps.remove(bitmap);
      activity.imageViews.remove(imageView);
      if (bitmap != null && !bitmap.isRecycled()) {
        bitmap.recycle();
        bitmap = null;
      }
    }                
  }

  /**
   * Frees page bitmaps, sets the wallpaper in the background, then sends the user to the home
   * screen and finishes; if it could not be set, says so and finishes.
   */
  public class SetWallpaperTask extends AsyncTask<String, Object, Object> {

    private ProgressDialog progressDialog;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = ProgressDialog.show(FullViewActivity.this, null, getResources().getString(R.string.setting_wallpaper_message), true);
      // Views are cleared first so that no page draws a bitmap after it is recycled.
      for (ImageView imageView : imageViews)
        imageView.setImageBitmap(null);
      for (Bitmap bitmap : bitmaps) {
        if (!bitmap.isRecycled())
          bitmap.recycle();
      }
      // Asks for a collection and pauses briefly so the memory freed by recycling can be reclaimed
      // before the large decode.
      System.gc();
      try {
        Thread.sleep(100L);
      } catch (InterruptedException e) {
        Log.e(TAG, "", e);
      }
    }

    @Override
    protected Object doInBackground(String... strings) {
      String fullUrl = strings[0];
      // The Boolean result reaches onPostExecute as an Object.
      return setWallpaper(fullUrl);
    }

    @Override
    protected void onPostExecute(Object obj) {
      super.onPostExecute(obj);
      progressDialog.dismiss();
      // On failure the pages' bitmaps are already recycled, so the user goes back to the grid.
      if (Boolean.FALSE.equals(obj)) {
        Toast.makeText(FullViewActivity.this, getResources().getString(R.string.wallpaper_not_set_message), Toast.LENGTH_LONG).show();
        finish();
        return;
      }
      Toast.makeText(FullViewActivity.this, getResources().getString(R.string.wallpaper_set_message), Toast.LENGTH_LONG).show();
      // A home intent in a new task brings up the home screen, and finish removes this activity.
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_HOME);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
      intent = new Intent(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_HOME);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
      finish();
    }
  }

  /**
   * Keeps the parent's dialog, recycling and result handling but decodes a drawable instead; it
   * runs with no arguments because this doInBackground ignores them.
   */
  public class SetWallpaperTaskInApp extends SetWallpaperTask {

    private int bitmapIdentifier;

    public SetWallpaperTaskInApp(int drawable) {
      bitmapIdentifier = drawable;
    }

    @Override
    protected Object doInBackground(String... strings) {
      return setWallpaper(bitmapIdentifier);
    }  
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Only downloaded mode watches the network: with no connection it shows Util's dialog,
    // otherwise it registers a change receiver and keeps it for onPause.
    if (!Application.getInstance().isInAppPics()) {
      if (!Application.getInstance().isNetworkAvailable())
        Util.showNoConnectionDialog(this);
      else
        networkChangeReceiver = Util.setupNetworkChangeListener(this);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The field is never cleared, so a later pause can try the same receiver again; the exception
    // that unregisterReceiver throws then is caught and logged.
    if (networkChangeReceiver != null) {
      try {
        unregisterReceiver(networkChangeReceiver);
      } catch (Exception e) {
        Log.e(TAG, "", e);
      }		
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A close-app result from the connectivity flow; finishActivity is given that id as a request
    // code.
    if (resultCode == R.id.no_connectivity_close_app)
      finishActivity(R.id.no_connectivity_close_app);
  }
}
