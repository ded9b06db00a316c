package com.hihonor.medialibrary.common.powercontrol;

/**
 * Power control of a full clone restore. The instance lives until the restore drops it.
 */
public final class FullClonePowerControl {
    public static final Object WORKING_STATE_LOCK = new Object();

    public static final Object INSTANCE_LOCK = new Object();

    public static FullClonePowerControl sInstance;

    public static FullClonePowerControl getInstance() {
        synchronized (INSTANCE_LOCK) {
            if (sInstance == null) {
                sInstance = new FullClonePowerControl();
            }
            return sInstance;
        }
    }
}
