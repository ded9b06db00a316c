/*
 * Wraps content resolver and SQLiteDatabase writes and counts so that the listed failures become
 * logs and a zero result instead of exceptions. Each call runs with the Binder calling identity
 * cleared and restores it in a finally block. SQLite errors are also reported through
 * ReportToBigDataUtils with an operation name. The database update hands off to queryCount when it
 * is given no values.
 */
package com.hihonor.medialibrary.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Binder;

import com.hihonor.medialibrary.common.utils.log.GalleryLog;
import com.hihonor.medialibrary.common.utils.log.MyPrinter;

public abstract class GalleryDatabaseUtils {
    public static final MyPrinter LOG = new MyPrinter(GalleryDatabaseUtils.class.getName());
    /**
     * Projection that makes a query return COUNT(*), read by queryCount from column 0.
     */
    public static final String[] QUERY_COUNT = {"COUNT(*)"};

    /**
     * Returns the resolver's updated row count, or 0 when the resolver is null or the update
     * throws SQLiteException, SecurityException or UnsupportedOperationException; other exceptions
     * propagate. Requires GalleryUtils.sContext.
     */
    public static int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        ContentResolver resolver = GalleryUtils.sContext.getContentResolver();
        int count = 0;
        if (resolver == null) {
            resolver = GalleryUtils.sContext.getContentResolver();
        }
        if (resolver != null) {
            // Clearing makes the provider see this process's identity instead of an incoming IPC
            // caller's; the finally restore keeps later code on this thread from running under it.
            long clearBinder = Binder.clearCallingIdentity();
            try {
                count = resolver.update(uri, values, where, whereArgs);
            } catch (SQLiteException e) {
                LOG.e("fail to update by SQLiteException");
                ReportToBigDataUtils.reportSQLiteException(e.getMessage(), uri, "UPDATE");
            } catch (SecurityException e) {
                GalleryLog.noPermissionForMediaProviderLog("update");
            } catch (UnsupportedOperationException e) {
                LOG.e("fail to update by UnsupportedOperationException uri:" + uri);
            } finally {
                Binder.restoreCallingIdentity(clearBinder);
            }
        }
        return count;
    }

    /**
     * values must not be null, because the NullPointerException from values.size() is not among
     * the caught types; a null database or a caught failure returns 0.
     */
    public static int update(SQLiteDatabase sqLiteDatabase, String table, ContentValues values, String where, String[] whereArgs) {
        if (sqLiteDatabase == null) {
            return 0;
        }
        int count = 0;
        long clearBinder = Binder.clearCallingIdentity();
        try {
            // Empty values are not passed to update; the method returns how many rows match where
            // and leaves them unchanged, so four matching rows give 4.
            if (values.size() == 0) {
                LOG.e("update table:" + table + " with empty values and return count");
                count = queryCount(sqLiteDatabase, table, where, whereArgs);
            } else {
                count = sqLiteDatabase.update(table, values, where, whereArgs);
            }
            return count;
        } catch (SQLiteException e) {
            LOG.e("fail to db update SQLiteException");
            ReportToBigDataUtils.reportSQLiteException(e.getMessage(), "UPDATE");
            return 0;
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog("db update");
            return 0;
        } catch (IllegalArgumentException e) {
            LOG.e("fail to db update IllegalArgumentException, table:" + table + " error:" + e.getMessage());
            return 0;
        } finally {
            Binder.restoreCallingIdentity(clearBinder);
        }
    }

    /**
     * Returns the count the provider reports inserted, or 0 when the resolver is null or a
     * SQLiteException or SecurityException is thrown.
     */
    public static int bulkInsert(Uri uri, ContentValues[] valuesArr) {
        ContentResolver resolver = GalleryUtils.sContext.getContentResolver();
        int count = 0;
        if (resolver == null) {
            resolver = GalleryUtils.sContext.getContentResolver();
        }
        if (resolver != null) {
            long clearBinder = Binder.clearCallingIdentity();
            try {
                count = resolver.bulkInsert(uri, valuesArr);
            } catch (SQLiteException e) {
                LOG.e("fail to query count by SQLiteException");
                ReportToBigDataUtils.reportSQLiteException(e.getMessage(), uri, "BULK_INSERT");
            } catch (SecurityException e) {
                GalleryLog.noPermissionForMediaProviderLog("bulk insert.");
            } finally {
                Binder.restoreCallingIdentity(clearBinder);
            }
        }
        return count;
    }

    /**
     * Falls back to the shared context's resolver when none is passed; a null uri makes the call
     * do nothing, and the returned row Uri is discarded.
     */
    public static void insert(ContentResolver contentResolver, Uri uri, ContentValues values) {
        if (contentResolver == null) {
            contentResolver = GalleryUtils.sContext.getContentResolver();
        }
        if (contentResolver != null && uri != null) {
            long clearBinder = Binder.clearCallingIdentity();
            try {
                contentResolver.insert(uri, values);
            } catch (SQLiteException e) {
                LOG.e("fail to query count by SQLiteException");
                ReportToBigDataUtils.reportSQLiteException(e.getMessage(), uri, "INSERT");
            } catch (SecurityException e) {
                GalleryLog.noPermissionForMediaProviderLog("insert");
            } finally {
                Binder.restoreCallingIdentity(clearBinder);
            }
        }
    }

    /**
     * Counts rows in table matching where; gives 0 for a null database, a cursor with no row, or a
     * SQLiteException. The cursor is closed before the calling identity is restored.
     */
    public static int queryCount(SQLiteDatabase sqLiteDatabase, String table, String where, String[] whereArgs) {
        Cursor cursor = null;
        int count = 0;
        if (sqLiteDatabase == null) {
            return 0;
        }
        long clearBinder = Binder.clearCallingIdentity();
        try {
            cursor = sqLiteDatabase.query(table, QUERY_COUNT, where, whereArgs, null, null, null);
            // COUNT(*) yields a single row, so only the first row's first column is read.
            if (cursor != null && cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            return count;
        } catch (SQLiteException e) {
            LOG.e("fail to query count by SQLiteException");
            ReportToBigDataUtils.reportSQLiteException(e.getMessage(), "QUERY");
            return 0;
        } finally {
            Utils.closeSilently(cursor);
            Binder.restoreCallingIdentity(clearBinder);
        }
    }
}
