/*
 * Holds the detection results for one face and converts them to and from an Android Bundle. The
 * results cover pose angles, eye states, age, gender, underage, emotion, mask, rectangles,
 * landmarks and feature vectors. convertToBundle writes each field under a fixed string key.
 * convertToVisionResult reads the same keys into a new Face and wraps it in a VisionResult, so the
 * two methods must agree on every key. On the way through, List<Float> fields become float arrays
 * and back, and the landmark rows become SizeF pairs and back. getFiveLandmarks builds five key
 * points from a 478-row landmark array when no five-point list was set, and caches them.
 */
package com.hihonor.mcs.intelligence.visionkit.data.face;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SizeF;

import androidx.annotation.Keep;

import com.hihonor.mcs.intelligence.visionkit.data.BoundingBox;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 人脸识别项
 */

@Keep
public class Face {
    /**
     * Bundle参数默认值
     */
    public static final int INVALID_VALUE = -1;
    /**
     * Tag passed to VisionLog for this class's log messages.
     */
    private static final String TAG = "Face";
    /**
     * Fewest values a landmark row must hold for getLandMarks to read its x at index 0 and y at
     * index 1.
     */
    private static final int SIZE = 2;
    /**
     * getFiveLandmarks derives points only when the landmark array has exactly this many rows, so
     * its fixed row indices 468, 473, 4, 61 and 291 are all in range.
     */
    private static final int LANDMARKS_LENGTH = 478;
    /**
     * Width of each row that setLandMarks allocates: x at index 0, y at index 1.
     */
    private static final int LANDMARKS_DIMENSIION = 2;
    /**
     * 人脸唯一标识
     */
    private int faceId = INVALID_VALUE;
    /**
     * 人脸质量评分
     */
    private float mQualityScore = INVALID_VALUE;
    /**
     * 双眼状态，-1表示无状态
     */
    private int leftEyeStatus;
    /**
     * Like leftEyeStatus, this and eyesStatus start at INVALID_VALUE in the constructor; the two
     * confidences start at 0.
     */
    private int rightEyeStatus;
    private int eyesStatus;
    private float leftEyeStatusConf;
    private float rightEyeStatusConf;

    /**
     * 五官点
     */
    private List<FaceLandmark> fiveLandmarks;
    /**
     * 头部姿态
     */
    private float mYaw = INVALID_VALUE;
    private float mPitch = INVALID_VALUE;
    private float mRoll = INVALID_VALUE;
    /**
     * 美颜区域
     */
    private Rect mFaceRectBeauty = null;
    /**
     * Goes into the Bundle only when mFaceRectBeauty is non-null, so a face without a beauty rect
     * decodes this as 0.0f.
     */
    private float faceConfidenceLevel;
    /**
     * 人脸检测评分
     */
    private float mScore = 0.0f;
    /**
     * 年龄
     */
    private int mAge = INVALID_VALUE;
    /**
     * 性别
     */
    private int mGender = INVALID_VALUE;
    private float mGenderConfidenceLevel = 0.0f;

    /**
     * Starts as an immutable empty list rather than null, so the Bundle gets a zero-length array;
     * the float[] setters replace this list instead of adding to it.
     */
    private List<Float> ageFeature = Collections.emptyList();
    private List<Float> ageProbDistribution = Collections.emptyList();
    /**
     * 是否未成年
     */
    private int mUnderage = INVALID_VALUE;
    private float mUnderageConfidenceLevel = 0.0f;
    private float emotionScore = 0.0f;
    private int emotionType = INVALID_VALUE;
    /**
     * Starts as null, unlike the age lists, so convertToBundle stores a null array until a setter
     * runs.
     */
    private List<Float> faceFeature;
    /**
     * 人脸框坐标
     */
    private Rect faceRect;

    /**
     * 人脸面积评分
     */
    private int mScoreLevel;

    /**
     * Set to INVALID_VALUE by the constructor.
     */
    private int mask;

    /**
     * Rows of [x, y] filled by setLandmarks or setLandMarks; this is the source for
     * getFiveLandmarks and for the SizeF list in the Bundle.
     */
    private float[][] landmarks478;

