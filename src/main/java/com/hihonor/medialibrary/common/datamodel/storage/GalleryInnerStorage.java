package com.hihonor.medialibrary.common.datamodel.storage;

/**
 * The internal (primary) storage. GalleryUtils.initializeStorageVolume fills its fields.
 */
public final class GalleryInnerStorage extends AbsGalleryStorage {
}
