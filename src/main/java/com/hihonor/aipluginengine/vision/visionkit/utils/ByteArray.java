/*
 * Holds a byte array field, with two static instance slots and a static monitor object declared
 * beside them.
 */
package com.hihonor.aipluginengine.vision.visionkit.utils;

public final class ByteArray {
    public static final Object POOL_SYNC = new Object();
    public static ByteArray sPoolWith1080P;
    public static ByteArray sPoolWith720P;
    public byte[] mData;
}
