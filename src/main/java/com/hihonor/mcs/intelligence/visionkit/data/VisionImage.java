/*
 * Wraps an image for vision calls, either as a Bitmap or as NV21 bytes or a ByteBuffer described
 * by VisionImageMetadata. The factories build it from a Bitmap, a content Uri, or a camera Image.
 * A YUV_420_888 camera image is copied into an NV21 array taken from ByteArray's shared pool when
 * its size matches a pooled 1080p or 720p buffer, is rotated in quarter turns if asked, and is
 * then decoded to a Bitmap. getBitmap returns mBitmap first and otherwise decodes NV21 from
 * mBytes, then from mByteBuffer, provided the metadata names NV21 with a non-zero size.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.net.Uri;

import androidx.annotation.Keep;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.ByteArray;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 图像数据结构体，包括：bitmap，及图像的元数据
 */
public class VisionImage {
    private static final String TAG = "VisionImage";

    /**
     * Public fields; getBitmap checks mBitmap, then mBytes, then mByteBuffer, in that order.
     */
    public Bitmap mBitmap;
    public ByteBuffer mByteBuffer;
    public byte[] mBytes;
    public VisionImageMetadata mMetadata;

    /**
     * create an image class
     */
    @Keep
    public VisionImage() {
    }

    public VisionImage(Bitmap bitmap) {
        mBitmap = bitmap;
        mByteBuffer = null;
        mBytes = null;
        mMetadata = null;
    }

    /**
     * Creates an instance of a VisionImage given a bitmap.
     *
     * @param bitmap Bitmap
     * @return image of visionImage
     */
    @Keep
    public static VisionImage fromBitmap(Bitmap bitmap) {
        // A null bitmap returns null here, while fromMediaImage throws on a null image.
        if (null == bitmap) {
            VisionLog.error(TAG, "bitmap is null");
            return null;
        }

        return new VisionImage(bitmap);
    }

    /**
     * Creates an instance of a VisionImage given a url.
     *
     * @param uri         A {@link Uri} containing a URL of image.
     * @param applicationContext The context of the application.
     * @return image of visionImage
     */
    @Keep
    public static VisionImage fromFilePath(Context applicationContext, Uri uri) {
        Bitmap bitmap = null;
        if (null == applicationContext || null == uri) {
            VisionLog.error(TAG, "context or uri is null");
            return null;
        }

        InputStream inputStream = null;
        try {
            inputStream = applicationContext.getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it cannot decode, which gives an image whose
            // bitmap is null.
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (FileNotFoundException fe) {
            VisionLog.error(TAG, "file not found");
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    VisionLog.error(TAG, "close bitmap stream failed!");
                }
            }
        }

