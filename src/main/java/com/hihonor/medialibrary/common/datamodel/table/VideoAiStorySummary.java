/*
 * Names the video_ai_story_summary table's URI and its columns from the one-argument
 * ColumnDefinitions constructor with type 7: hash, groupId and video_summary, all TEXT.
 */
package com.hihonor.medialibrary.common.datamodel.table;

import android.net.Uri;

import com.hihonor.medialibrary.common.provider.MergedMedia;
import com.hihonor.medialibrary.common.utils.Utils;

/**
 * VideoAIStorySummary表
 */
public abstract class VideoAiStorySummary {
    public static final String TAG = Utils.appendedTag(
            "SMediaLibrary__Common",
            "VideoAiStorySummaryColumn");
    public static final Uri URI = MergedMedia.URI.buildUpon()
            .appendPath("video_ai_story_summary").build();
    /**
     * COLUMN_RULE
     */
    public static final ColumnDefinitions VIDEO_SUMMARY_COLUMN_AND_CONSTRAINT =
            new ColumnDefinitions(7);
}
