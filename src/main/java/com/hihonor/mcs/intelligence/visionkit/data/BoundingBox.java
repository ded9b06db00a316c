/*
 * Carries an integer rectangle (left, top, width, height) across processes as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must handle the four ints in the same order, because
 * Parcel fields are positional and carry no names.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 识别物体的边界框结构体
 *
 */
public final class BoundingBox implements Parcelable {

    /**
     * 定义Parcelable的描述符
     */
    public static final Parcelable.Creator<BoundingBox> CREATOR =
            new Creator<BoundingBox>() {

                @Override
                public BoundingBox createFromParcel(Parcel src) {
                    BoundingBox boundingBox = new BoundingBox();
                    // 将boundingBox属性还原
                    boundingBox.mLeft = src.readInt();
                    boundingBox.mTop = src.readInt();
                    boundingBox.mWidth = src.readInt();
                    boundingBox.mHeight = src.readInt();
                    return boundingBox;
                }

                @Override
                public BoundingBox[] newArray(int size) {
                    return new BoundingBox[size];
                }
            };

    public int mLeft;
    public int mTop;
    public int mWidth;
    public int mHeight;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Example: left 10, top 20, width 30, height 40 prints "{L=10, T=20, W=30, H=40}".
        return "{L=" + mLeft + ", T=" + mTop + ", W=" + mWidth + ", H=" + mHeight + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 将boundingBox属性写入Parcel
        dest.writeInt(mLeft);
        dest.writeInt(mTop);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }
}
