/*
 * Opens a file for writing through the external-storage output base; File.renameTo uses it as its
 * copy destination.
 */
package com.hihonor.medialibrary.common.file;

import com.hihonor.android.libcore.io.ExternalStorageFileOutputStream;

import java.io.FileNotFoundException;

/**
 * FileOutputStream
 *
 */
public final class FileOutputStream extends ExternalStorageFileOutputStream {
    public FileOutputStream(java.io.File file) throws FileNotFoundException {
        super(file);
    }
}
