/*
 * Describes raw image data by width, height, rotation and format, filled in through Builder.
 * VisionImage.getBitmap reads the width, height and format to decode NV21 bytes.
 */
package com.hihonor.aipluginengine.vision.common;

import androidx.annotation.Keep;

public final class VisionImageMetadata {
    /**
     * The rotation constants count quarter turns: 0 to 3 for 0, 90, 180 and 270 degrees.
     */
    @Keep
    public static final int ROTATION_0 = 0;
    @Keep
    public static final int ROTATION_180 = 2;
    @Keep
    public static final int ROTATION_270 = 3;
    @Keep
    public static final int ROTATION_90 = 1;
    public int mFormat;
    public int mHeight;
    public int mRotation;
    public int mWidth;

    @Keep
    public static class Builder {
        private int mHeight = 0;
        private int mWidth = 0;
        private int mRotation = 0;
        /**
         * Format defaults to -1, which is not NV21, so getBitmap returns null for this metadata
         * until setFormat is called.
         */
        private int mFormat = -1;

        /**
         * The defaults written first are overwritten at once by the builder's values. Each call
         * returns a new object, so one Builder can produce several.
         */
        public VisionImageMetadata build() {
            VisionImageMetadata visionImageMetadata = new VisionImageMetadata();
            visionImageMetadata.mHeight = 0;
            visionImageMetadata.mWidth = 0;
            visionImageMetadata.mRotation = 0;
            visionImageMetadata.mFormat = -1;
            visionImageMetadata.mHeight = this.mHeight;
            visionImageMetadata.mWidth = this.mWidth;
            visionImageMetadata.mRotation = this.mRotation;
            visionImageMetadata.mFormat = this.mFormat;
            return visionImageMetadata;
        }

        public Builder setFormat(int format) {
            this.mFormat = format;
            return this;
        }

        public Builder setHeight(int height) {
            this.mHeight = height;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.mRotation = rotation;
            return this;
        }

        public Builder setWidth(int width) {
            this.mWidth = width;
            return this;
        }
    }

    @Keep
    public int getFormat() {
        return this.mFormat;
    }

    @Keep
    public int getHeight() {
        return this.mHeight;
    }

    @Keep
    public int getRotation() {
        return this.mRotation;
    }

    @Keep
    public int getWidth() {
        return this.mWidth;
    }
}
