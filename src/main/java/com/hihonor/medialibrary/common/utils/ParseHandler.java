/*
 * Dispatches messages for one of two owners, chosen by mHandlerType. Type 0 runs a
 * MediaMetadataRetrieverHelper parse task and tears down the parse thread once its queue is idle.
 * Any other type drives AutoThumbnailCache scanning: message 0 starts a scan, and messages 2 to 5
 * report per-item results. Those results are tallied until the batch is complete, then written to
 * the gallery media table before the next scan step. mOwner is cast to the class that matches the
 * type, so the two must agree.
 */
package com.hihonor.medialibrary.common.utils;

import android.content.ContentValues;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.hihonor.android.kvdb.KvException;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;
import com.hihonor.medialibrary.feature.thumbnailcache.AutoThumbnailCache;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Handler shared by MediaMetadataRetrieverHelper parse tasks (type 0)
 * and AutoThumbnailCache messages (other types).
 * */
public final class ParseHandler extends Handler {
    /**
     * 0 selects the retriever parse path; any other value selects the AutoThumbnailCache path.
     */
    public final int mHandlerType;

    /**
     * Cast to MediaMetadataRetrieverHelper or AutoThumbnailCache depending on mHandlerType; a
     * mismatched pair throws ClassCastException.
     */
    public final Object mOwner;

