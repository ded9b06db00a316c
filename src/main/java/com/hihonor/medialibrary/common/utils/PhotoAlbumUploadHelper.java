package com.hihonor.medialibrary.common.utils;

import android.net.Uri;

import com.hihonor.medialibrary.common.provider.GalleryProvider;

/**
 * This class provides the URI of the album upload switch.
 *
 */
public final class PhotoAlbumUploadHelper {
    /**
     * used to operate the album upload switch.
     */
    public static final Uri URI = Uri.withAppendedPath(GalleryProvider.GALLERY_LIB_URI,
            "open_api/share_preference/album_upload_switch");

    /**
     * The class holds no state, and this is the only instance created here.
     */
    public static final PhotoAlbumUploadHelper OUT_INSTANCE = new PhotoAlbumUploadHelper();
}
