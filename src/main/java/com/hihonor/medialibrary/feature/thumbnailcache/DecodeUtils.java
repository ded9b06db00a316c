package com.hihonor.medialibrary.feature.thumbnailcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Bitmap decoding for the thumbnail caches.
 */
public abstract class DecodeUtils {
    private static final String TAG = "DecodeUtils";

    /**
     * Edge of the square thumbnail bytes kept in gallery_media ("48 thumbnail").
     */
    private static final int THUMB_BYTES_SIZE = 48;

    public static int sMicroThumbnailTargetSize = 200;

    public static int sMicroVideoThumbnailTargetSize = 200;

    /**
     * BitmapFactory.Options fields "inDrmMode" and "inThumbnailMode", looked up once by reflection.
     */
    public static Field mInDrmField;

    public static Field mInThumbnailModeField;

    public static boolean isDrmFile(String path) {
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(".dcf");
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the shorter side at least
     * targetSize. For example, 4000x3000 with target 200 decodes at 1/8, giving 500x375. Returns
     * null if the file cannot be decoded.
     */
    public static Bitmap decodeThumbnail(String path, BitmapFactory.Options options, int targetSize) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int minSide = Math.min(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (minSide / (options.inSampleSize * 2) >= targetSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The full-size frame the video shows as its thumbnail, or null.
     */
    public static Bitmap onDecodeOriginalVideo(String path) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(-1);
        } catch (RuntimeException | IOException e) {
            Log.w(TAG, "decode video frame failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * sRGB when the bitmap carries no color space.
     */
    public static ColorSpace getColorSpace(Bitmap bitmap) {
        ColorSpace colorSpace = bitmap.getColorSpace();
        return colorSpace == null ? ColorSpace.get(ColorSpace.Named.SRGB) : colorSpace;
    }

    /**
     * JPEG at quality 90, or PNG when isJpeg is false. A null bitmap gives null.
     */
    public static byte[] compressToBytes(Bitmap bitmap, boolean isJpeg) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(isJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Scales the shorter side to 48 and crops the centre to a 48x48 square. The source is
     * recycled. A null bitmap gives null.
     */
    public static Bitmap resizeAndCropCenter(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = THUMB_BYTES_SIZE / (float) Math.min(width, height);
        Bitmap target = Bitmap.createBitmap(THUMB_BYTES_SIZE, THUMB_BYTES_SIZE,
                bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), true, getColorSpace(bitmap));
        Canvas canvas = new Canvas(target);
        canvas.translate((THUMB_BYTES_SIZE - Math.round(width * scale)) / 2f,
                (THUMB_BYTES_SIZE - Math.round(height * scale)) / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        bitmap.recycle();
        return target;
    }
}
