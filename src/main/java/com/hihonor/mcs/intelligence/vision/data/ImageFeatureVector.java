/*
 * Carries an image feature vector together with a model version string and two float coefficients,
 * alpha and beta. It moves between components in two forms: as a Bundle, through toBundle and
 * fromBundle, and as a Parcel, through writeToParcel and the Parcel constructor that CREATOR
 * calls. Each form has its own layout, so a change to the fields must be made in both pairs.
 */
package com.hihonor.mcs.intelligence.vision.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * 图片特征向量参数
 */
@Keep
public class ImageFeatureVector implements Parcelable {
    /**
     * Bundle key值:特征向量
     */
    private static final String BUNDLE_KEY_VECTOR = "key_vector";

    /**
     * The alpha and beta keys are read and written only by fromBundle and toBundle, so renaming
     * one breaks round trips with Bundles built under the old key.
     */
    private static final String BUNDLE_KEY_ALPHA = "key_alpha";

    private static final String BUNDLE_KEY_BETA = "key_beta";

    /**
     * Bundle key值:特征向量版本
     */
    private static final String BUNDLE_KEY_VERSION = "key_model_version";

    /**
     * Primitive floats default to 0.0f, so an instance built by the no-argument constructor or
     * from a Bundle missing a key reports zero rather than "unset".
     */
    private float mAlpha;

    private float mBeta;

    /**
     * 图片特征
     */
    private float[] mFeatureVector;

    private String mModelVersion;

    /**
     * 构造方法
     */
    public ImageFeatureVector() {
    }

    /**
     * 构造方法
     * @param modelVersion 模型版本
     * @param vector 特征值
     * @param alpha 特征系数
     * @param beta 特征误差
     */
    public ImageFeatureVector(String modelVersion, float[] vector, float alpha, float beta) {
        mModelVersion = modelVersion;
        mFeatureVector = vector;
        mAlpha = alpha;
        mBeta = beta;
    }

    /**
     * Reads fields in the same order writeToParcel writes them (version, vector, alpha, beta); any
     * reordering on one side shifts every later read. A null vector written by writeFloatArray
     * comes back as null from createFloatArray.
     */
    public ImageFeatureVector(Parcel in) {
        mModelVersion = in.readString();
        mFeatureVector = in.createFloatArray();
        mAlpha = in.readFloat();
        mBeta = in.readFloat();
    }

    /**
     * bundle 转 ImageFeatureVector
     *
     * @param extras bundle
     * @return ImageFeatureVector
     */
    public static ImageFeatureVector fromBundle(Bundle extras) {
        ImageFeatureVector feature = new ImageFeatureVector();
        // A null Bundle yields an empty instance with null vector and version and zero
        // coefficients; a missing float key likewise reads as 0.0f through Bundle.getFloat.
        if (extras != null) {
            float[] featureVector = extras.getFloatArray(BUNDLE_KEY_VECTOR);
            float aParam = extras.getFloat(BUNDLE_KEY_ALPHA);
            float bParam = extras.getFloat(BUNDLE_KEY_BETA);
            String modelVersion = extras.getString(BUNDLE_KEY_VERSION);
            feature.setFeatureVector(featureVector);
            feature.setAlpha(aParam);
            feature.setBeta(bParam);
            feature.setModelVersion(modelVersion);
        }
        return feature;
    }

    /**
     * Parcelable factory required by Android to rebuild instances; it defers to the Parcel
     * constructor, so the field order is defined there and in writeToParcel.
     */
    public static final Creator<ImageFeatureVector> CREATOR = new Creator<ImageFeatureVector>() {
        @Override
        public ImageFeatureVector createFromParcel(Parcel in) {
            return new ImageFeatureVector(in);
        }

        @Override
        public ImageFeatureVector[] newArray(int size) {
            return new ImageFeatureVector[size];
        }
    };

    /**
     * 特征系数
     *
     * @return 特征系数
     */
    public float getAlpha() {
        return mAlpha;
    }

    /**
     * 特征误差
     *
     * @return 特征误差
     */
    public float getBeta() {
        return mBeta;
    }

    /**
     * 模型特征向量
     *
     * @return 特征向量
     */
    public float[] getFeatureVector() {
        return mFeatureVector;
    }

    /**
     * 模型版本
     *
     * @return 版本
     */
    public String getModelVersion() {
        return mModelVersion;
    }

    /**
     * 设置特征系数
     *
     * @param alpha 特征系数
     */
    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    /**
     * 设置特征误差
     *
     * @param beta 特征误差
     */
    public void setBeta(float beta) {
        mBeta = beta;
    }

    /**
     * 设置特征向量
     *
     * @param featureVector 特征向量
     */
    public void setFeatureVector(float[] featureVector) {
        mFeatureVector = featureVector;
    }

    /**
     * 设置模型版本
     *
     * @param modelVersion 模型版本
     */
    public void setModelVersion(String modelVersion) {
        mModelVersion = modelVersion;
    }

    /**
     * 转bundle
     *
     * @return bundle
     */
    public Bundle toBundle() {
        // Writes under the same four keys fromBundle reads, so toBundle followed by fromBundle
        // restores all four fields; a null vector or version is stored as null and read back as
        // null.
        Bundle extras = new Bundle();
        extras.putFloat(BUNDLE_KEY_ALPHA, getAlpha());
        extras.putFloat(BUNDLE_KEY_BETA, getBeta());
        extras.putFloatArray(BUNDLE_KEY_VECTOR, getFeatureVector());
        extras.putString(BUNDLE_KEY_VERSION, getModelVersion());
        return extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (version, vector, alpha, beta) must stay in step with the Parcel
        // constructor, which reads the same sequence.
        dest.writeString(mModelVersion);
        dest.writeFloatArray(mFeatureVector);
        dest.writeFloat(mAlpha);
        dest.writeFloat(mBeta);
    }
}
