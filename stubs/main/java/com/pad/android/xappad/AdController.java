// Stand-in for the Leadbolt ad SDK, an ad service that can't be had here: it shows no ad and
// only logs what it was asked for and under which id.
package com.pad.android.xappad;

import android.content.Context;
import android.util.Log;

public class AdController {

  public static final String TAG = "AdController";
  private final String id;

  public AdController(Context context, String id) {
    this.id = id;
  }

  public void loadNotification() {
    Log.d(TAG, "loadNotification " + id);
  }

  public void loadIcon() {
    Log.d(TAG, "loadIcon " + id);
  }
}
