package com.cytadex.androidwallpaper;

/**
 * One picture of pictures.json: its full-size URL, its id and its thumbnail URL.
 */
public class Wallpaper {

  private final String fullUrl;
  private final int id;
  private final String thumbUrl;

  /**
   * Values are kept as given. Nothing checks for null or empty URLs.
   */
  public Wallpaper(String fullUrl, int id, String thumbUrl) {
    this.fullUrl = fullUrl;
    this.id = id;
    this.thumbUrl = thumbUrl;
  }

  public String getFullUrl() {
    return fullUrl;
  }

  public String getThumbUrl() {
    return thumbUrl;
  }
}
