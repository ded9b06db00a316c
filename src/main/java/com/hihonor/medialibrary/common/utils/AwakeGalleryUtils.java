package com.hihonor.medialibrary.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import androidx.core.os.TraceCompat;

import com.hihonor.medialibrary.common.utils.log.MyPrinter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Utility for waking the gallery background service. The scheduler it creates is shut down by a
 * second task rather than by the caller.
 */
public abstract class AwakeGalleryUtils {
    public static final MyPrinter LOG = new MyPrinter("AwakeGalleryUtils");

    /**
     * Wakes the gallery background service when the screen is off and the device is charging,
     * then shuts the scheduler down after five seconds.
     *
     * @param context context
     */
    public static void awakeGallery(Context context) {
        // Both conditions must hold. Otherwise nothing is scheduled and no thread pool is created.
        if (!TraceCompat.isScreenOff(context) || !TraceCompat.isChargeIn(context)) {
            return;
        }
        LOG.i("awakeGallery thread start.");
        ScheduledExecutorService executorService = Executors.newScheduledThreadPool(2);
        // Only SQLiteException is caught; the provider update runs at once on a pool thread.
        executorService.schedule(() -> {
            MyPrinter log = LOG;
            try {
                context.getContentResolver().update(Uri.withAppendedPath(
                        Uri.parse("content://com.hihonor.gallery.provider.GalleryBgsProvider/"),
                        "service/cv"), new ContentValues(), null);
                log.i("awakeGallery done");
            } catch (SQLiteException e) {
                log.e("awakeGallery failed!");
            }
        }, 0, TimeUnit.MILLISECONDS);
        // Five seconds gives the update time to run; shutdown() lets a running task finish.
        executorService.schedule(() -> {
            if (executorService != null) {
                executorService.shutdown();
            }
        }, 5, TimeUnit.SECONDS);
    }
}
