/*
 * Keeps at most one battery receiver per process: the static field is the registered flag, and
 * both entry points lock the class, so a register and an unregister never interleave.
 * getCurrentBattery turns a battery-change intent into a percentage and records the charge state
 * on the way.
 */
package com.hihonor.medialibrary.common.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.hihonor.medialibrary.common.utils.ScreenStateReceiver;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.common.utils.log.MyPrinter;

/**
 * Registers the battery-change receiver (ScreenStateReceiver type 1) on the application context,
 * at most once at a time.
 */
public abstract class PowerStateReceiver {
    public static final MyPrinter LOG = new MyPrinter(Utils.appendedTag("SMediaLibrary__Common", "PowerStateReceiver"));

    /**
     * Non-null exactly while registered; unregisterReceiver needs this same instance.
     */
    public static ScreenStateReceiver sBatteryReceiver;

    public static synchronized void registerBatteryBroadcastReceiver(Context context) {
        if (sBatteryReceiver != null) {
            return;
        }
        sBatteryReceiver = new ScreenStateReceiver(1);
        // The application context ties the registration to the process rather than to the caller's
        // component; battery change is a sticky broadcast, so the receiver also gets the last
        // sticky battery intent right after registering.
        context.getApplicationContext().registerReceiver(sBatteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_EXPORTED);
        LOG.d("register battery receiver");
    }

    public static synchronized void unRegisterBatteryBroadcastReceiver(Context context) {
        if (sBatteryReceiver == null) {
            return;
        }
        // Uses the application context again, the same one the receiver was registered on.
        context.getApplicationContext().unregisterReceiver(sBatteryReceiver);
        sBatteryReceiver = null;
        LOG.d("unregister battery receiver");
    }

    /**
     * Returns the battery level in percent. It also keeps Utils.sChargeState: 0 while a
     * charger is plugged in, 1 otherwise.
     */
    public static int getCurrentBattery(Intent intent) {
        Utils.sChargeState = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0 ? 0 : 1;
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer percentage: level 45 on scale 50 gives 45 * 100 / 50 = 90, and level 1 on scale
        // 3 truncates to 33; a zero or negative scale returns 0 instead of dividing by zero.
        return scale > 0 ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : 0;
    }
}