    /**
     * Per-landmark occlusion flags, passed through the Bundle unchanged.
     */
    private boolean[] isOcclusion;
    /**
     * Feature name mapped to its result; the constructor creates it empty, but
     * setFeatureResultInfo may put null here.
     */
    private HashMap<String, Integer> featureResultInfo;

    /**
     * Stores both a truncated integer point and the exact float point; for example (12.7, -3.4)
     * gives Point(12, -3) and PointF(12.7, -3.4).
     */
    private FaceLandmark genenrationFiveFaceLandMark(int type, float positionX, float positionY) {
        Point point = new Point((int) positionX, (int) positionY);
        final PointF positionF = new PointF(positionX, positionY);
        FaceLandmark landmark = new FaceLandmark();
        landmark.mType = type;
        landmark.mPosition = point;
        landmark.mPositionF = positionF;
        return landmark;
    }

    /**
     * Unboxes the list into a primitive array for Bundle.putFloatArray. Null elements stay 0.0f,
     * so [1.5, null, 2.0] gives {1.5, 0.0, 2.0}, and a null list gives null.
     */
    private float[] getArrayAgeFeature() {
        if (ageFeature != null) {
            float[] ages = new float[ageFeature.size()];
            for (int i = 0; i < ageFeature.size(); i++) {
                Float ageFloat = ageFeature.get(i);
                if (ageFloat != null) {
                    ages[i] = ageFloat;
                }
            }

            return ages;
        }

        return null;
    }

    /**
     * Same unboxing as getArrayAgeFeature: null elements become 0.0f and a null list gives null.
     */
    private float[] getArrayAgeProbDistribution() {
        if (ageProbDistribution != null) {
            float[] ageProbDistributions = new float[ageProbDistribution.size()];
            for (int i = 0; i < ageProbDistribution.size(); i++) {
                Float ageFloat = ageProbDistribution.get(i);
                if (ageFloat != null) {
                    ageProbDistributions[i] = ageFloat;
                }
            }

            return ageProbDistributions;
        }

        return null;
    }

    /**
     * Same unboxing; because faceFeature defaults to null, this returns null until a feature
     * vector is set.
     */
    private float[] getArrayFaceFeature() {
        if (faceFeature != null) {
            float[] faceFeatureArr = new float[faceFeature.size()];
            for (int i = 0; i < faceFeature.size(); i++) {
                Float faceFloat = faceFeature.get(i);
                if (faceFloat != null) {
                    faceFeatureArr[i] = faceFloat;
                }
            }

            return faceFeatureArr;
        }

        return null;
    }

    /**
     * Packs each [x, y] row into a SizeF, with x as width and y as height, so the pairs can travel
     * as a list in the Bundle. A null or empty array gives an empty list, never null.
     */
    private ArrayList<SizeF> getLandMarks() {
        ArrayList<SizeF> sizeFS = new ArrayList<>();
        if (landmarks478 == null || landmarks478.length == 0) {
            return sizeFS;
        }
        int landmarksSize = landmarks478.length;
        for (int j = 0; j < landmarksSize; j++) {
            // The first null or short row stops the conversion and keeps only the rows before it;
            // a null row 3 of 478 yields 3 pairs and a log line naming index 3.
            if (landmarks478[j] == null || landmarks478[j].length < SIZE) {
                VisionLog.info(TAG, "land mark data is error: " + j);
                return sizeFS;
            }
            sizeFS.add(new SizeF(landmarks478[j][0], landmarks478[j][1]));
        }
        return sizeFS;
    }

    /**
     * Inverse of getLandMarks: width goes back to x and height to y. A null or empty list leaves
     * landmarks478 as it was.
     */
    private void setLandMarks(List<SizeF> sizeFS) {
        if (sizeFS == null || sizeFS.isEmpty()) {
            VisionLog.warn(TAG, "land marks list is empty");
            return;
        }
        int length = sizeFS.size();
        // A fresh array is sized to the list, so its row count may differ from 478, and
        // getFiveLandmarks then derives nothing.
        landmarks478 = new float[length][LANDMARKS_DIMENSIION];
        for (int j = 0; j < length; j++) {
            SizeF size = sizeFS.get(j);
            landmarks478[j][0] = size.getWidth();
            landmarks478[j][1] = size.getHeight();
        }
    }

