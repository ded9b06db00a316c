/*
 * Runs media scans as queued background work and, after an internal scan, repairs default sounds.
 * enqueueWork stores the caller's context statically and pushes the intent to JobScheduler through
 * JobIntentService's shared enqueuer map. onHandleWork then starts the MediaScanner scan that
 * matches the intent's scan type. onInternalScanComplete needs that stored context, so it does
 * nothing until enqueueWork has run.
 */
package com.hihonor.medialibrary.common.service;

import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.feature.audio.AudioManager;

import java.util.HashMap;

public class MediaScanService extends JobIntentService {
    private static final String KEY_SCANNED_TYPE = "key_scanned_type";

    private static final String TAG = "MediaScanService";

    /**
     * Set on each enqueueWork call and read by onInternalScanComplete; it stays null until the
     * first enqueue.
     */
    public static Context mContext;

    public static void enqueueWork(Context context, Intent intent) {
        // The context is stored before the null check, so even a call rejected for a null intent
        // replaces it.
        mContext = context;
        ComponentName name = new ComponentName(context, MediaScanService.class);
        if (intent == null) {
            throw new IllegalArgumentException("work must not be null");
        }
        // Reuse or create the per-component enqueuer and hand the work item straight to JobScheduler
        synchronized (JobIntentService.sLock) {
            // Enqueuers are keyed by component, so every caller of this service shares one
            // enqueuer and its job.
            HashMap<ComponentName, WorkEnqueuer> enqueuers = JobIntentService.sClassWorkEnqueuer;
            WorkEnqueuer enqueuer = enqueuers.get(name);
            if (enqueuer == null) {
                enqueuer = new JobWorkEnqueuer(context, name);
                enqueuers.put(name, enqueuer);
            }
            enqueuer.ensureJobId();
            JobWorkEnqueuer jobEnqueuer = (JobWorkEnqueuer) enqueuer;
            JobWorkItem item = new JobWorkItem(intent);
            // Each intent becomes its own JobWorkItem, which JobIntentService later hands to
            // onHandleWork off the main thread.
            jobEnqueuer.mJobScheduler.enqueue(jobEnqueuer.mJobInfo, item);
        }
    }

    @Override // androidx.core.app.JobIntentService
    protected void onHandleWork(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "onHandleWork, intent param is null");
            return;
        }
        int scanType = intent.getIntExtra(KEY_SCANNED_TYPE, 0);
        Log.i(TAG, "onHandleWork: " + scanType);
        // When MediaScanner declines to turn the scanner on, the work item is dropped without any
        // scan.
        if (!MediaScanner.shouldTurnScannerOn("MediaScanService")) {
            return;
        }
        // Type 2 runs scanVolume and type 3 runs scanRemovableVolume; a missing extra reads as 0
        // and, like 1 or 4, only logs a warning.
        if (scanType == 2) {
            MediaScanner.getInstance(this).scanVolume();
        } else if (scanType == 3) {
            MediaScanner.getInstance(this).scanRemovableVolume();
        } else {
            Log.w(TAG, "onHandleWork, not valid request param " + scanType);
        }
    }

    /**
     * First deletes blacklisted internal audio rows by file path. Then, for ringtone, notification
     * and alarm, it re-points a default that refers to internal audio at the row with the same
     * title.
     */
    public static void onInternalScanComplete() {
        if (mContext == null) {
            Log.w(TAG, "context should not be null");
            return;
        }
        for (String next : AudioManager.sAudioBlackList) {
            if (!TextUtils.isEmpty(next)) {
                int delete = mContext.getContentResolver().delete(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "_data=?", new String[]{next});
                Log.i(TAG, "Ringtone filter delete:" + Utils.garbleFileName(next) + ",result:" + delete);
            }
        }
        Context context = mContext;
        for (int type : new int[]{RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            String defaultRingtoneSetting = getDefaultRingtoneSetting(type);
            Uri actualDefaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
            // A flag of 0, or an unset flag read as 0, leaves that type alone; only a nonzero flag
            // leads to a reset.
            if (Settings.System.getInt(context.getContentResolver(), defaultRingtoneSetting, 0) == 0) {
                Log.i(TAG, "setting is " + defaultRingtoneSetting + " is 0");
            } else if (actualDefaultRingtoneUri != null && actualDefaultRingtoneUri.toString().startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString())) {
                String title = actualDefaultRingtoneUri.getQueryParameter("title");
                Log.i(TAG, "resetRingtone " + getDefaultRingtoneSetting(type) + ", TITLE = " + title + ", oldRingtoneUri = " + actualDefaultRingtoneUri);
                if (!TextUtils.isEmpty(title)) {
                    Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[]{"_id"}, "title=?", new String[]{title}, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                Uri ringtoneUri = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, cursor.getLong(0));
                                Uri canonicalUri = context.getContentResolver().canonicalize(ringtoneUri);
                                if (canonicalUri != null) {
                                    ringtoneUri = canonicalUri;
                                }
                                Log.i(TAG, "resetRingtone " + getDefaultRingtoneSetting(type) + ", ringtoneUri " + ringtoneUri);
                                RingtoneManager.setActualDefaultRingtoneUri(context, type, ringtoneUri);
                                // The flag is written as 1 only after a row was found and the
                                // default rewritten.
                                Settings.System.putInt(context.getContentResolver(), defaultRingtoneSetting, 1);
                            }
                        } catch (Throwable th) {
                            // On any error the cursor is closed, a failure while closing is
                            // attached as suppressed, and the original error is rethrown, as
                            // try-with-resources would do.
                            try {
                                cursor.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    public static String getDefaultRingtoneSetting(int type) {
        if (type == RingtoneManager.TYPE_RINGTONE) {
            return "ringtone_set";
        }
        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            return "notification_sound_set";
        }
        if (type == RingtoneManager.TYPE_ALARM) {
            return "alarm_alert_set";
        }
        // Any other value, such as RingtoneManager.TYPE_ALL, throws.
        throw new IllegalArgumentException();
    }
}
