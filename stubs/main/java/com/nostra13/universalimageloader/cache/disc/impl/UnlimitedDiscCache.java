// Part of the stand-in for the old Universal Image Loader API (see core/ImageLoader.java): the
// folder where loaded pictures are kept, with no size limit.
package com.nostra13.universalimageloader.cache.disc.impl;

import java.io.File;

public class UnlimitedDiscCache {

  public final File cacheDir;

  public UnlimitedDiscCache(File cacheDir) {
    this.cacheDir = cacheDir;
  }
}