    /**
     * The List overloads store the caller's reference as given, null included; the array getters
     * then return null for a null list.
     */
    public void setAgeFeature(List<Float> ageFeature) {
        this.ageFeature = ageFeature;
    }

    public void setAgeProbDistribution(List<Float> ageProbDistribution) {
        this.ageProbDistribution = ageProbDistribution;
    }

    public void setFaceFeature(List<Float> faceFeature) {
        this.faceFeature = faceFeature;
    }

    public void setFaceRect(Rect faceRect) {
        this.faceRect = faceRect;
    }

    /**
     * A null array is ignored and keeps the previous list; otherwise the values are boxed into a
     * new list that replaces the old one. convertToVisionResult relies on this for missing keys.
     */
    public void setAgeFeature(float[] mageFeature) {
        if (mageFeature == null) {
            return;
        }
        ageFeature = new ArrayList<>(mageFeature.length);
        for (float ageFeatureFloat : mageFeature) {
            ageFeature.add(ageFeatureFloat);
        }
    }

    /**
     * Same rule as setAgeFeature(float[]): null is ignored, otherwise the list is replaced by a
     * boxed copy.
     */
    public void setAgeProbDistribution(float[] mageProbDistribution) {
        if (mageProbDistribution == null) {
            return;
        }
        ageProbDistribution = new ArrayList<>(mageProbDistribution.length);
        for (float ageProbDistributionFloat : mageProbDistribution) {
            ageProbDistribution.add(ageProbDistributionFloat);
        }
    }

    /**
     * Same rule: null is ignored, so a face decoded without this key keeps faceFeature as null.
     */
    public void setFaceFeature(float[] mfaceFeature) {
        if (mfaceFeature == null) {
            return;
        }
        faceFeature = new ArrayList<>(mfaceFeature.length);
        for (float faceFeatueFloat : mfaceFeature) {
            faceFeature.add(faceFeatueFloat);
        }
    }

    /**
     * Turns left/top/width/height into Rect edges: left 10, top 20, width 100, height 50 gives
     * Rect(10, 20, 110, 70). A null box leaves faceRect unchanged.
     */
    public void setFaceRect(BoundingBox nativelyFaceRect) {
        if (nativelyFaceRect != null) {
            int right = nativelyFaceRect.mWidth + nativelyFaceRect.mLeft;
            int buttom = nativelyFaceRect.mHeight + nativelyFaceRect.mTop;
            faceRect = new Rect(nativelyFaceRect.mLeft, nativelyFaceRect.mTop, right, buttom);
        }
    }

    /**
     * 初始化
     */
    public Face() {
        // Sets the unset markers for quality, eye states and mask, and creates the feature map
        // that addFeatureResultInfo and convertToBundle expect.
        this.mQualityScore = INVALID_VALUE;
        this.leftEyeStatus = INVALID_VALUE;
        this.rightEyeStatus = INVALID_VALUE;
        this.eyesStatus = INVALID_VALUE;
        this.leftEyeStatusConf = 0;
        this.rightEyeStatusConf = 0;
        this.mask = INVALID_VALUE;
        this.featureResultInfo = new HashMap<>();
    }

    /**
     * @param key 功能名称
     * @param features 人脸功能分析
     */
    public void addFeatureResultInfo(String key, int features) {
        // Recreates the map if setFeatureResultInfo set it to null; a repeated key overwrites the
        // earlier value.
        if (this.featureResultInfo == null) {
            this.featureResultInfo = new HashMap<>();
        }
        this.featureResultInfo.put(key, features);
    }

