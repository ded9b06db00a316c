/*
 * Wraps a public byte array, with two static instances and one static lock object.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

public final class ByteArray {
    public static ByteArray sPoolWith1080P;
    public static ByteArray sPoolWith720P;
    public static final Object POOL_SYNC = new Object();
    public byte[] mData;
}
