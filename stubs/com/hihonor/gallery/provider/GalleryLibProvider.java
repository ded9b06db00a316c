// Stand-in for the gallery app's provider (authority com.hihonor.gallery.provider), for runs and tests only: not that app's code.
package com.hihonor.gallery.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers each open_api path with the one row that it keeps for that path: the columns in the
 * order that they were first given (callers read some of them by position), an empty cursor
 * before any value is kept.
 */
public class GalleryLibProvider extends ContentProvider {
    private static final Map<String, List<String>> COLUMNS = new HashMap<>();

    private static final Map<String, Map<String, Object>> ROWS = new HashMap<>();

    /** Keeps values for the path, e.g. "open_api/share_preference/album_upload_switch". */
    public static synchronized void put(String path, String[] columns, Object... values) {
        COLUMNS.computeIfAbsent(path, key -> new ArrayList<>());
        Map<String, Object> row = ROWS.computeIfAbsent(path, key -> new HashMap<>());
        for (int i = 0; i < columns.length; i++) {
            if (!COLUMNS.get(path).contains(columns[i])) {
                COLUMNS.get(path).add(columns[i]);
            }
            row.put(columns[i], values[i]);
        }
    }

    public static synchronized void clear() {
        COLUMNS.clear();
        ROWS.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath().substring(1);
        List<String> columns = projection != null ? Arrays.asList(projection) : COLUMNS.getOrDefault(path, new ArrayList<>());
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        if (ROWS.containsKey(path)) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : columns) {
                builder.add(ROWS.get(path).get(column));
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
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
