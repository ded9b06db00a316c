/*
 * Builds one of two TextForImage classes that share a simple name, choosing which class from the
 * id given at construction.
 */
package com.hihonor.mcs.intelligence.visionkit.data.generationservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator by class id: 8 makes the textmatch TextForImage, any other the visionkit one.
 */
public final class TextForImageCreator implements Parcelable.Creator {
    /**
     * Fixed for the creator's life, and both methods below branch on it, so each creator returns
     * objects and arrays of one class only.
     */
    public final int classId;

    public TextForImageCreator(int classId) {
        this.classId = classId;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        if (this.classId == 8) {
            return new com.hihonor.mcs.intelligence.vision.generationservice.textmatch.data.TextForImage(parcel);
        }
        // Every id other than 8 ends here, unknown ids included, so a wrong id gives the visionkit
        // class rather than an error.
        return new com.hihonor.mcs.intelligence.visionkit.data.generationservice.TextForImage(parcel);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        if (this.classId == 8) {
            return new com.hihonor.mcs.intelligence.vision.generationservice.textmatch.data.TextForImage[size];
        }
        return new com.hihonor.mcs.intelligence.visionkit.data.generationservice.TextForImage[size];
    }
}
