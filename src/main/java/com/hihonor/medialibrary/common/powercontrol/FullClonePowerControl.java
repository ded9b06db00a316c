package com.hihonor.medialibrary.common.powercontrol;

import java.util.HashSet;

/**
 * Power control of a full clone restore. The instance lives until the restore drops it.
 */
public final class FullClonePowerControl {
    public static final Object WORKING_STATE_LOCK = new Object();

    public static final Object INSTANCE_LOCK = new Object();

    public static FullClonePowerControl sInstance;

    /**
     * The key_apply_reason values whose power work has begun and not yet ended; read and written
     * under WORKING_STATE_LOCK.
     */
    public final HashSet<Integer> mWorkingReasons = new HashSet<>();

    public static FullClonePowerControl getInstance() {
        synchronized (INSTANCE_LOCK) {
            if (sInstance == null) {
                sInstance = new FullClonePowerControl();
            }
            return sInstance;
        }
    }
}
