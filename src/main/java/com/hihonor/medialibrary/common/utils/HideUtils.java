/*
 * Creates gallery_album rows for hidden media whose album has no entry yet, and fills in the
 * hidden-album bucket id on media rows that lack it. Each database method works on a given
 * SQLiteDatabase, or through the ContentResolver of GalleryUtils.sContext when db is null.
 * createHiddenAlbum first reads existing albums through getExistGalleryAlbumBucketId and
 * getExistAlbumWhere. It then groups gallery_media by hidden_album_relative_bucket_id, revives
 * albums that are marked deleted (dirty 4) and inserts new ones built by createAlbumValue. Bucket
 * ids come from GalleryUtils.getBucketId applied to the album's relative path, with hidden-album
 * sources mapped to "/Pictures/Recover".
 */
package com.hihonor.medialibrary.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.medialibrary.common.datamodel.table.GalleryAlbum;
import com.hihonor.medialibrary.common.datamodel.table.GalleryAlbumSort;
import com.hihonor.medialibrary.common.datamodel.table.GalleryMedia;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;
import com.hihonor.medialibrary.common.utils.log.MyPrinter;
import com.hihonor.medialibrary.feature.cloudsync.CloudAlbumIdUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 被隐藏文件工具类.
 *
 */
public abstract class HideUtils {
    /**
     * 隐藏媒体按相册计数的查询列.
     */
    public static final String[] HIDDEN_MEDIA_COUNT_PROJECTION = {
        "hidden_album_relative_bucket_id",
        "sourcePath",
        "COUNT(*)"
    };

    public static final String TAG = Utils.appendedTag("SMediaLibrary__Common", "HideUtils");

    /**
     * 为媒体的新的相册路径创建相册ContentValues
     *
     * @param bucketId 唯一id
     * @param sourcePath 媒体源路径
     * @param lPath 相册路径
     * @return 相册contentValues
     */
    public static ContentValues createAlbumValue(int bucketId, String sourcePath, String lPath) {
        // Media under the hidden album directory all go into one album named ".Recover". Any other
        // media takes its album name from the path.
        ContentValues contentValues = new ContentValues();
        String source = "";
        String albumName;
        if (sourcePath.contains("/Pictures/hiddenAlbum")) {
            albumName = ".Recover";
        } else {
            // 取/之间路径段作为相册名
            int end = sourcePath.lastIndexOf("/");
            // Takes the segment between the last two slashes, so
            // "/storage/emulated/0/DCIM/Camera/a.jpg" gives end at the slash before "a.jpg", start
            // just after "DCIM/", and albumName "Camera".
            int start = sourcePath.lastIndexOf("/", end - 1) + 1;
            albumName = sourcePath.substring(start, end);
            // 有内置名称资源的相册特殊处理
            // Buckets that have a built-in name resource get a "." prefix on the stored name.
            if (ConstantUtils.sAlbumNameResIds.get(bucketId, 0) != 0) {
                albumName = "." + albumName;
            }
        }
        int upload = 0;
        long createDate = System.currentTimeMillis();
        // The album id is derived from the relative path, the bucket id and the creation time, and
        // the same createDate is stored as createTime.
        String albumId = PhotoShareDataUtils.getAlbumIdByBucketId(
            lPath, bucketId, createDate);

        // 初始化
        contentValues.put("photoNum", 0);
        contentValues.put("source", source);
        contentValues.put("totalSize", 0);

        // 设置相册脏数据标识1（新增）
        contentValues.put("dirty", 1);

        // 设置修改时间
        contentValues.put("timeStamp", System.currentTimeMillis());

        // 设置相册是否隐藏
        contentValues.put("hide", 0);

        // 设置是否需要在空相册显示。0，不显示；1，显示
        contentValues.put("emptyShow", 0);

        // 设置相册排序分的参数为0
        contentValues.put("sortIndex", 0);

        contentValues.put("sideStatus", 0);

        contentValues.put("cloud", 0);
        contentValues.put("albumId", albumId);
        contentValues.put("albumName", albumName);
        contentValues.put("lPath", lPath);
        contentValues.put("createTime", createDate);
        contentValues.put("relativeBucketId", bucketId);

        // Upload is 1 when the album-upload switch is on. Otherwise only the two fixed default
        // album ids get 1.
        if (isUploadAlbumEnabled()) {
            upload = 1;
        } else {
            upload = isDefaultAlbum(albumId) ? 1 : 0;
        }
        contentValues.put("uploadStatus", upload);
        return contentValues;
    }

