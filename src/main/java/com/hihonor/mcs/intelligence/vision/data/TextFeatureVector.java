/*
 * Carries three text feature vectors (base, fine-tuned and original) with a model version string.
 * Like the image feature type, it converts to and from a Bundle keyed by fixed strings, and to and
 * from a Parcel via writeToParcel and the Parcel constructor that CREATOR calls. Its Parcel layout
 * puts the three vectors first and the version last, unlike the image type, so the two layouts
 * cannot be mixed.
 */
package com.hihonor.mcs.intelligence.vision.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * 文本特征
 */
@Keep
public class TextFeatureVector implements Parcelable {

    /**
     * These keys are shared by toBundle and fromBundle; the version key has the same text as the
     * image feature type's version key.
     */
    private static final String BUNDLE_KEY_BASE_FEATURE = "base_feature_vector";

    private static final String BUNDLE_KEY_FT_FEATURE = "ft_feature_vector";

    private static final String BUNDLE_KEY_ORI_FEATURE = "origin_feature_vector";

    private static final String BUNDLE_KEY_VERSION = "key_model_version";

    /**
     * Any of the three vectors may be null, whether passed to the constructor or set from a Bundle
     * without that key; getters return the stored reference as is.
     */
    private float[] mBaseFeatureVector;
    private float[] mFtFeatureVector;
    private float[] mOriFeatureVector;
    private String mModelVersion;

    /**
     * 构造
     */
    public TextFeatureVector() {
    }

    /**
     * TextFeatureVector
     *
     * @param modelVersion       模型版本
     * @param baseFeatureVector  基线模型vector
     * @param ftFeatureVector    微调模型vector
     * @param oriFeatureVector   原始vector
     */
    public TextFeatureVector(String modelVersion,
                             float[] baseFeatureVector,
                             float[] ftFeatureVector,
                             float[] oriFeatureVector) {
        mModelVersion = modelVersion;
        mBaseFeatureVector = baseFeatureVector;
        mFtFeatureVector = ftFeatureVector;
        mOriFeatureVector = oriFeatureVector;
    }

    /**
     * Reads base, fine-tuned and original vectors, then the version, matching the order
     * writeToParcel uses; reordering either side misaligns every later field. A vector written as
     * null comes back null.
     */
    public TextFeatureVector(Parcel in) {
        mBaseFeatureVector = in.createFloatArray();
        mFtFeatureVector = in.createFloatArray();
        mOriFeatureVector = in.createFloatArray();
        mModelVersion = in.readString();
    }

    /**
     * bundle 转 TextFeatureVector
     *
     * @param extras bundle
     * @return textFeatureVector
     */
    public static TextFeatureVector fromBundle(Bundle extras) {
        // With a null Bundle the result keeps all four fields null, since the no-argument
        // constructor sets nothing.
        TextFeatureVector feature = new TextFeatureVector();
        if (extras != null) {
            // A missing key leaves its vector or the model version null.
            float[] baseVector = extras.getFloatArray(BUNDLE_KEY_BASE_FEATURE);
            feature.setBaseFeatureVector(baseVector);
            float[] ftVector = extras.getFloatArray(BUNDLE_KEY_FT_FEATURE);
            feature.setFtFeatureVector(ftVector);
            float[] oriVector = extras.getFloatArray(BUNDLE_KEY_ORI_FEATURE);
            feature.setOriFeatureVector(oriVector);
            feature.setModelVersion(extras.getString(BUNDLE_KEY_VERSION));
        }
        return feature;
    }

    /**
     * Parcelable factory the platform uses to rebuild instances; the field order it depends on is
     * defined by the Parcel constructor and writeToParcel.
     */
    public static final Creator<TextFeatureVector> CREATOR = new Creator<TextFeatureVector>() {
        @Override
        public TextFeatureVector createFromParcel(Parcel in) {
            return new TextFeatureVector(in);
        }

        @Override
        public TextFeatureVector[] newArray(int size) {
            return new TextFeatureVector[size];
        }
    };

    /**
     * 获取基线模型vector
     *
     * @return float[]
     */
    public float[] getBaseFeatureVector() {
        return mBaseFeatureVector;
    }

    /**
     * 获取微调模型vector
     *
     * @return float[]
     */
    public float[] getFtFeatureVector() {
        return mFtFeatureVector;
    }

    /**
     * 获取模型版本
     *
     * @return string
     */
    public String getModelVersion() {
        return mModelVersion;
    }

    /**
     * 获取原始vector
     *
     * @return float[]
     */
    public float[] getOriFeatureVector() {
        return mOriFeatureVector;
    }

    /**
     * 设置基线模型vector
     *
     * @param baseFeatureVector 基线模型vector
     */
    public void setBaseFeatureVector(float[] baseFeatureVector) {
        mBaseFeatureVector = baseFeatureVector;
    }

    /**
     * 设置微调模型vector
     *
     * @param ftFeatureVector 微调模型vector
     */
    public void setFtFeatureVector(float[] ftFeatureVector) {
        mFtFeatureVector = ftFeatureVector;
    }

    /**
     * 设置模型版本
     *
     * @param modelVersion modelVersion
     */
    public void setModelVersion(String modelVersion) {
        mModelVersion = modelVersion;
    }

    /**
     * 设置原始vector
     *
     * @param oriFeatureVector 原始vector
     */
    public void setOriFeatureVector(float[] oriFeatureVector) {
        mOriFeatureVector = oriFeatureVector;
    }

    /**
     * 转bundle
     *
     * @return bundle
     */
    public Bundle toBundle() {
        // Puts the version and all three vectors under the keys fromBundle reads, so a round trip
        // through toBundle and fromBundle restores every field, null ones included.
        Bundle extras = new Bundle();
        extras.putString(BUNDLE_KEY_VERSION, getModelVersion());
        extras.putFloatArray(BUNDLE_KEY_BASE_FEATURE, getBaseFeatureVector());
        extras.putFloatArray(BUNDLE_KEY_FT_FEATURE, getFtFeatureVector());
        extras.putFloatArray(BUNDLE_KEY_ORI_FEATURE, getOriFeatureVector());
        return extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (base, fine-tuned, original, version) must match the reads in the Parcel
        // constructor.
        dest.writeFloatArray(mBaseFeatureVector);
        dest.writeFloatArray(mFtFeatureVector);
        dest.writeFloatArray(mOriFeatureVector);
        dest.writeString(mModelVersion);
    }
}
