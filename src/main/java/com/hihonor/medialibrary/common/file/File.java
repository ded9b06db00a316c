/*
 * Wraps the platform's external-storage file type so that every absolute, canonical, parent,
 * internal or listed file it hands back is again this File. renameTo falls back to a byte copy
 * through this package's FileInputStream and FileOutputStream when the native rename fails, and
 * deletes the source only for user-directory paths. getUsableSpace asks StatFs when the inherited
 * call reports zero. All listFiles variants go through getFiles, which rewraps each entry by path.
 */
package com.hihonor.medialibrary.common.file;

import android.os.StatFs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.libcore.io.ExternalStorageFile;
import com.hihonor.medialibrary.common.utils.GalleryUtils;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

/**
 * File
 *
 */
public final class File extends ExternalStorageFile {
    public static final String TAG = Utils.appendedTag("SMediaLibrary__Common", "File");

    public File(String path) {
        super(path);
    }

    public File(String dirPath, String name) {
        super(dirPath, name);
    }

    public File(java.io.File dir, String name) {
        super(dir, name);
    }

    @Nullable
    @Override
    public java.io.File getAbsoluteFile() {
        // A null result from the parent is passed through unchanged; otherwise the path is
        // rewrapped so callers keep this subclass.
        java.io.File absoluteFile = super.getAbsoluteFile();
        if (absoluteFile == null) {
            return null;
        }

        return new File(absoluteFile.getPath());
    }

    @NonNull
    @Override
    public java.io.File getCanonicalFile() throws IOException {
        java.io.File canonicalFile = super.getCanonicalFile();
        return new File(canonicalFile.getPath());
    }

    @Nullable
    @Override
    public java.io.File getParentFile() {
        // Null means there is no parent, as for a root path; that case is returned as null.
        java.io.File parentFile = super.getParentFile();
        if (parentFile == null) {
            return null;
        }

        return new File(parentFile.getPath());
    }

    @Nullable
    @Override
    public java.io.File getInternalFile() {
        java.io.File internalFile = super.getInternalFile();
        if (internalFile == null) {
            return null;
        }

        return new File(internalFile.getPath());
    }

    @Override
    public boolean renameTo(java.io.File dest) {
        // The native rename is tried first; the copy fallback below runs only when it fails for a
        // regular file, so directories and successes return at once.
        boolean isSuccess = super.renameTo(dest);
        if (isSuccess || !isFile()) {
            return isSuccess;
        }

        // rename file failed, copy File a to File b
        // then delete File a
        boolean isOk = false;
        // Both streams start as null so the finally block can close whichever of them was actually
        // opened.
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(this));
            out = new BufferedOutputStream(new FileOutputStream(dest));
            // Data moves in 1 MiB chunks until read returns -1 at end of file.
            byte[] buf = new byte[1024 * 1024];
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Buffered bytes are flushed to the destination before the source is deleted.
            out.flush();
            // only delete the source file when it is in a user directory
            if (Utils.isUserDirectory(getPath())) {
                // When the source cannot be deleted and the copy exists, the copy is deleted again
                // and false is returned, so the file never ends up in two places.
                if (!delete() && dest.exists()) {
                    // source could not be removed, drop the copy again
                    GalleryLog.d(TAG, "file delete is " + dest.delete());
                } else {
                    isOk = true;
                }
            } else {
                GalleryLog.d(TAG, "src file is not in UserDirectory");
                isOk = true;
            }
        } catch (FileNotFoundException e) {
            // Both exception paths leave isOk false, so a failed open or copy reports the rename
            // as unsuccessful.
            Utils.printFileNotFountMessage(TAG, "renameFile", getPath());
        } catch (IOException e) {
            GalleryLog.e(TAG, "renameFile for " + getPath() + " failed. IO error.");
        } finally {
            Utils.closeSilently(in);
            Utils.closeSilently(out);
        }
        return isOk;
    }

    @Override
    public long getUsableSpace() {
        long space = super.getUsableSpace();
        // Zero from the inherited call triggers a second measurement via StatFs on the same path.
        if (space == 0) {
            String path = getPath();
            try {
                StatFs stat = new StatFs(path);
                // Casting to long before multiplying avoids int overflow, e.g. 1,000,000 free
                // blocks × 4096 bytes = 4,096,000,000, which exceeds Integer.MAX_VALUE.
                space = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            } catch (Exception e) {
                GalleryLog.i(GalleryUtils.TAG, "Fail to access external storage.");
                // Any failure to stat the path reports zero usable space.
                space = 0;
            }
            GalleryLog.w(TAG,
                    "getUsableSpace for " + getPath() + ", size = " + space);
        }
        return space;
    }

    @Nullable
    @Override
    public java.io.File[] listFiles() {
        // The no-argument form shares listFilesUnfiltered, so it returns this File subclass as
        // well.
        return listFilesUnfiltered();
    }

    @Nullable
    @Override
    public java.io.File[] listFiles(FilenameFilter filter) {
        // A null filter yields an empty array rather than listing every entry.
        if (filter == null) {
            return new File[0];
        }
        java.io.File[] files = super.listFiles(filter);
        // orElse(null) returns null both for an unreadable directory and when nothing matches.
        return getFiles(files).orElse(null);
    }

    @Nullable
    @Override
    public java.io.File[] listFiles(FileFilter filter) {
        if (filter == null) {
            return new File[0];
        }
        java.io.File[] files = super.listFiles(filter);
        return getFiles(files).orElse(null);
    }

    @Nullable
    public File[] listFilesUnfiltered() {
        // An empty directory also comes back as null here, because getFiles maps a zero-length
        // listing to an empty Optional.
        java.io.File[] files = super.listFiles();
        return getFiles(files).orElse(null);
    }

    public static Optional<File[]> getFiles(@Nullable java.io.File[] files) {
        if (files == null) {
            return Optional.empty();
        }

        int length = files.length;
        // Only a non-empty listing produces a value; each entry is rebuilt from its path into this
        // File type.
        if (length > 0) {
            File[] childFiles = new File[length];
            for (int i = 0; i < length; i++) {
                java.io.File file = files[i];
                childFiles[i] = new File(file.getPath());
            }
            return Optional.of(childFiles);
        } else {
            return Optional.empty();
        }
    }
}
