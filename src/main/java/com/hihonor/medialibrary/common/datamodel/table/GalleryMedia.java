/*
 * Holds three content URIs for gallery_media: one under the merged media URI, one under the merged
 * high-loader URI, and a full_clone_insert path on the gallery provider's base URI.
 */
package com.hihonor.medialibrary.common.datamodel.table;

import android.net.Uri;

import com.hihonor.medialibrary.common.provider.GalleryProvider;
import com.hihonor.medialibrary.common.provider.MergedMedia;

/**
 * GalleryMedia表
 */
public abstract class GalleryMedia {

    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath("gallery_media")
            .build();

    public static final Uri HIGH_LOADER_URI = MergedMedia.HIGH_LOADER_URI.buildUpon()
            .appendPath("gallery_media").build();

    public static final Uri FULL_CLONE_PROVIDER_URI = Uri.withAppendedPath(GalleryProvider.BASE_URI,
            "full_clone_insert");
}
