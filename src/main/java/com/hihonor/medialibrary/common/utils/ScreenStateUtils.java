/*
 * Registers the shared screen-off receiver at most once. Static flags record whether it is
 * registered and whether the application context was used, so ScreenStateReceiver can unregister
 * it from the same context and reset the flags.
 */
package com.hihonor.medialibrary.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class ScreenStateUtils {
    public static boolean isScreenOffRegister = false;
    public static boolean isRegisterInApplicationContext = false;
    public static final ScreenStateReceiver sScreenOffReceiver = new ScreenStateReceiver(0);

    public static void registerScreenOffBroadcast(Context context) {
        if (isScreenOffRegister) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Falls back to the given context when there is no application context, and leaves the
        // flag false so the unregister goes to that same context.
        if (context.getApplicationContext() == null) {
            context.registerReceiver(sScreenOffReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(sScreenOffReceiver, filter,
                    Context.RECEIVER_EXPORTED);
            isRegisterInApplicationContext = true;
        }
        isScreenOffRegister = true;
    }
}
