/*
 * Lets another caller read or remove the gallery databases under the gallery data path's
 * "databases" folder, reached through URI paths that attachInfo registers in the static
 * sUriMatcher. query answers with a one-row size cursor for gallery.db or gallery_clone.db, or
 * runs the caller's SQL and returns its result. openFile returns read-only descriptors for either
 * database and its -wal and -shm files. delete removes gallery.db with its companions, runs the
 * caller's SQL statement, or starts the full-clone post-restore step. Every entry point matches
 * through sUriMatcher, so it must not be called before attachInfo has run.
 */
package com.hihonor.medialibrary.common.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.libcore.io.ExternalStorageFile;
import com.hihonor.medialibrary.common.utils.GalleryDatabaseUtils;
import com.hihonor.medialibrary.common.utils.ReportToBigDataUtils;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;
import com.hihonor.medialibrary.feature.fullclone.FullCloneConstant;
import com.hihonor.medialibrary.feature.fullclone.FullCloneRestoreManager;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 升级全量数据库拉起provider
 *
 */
public class UpgradeDbProvider extends ContentProvider {
    private static final String TAG = "UpgradeDbProvider";

    private static final String AUTHORITY = "com.hihonor.medialibrary.upgrade.db";

    /**
     * Match codes returned by sUriMatcher; each is paired with one path segment in attachInfo, and
     * each entry point acts only on its own subset, treating the others like an unknown path.
     */
    private static final int GET_DB_SIZE = 1;
    private static final int DELETE_GALLERY_DB = 2;
    private static final int QUERY_DATA = 3;
    private static final int DELETE_DATA = 4;
    private static final int GET_GALLERY_CLONE_DB_SIZE = 5;
    private static final int CLEAR_CLONE_DATA = 6;
    private static final int GALLERY_DB = 7;
    private static final int GALLERY_CLONE_DB = 8;
    private static final int GALLERY_CLONE_DB_WAL = 9;
    private static final int GALLERY_CLONE_DB_SHM = 10;
    private static final int GALLERY_DB_SHM = 11;
    private static final int GALLERY_DB_WAL = 12;

    /**
     * Static and rebuilt on every attachInfo call, so a later attach replaces the table for all
     * instances; it stays null until the first attach.
     */
    public static UriMatcher sUriMatcher;

