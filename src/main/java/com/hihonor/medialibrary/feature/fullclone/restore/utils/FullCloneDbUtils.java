package com.hihonor.medialibrary.feature.fullclone.restore.utils;

import androidx.core.os.TraceCompat;

public abstract class FullCloneDbUtils {
    public static final String TAG = TraceCompat.appendedTag("SMediaLibrary__FullClone", "FullCloneDbUtils");
}
