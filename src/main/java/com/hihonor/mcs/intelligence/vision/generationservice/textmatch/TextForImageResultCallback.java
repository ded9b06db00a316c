/*
 * Decodes binder transactions sent to this callback and passes each one to the abstract onResult
 * or onError, which a subclass implements; every handled call ends with an empty success reply.
 */
package com.hihonor.mcs.intelligence.vision.generationservice.textmatch;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives the engine's match result: transaction 1 carries onResult's Bundle (after a non-null
 * flag), transaction 2 onError's code.
 */
public abstract class TextForImageResultCallback extends Binder {
    /**
     * The sender must write this exact token first, because enforceInterface throws when the
     * parcel carries any other token.
     */
    static final String DESCRIPTOR = "com.hihonor.mcs.intelligence.vision.generationservice.textmatch.ITextFoImageResultCallback";

    public abstract void onResult(Bundle result) throws RemoteException;

    public abstract void onError(int errorCode) throws RemoteException;

    @Override // android.os.Binder
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == FIRST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
            // The leading int says whether a Bundle follows; 0 means the sender passed null and no
            // Bundle data was written.
            onResult(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
        } else if (code == FIRST_CALL_TRANSACTION + 1) {
            data.enforceInterface(DESCRIPTOR);
            onError(data.readInt());
        } else {
            // Any other code, including the binder's own interface queries, gets Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }
        // A synchronous caller reading the reply then finds no exception recorded.
        reply.writeNoException();
        return true;
    }
}
