/*
 * Names the video_aesthetic_story table's content URI and its column set, code 2 of
 * ColumnDefinitions: hash and cover_data required, then summary_duration, summary, project_id and
 * a TEXT version.
 */
package com.hihonor.medialibrary.common.datamodel.table;

import android.net.Uri;

import com.hihonor.medialibrary.common.provider.MergedMedia;
import com.hihonor.medialibrary.common.utils.Utils;

/**
 * VideoAestheticStory表
 */
public abstract class VideoAestheticStory {
    public static final String TAG = Utils.appendedTag(
            "SMediaLibrary__Common", "VideoAestheticStory");
    public static final Uri URI = MergedMedia.URI.buildUpon()
            .appendPath("video_aesthetic_story").build();
    /**
     * column_rule
     */
    public static final ColumnDefinitions VIDEO_AESTHETIC_STORY_COLUMN_AND_CONSTRAINT =
            new ColumnDefinitions(16, 2);
}
