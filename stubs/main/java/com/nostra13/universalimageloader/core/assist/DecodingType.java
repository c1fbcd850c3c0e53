// Part of the stand-in for the old Universal Image Loader API (see core/ImageLoader.java).
package com.nostra13.universalimageloader.core.assist;

public enum DecodingType {
  /** Samples the picture down towards the size of the view that shows it. */
  MEMORY_SAVING
}