    /**
     * 构建数据Bundle
     *
     * @return Bundle
     */
    public Bundle convertToBundle() {
        // Every key written here is read back by convertToVisionResult, so renaming a key in one
        // method means renaming it in the other.
        Bundle bundle = new Bundle();
        bundle.putInt("face_bundle_key_face_id", getFaceId());
        bundle.putFloat("face_bundle_key_qualityScore", mQualityScore);
        // Five landmarks are written only when the list is non-empty; each one becomes a nested
        // Bundle with its type, integer point and float point.
        if (fiveLandmarks != null && !fiveLandmarks.isEmpty()) {
            final ArrayList<Bundle> bundleArrayList = new ArrayList<>();
            for (FaceLandmark fiveLandmark : fiveLandmarks) {
                Bundle fiveLandmarkBundle = new Bundle();
                fiveLandmarkBundle.putInt("face_bundle_key_five_landmark_type", fiveLandmark.mType);
                fiveLandmarkBundle.putParcelable("face_bundle_key_five_landmark_position", fiveLandmark.mPosition);
                fiveLandmarkBundle.putParcelable("face_bundle_key_landmark_positionF", fiveLandmark.mPositionF);
                bundleArrayList.add(fiveLandmarkBundle);
            }
            bundle.putParcelableArrayList("face_bundle_key_five_Landmarks", bundleArrayList);
        }
        bundle.putFloat("face_bundle_key_yaw", mYaw);
        bundle.putFloat("face_bundle_key_pitch", mPitch);
        bundle.putFloat("face_bundle_key_roll", mRoll);
        // The confidence level is stored only together with the beauty rect.
        if (mFaceRectBeauty != null) {
            bundle.putParcelable("face_bundle_key_faceRectBeauty", mFaceRectBeauty);
            bundle.putFloat("face_bundle_face_rect_confidence_level", faceConfidenceLevel);
        }
        if (faceRect != null) {
            bundle.putParcelable("face_bundle_key_Face_Rect", faceRect);
        }
        bundle.putFloat("face_bundle_key_score", mScore);
        bundle.putInt("face_bundle_key_age", mAge);
        bundle.putInt("face_bundle_key_underage", mUnderage);
        bundle.putFloat("face_bundle_key_underageConfidenceLevel", mUnderageConfidenceLevel);
        bundle.putInt("face_bundle_key_gender", mGender);
        bundle.putFloat("face_bundle_key_genderConfidenceLevel", mGenderConfidenceLevel);
        bundle.putFloat("face_bundle_key_emotion", emotionScore);
        bundle.putInt("face_bundle_key_emotion_type", emotionType);
        bundle.putInt("face_bundle_key_mask", mask);
        bundle.putInt("face_bundle_key_left_eye_status", leftEyeStatus);
        bundle.putInt("face_bundle_key_right_eye_status", rightEyeStatus);
        bundle.putInt("face_bundle_eye_status", eyesStatus);
        bundle.putFloat("face_bundle_key_left_eye_status_conf", leftEyeStatusConf);
        bundle.putFloat("face_bundle_key_right_eye_status_conf", rightEyeStatusConf);
        // Always stored; it is an empty list when landmarks478 is missing or its first row is bad.
        bundle.putParcelableArrayList("face_bundle_land_marks", (ArrayList) getLandMarks());
        float[] faceFeaturesArr = getArrayFaceFeature();
        bundle.putFloatArray("face_bundle_face_feature", faceFeaturesArr);
        boolean[] isOcclusionArray = getIsOcclusion();
        bundle.putBooleanArray("face_bundle_land_mark_occlusion", isOcclusionArray);
        // HashMap is Serializable, so the map goes in as is, null included.
        bundle.putSerializable("face_bundle_feature_result", featureResultInfo);
        bundle.putFloatArray("face_bundle_age_feature", getArrayAgeFeature());
        bundle.putFloatArray("face_bundle_age_prob_distribution", getArrayAgeProbDistribution());
        bundle.putInt("face_bundle_score_level", mScoreLevel);
        return bundle;
    }

