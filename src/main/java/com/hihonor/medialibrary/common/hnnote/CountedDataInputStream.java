package com.hihonor.medialibrary.common.hnnote;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * DataInputStream, with the number of read bytes
 *
 */
public final class CountedDataInputStream extends FilterInputStream {
    public final byte[] mByteArray = new byte[8];

    public final ByteBuffer mByteBuffer = ByteBuffer.wrap(mByteArray);

    /**
     * Running total of bytes consumed through read and skip.
     */
    public int mCount = 0;

    /**
     * Constructor
     *
     * @param in input stream
     */
    public CountedDataInputStream(ByteArrayInputStream in) {
        super(in);
    }

    /**
     * Reads bytes
     *
     * @param b bytes
     * @return number of read bytes
     * @throws IOException thrown when WRONG occurs
     */
    public int read(byte[] b) throws IOException {
        // Calls in.read directly instead of the inherited path through read(b, off, len), so each
        // byte is counted once. End of stream (-1) adds nothing.
        int r = in.read(b);
        mCount += (r >= 0) ? r : 0;
        return r;
    }

    /**
     * Reads bytes
     *
     * @param b input bytes
     * @param off offset
     * @param len count of bytes
     * @return number of read bytes
     * @throws IOException thrown when WRONG occurs
     */
    public int read(byte[] b, int off, int len) throws IOException {
        int r = in.read(b, off, len);
        mCount += (r >= 0) ? r : 0;
        return r;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipped = in.skip(byteCount);
        // Adds what was actually skipped, which can be fewer bytes than requested.
        mCount += skipped;
        return skipped;
    }

    @Override
    public int read() throws IOException {
        int r = in.read();
        mCount += (r >= 0) ? 1 : 0;
        return r;
    }

    /**
     * Reads a short integer
     *
     * @return short
     * @throws IOException thrown when WRONG occurs
     */
    public short readShort() throws IOException {
        // The source is a ByteArrayInputStream, so fewer than two bytes means end of data. A
        // single byte read here is still counted.
        if (read(mByteArray, 0, 2) != 2) {
            throw new EOFException();
        }
        ((Buffer) mByteBuffer).rewind();
        // Uses big-endian order, the ByteBuffer default: bytes 0x01, 0x02 give 258.
        return mByteBuffer.getShort();
    }

}
