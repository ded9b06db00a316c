/*
 * Reads and writes rows of the gallery_album table and keeps related state in step with them.
 * Instances come from a Cursor row or from ContentValues, and getValues turns one back into
 * ContentValues. Static helpers page through the table, either directly on a SQLiteDatabase or
 * through the content provider when db is null. They also keep the shared albumId cache in
 * CloudAlbumIdUtils current, create, delete and detect marker files (.hidden, .emptyshow, .inside,
 * .outside) in album folders, and build a SQL clause that excludes hidden buckets. Every cache
 * edit runs under the CloudAlbumIdUtils class lock and calls initAlbumIdMap(db) first, so the map
 * is loaded before it is read or changed.
 */
package com.hihonor.medialibrary.common.datamodel.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;

import com.hihonor.medialibrary.common.datamodel.storage.AbsGalleryStorage;
import com.hihonor.medialibrary.common.datamodel.storage.GalleryStorageManager;
import com.hihonor.medialibrary.common.provider.MergedMedia;
import com.hihonor.medialibrary.common.utils.AlbumListUtils;
import com.hihonor.medialibrary.common.utils.ConstantUtils;
import com.hihonor.medialibrary.common.utils.GalleryDatabaseUtils;
import com.hihonor.medialibrary.common.utils.GalleryUtils;
import com.hihonor.medialibrary.common.utils.PhotoShareDataUtils;
import com.hihonor.medialibrary.common.utils.ReportToBigDataUtils;
import com.hihonor.medialibrary.common.utils.SystemPropertiesManager;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.common.utils.log.MyPrinter;
import com.hihonor.medialibrary.feature.cloudsync.CloudAlbumIdUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 此类用于GALLERY_ALBUM表数据的查询及维护
 *
 */
public final class GalleryAlbum {
    /**
     * Content Uri used by query when no SQLiteDatabase is given; the paging limit is appended to
     * it as a query parameter.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath("gallery_album").build();
    public static final MyPrinter LOG = new MyPrinter("GalleryAlbum");
    public static final ReentrantLock REENTRANT_LOCK = new ReentrantLock();
    /**
     * Relative bucket ids gathered by initExcludeHiddenWhereClause, including the shared hide
     * bucket when single-photo hiding is on; invalidateExcludeHiddenWhereClause clears it together
     * with the clause under HIDDEN_LOCK. The capacity of 100 only sizes the set.
     */
    public static final HashSet<String> sHiddenAlbums = new HashSet<>(100);
    /**
     * Cached exclude-hidden clause, reset together with sHiddenAlbums by
     * invalidateExcludeHiddenWhereClause.
     */
    public static String sExcludeHiddenWhereClause = "";
    public static final Object HIDDEN_LOCK = new Object();
    /**
     * Columns requested for every page. The Cursor constructor looks each one up by name, so a
     * name it reads that is missing here makes getColumnIndex return -1 for that read.
     */
    public static final String[] PROJECTIONS = {"albumId", "albumName", "relativeBucketId", "createTime", "lPath",
            "source", "photoNum", "totalSize", "garbage", "dirty", "hide", "emptyShow", "sortIndex", "uploadStatus",
            "cloud", "sideStatus", "timeStamp"};
    public final long mCreateTime;
    public final String mLocalPath;
    public final String mSource;
    public final int mDirty;
    public final String mRelativeBucketId;
    public final int mOnCloud;
    public final int mUploadStatus;
    public final int mSideStatus;
    public final String mAlbumName;
    public final int mPhotoNum;
    public final long mTotalSize;
    /**
     * Unlike the fields above, these can be changed after construction; the defaults of 0 are
     * overwritten by the Cursor constructor.
     */
    public int mGarbage;
    public String mAlbumId;
    public int mHide = 0;
    public int mEmptyShow = 0;
    public int mSortIndex = 0;

    public long mTimeStamp;

