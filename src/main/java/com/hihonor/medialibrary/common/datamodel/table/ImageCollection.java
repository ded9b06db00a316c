/*
 * Row model for the image_collection table: the constructor copies the cursor's current row into
 * fields by matching each column name, so any projection works and a column that is absent leaves
 * its field at the default. Four face_rect_* columns fill one RectF, and toString reports only
 * hash and category.
 */
package com.hihonor.medialibrary.common.datamodel.table;

import android.database.Cursor;
import android.graphics.RectF;
import android.net.Uri;

import com.hihonor.medialibrary.common.provider.MergedMedia;

/**
 * Image collection media table
 * 智慧相册表
 *
 */
public final class ImageCollection {
    /**
     * URI
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath("image_collection").
        build();

    /**
     * 最大人脸框的比例
     */
    public final RectF mMaxFaceRect = new RectF();

    /**
     * face_rect_left
     */
    public static final String ALBUM_RECT_LEFT = "face_rect_left";

    /**
     * face_rect_top
     */
    public static final String ALBUM_RECT_TOP = "face_rect_top";

    /**
     * face_rect_right
     */
    public static final String ALBUM_RECT_RIGHT = "face_rect_right";

    /**
     * face_rect_bottom
     */
    public static final String ALBUM_RECT_BOTTOM = "face_rect_bottom";

    private final static String ORIENTATION = "orientation";
    private final static String PICTURE_SCORE = "picture_score";
    /**
     * The column read into mVersion is update_flag, not one named version.
     */
    private final static String VERSION = "update_flag";
    private final static String SUB_LABEL = "sub_label";
    private final static String WIDTH = "width";
    private final static String HEIGHT = "height";
    private final static String TOTAL_FACE = "total_face";
    private final static String PROB = "prob";
    private final static String CATAGORY_ID = "category_id";
    private final static String ROWID = "_id";
    private final static String HASH = "hash";

    /**
     * Read from the prob column as a float; 0 when the projection lacks it.
     */
    public float mProb;

    public int mVersion;

    public int mCategoryId;

    /**
     * Image collection media 表对应hash字段
     */
    public String mHash;

    /**
     * Null when the projection has no sub_label column; a NULL value in that column becomes the
     * text "null" through String.valueOf.
     */
    public String mSubLabel;

    /**
     * Instantiates a new Image collection.
     *
     * @param cursor       the cursor
     */
    public ImageCollection(Cursor cursor) {
        // Reads the row the cursor currently points to, so the caller must move it onto a row
        // first; walking every column means extra or unknown columns are ignored.
        int columnCount = cursor.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            String columnName = cursor.getColumnName(i);
            switch (columnName) {
                case ROWID:
                    cursor.getInt(i);
                    break;
                case HASH:
                    mHash = cursor.getString(i);
                    break;
                case TOTAL_FACE:
                    cursor.getInt(i);
                    break;
                case ALBUM_RECT_LEFT:
                    // Each edge is set on its own; edges whose column is missing from the
                    // projection stay 0.
                    mMaxFaceRect.left = cursor.getFloat(i);
                    break;
                case ALBUM_RECT_RIGHT:
                    mMaxFaceRect.right = cursor.getFloat(i);
                    break;
                case ALBUM_RECT_TOP:
                    mMaxFaceRect.top = cursor.getFloat(i);
                    break;
                case ALBUM_RECT_BOTTOM:
                    mMaxFaceRect.bottom = cursor.getFloat(i);
                    break;
                case CATAGORY_ID:
                    mCategoryId = cursor.getInt(i);
                    break;
                case SUB_LABEL:
                    mSubLabel = String.valueOf(cursor.getString(i));
                    break;
                case VERSION:
                    mVersion = cursor.getInt(i);
                    break;
                case PICTURE_SCORE:
                    cursor.getInt(i);
                    break;
                case ORIENTATION:
                    cursor.getInt(i);
                    break;
                case PROB:
                    mProb = cursor.getFloat(i);
                    break;
                case WIDTH:
                    cursor.getInt(i);
                    break;
                case HEIGHT:
                    cursor.getInt(i);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Prints only hash and category; rect, prob, version and sub label are left out.
     */
    @Override
    public String toString() {
        return "hash:" + mHash + ", category: " + mCategoryId;
    }
}
