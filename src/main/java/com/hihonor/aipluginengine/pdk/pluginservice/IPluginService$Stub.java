package com.hihonor.aipluginengine.pdk.pluginservice;

import android.os.Binder;

/**
 * Service side base type that adds nothing to Binder.
 */
public abstract class IPluginService$Stub extends Binder implements IPluginService {
}
