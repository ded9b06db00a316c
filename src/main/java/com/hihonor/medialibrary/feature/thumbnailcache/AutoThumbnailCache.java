/*
 * Builds a cache of small square thumbnails for gallery media rows in the key-value store at
 * DB_PATH. scanFilesTable fetches a batch of rows still lacking a thumbnail, and
 * triggerDecodeTasks queues each row on the single-thread pool, where decode renders, crops,
 * compresses and stores it, then posts the outcome to the monitor handler as a delayed message.
 * When that query finds nothing, updateScanFiles handles rows whose hw_cont_cap is 0; once those
 * are gone too, the run ends either with doubleCheckThumbnail, which reconciles store keys against
 * media rows, or by saving the daily count. Unless decoding immediately, both scans stop early if
 * the device is not charging, the battery is low or the screen is on. The store handle, key sets,
 * id lists and counters are shared instance state, and closing the store is serialized on LOCK.
 */
package com.hihonor.medialibrary.feature.thumbnailcache;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.android.kvdb.KvData;
import com.hihonor.android.kvdb.KvDatabase;
import com.hihonor.android.kvdb.KvException;
import com.hihonor.android.libcore.io.ExternalStorageFile;
import com.hihonor.medialibrary.common.datamodel.table.GalleryMedia;
import com.hihonor.medialibrary.common.file.File;
import com.hihonor.medialibrary.common.utils.ParseHandler;
import com.hihonor.medialibrary.common.utils.PhotoShareUtils;
import com.hihonor.medialibrary.common.utils.ScreenStateUtils;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Using the db kvdb to operate delete or insert operation
 */
public final class AutoThumbnailCache {
    private static final String TAG = "AutoThumbnailCache";
    public static final String DB_PATH = PhotoShareUtils.PHOTOSHARE_DB_PATH + ExternalStorageFile.separator
            + "thumbnail.db";
    public static final Uri GALLERY_MEDIA_URI = GalleryMedia.URI;
    public static final String[] PROJECTION = new String[] {"local_media_id", "date_modified", "media_type"};
    public static final String[] PROJECTION_SCAN = new String[] {"local_media_id", "_data", "date_modified",
            "media_type", "mime_type"};
    /**
     * Held while closing the store, so a close and the opened flag change together.
     */
    public static final Object LOCK = new Object();
    public static final HandlerThread HANDLER_THREAD;
    /**
     * Has one worker thread, so decode tasks run one at a time in queue order; the idle worker
     * ends after 30 seconds.
     */
    public static final ThreadPoolExecutor THREAD_POOL;
    public static AutoThumbnailCache sInstance = null;
    /**
     * Number of store keys the media rows call for; a video row counts twice, because it has a
     * second key.
     */
    public int mRecordCount;
    public int mItemCount;
    public boolean mIsInScanning;
    public boolean mIsKvDbOpened;
    public boolean mIsDecodeImmediately;
    /**
     * Number of keys held in the store, loaded by createKeyTableKv and lowered as
     * doubleCheckThumbnail removes entries.
     */
    public int mThumbnailCount;
    public int mDailyDecodeCount;
    public KvDatabase mKvDatabase;
    /**
     * Keys read from the store by createKeyTableKv.
     */
    public Set mKeyTableKv;
    public ArrayList mSuccessIds;
    public ArrayList mFailedIds;
    public ArrayList mRedoIds;
    public ArrayList mFullIds;
    public Context mContext;
    public ParseHandler mMonitorThreadHandler;
    /**
     * Keys the media rows call for, each mapped to itself and used as a set by
     * doubleCheckThumbnail.
     */
    public Hashtable mKeyTableFiles;
    /**
     * Set when the store's library fails to link or load, or when reading the store fails; nothing
     * in this class clears it, and each scan stops while it is set.
     */
    public boolean isKvLibErr;
    public int mUpdateItemCount;
    static {
        THREAD_POOL = new ThreadPoolExecutor(1,
                1, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());
        THREAD_POOL.allowCoreThreadTimeOut(true);
        HANDLER_THREAD = new HandlerThread("MonitorThread");
        HANDLER_THREAD.start();
    }

