// Stand-in for the device's framework extension SDK (com.hihonor.android.*): not the vendor's code.
package com.hihonor.android.os.storage;

import android.os.storage.StorageVolume;

public class StorageVolumeEx {
    public static String getPath(StorageVolume volume) {
        return volume.getPath();
    }
}
