/*
 * Builds the list of storage volume root paths and pushes the inner/outer storage model into the
 * gallery storage manager, and derives bucket ids by hashing lower-cased path strings.
 * initializeStorageVolume is the entry point: it fills the shared static sVolumePaths, which
 * deleteNomediaFilesInPublicDirectory then reads, so initialization has to run first. The
 * storage-manager update step runs while holding the StorageUtils class lock. The same getBucketId
 * hash supplies the inner storage's root bucket id here and the hidden-album bucket ids in
 * HideUtils.
 */
package com.hihonor.medialibrary.common.utils;

import android.content.Context;
import android.os.UserManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.hihonor.android.content.ContextEx;
import com.hihonor.android.content.pm.UserInfoEx;
import com.hihonor.android.os.TraceEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.os.UserManagerEx;
import com.hihonor.android.os.storage.StorageManagerEx;
import com.hihonor.android.os.storage.StorageVolumeEx;
import com.hihonor.medialibrary.R;
import com.hihonor.medialibrary.common.datamodel.storage.GalleryInnerStorage;
import com.hihonor.medialibrary.common.datamodel.storage.GalleryOuterStorage;
import com.hihonor.medialibrary.common.datamodel.storage.GalleryStorageManager;
import com.hihonor.medialibrary.common.datamodel.storage.StorageUtils;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 图库通用工具类.
 *
 */
public abstract class GalleryUtils {
    /**
     * 是否是支持中国国内版本.
     */
    public static final boolean IS_CHINESE_VERSION = "CN".equalsIgnoreCase(
        SystemPropertiesManager.getInstance().getStringProperties("ro.product.locale.region")
    );

    static {
        // 读取台湾版本属性（结果未使用）
        "tw".equalsIgnoreCase(
            SystemPropertiesManager.getInstance().getStringProperties("hbc.country")
        );
    }

    /**
     * 预加载目录.
     */
    public static String sPreloadMediaDirectory;

    public static final String TAG = Utils.appendedTag("SMediaLibrary__Common", "GalleryUtils");

    /**
     * 上下文
     */
    public static Context sContext = null;

    /**
     * 存储卷目录
     */
    public static String[] sVolumePaths;

    /**
     * Each entry starts with '/' because it is appended directly to a volume root with no
     * separator, e.g. "/storage/emulated/0" + "/DCIM/.nomedia".
     */
    public static final String[] NO_MEDIA_PATH_LIST = new String[] {
        "/.nomedia",
        "/DCIM/.nomedia",
        "/DCIM/Camera/.nomedia",
        "/Pictures/.nomedia",
        "/Pictures/Screenshots/.nomedia",
        "/tencent/.nomedia",
        "/tencent/MicroMsg/.nomedia",
        "/tencent/MicroMsg/Weixin/.nomedia",
        "/tencent/QQ_Images/.nomedia"
    };

    /**
     * 删除各存储卷根目录及DCIM/Pictures/tencent/目录下的.nomedia文件
     */
    public static void deleteNomediaFilesInPublicDirectory() {
        // Precondition: sVolumePaths must already be assigned by initializeStorageVolume. An empty
        // array only logs an error, and the loops below then do nothing.
        final int length = sVolumePaths.length;
        if (length <= 0) {
            GalleryLog.e(TAG, "Invalid volume path list");
        }

        // Every volume root is combined with every relative path. Only files that exist are
        // deleted, and each delete result is logged.
        for (String volumePath : sVolumePaths) {
            for (String noMediaPath : NO_MEDIA_PATH_LIST) {
                final String path = volumePath + noMediaPath;
                final File file = new File(path);
                if (file.exists()) {
                    final boolean result = file.delete();
                    GalleryLog.i(TAG, "Delete nomedia: " + path + " success? " + result);
                }
            }
        }
    }

    /**
     * 计算bucketId 比较name转换成小写后的hash值.
     */
    public static int getBucketId(String name) {
        // The path is lower-cased with Locale.US so the hash does not depend on the device locale,
        // which makes "/DCIM/Camera" and "/dcim/camera" the same bucket. A null name maps to 0.
        return name == null ? 0 : name.toLowerCase(Locale.US).hashCode();
    }

    /**
     * Gives the same hash as getBucketId in decimal text form, and "0" for null, so int and string
     * bucket ids stay comparable.
     */
    public static String getBucketIdByString(String name) {
        return name == null ? "0" : String.valueOf(name.toLowerCase(Locale.US).hashCode());
    }

