package com.hihonor.medialibrary.common.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.core.os.TraceCompat;

import java.util.List;

/**
 * Serves the gallery.db tables named by the last segment of MergedMedia.URI/<table> and
 * MergedMedia.HIGH_LOADER_URI/<table>. A "limit" query parameter limits a query.
 */
public class GalleryProvider extends BaseContentProvider {
    public static final Uri BASE_URI = Uri.parse("content://com.hihonor.medialibrary.provider");

    /**
     * The gallery app's provider, which answers its open_api paths.
     */
    public static final Uri GALLERY_LIB_URI = Uri.parse("content://com.hihonor.gallery.provider");

    public static String getTable(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 2 || !GalleryDatabaseHelper.TABLES.containsKey(segments.get(1))
                || !segments.get(0).equals(MergedMedia.URI.getLastPathSegment())
                && !segments.get(0).equals(MergedMedia.HIGH_LOADER_URI.getLastPathSegment())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return segments.get(1);
    }

    @Override // android.content.ContentProvider
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The query builder wraps the selection in parentheses, which HideUtils relies on.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(getTable(uri));
        Cursor cursor = builder.query(GalleryDatabaseHelper.getDataBase(getContext()).getReadableDatabase(), projection,
                selection, selectionArgs, null, null, sortOrder, uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * BASE_URI/restore_ml_clone_sp stores the restored settings (boolean values) in the default
     * preferences.
     */
    @Override // android.content.ContentProvider
    public final Uri insert(Uri uri, ContentValues values) {
        if ("restore_ml_clone_sp".equals(uri.getLastPathSegment())) {
            SharedPreferences.Editor editor = TraceCompat.getDefaultSharedPreferences(getContext()).edit();
            for (String key : values.keySet()) {
                editor.putBoolean(key, values.getAsBoolean(key));
            }
            editor.apply();
            return uri;
        }
        long rowId = GalleryDatabaseHelper.getDataBase(getContext()).getWritableDatabase().insert(getTable(uri), null, values);
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * Inserts all rows in one transaction and notifies once; returns the number of rows inserted.
     */
    @Override // android.content.ContentProvider
    public final int bulkInsert(Uri uri, ContentValues[] values) {
        String table = getTable(uri);
        SQLiteDatabase db = GalleryDatabaseHelper.getDataBase(getContext()).getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                count += db.insert(table, null, value) < 0 ? 0 : 1;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override // android.content.ContentProvider
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = GalleryDatabaseHelper.getDataBase(getContext()).getWritableDatabase()
                .update(getTable(uri), values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override // android.content.ContentProvider
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = GalleryDatabaseHelper.getDataBase(getContext()).getWritableDatabase()
                .delete(getTable(uri), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override // android.content.ContentProvider
    public final String getType(Uri uri) {
        return null;
    }
}
