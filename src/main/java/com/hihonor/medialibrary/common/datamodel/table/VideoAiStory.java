/*
 * Names the video_ai_story table's URI and its column set, code 3: an autoincrement _id key,
 * required hash and groupId, then durations, cover, process state, project and tag ids, and an
 * INTEGER version.
 */
package com.hihonor.medialibrary.common.datamodel.table;

import android.net.Uri;

import com.hihonor.medialibrary.common.provider.MergedMedia;
import com.hihonor.medialibrary.common.utils.Utils;

/**
 * VideoAIStory表
 */
public abstract class VideoAiStory {
    public static final String TAG = Utils.appendedTag(
            "SMediaLibrary__Common", "VideoAiStoryColumn");
    public static final Uri URI = MergedMedia.URI.buildUpon()
            .appendPath("video_ai_story").build();
    /**
     * COLUMN_RULE
     */
    public static final ColumnDefinitions VIDEO_COLUMN_AND_CONSTRAINT =
            new ColumnDefinitions(16, 3);
}
