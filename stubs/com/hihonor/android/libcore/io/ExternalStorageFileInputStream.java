// Stand-in for the device's framework extension SDK (com.hihonor.android.*): not the vendor's code.
package com.hihonor.android.libcore.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ExternalStorageFileInputStream extends FileInputStream {
    public ExternalStorageFileInputStream(File file) throws FileNotFoundException {
        super(file);
    }
}
