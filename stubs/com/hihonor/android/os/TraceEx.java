// Stand-in for the device's framework extension SDK (com.hihonor.android.*): not the vendor's code.
package com.hihonor.android.os;

import android.os.Trace;

public class TraceEx {
    public static long getTraceTagView() {
        return Trace.TRACE_TAG_VIEW;
    }

    public static void traceBegin(long tag, String name) {
        Trace.traceBegin(tag, name);
    }

    public static void traceEnd(long tag) {
        Trace.traceEnd(tag);
    }
}
