package com.hihonor.medialibrary.common.datamodel.table;

import android.net.Uri;

import com.hihonor.medialibrary.common.provider.MergedMedia;

/**
 * AI故事信息
 *
 */
public final class TStoryMedia {
    private static final Uri URI = MergedMedia.URI.buildUpon().
            appendPath("t_story_media").build();
    /**
     * 媒体id
     */
    public final int mMediaId;
    /**
     * 故事id
     */
    public final String mStoryId;

    /**
     * Instantiates a new T story media.
     *
     * @param storyId    the story id
     * @param mediaID  the media id
     */
    public TStoryMedia(String storyId, int mediaID) {
        // Both fields are final and stored as given, with no check. A null story id is kept.
        mMediaId = mediaID;
        mStoryId = storyId;
    }
}
