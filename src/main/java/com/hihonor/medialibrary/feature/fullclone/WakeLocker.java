package com.hihonor.medialibrary.feature.fullclone;

import android.os.PowerManager;

import androidx.core.os.TraceCompat;

/**
 * WakeLocker
 */
public final class WakeLocker {
    /**
     * TAG
     */
    public static final String TAG = TraceCompat.appendedTag("SMediaLibrary__FullClone", "WakeLocker");

    /**
     * WAKELOCK_TAG
     */
    public static final String WAKE_LOCK_TAG = TraceCompat.appendedTag("SMediaLibrary__FullClone", "");

    /**
     * Null until assigned, so callers must check it before acquiring or releasing.
     */
    public PowerManager.WakeLock mWakeLock;
}
