/*
 * Holds an image feature vector together with alpha, beta and a model version, and moves it
 * between processes either as a Parcelable or as a Bundle. convertToBundle stores the values under
 * the key_* constants. convertToVisionResult reads a Bundle back into this same instance,
 * preferring a parcelled ImageFeatureVector under "image_text_match_output" and otherwise falling
 * back to those loose keys, then wraps the instance with the bundle's result code. The Parcel
 * order is version, vector, alpha, beta.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * 获取图片特征码的结果数据
 */
@Keep
public class ImageFeatureVector implements Parcelable {
    /**
     * These keys are shared by convertToBundle and the fallback branch of convertToVisionResult;
     * renaming one breaks the round trip between them.
     */
    private static final String BUNDLE_KEY_VECTOR = "key_vector";
    private static final String BUNDLE_KEY_ALPHA = "key_alpha";
    private static final String BUNDLE_KEY_BETA = "key_beta";
    private static final String BUNDLE_KEY_VERSION = "key_model_version";

    public static final Parcelable.Creator<ImageFeatureVector> CREATOR =
            new Parcelable.Creator<ImageFeatureVector>() {
                @Override
                public ImageFeatureVector createFromParcel(Parcel parcel) {
                    return new ImageFeatureVector(parcel);
                }

                @Override
                public ImageFeatureVector[] newArray(int size) {
                    return new ImageFeatureVector[size];
                }
            };

    /**
     * May be null; Parcel writes a null float array as a -1 length, and createFloatArray then
     * reads it back as null.
     */
    private float[] mFeatureVector;
    private float mAlpha;

    private float mBeta;
    /**
     * model version
     */
    private String mModelVersion;

    public ImageFeatureVector() {
    }

    public ImageFeatureVector(String modelVersion, float[] featureVector, float featureAlpha, float
            featureBeta) {
        mModelVersion = modelVersion;
        mFeatureVector = featureVector;
        mAlpha = featureAlpha;
        mBeta = featureBeta;
    }

    public ImageFeatureVector(Parcel parcel) {
        mModelVersion = parcel.readString();
        // Reads in the same order that writeToParcel writes.
        mFeatureVector = parcel.createFloatArray();
        mAlpha = parcel.readFloat();
        mBeta = parcel.readFloat();
    }

    /**
     * Prints only the vector length and its first element, if any, not the whole array. Returns
     * "null" when no vector is set.
     */
    private String printFeatureVector() {
        if (null == mFeatureVector) {
            return "null";
        }

        // Example: a three-element vector starting with 0.5 gives ", mFeatureVector size =3,
        // mFeatureVector[0] = 0.5"; an empty vector omits the element part.
        return ", mFeatureVector size =" + mFeatureVector.length
                + (mFeatureVector.length == 0 ? "" : ", mFeatureVector[0] = " + mFeatureVector[0]);
    }

    /**
     * ImageFeatureVector convert to bundle
     *
     * @return result Bundle
     */
    public Bundle convertToBundle() {
        Bundle result = new Bundle();
        result.putFloat(BUNDLE_KEY_ALPHA, mAlpha);
        result.putFloat(BUNDLE_KEY_BETA, mBeta);
        result.putFloatArray(BUNDLE_KEY_VECTOR, mFeatureVector);
        result.putString(BUNDLE_KEY_VERSION, mModelVersion);
        return result;
    }

    /**
     * bundle convert to visionResult
     *
     * @param data data
     * @return VisionResult<ImageFeatureVector>
     */
    public VisionResult<ImageFeatureVector> convertToVisionResult(Bundle data) {
        // Returned when data is null, in which case every field of this instance stays unchanged.
        int resultCode = 101;
        if (null != data) {
            // Lets getParcelable instantiate ImageFeatureVector from a bundle that came from
            // another process.
            data.setClassLoader(ImageFeatureVector.class.getClassLoader());
            // getInt yields 0 when the key is absent.
            resultCode = data.getInt("resultCode");
            // When a parcelled instance is present, its fields are taken over by reference and the
            // loose keys are ignored.
            Object object = data.getParcelable("image_text_match_output");
            if (object instanceof ImageFeatureVector) {
                ImageFeatureVector imageFeatureVector = (ImageFeatureVector) object;
                mModelVersion = imageFeatureVector.getModelVersion();
                mFeatureVector = imageFeatureVector.getFeatureVector();
                mAlpha = imageFeatureVector.getAlpha();
                mBeta = imageFeatureVector.getBeta();
            } else {
                /*
                 * 获取图片 特征向量
                 */
                mFeatureVector = data.getFloatArray(BUNDLE_KEY_VECTOR);
                /*
                 * 获取 tag alpha值
                 */
                mAlpha = data.getFloat(BUNDLE_KEY_ALPHA);

                /*
                 * 获取 tag beta值
                 */
                mBeta = data.getFloat(BUNDLE_KEY_BETA);
                /*
                 * 获取 model version
                 */
                mModelVersion = data.getString(BUNDLE_KEY_VERSION);
            }

        }
        // The result wraps this same instance, so the caller's object is filled in and shared with
        // the result.
        return new VisionResult<>(resultCode, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public float getBeta() {
        return mBeta;
    }

    public float[] getFeatureVector() {
        return mFeatureVector;
    }

    public String getModelVersion() {
        return mModelVersion;
    }

    public void setAlpha(float alpha) {
        this.mAlpha = alpha;
    }

    public void setBeta(float beta) {
        this.mBeta = beta;
    }

    public void setFeatureVector(float[] featureVector) {
        this.mFeatureVector = featureVector;
    }

    public void setModelVersion(String modelVersion) {
        this.mModelVersion = modelVersion;
    }

    @Override
    public String toString() {
        return "ImageFeatureVector{" + "mModelVersion='" + mModelVersion + "'"
                + printFeatureVector() + ", mAlpha=" + mAlpha + ", mBeta=" + mBeta + "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order version, vector, alpha, beta must match the Parcel constructor.
        parcel.writeString(mModelVersion);
        parcel.writeFloatArray(mFeatureVector);
        parcel.writeFloat(mAlpha);
        parcel.writeFloat(mBeta);
    }
}
