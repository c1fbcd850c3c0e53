// Part of the stand-in for the old Universal Image Loader API (see core/ImageLoader.java).
package com.nostra13.universalimageloader.core.assist;

public enum FailReason {
  /** The picture could not be fetched or decoded. */
  IO_ERROR
}
