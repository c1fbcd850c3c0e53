/*
 * Keeps the one Application object in a static field so receivers and activities can reach
 * app-wide helpers without a Context. Boolean resources pick between bundled and downloaded
 * pictures and between the two ad libraries, and small methods start ads, report connectivity and
 * log memory use. The field is set in onCreate, so getInstance returns null until the platform has
 * created the application.
 */
package com.cytadex.androidwallpaper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.util.Log;

import com.melissa.fre5.R;
import com.oFCJRPvh.iRRDADLa99290.Airpush;
import com.pad.android.xappad.AdController;

public class Application extends android.app.Application {

  public static final String TAG = Application.class.getCanonicalName(); 
  
  /**
   * Set by onCreate and read through getInstance by every other class here.
   */
  private static Application instance;

  public static Application getInstance() {
    return instance;
  }  
    
  /**
   * Logs process memory at debug level; FullViewActivity calls it each time a remote page image
   * finishes loading.
   */
  static void printMemoryUsage() {
    Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
    Debug.getMemoryInfo(memInfo);
    // PSS and dirty counts arrive in KB, so dividing by 1024 gives MB; Runtime values arrive in
    // bytes, so they are divided by 1024 twice.
    String memMessage = String.format("Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB, Max Heap Size=%.2f MB, Current Heap Size=%.2f MB", memInfo.getTotalPss() / 1024.0, memInfo.getTotalPrivateDirty() / 1024.0, memInfo.getTotalSharedDirty() / 1024.0, Runtime.getRuntime().maxMemory() / 1024.0 / 1024.0, Runtime.getRuntime().totalMemory() / 1024.0 / 1024.0);
    Log.d(TAG, memMessage);
  }

  
  @Override
  public void onCreate() {
    super.onCreate();

    // Only the first instance is kept; a later onCreate in the same process leaves the field
    // alone.
    if (instance == null)
      instance = this;

  }

  
  /**
   * Both ad ids come from string resources and are handed to a new AdController in the load
   * methods below.
   */
  public String getLeadboltNoticationId() {
    return (String) getText(R.string.leadbolt_notification_id);
  }

  public String getLeadboltIconId() {
    return (String) getText(R.string.leadbolt_icon_id);
  }

  public void loadNotificationAd() {
    String leadboltNoticationId = getInstance().getLeadboltNoticationId();
    // The angle brackets make a blank or padded id visible in the log.
    Log.d(TAG, "leadboltNoticationId: >" + leadboltNoticationId + "<");
    AdController myController = new AdController(getApplicationContext(), leadboltNoticationId);
    myController.loadNotification();
  }

  public void loadIconAd() {
    String leadboltIconId = getInstance().getLeadboltIconId();
    Log.d(TAG, "leadboltIconId: >" + leadboltIconId + "<");
    AdController adController = new AdController(getApplicationContext(), leadboltIconId);
    adController.loadIcon();
  }

  public boolean isNetworkAvailable() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // An active network counts only once it is connected.
    return activeNetwork != null && activeNetwork.isConnected();
  }

  /**
   * True selects the AdController path, false the Airpush path; BootReceiver and Main branch on
   * it.
   */
  public boolean isLeadBolt() {
    return getResources().getBoolean(R.bool.is_lead_bolt);
  }

  /**
   * True when pictures ship as drawables named by index instead of being fetched over the network.
   */
  public boolean isInAppPics() {
    return getResources().getBoolean(R.bool.in_app_pics);
  }

  public void startAirpushAds() {
    Airpush airpush = new Airpush(getApplicationContext());
    airpush.startPushNotification(false);
    airpush.startIconAd();
  }
}
