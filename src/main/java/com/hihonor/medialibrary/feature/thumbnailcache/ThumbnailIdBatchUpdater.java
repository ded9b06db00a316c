/*
 * Runs one content-provider update that applies the given values to every row whose local_media_id
 * is in the id list.
 */
package com.hihonor.medialibrary.feature.thumbnailcache;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * Batch update utilities based on IDs.
 */
public final class ThumbnailIdBatchUpdater {
    private final AutoThumbnailCache cache;
    private final Uri uri;
    private final ContentValues values;

    public ThumbnailIdBatchUpdater(AutoThumbnailCache cache, Uri uri, ContentValues values) {
        this.cache = cache;
        this.uri = uri;
        this.values = values;
    }

    /**
     * Builds one ? per id and binds the ids as arguments; for example, 3 ids give "local_media_id
     * in (?,?,?)". An empty list would produce "in ()", so callers pass only non-empty lists.
     */
    public void operate(List<String> ids) {
        String baseWhereClause = "local_media_id in (";
        String targetWhereClause = baseWhereClause + TextUtils.join(",", Collections.nCopies(ids.size(),
                "?")) + ")";
        cache.mContext.getContentResolver().update(uri, values, targetWhereClause, ids.toArray(new String[0]));
    }
}
