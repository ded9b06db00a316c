/*
 * Produces small thumbnail byte arrays for media rows and writes them to the thumbnail_bytes
 * column through the content resolver. A static initializer creates one instance whose Handler
 * runs on a dedicated HandlerThread, so every request message is handled one at a time on that
 * thread. Single-file requests are unpacked from a Bundle and decoded on ThreadPool; the batch
 * pass decodes rows page by page on the handler thread and writes each page with bulkUpdateDb;
 * cloud requests look up the row and then post a single-file request back to the same handler.
 * Decoding picks an image or video path by media type and returns null when nothing can be
 * decoded.
 */
package com.hihonor.medialibrary.feature.thumbnailcache;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.hihonor.medialibrary.common.datamodel.table.GalleryMedia;
import com.hihonor.medialibrary.common.utils.DbUtils;
import com.hihonor.medialibrary.common.utils.GalleryUtils;
import com.hihonor.medialibrary.common.utils.ThreadPool;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class ThumbnailBytesGenerator implements Handler.Callback {
    /**
     * Columns read by updateThumbnailBytes; it looks each one up by name, so the order here does
     * not matter, but every name must exist or getColumnIndexOrThrow throws.
     */
    public static final String[] UPDATE_THUMB_PROJECTION = new String[]{
            "_id",
            "_data",
            "media_type",
            "mime_type",
            "orientation",
            "local_media_id",
            "uniqueId"
    };

    private static final String TAG = "ThumbnailBytesGenerator";

    /**
     * Assigned in the static block below together with its handler, so callers can post requests
     * as soon as the class is loaded.
     */
    public static final ThumbnailBytesGenerator sInstance;

    /**
     * Bound to the looper of the HandlerThread started in the static block, with sInstance as its
     * callback, so handleMessage always runs on that single background thread.
     */
    public Handler mThumbnailGenHandler;

    /**
     * Message codes switched on in handleMessage: a single file, a batch pass over rows with no
     * thumbnail, and a cloud item looked up by uniqueId.
     */
    private static final int DECODE_SINGLE_THUMB = 1;

    private static final int UPDATE_THUMBNAIL_BYTES = 2;

    private static final int UPDATE_CLOUD_THUMBNAIL_BYTES = 3;

    /**
     * Values compared against the media_type column; the batch query selects only these two values
     * through "media_type IN (1,3)".
     */
    private static final int MEDIA_TYPE_IMAGE = 1;

    private static final int MEDIA_TYPE_VIDEO = 3;

    /**
     * Passed to DecodeUtils.decodeThumbnail as its cacheType argument.
     */
    private static final int DECODE_THUMB_48 = 48;
    /**
     * Bundle keys shared by startDecodingSingleFile, which writes them, and the
     * DECODE_SINGLE_THUMB branch of handleMessage, which reads them.
     */
    private static final String KEY_FILE_PATH = "file_path";
    private static final String KEY_MEDIA_TYPE = "media_type";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_MIME_TYPE = "mime_type";

    static {
        sInstance = new ThumbnailBytesGenerator();
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        sInstance.mThumbnailGenHandler = new Handler(handlerThread.getLooper(), sInstance);
    }

    /**
     * Any media type other than the two constants is logged and gives null, the same result
     * callers see for a missing file or a failed decode, so callers only need a null check.
     */
    public static byte[] decodingFileForThumbnail(int mediaType, int orientation,
                                                  String filePath, String mimeType) {
        byte[] res = null;
        switch (mediaType) {
            case MEDIA_TYPE_IMAGE: {
                // Only the image branch uses orientation and mimeType; video thumbnails ignore
                // both.
                int targetSize = DecodeUtils.sMicroThumbnailTargetSize;
                res = decodeSourcePhoto(filePath, orientation, targetSize, DECODE_THUMB_48,
                        mimeType);
                break;
            }
            case MEDIA_TYPE_VIDEO: {
                res = decodeVideoThumb(filePath);
                break;
            }
            default: {
                GalleryLog.w(TAG, "do not handle media type:" + mediaType);
                break;
            }
        }
        return res;
    }

    private static byte[] decodeVideoThumb(String videoPath) {
        Bitmap rawBitmap = DecodeUtils.onDecodeOriginalVideo(videoPath);
        if (rawBitmap == null) {
            return null;
        }
        // The finally recycles the cropped bitmap once it has been compressed, so the returned
        // bytes are the only thing that outlives this call.
        Bitmap microBitmap = DecodeUtils.resizeAndCropCenter(rawBitmap);
        try {
            return DecodeUtils.compressToBytes(microBitmap, false);
        } finally {
            if (microBitmap != null) {
                microBitmap.recycle();
            }
        }
    }

    private static byte[] decodeSourcePhoto(String path, int orientation, int targetSize,
                                            int cacheType, String mimeType) {
        // An empty path or a file that no longer exists returns null before any decoding is
        // attempted.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        Bitmap rawBitmap = decodeThumbnail(path, targetSize, cacheType);
        Bitmap microBitmap = DecodeUtils.resizeAndCropCenter(rawBitmap);
        // Rotation is applied after the center crop, so a 90 degree value turns the already
        // cropped bitmap; an orientation of 0 skips the extra bitmap.
        if (orientation != 0 && microBitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            microBitmap = Bitmap.createBitmap(microBitmap, 0, 0,
                    microBitmap.getWidth(), microBitmap.getHeight(), matrix, true);
        }
        // The finally recycles whatever bitmap microBitmap refers to at that point, which is the
        // rotated copy when a rotation happened.
        try {
            boolean useJpg = false;
            // useJpg stays false when the MIME type is empty or its upper-cased form contains PNG,
            // PSD, TIF or TAG; for example "image/png" becomes "IMAGE/PNG" and keeps false, while
            // "image/jpeg" sets it true.
            if (!TextUtils.isEmpty(mimeType)) {
                String upperMimeType = mimeType.toUpperCase(Locale.ROOT);
                if (!upperMimeType.contains("PNG") && !upperMimeType.contains("PSD")
                        && !upperMimeType.contains("TIF") && !upperMimeType.contains("TAG")) {
                    useJpg = true;
                }
            }
            return DecodeUtils.compressToBytes(microBitmap, useJpg);
        } finally {
            if (microBitmap != null) {
                microBitmap.recycle();
            }
        }
    }

    private static Bitmap decodeThumbnail(String path, int targetSize, int cacheType) {
        BitmapFactory.Options options =
                new BitmapFactory.Options();
        // ARGB_8888 is requested explicitly so the decoded bitmap has a full alpha channel before
        // it is cropped.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return DecodeUtils.decodeThumbnail(path, options, cacheType);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every path returns true, so the Handler treats each message as consumed, including
        // invalid ones.
        if (msg == null) {
            return true;
        }
        Runnable runnable;
        Object param;
        switch (msg.what) {
            case DECODE_SINGLE_THUMB: {
                param = msg.obj;
                // A missing Bundle, an empty path or a missing media type ends the message with
                // only a log line; orientation and MIME type fall back to 0 and an empty string.
                if (param == null) {
                    GalleryLog.w(TAG, "no file need to decode");
                    return true;
                } else if (!(param instanceof Bundle)) {
                    GalleryLog.w(TAG, "not a valid param");
                    return true;
                }

                Bundle args = (Bundle) param;
                String path = args.getString(KEY_FILE_PATH, "");
                if (TextUtils.isEmpty(path)) {
                    GalleryLog.w(TAG, "invalid file path");
                    return true;
                }

                int mediaType = args.getInt(KEY_MEDIA_TYPE, -1);
                if (mediaType == -1) {
                    GalleryLog.w(TAG, "invalid media type");
                    return true;
                }

                int orientation = args.getInt(KEY_ORIENTATION, 0);
                String mimeType = args.getString(KEY_MIME_TYPE, "");
                // The decode and database update run on ThreadPool, so a slow decode does not hold
                // up later messages on the handler thread.
                runnable = () -> {
                    byte[] bytes = decodingFileForThumbnail(mediaType, orientation, path, mimeType);
                    if (bytes == null || GalleryUtils.sContext == null) {
                        return;
                    }

                    ContentValues values = new ContentValues();
                    values.put("thumbnail_bytes", bytes);
                    // The row is matched by its _data path, so every row sharing that path gets
                    // the same bytes.
                    String selection = "_data = ?";
                    String[] whereArgs = new String[] {path};
                    try {
                        GalleryUtils.sContext.getContentResolver().update(GalleryMedia.URI,
                                values, selection, whereArgs);
                    } catch (SQLiteException exception) {
                        GalleryLog.e(TAG, "update db failed");
                    }
                };
                ThreadPool.getInstance().execute(runnable);
            }
            break;
            case UPDATE_THUMBNAIL_BYTES: {
                updateThumbnailBytes(msg.arg1);
                break;
            }
            case UPDATE_CLOUD_THUMBNAIL_BYTES: {
                Object object = msg.obj;
                if (object == null) {
                    return true;
                }

                // The cloud branch takes the first row with this uniqueId whose local_media_id is
                // negative.
                String uniqueId = (String) object;
                Uri uri = GalleryMedia.URI.buildUpon().build();
                String filePath = null;
                int mediaType = -1;
                String mimeType = null;
                int orientation = -1;
                String selection = "uniqueId = ? AND local_media_id < 0";
                String[] whereArgs = new String[] {uniqueId};
                String[] projection = new String[] {
                        "_data",
                        "media_type",
                        "mime_type",
                        "orientation"
                };
                try (Cursor cursor = GalleryUtils.sContext.getContentResolver().query(uri,
                        projection, selection, whereArgs, null)) {
                    if (cursor != null && cursor.moveToNext()) {
                        filePath = cursor.getString(cursor.getColumnIndex(
                                "_data"));
                        mediaType = cursor.getInt(cursor.getColumnIndex("media_type"));
                        mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
                        orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
                    }
                } catch (SQLiteException exception) {
                    GalleryLog.e(TAG, "startGenThumbnailsForCloud SQLite exception when query");
                }
                // Any column left at its initial value, null or -1, means the lookup failed or
                // found no row, and nothing is decoded.
                if (TextUtils.isEmpty(filePath) || mediaType == -1
                        || TextUtils.isEmpty(mimeType) || orientation == -1) {
                    GalleryLog.d(TAG, "startGenThumbnailsForCloud args invalid.");
                } else {
                    // the cloud item's local file is always decoded as an image
                    if (mediaType == MEDIA_TYPE_VIDEO) {
                        orientation = 0;
                    }
                    // The MIME type is taken again from the file path, overriding the stored one,
                    // before the request is queued as a single-file decode on this same handler.
                    mimeType = Utils.getFileMimeType(filePath);
                    mediaType = MEDIA_TYPE_IMAGE;
                    sInstance.startDecodingSingleFile(mediaType, orientation, filePath, mimeType);
                }
                break;
            }
            default:
                GalleryLog.d(TAG, "unknown message, just return");
                break;
        }

        return true;
    }

    /**
     * A non-zero force keeps the loop going whatever the device state; startUpdatingThumbnail
     * passes 0, so that pass runs only while charging, battery is ok and the screen is off.
     */
    private static void updateThumbnailBytes(int force) {
        GalleryLog.i(TAG, "updateThumbnailBytes: start");
        if (GalleryUtils.sContext == null) {
            GalleryLog.w(TAG, "context is null, return");
            return;
        }

        // The limit parameter "0,50" is attached to every page query, so each loop turn handles
        // one page of rows.
        Uri uri = GalleryMedia.URI.buildUpon()
                .appendQueryParameter("limit", "0,50").build();
        // Keyset paging: each page asks for _id greater than the last id seen, in ascending order;
        // if a page ends at id 120, the next query asks for _id > 120.
        long maxId = 0;
        // keep going in batches while the device is idle and charging, or when forced
        while ((Utils.isChargeIn(GalleryUtils.sContext)
                && Utils.isBatteryLevelok(GalleryUtils.sContext)
                && Utils.isScreenOff(GalleryUtils.sContext))
                || force != 0) {
            try (Cursor cursor = GalleryUtils.sContext.getContentResolver()
                    .query(uri, UPDATE_THUMB_PROJECTION,
                            "thumbnail_bytes IS NULL AND media_type IN (1,3) AND _id > ?",
                            new String[]{String.valueOf(maxId)}, "_id ASC")) {
                // An empty page ends the whole method, since no rows are left without a thumbnail
                // above maxId.
                if (cursor == null || cursor.getCount() == 0) {
                    GalleryLog.i(TAG, "updateThumbnailBytes: no records");
                    return;
                }

                HashMap<Long, ContentValues> updateSet = new HashMap<>();
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    String filePath = cursor.getString(cursor.
                            getColumnIndexOrThrow("_data"));
                    int mediaType = cursor.getInt(cursor.
                            getColumnIndexOrThrow("media_type"));
                    String mIMEType = cursor.getString(cursor.
                            getColumnIndexOrThrow("mime_type"));
                    int orientation = cursor.getInt(cursor.
                            getColumnIndexOrThrow("orientation"));
                    long localId = cursor.getLong(cursor.
                            getColumnIndexOrThrow("local_media_id"));
                    String uniqueId = cursor.getString(cursor.
                            getColumnIndexOrThrow("uniqueId"));

                    // if a cloud attached image, just treat it as local image
                    if (localId == -1 && !TextUtils.isEmpty(uniqueId)) {
                        if (mediaType == MEDIA_TYPE_VIDEO) {
                            orientation = 0;
                        }

                        mIMEType = Utils.getFileMimeType(filePath);
                        mediaType = MEDIA_TYPE_IMAGE;
                    }
                    byte[] bytes = decodingFileForThumbnail(mediaType, orientation,
                            filePath, mIMEType);
                    // Failed decodes are left out of the update, yet maxId still advances past
                    // them, so a row that cannot be decoded is not retried in this pass and does
                    // not stall the paging.
                    if (bytes != null) {
                        ContentValues values = new ContentValues();
                        values.put("thumbnail_bytes", bytes);
                        updateSet.put(id, values);
                    }
                    maxId = id;
                }
                // All rows decoded from one page are written in a single batch before the next
                // page is queried.
                if (!updateSet.isEmpty()) {
                    bulkUpdateDb(updateSet);
                }
                GalleryLog.i(TAG, "updateThumbnailBytes: max processed id = "
                        + maxId);
            } catch (IllegalArgumentException e) {
                GalleryLog.e(TAG, "update db failed");
            }
        }
        GalleryLog.i(TAG, "not all conditions meet, return");
    }

    public void startDecodingSingleFile(int mediaType, int orientation,
                                        String path, String mimeType) {
        Handler handler = this.mThumbnailGenHandler;
        Message message = handler.obtainMessage(DECODE_SINGLE_THUMB);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FILE_PATH, path);
        bundle.putInt(KEY_MEDIA_TYPE, mediaType);
        bundle.putString(KEY_MIME_TYPE, mimeType);
        bundle.putInt(KEY_ORIENTATION, orientation);
        message.obj = bundle;
        handler.sendMessage(message);
    }

    /**
     * Builds one update operation per map entry, each matching its row by _id, and applies them in
     * one applyBatch call.
     */
    public static void bulkUpdateDb(HashMap<Long, ContentValues> map) {
        if (GalleryUtils.sContext == null) {
            return;
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (Long key : map.keySet()) {
            operations.add(ContentProviderOperation
                    .newUpdate(GalleryMedia.URI)
                    .withValues(map.get(key))
                    .withSelection("_id = ?", new String[]{String.valueOf(key)})
                    .build());
        }

        Context context = GalleryUtils.sContext;
        String tag = DbUtils.TAG;
        if (operations.isEmpty()) {
            GalleryLog.d(tag, "applyBatch fail, operations null or is empty");
            return;
        }
        if (context == null) {
            GalleryLog.d(tag, "applyBatch context is null");
            context = GalleryUtils.sContext;
        }
        // The calling identity is cleared so the provider call runs as this process, and it is
        // restored in finally even when applyBatch throws; any exception from the batch is logged
        // and not rethrown.
        long callingIdentity = Binder.clearCallingIdentity();
        try {
            GalleryLog.d(tag, "DbUtils applyBatch");
            context.getContentResolver().applyBatch("com.hihonor.medialibrary.provider", operations);
        } catch (Exception e) {
            GalleryLog.d(tag, "applyBatch exception, msg:");
        } finally {
            Binder.restoreCallingIdentity(callingIdentity);
        }
    }

    /**
     * Queues a batch pass with arg1 = 0, the non-forced mode, so it runs only while the device
     * conditions in updateThumbnailBytes hold.
     */
    public void startUpdatingThumbnail() {
        GalleryLog.i(TAG, "start to update 48 thumbnail, isForce false");
        Handler handler = this.mThumbnailGenHandler;
        Message message = handler.obtainMessage(UPDATE_THUMBNAIL_BYTES);
        message.arg1 = 0;
        handler.sendMessage(message);
    }

}
