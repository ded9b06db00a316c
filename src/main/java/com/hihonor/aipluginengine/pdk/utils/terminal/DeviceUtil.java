package com.hihonor.aipluginengine.pdk.utils.terminal;

import com.hihonor.android.os.SystemPropertiesEx;

/**
 * Has no members; loading the class only runs the property read below.
 */
public abstract class DeviceUtil {

    // Reads the build characteristics property when the class is loaded
    static {
        SystemPropertiesEx.get("ro.build.characteristics", "");
    }
}
