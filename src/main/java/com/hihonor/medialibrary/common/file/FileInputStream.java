/*
 * Opens a file for reading through the external-storage input base; File.renameTo uses it as its
 * copy source.
 */
package com.hihonor.medialibrary.common.file;

import com.hihonor.android.libcore.io.ExternalStorageFileInputStream;

import java.io.FileNotFoundException;

/**
 * FileInputStream
 *
 */
public final class FileInputStream extends ExternalStorageFileInputStream {
    public FileInputStream(java.io.File file) throws FileNotFoundException {
        super(file);
    }
}
