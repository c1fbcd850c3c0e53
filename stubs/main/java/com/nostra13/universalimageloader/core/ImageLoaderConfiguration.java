// Part of the stand-in for the old Universal Image Loader API (see ImageLoader.java).
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;

public class ImageLoaderConfiguration {

  int threadPoolSize;
  DisplayImageOptions defaultDisplayImageOptions;
  UnlimitedDiscCache discCache;

  public static class Builder {

    private final ImageLoaderConfiguration configuration = new ImageLoaderConfiguration();

    public Builder(Context context) {
    }

    public Builder threadPoolSize(int threadPoolSize) {
      configuration.threadPoolSize = threadPoolSize;
      return this;
    }

    public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
      configuration.defaultDisplayImageOptions = options;
      return this;
    }

    public Builder discCache(UnlimitedDiscCache discCache) {
      configuration.discCache = discCache;
      return this;
    }

    /**
     * Unset fields stay 0 or null here; the real library fills defaults for them on build.
     */
    public ImageLoaderConfiguration build() {
      return configuration;
    }
  }
}
