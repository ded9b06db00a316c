/*
 * Defines the columns of the video highlight info table and turns them into the parenthesized
 * column list of a CREATE statement. The static block runs once when the class loads. It sets the
 * log tag and assembles a filter text that excludes recycled, screenshot and hidden-bucket media.
 * It also reads the mounted volume names to form a volume_name IN list, and finally creates the
 * column definitions. getCreateClause reads VIDEO_TYPE_INFO_COLUMN, which class initialization has
 * already filled by the time any static method runs.
 */
package com.hihonor.medialibrary.common.datamodel.table;

import android.text.TextUtils;

import com.hihonor.medialibrary.common.datamodel.storage.GalleryStorageManager;
import com.hihonor.medialibrary.common.datamodel.storage.StorageUtils;
import com.hihonor.medialibrary.common.provider.MergedMedia;
import com.hihonor.medialibrary.common.utils.ConstantUtils;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;
import com.hihonor.medialibrary.feature.localsync.MediaSyncHelper;

import java.util.ArrayList;
import java.util.Map;

/**
 * Video highlight info table
 *
 */
public abstract class VideoHighlightInfo {
    /**
     * Log tag, assigned in the static block and used when getCreateClause logs the clause it
     * built.
     */
    public static final String TAG;

    /**
     * table param
     */
    public static final ColumnDefinitions VIDEO_TYPE_INFO_COLUMN;

    static {
        MergedMedia.URI.buildUpon().appendPath("video_highlight_info").build();
        TAG = Utils.appendedTag("SMediaLibrary__Common", "VideoLabelColumn");

        // exclude SCREENSHOTS_BUCKET_ID
        String screenshotsWhere = " (a.bucket_id NOT IN (" + MediaSyncHelper.getScreenshotsBucketId() + ")) ";

        // exclude recycled media and GALLERY_HIDE_BUCKET_ID
        String highLightWhere = " (a.recycleFlag NOT IN (2, -1, 1, -2, -4) OR a.recycleFlag IS NULL)  AND "
                + screenshotsWhere + " AND "
                + "(a.relative_bucket_id NOT IN (" + ConstantUtils.GALLERY_HIDE_RELATIVE_BUCKET_ID + ")) ";
        boolean isSupportCloneApp = StorageUtils.IS_SUPPORT_CLONE_APP;

        // restrict to mounted volumes
        if (TextUtils.isEmpty(highLightWhere) || !highLightWhere.contains("volume_name")) {
            // The mounted-volume list lives on the shared manager singleton.
            GalleryStorageManager manager = GalleryStorageManager.getInstance();
            ArrayList<String> mountedVolumeNames;
            // Reading the field inside synchronized(manager) orders this read with any other block
            // that locks the same manager.
            synchronized (manager) {
                mountedVolumeNames = manager.mMountedVolumeNames;
            }
            String volumeNameSelection;
            // With no mounted volumes the selection stays empty, and the later emptiness check
            // skips combining it with the filter text.
            if (mountedVolumeNames.isEmpty()) {
                volumeNameSelection = "";
            } else {
                // Each name is quoted and comma-separated, so volumes v1 and v2 give volume_name
                // IN ('v1','v2').
                StringBuilder selection = new StringBuilder("volume_name IN (");
                for (int i = 0; i < mountedVolumeNames.size(); i++) {
                    selection.append("'");
                    selection.append(mountedVolumeNames.get(i));
                    selection.append("'");
                    // The comma goes after every name but the last, so the list never ends in a
                    // stray comma before the closing parenthesis.
                    if (i < mountedVolumeNames.size() - 1) {
                        selection.append(",");
                    }
                }
                volumeNameSelection = selection.append(")").toString();
            }
            if (!TextUtils.isEmpty(highLightWhere) && !TextUtils.isEmpty(volumeNameSelection)) {
                new StringBuilder().append(volumeNameSelection).append(" AND ").append(highLightWhere);
            }
        }

        // Created last in the static block; getCreateClause iterates this map.
        VIDEO_TYPE_INFO_COLUMN = new ColumnDefinitions(8, 10);
    }

    /**
     * create sql for tables
     *
     * @return sql
     */
    public static String getCreateClause() {
        StringBuilder builder = new StringBuilder(16);
        builder.append("(");
        // Each key is followed directly by its value with nothing added between entries, so any
        // spacing or separators must already be in the stored strings, and the map's iteration
        // order sets the column order.
        for (Map.Entry<String, String> entry : VIDEO_TYPE_INFO_COLUMN.entrySet()) {
            builder.append(entry.getKey());
            builder.append(entry.getValue());
        }
        builder.append(");");
        GalleryLog.d(TAG, builder.toString());
        return builder.toString();
    }
}
