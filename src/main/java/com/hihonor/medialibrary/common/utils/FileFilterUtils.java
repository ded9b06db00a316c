package com.hihonor.medialibrary.common.utils;

import androidx.core.os.TraceCompat;

import com.hihonor.medialibrary.common.utils.log.MyPrinter;

public abstract class FileFilterUtils {
    /**
     * Shared logger tagged with the common module prefix and this class name.
     */
    public static final MyPrinter LOG = new MyPrinter(TraceCompat.appendedTag("SMediaLibrary__Common", "FileFilterUtils"));
}
