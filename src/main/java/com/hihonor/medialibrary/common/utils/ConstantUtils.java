package com.hihonor.medialibrary.common.utils;

import android.os.Environment;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.gson.stream.JsonToken$EnumUnboxingLocalUtility;
import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.medialibrary.R;
import com.hihonor.medialibrary.common.file.File;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class ConstantUtils {
    /**
     * The camera folder can be overridden by the "msc.camera.directory" system property;
     * "/DCIM/Camera" is used when it is unset.
     */
    public static final String CAMERA_PATH = SystemPropertiesEx.get("msc.camera.directory", "/DCIM/Camera");

    /**
     * Bucket id of the relative hidden-album path, held as a string. It must match the
     * "/Pictures/hiddenAlbum" entry registered below for the hidden album's name.
     */
    public static final String GALLERY_HIDE_RELATIVE_BUCKET_ID = String.valueOf(
            GalleryUtils.getBucketId("/Pictures/hiddenAlbum"));

    /**
     * Maps the bucket ids of a few well-known relative folders to fixed keys such as
     * "default-album-1". A key stays the same even if the localized album name changes.
     */
    public static final SparseArray ALBUM_BUCKET_ID_NAME_ARRAY = new SparseArray();

    /**
     * Maps a folder's bucket id to the string resource used as its display name. Several folders
     * share one resource, so they show the same album name.
     */
    public static final SparseIntArray sAlbumNameResIds;

    static {
        int bucketId = GalleryUtils.getBucketId("/DCIM/Camera");
        int bucketId2 = GalleryUtils.getBucketId("/Pictures/Screenshots");
        int bucketId3 = GalleryUtils.getBucketId("/tencent/QQ_Images");
        int bucketId4 = GalleryUtils.getBucketId("/tencent/MicroMsg/WeiXin");
        int bucketId5 = GalleryUtils.getBucketId("/sina/weibo/weibo");
        sAlbumNameResIds = new SparseIntArray(64);
        HashMap hashMap = new HashMap(16);
        ALBUM_BUCKET_ID_NAME_ARRAY.put(bucketId, "default-album-1");
        ALBUM_BUCKET_ID_NAME_ARRAY.put(bucketId2, "default-album-2");
        ALBUM_BUCKET_ID_NAME_ARRAY.put(bucketId3, "default-album-101");
        ALBUM_BUCKET_ID_NAME_ARRAY.put(bucketId4, "default-album-102");
        ALBUM_BUCKET_ID_NAME_ARRAY.put(bucketId5, "default-album-103");
        hashMap.put("default-album-1", "Camera");
        hashMap.put("default-album-2", "Screenshots");
        SparseIntArray sparseIntArray = sAlbumNameResIds;
        JsonToken$EnumUnboxingLocalUtility.m("/", sparseIntArray, R.string.external_storage_multi_root_directory, "/DCIM/Camera", R.string.folder_camera);
        sAlbumNameResIds.put(GalleryUtils.getBucketId("/Pictures/Screenshots"), R.string.screenshots);
        StringBuilder sb = new StringBuilder();
        // The preload directory is looked up once and cached in GalleryUtils. If it was already
        // set, the file-system search is skipped and the cached value is used.
        if (GalleryUtils.sPreloadMediaDirectory == null) {
            ArrayList arrayList = getCustMediaDirs();
            // This is the default. It stays in place when no candidate contains a "Pre-loaded"
            // directory.
            GalleryUtils.sPreloadMediaDirectory = "/system/media/Pre-loaded";
            int size = arrayList.size();
            for (int index = 0; index < size; index++) {
                File file = new File(JsonToken$EnumUnboxingLocalUtility.m(new StringBuilder(),
                        (String) arrayList.get(index), "/Pre-loaded"));
                // The first candidate in list order that has an existing "Pre-loaded" directory
                // wins.
                if (file.exists() && file.isDirectory()) {
                    String mediaDir = (String) arrayList.get(index);
                    GalleryUtils.sPreloadMediaDirectory = JsonToken$EnumUnboxingLocalUtility.m(new StringBuilder(),
                            mediaDir, "/Pre-loaded");
                    break;
                }
            }
        }
        // Unlike the other entries, this key comes from an absolute path built from the preload
        // directory, for example "/system/media/Pre-loaded/Pictures".
        sAlbumNameResIds.put(GalleryUtils.getBucketId(sb.append(GalleryUtils.sPreloadMediaDirectory).append("/Pictures").toString()), R.string.preset_pictures);
        SparseIntArray albumNameResIds = sAlbumNameResIds;
        JsonToken$EnumUnboxingLocalUtility.m("/download", albumNameResIds, R.string.folder_download, "/Imported", R.string.folder_imported);
        JsonToken$EnumUnboxingLocalUtility.m("/EditedOnlinePhotos", albumNameResIds, R.string.folder_edited_online_photos, "/CloudPicture", R.string.photoshare_download);
        JsonToken$EnumUnboxingLocalUtility.m("/tencent/QQ_Images", albumNameResIds, R.string.folder_qq_images, "/tencent/QQ_Favorite", R.string.folder_qq_favorite);
        JsonToken$EnumUnboxingLocalUtility.m("/tencent/QzonePic", albumNameResIds, R.string.folder_qzone, "/tencent/MicroMsg/WeiXin", R.string.folder_qq_weixin);
        JsonToken$EnumUnboxingLocalUtility.m("/tencent/MicroMsg/WeChat", albumNameResIds, R.string.folder_qq_weixin, "/Pictures/WeiXin", R.string.folder_qq_weixin);
        JsonToken$EnumUnboxingLocalUtility.m("/Pictures/WeChat", albumNameResIds, R.string.folder_qq_weixin, "/sina/weibo/save", R.string.folder_sina_weibo_save);
        JsonToken$EnumUnboxingLocalUtility.m("/sina/weibo/weibo", albumNameResIds, R.string.folder_sina_weibo_save, "/sina/weibo/storage/photoalbum_save/weibo", R.string.folder_sina_weibo_save);
        JsonToken$EnumUnboxingLocalUtility.m("/taobao", albumNameResIds, R.string.folder_taobao, "/UCDownloads", R.string.folder_ucdownloads);
        JsonToken$EnumUnboxingLocalUtility.m("/QIYIVideo", albumNameResIds, R.string.folder_qiyi_video, "/dianping", R.string.folder_dianping);
        JsonToken$EnumUnboxingLocalUtility.m("/MTXX", albumNameResIds, R.string.folder_mtxx, "/Photowonder", R.string.folder_photowonder);
        JsonToken$EnumUnboxingLocalUtility.m("/MYXJ", albumNameResIds, R.string.folder_myxj, "/Pictures/InstaMag", R.string.folder_instamag);
        JsonToken$EnumUnboxingLocalUtility.m("/MTTT", albumNameResIds, R.string.folder_mttt, "/MomanCamera", R.string.folder_momancamera);
        JsonToken$EnumUnboxingLocalUtility.m("/Bluetooth", albumNameResIds, R.string.folder_bluetooth, "/ShareViaWLAN", R.string.folder_wlan);
        JsonToken$EnumUnboxingLocalUtility.m("/Pictures", albumNameResIds, R.string.pictures, "/Video", R.string.folder_video);
        JsonToken$EnumUnboxingLocalUtility.m("/百度魔拍", albumNameResIds, R.string.folder_wondercam, "/DCIM/GroupRecorder", R.string.folder_group_recorder);
        JsonToken$EnumUnboxingLocalUtility.m("/Pictures/Recover", albumNameResIds, R.string.toolbarbutton_recover, "/baidu/searchbox/downloads", R.string.folder_phone_baidu);
        JsonToken$EnumUnboxingLocalUtility.m("/Pictures/taobao", albumNameResIds, R.string.folder_picture_taobao, "/Pictures/meituan", R.string.folder_meituan);
        JsonToken$EnumUnboxingLocalUtility.m("/DCIM/jdimage", albumNameResIds, R.string.folder_jdimage, "/funnygallery", R.string.folder_new_article);
        JsonToken$EnumUnboxingLocalUtility.m("/Pictures/ifeng/download_pic", albumNameResIds, R.string.folder_download_pic, "/UCDownloads/pictures", R.string.folder_pictures);
        JsonToken$EnumUnboxingLocalUtility.m("/QQMail", albumNameResIds, R.string.folder_qqmail, "/tieba", R.string.folder_tieba);
        JsonToken$EnumUnboxingLocalUtility.m("/sina/news/save", albumNameResIds, R.string.folder_sina_save, "/DCIM/Camera/miaopai", R.string.folder_miaopai);
        JsonToken$EnumUnboxingLocalUtility.m("/Pictures/ButterCamera", albumNameResIds, R.string.folder_butter_camera, "/DCIM/1Videoshow", R.string.folder_1_videoshow);
        JsonToken$EnumUnboxingLocalUtility.m("/Pictures/Cooper", albumNameResIds, R.string.folder_cooper_video, "/Pictures/VideoEditor", R.string.folder_vidoeditor_video);
        JsonToken$EnumUnboxingLocalUtility.m("/Pictures/Collage", albumNameResIds, R.string.collage_album, "/Pictures/FromOtherDevices", R.string.distribute_from_other_devices);
        JsonToken$EnumUnboxingLocalUtility.m("/Pictures/hiddenAlbum", albumNameResIds, R.string.system_hide_album_name, "/Honor/preset", R.string.folder_honor_preset);
        // A put for a bucket id that is already present replaces the earlier resource id, so the
        // last registration of a folder wins.
        albumNameResIds.put(GalleryUtils.getBucketId("/HONOR Share"), R.string.honor_share);
    }

    /**
     * The candidate media folders of the customisation config, in lookup order.
     */
    public static ArrayList<String> getCustMediaDirs() {
        ArrayList<String> arrayList = new ArrayList<>();
        String[] cfgPolicyDir = HwCfgFilePolicy.getCfgPolicyDir(1);
        String canonicalPath = "";
        if (cfgPolicyDir != null) {
            for (String policyDir : cfgPolicyDir) {
                try {
                    // The canonical form resolves links, so each candidate points at the real
                    // directory.
                    canonicalPath = new File(policyDir).getCanonicalPath();
                } catch (IOException e) {
                    GalleryLog.e(GalleryUtils.TAG, "Exception: " + e);
                }
                // Each policy directory gives two candidates in this order: its own "/media"
                // folder, then the same folder under "/data/hn_init".
                arrayList.add(canonicalPath + "/media");
                arrayList.add("/data/hn_init" + canonicalPath + "/media");
            }
            // The system root's media folder is tried last, and only when the policy directory
            // list is not null.
            arrayList.add(Environment.getRootDirectory() + "/media");
        }
        return arrayList;
    }
}
