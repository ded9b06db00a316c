/*
 * Places newly added albums into the album sort order and renumbers existing albums that must move
 * to make room. updateSortIndex loads all albums not marked dirty 4, ordered by sortIndex
 * descending, slots each new album in by createTime, raises by one the sortIndex of the album it
 * lands under and of every album above that one, and writes the new indexes into the batch's
 * ContentValues in place. Changed existing albums are then saved through the given database or,
 * without one, through the content provider. The sign and direction maps give comparison operators
 * and +1/-1 factors keyed by "negative" and "positive".
 */
package com.hihonor.medialibrary.common.datamodel.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.hihonor.medialibrary.common.provider.MergedMedia;
import com.hihonor.medialibrary.common.utils.GalleryDatabaseUtils;
import com.hihonor.medialibrary.common.utils.PhotoShareUtils;
import com.hihonor.medialibrary.common.utils.log.MyPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * AlbumSort表
 *
 */
public abstract class GalleryAlbumSort {
    /**
     * 创建GalleryAlbumSort表URI
     */
    public static final Uri URI =
            MergedMedia.URI.buildUpon().appendPath("gallery_album_sort")
            .build();

    /**
     * 相册排序列名
     */
    public static final String MODIFY_ORDER_INDEX = "sortIndex";

    public static final MyPrinter LOG = new MyPrinter("GalleryAlbumSort");

    /**
     * Strict comparison on both sides.
     */
    private static final HashMap<String, String> BETWEEN_SIGN_MAP =
            new HashMap<String, String>(16) {
                {
                    put("negative", "<");
                    put("positive", ">");
                }
            };

    /**
     * Like BETWEEN_SIGN_MAP except that "negative" also accepts equality.
     */
    private static final HashMap<String, String> EQUAL_BETWEEN_SIGN_MAP =
            new HashMap<String, String>(16) {
                {
                    put("negative", "<=");
                    put("positive", ">");
                }
            };

    /**
     * Like BETWEEN_SIGN_MAP except that "positive" also accepts equality.
     */
    private static final HashMap<String, String> EQUAL_OBJECT_SIGN_MAP =
            new HashMap<String, String>(16) {
                {
                    put("negative", "<");
                    put("positive", ">=");
                }
            };

    /**
     * Sign multipliers under the same two keys.
     */
    private static final HashMap<String, Integer> DIRECTION_FACTOR_MAP =
            new HashMap<String, Integer>(16) {
                {
                    put("negative", -1);
                    put("positive", 1);
                }
            };

