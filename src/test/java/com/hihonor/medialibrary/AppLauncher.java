package com.hihonor.medialibrary;

import android.app.Application;
import android.content.Context;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.hihonor.medialibrary.common.MediaLibraryApplication;
import com.hihonor.medialibrary.common.datamodel.storage.AbsGalleryStorage;
import com.hihonor.medialibrary.common.datamodel.storage.GalleryStorageManager;
import com.hihonor.medialibrary.common.utils.GalleryUtils;
import com.hihonor.medialibrary.common.utils.SharePreferenceUtils;
import com.hihonor.medialibrary.feature.audio.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric from the manifest on a device with an internal volume and an SD
 * card, then prints what MediaLibraryApplication.onCreate set up. Run it with
 * {@code mvn -B -q test -Dtest=AppLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /**
     * Gives the device a primary and a removable volume and the customisation folder {@code cust},
     * then runs onCreate again as a fresh process would, so that it sees them.
     */
    public static MediaLibraryApplication startOnDevice(File cust) {
        Application app = RuntimeEnvironment.getApplication();
        StorageManager storageManager = app.getSystemService(StorageManager.class);
        shadowOf(storageManager).addStorageVolume(volume("emulated;0", "/storage/emulated/0", true, false, null));
        shadowOf(storageManager).addStorageVolume(volume("1234-ABCD", "/storage/1234-ABCD", false, true, "1234-ABCD"));
        ShadowSystemProperties.override("ro.cfg_policy_dirs", cust.getPath());
        AudioManager.sIsAudioFilterLoad = false;
        AudioManager.sAudioBlackList.clear();
        MediaLibraryApplication mediaLibrary = (MediaLibraryApplication) app;
        mediaLibrary.onCreate();
        return mediaLibrary;
    }

    private static StorageVolume volume(String id, String path, boolean primary, boolean removable, String uuid) {
        File dir = new File(path);
        return new StorageVolume(id, dir, dir, primary ? "Internal" : "SD card", primary, removable, primary, false,
                false, 0L, UserHandle.of(0), null, uuid, "mounted");
    }

    @Test
    public void launch() {
        Context app = startOnDevice(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cust"));
        System.out.println("volume paths: " + Arrays.toString(GalleryUtils.sVolumePaths));
        for (AbsGalleryStorage storage : GalleryStorageManager.getInstance().getInnerAndOuterStorage()) {
            System.out.println(storage.getClass().getSimpleName() + ": " + storage.mPath + " \"" + storage.mName
                    + "\" volume=" + storage.mVolumeName + " mounted=" + storage.mIsMounted
                    + " bucket=" + storage.mRootBucketId);
        }
        System.out.println("audio black-list size: " + AudioManager.sAudioBlackList.size());
        System.out.println("restore status: " + SharePreferenceUtils.getInt(app, "full_clone_restore_status", 0));
    }
}
