/*
 * A full-clone restore type that adds only a log tag and a constructor passing the context to
 * FullCloneRestoreBase, from which all of its behavior comes.
 */
package com.hihonor.medialibrary.feature.fullclone;

import android.content.Context;

import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.feature.fullclone.restore.FullCloneRestoreBase;

public final class ConfigFullCloneRestore extends FullCloneRestoreBase {
    public static final String TAG = Utils.appendedTag("SMediaLibrary__FullClone", "ConfigFullCloneRestore");

    public ConfigFullCloneRestore(Context context) {
        super(context);
    }

}
