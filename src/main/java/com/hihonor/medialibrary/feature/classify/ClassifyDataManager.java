/*
 * Static helpers for moving image classification data to new label ids. They insert a category row
 * into image_classify_info keyed by image hash, translate old sub-label ids through
 * OLD_TO_NEW_SUB_LABEL_MAP, check an old category against OLD_TO_NEW_CATEGORY_MAP, and set an
 * image_collection row's update_flag to -1. Each helper works on a database opened by the caller
 * and keeps no state of its own.
 */
package com.hihonor.medialibrary.feature.classify;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.hihonor.medialibrary.common.datamodel.table.ImageCollection;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;

public abstract class ClassifyDataManager {
    public static final String TAG = Utils.appendedTag("SMediaLibrary__Common",
            "ClassifyDataManager");

    /**
     * Puts categoryId into both sub_label and category_id, so the row names the category itself
     * rather than a finer sub-label.
     */
    public static void addExtraClassifyInfo(int categoryId, SQLiteDatabase db, String hash) {
        ContentValues values = new ContentValues();
        values.put("sub_label", Integer.valueOf(categoryId));
        values.put("category_id", Integer.valueOf(categoryId));
        values.put("hash", hash);
        db.insert("image_classify_info", null, values);
    }

    /**
     * Ids with no entry in the map come back unchanged, so an unmapped 42 returns 42.
     */
    public static int convertToNewId(int oldId) {
        MatchIdMap subLabelMap = MultiDetectMatchMap.OLD_TO_NEW_SUB_LABEL_MAP;
        int newId;
        if (subLabelMap.containsKey(oldId)) {
            newId = subLabelMap.get(oldId);
        } else {
            newId = oldId;
        }
        GalleryLog.d(TAG, "convert from " + oldId + " to " + newId);
        return newId;
    }

    /**
     * False when oldCategoryId has no entry in the map. True only when oldCategoryId maps exactly
     * to newCategoryId.
     */
    public static boolean isCategoryValueMatch(int oldCategoryId, int newCategoryId) {
        MatchIdMap categoryMap = MultiDetectMatchMap.OLD_TO_NEW_CATEGORY_MAP;
        return categoryMap.containsKey(oldCategoryId) && categoryMap.get(oldCategoryId).intValue() == newCategoryId;
    }

    public static void updateImageCollectionVersion(SQLiteDatabase db, ImageCollection imageCollection) {
        // A version of -1 skips the write; otherwise every image_collection row sharing this hash
        // gets the flag, not just this one.
        if (imageCollection.mVersion != -1) {
            ContentValues values = new ContentValues();
            values.put("update_flag", Integer.valueOf(-1));
            db.update("image_collection", values, "hash=?", new String[]{imageCollection.mHash});
        }
    }
}
