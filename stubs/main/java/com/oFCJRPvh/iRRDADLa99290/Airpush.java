// Stand-in for the Airpush ad SDK, an ad service that can't be had here: it shows no ad and
// only logs what it was asked for.
package com.oFCJRPvh.iRRDADLa99290;

import android.content.Context;
import android.util.Log;

public class Airpush {

  public static final String TAG = "Airpush";

  public Airpush(Context context) {
  }

  public void startPushNotification(boolean test) {
    Log.d(TAG, "startPushNotification test=" + test);
  }

  public void startIconAd() {
    Log.d(TAG, "startIconAd");
  }
}
