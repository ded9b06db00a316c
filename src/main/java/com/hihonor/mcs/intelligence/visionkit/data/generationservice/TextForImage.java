/*
 * Carries one text-to-image match result: the text, a float score, a negative flag and a semantic
 * string. It travels three ways: as a Parcel through writeToParcel and the Parcel constructor, as
 * a flat Bundle through convertToBundle, and back from a reply Bundle through
 * convertToVisionResult, which fills this instance in place and wraps it with a result code.
 */
package com.hihonor.mcs.intelligence.visionkit.data.generationservice;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.medialibrary.common.utils.CommonUtils;

@Keep
public class TextForImage implements Parcelable {
    /**
     * Bundle keys shared by convertToBundle and the fallback branch of convertToVisionResult;
     * writer and reader must use the same strings.
     */
    private static final String TEXT_FOR_IMAGE_RESULT_IS_NEGATIVE = "text_for_image_result_isNegative";
    private static final String TEXT_FOR_IMAGE_RESULT_SCORE = "text_for_image_result_score";
    private static final String TEXT_FOR_IMAGE_RESULT_SEMANTIC = "text_for_image_result_semantic";
    private static final String TEXT_FOR_IMAGE_RESULT_TEXT = "text_for_image_result_text";

    /**
     * Parcel and Bundle readers find this field by name to rebuild instances, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<TextForImage> CREATOR = new TextForImageCreator(15);

    private String text;

    private float score;

    private boolean isNegative;

    private String semantic;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        String text = this.text;
        String textKey = TEXT_FOR_IMAGE_RESULT_TEXT;
        bundle.putString(textKey, text);
        bundle.putFloat(TEXT_FOR_IMAGE_RESULT_SCORE, this.score);
        bundle.putBoolean(TEXT_FOR_IMAGE_RESULT_IS_NEGATIVE, this.isNegative);
        bundle.putString(TEXT_FOR_IMAGE_RESULT_SEMANTIC, this.semantic);
        return bundle;
    }

    /**
     * Fills this object and returns it, not a copy, wrapped with the code. A null bundle leaves
     * the fields untouched and gives code 101; a bundle without "resultCode" gives 0, since getInt
     * defaults to zero.
     */
    public VisionResult<TextForImage> convertToVisionResult(Bundle bundle) {
        int resultCode = 101;
        if (bundle != null) {
            // Without this loader the Bundle may not find the TextForImage class when unparcelling
            // the embedded object below.
            bundle.setClassLoader(getClass().getClassLoader());
            resultCode = bundle.getInt("resultCode");
            // An embedded object under this key wins; only when it is absent or of another type
            // are the flat keys read, where missing ones give null, 0f and false.
            Parcelable parcelable = bundle.getParcelable("image_text_match_output");
            if (parcelable instanceof TextForImage) {
                TextForImage textForImage = (TextForImage) parcelable;
                this.text = textForImage.getText();
                this.score = textForImage.getScore();
                this.semantic = textForImage.getSemantic();
                this.isNegative = textForImage.isNegative();
            } else {
                this.text = bundle.getString(TEXT_FOR_IMAGE_RESULT_TEXT);
                this.score = bundle.getFloat(TEXT_FOR_IMAGE_RESULT_SCORE);
                this.semantic = bundle.getString(TEXT_FOR_IMAGE_RESULT_SEMANTIC);
                this.isNegative = bundle.getBoolean(TEXT_FOR_IMAGE_RESULT_IS_NEGATIVE);
            }
        }
        return new VisionResult<>(resultCode, this);
    }

    public float getScore() {
        return this.score;
    }

    public String getSemantic() {
        return this.semantic;
    }

    public String getText() {
        return this.text;
    }

    public boolean isNegative() {
        return this.isNegative;
    }

    public void setNegative(boolean isNegative) {
        this.isNegative = isNegative;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setSemantic(String semantic) {
        this.semantic = semantic;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TextForImage{text='");
        sb.append(this.text);
        sb.append("', score=");
        sb.append(this.score);
        sb.append(", isNegative=");
        sb.append(this.isNegative);
        sb.append(", semantic='");
        return CommonUtils.appendAndToString(sb, this.semantic, "'}");
    }

    /**
     * Write order must match the Parcel constructor exactly (text, score, isNegative, semantic);
     * changing one side misreads every later value.
     */
    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.text);
        parcel.writeFloat(this.score);
        parcel.writeBoolean(this.isNegative);
        parcel.writeString(this.semantic);
    }

    public TextForImage(Parcel parcel) {
        this.text = parcel.readString();
        this.score = parcel.readFloat();
        this.isNegative = parcel.readBoolean();
        this.semantic = parcel.readString();
    }

    public TextForImage() {
    }

    public TextForImage(String text, float score, boolean isNegative, String semantic) {
        this.text = text;
        this.score = score;
        this.isNegative = isNegative;
        this.semantic = semantic;
    }
}
