/*
 * Checks which ad SDK is asked for a notification once the boot-completed broadcast is delivered:
 * the default application logs a Leadbolt notification load, and AirpushApp logs the Airpush push
 * and icon calls instead.
 */
package com.cytadex.androidwallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest extends TestSupport {

  @Before
  public void boot() {
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    // Broadcasts are delivered on the main looper, so it is idled before any test reads the logs.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void bootLoadsTheLeadboltNotificationAd() {
    assertEquals("loadNotification 000000001\n", logs("AdController"));
  }

  @Test
  @Config(application = AirpushApp.class)
  public void bootWithoutLeadboltStartsAirpush() {
    assertEquals("startPushNotification test=false\nstartIconAd\n", logs("Airpush"));
  }
}
