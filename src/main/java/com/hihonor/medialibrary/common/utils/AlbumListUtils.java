/*
 * Provides a list of album bucket ids built once at class load, and a helper that turns a list of
 * ids into an SQL in or not in condition on relativeBucketId.
 */
package com.hihonor.medialibrary.common.utils;

import java.util.ArrayList;
import java.util.List;

public abstract class AlbumListUtils {
    /**
     * The static block fills this with 21 bucket ids, one per listed path, each computed by
     * GalleryUtils.getBucketIdByString; the initial capacity of 10 just grows.
     */
    public static final ArrayList<String> WHITE_LIST = new ArrayList<>(10);

    /**
     * Returns "" for a null or empty list. Otherwise, for example, ["3","7"] with notIn=true
     * gives "relativeBucketId not in (3,7)", and notIn=false gives " in ". Items are appended
     * exactly as given.
     */
    public static String getIdNotInRangeWhereClauseByArray(List<String> list, boolean notIn) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder("relativeBucketId");
        sb.append(notIn ? " not in " : " in ");
        int size = list.size();
        int i = 0;
        // The loop exits only through the i >= size check, which is reached after the last item's
        // closing parenthesis has been appended.
        while (true) {
            String prefix = "";
            if (i >= size) {
                return sb.toString();
            }
            // Only the first item gets the opening parenthesis, e.g. a single ["5"] becomes "(5)".
            if (i == 0) {
                prefix = "(";
            }
            sb.append(prefix);
            sb.append(list.get(i));
            // Every item but the last is followed by a comma and the last by the closing
            // parenthesis, so ["3","7"] builds "(3," and then "7)".
            sb.append(i == size - 1 ? ")" : ",");
            i++;
        }
    }

    static {
        // Entries keep this order in WHITE_LIST; the camera entry joins ConstantUtils.CAMERA_PATH
        // with /DocRectify.
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/system/media/Pre-loaded/Pictures"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/system/media/Pre-loaded/Video"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Pictures/Recover"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Download"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Pictures"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Video"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/sina/weibo/save"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/sina/weibo/weibo"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/sina/weibo/storage/photoalbum_save/weibo"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/tencent/MicroMsg/WeiXin"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/tencent/MicroMsg/WeChat"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Pictures/WeiXin"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Pictures/WeChat"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString(ConstantUtils.CAMERA_PATH + "/DocRectify"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Tencent/QQ_Images"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/QQmail"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Snapseed"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Pictures/Cooper"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Pictures/VideoEditor"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Pictures/Collage"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Pictures/FromOtherDevices"));
    }
}
