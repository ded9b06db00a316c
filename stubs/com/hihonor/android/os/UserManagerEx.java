// Stand-in for the device's framework extension SDK (com.hihonor.android.*): not the vendor's code.
package com.hihonor.android.os;

import android.content.pm.UserInfo;
import android.os.UserManager;

import com.hihonor.android.content.pm.UserInfoEx;

import java.util.ArrayList;
import java.util.List;

public class UserManagerEx {
    public static List<UserInfoEx> getProfiles(UserManager userManager, int userId) {
        List<UserInfoEx> result = new ArrayList<>();
        for (UserInfo info : userManager.getProfiles(userId)) {
            result.add(new UserInfoEx(info));
        }
        return result;
    }
}
