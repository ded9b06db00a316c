/*
 * Wraps an image either as a Bitmap or as raw NV21 bytes or a buffer described by
 * VisionImageMetadata. The factories build one from a Bitmap, a content Uri, or a camera Image.
 * JPEG images are decoded directly. YUV_420_888 images are packed into an NV21 array (the Y plane,
 * then V and U interleaved), rotated, and decoded. getBitmap returns the held bitmap, or decodes
 * the raw data when the metadata describes NV21. Invalid input throws Gson's JsonParseException
 * with one of the messages below.
 */
package com.hihonor.aipluginengine.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.net.Uri;

import androidx.annotation.Keep;

import com.google.gson.JsonParseException;
import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.visionkit.utils.ByteArray;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class VisionImage {
    private static final String ERROR_BITMAP_MSG = "bitmap is null";
    private static final String ERROR_IMAGE_FORMAT = "image format only support JPEG and YUV_420_888";
    private static final String ERROR_IMAGE_MSG = "image is null";
    private static final String ERROR_URI_MSG = "context or uri is null";
    /**
     * Takes precedence in getBitmap. When it is null, the raw data below is decoded using
     * mMetadata.
     */
    public Bitmap mBitmap;
    public ByteBuffer mByteBuffer;
    /**
     * Checked before mByteBuffer; when it is non-empty, the buffer is not read.
     */
    public byte[] mBytes;
    public VisionImageMetadata mMetadata;

    @Keep
    public VisionImage() {
    }

    @Keep
    public static VisionImage fromBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            return new VisionImage(bitmap);
        }
        throw new JsonParseException(ERROR_BITMAP_MSG);
    }

    /**
     * Only a null context or uri throws. A missing file is logged and gives a VisionImage with a
     * null bitmap, as does a stream that BitmapFactory cannot decode.
     */
    @Keep
    public static VisionImage fromFilePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            throw new JsonParseException(ERROR_URI_MSG);
        }
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            // FileNotFoundException is caught inside, so the method still returns. Any other
            // failure reaches the outer catch, which closes the stream and rethrows.
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(inputStream);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        RunLog.e("VisionImage", "close bitmap stream failed!");
                    }
                }
            } catch (FileNotFoundException notFound) {
                RunLog.e("VisionImage", "file not found");
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        RunLog.e("VisionImage", "close bitmap stream failed!");
                    }
                }
            }
            return new VisionImage(bitmap);
        } catch (Throwable error) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    RunLog.e("VisionImage", "close bitmap stream failed!");
                }
            }
            throw error;
        }
    }

    @Keep
    public static VisionImage fromMediaImage(Image image, int rotation) {
        Bitmap bitmap;
        if (image == null) {
            throw new JsonParseException(ERROR_IMAGE_MSG);
        }
        if (image.getFormat() == ImageFormat.JPEG) {
            // Reads capacity bytes, so all of them must remain in the plane buffer, or get throws
            // BufferUnderflowException.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] jpegBytes = new byte[buffer.capacity()];
            buffer.get(jpegBytes);
            bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, null);
        } else if (image.getFormat() == ImageFormat.YUV_420_888) {
            Rect cropRect = image.getCropRect();
            int format = image.getFormat();
            int width = cropRect.width();
            int height = cropRect.height();
            Image.Plane[] planes = image.getPlanes();
            // YUV_420_888 reports 12 bits per pixel. A 1920x1080 crop therefore needs 12 * 2073600
            // / 8 = 3110400 bytes, and 1280x720 needs 1382400; these are the two pooled sizes.
            int bufferSize = (ImageFormat.getBitsPerPixel(format) * (width * height)) / 8;
            // Reuse a pooled buffer for 1080P and 720P frames when one is available
            ByteArray pooled = null;
            // A pooled array is taken under the lock and its slot is cleared, so two concurrent
            // calls never get the same array.
            synchronized (ByteArray.POOL_SYNC) {
                if (bufferSize == 3110400 && ByteArray.sPoolWith1080P != null) {
                    pooled = ByteArray.sPoolWith1080P;
                    ByteArray.sPoolWith1080P = null;
                } else if (bufferSize == 1382400 && ByteArray.sPoolWith720P != null) {
                    pooled = ByteArray.sPoolWith720P;
                    ByteArray.sPoolWith720P = null;
                }
            }
            if (pooled == null) {
                pooled = new ByteArray();
                pooled.mData = new byte[bufferSize];
            }
            // Scratch row for strided chroma, sized from the luma row stride. That stride must be
            // at least the chroma rowLength computed below.
            byte[] rowData = new byte[planes[0].getRowStride()];
            int offset = 0;
            int vOffset = 0;
            int uOffset = 0;
            for (int planeIndex = 0; planeIndex < planes.length; planeIndex++) {
                ByteBuffer planeBuffer = planes[planeIndex].getBuffer();
                int rowStride = planes[planeIndex].getRowStride();
                int pixelStride = planes[planeIndex].getPixelStride();
                // Chroma planes are half width and half height, so their sizes and crop origin are
                // shifted right by one.
                int shift = planeIndex == 0 ? 0 : 1;
                int planeWidth = cropRect.width() >> shift;
                int planeHeight = cropRect.height() >> shift;
                planeBuffer.position(((cropRect.top >> shift) * rowStride) + ((cropRect.left >> shift) * pixelStride));
                for (int row = 0; row < planeHeight; row++) {
                    // Integer division gives 12 / 8 = 1 byte per sample.
                    int bytesPerPixel = ImageFormat.getBitsPerPixel(format) / 8;
                    int rowLength;
                    // Packed rows are copied straight in. After the luma plane, offset sits at
                    // width*height, where V starts, and U starts one byte later.
                    if (pixelStride == bytesPerPixel) {
                        rowLength = planeWidth * bytesPerPixel;
                        planeBuffer.get(pooled.mData, offset, rowLength);
                        offset += rowLength;
                        uOffset = offset + 1;
                        vOffset = offset;
                    } else {
                        // Reads only up to the last sample, so the final row never runs past the
                        // buffer end. For width 960 and pixelStride 2, that is 1 + 959 * 2 = 1919
                        // bytes.
                        rowLength = bytesPerPixel + ((planeWidth - 1) * pixelStride);
                        planeBuffer.get(rowData, 0, rowLength);
                        // Plane 1 fills the odd positions and plane 2 the even ones, giving the
                        // V-then-U interleave.
                        if (planeIndex == 1) {
                            for (int col = 0; col < planeWidth; col++) {
                                pooled.mData[uOffset] = rowData[col * pixelStride];
                                uOffset += 2;
                            }
                        }
                        if (planeIndex == 2) {
                            for (int col = 0; col < planeWidth; col++) {
                                pooled.mData[vOffset] = rowData[col * pixelStride];
                                vOffset += 2;
                            }
                        }
                    }
                    // Skips the row padding to reach the next row. The last row is left alone
                    // because the buffer may end right after its data.
                    if (row < planeHeight - 1) {
                        planeBuffer.position((planeBuffer.position() + rowStride) - rowLength);
                    }
                }
            }
            byte[] data = pooled.mData;
            int imageWidth = width;
            int imageHeight = height;
            // Empty only when the crop is empty, since bufferSize is then zero.
            if (data.length == 0) {
                bitmap = null;
            } else if (rotation == 0) {
                bitmap = BitmapUtils.decodeNv21ToBitmap(data, imageWidth, imageHeight);
            } else {
                // Rotate the NV21 frame by 90 degrees once per quarter turn, luma first and then
                // the interleaved chroma
                for (int turn = 0; turn < rotation % 4; turn++) {
                    byte[] rotated = new byte[data.length];
                    int frameSize = imageWidth * imageHeight;
                    int index = 0;
                    // Output row x is source column x read from bottom to top.
                    for (int x = 0; x < imageWidth; x++) {
                        for (int y = imageHeight - 1; y >= 0; y--) {
                            rotated[index] = data[imageWidth * y + x];
                            index++;
                        }
                    }
                    int chromaIndex = 0;
                    // x steps over V/U pairs and y over the height/2 chroma rows, so each pair
                    // stays together in the rotated chroma block.
                    for (int x = 0; x < imageWidth; x += 2) {
                        for (int y = imageHeight / 2 - 1; y >= 0; y--) {
                            int target = frameSize + chromaIndex;
                            int source = imageWidth * y + frameSize + x;
                            rotated[target] = data[source];
                            rotated[target + 1] = data[source + 1];
                            chromaIndex += 2;
                        }
                    }
                    data = rotated;
                    // Width and height swap. For 1280x720, the next pass sees 720x1280, since
                    // frameSize / 720 = 1280.
                    imageWidth = imageHeight;
                    imageHeight = frameSize / imageWidth;
                }
                bitmap = BitmapUtils.decodeNv21ToBitmap(data, imageWidth, imageHeight);
            }
        } else {
            throw new JsonParseException(ERROR_IMAGE_FORMAT);
        }
        return new VisionImage(bitmap);
    }

    @Keep
    public int convertBitmapConfig(Bitmap.Config config) {
        Bitmap bitmap = this.mBitmap;
        if (bitmap == null) {
            return 200;
        }
        this.mBitmap = bitmap.copy(config, true);
        return 0;
    }

    @Keep
    public Bitmap getBitmap() {
        Bitmap bitmap = this.mBitmap;
        if (bitmap != null) {
            return bitmap;
        }
        VisionImageMetadata visionImageMetadata = this.mMetadata;
        // Raw bytes are decoded only when metadata is NV21 with nonzero width and height.
        if (visionImageMetadata == null || visionImageMetadata.getHeight() == 0 || this.mMetadata.getWidth() == 0 || this.mMetadata.getFormat() != ImageFormat.NV21) {
            return null;
        }
        byte[] bytes = this.mBytes;
        if (bytes != null && bytes.length != 0) {
            return BitmapUtils.decodeNv21ToBitmap(this.mBytes, this.mMetadata.getWidth(), this.mMetadata.getHeight());
        }
        ByteBuffer byteBuffer = this.mByteBuffer;
        if (byteBuffer == null || byteBuffer.remaining() == 0) {
            return null;
        }
        byte[] bufferBytes = new byte[this.mByteBuffer.remaining()];
        // get advances the buffer, so a second call with only a buffer set finds nothing remaining
        // and returns null.
        this.mByteBuffer.get(bufferBytes);
        return BitmapUtils.decodeNv21ToBitmap(bufferBytes, this.mMetadata.getWidth(), this.mMetadata.getHeight());
    }

    @Keep
    public VisionImageMetadata getMetadata() {
        return this.mMetadata;
    }

    @Keep
    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    @Keep
    public void setMetadata(VisionImageMetadata visionImageMetadata) {
        this.mMetadata = visionImageMetadata;
    }

    /**
     * Leaves the metadata and raw data null, so getBitmap returns exactly this bitmap.
     */
    public VisionImage(Bitmap bitmap) {
        this.mBitmap = bitmap;
        this.mMetadata = null;
        this.mByteBuffer = null;
        this.mBytes = null;
    }
}
