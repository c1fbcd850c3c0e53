// Part of the stand-in for the old Universal Image Loader API (see core/ImageLoader.java).
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;

public interface ImageLoadingListener {

  void onLoadingStarted();

  void onLoadingFailed(FailReason failReason);

  void onLoadingComplete(Bitmap loadedImage);
}
