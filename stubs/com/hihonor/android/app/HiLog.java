// Stand-in for the device's framework extension SDK (com.hihonor.android.*): not the vendor's code.
package com.hihonor.android.app;

import android.util.Log;

public class HiLog {
    /** The domain is not told apart; the level uses android.util.Log's numbering. */
    public static boolean isLoggable(int domain, String tag, int level) {
        return Log.isLoggable(tag, level);
    }
}
