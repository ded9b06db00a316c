/*
 * Carries a composition recommendation, made of a list of bounding boxes and a shallow
 * depth-of-field flag, across process boundaries through Parcel and Bundle. writeToParcel and the
 * Parcel constructor must keep the same field order: the list first, then one byte for the flag.
 * convertToBundle packs both fields under its own keys. convertToVisionResult reads a different
 * layout: a "resultCode" int and a CompositionResult under "image_composition_output". It copies
 * that nested object's fields into this instance and wraps this instance in a VisionResult.
 */
package com.hihonor.mcs.intelligence.visionkit.data.composition;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.mcs.intelligence.visionkit.data.BoundingBox;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：图片构图推荐结果
 *
 */
@Keep
public class CompositionResult implements Parcelable {
    private static final String TAG = "CompositionResult";

    private static final String BUNDLE_KEY_BOUNDING_BOX = "boundingBox";

    private static final String BUNDLE_KEY_IS_DEPTH_OF_FILED = "isDepthOfFiled";

    /**
     * Parcel and Bundle use this creator to rebuild instances, and it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CompositionResult> CREATOR =
        new Parcelable.Creator<CompositionResult>() {
            @NonNull
            @Override
            public CompositionResult createFromParcel(Parcel input) {
                return new CompositionResult(input);
            }

            @Nullable
            @Override
            public CompositionResult[] newArray(int size) {
                return new CompositionResult[size];
            }
        };

    /**
     * 构图推荐结果包含的区域。
     */
    private List<BoundingBox> boundingBoxList;

    /**
     * 是否属于浅景深图片
     * true： 表示属于浅景深图片；
     * false: 表示不属于浅景深图片
     */
    private boolean isDepthOfFiled;


    public CompositionResult() {
    }

    /**
     * Parcelable的读包括的顺序必须和写的顺序一致。
     */
    public CompositionResult(Parcel in) {
        // Reads the list written by writeTypedList, so a null list written on the other side comes
        // back as null.
        boundingBoxList = in.createTypedArrayList(BoundingBox.CREATOR);
        // Any nonzero byte reads as true, matching the 1/0 written in writeToParcel.
        isDepthOfFiled = in.readByte() != 0;
    }

    /**
     * The flag stays false with this constructor.
     */
    public CompositionResult(List<BoundingBox> boundingBoxList) {
        this.boundingBoxList = boundingBoxList;
    }

    @NonNull
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        // The cast requires the stored list to be an ArrayList or null; another List
        // implementation, such as one from Collections.emptyList(), throws ClassCastException
        // here.
        bundle.putParcelableArrayList(BUNDLE_KEY_BOUNDING_BOX, (ArrayList<? extends Parcelable>) boundingBoxList);
        bundle.putBoolean(BUNDLE_KEY_IS_DEPTH_OF_FILED, isDepthOfFiled);
        return bundle;
    }

    @NonNull
    public VisionResult<CompositionResult> convertToVisionResult(@Nullable Bundle bundle) {
        int resultCode;
        if (null != bundle) {
            // The class loader must be set so the nested CompositionResult and its BoundingBox
            // entries can be unparceled.
            bundle.setClassLoader(CompositionResult.class.getClassLoader());
            // getInt yields 0 when the key is absent.
            resultCode = bundle.getInt("resultCode");
            Parcelable outputParcelable = bundle.getParcelable("image_composition_output");
            // If the entry is missing or of another type, the fields keep their previous values,
            // but the code read from the bundle is still returned.
            if (outputParcelable instanceof CompositionResult) {
                this.boundingBoxList = ((CompositionResult) outputParcelable).getBoundingBoxList();
                this.isDepthOfFiled = ((CompositionResult) outputParcelable).isDepthOfFiled();
            } else {
                VisionLog.error(TAG, "parcelable is not CompositionResult");
            }
        } else {
            VisionLog.error(TAG, "bundle isn null");
            // 101 is returned as the code when there is no bundle, and this instance is left
            // unchanged.
            resultCode = 101;
        }
        // The caller's own object is both mutated and placed in the result, not a copy.
        return new VisionResult<>(resultCode, this);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order must match the reads in CompositionResult(Parcel).
        out.writeTypedList(boundingBoxList);
        out.writeByte(isDepthOfFiled ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<BoundingBox> getBoundingBoxList() {
        return boundingBoxList;
    }

    public void setBoundingBoxList(List<BoundingBox> boundingBoxList) {
        this.boundingBoxList = boundingBoxList;
    }

    public boolean isDepthOfFiled() {
        return isDepthOfFiled;
    }

    public void setDepthOfFiled(boolean depthOfFiled) {
        isDepthOfFiled = depthOfFiled;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("CompositionResult{");
        // A null list adds no entries, and each null entry prints as "null," followed by the ";"
        // separator.
        if (null != boundingBoxList) {
            for (BoundingBox boundingBox : boundingBoxList) {
                if (null == boundingBox) {
                    sb.append("null,");
                } else {
                    sb.append(boundingBox.toString());
                }
                sb.append(";");
            }
        }
        sb.append("isDepthOfFiled: ").append(isDepthOfFiled).append(".");
        return sb.toString();
    }
}