    /**
     * 将bundle数据封装成VisionResult数据
     *
     * @param bundle 数据bundle
     * @return VisionResult数据
     */
    public VisionResult<Face> convertToVisionResult(Bundle bundle) {
        // Result code 101 means the bundle was null; code 0 means it was decoded.
        final VisionResult<Face> faceResult = new VisionResult<>();
        if (bundle == null) {
            faceResult.setResultCode(101);
            return faceResult;
        }

        // Decodes into a new Face, so the receiver's own fields are neither read nor changed.
        Face resultFace = new Face();
        // The face id and emotion type fall back to INVALID_VALUE when missing. Most other int and
        // float keys fall back to 0, and score level to 1, so a missing key can decode differently
        // from the constructor defaults; for example, missing quality gives 0, not -1.
        resultFace.setFaceId(bundle.getInt("face_bundle_key_face_id", INVALID_VALUE));
        resultFace.setQualityScore(bundle.getFloat("face_bundle_key_qualityScore"));
        // An element that is not a Bundle is passed on as null, which yields no landmark, so it is
        // skipped. The list is set even if it ends up empty.
        ArrayList<Parcelable> fiveLandmarkParcelList = bundle.getParcelableArrayList("face_bundle_key_five_Landmarks");
        if (fiveLandmarkParcelList != null && !fiveLandmarkParcelList.isEmpty()) {
            ArrayList<FaceLandmark> list = new ArrayList<>();
            for (Parcelable fiveLandmarkParcel : fiveLandmarkParcelList) {
                Bundle fiveLandmarkBundle = null;
                if (fiveLandmarkParcel instanceof Bundle) {
                    fiveLandmarkBundle = (Bundle) fiveLandmarkParcel;
                }
                FaceLandmark faceLandmark = convertFaceLandmarkFromBundle(fiveLandmarkBundle);
                if (faceLandmark != null) {
                    list.add(faceLandmark);
                }
            }
            resultFace.setFiveLandmarks(list);
        }
        resultFace.setYaw(bundle.getFloat("face_bundle_key_yaw"));
        resultFace.setPitch(bundle.getFloat("face_bundle_key_pitch"));
        resultFace.setRoll(bundle.getFloat("face_bundle_key_roll"));
        // A missing key gives null, so the rect stays null.
        resultFace.setFaceRectBeauty((Rect) bundle.getParcelable("face_bundle_key_faceRectBeauty"));
        resultFace.setFaceRect((Rect) bundle.getParcelable("face_bundle_key_Face_Rect"));
        resultFace.setFaceConfidenceLevel(bundle.getFloat("face_bundle_face_rect_confidence_level", 0.0f));
        resultFace.setScore(bundle.getFloat("face_bundle_key_score"));
        resultFace.setAge(bundle.getInt("face_bundle_key_age"));
        resultFace.setUnderage(bundle.getInt("face_bundle_key_underage"));
        resultFace.setUnderageConfidenceLevel(bundle.getFloat("face_bundle_key_underageConfidenceLevel"));
        resultFace.setGender(bundle.getInt("face_bundle_key_gender"));
        resultFace.setGenderConfidenceLevel(bundle.getFloat("face_bundle_key_genderConfidenceLevel"));
        resultFace.setEmotionScore(bundle.getFloat("face_bundle_key_emotion"));
        resultFace.setEmotionType(bundle.getInt("face_bundle_key_emotion_type", INVALID_VALUE));
        resultFace.setMask(bundle.getInt("face_bundle_key_mask"));
        resultFace.setLeftEyeStatus(bundle.getInt("face_bundle_key_left_eye_status"));
        resultFace.setRightEyeStatus(bundle.getInt("face_bundle_key_right_eye_status"));
        resultFace.setEyesStatus(bundle.getInt("face_bundle_eye_status"));
        resultFace.setLeftEyeStatusConf(bundle.getFloat("face_bundle_key_left_eye_status_conf", 0.0f));
        resultFace.setRightEyeStatusConf(bundle.getFloat("face_bundle_key_right_eye_status_conf", 0.0f));
        // setLandMarks ignores a null or empty list, so landmarks478 then stays null.
        resultFace.setLandMarks((List) bundle.getParcelableArrayList("face_bundle_land_marks"));
        resultFace.setIsOcclusion(bundle.getBooleanArray("face_bundle_land_mark_occlusion"));
        // The float[] setters ignore null, so a missing key leaves faceFeature null and the age
        // lists at their empty defaults.
        resultFace.setFaceFeature(bundle.getFloatArray("face_bundle_face_feature"));
        Serializable serializable = bundle.getSerializable("face_bundle_feature_result");
        // Only a HashMap is accepted; anything else keeps the empty map from the constructor.
        if (serializable instanceof HashMap) {
            resultFace.setFeatureResultInfo((HashMap) serializable);
        }
        resultFace.setAgeFeature(bundle.getFloatArray("face_bundle_age_feature"));
        resultFace.setAgeProbDistribution(bundle.getFloatArray("face_bundle_age_prob_distribution"));
        resultFace.setScoreLevel(bundle.getInt("face_bundle_score_level", 1));
        faceResult.setResultCode(0);
        faceResult.setResult(resultFace);
        return faceResult;
    }

