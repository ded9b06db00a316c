// Stand-in for the gallery app's background-service provider (authority com.hihonor.gallery.provider.GalleryBgsProvider), for runs and tests only: not that app's code.
package com.hihonor.gallery.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps every update that it is sent (path and values); "service/cv" wakes the gallery's
 * background service. It shares the open_api provider's empty insert and delete.
 */
public class GalleryBgsProvider extends GalleryLibProvider {
    public static final List<Pair<String, ContentValues>> UPDATES = Collections.synchronizedList(new ArrayList<>());

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        UPDATES.add(Pair.create(uri.getPath(), new ContentValues(values)));
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }
}
