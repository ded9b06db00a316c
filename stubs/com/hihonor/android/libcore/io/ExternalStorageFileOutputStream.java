// Stand-in for the device's framework extension SDK (com.hihonor.android.*): not the vendor's code.
package com.hihonor.android.libcore.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ExternalStorageFileOutputStream extends FileOutputStream {
    public ExternalStorageFileOutputStream(File file) throws FileNotFoundException {
        super(file);
    }
}