    /**
     * 根据bundle生成五官点信息
     *
     * @param fiveLandmarkBundle 五官点Bundle
     * @return 五官点信息
     */
    private FaceLandmark convertFaceLandmarkFromBundle(Bundle fiveLandmarkBundle) {
        // Returns null for a null bundle. A missing type key reads as 0, and missing positions
        // read as null.
        FaceLandmark faceLandmark = null;
        if (fiveLandmarkBundle != null) {
            faceLandmark = new FaceLandmark();
            faceLandmark.mType = INVALID_VALUE;
            faceLandmark.mType = fiveLandmarkBundle.getInt("face_bundle_key_five_landmark_type");
            faceLandmark.mPosition = (Point) fiveLandmarkBundle.getParcelable("face_bundle_key_five_landmark_position");
            faceLandmark.mPositionF = (PointF) fiveLandmarkBundle.getParcelable("face_bundle_key_landmark_positionF");
        }

        return faceLandmark;
    }

    /**
     * @param scale 缩放比例
     */
    public void doScale(float scale) {
        // Scales the integer positions of the five landmarks in place and truncates; at scale 0.5,
        // (101, 57) becomes (50, 28). mPositionF, both rects and landmarks478 are left alone. The
        // field is read directly, so nothing is derived here when it is null.
        if (this.fiveLandmarks != null) {
            for (FaceLandmark fiveLandmark : this.fiveLandmarks) {
                Point position = fiveLandmark.mPosition;
                if (position != null) {
                    position.x = (int) (position.x * scale);
                    position.y = (int) (position.y * scale);
                }
            }
        }
    }

    /**
     * 返回年龄
     *
     * @return 年龄
     */
    public int getAge() {
        return mAge;
    }

    /**
     * getAgeFeature
     *
     * @return List<Float>
     */
    public List<Float> getAgeFeature() {
        // Returns the stored list itself, which may be the immutable empty default.
        return ageFeature;
    }

    /**
     * getAgeProbDistribution
     *
     * @return List<Float>
     */
    public List<Float> getAgeProbDistribution() {
        return ageProbDistribution;
    }

    /**
     * 表情评分
     *
     * @return 表情评分
     */
    public float getEmotionScore() {
        return emotionScore;
    }

    /**
     * 表情类型
     *
     * @return 表情类型
     */
    public int getEmotionType() {
        return emotionType;
    }

    /**
     * 双眼状态
     *
     * @return 双眼状态
     */
    public int getEyesStatus() {
        return this.eyesStatus;
    }

    /**
     * 人脸框置信度
     *
     * @return 置信度
     */
    public float getFaceConfidenceLevel() {
        return faceConfidenceLevel;
    }

    /**
     * 人脸特征
     *
     * @return faceFeature
     */
    public List<Float> getFaceFeature() {
        return faceFeature;
    }

    /**
     * 人脸唯一标识，能区分图像中不同的人
     *
     * @return faceId
     */
    public int getFaceId() {
        return this.faceId;
    }

    /**
     * 获取人脸框坐标
     *
     * @return boundingBox
     */
    public BoundingBox getFaceRect() {
        // Turns Rect edges back into left/top/width/height, so Rect(10, 20, 110, 70) gives width
        // 100 and height 50. A new box is made on each call, so editing it does not change
        // faceRect.
        if (this.faceRect == null) {
            return null;
        }

        int left = faceRect.left;
        int top = faceRect.top;
        int width = faceRect.right - faceRect.left;
        int height = faceRect.bottom - faceRect.top;
        BoundingBox faceRectBoudingBox = new BoundingBox();
        faceRectBoudingBox.mLeft = left;
        faceRectBoudingBox.mTop = top;
        faceRectBoudingBox.mWidth = width;
        faceRectBoudingBox.mHeight = height;
        return faceRectBoudingBox;
    }

    /**
     * 返回美颜区域
     *
     * @return 美颜区域
     */
    public Rect getFaceRectBeauty() {
        return mFaceRectBeauty;
    }

