/*
 * Holds photo-share constants: the share database path under external storage, an SQL clause
 * selecting synced items, and bucket ids for the camera and screenshot paths.
 */
package com.hihonor.medialibrary.common.utils;

import android.os.Environment;
import android.os.HandlerThread;

import java.util.Locale;

/**
 * Utility class for PhotoShare.
 *
 */
public abstract class PhotoShareUtils {
    public static final String PHOTOSHARE_DB_PATH = Environment.getExternalStorageDirectory().toString()
            + "/" + ".photoShare/thumb/thumb/" + "PhotoShareDb";

    public static final String SYNCED_ITEM_CLAUSE = "(uniqueId IS NOT NULL AND uniqueId != '')";

    /**
     * Hashes the lower-cased path; Locale.ROOT keeps the result the same on every device locale.
     */
    public static final long CAMERA_RELATIVE_BUCKET_ID =
            "/DCIM/Camera".toLowerCase(Locale.ROOT).hashCode();

    public static final long SCREEN_SHOT_RELATIVE_BUCKET_ID = GalleryUtils.getBucketId("/Pictures/Screenshots");

    static {
        // Runs once, on first use of the class, and keeps no reference to the started thread.
        new HandlerThread("lcd-job-thread").start();
    }
}
