/*
 * Provides a shared logger tagged with the common module and class name.
 */
package com.hihonor.medialibrary.common.utils;

import com.hihonor.medialibrary.common.utils.log.MyPrinter;

public abstract class FileFilterUtils {
    public static final MyPrinter LOG = new MyPrinter(Utils.appendedTag("SMediaLibrary__Common", "FileFilterUtils"));
}
