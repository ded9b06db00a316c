package com.hihonor.medialibrary.feature.classify;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.os.TraceCompat;

import com.hihonor.medialibrary.common.datamodel.table.ImageCollection;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;

import java.util.HashMap;

public abstract class ClassifyDataManager {
    public static final String TAG = TraceCompat.appendedTag("SMediaLibrary__Common",
            "ClassifyDataManager");

    /**
     * Writes one image_classify_info row for the hash, with the same id stored as both sub_label
     * and category_id.
     */
    public static void addExtraClassifyInfo(int i, SQLiteDatabase sQLiteDatabase, String str) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("sub_label", Integer.valueOf(i));
        contentValues.put("category_id", Integer.valueOf(i));
        contentValues.put("hash", str);
        sQLiteDatabase.insert("image_classify_info", null, contentValues);
    }

    /**
     * Ids with no entry in OLD_TO_NEW_SUB_LABEL_MAP are returned unchanged. For example, an
     * unmapped 7 returns 7.
     */
    public static int convertToNewId(int i) {
        HashMap multiDetectMatchMap = MultiDetectMatchMap.OLD_TO_NEW_SUB_LABEL_MAP;
        int intValue;
        if (multiDetectMatchMap.containsKey(i)) {
            intValue = (Integer) multiDetectMatchMap.get(i);
        } else {
            intValue = i;
        }
        GalleryLog.d(TAG, "convert from " + i + " to " + intValue);
        return intValue;
    }

    /**
     * False when i has no entry in the map. True only when i maps exactly to i2.
     */
    public static boolean isCategoryValueMatch(int i, int i2) {
        HashMap multiDetectMatchMap = MultiDetectMatchMap.OLD_TO_NEW_CATEGORY_MAP;
        return multiDetectMatchMap.containsKey(i) && ((Integer) multiDetectMatchMap.get(Integer.valueOf(i))).intValue() == i2;
    }

    /**
     * Rows whose mVersion is -1 keep their flag. Otherwise every image_collection row with this
     * hash gets update_flag -1, which drops it from the task's "-2" query.
     */
    public static void updateImageCollectionVersion(SQLiteDatabase sQLiteDatabase, ImageCollection imageCollection) {
        if (imageCollection.mVersion != -1) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("update_flag", Integer.valueOf(-1));
            sQLiteDatabase.update("image_collection", contentValues, "hash=?", new String[]{imageCollection.mHash});
        }
    }
}
