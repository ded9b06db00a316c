/*
 * Holds one text-match result for an image: the text, its score, a negative flag and a semantic
 * string. The same four fields travel either through a Parcel, written by writeToParcel and read
 * by the Parcel constructor, or through a Bundle, written by toBundle and read by fromBundle. Each
 * pair must agree on field order or key names.
 */
package com.hihonor.mcs.intelligence.vision.generationservice.textmatch.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.hihonor.mcs.intelligence.visionkit.data.generationservice.TextForImageCreator;
import com.hihonor.medialibrary.common.utils.CommonUtils;

import java.util.Optional;

@Keep
public class TextForImage implements Parcelable
{
    /**
     * Reading from a Parcel is delegated to TextForImageCreator instead of an inline creator.
     */
    public static final Parcelable.Creator<TextForImage> CREATOR = new TextForImageCreator(8);

    private float score;

    private boolean isNegative;

    private String semantic;

    private String text;

    public TextForImage()
    {
    }

    public TextForImage(String text, float score, boolean isNegative, String semantic)
    {
        this.text = text;
        this.score = score;
        this.isNegative = isNegative;
        this.semantic = semantic;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: text, score, isNegative,
     * semantic. Reordering either side shifts every later value.
     */
    public TextForImage(Parcel parcel)
    {
        this.text = parcel.readString();
        this.score = parcel.readFloat();
        this.isNegative = parcel.readBoolean();
        this.semantic = parcel.readString();
    }

    /**
     * A null bundle gives an empty Optional. A non-null bundle always yields a value, and absent
     * keys fall back to Bundle defaults: null text and semantic, a score of 0.0f and isNegative
     * false.
     */
    public static Optional<TextForImage> fromBundle(Bundle bundle)
    {
        if (bundle == null) {
            return Optional.empty();
        }
        TextForImage textForImage = new TextForImage();
        textForImage.setText(bundle.getString("text_for_image_result_text"));
        textForImage.setScore(bundle.getFloat("text_for_image_result_score"));
        textForImage.setIsNegative(bundle.getBoolean("text_for_image_result_isNegative"));
        textForImage.setSemantic(bundle.getString("text_for_image_result_semantic"));
        return Optional.of(textForImage);
    }

    public boolean getIsNegative()
    {
        return this.isNegative;
    }

    public float getScore()
    {
        return this.score;
    }

    public String getSemantic()
    {
        return this.semantic;
    }

    public String getText()
    {
        return this.text;
    }

    public void setIsNegative(boolean isNegative)
    {
        this.isNegative = isNegative;
    }

    public void setScore(float score)
    {
        this.score = score;
    }

    public void setSemantic(String semantic)
    {
        this.semantic = semantic;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Uses the same four keys that fromBundle reads, so fromBundle(x.toBundle()) reproduces every
     * field of x.
     */
    public Bundle toBundle()
    {
        Bundle bundle = new Bundle();
        bundle.putString("text_for_image_result_text", this.text);
        bundle.putFloat("text_for_image_result_score", this.score);
        bundle.putBoolean("text_for_image_result_isNegative", this.isNegative);
        bundle.putString("text_for_image_result_semantic", this.semantic);
        return bundle;
    }

    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder("TextForImage{text='");
        stringBuilder.append(this.text);
        stringBuilder.append("', score=");
        stringBuilder.append(this.score);
        stringBuilder.append(", isNegative=");
        stringBuilder.append(this.isNegative);
        stringBuilder.append(", semantic='");
        return CommonUtils.appendAndToString(stringBuilder, this.semantic, "'}");
    }

    /**
     * flags is ignored. The field order here is the wire format that the Parcel constructor
     * expects.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(this.text);
        parcel.writeFloat(this.score);
        parcel.writeBoolean(this.isNegative);
        parcel.writeString(this.semantic);
    }
}
