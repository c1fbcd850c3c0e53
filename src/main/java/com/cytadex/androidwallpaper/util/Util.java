/*
 * Reads streams into text, decodes bundled drawables sampled down by powers of two, and shows the
 * no-connection dialog. setupNetworkChangeListener registers a connectivity receiver that calls
 * showNoConnectionDialog whenever Application reports no network. That dialog's button sets a
 * result code and finishes the given activity, so a parent that started it for result can react in
 * turn.
 */
package com.cytadex.androidwallpaper.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;

import com.cytadex.androidwallpaper.Application;
import com.melissa.fre5.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream, bitmap and connectivity helpers shared by Main and FullViewActivity.
 */
public class Util {

  /**
   * Reads until read returns -1 and decodes all the bytes as UTF-8 only at the end, so a
   * multi-byte character split across two 4096-byte reads stays whole; the stream is not closed
   * here.
   */
  public static String slurp(InputStream is) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = is.read(buffer)) != -1;)
      out.write(buffer, 0, n);
    return out.toString("UTF-8");
  }

  /**
   * Decodes with the largest power-of-two inSampleSize that keeps the picture at least
   * reqWidth by reqHeight.
   */
  public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first pass decodes only the bounds into outWidth and outHeight, with no pixels.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(res, resId, options);
    options.inSampleSize = 1;
    // Example: a 1000 by 800 picture with 120 by 200 requested goes 1 to 2 (500, 400), then 2 to 4
    // (250, 200), and stops at 4 because 800/8 = 100 < 200, giving 250 by 200.
    while (options.outWidth / (options.inSampleSize * 2) >= reqWidth && options.outHeight / (options.inSampleSize * 2) >= reqHeight)
      options.inSampleSize *= 2;
    // Cleared so the second decode returns pixels rather than null.
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeResource(res, resId, options);
  }

  /**
   * Its close-app button sets the result R.id.no_connectivity_close_app and finishes the activity.
   */
  public static Dialog showNoConnectionDialog(final Activity activity) {
    return new AlertDialog.Builder(activity)
      .setMessage(R.string.no_connection_message)
      .setPositiveButton(R.string.close_app, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The result code is this id constant rather than RESULT_OK or RESULT_CANCELED, so a
          // parent can tell the close-app choice apart.
          activity.setResult(R.id.no_connectivity_close_app);
          activity.finish();
        }
      })
      .show();
  }

  /**
   * Registers a receiver that shows the no-connection dialog when the network drops; the caller
   * unregisters it.
   */
  public static BroadcastReceiver setupNetworkChangeListener(final Activity activity) {
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Any connectivity broadcast triggers the check, and each one that finds no network shows
        // a new dialog.
        if (!Application.getInstance().isNetworkAvailable())
          showNoConnectionDialog(activity);
      }
    };
    // Registered on the activity, so the receiver must be unregistered before that activity is
    // destroyed.
    activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    return receiver;
  }
}
