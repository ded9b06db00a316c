// Stand-in for the device's framework extension SDK (com.hihonor.android.*): not the vendor's code.
package com.hihonor.android.content;

import android.content.Context;

public class ContextEx {
    public static int getUserId(Context context) {
        return context.getUserId();
    }
}
