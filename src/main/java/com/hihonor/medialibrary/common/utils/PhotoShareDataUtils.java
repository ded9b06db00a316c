/*
 * Maps a gallery bucket path and id to a cloud album id. The camera and screenshot paths get fixed
 * ids. Buckets listed in ConstantUtils.ALBUM_BUCKET_ID_NAME_ARRAY get their name joined to a user
 * tag read from the account cloud URI, and other buckets get a generated id.
 * checkAlbumIdByBucketId applies the same rules to an existing id and, when the id changes,
 * rewrites it in the album id map, the extra file and the gallery_album table. getRelativePath
 * strips the storage root and the emulated user prefix from a file path.
 */
package com.hihonor.medialibrary.common.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.hihonor.android.libcore.io.ExternalStorageFile;
import com.hihonor.medialibrary.common.datamodel.storage.AbsGalleryStorage;
import com.hihonor.medialibrary.common.datamodel.storage.GalleryStorageManager;
import com.hihonor.medialibrary.common.datamodel.table.GalleryAlbum;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;
import com.hihonor.medialibrary.common.utils.log.LogPackageUtils;
import com.hihonor.medialibrary.common.utils.log.MyPrinter;
import com.hihonor.medialibrary.feature.fullclone.FullCloneUtils;

import java.util.ArrayList;

/**
 * Data utility for photos.
 */
public abstract class PhotoShareDataUtils {
    public static final String TAG = Utils.appendedTag("SMediaLibrary__cloud", "PhotoShareDataUtils");

    public static final MyPrinter LOG = new MyPrinter(Utils.appendedTag("SMediaLibrary__cloud", TAG));

    /**
     * get album id by bucket id.
     *
     * @param bucketePath bucketePath
     * @param bucketId bucketId
     * @param defaultId defaultId
     * @return String
     */
    public static String getAlbumIdByBucketId(String bucketePath, int bucketId, long defaultId) {
        String vaildAlbumId = null;
        // An empty or null path yields null, not an id.
        if (TextUtils.isEmpty(bucketePath)) {
            return vaildAlbumId;
        }
        // The match ignores case, so a path such as /dcim/camera also maps to default-album-1.
        if (bucketePath.equalsIgnoreCase("/DCIM/Camera")) {
            vaildAlbumId = "default-album-1";
        } else if (bucketePath.equalsIgnoreCase("/Pictures/Screenshots")) {
            vaildAlbumId = "default-album-2";
        } else {
            SparseArray<String> details = ConstantUtils.ALBUM_BUCKET_ID_NAME_ARRAY;
            if (!TextUtils.isEmpty(details.get(bucketId))) {
                String userTag = "";
                // Reads column 1 of the first row as the user tag and leaves it empty when there
                // is no row. The cursor is closed by try-with-resources.
                try (Cursor albumIdCursor = GalleryUtils.sContext.getContentResolver()
                        .query(FullCloneUtils.QUERY_GALLERY_ACCOUNT_CLOUD_URI, null, null, null)) {
                    if (albumIdCursor != null && albumIdCursor.moveToNext()) {
                        userTag = albumIdCursor.getString(1);
                    }
                }
                // For a bucket named Foo and tag abc, this gives Foo-abc; an empty tag leaves the
                // result ending with a dash.
                vaildAlbumId = details.get(bucketId) + "-" + userTag;
            } else {
                // Unknown buckets get a generated id, e.g. bucketId 123 and defaultId 7 give
                // default-album-200-123-7.
                vaildAlbumId = "default-album-200-" + bucketId
                        + "-" + String.valueOf(defaultId);
            }
        }

        return vaildAlbumId;
    }

    /**
     * check the new bucket album id is valid or not.
     *
     * @param bucketId bucketId
     * @param bucketPath bucketName
     * @param oldAlbumId oldAlbumId
     * @return String
     */
    public static String checkAlbumIdByBucketId(int bucketId, String bucketPath, String oldAlbumId) {
        // Passing a null database routes any album id rewrite through GalleryDatabaseUtils instead
        // of a direct SQLite update.
        return checkAlbumIdByBucketId(null, bucketPath, bucketId, oldAlbumId);
    }

