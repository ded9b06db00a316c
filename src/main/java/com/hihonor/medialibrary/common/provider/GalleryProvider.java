package com.hihonor.medialibrary.common.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;

import com.hihonor.medialibrary.common.powercontrol.FullClonePowerControl;
import com.hihonor.medialibrary.common.utils.SharePreferenceUtils;
import com.hihonor.medialibrary.common.utils.ThreadPool;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.feature.classify.ClassifyDataManagerTask;
import com.hihonor.medialibrary.feature.fullclone.FullCloneConstant;
import com.hihonor.medialibrary.feature.fullclone.FullCloneRestoreManager;

import java.io.File;
import java.util.ArrayList;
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
            SharedPreferences.Editor editor = Utils.getDefaultSharedPreferences(getContext()).edit();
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
        classifyCollection(uri);
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * New image_collection rows (written by insert, applyBatch or bulkInsert) are converted
     * to image_classify_info by ClassifyDataManagerTask on the thread pool, one task at a time, so
     * that two tasks never convert the same pending row twice.
     */
    private void classifyCollection(Uri uri) {
        if ("image_collection".equals(getTable(uri))) {
            SQLiteDatabase db = GalleryDatabaseHelper.getDataBase(getContext()).getWritableDatabase();
            Context context = getContext();
            ThreadPool.getInstance().execute(() -> {
                synchronized (ClassifyDataManagerTask.class) {
                    new ClassifyDataManagerTask(db, context, 0).run();
                }
            });
        }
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
            classifyCollection(uri);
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

    // call(): the full clone restore's power work and the merge of the clone database.

    /**
     * call_power_kit: key_power_operation 1 begins and 2 ends the power work of key_apply_reason.
     * ml_restore_clone with arg backup_recover_complete_ml: merges gallery_clone.db into gallery.db,
     * keeps the bundle's account values and support_clip_alpha_clone in the default preferences and
     * ends the restore. Any other method or arg gives null.
     */
    @Override // android.content.ContentProvider
    public final Bundle call(String method, String arg, Bundle extras) {
        Bundle values = extras != null ? extras : Bundle.EMPTY;
        if ("call_power_kit".equals(method)) {
            FullClonePowerControl powerControl = FullClonePowerControl.getInstance();
            synchronized (FullClonePowerControl.WORKING_STATE_LOCK) {
                int operation = values.getInt("key_power_operation");
                if (operation == 1) {
                    powerControl.mWorkingReasons.add(values.getInt("key_apply_reason"));
                } else if (operation == 2) {
                    powerControl.mWorkingReasons.remove(values.getInt("key_apply_reason"));
                }
            }
            return new Bundle();
        }
        if (!"ml_restore_clone".equals(method) || !"backup_recover_complete_ml".equals(arg)) {
            return null;
        }
        mergeCloneDatabase(FullCloneConstant.getGalleryDataPath(getContext()) + "databases" + File.separator
                + "gallery_clone.db");
        for (String key : new String[] {"gallery_account_name", "gallery_user_id", "gallery_cloud_login_state",
                "gallery_cloud_album_state", "gallery_cloud_type"}) {
            FullCloneConstant.setStringToSharePreference(getContext(), key, values.getString(key));
        }
        SharePreferenceUtils.putBoolean(getContext(), "support_clip_alpha_clone",
                values.getBoolean("support_clip_alpha_clone"));
        FullCloneRestoreManager.getInstance().setRestoreStatus(0);
        FullCloneRestoreManager.getInstance().processAfterRestoreData();
        return new Bundle();
    }

    /**
     * Adds the rows of each gallery.db table found in the clone database, over the columns both
     * have; a row whose _id gallery.db already uses is added under a new _id once the table's other
     * rows are in, and a row that clashes on any other key is left out.
     */
    private void mergeCloneDatabase(String clonePath) {
        if (!new File(clonePath).isFile()) {
            return;
        }
        SQLiteDatabase db = GalleryDatabaseHelper.getDataBase(getContext()).getWritableDatabase();
        try (SQLiteDatabase cloneDb = SQLiteDatabase.openDatabase(clonePath, null, SQLiteDatabase.OPEN_READONLY)) {
            db.beginTransaction();
            try {
                for (String table : GalleryDatabaseHelper.TABLES.keySet()) {
                    List<String> columns = getColumns(cloneDb, table);
                    columns.retainAll(getColumns(db, table));
                    if (columns.isEmpty()) {
                        continue;
                    }
                    List<ContentValues> clashes = new ArrayList<>();
                    try (Cursor rows = cloneDb.query(table, columns.toArray(new String[0]), null, null, null, null, null)) {
                        while (rows.moveToNext()) {
                            ContentValues row = new ContentValues();
                            DatabaseUtils.cursorRowToContentValues(rows, row);
                            if (db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_IGNORE) == -1
                                    && row.containsKey("_id")) {
                                row.remove("_id");
                                clashes.add(row);
                            }
                        }
                    }
                    for (ContentValues row : clashes) {
                        db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private static List<String> getColumns(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM pragma_table_info(?)", new String[] {table})) {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(0));
            }
        }
        return columns;
    }
}