    /**
     * 是否是相册自动上传.
     */
    private static boolean isUploadAlbumEnabled() {
        Uri uri = PhotoAlbumUploadHelper.URI;
        Context context = GalleryUtils.sContext;
        // With no context set, the switch counts as off, so upload depends only on the
        // default-album check.
        if (context == null) {
            return false;
        }
        try (Cursor cursor = context.getContentResolver().query(
            uri, null, null, null
        )) {
            // Only the first row of the helper's URI is read, and its album_upload_switch must
            // equal 1. No row counts as off.
            if (cursor != null && cursor.moveToNext()) {
                int index = cursor.getColumnIndex("album_upload_switch");
                return cursor.getInt(index) == 1;
            }
        }
        return false;
    }


    /**
     * 是否是默认相册.
     */
    private static boolean isDefaultAlbum(String albumId) {
        return "default-album-1".equalsIgnoreCase(albumId)
            || "default-album-2".equalsIgnoreCase(albumId);
    }

    /**
     * 创建隐藏媒体所在的相册.
     */
    public static void createHiddenAlbum(SQLiteDatabase db) {
        // albums collects the new rows for one batch insert. graMedCountBuckerIds first holds
        // existing album bucket ids and is later reused to track the buckets already handled.
        // deletedGalleryAlbumBucketId holds albums marked deleted.
        ArrayList<GalleryAlbum> albums = new ArrayList<>();
        ArrayList<Integer> graMedCountBuckerIds = new ArrayList<>();
        ArrayList<Integer> deletedGalleryAlbumBucketId = new ArrayList<>();
        Cursor graMedCountCursor = null;
        try {
            // Fills both lists. Existing non-deleted albums are excluded in SQL below, while
            // deleted ones still come back from the query so they can be revived.
            getExistGalleryAlbumBucketId(db, graMedCountBuckerIds, deletedGalleryAlbumBucketId);

            // 查出图库媒体表中，所有相册的个数
            // db为空时通过ContentResolver查询，调整括号以拼接GROUP BY和HAVING
            String[] projection = HIDDEN_MEDIA_COUNT_PROJECTION;
            // With db, the selection is plain "... GROUP BY ... HAVING COUNT(*) > 0". With the
            // resolver, a ")" closes before GROUP BY and "HAVING (" stays open, so the clause is
            // well formed only if the receiver wraps the whole selection in one pair of
            // parentheses.
            String selection = "hidden_album_relative_bucket_id is not null AND "
                + "hidden_album_relative_bucket_id != '' "
                + getExistAlbumWhere(graMedCountBuckerIds)
                + (db == null ? ") " : "")
                + " GROUP BY hidden_album_relative_bucket_id"
                + (db == null ? " HAVING (COUNT(*) > 0 " : " HAVING COUNT(*) > 0 ");
            if (db == null) {
                graMedCountCursor = GalleryUtils.sContext.getContentResolver().query(
                    GalleryMedia.URI, projection, selection, null, null);
            } else {
                graMedCountCursor = db.query(
                    "gallery_media",
                    projection, selection, null, null, null, null
                );
            }
            // The exclusion is already built into the selection string, so the list is cleared and
            // reused as the set of buckets handled in this pass.
            graMedCountBuckerIds.clear();
            while (graMedCountCursor != null && graMedCountCursor.moveToNext()) {
                // 根据相册id和相册全路径构建插入相册内容表的值
                String hiddenAlbumRelativeBucketId = graMedCountCursor.getString(
                    graMedCountCursor.getColumnIndex("hidden_album_relative_bucket_id")
                );
                int bucketId = Integer.parseInt(hiddenAlbumRelativeBucketId);
                String sourcePath = graMedCountCursor.getString(
                    graMedCountCursor.getColumnIndex("sourcePath")
                );

                // 已处理过的相册跳过
                if (graMedCountBuckerIds.contains(bucketId)) {
                    continue;
                }

                // A bucket whose album is marked deleted is not inserted again. Its row is set to
                // dirty 2 with a new timestamp, and the bucket is marked handled.
                if (deletedGalleryAlbumBucketId.contains(bucketId)) {
                    // 已经有该相册内容信息，并且该相册内容信息为脏删除状态，此时不需要创建，更新脏数据标识即可
                    ContentValues recoveryAlbumValues = new ContentValues();
                    recoveryAlbumValues.put("dirty", 2); // 相册脏数据标识更新为2
                    recoveryAlbumValues.put("timeStamp", System.currentTimeMillis()); // 更新修改时间

                    String[] selectionArgs = new String[] {String.valueOf(bucketId)};
                    // The album-id map and extra-file updates see the same values and
                    // relativeBucketId filter as the table update that follows.
                    GalleryAlbum.updateAlbumIdMap(recoveryAlbumValues, db);
                    GalleryAlbum.updateExtraFile(
                        recoveryAlbumValues, "relativeBucketId=?", selectionArgs
                    );
                    int update = db != null
                        ? db.update(
                        "gallery_album",
                        recoveryAlbumValues,
                        "relativeBucketId=?",
                        selectionArgs
                    ) : GalleryDatabaseUtils.update(
                        GalleryAlbum.URI,
                        recoveryAlbumValues,
                        "relativeBucketId=?",
                        selectionArgs
                    );
                    // The cached where clause is invalidated only when at least one row actually
                    // changed.
                    if (update > 0) {
                        GalleryAlbum.invalidateExcludeHiddenWhereClause();
                    }

                    graMedCountBuckerIds.add(bucketId);
                    continue;
                }

                // The bucket is marked before it is built, so a repeated bucket id later in the
                // cursor is skipped.
                graMedCountBuckerIds.add(bucketId);
                String lpath;
                // Uses the same path mapping as updateGalleryMediaHiddenAlbumRelativeBucketId, so
                // the new album's lPath hashes to the bucket id already stored on the media.
                if (sourcePath.contains("/Pictures/hiddenAlbum")) {
                    lpath = "/Pictures/Recover";
                } else {
                    lpath = PhotoShareDataUtils.getRelativePath(sourcePath);
                }

                ContentValues contentValues = createAlbumValue(bucketId, sourcePath, lpath);
                albums.add(new GalleryAlbum(contentValues));
            }
        } finally {
            Utils.closeSilently(graMedCountCursor);
        }
        // Nothing is inserted, and no cache is invalidated, when every bucket already existed or
        // was revived.
        if (!albums.isEmpty()) {
            // 批量插入新建的相册
            MyPrinter printer = GalleryAlbum.LOG;
            ArrayList<ContentValues> albumValuesList = new ArrayList<>(albums.size());
            ArrayList<GalleryAlbum> albumList = new ArrayList<>(albums.size());
            albumList.addAll(albums);
            try {
                HashMap<String, ContentValues> albumIdMap = new HashMap<>();
                // albumNames gathers the names chosen so far in this batch, so makeAlbumNameUnique
                // can also check against names not yet in the database. Each name is added only
                // after it has been made unique.
                HashSet<String> albumNames = new HashSet<>(albums.size());
                for (GalleryAlbum album : albums) {
                    if (album != null) {
                        ContentValues albumValues = album.getValues();
                        GalleryAlbum.updatePathHiddenOrEmpty(albumValues);
                        GalleryAlbum.updatePathSideStatus(albumValues);
                        GalleryAlbum.makeAlbumNameUnique(db, album, albumValues, albumNames);
                        albumNames.add(albumValues.getAsString("albumName"));
                        GalleryAlbum.makeAlbumIdValid(albumValues, db);
                        GalleryAlbum.updateHiddenAlbums(albumValues);
                        albumValuesList.add(albumValues);
                        GalleryAlbum.updateAlbumIdMap(albumIdMap, albumValues);
                    }
                }
                // The sort index is assigned from the values list and the albums list, which hold
                // the same albums in the same order, before any row is written.
                GalleryAlbumSort.updateSortIndex(db, albumValuesList, albumList);
                int size = albumValuesList.size();
                ContentValues[] valuesArray = new ContentValues[size];
                albumValuesList.toArray(valuesArray);
                int inserted;
                // With db, rows are inserted one by one, each with a fresh timestamp, and inserted
                // counts only the rows where insert did not return -1. Without db, the count is
                // whatever bulkInsert reports.
                if (db != null) {
                    inserted = 0;
                    for (int i = 0; i < size; i++) {
                        ContentValues values = valuesArray[i];
                        values.put("timeStamp", System.currentTimeMillis());
                        inserted += db.insert("gallery_album", null, values) == -1L ? 0 : 1;
                    }
                } else {
                    inserted = GalleryDatabaseUtils.bulkInsert(GalleryAlbum.URI, valuesArray);
                }
                // Cloud album ids are registered and the cache is invalidated only when at least
                // one row was inserted.
                if (inserted <= 0) {
                    printer.e("fail to insert gallery album");
                } else {
                    CloudAlbumIdUtils.addAll(db, albumIdMap);
                    GalleryAlbum.invalidateExcludeHiddenWhereClause();
                }
            } catch (IndexOutOfBoundsException e) {
                // Insert failures are only logged, never rethrown, so a caller can't tell whether
                // any album was created.
                printer.d("bulk insert gallery album failed. IndexOutOfBoundsException");
            } catch (Exception e) {
                GalleryLog.w(printer.mTag, printer.mPre + "bulk insert gallery album failed. ");
            }
        }
    }

