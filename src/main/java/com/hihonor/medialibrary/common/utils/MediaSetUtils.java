package com.hihonor.medialibrary.common.utils;

import android.os.Environment;

import com.hihonor.medialibrary.common.file.File;

public abstract class MediaSetUtils {
    /**
     * The camera folder on the primary external storage.
     */
    public static final File sCameraDir = new File(Environment.getExternalStorageDirectory().toString() + ConstantUtils.CAMERA_PATH);
}