    @Override
    public final void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);

        // NO_MATCH makes any unregistered path match to -1, which lands in the default branch of
        // every switch below.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        sUriMatcher.addURI(AUTHORITY, "getDbSize", GET_DB_SIZE);
        sUriMatcher.addURI(AUTHORITY, "delete_db", DELETE_GALLERY_DB);
        sUriMatcher.addURI(AUTHORITY, "query_data", QUERY_DATA);
        sUriMatcher.addURI(AUTHORITY, "delete_data", DELETE_DATA);
        sUriMatcher.addURI(AUTHORITY, "getCloneDbSize", GET_GALLERY_CLONE_DB_SIZE);
        sUriMatcher.addURI(AUTHORITY, "clear_clone", CLEAR_CLONE_DATA);
        sUriMatcher.addURI(AUTHORITY, "gallery.db", GALLERY_DB);
        sUriMatcher.addURI(AUTHORITY, "gallery_clone.db", GALLERY_CLONE_DB);
        sUriMatcher.addURI(AUTHORITY, "gallery_clone.db-wal", GALLERY_CLONE_DB_WAL);
        sUriMatcher.addURI(AUTHORITY, "gallery_clone.db-shm", GALLERY_CLONE_DB_SHM);
        sUriMatcher.addURI(AUTHORITY, "gallery.db-shm", GALLERY_DB_SHM);
        sUriMatcher.addURI(AUTHORITY, "gallery.db-wal", GALLERY_DB_WAL);
    }

    @Override
    public final boolean onCreate() {
        GalleryLog.d(TAG, "onCreate() called");

        // Nothing is prepared here; all routing state is set up in attachInfo.
        return false;
    }

    @Override
    public final Cursor query(@NonNull Uri uri, @Nullable String[] projection,
            @Nullable String selection, @Nullable String[] selectionArgs,
            @Nullable String sortOrder) {
        // Guard for a null uri despite the annotation; the result is a null cursor.
        if (uri == null) {
            Log.e(TAG, "queryInternal: uri is null");
            return null;
        }
        Context context = getContext();
        Log.i(TAG, "query callingPkg " + getCallingPackage());

        Cursor cursor = null;
        int match = sUriMatcher.match(uri);
        switch (match) {
            case GET_DB_SIZE:
                // Directory is the gallery data path plus "databases", joined by
                // ExternalStorageFile.separator, with a trailing separator so a file name can be
                // appended directly.
                String dbDir = FullCloneConstant.getGalleryDataPath(context) + ExternalStorageFile.separator
                        + "databases" + ExternalStorageFile.separator;
                cursor = getDbSize(context, dbDir + "gallery.db");
                break;
            case QUERY_DATA:
                SQLiteOpenHelper database = GalleryDatabaseHelper.getDataBase(context.getApplicationContext());
                if (database == null) {
                    break;
                }
                SQLiteDatabase galleryDb = database.getReadableDatabase();
                // selection carries the whole SQL text, not a WHERE clause; projection,
                // selectionArgs and sortOrder are ignored, and an empty selection yields a null
                // cursor.
                if (galleryDb == null || TextUtils.isEmpty(selection)) {
                    GalleryDatabaseUtils.LOG.e("raw query with invalid param!");
                    break;
                }
                // The query runs under this process's identity rather than the caller's; restoring
                // in finally brings back the caller's identity even when an exception is thrown.
                // Any caught exception leaves cursor null.
                long token = Binder.clearCallingIdentity();
                try {
                    cursor = galleryDb.rawQuery(selection, null);
                } catch (SQLiteException e) {
                    GalleryDatabaseUtils.LOG.e("fail to rawQuery by SQLiteException");
                    ReportToBigDataUtils.reportQuerySQLiteException(e.getMessage());
                } catch (SecurityException e) {
                    GalleryLog.noPermissionForMediaProviderLog("raw query");
                } catch (IllegalArgumentException e) {
                    GalleryDatabaseUtils.LOG.e("rawQuery IllegalArgumentException err, sql:" + selection);
                } finally {
                    Binder.restoreCallingIdentity(token);
                }
                break;
            case GET_GALLERY_CLONE_DB_SIZE:
                String cloneDbDir = FullCloneConstant.getGalleryDataPath(context) + ExternalStorageFile.separator
                        + "databases" + ExternalStorageFile.separator;
                cursor = getDbSize(context, cloneDbDir + "gallery_clone.db");
                break;
            // These codes belong to delete or openFile and produce a null cursor here.
            case DELETE_GALLERY_DB:
            case DELETE_DATA:
            case GALLERY_DB:
            case GALLERY_CLONE_DB:
            case GALLERY_CLONE_DB_WAL:
            case GALLERY_CLONE_DB_SHM:
            case GALLERY_DB_SHM:
            case GALLERY_DB_WAL:
                break;
            default:
                break;
        }

        // Null when the path is unknown, the helper or database is unavailable, selection is
        // empty, or the raw query failed.
        return cursor;
    }

    @Override
    public final ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        GalleryLog.d(TAG, "openFile() called with: uri = [" + uri + "], mode = [" + mode + "]");
        Context context = getContext();
        Log.i(TAG, "query callingPkg " + getCallingPackage());
        // An unknown path falls to the default branch and returns null before any file is touched.
        int match = sUriMatcher.match(uri);
        String dbDir = FullCloneConstant.getGalleryDataPath(context) + ExternalStorageFile.separator
                + "databases" + ExternalStorageFile.separator;
        String dbFilePath;
        switch (match) {
            case GALLERY_DB:
                dbFilePath = dbDir + "gallery.db";
                break;
            case GALLERY_CLONE_DB:
                dbFilePath = dbDir + "gallery_clone.db";
                break;
            case GALLERY_CLONE_DB_WAL:
                dbFilePath = dbDir + "gallery_clone.db-wal";
                break;
            case GALLERY_CLONE_DB_SHM:
                dbFilePath = dbDir + "gallery_clone.db-shm";
                break;
            case GALLERY_DB_SHM:
                dbFilePath = dbDir + "gallery.db-shm";
                break;
            case GALLERY_DB_WAL:
                dbFilePath = dbDir + "gallery.db-wal";
                break;
            default:
                return null;
        }
        // A database file that does not exist yields null instead of a FileNotFoundException; an
        // existing one is only ever opened read-only, whatever mode was requested.
        File file = new com.hihonor.medialibrary.common.file.File(dbFilePath);
        if (file.exists()) {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        return null;
    }

    @Override
    public final int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        Context context = getContext();
        String callingPkg = getCallingPackage();
        int match = sUriMatcher.match(uri);
        Log.i(TAG, "delete callingPkg " + callingPkg + " match:" + match);
        switch (match) {
            // The restore-manager singleton does the work; this branch reports 1 whatever that
            // work does.
            case CLEAR_CLONE_DATA:
                FullCloneRestoreManager.getInstance().processAfterRestoreData();
                break;
            // Removes gallery.db, then its -shm and -wal files, each only if present; delete
            // results are not checked, and an exception stops the remaining deletions, is logged,
            // and the method still returns 1.
            case DELETE_GALLERY_DB:
                try {
                    String galleryDataPath = FullCloneConstant.getGalleryDataPath(context);
                    String dbDir = galleryDataPath + ExternalStorageFile.separator + "databases"
                            + ExternalStorageFile.separator;
                    String dbFileName = dbDir + "gallery.db";

                    File dbFile = new com.hihonor.medialibrary.common.file.File(dbFileName);
                    if (dbFile.exists()) {
                        dbFile.delete();
                    }

                    File dbShmFile = new com.hihonor.medialibrary.common.file.File(dbFileName + "-shm");
                    if (dbShmFile.exists()) {
                        dbShmFile.delete();
                    }

                    File dbWalFile = new com.hihonor.medialibrary.common.file.File(dbFileName + "-wal");
                    if (dbWalFile.exists()) {
                        dbWalFile.delete();
                    }
                } catch (Exception e) {
                    GalleryLog.e(TAG, "deleteDb exception " + e.getMessage());
                }
                break;
            // selection is run as a complete SQL statement with execSQL, so it is not limited to
            // deletes and returns no row count.
            case DELETE_DATA:
                SQLiteOpenHelper database = GalleryDatabaseHelper.getDataBase(context.getApplicationContext());
                if (database == null) {
                    break;
                }
                SQLiteDatabase galleryDb = database.getWritableDatabase();
                // A missing helper, a null database or an empty selection breaks out and still
                // returns 1.
                if (galleryDb == null || TextUtils.isEmpty(selection)) {
                    GalleryLog.e(TAG, "exec Sql with invalid param!");
                    break;
                }
                long token = Binder.clearCallingIdentity();
                try {
                    galleryDb.execSQL(selection);
                } catch (SQLiteException e) {
                    GalleryLog.e(TAG, "fail to rawQuery by SQLiteException");
                    // Only an SQLiteException returns 0; SecurityException and
                    // IllegalArgumentException are logged and fall through to return 1.
                    return 0;
                } catch (SecurityException e) {
                    GalleryLog.noPermissionForMediaProviderLog("exec sql");
                } catch (IllegalArgumentException e) {
                    GalleryLog.e(TAG, "exec IllegalArgumentException err, sql:" + selection);
                } finally {
                    Binder.restoreCallingIdentity(token);
                }
                break;
            default:
                return 0;
        }
        // 1 means the path was recognised and handled, not a count of deleted rows.
        return 1;
    }

    @Override
    public final int update(@NonNull Uri uri, @Nullable ContentValues values,
            @Nullable String selection, @Nullable String[] selectionArgs) {
        // Updates are not supported; nothing changes and 0 is reported.
        return 0;
    }

    @Nullable
    @Override
    public final String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public final Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    /**
     * Builds a one-row cursor with the single column "dbSize" holding the file length in bytes, or
     * -1 when the file does not exist; for example a 4096-byte file gives the row [4096] and a
     * missing one [-1]. Returns null when either argument is null; context is only checked, not
     * otherwise used.
     */
    public static MatrixCursor getDbSize(Context context, String dbFilePath) {
        if (context == null || dbFilePath == null) {
            return null;
        }
        long dbSize = -1L;
        File file = new com.hihonor.medialibrary.common.file.File(dbFilePath);
        if (file.exists()) {
            dbSize = file.length();
        }
        String[] columnName = {"dbSize"};
        MatrixCursor matrixCursor = new MatrixCursor(columnName);
        MatrixCursor.RowBuilder builder = matrixCursor.newRow();
        builder.add(dbSize);
        return matrixCursor;
    }
}
