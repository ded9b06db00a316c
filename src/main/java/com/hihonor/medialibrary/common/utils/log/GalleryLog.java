/*
 * Decides once, when the class loads, whether info-level lines are printed, then filters every
 * call through that flag and through null checks on tag and message. The decision reads two static
 * boolean fields of android.util.Log by reflection and falls back to printing whenever they cannot
 * be read. Debug calls are sent to the info path, so they obey the same flag, while error and
 * warning calls print any non-null message.
 */
package com.hihonor.medialibrary.common.utils.log;

import android.util.Log;

import com.hihonor.android.app.HiLog;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.medialibrary.common.utils.SystemPropertiesManager;

import java.lang.reflect.Field;

/**
 * logcat 打印通路
 *
 */
public abstract class GalleryLog {
    /**
     * Written only by the static initializer; read by i, and so also by d.
     */
    public static boolean sIsILogCanPrint;

    private static final String TAG = "Gallery3d_GalleryLog";

    /**
     * Stays null when the reflective lookup fails, which makes isNormalLogCanPrint return true.
     */
    public static Field sHwInfo;

    public static Field sHwModuleLog;

    static {
        boolean isDebug = "1".equals(SystemPropertiesEx.get("ro.debuggable", "0"))
                || SystemPropertiesEx.getInt("ro.logsystem.usertype", 1) == 3
                || SystemPropertiesEx.getInt("ro.logsystem.usertype", 1) == 5
                || SystemPropertiesEx.getInt("ro.logsystem.usertype", 1) == 1;
        try {
            Class<?> logClass = Class.forName("android.util.Log");
            // If this lookup succeeds but the next one throws, sHwModuleLog is set while sHwInfo
            // stays null, and the generic catch forces printing on.
            sHwModuleLog = logClass.getDeclaredField("HWModuleLog");
            sHwInfo = logClass.getDeclaredField("HWINFO");
            boolean isGalleryD = isNormalLogCanPrint(Log.DEBUG);
            boolean isGalleryV = isNormalLogCanPrint(Log.VERBOSE);
            // Only the info result is kept; it becomes the gate for i and d.
            sIsILogCanPrint = isNormalLogCanPrint(Log.INFO);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Initialize honor gallery log ClassNotFoundException.");
            sIsILogCanPrint = true;
        } catch (Exception ex) {
            Log.e(TAG, "Initialize honor gallery log Exception:");
            sIsILogCanPrint = true;
        }

        try {
            final int moduleId = 0xD000800;
            final String tag = "HwGallery2";
            boolean sIsGalleryExtremelyError = HiLog.isLoggable(moduleId, tag, 2);
            boolean sIsGallerydd = HiLog.isLoggable(moduleId, tag, 3);
            boolean sIsGalleryError = HiLog.isLoggable(moduleId, tag, 4);
            SystemPropertiesManager.getInstance().getBooleanProperties(
                    "msc.gallery.switch_log_output");
        } catch (NoExtAPIException e) {
            Log.e(TAG, "hilog api not found.");
        } catch (NoClassDefFoundError ex) {
            Log.e(TAG, "hilog class found error");
        }
    }

    /**
     * When HWINFO is true, everything prints. When only HWModuleLog is true, the result is
     * Log.isLoggable for tag HwGallery2 at the given level. When both are false, nothing prints.
     * If either field is missing or cannot be read, the result is true.
     */
    public static boolean isNormalLogCanPrint(int level) {
        if (sHwInfo == null || sHwModuleLog == null) {
            return true;
        }
        boolean show = true;
        try {
            // getBoolean(null) reads the static field, so no instance is needed.
            if (sHwInfo.getBoolean(null)) {
                show = true;
            } else if (sHwModuleLog.getBoolean(null)) {
                show = Log.isLoggable("HwGallery2", level);
            } else {
                show = false;
            }
        } catch (Exception ex) {
            show = true;
        }
        return show;
    }

    public static void d(String tag, String msg) {
        if (tag == null || msg == null) {
            return;
        }
        // A debug message is logged at info level and is dropped whenever sIsILogCanPrint is
        // false.
        i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (tag == null || msg == null) {
            return;
        }
        Log.e(tag, msg);
    }

    public static int i(String tag, String msg) {
        // Returns -1 when the message is suppressed; otherwise it returns what Log.i returns.
        if (tag == null || msg == null || !sIsILogCanPrint) {
            return -1;
        }
        return Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (tag == null || msg == null) {
            return;
        }
        Log.w(tag, msg);
    }

    /**
     * no permission log.
     *
     * @param tag log tag
     */
    public static void noPermissionForMediaProviderLog(String tag) {
        Log.w(tag, "No permission to process MediaProvider!");
    }
}
