/*
 * Builds a quoted SQL IN-list of bucket ids once, when the class loads, covering the camera folder
 * and four chat-app picture folders, and exposes it as AI_SYNC_BUCKET_SET for use in queries.
 */
package com.hihonor.medialibrary.common.utils;

public abstract class StoryAlbumFeatureUtils {
    public static final String AI_SYNC_BUCKET_SET;

    static {
        // Each id comes from GalleryUtils.getBucketId on a relative folder path and is turned into
        // a string, so it can be quoted as a text value in the list.
        String cameraBucketId = String.valueOf(GalleryUtils.getBucketId("/DCIM/Camera"));
        String weixinBucketId = String.valueOf(GalleryUtils.getBucketId("/tencent/MicroMsg/WeiXin"));
        String weixinBucketId2 = String.valueOf(GalleryUtils.getBucketId("/tencent/MicroMsg/WeChat"));
        String weixinBucketId3 = String.valueOf(GalleryUtils.getBucketId("/Pictures/WeiXin"));
        String weixinBucketId4 = String.valueOf(GalleryUtils.getBucketId("/Pictures/WeChat"));
        // SQL IN-list of the bucket ids, e.g. ('1','2','3','4','5')
        StringBuilder builder = new StringBuilder("('");
        builder.append(cameraBucketId);
        builder.append("','");
        builder.append(weixinBucketId);
        builder.append("','");
        builder.append(weixinBucketId2);
        builder.append("','");
        builder.append(weixinBucketId3);
        builder.append("','");
        builder.append(weixinBucketId4);
        builder.append("')");
        AI_SYNC_BUCKET_SET = builder.toString();
    }
}
