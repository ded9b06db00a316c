/*
 * Builds the file paths and preference names used by full clone restore and keeps clone state in
 * static fields. The package name is cached on the first call that has a context, and the old
 * phone's package name is read once from a shared preference and then cached. Clone paths are the
 * app data folder plus a "clone" subfolder. The class also writes string preferences and removes
 * the key when the value is empty.
 */
package com.hihonor.medialibrary.feature.fullclone;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.hihonor.android.os.Build;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.medialibrary.common.utils.GalleryUtils;
import com.hihonor.medialibrary.common.utils.SharePreferenceUtils;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;

import java.io.File;
import java.util.Locale;

public abstract class FullCloneConstant {
    public static final String TAG = Utils.appendedTag("SMediaLibrary__FullClone", "FullCloneConstant");

    // gallery data name config info
    private static final String CLONE_TAG = "clone";

    /**
     * Appended to a package name to form the preferences name, for example
     * "com.hihonor.medialibrary_preferences", and with ".xml" added it forms the file name.
     */
    private static final String PREF_NAME = "_preferences";

    /**
     * Key, in the old phone's "key=value;" extra data, telling whether it supports clip-alpha
     * clone.
     */
    public static final String SUPPORT_CLIP_ALPHA_FLAG = "support_clip_alpha";

    // sd config info
    public static String sOldSdPath = "";

    public static String sNewSdPath = "";

    public static String sNewSdClonePath = "";

    public static String sPackageName;
    // browse name config info
    public static String sOldPackageName = "";

    public FullCloneConstant() {
    }

    public static String getDefaultPreferencesName(Context context) {
        return getPackageName(context) + PREF_NAME;
    }

    public static String getDataPath() {
        // With magic SDK 38 or above, only custom label 1 gives a per-user path. With 37, only
        // user IDs 100 to 119 give one. For example, SDK 37 with userId 105 returns
        // "/data/user/105", and every other case returns "/data/data".
        int userId = UserHandleEx.getUserId(Process.myUid());
        int magicSdkInt = Build.VERSION.MAGIC_SDK_INT;
        // parallel space users keep their data under /data/user/<id>
        if (magicSdkInt >= 38) {
            if (UserHandleEx.getCustomLabel(userId) != 1) {
                return "/data/data";
            }
        } else {
            if (magicSdkInt != 37) {
                GalleryLog.e(TAG, "getDataPath: none parallel space");
                return "/data/data";
            }
            if (userId < 100 || userId >= 120) {
                return "/data/data";
            }
        }
        // Locale.ENGLISH keeps the user ID in ASCII digits whatever the device locale is.
        return String.format(Locale.ENGLISH, "/data/user/%d", Integer.valueOf(userId));
    }

    public static String getGalleryDataPath(Context context) {
        return getAppDataPath(context) + File.separator;
    }

    public static String getTarFilePathTmpWithData(Context context) {
        // For example, "<dataDir>/clone".
        return getAppDataPath(context) + File.separator + CLONE_TAG;
    }

    /**
     * The app's data folder, where FullCloneDataProvider has the clone tool put the clone data:
     * the data dir of the context (else of GalleryUtils.sContext); without one, getDataPath()/<package>.
     */
    private static String getAppDataPath(Context context) {
        Context appContext = context != null ? context : GalleryUtils.sContext;
        if (appContext != null) {
            return appContext.getDataDir().getPath();
        }
        // Reached only when both contexts are null, and then getPackageName gives the cached name
        // or the default.
        return getDataPath() + File.separator + getPackageName(context);
    }

    public static String getCloneDefaultPreferencesFilePath(Context context) {
        String tarFilePath = getTarFilePathTmpWithData(context);
        String oldPackageName;
        if (TextUtils.isEmpty(sOldPackageName)) {
            oldPackageName = "com.hihonor.medialibrary";
            if (context != null) {
                sOldPackageName = SharePreferenceUtils.getString(context, "full_clone_old_phone_package_name",
                        "com.hihonor.medialibrary");
                oldPackageName = sOldPackageName;
            }
        } else {
            oldPackageName = sOldPackageName;
        }
        // For example, "<dataDir>/clone/shared_prefs/com.hihonor.medialibrary_preferences.xml".
        // With a null context the default name is used without caching, so a later call that has a
        // context still reads the preference.
        return tarFilePath + File.separator + "shared_prefs" + File.separator
                + oldPackageName + PREF_NAME + ".xml";
    }

    public static String getPackageName(Context context) {
        // The name is cached only from a real context, and a null context before that returns the
        // default without storing it.
        if (TextUtils.isEmpty(sPackageName)) {
            if (context == null) {
                return "com.hihonor.medialibrary";
            }

            sPackageName = context.getPackageName();
        }
        return sPackageName;
    }

    public static void setStringToSharePreference(Context context, String element, String value) {
        if (TextUtils.isEmpty(value)) {
            // An empty value removes the key through SharePreferenceUtils before the context
            // fallback is applied.
            SharePreferenceUtils.remove(context, element);
        } else {
            if (context == null) {
                context = GalleryUtils.sContext;
            }
            if (context != null && !TextUtils.isEmpty(element)) {
                try {
                    // commit writes synchronously. An IllegalStateException, which the log reports
                    // as a locked user, is caught so the caller continues.
                    Utils.getDefaultSharedPreferences(context).edit().putString(element, value).commit();
                } catch (IllegalStateException e) {
                    GalleryLog.d(SharePreferenceUtils.TAG, "User is locked when set string");
                }
            } else {
                GalleryLog.e(SharePreferenceUtils.TAG, " putString failed for null context".concat(element));
            }
        }
    }
}
