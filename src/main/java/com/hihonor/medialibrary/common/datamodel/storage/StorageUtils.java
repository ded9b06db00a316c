package com.hihonor.medialibrary.common.datamodel.storage;

import android.content.Context;
import android.os.UserManager;
import android.os.storage.StorageVolume;

import com.hihonor.android.content.pm.UserInfoEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.os.UserManagerEx;
import com.hihonor.android.os.storage.StorageManagerEx;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;

import java.util.List;

public abstract class StorageUtils {
    public static final String TAG = Utils.appendedTag("SMediaLibrary__Common", "StorageUtils");

    /**
     * Whether the device runs cloned apps in a sub user whose storage the gallery also shows.
     */
    public static final boolean IS_SUPPORT_CLONE_APP = SystemPropertiesEx.getBoolean("ro.config.hw_support_clone_app", false);

    /**
     * Adds the non-removable volumes of the current user's other, non-managed profiles to
     * outerStorageList, numbered after the storages already in it. Does nothing without clone app
     * support.
     */
    public static void updateSubUserStorageVolume(Context context, int currentUserId, List<GalleryOuterStorage> outerStorageList) {
        if (!IS_SUPPORT_CLONE_APP || !(context.getSystemService(Context.USER_SERVICE) instanceof UserManager)) {
            return;
        }
        List<UserInfoEx> users = UserManagerEx.getProfiles((UserManager) context.getSystemService(Context.USER_SERVICE), currentUserId);
        if (users == null) {
            return;
        }
        for (UserInfoEx user : users) {
            if (!user.isUserInfoValid() || user.getUserInfoId() == currentUserId || user.isManagedProfile()) {
                continue;
            }
            try {
                for (StorageVolume volume : StorageManagerEx.getVolumeList(user.getUserInfoId(), StorageManagerEx.getFlagRealState())) {
                    if (!volume.isRemovable()) {
                        outerStorageList.add(new GalleryOuterStorage(context, volume, outerStorageList.size() + 1, true));
                    }
                }
            } catch (Exception e) {
                GalleryLog.e(TAG, "getVolumeList catch Exception");
            }
        }
    }
}