    /**
     * check the new bucket album id is valid or not.
     *
     * @param db database to check
     * @param bucketPath bucketName
     * @param bucketId bucketId
     * @param oldAlbumId oldAlbumId
     * @return String
     */
    public static String checkAlbumIdByBucketId(SQLiteDatabase db, String bucketPath, int bucketId, String oldAlbumId) {
        String vaildAlbumId = oldAlbumId;
        if (TextUtils.isEmpty(bucketPath)) {
            // An empty path keeps the old id unchanged.
            return oldAlbumId;
        }
        // The fixed camera and screenshot ids are returned without rewriting any stored rows.
        if (bucketPath.equalsIgnoreCase("/DCIM/Camera")) {
            vaildAlbumId = "default-album-1";
        } else if (bucketPath.equalsIgnoreCase("/Pictures/Screenshots")) {
            vaildAlbumId = "default-album-2";
        } else {
            SparseArray<String> details = ConstantUtils.ALBUM_BUCKET_ID_NAME_ARRAY;
            if (!TextUtils.isEmpty(details.get(bucketId))) {
                String userTag = "";
                try (Cursor albumIdCursor = GalleryUtils.sContext.getContentResolver()
                        .query(FullCloneUtils.QUERY_GALLERY_ACCOUNT_CLOUD_URI, null, null, null)) {
                    if (albumIdCursor != null && albumIdCursor.moveToNext()) {
                        userTag = albumIdCursor.getString(1);
                    }
                }
                // Without a user tag the old id is kept rather than building a name followed by a
                // bare dash.
                if (TextUtils.isEmpty(userTag)) {
                    return oldAlbumId;
                }
                String newAlbumId = details.get(bucketId) + "-" + userTag;
                // Rows are rewritten only when the computed id differs; the change is logged to
                // logcat and to the log package, under the package's lock.
                if (!TextUtils.equals(newAlbumId, vaildAlbumId)) {
                    String logMessage = "update albumId new:" + newAlbumId + " old:" + vaildAlbumId;
                    GalleryLog.i(LOG.mTag, LOG.mPre + logMessage);
                    LogPackageUtils logPackageUtils = LogPackageUtils.getInstance();
                    String logTag = LOG.mTag;
                    String fullMessage = LOG.mPre + logMessage;
                    synchronized (logPackageUtils) {
                        logPackageUtils.appendLog(logTag, fullMessage, "info");
                    }
                    int count;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("albumId", newAlbumId);
                    // Every update below matches rows whose albumId equals the old id.
                    String[] args = {vaildAlbumId};
                    GalleryAlbum.updateAlbumIdMap(contentValues, db);
                    GalleryAlbum.updateExtraFile(contentValues, "albumId=?", args);
                    // Uses the given database directly when present, otherwise the gallery album
                    // content URI.
                    if (db != null) {
                        count = db.update("gallery_album", contentValues,
                                "albumId=?", args);
                    } else {
                        count = GalleryDatabaseUtils.update(GalleryAlbum.URI,
                                contentValues, "albumId=?", args);
                    }
                    // The cached hidden-album where clause is rebuilt only after at least one row
                    // changed.
                    if (count > 0) {
                        GalleryAlbum.invalidateExcludeHiddenWhereClause();
                    }
                    if (count <= 0) {
                        LOG.e("update albumId failed.");
                    }
                }
                // The new id is returned even when the table update changed no rows.
                vaildAlbumId = newAlbumId;
            }
        }

        return vaildAlbumId;
    }

    /**
     * Gets the relative path of a file, without its storage root.
     *
     * @param filePath file path.
     * @return String
     */
    public static String getRelativePath(String filePath) {
        // The separator doubles as the fallback result for empty paths, paths without a separator,
        // and failed matches.
        String storagePath = ExternalStorageFile.separator;
        if (TextUtils.isEmpty(filePath)) {
            return storagePath;
        }
        // The last separator ends the directory part; if the path has no dot anywhere, the whole
        // path counts as a directory.
        int lastIndex = filePath.lastIndexOf(storagePath);
        if (lastIndex == -1) {
            return storagePath;
        }

        if (filePath.lastIndexOf(".") == -1) {
            lastIndex = filePath.length();
        }

        boolean isInStorage = false;
        ArrayList<AbsGalleryStorage> storageList = GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        // The first storage root that prefixes the path wins. For root /storage/emulated/0 and
        // file /storage/emulated/0/DCIM/Camera/a.jpg, this gives /DCIM/Camera.
        for (AbsGalleryStorage storage : storageList) {
            if (filePath.startsWith(storage.mPath)) {
                int startIndex = filePath.indexOf(storage.mPath);
                int endIndex = storage.mPath.length() + startIndex;
                // A path that is the root itself, or ends inside it, has no relative part.
                if (endIndex >= lastIndex) {
                    LOG.e("fail to get relative path:" + endIndex + "/" + lastIndex);
                    return storagePath;
                }
                isInStorage = true;
                storagePath = filePath.substring(endIndex, lastIndex);
                break;
            }
        }
        // For a path under no known root, the roots are logged and the directory part is kept
        // whole, to be stripped below.
        if (!isInStorage) {
            for (AbsGalleryStorage storage : storageList) {
                if (storage != null && storage.mPath != null) {
                    String path = "storage path is " + storage.mPath;
                    GalleryLog.i(TAG, path);
                }
            }

            storagePath = filePath.substring(0, lastIndex);
        }

        // Remove the prefix of 'storagePath'.
        if (storagePath.startsWith("/storage/emulated/")) {
            storagePath = storagePath.substring(18);

            // Remove user id.
            int index = storagePath.indexOf(ExternalStorageFile.separator);
            if (index < 0) {
                return "";
            }
            storagePath = storagePath.substring(index);
        }

        return storagePath;
    }
}