    /**
     * 人脸功能列表
     *
     * @return 人脸功能列表
     */
    public HashMap<String, Integer> getFeatureResultInfo() {
        // Returns the internal map, so changes to it change this Face.
        return featureResultInfo;
    }

    /**
     * 返回五官点信息集合
     *
     * @return List FaceLandmark
     */
    public List<FaceLandmark> getFiveLandmarks() {
        // The points are derived only once: after caching, a later setLandmarks does not refresh
        // them unless setFiveLandmarks(null) clears the cache. With no landmarks, or any row count
        // other than 478, this returns null.
        if (fiveLandmarks == null) {
            if (landmarks478 == null || landmarks478.length != LANDMARKS_LENGTH) {
                return fiveLandmarks;
            }

            // Fixed rows are mapped to types 0 to 4 in this order: 468, 473, 4, 61, 291. The list
            // order matches the type values.
            float[] rightEye = landmarks478[468];
            FaceLandmark rightEyePoint = genenrationFiveFaceLandMark(0, rightEye[0], rightEye[1]);
            float[] leftEye = landmarks478[473];
            FaceLandmark leftEyePoint = genenrationFiveFaceLandMark(1, leftEye[0], leftEye[1]);
            float[] noseCenter = landmarks478[4];
            FaceLandmark noseCenterPoint = genenrationFiveFaceLandMark(2, noseCenter[0], noseCenter[1]);
            float[] mouthLeftCorner = landmarks478[61];
            FaceLandmark mouthLeftCornerPoint = genenrationFiveFaceLandMark(3, mouthLeftCorner[0], mouthLeftCorner[1]);
            float[] mouthRightCorner = landmarks478[291];
            FaceLandmark mouthRightCornerPoint = genenrationFiveFaceLandMark(4, mouthRightCorner[0],
                    mouthRightCorner[1]);
            fiveLandmarks = new ArrayList<>();
            fiveLandmarks.add(rightEyePoint);
            fiveLandmarks.add(leftEyePoint);
            fiveLandmarks.add(noseCenterPoint);
            fiveLandmarks.add(mouthLeftCornerPoint);
            fiveLandmarks.add(mouthRightCornerPoint);
        }
        return fiveLandmarks;
    }

    /**
     * 返回性别
     *
     * @return 性别
     */
    public int getGender() {
        return mGender;
    }

    /**
     * getGenderConfidenceLevel
     *
     * @return float
     */
    public float getGenderConfidenceLevel() {
        return mGenderConfidenceLevel;
    }

    /**
     * Returns the stored array itself.
     */
    public boolean[] getIsOcclusion() {
        return isOcclusion;
    }

    /**
     * Returns the stored array itself, which is null until a landmark setter runs.
     */
    public float[][] getLandmarks() {
        return landmarks478;
    }

    /**
     * 左眼状态
     *
     * @return 左眼状态
     */
    public int getLeftEyeStatus() {
        return leftEyeStatus;
    }

    /**
     * getLeftEyeStatusConf
     *
     * @return float
     */
    public float getLeftEyeStatusConf() {
        return leftEyeStatusConf;
    }

    public int getMask() {
        return mask;
    }

    /**
     * 返回俯仰角
     *
     * @return 俯仰角
     */
    public float getPitch() {
        return mPitch;
    }

    /**
     * 质量分数
     *
     * @return float
     */
    public float getQualityScore() {
        return this.mQualityScore;
    }

    /**
     * 获取人脸框
     *
     * @return rect
     */
    public Rect getRectFaceRect() {
        // Returns the stored Rect itself, unlike getFaceRect, which builds a new box.
        return faceRect;
    }

    /**
     * 右眼状态
     *
     * @return 右眼状态
     */
    public int getRightEyeStatus() {
        return rightEyeStatus;
    }

    /**
     * getRightEyeStatusConf
     *
     * @return float
     */
    public float getRightEyeStatusConf() {
        return rightEyeStatusConf;
    }

    /**
     * 返回滚动角
     *
     * @return 滚动角
     */
    public float getRoll() {
        return mRoll;
    }

    /**
     * 返回人脸分数
     *
     * @return 人脸分数
     */
    public float getScore() {
        return mScore;
    }

    /**
     * 人脸面积评分
     *
     * @return 评分
     */
    public int getScoreLevel() {
        return mScoreLevel;
    }