    /**
     * Made once when the app starts: the store at DB_PATH, the empty result lists, the daily
     * count not loaded yet (-1) and the monitor handler on HANDLER_THREAD.
     */
    public AutoThumbnailCache(Context context) {
        mContext = context;
        mKvDatabase = new KvDatabase(DB_PATH);
        mSuccessIds = new ArrayList();
        mFailedIds = new ArrayList();
        mRedoIds = new ArrayList();
        mFullIds = new ArrayList();
        mKeyTableFiles = new Hashtable();
        mDailyDecodeCount = -1;
        mMonitorThreadHandler = new ParseHandler(this, HANDLER_THREAD.getLooper(), 1);
    }
    /**
     * Clears the previous key set first, so a failed reload does not leave old keys behind. Any
     * store or library error only sets isKvLibErr, which the callers check next.
     */
    public final void createKeyTableKv() {
        if (mKeyTableKv != null) {
            mKeyTableKv.clear();
        }
        try {
            mThumbnailCount = mKvDatabase.getKeyNum();
            mKeyTableKv = mKvDatabase.getKeys();
        } catch (UnsatisfiedLinkError e) {
            isKvLibErr = true;
        } catch (NoClassDefFoundError e) {
            isKvLibErr = true;
        } catch (KvException e) {
            isKvLibErr = true;
        }
    }

    /**
     * Splits ids into chunks of at most 200 so that each IN clause stays bounded. For example, 450
     * ids are updated as [0,200), [200,400) and [400,450). An empty list returns before any
     * update, so the updater never builds an empty IN clause.
     */
    public final void dbUpdateWithId(Uri uri, ContentValues values, ArrayList<String> ids) {
        ThumbnailIdBatchUpdater idBatchUpdater = new ThumbnailIdBatchUpdater(this, uri, values);
        int from = 0;
        int size = ids.size();
        if (size <= 0) {
            return;
        }
        if (size <= 200) {
            idBatchUpdater.operate(ids);
        } else {
            while (from < size) {
                int to = from + 200;
                if (to >= size) {
                    to = size;
                }
                idBatchUpdater.operate(ids.subList(from, to));
                from = to;
            }
        }
    }

