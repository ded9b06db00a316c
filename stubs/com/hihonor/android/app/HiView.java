// Stand-in for the device's framework extension SDK (com.hihonor.android.*): not the vendor's code.
// Events are written to the Android log under the tag "HiView".
package com.hihonor.android.app;

import android.util.Log;

public class HiView {
    public static HiEvent byJson(int id, String json) {
        HiEvent event = new HiEvent(id);
        event.mJson = json;
        return event;
    }

    public static void report(HiEvent event) {
        Log.i("HiView", "event " + event.mId + (event.mJson == null ? "" : " " + event.mJson));
    }
}
