package com.hihonor.medialibrary.common.utils.log;

import com.hihonor.medialibrary.common.utils.SystemPropertiesManager;

/**
 * Binds a fixed tag and prefix to GalleryLog calls; the prefix is always empty here.
 */
public final class MyPrinter {
    static {
        SystemPropertiesManager.getInstance().getBooleanProperties("ro.feature.gallery.cloud_log");
    }

    public final String mTag;

    public final String mPre;

    /**
     * constructor
     *
     * @param tag log tag
     */
    public MyPrinter(String tag) {
        mTag = tag;
        mPre = "";
    }


    /**
     * log with debug statement
     *
     * @param text context of debug message
     */
    public final void d(String text) {
        // Goes through GalleryLog.d, which logs at info level.
        GalleryLog.d(mTag, mPre + text);
    }

    /**
     * log with error statement
     *
     * @param text context of error message
     */
    public final void e(String text) {
        GalleryLog.e(mTag, mPre + text);
    }

    /**
     * error log and save it to file
     *
     * @param text context of log
     */
    public final void errorAndSave(String text) {
        // Writes to logcat and also adds the line to the file buffer with the statement "error".
        GalleryLog.e(mTag, mPre + text);
        LogPackageUtils.getInstance()
                .appendLog(mTag, mPre + text, "error");
    }
    
    /**
     * error log that is also saved to the log file, like errorAndSave
     *
     * @param text context of error message
     */
    public final void printError(String text) {
        errorAndSave(text);
    }

    /**
     * log with info statement
     *
     * @param text context of info message
     */
    public final void iFormatted(String text) {
        GalleryLog.i(mTag, mPre + text);
    }

    /**
     * log with info statement
     *
     * @param text context of info message
     */
    public final void i(String text) {
        GalleryLog.i(mTag, mPre + text);
    }

}
