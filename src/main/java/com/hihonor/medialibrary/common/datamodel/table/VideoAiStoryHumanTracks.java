/*
 * Names the video_ai_story_human_tracks table's URI and its column set, code 5: hash, groupId,
 * video_human_time_tracks, video_faces, video_feature and video_frame_timestamps, all TEXT. Code 9
 * differs only by video_time_tracks.
 */
package com.hihonor.medialibrary.common.datamodel.table;

import android.net.Uri;

import com.hihonor.medialibrary.common.provider.MergedMedia;
import com.hihonor.medialibrary.common.utils.Utils;

/**
 * VideoAIStoryHumanTracks表
 */
public abstract class VideoAiStoryHumanTracks {
    public static final String TAG = Utils.appendedTag(
            "SMediaLibrary__Common",
            "VideoAiStoryHumanTracksColumn");
    public static final Uri URI = MergedMedia.URI.buildUpon()
            .appendPath("video_ai_story_human_tracks").build();
    /**
     * column_rule
     */
    public static final ColumnDefinitions VIDEO_HUMAN_TRACK_COLUMN_AND_CONSTRAINT =
            new ColumnDefinitions(16, 5);
}
