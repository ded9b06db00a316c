/*
 * Names the video_ai_story_tracks table's URI and its column set, code 9: hash, groupId,
 * video_time_tracks, video_faces, video_feature and video_frame_timestamps, all TEXT.
 */
package com.hihonor.medialibrary.common.datamodel.table;

import android.net.Uri;

import com.hihonor.medialibrary.common.provider.MergedMedia;
import com.hihonor.medialibrary.common.utils.Utils;

/**
 * VideoAIStoryTracks表
 *
 */
public abstract class VideoAiStoryTracks {
    public static final String TAG = Utils.appendedTag(
            "SMediaLibrary__Common", "VideoAiStoryTracksColumn");
    public static final Uri URI = MergedMedia.URI.buildUpon()
            .appendPath("video_ai_story_tracks").build();
    /**
     * COLUMN_RULE
     */
    public static final ColumnDefinitions VIDEO_FACE_TRACK_COLUMN_AND_CONSTRAINT =
            new ColumnDefinitions(16, 9);
}
