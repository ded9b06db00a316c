package com.hihonor.aipluginengine.pdk.pluginservice;

import android.os.IBinder;

/**
 * Client side wrapper; asBinder returns null until mRemote is set.
 */
public final class IPluginService$Stub$Proxy implements IPluginService {
    public IBinder mRemote;

    @Override
    public final IBinder asBinder() {
        return this.mRemote;
    }
}