    public ParseHandler(Object owner, Looper looper, int handlerType) {
        super(looper);
        this.mHandlerType = handlerType;
        this.mOwner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        if (this.mHandlerType != 0) {
            int whatValue = message.what;
            if (whatValue == 0) {
                AutoThumbnailCache autoCache = (AutoThumbnailCache) this.mOwner;
                // A scan already in progress makes a second start request a no-op; the flag is
                // only set once the KV database is open.
                if (autoCache.mIsInScanning) {
                    return;
                }
                // Opens the KV database at most once, under the cache's shared lock. On
                // KvException the library error flag is set and the handler returns without
                // marking a scan as started.
                synchronized (AutoThumbnailCache.LOCK) {
                    if (!autoCache.mIsKvDbOpened) {
                        try {
                            autoCache.mKvDatabase.open();
                            autoCache.mIsKvDbOpened = true;
                        } catch (KvException e) {
                            autoCache.isKvLibErr = true;
                            Log.e("AutoThumbnailCache", "Failed to open kv database");
                            return;
                        }
                    }
                }
                autoCache.mIsInScanning = true;
                // A non-null obj requests immediate decoding under the daily limit, while a null
                // obj resets the daily count before scanning.
                if (message.obj != null) {
                    // -1 means the count has not been loaded yet; it is read from default
                    // preferences and negative stored values are clamped to 0.
                    if (autoCache.mDailyDecodeCount == -1) {
                        int savedCount = PreferenceManager.getDefaultSharedPreferences(autoCache.mContext)
                                .getInt("DailyDecodeCount", 0);
                        autoCache.mDailyDecodeCount = savedCount < 0 ? 0 : savedCount;
                    }
                    // 150 is the daily decode limit; for example, a saved count of 150 clears the
                    // scanning flag and returns without scanning.
                    if (autoCache.mDailyDecodeCount >= 150) {
                        autoCache.mIsInScanning = false;
                        return;
                    }
                    autoCache.mIsDecodeImmediately = true;
                    Log.i("AutoThumbnailCache", "start immediate decoding.");
                } else {
                    autoCache.saveCount(0);
                    autoCache.mDailyDecodeCount = 0;
                    Log.i("AutoThumbnailCache", "DailyDecodeCount has been reset.");
                }
                autoCache.scanFilesTable();
                return;
            }
            // Only result messages 2 to 5 go on; 2 records success, 3 failure, 4 redo and 5 full.
            if (whatValue != 2 && whatValue != 3 && whatValue != 4 && whatValue != 5) {
                return;
            }

            AutoThumbnailCache autoCache = (AutoThumbnailCache) this.mOwner;
            // obj carries the media id as a string; an id of 0 is not recorded, but the batch
            // completion check below still runs.
            int mediaId = Utils.parseInt((String) message.obj, 0);
            ArrayList<Integer> fullIds = autoCache.mFullIds;
            ArrayList<Integer> redoIds = autoCache.mRedoIds;
            ArrayList<Integer> failedIds = autoCache.mFailedIds;
            ArrayList<Integer> successIds = autoCache.mSuccessIds;
            if (mediaId != 0) {
                if (message.what == 2) {
                    successIds.add(mediaId);
                }
                if (message.what == 3) {
                    failedIds.add(mediaId);
                }
                if (message.what == 4) {
                    redoIds.add(mediaId);
                }
                if (message.what == 5) {
                    fullIds.add(mediaId);
                }
            }
            // A negative mItemCount ends handling here. A positive one is the expected batch size:
            // with mItemCount 3, the second report gives a sum of 2 and returns, and the third
            // gives 3 and proceeds. Zero compares the sum against mUpdateItemCount instead.
            int updateCount = autoCache.mItemCount;
            if (updateCount >= 0) {
                if (updateCount > 0) {
                    int countSum = autoCache.mSuccessIds.size()
                            + autoCache.mFailedIds.size()
                            + autoCache.mRedoIds.size()
                            + autoCache.mFullIds.size();
                    if (countSum != autoCache.mItemCount) {
                        return;
                    }
                }
                if (autoCache.mItemCount == 0) {
                    int countSum = autoCache.mSuccessIds.size()
                            + autoCache.mFailedIds.size()
                            + autoCache.mRedoIds.size()
                            + autoCache.mFullIds.size();
                    if (countSum != autoCache.mUpdateItemCount) {
                        return;
                    }
                }
                // Proceeds only if mFullIds is empty and the batch is not made up only of redo
                // entries. For example, 2 redo, 0 success and 0 failed take the else branch and
                // stop scanning.
                if (fullIds.size() <= 0 && (redoIds.isEmpty() || !successIds.isEmpty() || !failedIds.isEmpty())) {
                    int successCount = successIds.size();
                    if (successCount > 0) {
                        ArrayList<String> resultIds = new ArrayList<>(successCount);
                        for (Integer id : successIds) {
                            resultIds.add(String.valueOf(id));
                        }
                        ContentValues values = new ContentValues();
                        // Successes are marked 1 and failures -1; hw_cont_cap is set only when
                        // mItemCount is 0 here, since negative values returned earlier.
                        values.put("hw_thumbnail", 1);
                        if (autoCache.mItemCount <= 0) {
                            values.put("hw_cont_cap", 1);
                        }
                        // A failed update is only logged, so the failure batch and the next scan
                        // step still run.
                        try {
                            autoCache.dbUpdateWithId(AutoThumbnailCache.GALLERY_MEDIA_URI, values, resultIds);
                        } catch (RuntimeException e) {
                            Log.w("AutoThumbnailCache", "Failed to set hw_thumbnail 1");
                        }
                    }
                    int failedCount = failedIds.size();
                    if (failedCount > 0) {
                        ArrayList<String> resultIds = new ArrayList<>(failedCount);
                        for (Integer id : failedIds) {
                            resultIds.add(String.valueOf(id));
                        }
                        ContentValues values = new ContentValues();
                        values.put("hw_thumbnail", -1);
                        if (autoCache.mItemCount <= 0) {
                            values.put("hw_cont_cap", 1);
                        }
                        try {
                            autoCache.dbUpdateWithId(AutoThumbnailCache.GALLERY_MEDIA_URI, values, resultIds);
                        } catch (RuntimeException e) {
                            Log.w("AutoThumbnailCache", "Failed to set hw_thumbnail -1");
                        }
                    }
                    // Counts only immediate decoding against the daily limit. If the count was
                    // already at 150, the cache is reset and a monitor message 0 is sent only
                    // while charging, with battery level ok and screen off.
                    if (autoCache.mIsDecodeImmediately) {
                        int count = autoCache.mDailyDecodeCount;
                        if (count >= 150) {
                            autoCache.reset();
                            if (Utils.isChargeIn(autoCache.mContext)
                                    && Utils.isBatteryLevelok(autoCache.mContext)
                                    && Utils.isScreenOff(autoCache.mContext)) {
                                autoCache.sendMessageToMonitor(null, 0);
                            }
                            Log.i("AutoThumbnailCache", "stop immediate decoding: the number of thumbnails reach to the limit of daily decoding");
                            return;
                        }
                        // Adds this batch's successes, e.g. 140 plus 12 gives 152, which saves the
                        // count, sets mItemCount to 0, and runs one final updateScanFiles.
                        count += autoCache.mSuccessIds.size();
                        autoCache.mDailyDecodeCount = count;
                        if (count >= 150) {
                            autoCache.saveCount(count);
                            Log.i("AutoThumbnailCache", "just once updateScanFiles");
                            autoCache.mItemCount = 0;
                            autoCache.updateScanFiles();
                            return;
                        }
                    }

                    // A positive mItemCount scans the next batch, while 0 continues with
                    // updateScanFiles.
                    if (autoCache.mItemCount > 0) {
                        autoCache.scanFilesTable();
                    } else if (autoCache.mItemCount == 0) {
                        autoCache.updateScanFiles();
                    }
                } else {
                    // Stops scanning; while charging it registers for screen-off so scanning can
                    // be triggered again later.
                    autoCache.reset();
                    if (Utils.isChargeIn(autoCache.mContext)) {
                        ScreenStateUtils.registerScreenOffBroadcast(autoCache.mContext);
                    }
                    Log.i("AutoThumbnailCache", "the storage may be no spare space or some pictures is missing.");
                }
            }
            return;
        }
        // The parse path handles only what 1; arg1 is used only in the log line and obj must be a
        // ParseTask.
        if (message.what == 1) {
            int flag = message.arg1;
            MediaMetadataRetrieverHelper.ParseTask task = (MediaMetadataRetrieverHelper.ParseTask) message.obj;

            MediaMetadataRetrieverHelper ownerInst = (MediaMetadataRetrieverHelper) this.mOwner;
            GalleryLog.i("MediaMetadataRetrieverHelper", "perform parse task, type=" + flag);
            try {
                // One retriever is created lazily and reused for every task until the idle
                // teardown closes it.
                if (ownerInst.mRetriever == null) {
                    ownerInst.mRetriever = new MediaMetadataRetriever();
                }
                task.parse(ownerInst.mRetriever);
            } catch (Exception e) {
                GalleryLog.e("MediaMetadataRetrieverHelper", "parse video file error: " + e.getMessage());
            }
            // The check is repeated inside mTaskLock because the fields may already have been
            // cleared. Teardown happens only when no other message is queued, and quitSafely lets
            // messages that are already due finish. The fields are nulled so initIfNeed rebuilds
            // them, and the retriever is closed and dropped.
            if (ownerInst.mParseLoop == null) return;
            synchronized(ownerInst.mTaskLock) {
                if (ownerInst.mParseLoop != null && ownerInst.mParseLoop.getQueue().isIdle()) {
                    ownerInst.mParseLoop.quitSafely();
                    ownerInst.mParseThread = null;
                    ownerInst.mParseLoop = null;
                    ownerInst.mParseHandler = null;
                    try {
                        MediaMetadataRetriever retriever = ownerInst.mRetriever;
                        if (retriever != null) {
                            retriever.close();
                        }
                        ownerInst.mRetriever = null;
                    } catch (IOException e) {
                        GalleryLog.i("MediaMetadataRetrieverHelper", "release mRetriever error");
                    }
                    GalleryLog.i("MediaMetadataRetrieverHelper", "quit");
                }
            }
            return;
        }
    }
}
