/*
 * Holds the width, height, rotation and format of an image passed to vision detection. The nested
 * Builder collects these values through chained setters, and build() copies them into a new
 * instance. Because the fields are public and mutable, a built object can still be changed
 * directly, and the getters return whatever those fields currently hold.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import androidx.annotation.Keep;

/**
 * 描述：视觉检测输入图片的元数据，包括宽高、方向信息等。
 *
 */
public final class VisionImageMetadata {
    /**
     * Rotation values are quarter-turn indices from 0 to 3, not degrees; for example, ROTATION_270
     * is 3.
     */
    @Keep
    public static final int ROTATION_0 = 0;

    @Keep
    public static final int ROTATION_90 = 1;

    @Keep
    public static final int ROTATION_180 = 2;

    @Keep
    public static final int ROTATION_270 = 3;

    /**
     * A value built without setFormat holds -1 here.
     */
    public int mFormat;

    public int mHeight;

    public int mRotation;

    public int mWidth;

    @Keep
    public int getFormat() {
        return mFormat;
    }

    @Keep
    public int getHeight() {
        return mHeight;
    }

    @Keep
    public int getRotation() {
        return mRotation;
    }

    @Keep
    public int getWidth() {
        return mWidth;
    }

    @Keep
    public static class Builder {
        private int mHeight = 0;

        private int mWidth = 0;

        private int mRotation = 0;

        /**
         * The format stays -1 unless setFormat is called; height, width and rotation default to 0.
         */
        private int mFormat = -1;

        /**
         * 构造 {@link VisionImageMetadata}
         *
         * @return 结果 {@link VisionImageMetadata}
         */
        public VisionImageMetadata build() {
            // Each call creates a fresh instance, so one builder can produce several independent
            // objects.
            VisionImageMetadata mResult = new VisionImageMetadata();
            mResult.mHeight = 0;
            mResult.mWidth = 0;
            mResult.mRotation = 0;
            mResult.mFormat = -1;
            // The builder's values overwrite the defaults assigned just above, so the result
            // depends only on the builder's current fields.
            mResult.mHeight = this.mHeight;
            mResult.mWidth = this.mWidth;
            mResult.mRotation = this.mRotation;
            mResult.mFormat = this.mFormat;
            return mResult;
        }

        /**
         * 设置图片格式
         *
         * @param format 图片格式
         * @return builder {@link VisionImageMetadata.Builder}
         */
        public VisionImageMetadata.Builder setFormat(int format) {
            this.mFormat = format;
            return this;
        }

        /**
         * 设置方向信息
         *
         * @param rotation 方向信息
         * @return builder {@link VisionImageMetadata.Builder}
         */
        public VisionImageMetadata.Builder setRotation(int rotation) {
            // No range check is made, so a value outside ROTATION_0..ROTATION_270 is stored as
            // given.
            this.mRotation = rotation;
            return this;
        }

        /**
         * 设置图片高度信息
         *
         * @param height 图片高度
         * @return builder {@link VisionImageMetadata.Builder}
         */
        public VisionImageMetadata.Builder setHeight(int height) {
            // Zero or negative sizes are accepted unchanged.
            this.mHeight = height;
            return this;
        }

        /**
         * 设置图片宽度信息
         *
         * @param width 图片宽度
         * @return builder {@link VisionImageMetadata.Builder}
         */
        public VisionImageMetadata.Builder setWidth(int width) {
            this.mWidth = width;
            return this;
        }
    }
}
