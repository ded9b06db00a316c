package com.hihonor.medialibrary.common.provider;

import android.net.Uri;

/**
 * Base URIs of the gallery tables: each table is one path segment under them, e.g.
 * URI/gallery_media. GalleryProvider serves both the same way.
 */
public abstract class MergedMedia {
    public static final Uri URI = Uri.withAppendedPath(GalleryProvider.BASE_URI, "merge");

    public static final Uri HIGH_LOADER_URI = Uri.withAppendedPath(GalleryProvider.BASE_URI, "high_loader");
}
