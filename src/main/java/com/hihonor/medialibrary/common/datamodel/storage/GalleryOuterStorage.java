package com.hihonor.medialibrary.common.datamodel.storage;

import android.content.Context;
import android.os.storage.StorageVolume;

import com.hihonor.android.os.storage.StorageVolumeEx;
import com.hihonor.medialibrary.common.utils.GalleryUtils;

/**
 * An external storage such as an SD card. Outer storages are numbered from 1 in volume order.
 */
public final class GalleryOuterStorage extends AbsGalleryStorage {
    public final int mIndex;

    public GalleryOuterStorage(Context context, StorageVolume volume, int index, boolean isMounted) {
        mPath = StorageVolumeEx.getPath(volume);
        mName = volume.getDescription(context);
        mVolumeName = volume.getMediaStoreVolumeName();
        mIsMounted = isMounted;
        mRootBucketId = GalleryUtils.getBucketId(mPath);
        mIndex = index;
    }
}
