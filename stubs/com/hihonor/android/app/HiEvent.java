// Stand-in for the device's framework extension SDK (com.hihonor.android.*): not the vendor's code.
package com.hihonor.android.app;

public class HiEvent {
    final int mId;
    String mJson;

    public HiEvent(int id) {
        mId = id;
    }
}
