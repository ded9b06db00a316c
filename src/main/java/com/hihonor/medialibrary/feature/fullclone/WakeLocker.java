/*
 * Holds the partial wake lock for one restore run. onRestoreComplete creates an instance, stores
 * the acquired lock in mWakeLock, then releases it and nulls the field.
 */
package com.hihonor.medialibrary.feature.fullclone;

import android.os.PowerManager;

import com.hihonor.medialibrary.common.utils.Utils;

/**
 * WakeLocker
 */
public final class WakeLocker {
    /**
     * TAG
     */
    public static final String TAG = Utils.appendedTag("SMediaLibrary__FullClone", "WakeLocker");

    /**
     * WAKELOCK_TAG
     */
    public static final String WAKE_LOCK_TAG = Utils.appendedTag("SMediaLibrary__FullClone", "");

    public PowerManager.WakeLock mWakeLock;
}
