package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator by $r8$classId: 8 makes the textmatch TextForImage, any other the visionkit one.
 */
public final class ParcelImpl$1 implements Parcelable.Creator {
    public final int $r8$classId;

    public ParcelImpl$1(int classId) {
        this.$r8$classId = classId;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        if (this.$r8$classId == 8) {
            return new com.hihonor.mcs.intelligence.vision.generationservice.textmatch.data.TextForImage(parcel);
        }
        return new com.hihonor.mcs.intelligence.visionkit.data.generationservice.TextForImage(parcel);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        if (this.$r8$classId == 8) {
            return new com.hihonor.mcs.intelligence.vision.generationservice.textmatch.data.TextForImage[size];
        }
        return new com.hihonor.mcs.intelligence.visionkit.data.generationservice.TextForImage[size];
    }
}
