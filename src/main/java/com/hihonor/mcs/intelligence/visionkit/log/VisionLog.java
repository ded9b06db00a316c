/*
 * Static logging helpers that prefix each tag with "Vision_" before calling android.util.Log, so a
 * tag "Foo" logs as "Vision_Foo".
 */
package com.hihonor.mcs.intelligence.visionkit.log;

import android.text.TextUtils;
import android.util.Log;

import com.hihonor.android.os.SystemPropertiesEx;

public abstract class VisionLog {
    private static final String TAG_PREFIX = "Vision_";

    static {
        SystemPropertiesEx.getInt("ro.logsystem.usertype", 0);
    }

    public static void error(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = "";
        }
        // A null or empty tag drops the message entirely, even for errors, while a null or empty
        // message is still logged as "".
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        String fullTag = TAG_PREFIX + tag;
        Log.e(fullTag, msg);
    }

    public static void info(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = "";
        }
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        String fullTag = TAG_PREFIX + tag;
        Log.i(fullTag, msg);
    }

    public static void warn(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = "";
        }
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        String fullTag = TAG_PREFIX + tag;
        Log.w(fullTag, msg);
    }
}