    /**
     * Reads the cursor's current row by column name, so the cursor must already be positioned on a
     * row and carry every PROJECTIONS column. checkAlbumId runs last because it needs mLocalPath
     * and may replace mAlbumId.
     */
    public GalleryAlbum(Cursor cursor) {
        mAlbumId = cursor.getString(cursor.getColumnIndex("albumId"));
        mAlbumName = cursor.getString(cursor.getColumnIndex("albumName"));
        mCreateTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        mPhotoNum = cursor.getInt(cursor.getColumnIndex("photoNum"));
        mLocalPath = cursor.getString(cursor.getColumnIndex("lPath"));
        mSource = cursor.getString(cursor.getColumnIndex("source"));
        mTotalSize = cursor.getLong(cursor.getColumnIndex("totalSize"));
        mGarbage = cursor.getInt(cursor.getColumnIndex("garbage"));
        mDirty = cursor.getInt(cursor.getColumnIndex("dirty"));
        mRelativeBucketId = cursor.getString(cursor.getColumnIndex("relativeBucketId"));
        mHide = cursor.getInt(cursor.getColumnIndex("hide"));
        mEmptyShow = cursor.getInt(cursor.getColumnIndex("emptyShow"));
        mSortIndex = cursor.getInt(cursor.getColumnIndex("sortIndex"));
        mUploadStatus = cursor.getInt(cursor.getColumnIndex("uploadStatus"));
        mOnCloud = cursor.getInt(cursor.getColumnIndex("cloud"));
        mSideStatus = cursor.getInt(cursor.getColumnIndex("sideStatus"));
        mTimeStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
        checkAlbumId();
    }

    /**
     * The numeric getters are unboxed, so createTime, photoNum, totalSize, dirty, hide, emptyShow,
     * sortIndex, uploadStatus, cloud and sideStatus must all be present and non-null, or a
     * NullPointerException leaves this constructor.
     */
    public GalleryAlbum(ContentValues cv) {
        mAlbumId = cv.getAsString("albumId");
        mAlbumName = cv.getAsString("albumName");
        mCreateTime = cv.getAsLong("createTime");
        mPhotoNum = cv.getAsInteger("photoNum");
        mLocalPath = cv.getAsString("lPath");
        mSource = cv.getAsString("source");
        mTotalSize = cv.getAsLong("totalSize");
        mDirty = cv.getAsInteger("dirty");
        mRelativeBucketId = cv.getAsString("relativeBucketId");
        mHide = cv.getAsInteger("hide");
        mEmptyShow = cv.getAsInteger("emptyShow");
        mSortIndex = cv.getAsInteger("sortIndex");
        mUploadStatus = cv.getAsInteger("uploadStatus");
        mOnCloud = cv.getAsInteger("cloud");
        mSideStatus = cv.getAsInteger("sideStatus");
        checkAlbumId();
    }

    /**
     * Collects all matching rows in pages of 200. queryOffset grows by one per row read, so each
     * call starts where the last page ended. Example: 450 rows give pages of 200, 200 and 50, and
     * the short third page stops the loop. With exactly 400 rows a fourth call returns 0 rows and
     * stops it. A null cursor or any exception also ends the loop, and the rows already gathered
     * are returned. Passing a null db routes every page through the content provider.
     */
    public static List<GalleryAlbum> query(SQLiteDatabase db, String selection, String[] selectionArgs, String sortOrder) {
        List<GalleryAlbum> albumList = new ArrayList<>();
        int queryCount = 0;
        int queryOffset = 0;
        boolean noMoreData = false;
        while (!noMoreData) {
            Cursor cursor = null;
            try {
                cursor = query(db, queryOffset, selection, selectionArgs, sortOrder);
                if (cursor != null) {
                    if (cursor.getCount() < 200) {
                        noMoreData = true;
                    }
                    while (cursor.moveToNext()) {
                        queryCount++;
                        queryOffset++;
                        GalleryAlbum galleryAlbum = new GalleryAlbum(cursor);
                        albumList.add(galleryAlbum);
                    }
                    if (queryCount >= Long.MAX_VALUE) {
                        noMoreData = true;
                    }
                } else {
                    noMoreData = true;
                }
            } catch (SecurityException | IndexOutOfBoundsException e) {
                noMoreData = true;
                LOG.e("query gallery album error SecurityException IndexOutOfBoundsException");
            } catch (Exception e) {
                noMoreData = true;
                LOG.e("query gallery album error");
            } finally {
                // Each page's cursor is closed here, even when reading a row throws.
                Utils.closeSilently(cursor);
            }
        }
        if (albumList.size() > Long.MAX_VALUE) {
            return albumList.subList(0, (int) Long.MAX_VALUE);
        }
        return albumList;
    }

