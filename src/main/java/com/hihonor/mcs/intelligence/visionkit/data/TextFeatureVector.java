/*
 * Holds three text feature vectors (base, ft, origin) and a model version, and moves them as a
 * Parcelable or a Bundle. convertToBundle writes them under the BUNDLE_KEY constants.
 * convertToVisionResult fills this same instance from a Bundle, taking a parcelled
 * TextFeatureVector under "image_text_match_output" when one is present and otherwise reading the
 * loose keys, then pairs the instance with the bundle's result code. The Parcel order puts the
 * three vectors first and the version last, the reverse of ImageFeatureVector.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * 获取文本特征码的结果数据
 */
@Keep
public class TextFeatureVector implements Parcelable {
    /**
     * These keys must match between convertToBundle and the fallback branch of
     * convertToVisionResult.
     */
    private static final String BUNDLE_KEY_BASE_FEATURE = "base_feature_vector";
    private static final String BUNDLE_KEY_FT_FEATURE = "ft_feature_vector";
    private static final String BUNDLE_KEY_ORI_FEATURE = "origin_feature_vector";
    private static final String BUNDLE_KEY_VERSION = "key_model_version";

    public static final Parcelable.Creator<TextFeatureVector> CREATOR =
            new Parcelable.Creator<TextFeatureVector>() {
                @Override
                public TextFeatureVector createFromParcel(Parcel parcel) {
                    return new TextFeatureVector(parcel);
                }

                @Override
                public TextFeatureVector[] newArray(int size) {
                    return new TextFeatureVector[size];
                }
            };

    /**
     * Any of the vectors may be null; a null array survives the Parcel round trip as null.
     */
    private float[] mBaseFeatureVector;
    private float[] mFtFeatureVector;
    private float[] mOriFeatureVector;
    /**
     * model version
     */
    private String mModelVersion;

    /**
     * Reads base, ft, origin, then version, matching writeToParcel.
     */
    public TextFeatureVector(Parcel parcel) {
        mBaseFeatureVector = parcel.createFloatArray();
        mFtFeatureVector = parcel.createFloatArray();
        mOriFeatureVector = parcel.createFloatArray();
        mModelVersion = parcel.readString();
    }

    public TextFeatureVector() {
    }

    /**
     * Stores the caller's arrays themselves, not copies.
     */
    public TextFeatureVector(String modelVersion, float[] baseFeatureVector, float[] ftFeatureVector, float[] oriFeatureVector) {
        mModelVersion = modelVersion;
        mBaseFeatureVector = baseFeatureVector;
        mFtFeatureVector = ftFeatureVector;
        mOriFeatureVector = oriFeatureVector;
    }

    /**
     * TextFeatureVector convert to bundle
     *
     * @return result Bundle
     */
    public Bundle convertToBundle() {
        Bundle result = new Bundle();
        // Uses the getters, so a subclass that overrides them decides what is written.
        result.putString(BUNDLE_KEY_VERSION, getModelVersion());
        result.putFloatArray(BUNDLE_KEY_BASE_FEATURE, getBaseFeatureVector());
        result.putFloatArray(BUNDLE_KEY_FT_FEATURE, getFtFeatureVector());
        result.putFloatArray(BUNDLE_KEY_ORI_FEATURE, getOriFeatureVector());
        return result;
    }

    /**
     * bundle convert to visionResult
     *
     * @param data data
     * @return VisionResult<TextFeatureVector>
     */
    public VisionResult<TextFeatureVector> convertToVisionResult(Bundle data) {
        // Returned when data is null, with this instance left unchanged.
        int resultCode = 101;
        if (null != data) {
            // The class loader lets getParcelable rebuild a TextFeatureVector unparceled from
            // another process.
            data.setClassLoader(getClass().getClassLoader());
            // getInt yields 0 when "resultCode" is absent.
            resultCode = data.getInt("resultCode");
            Object object = data.getParcelable("image_text_match_output");
            // A parcelled instance takes priority; its arrays are taken over by reference.
            if (object instanceof TextFeatureVector) {
                TextFeatureVector textFeatureVector = (TextFeatureVector) object;
                mBaseFeatureVector = textFeatureVector.getBaseFeatureVector();
                mFtFeatureVector = textFeatureVector.getFtFeatureVector();
                mOriFeatureVector = textFeatureVector.getOriFeatureVector();
                mModelVersion = textFeatureVector.getModelVersion();
            } else {
                /*
                 * 获取 base 特征向量
                 */
                mBaseFeatureVector = data.getFloatArray(BUNDLE_KEY_BASE_FEATURE);
                /*
                 * 获取 ft 特征向量
                 */
                mFtFeatureVector = data.getFloatArray(BUNDLE_KEY_FT_FEATURE);

                /*
                 * 获取 origin 特征向量
                 */
                mOriFeatureVector = data.getFloatArray(BUNDLE_KEY_ORI_FEATURE);
                /*
                 * 获取 model version
                 */
                mModelVersion = data.getString(BUNDLE_KEY_VERSION);
            }

        }
        // Returns a result wrapping this instance, so later changes to the result's value also
        // change this object.
        return new VisionResult<>(resultCode, this);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public float[] getBaseFeatureVector() {
        return mBaseFeatureVector;
    }

    public float[] getFtFeatureVector() {
        return mFtFeatureVector;
    }

    public String getModelVersion() {
        return mModelVersion;
    }

    public float[] getOriFeatureVector() {
        return mOriFeatureVector;
    }

    public void setBaseFeatureVector(float[] baseFeatureVector) {
        this.mBaseFeatureVector = baseFeatureVector;
    }

    public void setFtFeatureVector(float[] ftFeatureVector) {
        this.mFtFeatureVector = ftFeatureVector;
    }

    public void setModelVersion(String modelVersion) {
        this.mModelVersion = modelVersion;
    }

    public void setOriFeatureVector(float[] oriFeatureVector) {
        this.mOriFeatureVector = oriFeatureVector;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order base, ft, origin, version must match the Parcel constructor.
        parcel.writeFloatArray(mBaseFeatureVector);
        parcel.writeFloatArray(mFtFeatureVector);
        parcel.writeFloatArray(mOriFeatureVector);
        parcel.writeString(mModelVersion);
    }
}
