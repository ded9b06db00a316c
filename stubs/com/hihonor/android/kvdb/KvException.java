// Stand-in for the device's framework extension SDK (com.hihonor.android.*): not the vendor's code.
package com.hihonor.android.kvdb;

public class KvException extends Exception {
    public KvException(Throwable cause) {
        super(cause);
    }
}
