/*
 * Callback with a single error notification that takes no arguments.
 */
package com.hihonor.aipluginengine.vision.common;

public interface VisionCallback {
    void onError();
}
