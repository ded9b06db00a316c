package com.hihonor.medialibrary.feature.localsync;

import android.os.Environment;

import com.hihonor.medialibrary.common.utils.GalleryUtils;

public abstract class MediaSyncHelper {
    /**
     * bucket_id of the internal storage's screenshots folder, the hash of its lower-cased absolute
     * path.
     */
    public static int getScreenshotsBucketId() {
        return GalleryUtils.getBucketId(Environment.getExternalStorageDirectory() + "/Pictures/Screenshots");
    }
}
