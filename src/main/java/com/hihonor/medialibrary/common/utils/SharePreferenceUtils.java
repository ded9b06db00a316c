/*
 * Wraps SharedPreferences reads and writes so that a bad context or a locked user never throws to
 * the caller. Each method falls back to GalleryUtils.sContext when given a null context. With no
 * context at all, readers return the caller's default and writers do nothing. An
 * IllegalStateException raised while opening or using the preferences, logged as the user being
 * locked, is caught, so getters return the default. All methods except clear use the default file
 * from Utils.getDefaultSharedPreferences.
 */
package com.hihonor.medialibrary.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hihonor.medialibrary.common.utils.log.GalleryLog;

public abstract class SharePreferenceUtils {
    public static final String TAG = Utils.appendedTag("SMediaLibrary__Common", "SharePreferenceUtils");

    public static void putInt(Context context, String key, int value) {
        if (context == null) {
            context = GalleryUtils.sContext;
        }
        // An empty or null key is rejected here and in getInt, putBoolean and getString;
        // getBoolean and remove do not check the key.
        if (context == null || TextUtils.isEmpty(key)) {
            GalleryLog.e(TAG, " putInt failed for null context" + key);
            return;
        }

        try {
            SharedPreferences preferences = Utils.getDefaultSharedPreferences(context);
            // commit writes synchronously on the calling thread, and its success result is
            // ignored.
            preferences.edit().putInt(key, value).commit();
        } catch (IllegalStateException e) {
            GalleryLog.d(TAG, "User is locked when set int");
        }
    }

    public static int getInt(Context context, String key, int defaultValue) {
        if (context == null) {
            context = GalleryUtils.sContext;
        }
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }

        try {
            SharedPreferences preferences = Utils.getDefaultSharedPreferences(context);
            // Only IllegalStateException is caught, so the ClassCastException SharedPreferences
            // raises when the key holds a non-int value reaches the caller.
            return preferences.getInt(key, defaultValue);
        } catch (IllegalStateException e) {
            GalleryLog.d(TAG, "User is locked when get int");
        }

        return defaultValue;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) {
            context = GalleryUtils.sContext;
        }
        if (context == null || TextUtils.isEmpty(key)) {
            GalleryLog.e(TAG, " putBoolean failed for null context");
            return;
        }

        try {
            SharedPreferences preferences = Utils.getDefaultSharedPreferences(context);
            preferences.edit().putBoolean(key, value).commit();
        } catch (IllegalStateException e) {
            GalleryLog.d(TAG, "User is locked when set boolean");
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null) {
            context = GalleryUtils.sContext;
        }
        // Unlike the other getters, an empty key is passed through to SharedPreferences.
        if (context == null) {
            GalleryLog.e(TAG, " getBoolean failed for null context");
            return defaultValue;
        }

        try {
            SharedPreferences preferences = Utils.getDefaultSharedPreferences(context);
            return preferences.getBoolean(key, defaultValue);
        } catch (IllegalStateException e) {
            GalleryLog.d(TAG, "User is locked when set boolean.");
        }

        return defaultValue;
    }

    public static String getString(Context context, String key, String defaultValue) {
        if (context == null) {
            context = GalleryUtils.sContext;
        }
        if (context == null || TextUtils.isEmpty(key)) {
            GalleryLog.e(TAG, " getString failed for null context" + key);
            return defaultValue;
        }

        try {
            SharedPreferences preferences = Utils.getDefaultSharedPreferences(context);
            return preferences.getString(key, defaultValue);
        } catch (IllegalStateException e) {
            GalleryLog.d(TAG, "User is locked when get string");
        }
        return defaultValue;
    }

    /**
     * Takes a preferences file name, not a key, and empties every entry in that private file
     * instead of the default file.
     */
    public static void clear(Context context, String name) {
        if (context == null) {
            context = GalleryUtils.sContext;
        }
        if (context == null) {
            GalleryLog.e(TAG, " clear failed for null context");
            return;
        }
        SharedPreferences preferences;
        try {
            preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            preferences.edit().clear().commit();
        } catch (IllegalStateException e) {
            GalleryLog.d(TAG, "User is locked by file when clear:" + name);
        }
    }

    /**
     * Deletes a single key from the default preferences file; a key that does not exist leaves the
     * file unchanged.
     */
    public static void remove(Context context, String key) {
        if (context == null) {
            context = GalleryUtils.sContext;
        }
        if (context == null) {
            GalleryLog.e(TAG, " remove failed for null context");
            return;
        }

        try {
            SharedPreferences preferences = Utils.getDefaultSharedPreferences(context);
            preferences.edit().remove(key).commit();
        } catch (IllegalStateException e) {
            GalleryLog.d(TAG, "User is locked by file when remove");
        }
    }
}
