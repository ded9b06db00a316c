/*
 * Converts an NV21 frame, a full-size luma plane followed by interleaved chroma pairs shared per
 * 2x2 block, into an opaque ARGB_8888 Bitmap, pixel by pixel in Java. The static block tries to
 * load a native library on first use; a failure is only logged.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

import android.graphics.Bitmap;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

public abstract class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    static {
        VisionLog.info(TAG, "resize static");
        try {
            System.loadLibrary("OpencvResize_Android");
            VisionLog.info(TAG, "load jni successfully");
        } catch (UnsatisfiedLinkError e) {
            VisionLog.error(TAG, "WARNING: could not load library OpencvResize_Android! url: " + e.getMessage());
        }
    }

    public static Bitmap decodeNv21ToBitmap(byte[] data, int width, int height) {
        // data must hold frameSize luma bytes plus the chroma rows indexed below, or the loop
        // throws ArrayIndexOutOfBoundsException.
        int frameSize = width * height;
        int[] pixels = new int[frameSize];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int index = (row * width) + col;
                int luma = data[index] & 255;
                // chroma pairs are shared by each 2x2 block and follow the luma plane
                int chromaIndex = ((row >> 1) * width) + frameSize + (col & (-2));
                // Example for width 8, height 4, row 3, col 5: (3>>1)*8 + 32 + 4 = 44, so bytes 44
                // and 45 are read.
                int firstChroma = data[chromaIndex] & 255;
                int secondChroma = data[chromaIndex + 1] & 255;
                float scaledLuma = (Math.max(luma, 16) - 16) * 1.164f;
                float secondOffset = secondChroma - 128;
                int lowChannel = Math.round(1.596f * secondOffset + scaledLuma);
                float firstOffset = firstChroma - 128;
                int green = Math.round(scaledLuma - secondOffset * 0.813f - 0.391f * firstOffset);
                int highChannel = Math.round(firstOffset * 2.018f + scaledLuma);
                int low = lowChannel < 0 ? 0 : Math.min(lowChannel, 255);
                int mid = green < 0 ? 0 : Math.min(green, 255);
                // -16777216 is 0xFF000000, making alpha fully opaque; the 2.018-weighted value
                // fills bits 16-23 and the 1.596-weighted one bits 0-7.
                pixels[index] = ((highChannel < 0 ? 0 : Math.min(highChannel, 255)) << 16) - 16777216 + (mid << 8) + low;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
