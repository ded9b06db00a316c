package com.hihonor.medialibrary.common.datamodel.storage;

/**
 * One storage the gallery shows: its root path, display name, MediaStore volume name, mount state
 * and the bucket id of its root.
 */
public abstract class AbsGalleryStorage {
    public String mPath;

    public String mName;

    public String mVolumeName;

    public boolean mIsMounted;

    public int mRootBucketId;
}
