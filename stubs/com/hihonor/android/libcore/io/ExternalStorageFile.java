// Stand-in for the device's framework extension SDK (com.hihonor.android.*): not the vendor's code.
package com.hihonor.android.libcore.io;

import java.io.File;

public class ExternalStorageFile extends File {
    public ExternalStorageFile(String path) {
        super(path);
    }

    public ExternalStorageFile(String dirPath, String name) {
        super(dirPath, name);
    }

    public ExternalStorageFile(File dir, String name) {
        super(dir, name);
    }

    /** The same path as a plain java.io.File. */
    public File getInternalFile() {
        return new File(getPath());
    }
}
