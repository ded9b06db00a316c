/*
 * Looks up an installed package's manifest meta-data through PackageManager; a missing package
 * manager or a missing package is logged and turned into null instead of an exception.
 */
package com.hihonor.mcs.intelligence.vision.generationservice.textmatch;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

public abstract class PluginMetaDataUtil {
    private static final String TAG = "PluginMetaDataUtil";

    /**
     * The application meta-data of the AI plugin engine package; null when the package is absent
     * or has none.
     */
    public static Bundle getMetaData(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            RunLog.e(TAG, "getMetaData: packageManager is null.");
            return null;
        }
        try {
            // GET_META_DATA is required here, since without that flag ApplicationInfo.metaData
            // stays null even when the manifest declares entries.
            return packageManager.getApplicationInfo("com.hihonor.aipluginengine", PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException exception) {
            // An absent package is expected, so it takes the same null path as a missing package
            // manager.
            RunLog.e(TAG, "getMetaData: NameNotFoundException.");
            return null;
        }
    }
}
