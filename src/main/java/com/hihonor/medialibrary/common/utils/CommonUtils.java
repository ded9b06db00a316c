/*
 * Small static helpers. They cover map and string-builder shortcuts, running four SQL statements
 * in order, and null assertions that throw ClassCastException. Others register two bucket IDs in a
 * SparseIntArray and map int codes to scope names and token names.
 */
package com.hihonor.medialibrary.common.utils;

import android.database.sqlite.SQLiteDatabase;
import android.os.IInterface;
import android.util.SparseIntArray;

import com.hihonor.medialibrary.feature.classify.MatchIdMap;

public abstract class CommonUtils {
    /**
     * Stores value under key, then returns result, which is unrelated to the stored value.
     */
    public static Integer putAndReturn(int value, MatchIdMap map, Integer key, int result) {
        map.put(key, value);
        return result;
    }

    public static String appendAndToString(StringBuilder stringBuilder, String first, String second) {
        stringBuilder.append(first);
        stringBuilder.append(second);
        return stringBuilder.toString();
    }

    /**
     * Statements run in the given order. SQLiteDatabase.execSQL throws SQLException on failure,
     * which skips the later statements, and nothing here wraps them in a transaction.
     */
    public static void execSQL(SQLiteDatabase database, String first, String second, String third, String fourth) {
        database.execSQL(first);
        database.execSQL(second);
        database.execSQL(third);
        database.execSQL(fourth);
    }

    /**
     * Throws ClassCastException for any non-null argument and does nothing for null.
     */
    public static void requireNull(IInterface iInterface) {
        if (iInterface != null) {
            throw new ClassCastException();
        }
    }

    public static void requireNull(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Each path's bucket ID from GalleryUtils.getBucketId becomes a key. If both paths give the
     * same ID, secondValue replaces firstValue.
     */
    public static void putBucketIds(String firstPath, SparseIntArray sparseIntArray, int firstValue, String secondPath, int secondValue) {
        sparseIntArray.put(GalleryUtils.getBucketId(firstPath), firstValue);
        sparseIntArray.put(GalleryUtils.getBucketId(secondPath), secondValue);
    }

    /**
     * Codes 1 to 8 map to scope names. Any other code reaches throw null, which throws
     * NullPointerException.
     */
    public static String getMScopeName(int i) {
        if (i == 1) {
            return "moment";
        }
        if (i == 2) {
            return "oneButtonFilm";
        }
        if (i == 3) {
            return "cameraTextMatch";
        }
        if (i == 4) {
            return "pictureEditor";
        }
        if (i == 5) {
            return "wallpaper";
        }
        if (i == 6) {
            return "all";
        }
        if (i == 7) {
            return "subject";
        }
        if (i == 8) {
            return "semantic";
        }
        throw null;
    }

    /**
     * Codes 1 to 10 name JSON-style token kinds. Other codes return the four-character string
     * "null", not a null reference.
     */
    public static String stringValueOf(int i) {
        switch (i) {
            case 1:
                return "BEGIN_ARRAY";
            case 2:
                return "END_ARRAY";
            case 3:
                return "BEGIN_OBJECT";
            case 4:
                return "END_OBJECT";
            case 5:
                return "NAME";
            case 6:
                return "STRING";
            case 7:
                return "NUMBER";
            case 8:
                return "BOOLEAN";
            case 9:
                return "NULL";
            case 10:
                return "END_DOCUMENT";
            default:
                return "null";
        }
    }
}
