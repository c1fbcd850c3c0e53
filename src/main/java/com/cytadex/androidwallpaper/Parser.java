/*
 * Turns the JSON array of the picture list into Wallpaper objects in array order, reading
 * full_url, id and thumb_url from each element. A missing key or an element that is not an object
 * throws JSONException, which ApiTask catches and logs.
 */
package com.cytadex.androidwallpaper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

  public static final String TAG = Parser.class.getCanonicalName(); 

  public static List<Wallpaper> parse(String apiResponse) throws JSONException {

    List<Wallpaper> wallpapers = new LinkedList<Wallpaper>();

    JSONArray respArray = new JSONArray(apiResponse);
    int size = respArray.length();

    JSONObject objectInArray;
    Wallpaper wallpaper;
    for (int i = 0; i < size; i++) {
      objectInArray = respArray.getJSONObject(i);
      wallpaper = new Wallpaper(objectInArray.getString("full_url"), objectInArray.getInt("id"), objectInArray.getString("thumb_url"));
      wallpapers.add(wallpaper);
    }

    return wallpapers;
  }
}