    /**
     * Reads every gallery_album row. Dirty value 4 puts the bucket into the deleted list, and
     * every other value puts it into the existing list. Both lists are appended to, not cleared.
     */
    public static void getExistGalleryAlbumBucketId(SQLiteDatabase db, ArrayList<Integer> graMedCountBuckerIds,
        ArrayList<Integer> deletedGalleryAlbumBucketId) {
        // 查出图库相册表中所有相册的bucketId和脏数据标识
        String[] albumProjection = {
            "relativeBucketId", "dirty"
        };
        Cursor albumCursor = null;
        try {
            if (db == null) {
                albumCursor = GalleryUtils.sContext.getContentResolver().query(
                    GalleryAlbum.URI, albumProjection, null, null, null);
            } else {
                albumCursor = db.query(
                    "gallery_album",
                    albumProjection, null, null, null, null, null
                );
            }
            while (albumCursor != null && albumCursor.moveToNext()) {
                String relativeBucketId = albumCursor.getString(
                    albumCursor.getColumnIndex("relativeBucketId")
                );
                int dirtyValue = albumCursor.getInt(albumCursor.getColumnIndex("dirty"));

                if (dirtyValue == 4) {
                    // 脏删除状态的相册单独记录
                    deletedGalleryAlbumBucketId.add(Integer.parseInt(relativeBucketId));
                } else {
                    graMedCountBuckerIds.add(Integer.parseInt(relativeBucketId));
                }
            }
        } finally {
            Utils.closeSilently(albumCursor);
        }
    }

