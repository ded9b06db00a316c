package com.hihonor.medialibrary.common.datamodel.storage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the inner storage and the outer storages last set by updateOuterGalleryStorageList. Reads
 * and the update take this instance's monitor.
 */
public final class GalleryStorageManager {
    public static GalleryStorageManager sInstance;

    public GalleryInnerStorage mInnerStorage;

    public final ArrayList<GalleryOuterStorage> mOuterStorageList = new ArrayList<>();

    /**
     * MediaStore volume names of the mounted storages, inner first.
     */
    public ArrayList<String> mMountedVolumeNames = new ArrayList<>();

    public static synchronized GalleryStorageManager getInstance() {
        if (sInstance == null) {
            sInstance = new GalleryStorageManager();
        }
        return sInstance;
    }

    /**
     * The inner storage (when known) followed by the outer storages, as a new list.
     */
    public final synchronized ArrayList<AbsGalleryStorage> getInnerAndOuterStorage() {
        ArrayList<AbsGalleryStorage> storages = new ArrayList<>(mOuterStorageList.size() + 1);
        if (mInnerStorage != null) {
            storages.add(mInnerStorage);
        }
        storages.addAll(mOuterStorageList);
        return storages;
    }

    /**
     * Replaces the inner storage and the outer list, then rebuilds mMountedVolumeNames.
     */
    public final synchronized void updateOuterGalleryStorageList(Context context, GalleryInnerStorage innerStorage,
            List<GalleryOuterStorage> outerStorageList) {
        mInnerStorage = innerStorage;
        mOuterStorageList.clear();
        mOuterStorageList.addAll(outerStorageList);
        ArrayList<String> mountedVolumeNames = new ArrayList<>();
        for (AbsGalleryStorage storage : getInnerAndOuterStorage()) {
            if (storage.mIsMounted && storage.mVolumeName != null && !mountedVolumeNames.contains(storage.mVolumeName)) {
                mountedVolumeNames.add(storage.mVolumeName);
            }
        }
        mMountedVolumeNames = mountedVolumeNames;
    }
}
