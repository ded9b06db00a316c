package com.hihonor.aipluginengine.pdk.pluginservice;

import android.os.IInterface;

/**
 * Binder interface that adds no methods of its own.
 */
public interface IPluginService extends IInterface {
}