    /**
     * Stores a new entry holding only albumId, lPath and albumName under the row's
     * relativeBucketId, replacing any earlier entry for that bucket. map.put is the last step, so
     * a failure before it leaves the map unchanged.
     */
    public static void updateAlbumIdMap(HashMap<String, ContentValues> map, ContentValues values) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("albumId", values.getAsString("albumId"));
            cv.put("lPath", values.getAsString("lPath"));
            cv.put("albumName", values.getAsString("albumName"));
            map.put(values.getAsString("relativeBucketId"), cv);
        } catch (SQLException exp) {
            LOG.d("check albumId failded! SQLException!");
        } catch (Throwable tr) {
            LOG.d("check albumId failded!");
        }
    }

    /**
     * 更新albumId缓存
     *
     * @param values  需要更新的数据
     * @param db 更新表
     */
    public static void updateAlbumIdMap(final ContentValues values, SQLiteDatabase db) {
        // Handles three cases. Case one, a dirty value of 4 with an albumId, removes the cached
        // entry for that id. Case two, a row carrying bucket id, albumId, lPath and albumName,
        // replaces the whole entry for its bucket. Case three, a partial row, patches only the
        // fields it carries into an existing entry.
        String bucketId = values.getAsString("relativeBucketId");
        String albumId = values.getAsString("albumId");
        String lPath = values.getAsString("lPath");
        String albumName = values.getAsString("albumName");
        // The match is case-insensitive, and only the first matching entry is removed. The method
        // then returns without adding anything to the cache.
        if (values.containsKey("dirty") && values.getAsInteger("dirty") == 4 && !TextUtils.isEmpty(albumId)) {
            // drop the cached entry that carries this albumId
            synchronized (CloudAlbumIdUtils.class) {
                // Loads the cache before it is read; holding the class lock keeps other cache
                // writers from interleaving with this scan.
                CloudAlbumIdUtils.initAlbumIdMap(db);
                if (TextUtils.isEmpty(albumId)) {
                    CloudAlbumIdUtils.LOG.printError("remove with empty albumId");
                    return;
                }
                HashMap<String, ContentValues> albumIdMap = CloudAlbumIdUtils.sAlbumIdMap;
                for (String key : albumIdMap.keySet()) {
                    if (albumId.equalsIgnoreCase(albumIdMap.get(key).getAsString("albumId"))) {
                        albumIdMap.remove(key);
                        // Returning right after remove stops iteration over keySet, which would
                        // otherwise go on over a map modified during the loop.
                        return;
                    }
                }
            }
            return;
        }
        // Without a bucket id neither remaining branch has a key to update.
        if (TextUtils.isEmpty(bucketId)) {
            return;
        }
        if (!TextUtils.isEmpty(bucketId) && !TextUtils.isEmpty(albumId) && !TextUtils.isEmpty(lPath)
                && !TextUtils.isEmpty(albumName)) {
            // All four fields are known, so a fresh entry replaces whatever the bucket held.
            synchronized (CloudAlbumIdUtils.class) {
                CloudAlbumIdUtils.initAlbumIdMap(db);
                HashMap<String, ContentValues> albumIdMap = CloudAlbumIdUtils.sAlbumIdMap;
                if (albumIdMap.containsKey(bucketId)) {
                    albumIdMap.remove(bucketId);
                }
                ContentValues cv = new ContentValues();
                cv.put("lPath", lPath);
                cv.put("albumId", albumId);
                cv.put("albumName", albumName);
                albumIdMap.put(bucketId, cv);
            }
        } else {
            // only overwrite the fields that are present
            synchronized (CloudAlbumIdUtils.class) {
                CloudAlbumIdUtils.initAlbumIdMap(db);
                HashMap<String, ContentValues> albumIdMap = CloudAlbumIdUtils.sAlbumIdMap;
                if (!albumIdMap.containsKey(bucketId)) {
                    CloudAlbumIdUtils.LOG.printError("fail to update albumInfo with bucketId " + bucketId);
                } else {
                    // cv is the map's own object, so the puts below change the cached entry
                    // directly.
                    ContentValues cv = albumIdMap.get(bucketId);
                    if (!TextUtils.isEmpty(lPath)) {
                        cv.put("lPath", lPath);
                    }
                    if (!TextUtils.isEmpty(albumId)) {
                        cv.put("albumId", albumId);
                    }
                    if (!TextUtils.isEmpty(albumName)) {
                        cv.put("albumName", albumName);
                    }
                    albumIdMap.put(bucketId, cv);
                }
            }
        }
    }

    /**
     * Fetches one page of up to 200 rows starting at offset. On a SQLiteDatabase the limit string
     * "offset,200" is SQLite's offset-then-count form. Example: offset 400 gives "400,200", which
     * skips 400 rows and returns at most 200. Without a db, the same limit goes to the provider as
     * a query parameter. The calling identity is cleared, so the provider sees this process, and
     * it is restored in finally. On any exception it logs and returns null; a SQLiteException is
     * also reported.
     */
    public static Cursor query(SQLiteDatabase db, int offset, String selection,
                                String[] selectionArgs, String sortOrder) {
        if (db != null) {
            return db.query("gallery_album", PROJECTIONS, selection, selectionArgs, null,
                    null, sortOrder, offset + ",200");
        }
        Uri targetUri = URI.buildUpon()
                .appendQueryParameter("limit", offset + ",200").build();
        long identity = Binder.clearCallingIdentity();
        try {
            return GalleryUtils.sContext.getContentResolver().query(targetUri, PROJECTIONS, selection, selectionArgs,
                    sortOrder);
        } catch (SQLiteException exp) {
            GalleryDatabaseUtils.LOG.e("fail to query by exception: " + targetUri);
            ReportToBigDataUtils.reportSQLiteException(exp.getMessage(), targetUri, "QUERY");
        } catch (Exception exp) {
            GalleryDatabaseUtils.LOG.e("fail to query of " + targetUri);
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
        return null;
    }

    /**
     * Returns true as soon as any inner or outer storage root holds root + lPath + separator +
     * suffix. No separator is inserted between root and lPath, so lPath must start with one.
     * Example: root /storage/emulated/0, lPath /DCIM/Foo and suffix .hidden give
     * /storage/emulated/0/DCIM/Foo/.hidden. An empty lPath or suffix, or no root with a non-null
     * path, returns false.
     */
    public static boolean checkSuffixExists(String lPath, String suffix) {
        if (TextUtils.isEmpty(lPath) || TextUtils.isEmpty(suffix)) {
            return false;
        }
        String tmpPath = new StringBuilder().append(lPath).append(File.separator).append(suffix).toString();
        List<AbsGalleryStorage> albumFlagStorage = GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        for (AbsGalleryStorage item : albumFlagStorage) {
            if (item != null && item.mPath != null) {
                File file = new File(new StringBuilder().append(item.mPath).append(tmpPath).toString());
                if (file.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the clause that excludes hidden albums, filling sHiddenAlbums as it goes. It reads
     * hide = 1 rows whose dirty is not 4 through the provider, since db is null. Bucket ids are
     * concatenated into the SQL as they stand.
     */
    public static synchronized String initExcludeHiddenWhereClause() {
        String singleHideSelectionPos = "";
        String singleHideSelectionNeg = " 1 = 1 ";
        // Single-photo hiding is on unless this property is set. When on, the shared hide bucket
        // counts as hidden, and its != test becomes the fallback clause.
        boolean shareHide = !SystemPropertiesManager.getInstance()
                .getBooleanProperties("mscw.gallery.disable_single_photo_hidden");
        if (shareHide) {
            String shareHideId = ConstantUtils.GALLERY_HIDE_RELATIVE_BUCKET_ID;
            sHiddenAlbums.add(shareHideId);
            singleHideSelectionPos = "relative_bucket_id = " + shareHideId;
            singleHideSelectionNeg = "relative_bucket_id != " + shareHideId;
        }
        String selection = "(hide = 1) AND (dirty != 4)";
        List<GalleryAlbum> list = GalleryAlbum.query(null, selection, null, null);
        if (list.isEmpty()) {
            // With no hidden albums the result is only the fallback: " 1 = 1 " when single-photo
            // hiding is off, otherwise the != test on the shared bucket.
            return singleHideSelectionNeg;
        }
        int size = list.size();
        StringBuffer positiveWhereClause = new StringBuffer(" (");
        positiveWhereClause.append("relative_bucket_id");
        StringBuffer negativeWhereClause = new StringBuffer(" (");
        negativeWhereClause.append("relative_bucket_id");
        positiveWhereClause.append(" in (");
        negativeWhereClause.append(" not in (");
        GalleryAlbum galleryAlbum;
        String relativeBucketId;
        // Example: ids 11 and 12 make the negative clause " (relative_bucket_id not in (11,12) ",
        // with the closing bracket of the list added on the last id.
        for (int i = 0; i < size; i++) {
            galleryAlbum = list.get(i);
            relativeBucketId = galleryAlbum.mRelativeBucketId;
            sHiddenAlbums.add(relativeBucketId);
            positiveWhereClause.append(relativeBucketId);
            negativeWhereClause.append(relativeBucketId);
            if (i == size - 1) {
                positiveWhereClause.append(") ");
                negativeWhereClause.append(") ");
            } else {
                positiveWhereClause.append(",");
                negativeWhereClause.append(",");
            }
        }

        // Reads the same property as at the start, so the extra term is added exactly when
        // shareHide was true. With ids 11 and 12 and a shared bucket H, the result is "
        // (relative_bucket_id not in (11,12)  AND relative_bucket_id != H) ".
        if (!SystemPropertiesManager.getInstance().getBooleanProperties("mscw.gallery.disable_single_photo_hidden")) {
            positiveWhereClause.append(" OR ");
            positiveWhereClause.append(singleHideSelectionPos);
            negativeWhereClause.append(" AND ");
            negativeWhereClause.append(singleHideSelectionNeg);
        }
        positiveWhereClause.append(") ");
        negativeWhereClause.append(") ");
        return negativeWhereClause.toString();
    }

    /**
     * Holding both the class monitor and HIDDEN_LOCK keeps this reset from running while
     * initExcludeHiddenWhereClause, which also synchronizes on the class, is building.
     */
    public static synchronized void invalidateExcludeHiddenWhereClause() {
        synchronized (HIDDEN_LOCK) {
            sExcludeHiddenWhereClause = "";
            sHiddenAlbums.clear();
        }
    }

    /**
     * 修改数据前重拼非法ablumId
     *
     * @param values    需要更新的数据
     * @param db 更新表
     */
    public static void makeAlbumIdValid(ContentValues values, SQLiteDatabase db) {
        // The albumId is replaced by the result of checkAlbumIdByBucketId for lPath's bucket. If
        // that throws, values keeps its original albumId, because the put never runs.
        try {
            String albumId = values.getAsString("albumId");
            String lPath = values.getAsString("lPath");
            values.put("albumId",
                    PhotoShareDataUtils.checkAlbumIdByBucketId(db, lPath, GalleryUtils.getBucketId(lPath), albumId));
        } catch (SQLException exp) {
            LOG.d("makeAlbumIdValid failded SQLException!");
        } catch (Throwable tr) {
            LOG.d("makeAlbumIdValid failded!");
        }
    }

    /**
     * Chooses the first of "Name", "Name 1", "Name 2" and so on that is not in oldSet (exact
     * match) and is not the albumName of any cached album (case-insensitive). Example: with "Trip"
     * in oldSet and "trip 1" in the cache, the result is "Trip 2". The loop ends only through a
     * break. The base name comes from oldAlbum.getValues(). If that name is empty, albumName is
     * written as an empty string.
     */
    public static void makeAlbumNameUnique(SQLiteDatabase db, GalleryAlbum oldAlbum, ContentValues values,
            HashSet<String> oldSet) {
        String oldAlbumName = oldAlbum.getValues().getAsString("albumName");
        String newAlbumName = "";
        if (!TextUtils.isEmpty(oldAlbumName)) {
            newAlbumName = oldAlbumName;
            for (int i = 0; i < Integer.MAX_VALUE; i++) {
                if (i != 0) {
                    newAlbumName = String.format(Locale.ROOT, "%s %d", oldAlbumName, i);
                }
                if (!oldSet.contains(newAlbumName)) {
                    // the name must not be used by any cached cloud album either
                    synchronized (CloudAlbumIdUtils.class) {
                        if (TextUtils.isEmpty(newAlbumName)) {
                            break;
                        }
                        CloudAlbumIdUtils.initAlbumIdMap(db);
                        HashMap<String, ContentValues> albumIdMap = CloudAlbumIdUtils.sAlbumIdMap;
                        boolean isNameUsed = false;
                        for (ContentValues albumValues : albumIdMap.values()) {
                            if (newAlbumName.equalsIgnoreCase(albumValues.getAsString("albumName"))) {
                                isNameUsed = true;
                                break;
                            }
                        }
                        if (!isNameUsed) {
                            break;
                        }
                    }
                }
            }
        }

        values.put("albumName", newAlbumName);
        if (values.containsKey("dirty")) {
            values.getAsInteger("dirty").intValue();
        }
    }

    /**
     * Applies hide, emptyShow and sideStatus changes as marker files in album folders. It does
     * nothing unless values carries one of these keys. The folders are lPath from values when
     * present; otherwise they are the lPaths of every album matching selection, read through the
     * provider. No matching album means no files change.
     */
    public static void updateExtraFile(ContentValues values, String selection, String[] selectionArgs) {
        if (!values.containsKey("hide") && !values.containsKey("emptyShow")
                && !values.containsKey("sideStatus")) {
            return;
        }
        ArrayList<String> allPath = new ArrayList<>();
        if (!values.containsKey("lPath")) {
            List<GalleryAlbum> albumList = GalleryAlbum.query(null, selection, selectionArgs, null);
            if (albumList != null && albumList.size() > 0) {
                int size = albumList.size();
                for (int i = 0; i < size; i++) {
                    GalleryAlbum galleryAlbum = albumList.get(i);
                    allPath.add(galleryAlbum.mLocalPath);
                }
            } else {
                LOG.e("find no album while update");
                return;
            }
        } else {
            allPath.add(values.getAsString("lPath"));
        }
        // Only 1 creates and 0 deletes the marker; any other value leaves the folders untouched.
        if (values.containsKey("hide")) {
            int hide = values.getAsInteger("hide");
            if (hide == 1) {
                Utils.createExtraFile(GalleryUtils.sContext.getContentResolver(), allPath, ".hidden");
            } else if (hide == 0) {
                Utils.deleteExtraFile(GalleryUtils.sContext.getContentResolver(), allPath, ".hidden");
            }
        }
        if (values.containsKey("emptyShow")) {
            int emptyShow = values.getAsInteger("emptyShow");
            if (emptyShow == 1) {
                Utils.createExtraFile(GalleryUtils.sContext.getContentResolver(), allPath, ".emptyshow");
            } else if (emptyShow == 0) {
                Utils.deleteExtraFile(GalleryUtils.sContext.getContentResolver(), allPath, ".emptyshow");
            }
        }
        // 1 and 2 swap .inside and .outside, so each call leaves at most one of the two created;
        // any other value changes nothing.
        if (values.containsKey("sideStatus")) {
            int sideStatus = values.getAsInteger("sideStatus");
            if (sideStatus == 1) {
                Utils.createExtraFile(GalleryUtils.sContext.getContentResolver(), allPath, ".inside");
                Utils.deleteExtraFile(GalleryUtils.sContext.getContentResolver(), allPath, ".outside");
            } else if (sideStatus == 2) {
                Utils.createExtraFile(GalleryUtils.sContext.getContentResolver(), allPath, ".outside");
                Utils.deleteExtraFile(GalleryUtils.sContext.getContentResolver(), allPath, ".inside");
            }
        }
    }

    public static void updateHiddenAlbums(ContentValues values) {
        SystemPropertiesManager.getInstance().getBooleanProperties("mscw.gallery.disable_single_photo_hidden");
    }

    /**
     * Sets flags from marker files found on disk. A missing marker leaves the existing value in
     * values untouched; it does not reset it.
     */
    public static void updatePathHiddenOrEmpty(ContentValues values) {
        try {
            String lPath = values.getAsString("lPath");
            if (checkSuffixExists(lPath, ".hidden")) {
                LOG.d("set album hide");
                // The camera folder and /Pictures/Screenshots, compared case-insensitively, are
                // always written with hide 0, even when a .hidden file exists.
                if (ConstantUtils.CAMERA_PATH.equalsIgnoreCase(lPath)
                        || "/Pictures/Screenshots".equalsIgnoreCase(lPath)) {
                    LOG.e("error to set special album hidden.");
                    values.put("hide", 0);
                } else {
                    values.put("hide", 1);
                }
            }
            if (checkSuffixExists(lPath, ".emptyshow")) {
                LOG.d("set album emptyshow");
                values.put("emptyShow", 1);
            }
        } catch (IndexOutOfBoundsException exp) {
            LOG.d("checkPathHiddenOrEmpty error IndexOutOfBoundsException");
        } catch (Throwable tr) {
            LOG.d("checkPathHiddenOrEmpty error");
        }
    }

    public static void updatePathSideStatus(ContentValues values) {
        try {
            String lPath = values.getAsString("lPath");
            // When both markers exist, .outside is checked last, so sideStatus ends as 2.
            if (checkSuffixExists(lPath, ".inside")) {
                LOG.d("set a album moveIn");
                values.put("sideStatus", 1);
            }
            if (checkSuffixExists(lPath, ".outside")) {
                LOG.d("set a album moveOut");
                values.put("sideStatus", 2);
            }
            // values must carry sideStatus. If it is absent, unboxing the null throws, the
            // Throwable handler logs it, and no default is applied. A status still 0 becomes 2 for
            // white-listed buckets and 1 for all others.
            if (values.getAsInteger("sideStatus") == 0) {
                String relativeBucketId = values.getAsString("relativeBucketId");
                ArrayList<String> whiteList = AlbumListUtils.WHITE_LIST;
                boolean inWhiteList;
                // WHITE_LIST is shared, so contains runs under the list's own monitor.
                synchronized (whiteList) {
                    inWhiteList = whiteList.contains(relativeBucketId);
                }
                if (inWhiteList) {
                    values.put("sideStatus", 2);
                } else {
                    values.put("sideStatus", 1);
                }
            }
        } catch (IndexOutOfBoundsException exp) {
            LOG.d("checkPathSideStatus error IndexOutOfBoundsException");
        } catch (Throwable tr) {
            LOG.d("checkPathSideStatus error");
        }
    }

    /**
     * Replaces mAlbumId with the id checkAlbumIdByBucketId derives from mLocalPath's bucket, with
     * no db. On any exception the current mAlbumId is kept.
     */
    public final void checkAlbumId() {
        try {
            mAlbumId = PhotoShareDataUtils.checkAlbumIdByBucketId(null, mLocalPath, GalleryUtils.getBucketId(mLocalPath),
                    mAlbumId);
        } catch (SQLException exp) {
            LOG.d("check albumId failed SQLException!");
        } catch (Throwable tr) {
            LOG.d("check albumId failed!");
        }
    }

    /**
     * albumId comes from the three-argument checkAlbumIdByBucketId, not straight from mAlbumId. If
     * that call throws, the returned values have no albumId key at all. Every other field is
     * copied as is.
     */
    public final ContentValues getValues() {
        ContentValues values = new ContentValues();
        try {
            values.put("albumId",
                    PhotoShareDataUtils.checkAlbumIdByBucketId(GalleryUtils.getBucketId(mLocalPath), mLocalPath, mAlbumId));
        } catch (SQLException exp) {
            LOG.d("check albumId failded SQLException!");
        } catch (Throwable tr) {
            LOG.d("check albumId failded!");
        }
        values.put("albumName", mAlbumName);
        values.put("createTime", mCreateTime);
        values.put("photoNum", mPhotoNum);
        values.put("lPath", mLocalPath);
        values.put("source", mSource);
        values.put("totalSize", mTotalSize);
        values.put("garbage", mGarbage);
        values.put("dirty", mDirty);
        values.put("relativeBucketId", mRelativeBucketId);
        values.put("hide", mHide);
        values.put("emptyShow", mEmptyShow);
        values.put("sortIndex", mSortIndex);
        values.put("cloud", mOnCloud);
        values.put("sideStatus", mSideStatus);
        values.put("uploadStatus", mUploadStatus);
        values.put("sideStatus", mSideStatus);
        values.put("timeStamp", mTimeStamp);
        return values;
    }

    /**
     * Garbles the album name and the last two segments of lPath so that readable names stay out of
     * logs. Segments before those two are kept, each prefixed with a separator. A path with two or
     * fewer segments keeps only its first segment plus the garbled last one.
     */
    @Override
    public final String toString() {
        StringBuffer stringBuffer = new StringBuffer("GalleryAlbum:[ ");
        stringBuffer.append("mAlbumId=").append(mAlbumId).append(" ")
                .append("mAlbumName=").append(Utils.garbleFileName(mAlbumName)).append(" ")
                .append("mCreateTime=").append(mCreateTime).append(" ")
                .append("mPhotoNum=").append(mPhotoNum).append(" ")
                .append("mLPath=");
        String lPath = mLocalPath;
        if (!TextUtils.isEmpty(lPath)) {
            String[] split = lPath.split("/");
            int len = split.length;
            if (len >= 1) {
                String fileName = Utils.garbleFileName(split[len - 1]);
                if (len > 2) {
                    StringBuffer buffer = new StringBuffer(16);
                    String packageName = Utils.garbleFileName(split[len - 2]);
                    for (int index = 0; index < len - 2; ++index) {
                        buffer.append(File.separator + split[index]);
                    }
                    lPath = buffer.toString() + File.separator + packageName + File.separator + fileName;
                } else {
                    lPath = File.separator + split[0] + File.separator + fileName;
                }
            }
        }
        stringBuffer.append(lPath).append(" ")
                .append("mSource=").append(mSource).append(" ")
                .append("mTotalSize=").append(mTotalSize).append(" ")
                .append("mHide=").append(mHide).append(" ")
                .append("mGarbage=").append(mGarbage).append(" ")
                .append("mSortIndex=").append(mSortIndex).append(" ")
                .append("mDirty=").append(mDirty).append(" ")
                .append("mUploadStatus=").append(mUploadStatus).append(" ")
                .append("mOnCloud=").append(mOnCloud).append(" ")
                .append("mSideStatus=").append(mSideStatus);
        return stringBuffer.toString();
    }
}
