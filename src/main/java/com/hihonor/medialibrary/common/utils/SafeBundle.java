/*
 * Wraps a Bundle and reads its "extra_data" string, returning an empty string when the key is
 * missing or the read throws, including when mBundle is null.
 */
package com.hihonor.medialibrary.common.utils;

import android.os.Bundle;

import com.hihonor.medialibrary.common.utils.log.GalleryLog;

public final class SafeBundle {
    public static final String TAG = Utils.appendedTag("SMediaLibrary__Common", "SafeBundle");

    public Bundle mBundle;

    public final String getString() {
        try {
            return mBundle.getString("extra_data", "");
        } catch (Exception e) {
            GalleryLog.e(TAG, "getString have some exceptions");
            return "";
        }
    }
}
