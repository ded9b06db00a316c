/*
 * Names the video_ai_story_top_features table's URI and its thirteen-column set, code 8: hash,
 * group_id, face_id and face_rect as TEXT, scores and angles as REAL, landmarks and features as
 * BLOB.
 */
package com.hihonor.medialibrary.common.datamodel.table;

import android.net.Uri;

import com.hihonor.medialibrary.common.provider.MergedMedia;
import com.hihonor.medialibrary.common.utils.Utils;

/**
 * VideoAIStoryTopFeatures表
 */
public abstract class VideoAiStoryTopFeatures {
    public static final String TAG = Utils.appendedTag(
            "SMediaLibrary__Common", "VideoAiStoryTopFeatures");
    public static final Uri URI = MergedMedia.URI.buildUpon().
            appendPath("video_ai_story_top_features").build();
    /**
     * column_rule
     */
    public static final ColumnDefinitions VIDEO_TOP_FEATURES = new ColumnDefinitions(32, 8);
}
