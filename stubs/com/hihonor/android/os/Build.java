// Stand-in for the device's framework extension SDK (com.hihonor.android.*): not the vendor's code.
// MAGIC_SDK_INT is read from the system property "ro.build.version.magic_sdk_int" (default 0: no
// vendor extension level).
package com.hihonor.android.os;

import android.os.SystemProperties;

public class Build {
    public static class VERSION {
        public static final int MAGIC_SDK_INT = SystemProperties.getInt("ro.build.version.magic_sdk_int", 0);
    }
}
