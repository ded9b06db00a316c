/*
 * Names the video_ai_story_joined_tracks table's URI and its three TEXT columns, code 6: hash,
 * groupId and joined_tracks. The capacity 8 passed beside the code only sizes the map.
 */
package com.hihonor.medialibrary.common.datamodel.table;

import android.net.Uri;

import com.hihonor.medialibrary.common.provider.MergedMedia;
import com.hihonor.medialibrary.common.utils.Utils;

/**
 * VideoAIStoryHumanJoinedTracks表
 */
public abstract class VideoAiStoryJoinedTracks {
    public static final String TAG = Utils.appendedTag(
            "SMediaLibrary__Common",
            "VideoAiStoryJoinedTracksColumn");
    public static final Uri URI = MergedMedia.URI.buildUpon()
            .appendPath("video_ai_story_joined_tracks").build();
    /**
     * COLUMN_RULE
     */
    public static final ColumnDefinitions VIDEO_FACE_JOINED_TRACKS_COLUMN_AND_CONSTRAINT =
            new ColumnDefinitions(8, 6);
}
