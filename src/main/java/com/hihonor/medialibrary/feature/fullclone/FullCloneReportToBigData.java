/*
 * Formats a clone failure count as an event message with ID 501 and only writes it to the debug
 * log.
 */
package com.hihonor.medialibrary.feature.fullclone;

import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;

public abstract class FullCloneReportToBigData {

    public static final String TAG = Utils.appendedTag("SMediaLibrary__FullClone", "FullCloneReportToBigData");

    public static void reportFullClone(int errorDatabase) {
        StringBuilder builder = new StringBuilder();

        // For example, errorDatabase 3 gives "id:501 msg:{FullClone:0,Fail:3}".
        String params = "{FullClone:0,Fail:" + errorDatabase + "}";
        builder.append("id:").append(501).append(" ").append("msg:").append(params);
        GalleryLog.d(TAG, builder.toString());
    }
}
