// Stand-in for the old Universal Image Loader API that FullViewActivity calls, which no served
// version has. It hands the work to AQuery: the picture is fetched on the configured number of
// threads, kept in the disc cache folder when cacheOnDisc is set, decoded sampled down towards the
// view's (or the screen's) width, and set on the ImageView on the main thread.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.nostra13.universalimageloader.core.assist.DecodingType;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ImageLoader {

  private static ImageLoader instance;
  private ImageLoaderConfiguration configuration;

  public static synchronized ImageLoader getInstance() {
    if (instance == null)
      instance = new ImageLoader();
    return instance;
  }

  public void init(ImageLoaderConfiguration configuration) {
    this.configuration = configuration;
    AjaxCallback.setNetworkLimit(configuration.threadPoolSize);
    AQUtility.setCacheDir(configuration.discCache.cacheDir);
  }

  public void displayImage(String url, ImageView imageView, final ImageLoadingListener listener) {
    // Called before init, this throws a NullPointerException here, unlike Universal Image Loader,
    // which checks for init and throws its own error.
    DisplayImageOptions options = configuration.defaultDisplayImageOptions;
    int targetWidth = 0;
    if (options.decodingType == DecodingType.MEMORY_SAVING)
      targetWidth = imageView.getWidth() > 0 ? imageView.getWidth() : imageView.getResources().getDisplayMetrics().widthPixels;
    listener.onLoadingStarted();
    new AQuery(imageView).image(url, false, options.cacheOnDisc, targetWidth, 0, new BitmapAjaxCallback() {
      @Override
      protected void callback(String url, ImageView view, Bitmap bitmap, AjaxStatus status) {
        if (bitmap == null) {
          listener.onLoadingFailed(FailReason.IO_ERROR);
        } else {
          view.setImageBitmap(bitmap);
          listener.onLoadingComplete(bitmap);
        }
      }
    });
  }
}
