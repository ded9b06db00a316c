// Stand-in for the system media provider (authority "media"), for runs and tests only: not the platform's code.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the files rows that it is given in one table and answers content://media/VOLUME/file,
 * VOLUME/images/media, VOLUME/video/media and VOLUME/audio/media (each with an optional /ID) with
 * the caller's selection. "external" covers every volume but "internal". A column is added the
 * first time that values or a projection name it.
 */
public class MediaProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    private final Set<String> mColumns = new HashSet<>(Arrays.asList("_id", "volume_name", "media_type"));

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume_name TEXT, media_type INTEGER)");
        return true;
    }

    private void addColumns(Iterable<String> names) {
        for (String name : names) {
            if (name.matches("\\w+") && mColumns.add(name)) {
                mDb.execSQL("ALTER TABLE files ADD COLUMN " + name);
            }
        }
    }

    private static int mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "";
        return "images".equals(kind) ? 1 : "audio".equals(kind) ? 2 : "video".equals(kind) ? 3 : -1;
    }

    /** The rows that the URI names, and the caller's selection, as one where clause. */
    private static String where(Uri uri, String selection, List<String> args, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        StringBuilder where = new StringBuilder("external".equals(segments.get(0)) ? "volume_name != 'internal'" : "volume_name = ?");
        if (!"external".equals(segments.get(0))) {
            args.add(segments.get(0));
        }
        if (mediaType(uri) > 0) {
            where.append(" AND media_type = ").append(mediaType(uri));
        }
        String last = uri.getLastPathSegment();
        if (TextUtils.isDigitsOnly(last)) {
            where.append(" AND _id = ?");
            args.add(last);
        }
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND (").append(selection).append(')');
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return where.toString();
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (projection != null) {
            addColumns(Arrays.asList(projection));
        }
        List<String> args = new ArrayList<>();
        Cursor cursor = mDb.query("files", projection, where(uri, selection, args, selectionArgs), args.toArray(new String[0]),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("volume_name", uri.getPathSegments().get(0));
        if (mediaType(uri) > 0) {
            row.put("media_type", mediaType(uri));
        }
        addColumns(row.keySet());
        long id = mDb.insert("files", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // In this stub, update changes no row and always returns 0, unlike the platform's media
        // provider, which updates the matching files rows.
        return 0;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return mDb.delete("files", where(uri, selection, args, selectionArgs), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives no MIME type for any URI, unlike the platform's media provider, which
        // returns types for its media URIs.
        return null;
    }
}
