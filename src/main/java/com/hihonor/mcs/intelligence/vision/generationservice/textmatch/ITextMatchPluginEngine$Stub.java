package com.hihonor.mcs.intelligence.vision.generationservice.textmatch;

import android.os.Binder;
import android.os.IBinder;

/**
 * Class of stub
 */
public abstract class ITextMatchPluginEngine$Stub extends Binder implements ITextMatchPluginEngine {
    static final String DESCRIPTOR = "com.hihonor.mcs.intelligence.vision.generationservice.textmatch.ITextMatchPluginEngine";

    /**
     * These codes must match the engine's numbering. FIRST_CALL_TRANSACTION is 1, so the raw 1
     * used elsewhere is +0 and the raw 6 is +5.
     */
    static final int TRANSACTION_process = IBinder.FIRST_CALL_TRANSACTION + 1;

    static final int TRANSACTION_prepare = IBinder.FIRST_CALL_TRANSACTION + 4;

    static final int TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION + 2;

    static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 3;
}