    /**
     * Turns the ids into a NOT IN clause that starts with " AND ", so [3, 7] gives " AND
     * hidden_album_relative_bucket_id not in (3,7)". An empty list gives "", which leaves the
     * selection unchanged.
     */
    public static String getExistAlbumWhere(ArrayList<Integer> graMedCountBuckerIds) {
        if (graMedCountBuckerIds.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder(
            " AND hidden_album_relative_bucket_id not in "
        );
        int size = graMedCountBuckerIds.size();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                sb.append("(");
            }
            sb.append(graMedCountBuckerIds.get(i));
            if (i == size - 1) {
                sb.append(")");
            } else {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * 更新媒体表隐藏相册相对路径Id.
     */
    public static void updateGalleryMediaHiddenAlbumRelativeBucketId(SQLiteDatabase db) {
        // 查出图库媒体表hidden_album_relative_bucket_id为空并且albumId为default-album-4的数据
        final String projection[] = {"_id", "sourcePath"};
        // Selects media in the fixed default-album-4 whose hidden-album bucket id is null or
        // empty.
        final String where = "(hidden_album_relative_bucket_id is null"
            + " OR hidden_album_relative_bucket_id = '' )"
            + " AND albumId = 'default-album-4'";
        Cursor cursor = null;
        try {
            if (db == null) {
                cursor = GalleryUtils.sContext.getContentResolver().query(
                    GalleryMedia.URI, projection, where, null, null);
            } else {
                cursor = db.query(
                    "gallery_media", projection, where, null, null, null, null
                );
            }
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("sourcePath"));
                String id = cursor.getString(cursor.getColumnIndex("_id"));

                // A row with an empty source path is deleted, because no bucket id can be derived
                // for it.
                if (TextUtils.isEmpty(path) && db == null) {
                    String[] where1 = {id};
                    GalleryUtils.sContext.getContentResolver().delete(GalleryMedia.URI, "_id =?", where1);
                } else if (TextUtils.isEmpty(path)) {
                    String[] where2 = {id};
                    db.delete("gallery_media", "_id =?", where2);
                } else {
                    // The bucket id is the hash of "/Pictures/Recover" for hidden-album sources,
                    // or of the relative path otherwise, which matches the lPath that
                    // createHiddenAlbum later gives the album.
                    int bucketId = GalleryUtils.getBucketId(
                        (path.contains("/Pictures/hiddenAlbum")) ? "/Pictures/Recover"
                            : PhotoShareDataUtils.getRelativePath(path)
                    );
                    ContentValues cv = new ContentValues();
                    cv.put("hidden_album_relative_bucket_id", bucketId);
                    String[] whereArgs = {id};
                    if (db == null) {
                        GalleryUtils.sContext.getContentResolver().update(GalleryMedia.URI, cv, "_id=?", whereArgs);
                    } else {
                        db.update("gallery_media", cv, "_id=?", whereArgs);
                    }
                }
            }
        } finally {
            Utils.closeSilently(cursor);
        }
    }
}