    /**
     * newAlbumList and galleryAlbums must be parallel: entry i of each describes the same album.
     * The batch's ContentValues and GalleryAlbum objects get their sortIndex set in place, but the
     * batch albums are not written to the table here. database may be null, in which case updates
     * go through the provider.
     */
    public static void updateSortIndex(SQLiteDatabase database,
            ArrayList<ContentValues> newAlbumList, ArrayList<GalleryAlbum> galleryAlbums) {
        //一些校验
        if (newAlbumList.size() != galleryAlbums.size()) {
            LOG.d("updateSortIndex newAlbumList:" + newAlbumList.size() + ", GalleryAlbum:"
                + galleryAlbums.size());
            return;
        }
        Set<String> updatedAlbum = new HashSet<String>();

        //数据库中所有的Album数据
        String selection = "(dirty != 4)";
        String sortOrder = MODIFY_ORDER_INDEX + " DESC, createTime DESC";
        // Descending order puts the highest sortIndex first, so walking the list from its end goes
        // from the bottom of the order upward.
        List<GalleryAlbum> sortedDbGalleryAlbum =
                GalleryAlbum.query(database, selection, null, sortOrder);
        //end

        //相册Id与ContentValues对应Map
        Map<String, ContentValues> idToAlbum = new HashMap<String, ContentValues>();
        int size = newAlbumList.size();
        for (int index = 0; index < size; index++) {
            // Lets a shift applied to a batch album already placed in the list reach its
            // ContentValues as well.
            idToAlbum.put(galleryAlbums.get(index).mAlbumId, newAlbumList.get(index));
        }
        //end

        //维护最新ContentValues与更新update数据的Album的sortIndex
        for (int index = 0; index < size; index++) {
            ContentValues insertContentValues = newAlbumList.get(index);
            GalleryAlbum insertGalleryAlbum = galleryAlbums.get(index);
            Long createTimeLong = insertContentValues.getAsLong("createTime");
            // Albums without createTime cannot be placed and keep their values unchanged.
            if (createTimeLong != null) {
                //获得当前Album数据最高的sortIndex
                int maxSortIndex = 0;
                // Scans the whole list, which by now also holds batch albums placed in earlier
                // rounds, so a later album starts above all of them.
                for (GalleryAlbum albumDB : sortedDbGalleryAlbum) {
                    int currentSortIndex = albumDB.mSortIndex;
                    if (currentSortIndex > maxSortIndex) {
                        maxSortIndex = currentSortIndex;
                    }
                }
                maxSortIndex++;
                //end
                insertContentValues.put(MODIFY_ORDER_INDEX, maxSortIndex);
                insertGalleryAlbum.mSortIndex = maxSortIndex;
                //将新插入Album的sortIndex插入数据，并维护数据库中List的sortIndex
                boolean flag = false;
                int addIndex = 0;
                int curSortIndex;
                String bucketId;
                int sortIndexPlus = 1;
                int sortDbSize = sortedDbGalleryAlbum.size();
                long insertTimeLong = insertContentValues.getAsLong("createTime");
                // Example: indexes 3(t300), 2(t200), 1(t100) and a new album with t150 start at
                // max+1 = 4. From the end, t100 is not newer; t200 is, so the new album takes 2,
                // addIndex becomes 2 and that album moves to 3; the flag then lifts the 3 to 4.
                // The list becomes 4, 3, new 2, 1.
                for (int sortIndex = sortDbSize - 1; sortIndex >= 0; sortIndex--) {
                    GalleryAlbum sortDbAlbum = sortedDbGalleryAlbum.get(sortIndex);
                    // Once the slot is found, every album further toward the head is raised by one
                    // so indexes stay distinct.
                    if (flag) {
                        curSortIndex = sortDbAlbum.mSortIndex;
                        curSortIndex = curSortIndex + sortIndexPlus;
                        sortDbAlbum.mSortIndex = curSortIndex;
                        ContentValues needUpdateValues = idToAlbum.get(sortDbAlbum.mAlbumId);
                        if (needUpdateValues != null) {
                            needUpdateValues.put(MODIFY_ORDER_INDEX, sortDbAlbum.mSortIndex);
                        }
                        bucketId = sortDbAlbum.mRelativeBucketId;
                        updatedAlbum.add(bucketId);
                    } else {
                        long sortDBTimeLong = sortDbAlbum.mCreateTime;
                        // First album from the bottom that was created after the new one: the new
                        // album takes its index and sits just below it, and that album moves up by
                        // one.
                        if (sortDBTimeLong > insertTimeLong) {
                            addIndex = sortIndex + 1;
                            insertGalleryAlbum.mSortIndex = sortDbAlbum.mSortIndex;
                            insertContentValues.put(MODIFY_ORDER_INDEX,
                                    insertGalleryAlbum.mSortIndex);
                            flag = true;
                            LOG.d("new bucketID has product sortIndex. BucketID is "
                                + insertContentValues.get("relativeBucketId") + ", sortIndex is "
                                + sortDbAlbum.mSortIndex);
                            curSortIndex = sortDbAlbum.mSortIndex;
                            curSortIndex = curSortIndex + sortIndexPlus;
                            sortDbAlbum.mSortIndex = curSortIndex;
                            ContentValues needUpdateValues = idToAlbum.get(sortDbAlbum.mAlbumId);
                            if (needUpdateValues != null) {
                                needUpdateValues.put(MODIFY_ORDER_INDEX, sortDbAlbum.mSortIndex);
                            }
                            bucketId = sortDbAlbum.mRelativeBucketId;
                            updatedAlbum.add(bucketId);
                        }
                    }
                }
                // addIndex stays 0 when no album is newer, so the new album goes to the head with
                // max+1; later rounds then see it in the list.
                sortedDbGalleryAlbum.add(addIndex, insertGalleryAlbum);//直接add，更新sortedDbGalleryAlbum的长度
            }
        }
        //end

        //更新所有已经被影响到的Album表
        for (GalleryAlbum galleryAlbum : sortedDbGalleryAlbum) {
            String relativeBucketId = galleryAlbum.mRelativeBucketId;
            if (updatedAlbum.contains(relativeBucketId)) {
                // Albums of this batch are not in the table yet: their values carry the sortIndex.
                if (!galleryAlbums.contains(galleryAlbum)) {
                    ContentValues contentValues = galleryAlbum.getValues();
                    // A dirty value of 0 becomes 2; any other value is kept as it is.
                    int curDirty = contentValues.getAsInteger("dirty");
                    if (curDirty == 0) {
                        contentValues.put("dirty", 2);
                    }
                    contentValues.put("timeStamp", System.currentTimeMillis());
                    GalleryAlbum.updateAlbumIdMap(contentValues, database);
                    // Ensures the update carries lPath even when getValues did not include it.
                    if (!contentValues.containsKey("lPath")) {
                        contentValues.put("lPath", galleryAlbum.mLocalPath);
                    }
                    GalleryAlbum.updateExtraFile(contentValues, null, null);
                    String rebBucCameraId = String.valueOf(PhotoShareUtils.CAMERA_RELATIVE_BUCKET_ID);
                    String rebBucShotId = String.valueOf(PhotoShareUtils.SCREEN_SHOT_RELATIVE_BUCKET_ID);
                    // conditionOne is true for buckets other than camera and screenshot; for those
                    // two, a hide value already present is forced to 0 before writing.
                    boolean conditionOne = (!rebBucCameraId.equalsIgnoreCase(relativeBucketId))
                            && (!rebBucShotId.equalsIgnoreCase(relativeBucketId));
                    if (!conditionOne && contentValues.containsKey("hide")) {
                        contentValues.put("hide", 0);
                    }

                    int updateNum = 0;
                    // With a database handle the gallery_album table is written directly;
                    // otherwise the same update goes through GalleryAlbum.URI.
                    if (database != null) {
                        updateNum = database.update("gallery_album", contentValues,
                                "relativeBucketId = ?", new String[]{String.valueOf(relativeBucketId)});
                    } else {
                        updateNum = GalleryDatabaseUtils.update(GalleryAlbum.URI,
                                contentValues,
                                "relativeBucketId = ?", new String[]{String.valueOf(relativeBucketId)});
                    }

                    // Any row written drops the where clause GalleryAlbum keeps for excluding
                    // hidden albums.
                    if (updateNum > 0) {
                        GalleryAlbum.invalidateExcludeHiddenWhereClause();
                    }
                }
            }
        }
        //end
    }

}
