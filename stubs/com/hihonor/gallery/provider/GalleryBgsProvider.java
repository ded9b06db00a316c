// Stand-in for the gallery app's background-service provider (authority com.hihonor.gallery.provider.GalleryBgsProvider), for runs and tests only: not that app's code.
package com.hihonor.gallery.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps every update that it is sent (path and values); "service/cv" wakes the gallery's
 * background service.
 */
public class GalleryBgsProvider extends ContentProvider {
    public static final List<Pair<String, ContentValues>> UPDATES = Collections.synchronizedList(new ArrayList<>());

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        UPDATES.add(Pair.create(uri.getPath(), new ContentValues(values)));
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