    /**
     * Copies each row's columns into locals on the calling thread, because the caller closes the
     * cursor in its finally block as soon as this returns, often before the queued tasks run. Each
     * task waits 160 ms before decoding, which spaces out the work on the single worker, and any
     * Throwable from decode is reported as event 3 for that id.
     */
    public final void triggerDecodeTasks(Cursor cursor) {
        while (cursor.moveToNext()) {
            int localMediaId = cursor.getInt(cursor.getColumnIndex("local_media_id"));
            String filePath = cursor.getString(cursor.getColumnIndex("_data"));
            int dateModified = cursor.getInt(cursor.getColumnIndex("date_modified"));
            int mediaType = cursor.getInt(cursor.getColumnIndex("media_type"));
            String mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
            THREAD_POOL.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(160);
                    } catch (InterruptedException e) {
                        Log.w(TAG, "Interrupted between decode");
                    }
                    try {
                        decode(new String[] {Integer.toString(localMediaId),
                            filePath, Integer.toString(mediaType),
                            Integer.toString(dateModified), mimeType});
                    } catch (Throwable e) {
                        Log.w(TAG, "decode fail.");
                        sendMessageToMonitor(Integer.toString(localMediaId), 3);
                    }
                }
            });
        }
    }

    public final void reset() {
        mIsInScanning = false;
        mIsDecodeImmediately = false;
        closeKvDb();
    }

    /**
     * Expects exactly five strings: id, path, media type, date modified and mime type. If the id,
     * the media type or the date parses to 0, it only logs. Media type 1 is decoded as an image
     * and any other type as a video.
     */
    public final void decode(String[] values) {
        if (values.length != 5) {
            return;
        }
        int id = Utils.parseInt(values[0], 0);
        String path = values[1];
        int mediaType = Utils.parseInt(values[2], 0);
        long dateModified;
        try {
            dateModified = Long.parseLong(values[3]);
        } catch (NumberFormatException e) {
            GalleryLog.e("SafeParseUtils", "parse to long failed");
            dateModified = 0;
        }
        String mimeType = values[4];
        if (id != 0 && mediaType != 0 && dateModified != 0) {
            boolean isImage = true;
            if (mediaType != 1) {
                isImage = false;
            }
            File file = new File(path);
            if (!file.exists()) {
                // A missing file is reported as event 4, and nothing is written to the store.
                sendMessageToMonitor(Integer.toString(id), 4);
                return;
            }
            // Key of the square thumbnail; videos also get a second key, built with 1 in place of
            // 2.
            long key = KvDbUtils.generateKey(id, dateModified, mediaType, 2);
            Bitmap bitmap;
            if (isImage) {
                int targetSize = DecodeUtils.sMicroThumbnailTargetSize;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // DRM files need hidden decode options that are only reachable by reflection
                if (DecodeUtils.isDrmFile(path)) {
                    try {
                        if (DecodeUtils.mInDrmField == null) {
                            DecodeUtils.mInDrmField = BitmapFactory.Options.class.getField("inDrmMode");
                        }
                        DecodeUtils.mInDrmField.set(options, Boolean.TRUE);
                    } catch (NoSuchFieldException e) {
                        Log.w("DecodeUtils", " inDrmMode: NoSuchFieldException");
                    } catch (IllegalAccessException e) {
                        Log.w("DecodeUtils", " inDrmMode: IllegalAccessException");
                    }
                }
                if (DecodeUtils.isDrmFile(path)) {
                    try {
                        if (DecodeUtils.mInThumbnailModeField == null) {
                            DecodeUtils.mInThumbnailModeField = BitmapFactory.Options.class.getField("inThumbnailMode");
                        }
                        DecodeUtils.mInThumbnailModeField.set(options, Boolean.TRUE);
                    } catch (Exception e) {
                        Log.i("DecodeUtils", "Fail to set options.");
                    }
                }
                bitmap = DecodeUtils.decodeThumbnail(path, options, targetSize);
            } else {
                bitmap = DecodeUtils.onDecodeOriginalVideo(path);
            }
            long videoKey = 0;
            Bitmap videoBitmap = null;
            if (!isImage) {
                videoKey = KvDbUtils.generateKey(id, dateModified, mediaType, 1);
                // Video rows also store a MINI_KIND frame under videoKey, next to the square
                // thumbnail.
                videoBitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            }
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int targetSize = isImage ? DecodeUtils.sMicroThumbnailTargetSize
                        : DecodeUtils.sMicroVideoThumbnailTargetSize;
                if (width != targetSize || height != targetSize) {
                    // Scales the shorter side to the target and centres the result, so the longer
                    // side is cropped evenly. For example, with a target of 200 and a 400x300
                    // bitmap, scale is 200/300, the drawn size is 267x200, and the translation of
                    // (-33.5, 0) trims about 33 pixels from each side.
                    float scale = targetSize / (float) (width >= height ? height : width);
                    Bitmap target = Bitmap.createBitmap(targetSize, targetSize,
                        bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(),
                        true, DecodeUtils.getColorSpace(bitmap));
                    int drawnWidth = Math.round(bitmap.getWidth() * scale);
                    int drawnHeight = Math.round(bitmap.getHeight() * scale);
                    Canvas canvas = new Canvas(target);
                    canvas.translate((targetSize - drawnWidth) / 2f, (targetSize - drawnHeight) / 2f);
                    canvas.scale(scale, scale);
                    canvas.drawBitmap(bitmap, 0, 0,  new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
                    // The source is recycled once it has been drawn into target, which replaces
                    // it.
                    bitmap.recycle();
                    bitmap = target;
                }
            }
            if (bitmap != null) {
                // An empty mime type, or one containing PNG, PSD, TIF or TAG, is compressed as
                // non-JPEG.
                boolean isJpeg = true;
                if (!TextUtils.isEmpty(mimeType)) {
                    String upperMimeType = mimeType.toUpperCase(Locale.ROOT);
                    if (upperMimeType.contains("PNG") || upperMimeType.contains("PSD") || upperMimeType.contains("TIF")
                            || upperMimeType.contains("TAG")) {
                        isJpeg = false;
                    }
                } else {
                    isJpeg = false;
                }
                byte[] bytes = DecodeUtils.compressToBytes(bitmap, isJpeg);
                byte[] videoBytes = isImage ? null : DecodeUtils.compressToBytes(videoBitmap, isJpeg);
                // Both entries are written in one try block. A store or library error reports
                // event 5 and returns, and the finally block still recycles both bitmaps on every
                // path.
                try {
                    KvData data = KvData.fromBytes(bytes);
                    mKvDatabase.put(key, data);
                    if (videoBytes != null) {
                        KvData videoData = KvData.fromBytes(videoBytes);
                        mKvDatabase.put(videoKey, videoData);
                    }
                } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
                    isKvLibErr = true;
                    sendMessageToMonitor(Integer.toString(id), 5);
                    return;
                } catch (KvException re) {
                    sendMessageToMonitor(Integer.toString(id), 5);
                    return;
                } finally {
                    bitmap.recycle();
                    if (videoBitmap != null) {
                        videoBitmap.recycle();
                    }
                }
                // Event 2 is sent only after every put has succeeded. Event 3 follows when no
                // bitmap could be decoded.
                sendMessageToMonitor(Integer.toString(id), 2);
            } else {
                sendMessageToMonitor(Integer.toString(id), 3);
            }
        } else {
            Log.e(TAG, "parse error");
        }
    }
    /**
     * Spins in 1 ms sleeps until the handler field is set, then posts the event code as what and
     * the id as obj, delayed by one second.
     */
    public final void sendMessageToMonitor(String id, int event) {
        Handler handler;
        while ((handler = mMonitorThreadHandler) == null) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Log.w(TAG,"Interrupted while awaiting mMonitorThreadHandler");
            }
        }
        Message message = Message.obtain();
        message.what = event;
        message.obj = id;
        handler.sendMessageDelayed(message, 1000);
    }
    /**
     * Reconciles the store with the rows marked as thumbnailed, meaning hw_thumbnail 1 with
     * hw_cont_cap null or 1. If the store holds more keys than the rows call for, it removes the
     * extra keys. If it holds fewer, it resets hw_thumbnail to 0 on rows whose keys are missing.
     * Such rows match scanFilesTable's hw_thumbnail = 0 condition again, so they are decoded anew.
     */
    public final void doubleCheckThumbnail() {
        Context context = mContext;
        // Loads the store's key count and keys; a library error here ends the whole run through
        // reset.
        createKeyTableKv();
        if (isKvLibErr) {
            reset();
            Log.w(TAG, "library kvdb may be missing or damaged when deleting the redundant thumbnails.");
            return;
        }
        mKeyTableFiles.clear();
        String[] thumbnailCondition = new String[] {"1", "1"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(GALLERY_MEDIA_URI, PROJECTION,
                "local_media_id > 0 and hw_thumbnail = ? and (hw_cont_cap is null or hw_cont_cap = ?)",
                thumbnailCondition, null);
            if (cursor == null) {
                Log.w(TAG, "Failed to query in createKeyTableFiles");
            } else {
                // Starts from the row count, and each video adds one. For example, 10 rows with 2
                // videos give 12 expected keys.
                mRecordCount = cursor.getCount();
                while (cursor.moveToNext()) {
                    int localMediaId = cursor.getInt(cursor.getColumnIndex("local_media_id"));
                    long dateModified = cursor.getInt(cursor.getColumnIndex("date_modified"));
                    int mediaType = cursor.getInt(cursor.getColumnIndex("media_type"));
                    long key = KvDbUtils.generateKey(localMediaId, dateModified, mediaType, 2);
                    mKeyTableFiles.put(key, key);
                    if (mediaType == 3) {
                        key = KvDbUtils.generateKey(localMediaId, dateModified, mediaType, 1);
                        mKeyTableFiles.put(key, key);
                        mRecordCount++;
                    }
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Failed to get key table in createKeyTableFiles");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Any store error during removal leaves the method at once, skipping the second phase and
        // the final event 0.
        if (mThumbnailCount > mRecordCount) {
            if (mKeyTableKv != null) {
                Iterator iterator = mKeyTableKv.iterator();
                while (iterator.hasNext()) {
                    long key = (Long) iterator.next();
                    if (!mKeyTableFiles.containsKey(key)) {
                        try {
                            mKvDatabase.remove(key);
                            mThumbnailCount--;
                        } catch (KvException e) {
                            return;
                        } catch (UnsatisfiedLinkError e) {
                            isKvLibErr = true;
                            return;
                        } catch (NoClassDefFoundError e) {
                            isKvLibErr = true;
                            return;
                        }
                    }
                }
            }
            Log.i(TAG, "delete thumbnail, recordCount:  " + mRecordCount + ", thumbnailCount: " + mThumbnailCount);
        }
        // mThumbnailCount has already been lowered by the removals above, so both phases can run
        // in one call. Keys are reloaded first, so that the comparison uses the store as it is
        // now.
        if (mRecordCount > mThumbnailCount) {
            createKeyTableKv();
            mKeyTableFiles.clear();
            String[] thumbnailCondition2 = new String[] {"1", "1"};
            ArrayList<String> deleteIds = new ArrayList<>();
            Cursor cursorFiles = null;
            try {
                cursorFiles = context.getContentResolver().query(GALLERY_MEDIA_URI, PROJECTION,
                    "local_media_id > 0 and hw_thumbnail = ? and (hw_cont_cap is null or hw_cont_cap = ?)",
                    thumbnailCondition2, null);
                if (cursorFiles == null) {
                    Log.w(TAG, "Failed to query in handleThumbnailDBDeletion.");
                } else {
                    while (cursorFiles.moveToNext()) {
                        int localMediaId = cursorFiles.getInt(cursorFiles.getColumnIndex("local_media_id"));
                        long dateModified = cursorFiles.getInt(cursorFiles.getColumnIndex("date_modified"));
                        int mediaType = cursorFiles.getInt(cursorFiles.getColumnIndex("media_type"));
                        long key = KvDbUtils.generateKey(localMediaId, dateModified, mediaType, 2);
                        // A row is reset when its square key is absent, when the key set could not
                        // be loaded, or when it is a video without its second key.
                        if (mKeyTableKv == null || !mKeyTableKv.contains(key)
                            || (mediaType == 3 && !mKeyTableKv.contains(KvDbUtils.generateKey(
                            localMediaId, dateModified, mediaType, 1)))) {
                            deleteIds.add(String.valueOf(localMediaId));
                        }
                    }
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "Failed to handle thumbnail.db deletion.");
            } finally {
                if (cursorFiles != null) {
                    cursorFiles.close();
                }
            }
            if (!deleteIds.isEmpty()) {
                ContentValues values = new ContentValues();
                values.put("hw_thumbnail", 0);
                try {
                    dbUpdateWithId(GALLERY_MEDIA_URI, values, deleteIds);
                } catch (RuntimeException e) {
                    Log.w(TAG, "Update failed to tackle thumbnail.db deletion.");
                }
                Log.i(TAG, "handle thumbnail.db deletion, recordCount:  "
                        + mRecordCount + ", thumbnailCount: " + mThumbnailCount);
            }
            // Event 0 with a null id is sent whether or not any rows needed a reset.
            sendMessageToMonitor(null, 0);
        }
    }
    /**
     * The same gate opens updateScanFiles: while charging, it waits for the screen-off broadcast
     * to try again; otherwise it closes the store. Either way, mIsInScanning is cleared.
     */
    public final void scanFilesTable() {
        Context context = mContext;
        if (!mIsDecodeImmediately && (!Utils.isChargeIn(context)
                || !Utils.isBatteryLevelok(context) || !Utils.isScreenOff(context))) {
            if (Utils.isChargeIn(context)) {
                ScreenStateUtils.registerScreenOffBroadcast(context);
            } else {
                closeKvDb();
            }
            mIsInScanning = false;
            Log.i(TAG, "interrupted to set up thumbnail cache because of charging off or screen on.");
            return;
        }
        if (isKvLibErr) {
            reset();
            Log.w(TAG, "library kvdb may be missing or damaged during setting up thumbnail cache.");
            return;
        }
        // Binds as hw_thumbnail = 0, or hw_thumbnail null with media_type 1 or 3;
        // doubleCheckThumbnail sets 0 to request a redo.
        String[] needMediaType = new String[] {"0", "1", "3"};
        // An immediate run takes a smaller batch of 50 rows; a background run takes 100, newest
        // first.
        int loadNumber = mIsDecodeImmediately ? 50 : 100;
        Uri.Builder builder = GALLERY_MEDIA_URI.buildUpon();
        builder.appendQueryParameter("limit", Integer.toString(loadNumber));
        Uri uri = builder.build();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, PROJECTION_SCAN,
                "local_media_id > 0 and (hw_thumbnail = ? or (hw_thumbnail is null and media_type in (?, ?)))",
                needMediaType, "datetaken DESC, _id DESC");
            if (cursor == null) {
                reset();
                Log.w(TAG, "Query failed in scanFilesTable");
                return;
            }
            GalleryLog.d(TAG, "scanFilesTable:count = " + cursor.getCount());
            mItemCount = cursor.getCount();
            // Result lists are cleared before this batch's tasks are queued.
            mSuccessIds.clear();
            mFailedIds.clear();
            mRedoIds.clear();
            mFullIds.clear();
            if (mItemCount != 0) {
                // The cursor is closed in finally right after this returns, which is why
                // triggerDecodeTasks copies every column first.
                triggerDecodeTasks(cursor);
                return;
            } else {
                updateScanFiles();
                return;
            }
        } catch (RuntimeException e) {
            reset();
            Log.w(TAG, "Failed to query in scanFilesTable:" + e.getMessage());
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    public final void closeKvDb() {
        synchronized (LOCK) {
            mKvDatabase.close();
            mIsKvDbOpened = false;
        }
    }
    /**
     * Below 150 the count is written asynchronously with apply; from 150 upward it is written with
     * commit, which blocks until the write is stored.
     */
    public final void saveCount(int decodeCount) {
        Context context = mContext;
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultPref.edit();
        editor.putInt("DailyDecodeCount", decodeCount);
        if (decodeCount < 150) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    /**
     * Picks up rows whose hw_cont_cap is 0, with the same gating and batch size as scanFilesTable.
     */
    public final void updateScanFiles() {
        Context context = mContext;
        if (!mIsDecodeImmediately && (!Utils.isChargeIn(context)
            || !Utils.isBatteryLevelok(context) || !Utils.isScreenOff(context))) {
            if (Utils.isChargeIn(context)) {
                ScreenStateUtils.registerScreenOffBroadcast(context);
            } else {
                closeKvDb();
            }
            mIsInScanning = false;
            Log.i(TAG, "interrupted to set up thumbnail cache because of charging off or screen on.");
            return;
        }
        if (isKvLibErr) {
            reset();
            Log.w(TAG, "library kvdb may be missing or damaged during setting up thumbnail cache.");
            return;
        }
        String[] updateMediaType = new String[] {"0"};
        int loadNumber = mIsDecodeImmediately ? 50 : 100;
        Uri.Builder builder = GALLERY_MEDIA_URI.buildUpon();
        builder.appendQueryParameter("limit", Integer.toString(loadNumber));
        Uri uri = builder.build();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, PROJECTION_SCAN,
                "local_media_id > 0 and hw_cont_cap = ?", updateMediaType, "datetaken DESC, _id DESC");
            if (cursor == null) {
                reset();
                Log.w(TAG, "Query failed in updateScanFiles");
            } else {
                mUpdateItemCount = cursor.getCount();
                mSuccessIds.clear();
                mFailedIds.clear();
                mRedoIds.clear();
                mFullIds.clear();
                if (mUpdateItemCount != 0) {
                    triggerDecodeTasks(cursor);
                    return;
                }
                // No rows are left, so the run is finishing. A background run reconciles the
                // store, while an immediate run saves mDailyDecodeCount; after that the store is
                // closed.
                mIsInScanning = false;
                if (!mIsDecodeImmediately) {
                    doubleCheckThumbnail();
                } else {
                    saveCount(mDailyDecodeCount);
                }
                mIsDecodeImmediately = false;
                closeKvDb();
                // While still charging, it re-arms the screen-off listener so that a later run can
                // start.
                if (Utils.isChargeIn(context)) {
                    ScreenStateUtils.registerScreenOffBroadcast(context);
                }
                Log.i(TAG, "thumbnail cache has been set up successfully.");
                return;
            }
        } catch (RuntimeException e) {
            reset();
            Log.w(TAG, "Failed to query in updateScanFiles");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
