/*
 * Accepts only existing directories that are not hidden, rejecting null, plain files and hidden
 * entries.
 */
package com.hihonor.medialibrary.common.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * NonHiddenDirectoryFilter
 */
public final class NonHiddenDirectoryFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return file != null && file.isDirectory() && !file.isHidden();
    }
}
