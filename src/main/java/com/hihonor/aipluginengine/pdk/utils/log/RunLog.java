/*
 * Writes Android log messages under tags prefixed with "AI_Plugin_Engine_". Each level method
 * wraps its Log call in a LogMethod and passes it to doLogWith, which splits long messages so each
 * chunk reaches Log separately. Only d is gated by the debug flag.
 */
package com.hihonor.aipluginengine.pdk.utils.log;

import android.util.Log;

import com.hihonor.android.os.SystemPropertiesEx;

public abstract class RunLog {
    /**
     * Read once when the class loads. Debug logging is on only when the property is exactly "3",
     * and "0" is the default when it is unset.
     */
    public static final boolean IS_DEBUG_ENABLE = "3".equals(SystemPropertiesEx.get("ro.logsystem.usertype", "0"));

    public static void d(String tag, String message) {
        if (IS_DEBUG_ENABLE) {
            doLogWith(new LogMethod() {
                @Override
                public final void doLog(String logTag, String logMessage) {
                    Log.d("AI_Plugin_Engine_".concat(logTag), logMessage);
                }
            }, tag, message);
        }
    }

    // Messages longer than 2048 characters are logged in chunks of that size
    public static void doLogWith(LogMethod logMethod, String tag, String message) {
        if (message.length() <= 2048) {
            logMethod.doLog(tag, message);
            return;
        }
        // For example, a 5000-character message logs three chunks: [0,2048), [2048,4096) and
        // [4096,5000). Math.min keeps the last substring inside the message.
        int start = 0;
        while (start < message.length()) {
            int end = start + 2048;
            logMethod.doLog(tag, message.substring(start, Math.min(end, message.length())));
            start = end;
        }
    }

    public static void e(String tag, String message) {
        doLogWith(new LogMethod() {
            @Override
            public final void doLog(String logTag, String logMessage) {
                Log.e("AI_Plugin_Engine_".concat(logTag), logMessage);
            }
        }, tag, message);
    }

    public static void i(String tag, String message) {
        doLogWith(new LogMethod() {
            @Override
            public final void doLog(String logTag, String logMessage) {
                Log.i("AI_Plugin_Engine_".concat(logTag), logMessage);
            }
        }, tag, message);
    }

    public static void w(String tag, String message) {
        doLogWith(new LogMethod() {
            @Override
            public final void doLog(String logTag, String logMessage) {
                Log.w("AI_Plugin_Engine_".concat(logTag), logMessage);
            }
        }, tag, message);
    }

    /**
     * Holds the actual log call, so doLogWith applies the same chunking at every level.
     */
    public interface LogMethod {
        void doLog(String tag, String message);
    }
}
