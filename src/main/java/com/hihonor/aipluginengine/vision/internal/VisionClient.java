/*
 * Per-client state: a callback told of service connect and disconnect, plus an init flag.
 */
package com.hihonor.aipluginengine.vision.internal;

import com.hihonor.aipluginengine.vision.common.ConnectionCallback;

public final class VisionClient {
    public ConnectionCallback serviceConnectCallback;

    public boolean isInit;
}
