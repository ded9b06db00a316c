package com.hihonor.mcs.intelligence.vision.generationservice.textmatch;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * mRemote must be set before any call. asBinder() returns it.
 */
public final class ITextMatchPluginEngine$Stub$Proxy implements ITextMatchPluginEngine {
    public IBinder mRemote;

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    @Override
    public void process(Bundle bundle, ITextFoImageResultCallback$Stub callback) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(ITextMatchPluginEngine$Stub.DESCRIPTOR);
            // The 1 marks a non-null Bundle, so bundle must not be null. The callback goes as a
            // strong binder so the engine can reply to it.
            parcel.writeInt(1);
            bundle.writeToParcel(parcel, 0);
            parcel.writeStrongBinder(callback);
            mRemote.transact(ITextMatchPluginEngine$Stub.TRANSACTION_process, parcel, parcel2, 0);
            parcel2.readException();
        } finally {
            parcel2.recycle();
            parcel.recycle();
        }
    }
}
