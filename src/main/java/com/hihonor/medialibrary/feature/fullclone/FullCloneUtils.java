/*
 * Holds the content URI, under the gallery library provider, that FullCloneRestoreManager queries
 * for the new phone's account and cloud state.
 */
package com.hihonor.medialibrary.feature.fullclone;

import android.net.Uri;

import com.hihonor.medialibrary.common.provider.GalleryProvider;
import com.hihonor.medialibrary.common.utils.Utils;

/**
 * FullCloneUtils
 */
public abstract class FullCloneUtils {
    public static final String TAG = Utils.appendedTag("SMediaLibrary__FullClone", "FullCloneUtils");

    /**
     * FullCloneRestoreManager reads the first row by position: name, user id, login state, album
     * state, and an optional cloud type.
     */
    public static final Uri QUERY_GALLERY_ACCOUNT_CLOUD_URI =
        Uri.withAppendedPath(GalleryProvider.GALLERY_LIB_URI, "open_api/share_perference/account_cloud");

    static {
        Uri.withAppendedPath(GalleryProvider.GALLERY_LIB_URI, "open_api/share_perferenece/upgrade_status");
    }

}