        // Reached after a missing file or a failed decode as well, so the result is non-null but
        // may hold a null bitmap.
        return new VisionImage(bitmap);
    }

    /**
     * use media image to create a visionImage image.
     *
     * @param mediaImage media Image
     * @param rotation   number of quarter turns (0 to 3) to rotate the YUV image clockwise
     * @return a image of VisionImage
     */
    @Keep
    public static VisionImage fromMediaImage(Image mediaImage, int rotation) {
        Bitmap bitmap;
        if (null == mediaImage) {
            throw new IllegalArgumentException("image is null");
        }
        if (mediaImage.getFormat() == ImageFormat.JPEG) {
            ByteBuffer buffer = mediaImage.getPlanes()[0].getBuffer();
            // A JPEG image keeps its compressed bytes in a single plane, which is decoded as a
            // whole.
            byte[] rawBytes = new byte[buffer.capacity()];
            buffer.get(rawBytes);
            bitmap = BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length, null);
        } else if (mediaImage.getFormat() == ImageFormat.YUV_420_888) {
            Rect cropRect = mediaImage.getCropRect();
            int format = mediaImage.getFormat();
            int cropWidth = cropRect.width();
            int cropHeight = cropRect.height();
            Image.Plane[] planes = mediaImage.getPlanes();
            // YUV_420_888 reports 12 bits per pixel, so a 1920x1080 crop gives 12 * 2073600 / 8 =
            // 3110400 bytes and a 1280x720 crop gives 1382400, the two sizes checked against the
            // pool below.
            int dataSize = ImageFormat.getBitsPerPixel(format) * (cropWidth * cropHeight) / 8;

            // reuse the pooled buffer of a 1080p or 720p frame when one is available
            ByteArray byteArray;
            obtain:
            {
                // Clearing the static slot under POOL_SYNC hands the pooled buffer to this caller
                // alone; a concurrent caller finds null and allocates its own.
                synchronized (ByteArray.POOL_SYNC) {
                    if (dataSize == 3110400) {
                        byteArray = ByteArray.sPoolWith1080P;
                        if (byteArray != null) {
                            ByteArray.sPoolWith1080P = null;
                            break obtain;
                        }
                    }
                    if (dataSize == 1382400) {
                        byteArray = ByteArray.sPoolWith720P;
                        if (byteArray != null) {
                            ByteArray.sPoolWith720P = null;
                            break obtain;
                        }
                    }
                }
                // Reached when no pooled buffer fits the size or the slot is empty.
                byteArray = new ByteArray();
                byteArray.mData = new byte[dataSize];
            }

            // copy the cropped planes into NV21 layout: Y plane followed by interleaved V and U
            byte[] rowData = new byte[planes[0].getRowStride()];
            int outputOffset = 0;
            int uOffset = 0;
            int vOffset = 0;
            for (int planeIndex = 0; planeIndex < planes.length; planeIndex++) {
                ByteBuffer buffer = planes[planeIndex].getBuffer();
                int rowStride = planes[planeIndex].getRowStride();
                int pixelStride = planes[planeIndex].getPixelStride();
                int shift;
                // Chroma planes 1 and 2 are subsampled 2:1 in both directions, so their sizes and
                // crop offsets are halved.
                if (planeIndex == 0) {
                    shift = 0;
                } else {
                    shift = 1;
                }
                int planeWidth = cropRect.width() >> shift;
                int planeHeight = cropRect.height() >> shift;
                int rowOffset = (cropRect.top >> shift) * rowStride;
                ((Buffer) buffer).position((cropRect.left >> shift) * pixelStride + rowOffset);
                for (int row = 0; row < planeHeight; row++) {
                    // Integer division makes this 12 / 8 = 1 byte per sample.
                    int bytesPerPixel = ImageFormat.getBitsPerPixel(format) / 8;
                    int length;
                    // The Y plane has pixel stride 1 and takes this path; after its last row,
                    // vOffset points at width*height and uOffset one past it, so V lands on even
                    // and U on odd slots, which is NV21's VU order.
                    if (pixelStride == bytesPerPixel) {
                        length = bytesPerPixel * planeWidth;
                        buffer.get(byteArray.mData, outputOffset, length);
                        outputOffset += length;
                        uOffset = outputOffset + 1;
                        vOffset = outputOffset;
                    } else {
                        // Stopping at the last sample's byte avoids reading past the end of the
                        // final row; width 960 with pixel stride 2 reads 1 + 959 * 2 = 1919 bytes.
                        length = bytesPerPixel + (planeWidth - 1) * pixelStride;
                        buffer.get(rowData, 0, length);
                        // Plane 1 is U and fills the odd slots, and plane 2 is V and fills the
                        // even slots, interleaving them.
                        if (planeIndex == 1) {
                            for (int col = 0; col < planeWidth; col++) {
                                byteArray.mData[uOffset] = rowData[col * pixelStride];
                                uOffset += 2;
                            }
                        }
                        if (planeIndex == 2) {
                            for (int col = 0; col < planeWidth; col++) {
                                byteArray.mData[vOffset] = rowData[col * pixelStride];
                                vOffset += 2;
                            }
                        }
                    }
                    // The skip to the next row is left out after the last row, where it could move
                    // past the buffer's limit.
                    if (row < planeHeight - 1) {
                        ((Buffer) buffer).position(buffer.position() + rowStride - length);
                    }
                }
            }

            byte[] data = byteArray.mData;
            int width = cropWidth;
            int height = cropHeight;
            // Only an empty crop gives a zero-length array.
            if (data.length == 0) {
                bitmap = null;
            } else if (rotation == 0) {
                bitmap = BitmapUtils.decodeNv21ToBitmap(data, width, height);
            } else {
                // rotate the NV21 data by 90 degrees clockwise, once per quarter turn
                for (int turn = 0; turn < rotation % 4; turn++) {
                    byte[] rotated = new byte[data.length];
                    int ySize = width * height;
                    int index = 0;
                    // Output row x is input column x read from bottom to top, which is a 90-degree
                    // clockwise turn of the Y plane.
                    for (int x = 0; x < width; x++) {
                        for (int y = height - 1; y >= 0; y--) {
                            rotated[index] = data[width * y + x];
                            index++;
                        }
                    }
                    int uvIndex = 0;
                    // Each VU pair covers a 2x2 block and moves as a unit, following the same
                    // clockwise pattern over the half-height chroma grid.
                    for (int x = 0; x < width; x += 2) {
                        for (int y = height / 2 - 1; y >= 0; y--) {
                            int target = ySize + uvIndex;
                            int source = width * y + ySize + x;
                            rotated[target] = data[source];
                            rotated[target + 1] = data[source + 1];
                            uvIndex += 2;
                        }
                    }
                    data = rotated;
                    // Width and height swap; ySize / width recovers the old width.
                    width = height;
                    height = ySize / width;
                }
                bitmap = BitmapUtils.decodeNv21ToBitmap(data, width, height);
            }
        } else {
            // Any format other than JPEG or YUV_420_888 is rejected.
            throw new IllegalArgumentException("image format only support JPEG and YUV_420_888");
        }
        return new VisionImage(bitmap);
    }

    /**
     * 将底层的图形像素数据转换成新的格式。线程阻塞调用。
     *
     * @param dstConfig 新的图形像素格式
     * @return 图形像素格式是否转换成功
     */
    @Keep
    public int convertBitmapConfig(Bitmap.Config dstConfig) {
        if (null == mBitmap) {
            // Returns 200 when there is no bitmap to convert and 0 after a copy.
            return 200;
        }
        // Replaces the reference with a new mutable copy; the previous Bitmap object is not
        // touched.
        mBitmap = mBitmap.copy(dstConfig, true);
        return 0;
    }

    /**
     * 获取开发者通过bitmap创建的图像数据，或者调用convertBitmapConfig(Bitmap.Config)接口后更新的bitmap。
     *
     * @return 底层图形像素数据bitmap结构
     */
    @Keep
    public Bitmap getBitmap() {
        if (mBitmap != null) {
            return mBitmap;
        }
        // Only NV21 with a known non-zero size can be decoded; in any other case the result is
        // null.
        if (mMetadata == null || mMetadata.getHeight() == 0 || mMetadata.getWidth() == 0
                || mMetadata.getFormat() != ImageFormat.NV21) {
            return null;
        }
        if (null != mBytes && mBytes.length != 0) {
            return BitmapUtils.decodeNv21ToBitmap(mBytes, mMetadata.getWidth(), mMetadata.getHeight());
        }
        if (null != mByteBuffer && mByteBuffer.remaining() != 0) {
            byte[] nv21Bytes = new byte[mByteBuffer.remaining()];
            // Reading moves the buffer's position to its limit, so a later call finds nothing
            // remaining and returns null unless mBytes or mBitmap is set.
            mByteBuffer.get(nv21Bytes);
            return BitmapUtils.decodeNv21ToBitmap(nv21Bytes, mMetadata.getWidth(), mMetadata.getHeight());
        }
        return null;
    }

    /**
     * 获取图像数据的元数据信息
     *
     * @return 获取图像数据的元数据信息
     */
    @Keep
    public VisionImageMetadata getMetadata() {
        return mMetadata;
    }

    /**
     * 设置图形像素数据bitmap
     *
     * @param bitmap bitmap
     */
    @Keep
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * 设置图像数据的元数据信息
     *
     * @param meta VisionImageMetadata
     */
    @Keep
    public void setMetadata(VisionImageMetadata meta) {
        mMetadata = meta;
    }
}
