/*
 * Holds only a log tag, built by Utils.appendedTag from a group and class name.
 */
package com.hihonor.medialibrary.feature.fullclone.restore.utils;

import com.hihonor.medialibrary.common.utils.Utils;

public abstract class FullCloneDbUtils {
    public static final String TAG = Utils.appendedTag("SMediaLibrary__FullClone", "FullCloneDbUtils");
}
