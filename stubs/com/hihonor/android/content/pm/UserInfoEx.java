// Stand-in for the device's framework extension SDK (com.hihonor.android.*): not the vendor's code.
package com.hihonor.android.content.pm;

import android.content.pm.UserInfo;

public class UserInfoEx {
    private final UserInfo mUserInfo;

    public UserInfoEx(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public boolean isUserInfoValid() {
        return mUserInfo != null;
    }

    public int getUserInfoId() {
        return mUserInfo.id;
    }

    public boolean isManagedProfile() {
        return mUserInfo.isManagedProfile();
    }
}
