// Stand-in for the device's framework extension SDK (com.hihonor.android.*): not the vendor's code.
package com.hihonor.android.kvdb;

public class KvData {
    final byte[] mBytes;

    private KvData(byte[] bytes) {
        mBytes = bytes;
    }

    public static KvData fromBytes(byte[] bytes) {
        return new KvData(bytes);
    }
}
