package com.hihonor.mcs.intelligence.vision.generationservice.textmatch;

import android.util.SparseArray;

import androidx.annotation.Keep;

import com.hihonor.aipluginengine.vision.common.FeatureAbility;

/**
 * Capability acquisition entity class :Encapsulates the capability of the ability side
 */
@Keep
public class TextMatchAbility {
    private static final String TAG = "TextMatchAbility";

    /**
     * Keyed by feature code. A code that was never added reads as UN_SUPPORT.
     */
    private SparseArray<FeatureAbility> mFeatures;

    private String mVersion;

    /**
     * TextMatchAbility public constructor
     *
     * @param version the version of text match
     */
    public TextMatchAbility(String version) {
        mFeatures = new SparseArray<>();
        mVersion = version;
    }

    /**
     * add Feature type and status
     *
     * @param code    feature type
     * @param feature current Status
     */
    public void addFeatureStatue(int code, FeatureAbility feature) {
        // A null feature leaves any earlier entry in place. A non-null one replaces the entry for
        // the same code.
        if (feature != null) {
            mFeatures.put(code, feature);
        }
    }

    /**
     * get version
     *
     * @return version
     */
    public String getEngineVersion() {
        return mVersion;
    }

    /**
     * get Feature status
     *
     * @param code Feature type
     * @return Status
     */
    public FeatureAbility getStatus(int code) {
        // Never returns null. Absent codes fall back to UN_SUPPORT.
        FeatureAbility featureStatue = mFeatures.get(code);
        if (featureStatue == null) {
            return FeatureAbility.UN_SUPPORT;
        }
        return featureStatue;
    }
}
