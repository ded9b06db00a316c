// Stand-in for the device's framework extension SDK (com.hihonor.android.*): not the vendor's code.
package com.hihonor.android.os.storage;

import android.app.ActivityThread;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

public class StorageManagerEx {
    public static StorageVolume[] getVolumeList(StorageManager manager) {
        return manager.getStorageVolumes().toArray(new StorageVolume[0]);
    }

    /**
     * The volumes the calling process's StorageManager reports for its own user; another user's
     * volumes are not visible to this process, so that user gets none. The flags are not told apart.
     */
    public static StorageVolume[] getVolumeList(int userId, int flags) {
        if (userId != UserHandle.myUserId()) {
            return new StorageVolume[0];
        }
        return getVolumeList(ActivityThread.currentApplication().getSystemService(StorageManager.class));
    }

    public static int getFlagRealState() {
        return StorageManager.FLAG_REAL_STATE;
    }
}
