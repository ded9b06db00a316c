/*
 * Reacts either to screen-off or to battery-change broadcasts, depending on the type given at
 * construction, and starts background thumbnail work when the device is charging, the battery is
 * acceptable and the screen is off. The screen-off instance is the shared one held by
 * ScreenStateUtils. On a screen-off it unregisters itself from the context that ScreenStateUtils
 * recorded and clears those flags, so it can be registered again later. The battery instance
 * stores the level in Utils.sBatteryLevel and stops listening through PowerStateReceiver once the
 * level passes 50.
 */
package com.hihonor.medialibrary.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.hihonor.medialibrary.common.broadcast.PowerStateReceiver;
import com.hihonor.medialibrary.feature.thumbnailcache.AutoThumbnailCache;
import com.hihonor.medialibrary.feature.thumbnailcache.ThumbnailBytesGenerator;

public final class ScreenStateReceiver extends BroadcastReceiver {
    // 0 handles screen-off broadcasts, any other value handles battery changes
    public final int mReceiverType;

    public ScreenStateReceiver(int receiverType) {
        mReceiverType = receiverType;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (mReceiverType != 0) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int currentBattery = PowerStateReceiver.getCurrentBattery(intent);
                Utils.sBatteryLevel = currentBattery;
                // Strictly above 50: a level of 51 unregisters the battery receiver, while 50
                // keeps it listening for later changes.
                if (currentBattery > 50) {
                    PowerStateReceiver.unRegisterBatteryBroadcastReceiver(context);
                    // The three checks re-read system state, so a high battery level alone does
                    // not start thumbnail work; all three conditions must hold.
                    if (Utils.isChargeIn(context)
                            && Utils.isBatteryLevelok(context)
                            && Utils.isScreenOff(context)) {
                        PowerStateReceiver.LOG.d(
                                "[PowerStateReceiver], charge in, battery " + currentBattery + ", screen off");
                        AutoThumbnailCache autoThumbnailCache = AutoThumbnailCache.sInstance;
                        // The singletons may not exist yet, in which case that part of the work is
                        // skipped.
                        if (autoThumbnailCache != null) {
                            autoThumbnailCache.sendMessageToMonitor(null, 0);
                        }
                        ThumbnailBytesGenerator updateHelper = ThumbnailBytesGenerator.sInstance;
                        if (updateHelper != null) {
                            updateHelper.startUpdatingThumbnail();
                        }
                    }
                }
            }
            // Returning here keeps a battery-type receiver from ever running the screen-off branch
            // below.
            return;
        }
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            Log.d("AutoCache", "screen off");
            if (ScreenStateUtils.isScreenOffRegister) {
                // Unregistering must use the same context that was used to register, which
                // ScreenStateUtils records in isRegisterInApplicationContext.
                if (!ScreenStateUtils.isRegisterInApplicationContext) {
                    context.unregisterReceiver(ScreenStateUtils.sScreenOffReceiver);
                } else {
                    context.getApplicationContext().unregisterReceiver(
                            ScreenStateUtils.sScreenOffReceiver);
                    ScreenStateUtils.isRegisterInApplicationContext = false;
                }
                ScreenStateUtils.isScreenOffRegister = false;
            }
            // The gallery is woken on every screen-off, whether or not the charging conditions
            // below hold.
            AwakeGalleryUtils.awakeGallery(context);
            if (Utils.isChargeIn(context)
                    && Utils.isBatteryLevelok(context)
                    && Utils.isScreenOff(context)) {
                Log.d("AutoCache", "[ScreenStateReceiver], charge in, battery ok, screen off");
                AutoThumbnailCache autoThumbnailCache = AutoThumbnailCache.sInstance;
                if (autoThumbnailCache != null) {
                    autoThumbnailCache.sendMessageToMonitor(null, 0);
                }
                ThumbnailBytesGenerator updateHelper = ThumbnailBytesGenerator.sInstance;
                if (updateHelper != null) {
                    updateHelper.startUpdatingThumbnail();
                }
            }
        }
    }
}
