// Part of the stand-in for the old Universal Image Loader API (see ImageLoader.java).
package com.nostra13.universalimageloader.core;

import com.nostra13.universalimageloader.core.assist.DecodingType;

public class DisplayImageOptions {

  boolean cacheOnDisc;
  DecodingType decodingType;

  public static class Builder {

    private final DisplayImageOptions options = new DisplayImageOptions();

    public Builder cacheOnDisc() {
      options.cacheOnDisc = true;
      return this;
    }

    public Builder decodingType(DecodingType decodingType) {
      options.decodingType = decodingType;
      return this;
    }

    public DisplayImageOptions build() {
      return options;
    }
  }
}
