// Stand-in for the device's framework extension SDK (com.hihonor.android.*): not the vendor's code.
// The pairs live in the file at the given path as appended DataOutputStream records: a long key,
// an int length and that many bytes; a length of -1 removes the key. open() makes the file's folder
// and replays the file.
package com.hihonor.android.kvdb;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class KvDatabase {
    private final File mFile;
    private final Map<Long, byte[]> mData = new HashMap<>();

    public KvDatabase(String path) {
        mFile = new File(path);
    }

    public synchronized void open() throws KvException {
        mData.clear();
        mFile.getParentFile().mkdirs();
        if (!mFile.exists()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(mFile)))) {
            while (true) {
                long key;
                try {
                    key = in.readLong();
                } catch (EOFException e) {
                    break;
                }
                int length = in.readInt();
                if (length < 0) {
                    mData.remove(key);
                } else {
                    byte[] bytes = new byte[length];
                    in.readFully(bytes);
                    mData.put(key, bytes);
                }
            }
        } catch (IOException e) {
            throw new KvException(e);
        }
    }

    public synchronized void close() {
        mData.clear();
    }

    public synchronized int getKeyNum() throws KvException {
        return mData.size();
    }

    public synchronized Set<Long> getKeys() throws KvException {
        return new HashSet<>(mData.keySet());
    }

    public synchronized void put(long key, KvData data) throws KvException {
        append(key, data.mBytes);
        mData.put(key, data.mBytes);
    }

    public synchronized void remove(long key) throws KvException {
        append(key, null);
        mData.remove(key);
    }

    private void append(long key, byte[] bytes) throws KvException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(mFile, true))) {
            out.writeLong(key);
            out.writeInt(bytes == null ? -1 : bytes.length);
            if (bytes != null) {
                out.write(bytes);
            }
        } catch (IOException e) {
            throw new KvException(e);
        }
    }
}
