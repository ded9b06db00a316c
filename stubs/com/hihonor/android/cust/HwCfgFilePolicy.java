// Stand-in for the device's framework extension SDK (com.hihonor.android.*): not the vendor's code.
// The policy config directories come from the system property "ro.cfg_policy_dirs", a
// colon-separated list of directories, default "/system/etc/cust:/vendor/etc/cust".
package com.hihonor.android.cust;

import android.os.SystemProperties;

public class HwCfgFilePolicy {
    /** The type is not told apart: every type gets the same directories. */
    public static String[] getCfgPolicyDir(int type) {
        return SystemProperties.get("ro.cfg_policy_dirs", "/system/etc/cust:/vendor/etc/cust").split(":");
    }
}