    /**
     * 获取未成年识别结果
     *
     * @return 是否未成年
     */
    public int getUnderage() {
        return mUnderage;
    }

    /**
     * 获取未成年识别置信度
     *
     * @return 未成年识别置信度
     */
    public float getUnderageConfidenceLevel() {
        return mUnderageConfidenceLevel;
    }

    /**
     * 返回偏航角
     *
     * @return 偏航角
     */
    public float getYaw() {
        return mYaw;
    }

    public void setAge(int age) {
        this.mAge = age;
    }

    public void setEmotionScore(float emotionScore) {
        this.emotionScore = emotionScore;
    }

    public void setEmotionType(int emotionType) {
        this.emotionType = emotionType;
    }

    public void setEyesStatus(int eyesStatus) {
        this.eyesStatus = eyesStatus;
    }

    public void setFaceConfidenceLevel(float faceConfidenceLevel) {
        this.faceConfidenceLevel = faceConfidenceLevel;
    }

    public void setFaceId(final int faceId) {
        this.faceId = faceId;
    }

    public void setFaceRectBeauty(Rect faceRectBeauty) {
        this.mFaceRectBeauty = faceRectBeauty;
    }

    /**
     * Null is allowed here; addFeatureResultInfo recreates the map, and convertToBundle stores
     * null.
     */
    public void setFeatureResultInfo(HashMap<String, Integer> features) {
        this.featureResultInfo = features;
    }

    /**
     * Setting null lets getFiveLandmarks derive the points again from landmarks478.
     */
    public void setFiveLandmarks(List<FaceLandmark> landmarks) {
        this.fiveLandmarks = landmarks;
    }

    public void setGender(int gender) {
        this.mGender = gender;
    }

    public void setGenderConfidenceLevel(float genderConfidenceLevel) {
        this.mGenderConfidenceLevel = genderConfidenceLevel;
    }

    public void setIsOcclusion(boolean[] isOcclusion) {
        this.isOcclusion = isOcclusion;
    }

    /**
     * Stores the array by reference; five points cached earlier by getFiveLandmarks are not
     * rebuilt.
     */
    public void setLandmarks(float[][] landmarks478) {
        this.landmarks478 = landmarks478;
    }

    public void setLeftEyeStatus(int leftEyeStatus) {
        this.leftEyeStatus = leftEyeStatus;
    }

    public void setLeftEyeStatusConf(float leftEyeStatusConf) {
        this.leftEyeStatusConf = leftEyeStatusConf;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    /**
     * 设置人脸俯仰角
     *
     * @param pitch 参数
     */
    public void setPitch(float pitch) {
        this.mPitch = pitch;
    }

    /**
     * 设置人脸质量分数
     *
     * @param qualityScore 参数
     */
    public void setQualityScore(float qualityScore) {
        this.mQualityScore = qualityScore;
    }

    public void setRightEyeStatus(int rightEyeStatus) {
        this.rightEyeStatus = rightEyeStatus;
    }

    public void setRightEyeStatusConf(float rightEyeStatusConf) {
        this.rightEyeStatusConf = rightEyeStatusConf;
    }

    /**
     * 设置人脸滚动角
     *
     * @param roll 参数
     */
    public void setRoll(float roll) {
        this.mRoll = roll;
    }

    /**
     * 设置人脸分数
     *
     * @param score 参数
     */
    public void setScore(float score) {
        this.mScore = score;
    }

    public void setScoreLevel(int scoreLevel) {
        this.mScoreLevel = scoreLevel;
    }

    public void setUnderage(int underage) {
        this.mUnderage = underage;
    }

    public void setUnderageConfidenceLevel(float underageConfidenceLevel) {
        this.mUnderageConfidenceLevel = underageConfidenceLevel;
    }

    /**
     * 设置人脸偏航角
     *
     * @param yaw 参数
     */
    public void setYaw(float yaw) {
        this.mYaw = yaw;
    }

    /**
     * 人脸五官点
     */
    public static final class FaceLandmark {
        /**
         * 人脸点坐标
         */
        public Point mPosition;
        /**
         * 人脸点坐标浮点类型
         */
        public PointF mPositionF;
        /**
         * 人脸五官点类型
         */
        public int mType;
    }
}
