/*
 * Lazily starts a HandlerThread and binds a ParseHandler of type 0 to its looper, so parse tasks
 * run off the caller's thread against one shared MediaMetadataRetriever. ParseHandler sets the
 * thread, looper and handler fields back to null when its queue goes idle after a task. It does
 * that teardown under mTaskLock.
 */
package com.hihonor.medialibrary.common.utils;

import android.media.MediaMetadataRetriever;
import android.os.HandlerThread;
import android.os.Looper;

import com.hihonor.medialibrary.common.utils.log.GalleryLog;

import java.util.ArrayList;

/**
 * Helper that runs MediaMetadataRetriever parse tasks on a dedicated thread.
 * */
public final class MediaMetadataRetrieverHelper {
    private static final String LOG_TAG = "MediaMetadataRetrieverHelper";
    public static final Object INSTANCE_LOCK = new Object();
    public static volatile MediaMetadataRetrieverHelper sInstance;

    public final Object mTaskLock = new Object();
    public final ArrayList<Integer> mTypes = new ArrayList<>();

    public MediaMetadataRetriever mRetriever;
    public HandlerThread mParseThread;
    public Looper mParseLoop;
    public ParseHandler mParseHandler;

    /**
     * Task that parses a media file with the shared retriever.
     */
    public interface ParseTask {
        void parse(MediaMetadataRetriever retriever);
    }

    public MediaMetadataRetrieverHelper() {
        mTypes.add(1);
        mTypes.add(2);
    }

    /**
     * Rebuilds all three when any one of them is null. After ParseHandler's idle teardown, the
     * next call therefore starts a fresh thread.
     */
    public final void initIfNeed() {
        if (mParseThread == null || mParseLoop == null || mParseHandler == null) {
            GalleryLog.i(LOG_TAG, "initThread");
            mParseThread = new HandlerThread("parse_video_file_thread");
            mParseThread.start();
            mParseLoop = mParseThread.getLooper();
            // Type 0 makes ParseHandler run the parse-task path and cast this helper as its owner.
            mParseHandler = new ParseHandler(this, mParseThread.getLooper(), 0);
        }
    }
}
