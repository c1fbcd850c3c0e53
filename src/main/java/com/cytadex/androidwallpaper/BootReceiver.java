/*
 * Starts ads through the Application singleton on any broadcast it receives: the AdController
 * notification ad when the resource flag selects it, otherwise Airpush ads.
 */
package com.cytadex.androidwallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
  
  public static final String TAG = BootReceiver.class.getCanonicalName();

  @Override
  public void onReceive(Context context, Intent intent) {
    if (Application.getInstance().isLeadBolt())
      Application.getInstance().loadNotificationAd();
    else
      Application.getInstance().startAirpushAds();
  }
}
