// Stand-in for the AI engine app's plugin service (com.hihonor.aipluginengine): not the engine's code.
package com.hihonor.aipluginengine.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The bound service of the engine app: IPluginService transaction 1 takes an engine id and answers
 * with that engine's binder (the text match engine, id 930607), or null for an unknown id.
 */
public class PluginService extends Service {
    static final String DESCRIPTOR = "com.hihonor.aipluginengine.pdk.pluginservice.IPluginService";

    static final int ENGINE_ID_TEXT_MATCH = 930607;

    private final TextMatchEngine textMatchEngine = new TextMatchEngine();

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int engineId = data.readInt();
            reply.writeNoException();
            reply.writeStrongBinder(engineId == ENGINE_ID_TEXT_MATCH ? textMatchEngine : null);
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
