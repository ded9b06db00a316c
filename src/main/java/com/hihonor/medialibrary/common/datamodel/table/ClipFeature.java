/*
 * Holds the content URI of the t_clip_result table under the merged media URI and builds the
 * column part of its CREATE TABLE statement from one of two ColumnDefinitions sets. Each builder
 * walks its set in insertion order, joins name and type text, wraps the result in parentheses with
 * a closing semicolon, logs it and returns it.
 */
package com.hihonor.medialibrary.common.datamodel.table;

import android.net.Uri;

import com.hihonor.medialibrary.common.provider.MergedMedia;
import com.hihonor.medialibrary.common.utils.ConstantUtils;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;
import com.hihonor.medialibrary.feature.localsync.MediaSyncHelper;

import java.util.Map;

/**
 * 建表_表名_clip特征表
 */
public abstract class ClipFeature {
    public static final String TAG = Utils.appendedTag(
            "SMediaLibrary__Common", "ClipFeatureColum");
    public static final Uri URI = MergedMedia.URI.buildUpon()
            .appendPath("t_clip_result").build();
    /**
     * Computed once when the class is initialised, so the first use of any member here also calls
     * MediaSyncHelper.getScreenshotsBucketId().
     */
    private static final String BUCKET_ID =
            String.valueOf(MediaSyncHelper.getScreenshotsBucketId());
    private static final String CAMERA_PATH = ConstantUtils.CAMERA_PATH;
    /**
     * Code 0 hits the default case of ColumnDefinitions: six clip columns ending with
     * clip_version, whose type text has no trailing comma.
     */
    public static final ColumnDefinitions CLIP_FEATURE_COLUMN = new ColumnDefinitions(8, 0);
    /**
     * Code 1 gives the same six columns plus semantic_analysis_tag as the last one.
     */
    public static final ColumnDefinitions CLIP_FEATURE_ALL_COLUMN = new ColumnDefinitions(8, 1);

    /**
     * 获取创建表的sql
     *
     * @return 创建表sql
     */
    public static String getCreateClause() {
        StringBuilder builder = new StringBuilder(16);
        builder.append("(");
        // Each value starts with a space and all but the last end with a comma, so plain
        // key-then-value joining yields "(hash TEXT UNIQUE ON CONFLICT REPLACE,clip_feature
        // TEXT,...,clip_version INTEGER);".
        for (Map.Entry<String, String> entry : CLIP_FEATURE_COLUMN.entrySet()) {
            builder.append(entry.getKey());
            builder.append(entry.getValue());
        }
        builder.append(");");
        GalleryLog.d(TAG, builder.toString());
        return builder.toString();
    }

    /**
     * Same steps as getCreateClause, over the seven-column set that adds semantic_analysis_tag.
     */
    public static String getAllCreateClause() {
        StringBuilder builder = new StringBuilder(16);
        builder.append("(");
        for (Map.Entry<String, String> entry : CLIP_FEATURE_ALL_COLUMN.entrySet()) {
            builder.append(entry.getKey());
            builder.append(entry.getValue());
        }
        builder.append(");");
        GalleryLog.d(TAG, builder.toString());
        return builder.toString();
    }
}
