package com.hihonor.medialibrary.feature.fullclone;

import android.content.Context;

import androidx.core.os.TraceCompat;

import com.hihonor.medialibrary.feature.fullclone.restore.FullCloneRestoreBase;

/**
 * Adds nothing to FullCloneRestoreBase except its own TAG. The constructor only passes the context
 * up.
 */
public final class ConfigFullCloneRestore extends FullCloneRestoreBase {
    public static final String TAG = TraceCompat.appendedTag("SMediaLibrary__FullClone", "ConfigFullCloneRestore");

    public ConfigFullCloneRestore(Context context) {
        super(context);
    }

}
