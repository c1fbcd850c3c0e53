/*
 * Intent extra keys that Main and FullViewActivity share for URLs and the picture index.
 */
package com.cytadex.androidwallpaper;

public class Constants {

  public final static String TAG = Constants.class.getCanonicalName();
  public static final String FULL_URLS = "full_urls";
  public static final String INDEX = "index";
  
  
}
