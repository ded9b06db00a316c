// Stand-in for the device's framework extension SDK (com.hihonor.android.*): not the vendor's code.
package com.hihonor.android.os;

import android.os.UserHandle;

public class UserHandleEx {
    public static int myUserId() {
        return UserHandle.myUserId();
    }

    public static int getUserId(int uid) {
        return UserHandle.getUserId(uid);
    }

    /** Stock Android gives users no custom label (such as a parallel space), so every user has 0. */
    public static int getCustomLabel(int userId) {
        return 0;
    }
}
