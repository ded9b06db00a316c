/*
 * Keeps the gallery_media table in line with the system media provider, one storage volume at a
 * time. One shared instance, built on the application context, serves all callers. scanVolume
 * scans the internal storage and then always calls MediaScanService.onInternalScanComplete.
 * scanRemovableVolume scans only the mounted outer storages. Each scan reads this volume's
 * existing gallery ids, upserts every image and video row inside one transaction, deletes the ids
 * the provider no longer lists, and then notifies GalleryMedia.URI.
 */
package com.hihonor.medialibrary.common.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;

import com.hihonor.medialibrary.common.broadcast.MediaMountStateChangeReceiver;
import com.hihonor.medialibrary.common.datamodel.storage.AbsGalleryStorage;
import com.hihonor.medialibrary.common.datamodel.storage.GalleryInnerStorage;
import com.hihonor.medialibrary.common.datamodel.storage.GalleryOuterStorage;
import com.hihonor.medialibrary.common.datamodel.storage.GalleryStorageManager;
import com.hihonor.medialibrary.common.datamodel.table.GalleryMedia;
import com.hihonor.medialibrary.common.provider.GalleryDatabaseHelper;
import com.hihonor.medialibrary.common.utils.GalleryUtils;
import com.hihonor.medialibrary.common.utils.PhotoShareDataUtils;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;

import java.util.HashSet;

/**
 * Copies the images and videos that the system media provider lists for a storage volume into
 * gallery_media, keyed by local_media_id, and drops the rows of that volume it no longer lists.
 */
public final class MediaScanner {
    public static final String TAG = Utils.appendedTag("SMediaLibrary__Common", "MediaScanner");

    /**
     * Columns are read by position in scan, 0 through 7, so reordering this array silently shifts
     * every stored value.
     */
    private static final String[] PROJECTION = {"_id", "_data", "media_type", "mime_type", "orientation",
        "date_modified", "datetaken", "bucket_id"};

    public static MediaScanner sInstance;

    public final Context mContext;

    public MediaScanner(Context context) {
        mContext = context;
    }

    /**
     * The first caller's application context is kept; the context passed on later calls is
     * ignored.
     */
    public static synchronized MediaScanner getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaScanner(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The scanner runs only once work is allowed (OOBE agreed, gallery entered or demo build).
     */
    public static boolean shouldTurnScannerOn(String caller) {
        boolean isOn = MediaMountStateChangeReceiver.checkCanDoWork(null);
        GalleryLog.i(TAG, caller + " shouldTurnScannerOn: " + isOn);
        return isOn;
    }

    /**
     * Scans the internal storage, then runs the internal-scan-complete work of MediaScanService.
     */
    public final void scanVolume() {
        for (AbsGalleryStorage storage : GalleryStorageManager.getInstance().getInnerAndOuterStorage()) {
            if (storage instanceof GalleryInnerStorage) {
                scan(storage.mVolumeName);
            }
        }
        // This runs even when no inner storage was found and nothing was scanned.
        MediaScanService.onInternalScanComplete();
    }

    /**
     * Scans every mounted outer storage.
     */
    public final void scanRemovableVolume() {
        for (AbsGalleryStorage storage : GalleryStorageManager.getInstance().getInnerAndOuterStorage()) {
            if (storage instanceof GalleryOuterStorage && storage.mIsMounted) {
                scan(storage.mVolumeName);
            }
        }
    }

    public final void scan(String volumeName) {
        // A null volume changes nothing and sends no change notification.
        if (volumeName == null) {
            return;
        }
        SQLiteDatabase db = GalleryDatabaseHelper.getDataBase(mContext).getWritableDatabase();
        // This starts as every positive local_media_id of the volume, and each id the provider
        // returns is removed from it. For example, if the gallery holds 5, 7 and 9 and the
        // provider lists 5 and 9, only 7 is left to delete.
        HashSet<Long> staleIds = new HashSet<>();
        try (Cursor cursor = db.query("gallery_media", new String[] {"local_media_id"},
                "volume_name = ? AND local_media_id > 0", new String[] {volumeName}, null, null, null)) {
            while (cursor.moveToNext()) {
                staleIds.add(cursor.getLong(0));
            }
        }
        int count = 0;
        // Media types 1 and 3 are the MediaStore image and video types; other file types are left
        // out of the scan.
        try (Cursor cursor = mContext.getContentResolver().query(MediaStore.Files.getContentUri(volumeName),
                PROJECTION, "media_type IN (1,3)", null, null)) {
            // Without an answer from the media provider the gallery rows are left as they are.
            if (cursor == null) {
                GalleryLog.w(TAG, "scan " + volumeName + ": media provider returned no cursor");
                return;
            }
            // Upserts and deletes commit together. If an exception skips setTransactionSuccessful,
            // endTransaction rolls everything back, so the table never holds a partial scan.
            db.beginTransaction();
            try {
                while (cursor.moveToNext()) {
                    long localId = cursor.getLong(0);
                    String data = cursor.getString(1);
                    ContentValues values = new ContentValues();
                    values.put("local_media_id", localId);
                    values.put("_data", data);
                    values.put("media_type", cursor.getInt(2));
                    values.put("mime_type", cursor.getString(3));
                    values.put("orientation", cursor.getInt(4));
                    values.put("date_modified", cursor.getLong(5));
                    values.put("datetaken", cursor.getLong(6));
                    values.put("bucket_id", cursor.getInt(7));
                    values.put("relative_bucket_id", GalleryUtils.getBucketId(PhotoShareDataUtils.getRelativePath(data)));
                    values.put("volume_name", volumeName);
                    // The row is matched by local_media_id alone. When no row is updated the media
                    // is new, so it is inserted.
                    if (db.update("gallery_media", values, "local_media_id = ?", new String[] {String.valueOf(localId)}) == 0) {
                        db.insert("gallery_media", null, values);
                    }
                    staleIds.remove(localId);
                    count++;
                }
                for (Long staleId : staleIds) {
                    db.delete("gallery_media", "local_media_id = ?", new String[] {String.valueOf(staleId)});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // After the loop, staleIds holds exactly the ids that were passed to delete.
        GalleryLog.i(TAG, "scan " + volumeName + ": " + count + " media, " + staleIds.size() + " removed");
        // This is reached only after a completed scan. The early return on a null cursor skips the
        // notification.
        mContext.getContentResolver().notifyChange(GalleryMedia.URI, null);
    }
}
