/*
 * Builds, at class load, two lookup tables keyed by bucket ids that GalleryUtils.getBucketId
 * computes from fixed folder paths. One maps five well-known folders to album keys such as
 * "default-album-1". The other maps many folders to string resource ids for their display names.
 * While filling the second table, it resolves GalleryUtils.sPreloadMediaDirectory if that is still
 * null. It uses the first candidate from getCustMediaDirs that has a Pre-loaded subdirectory, or a
 * default. The preset pictures folder is then named under that directory.
 */
package com.hihonor.medialibrary.common.utils;

import android.os.Environment;
import android.util.SparseArray;
import android.util.SparseIntArray;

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
     * Read from the system property msc.camera.directory, falling back to /DCIM/Camera when the
     * property has no value.
     */
    public static final String CAMERA_PATH = SystemPropertiesEx.get("msc.camera.directory", "/DCIM/Camera");

    /**
     * Bucket id of the hidden album folder, kept as its decimal string rather than as an int.
     */
    public static final String GALLERY_HIDE_RELATIVE_BUCKET_ID = String.valueOf(
            GalleryUtils.getBucketId("/Pictures/hiddenAlbum"));

    /**
     * Maps the bucket ids of the camera, screenshots and three app image folders to fixed album
     * keys; filled once in the static block and not changed afterwards in this class.
     */
    public static final SparseArray<String> ALBUM_BUCKET_ID_NAME_ARRAY = new SparseArray<>();

    /**
     * Maps folder bucket ids to display-name string resource ids; several WeChat and WeiXin paths
     * share folder_qq_weixin, and since SparseIntArray.put replaces, a later put with an equal
     * bucket id wins.
     */
    public static final SparseIntArray sAlbumNameResIds;

    static {
        int cameraBucketId = GalleryUtils.getBucketId("/DCIM/Camera");
        int screenshotsBucketId = GalleryUtils.getBucketId("/Pictures/Screenshots");
        int qqImagesBucketId = GalleryUtils.getBucketId("/tencent/QQ_Images");
        int weixinBucketId = GalleryUtils.getBucketId("/tencent/MicroMsg/WeiXin");
        int weiboBucketId = GalleryUtils.getBucketId("/sina/weibo/weibo");
        // Initial capacity covers the 55 folder paths named in this block, so the array need not
        // grow while it is filled.
        sAlbumNameResIds = new SparseIntArray(64);
        HashMap hashMap = new HashMap(16);
        ALBUM_BUCKET_ID_NAME_ARRAY.put(cameraBucketId, "default-album-1");
        ALBUM_BUCKET_ID_NAME_ARRAY.put(screenshotsBucketId, "default-album-2");
        ALBUM_BUCKET_ID_NAME_ARRAY.put(qqImagesBucketId, "default-album-101");
        ALBUM_BUCKET_ID_NAME_ARRAY.put(weixinBucketId, "default-album-102");
        ALBUM_BUCKET_ID_NAME_ARRAY.put(weiboBucketId, "default-album-103");
        hashMap.put("default-album-1", "Camera");
        hashMap.put("default-album-2", "Screenshots");
        CommonUtils.putBucketIds("/", sAlbumNameResIds, R.string.external_storage_multi_root_directory, "/DCIM/Camera", R.string.folder_camera);
        sAlbumNameResIds.put(GalleryUtils.getBucketId("/Pictures/Screenshots"), R.string.screenshots);
        StringBuilder sb = new StringBuilder();
        // The preload directory must be settled here, before the preset pictures bucket id below
        // is computed from it; a value already set elsewhere is kept as is.
        if (GalleryUtils.sPreloadMediaDirectory == null) {
            ArrayList<String> mediaDirs = getCustMediaDirs();
            // Default kept when no candidate folder holds a Pre-loaded subdirectory, including
            // when getCustMediaDirs returns an empty list.
            GalleryUtils.sPreloadMediaDirectory = "/system/media/Pre-loaded";
            int size = mediaDirs.size();
            // Candidates are tried in list order and the first whose Pre-loaded child exists and
            // is a directory wins; with candidates [X/media, Y/media] where only
            // Y/media/Pre-loaded exists, the result is Y/media/Pre-loaded.
            for (int index = 0; index < size; index++) {
                File file = new File(CommonUtils.appendAndToString(new StringBuilder(),
                        mediaDirs.get(index), "/Pre-loaded"));
                if (file.exists() && file.isDirectory()) {
                    String mediaDir = mediaDirs.get(index);
                    GalleryUtils.sPreloadMediaDirectory = CommonUtils.appendAndToString(new StringBuilder(),
                            mediaDir, "/Pre-loaded");
                    break;
                }
            }
        }
        // sb is still empty here, so this registers "<preload dir>/Pictures", e.g.
        // /system/media/Pre-loaded/Pictures when the default is kept.
        sAlbumNameResIds.put(GalleryUtils.getBucketId(sb.append(GalleryUtils.sPreloadMediaDirectory).append("/Pictures").toString()), R.string.preset_pictures);
        SparseIntArray albumNameResIds = sAlbumNameResIds;
        // From here each putBucketIds call passes two folders, each path followed by its resource
        // id, into the same table.
        CommonUtils.putBucketIds("/download", albumNameResIds, R.string.folder_download, "/Imported", R.string.folder_imported);
        CommonUtils.putBucketIds("/EditedOnlinePhotos", albumNameResIds, R.string.folder_edited_online_photos, "/CloudPicture", R.string.photoshare_download);
        CommonUtils.putBucketIds("/tencent/QQ_Images", albumNameResIds, R.string.folder_qq_images, "/tencent/QQ_Favorite", R.string.folder_qq_favorite);
        CommonUtils.putBucketIds("/tencent/QzonePic", albumNameResIds, R.string.folder_qzone, "/tencent/MicroMsg/WeiXin", R.string.folder_qq_weixin);
        CommonUtils.putBucketIds("/tencent/MicroMsg/WeChat", albumNameResIds, R.string.folder_qq_weixin, "/Pictures/WeiXin", R.string.folder_qq_weixin);
        CommonUtils.putBucketIds("/Pictures/WeChat", albumNameResIds, R.string.folder_qq_weixin, "/sina/weibo/save", R.string.folder_sina_weibo_save);
        CommonUtils.putBucketIds("/sina/weibo/weibo", albumNameResIds, R.string.folder_sina_weibo_save, "/sina/weibo/storage/photoalbum_save/weibo", R.string.folder_sina_weibo_save);
        CommonUtils.putBucketIds("/taobao", albumNameResIds, R.string.folder_taobao, "/UCDownloads", R.string.folder_ucdownloads);
        CommonUtils.putBucketIds("/QIYIVideo", albumNameResIds, R.string.folder_qiyi_video, "/dianping", R.string.folder_dianping);
        CommonUtils.putBucketIds("/MTXX", albumNameResIds, R.string.folder_mtxx, "/Photowonder", R.string.folder_photowonder);
        CommonUtils.putBucketIds("/MYXJ", albumNameResIds, R.string.folder_myxj, "/Pictures/InstaMag", R.string.folder_instamag);
        CommonUtils.putBucketIds("/MTTT", albumNameResIds, R.string.folder_mttt, "/MomanCamera", R.string.folder_momancamera);
        CommonUtils.putBucketIds("/Bluetooth", albumNameResIds, R.string.folder_bluetooth, "/ShareViaWLAN", R.string.folder_wlan);
        CommonUtils.putBucketIds("/Pictures", albumNameResIds, R.string.pictures, "/Video", R.string.folder_video);
        CommonUtils.putBucketIds("/百度魔拍", albumNameResIds, R.string.folder_wondercam, "/DCIM/GroupRecorder", R.string.folder_group_recorder);
        CommonUtils.putBucketIds("/Pictures/Recover", albumNameResIds, R.string.toolbarbutton_recover, "/baidu/searchbox/downloads", R.string.folder_phone_baidu);
        CommonUtils.putBucketIds("/Pictures/taobao", albumNameResIds, R.string.folder_picture_taobao, "/Pictures/meituan", R.string.folder_meituan);
        CommonUtils.putBucketIds("/DCIM/jdimage", albumNameResIds, R.string.folder_jdimage, "/funnygallery", R.string.folder_new_article);
        CommonUtils.putBucketIds("/Pictures/ifeng/download_pic", albumNameResIds, R.string.folder_download_pic, "/UCDownloads/pictures", R.string.folder_pictures);
        CommonUtils.putBucketIds("/QQMail", albumNameResIds, R.string.folder_qqmail, "/tieba", R.string.folder_tieba);
        CommonUtils.putBucketIds("/sina/news/save", albumNameResIds, R.string.folder_sina_save, "/DCIM/Camera/miaopai", R.string.folder_miaopai);
        CommonUtils.putBucketIds("/Pictures/ButterCamera", albumNameResIds, R.string.folder_butter_camera, "/DCIM/1Videoshow", R.string.folder_1_videoshow);
        CommonUtils.putBucketIds("/Pictures/Cooper", albumNameResIds, R.string.folder_cooper_video, "/Pictures/VideoEditor", R.string.folder_vidoeditor_video);
        CommonUtils.putBucketIds("/Pictures/Collage", albumNameResIds, R.string.collage_album, "/Pictures/FromOtherDevices", R.string.distribute_from_other_devices);
        CommonUtils.putBucketIds("/Pictures/hiddenAlbum", albumNameResIds, R.string.system_hide_album_name, "/Honor/preset", R.string.folder_honor_preset);
        albumNameResIds.put(GalleryUtils.getBucketId("/HONOR Share"), R.string.honor_share);
    }

    /**
     * The candidate media folders of the customisation config, in lookup order.
     */
    public static ArrayList<String> getCustMediaDirs() {
        ArrayList<String> arrayList = new ArrayList<>();
        // Asks the customisation policy for its config directories; a null result yields an empty
        // list, so even the system root media folder is then left out.
        String[] cfgPolicyDir = HwCfgFilePolicy.getCfgPolicyDir(1);
        String canonicalPath = "";
        if (cfgPolicyDir != null) {
            for (String policyDir : cfgPolicyDir) {
                try {
                    // canonicalPath lives outside the loop, so if resolving throws, the previous
                    // directory's value is used for the two entries below; on the first pass that
                    // is "".
                    canonicalPath = new File(policyDir).getCanonicalPath();
                } catch (IOException e) {
                    GalleryLog.e(GalleryUtils.TAG, "Exception: " + e);
                }
                // Each policy directory D contributes D/media and then /data/hn_init followed by
                // D/media, in that order.
                arrayList.add(canonicalPath + "/media");
                arrayList.add("/data/hn_init" + canonicalPath + "/media");
            }
            // The system root media folder comes last, after every policy candidate.
            arrayList.add(Environment.getRootDirectory() + "/media");
        }
        return arrayList;
    }
}
