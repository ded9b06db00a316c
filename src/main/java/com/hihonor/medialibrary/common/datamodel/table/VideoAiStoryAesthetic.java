/*
 * Names the video_ai_story_aesthetic table's URI and its columns from the one-argument
 * ColumnDefinitions constructor; any type other than 7, here 4, gives just hash and
 * aesthetic_score, both TEXT.
 */
package com.hihonor.medialibrary.common.datamodel.table;

import android.net.Uri;

import com.hihonor.medialibrary.common.provider.MergedMedia;
import com.hihonor.medialibrary.common.utils.Utils;

/**
 * VideoAIStoryAesthetic表
 *
 */

public abstract class VideoAiStoryAesthetic {
    public static final String TAG = Utils.appendedTag(
            "SMediaLibrary__Common", "VideoAiStoryAestheticColumn");
    public static final Uri URI = MergedMedia.URI.buildUpon()
            .appendPath("video_ai_story_aesthetic").build();
    /**
     * column_rule
     */
    public static final ColumnDefinitions VIDEO_AESTHETIC_COLUMN_AND_CONSTRINT =
            new ColumnDefinitions(4);
}
