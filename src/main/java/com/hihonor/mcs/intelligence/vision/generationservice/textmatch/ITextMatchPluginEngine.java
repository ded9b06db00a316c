/*
 * Declares the engine's process call and a hand-written Binder stub whose Proxy marshals it; the
 * transaction codes and descriptor are also used directly by the detect class for prepare, status
 * and release. Calls go through transact with flags 0, so each waits for the remote reply.
 */
package com.hihonor.mcs.intelligence.vision.generationservice.textmatch;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of TextMatch Engine
 */
public interface ITextMatchPluginEngine extends IInterface {
    /**
     * Results are not returned; the engine reports them through callback's onResult or onError.
     */
    void process(Bundle bundle, TextForImageResultCallback callback) throws RemoteException;

    /**
     * Class of stub
     */
    public abstract static class Stub extends Binder implements ITextMatchPluginEngine {
        /**
         * Written as the interface token before every call on the engine binder and used to look
         * up a local implementation.
         */
        static final String DESCRIPTOR = "com.hihonor.mcs.intelligence.vision.generationservice.textmatch.ITextMatchPluginEngine";

        /**
         * These codes must match the engine's numbering. FIRST_CALL_TRANSACTION is 1, so the raw 6
         * used elsewhere is +5.
         */
        static final int TRANSACTION_process = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_prepare = IBinder.FIRST_CALL_TRANSACTION + 4;

        static final int TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 3;

        /**
         * Holds only the remote binder; mRemote must be set before any call.
         */
        public static final class Proxy implements ITextMatchPluginEngine {
            public IBinder mRemote;

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void process(Bundle bundle, TextForImageResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The 1 flags a non-null Bundle, so bundle must not be null.
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                    // The callback is sent as a binder so the engine can call back into this
                    // process.
                    data.writeStrongBinder(callback);
                    mRemote.transact(TRANSACTION_process, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