    /**
     * 初始化存储卷（内存卡和Sd卡）
     *
     * @param context 上下文
     */
    public static void initializeStorageVolume(Context context) {
        // Returning before traceBegin keeps the trace begin/end calls paired, and leaves
        // sVolumePaths unchanged for a null context.
        if (context == null) {
            return;
        }
        TraceControllerUtils.printDebugInfo("BEGIN", "GalleryUtils.updateStorageVolume");
        TraceEx.traceBegin(TraceEx.getTraceTagView(), "GalleryUtils.updateStorageVolume");
        // 1.查询所有的卷
        // 2.将卷路径与卷信息封装后保存为外置存储信息
        String[] volumePaths;
        // Without a StorageManager, the path list becomes empty, but the storage-manager update
        // below still runs.
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (manager == null) {
            volumePaths = new String[0];
        } else {
            StorageVolume[] volumes = null;
            // Without clone-app support, every volume the manager reports is used. Otherwise
            // volumes are gathered per profile of the context's user.
            if (!StorageUtils.IS_SUPPORT_CLONE_APP) {
                volumes = StorageManagerEx.getVolumeList(manager);
            } else {
                Object userManagerObject = context.getSystemService(Context.USER_SERVICE);
                if (!(userManagerObject instanceof UserManager)) {
                    volumes = new StorageVolume[0];
                } else {
                    UserManager userManager = (UserManager) userManagerObject;
                    List<UserInfoEx> users =
                        UserManagerEx.getProfiles(userManager, ContextEx.getUserId(context));
                    List<StorageVolume> volumeList = new ArrayList<>(4);
                    int currentUserId = 0;
                    try {
                        // If the current user id can't be read, it stays 0, and only a profile
                        // with id 0 is treated as the current user.
                        currentUserId = UserHandleEx.myUserId();
                    } catch (Exception exception) {
                        GalleryLog.w(StorageUtils.TAG, "get current user error");
                    }

                    // A null profile list counts as zero users, giving an empty volume array.
                    final int userCount = users == null ? 0 : users.size();
                    for (int index = 0; index < userCount; ++index) {
                        UserInfoEx user = users.get(index);
                        if (!user.isUserInfoValid()) {
                            continue;
                        }
                        List<StorageVolume> subVolumeList = new ArrayList<>(4);
                        StorageVolume[] subVolumes;
                        try {
                            subVolumes = StorageManagerEx.getVolumeList(
                                user.getUserInfoId(),
                                StorageManagerEx.getFlagRealState()
                            );
                            // The current user contributes all of its volumes. Another profile
                            // that is not managed contributes only non-removable volumes. A
                            // managed profile contributes none.
                            if (user.getUserInfoId() == currentUserId) {
                                subVolumeList.addAll(Arrays.asList(subVolumes));
                            } else if (!user.isManagedProfile()) {
                                for (StorageVolume subVolume : subVolumes) {
                                    if (!subVolume.isRemovable()) {
                                        subVolumeList.add(subVolume);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            GalleryLog.e(StorageUtils.TAG, "getVolumeList catch Exception");
                        }

                        // Runs after the catch, so a failure inside one profile doesn't stop the
                        // loop over the remaining profiles.
                        volumeList.addAll(subVolumeList);
                    }
                    volumes = volumeList.toArray(new StorageVolume[volumeList.size()]);
                }
            }
            // Guards against getVolumeList returning null, so the length loop always has an array.
            if (volumes == null) {
                volumes = new StorageVolume[0];
            }

            final int length = volumes.length;
            volumePaths = new String[length];
            for (int i = 0; i < length; ++i) {
                volumePaths[i] = StorageVolumeEx.getPath(volumes[i]);
            }
        }
        // The array is fully built before it replaces the shared field, so readers see either the
        // old list or the complete new one.
        sVolumePaths = volumePaths;

        // The class lock on StorageUtils serializes this rebuild with other code that locks the
        // same class. Unlike sVolumePaths, this uses only the current user's volumes.
        synchronized (StorageUtils.class) { // 更新图库存储信息
            int currentUserId;
            try {
                currentUserId = UserHandleEx.myUserId();
            } catch (Exception exception) {
                GalleryLog.w(StorageUtils.TAG, "get current user error");
                currentUserId = 0;
            }
            StorageVolume[] volumes = StorageManagerEx.getVolumeList(
                currentUserId,
                StorageManagerEx.getFlagRealState()
            );
            // 主卷为内部存储，可移除卷为外置存储
            GalleryInnerStorage innerStorage = null;
            List<GalleryOuterStorage> outerStorageList = new ArrayList<>(4);
            int outerStorageIndex = 0;
            // The primary volume becomes the inner storage. If more than one is reported, the last
            // one wins, and if none is, null is passed on. A removable volume becomes an outer
            // storage. Any other volume is ignored.
            for (StorageVolume volume : volumes) {
                if (volume.isPrimary()) {
                    // 内部存储单独存放
                    innerStorage = new GalleryInnerStorage();
                    innerStorage.mPath = StorageVolumeEx.getPath(volume);
                    innerStorage.mName = context.getString(R.string.internal_storage_not_distinguish_device);
                    innerStorage.mVolumeName = volume.getMediaStoreVolumeName();
                    innerStorage.mIsMounted = true;
                    // The root bucket id is the hash of the inner storage's path, computed the
                    // same way as every other bucket id.
                    innerStorage.mRootBucketId = GalleryUtils.getBucketId(innerStorage.mPath);
                } else {
                    if (volume.isRemovable()) {
                        // Outer storages are numbered from 1 in volume order, since the
                        // pre-increment runs before the first constructor call.
                        outerStorageList.add(new GalleryOuterStorage(
                            context, volume, ++outerStorageIndex, true
                        ));
                    }
                }
            }
            GalleryStorageManager galleryStorageManager = GalleryStorageManager.getInstance();
            // The sub-user update receives the same list before the storage manager stores it with
            // the inner storage.
            StorageUtils.updateSubUserStorageVolume(context, currentUserId, outerStorageList);
            galleryStorageManager.updateOuterGalleryStorageList(context, innerStorage, outerStorageList);
        }

        TraceControllerUtils.printDebugInfo("END", "");
        TraceEx.traceEnd(TraceEx.getTraceTagView());
    }
}
