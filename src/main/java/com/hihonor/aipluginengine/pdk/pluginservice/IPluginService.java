/*
 * Binder-based interface in the Android AIDL shape; its nested Proxy only holds a remote IBinder
 * and returns it from asBinder.
 */
package com.hihonor.aipluginengine.pdk.pluginservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IPluginService extends IInterface {

    public abstract static class Stub extends Binder implements IPluginService {

        public static final class Proxy implements IPluginService {
            public IBinder mRemote;

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }
        }
    }
}
