package com.hihonor.medialibrary.common.utils;

import com.hihonor.medialibrary.common.utils.log.GalleryLog;

public abstract class TraceControllerUtils {
    public static final String TAG = Utils.appendedTag("SMediaLibrary__Common", "TraceControllerUtils");

    /**
     * Logs a trace section mark, e.g. ("BEGIN", "GalleryUtils.updateStorageVolume") or ("END", "").
     */
    public static void printDebugInfo(String mark, String sectionName) {
        GalleryLog.d(TAG, mark + " " + sectionName);
    }
}
