package com.hihonor.aipluginengine.vision.common;

/**
 * Told by VisionManagerPlugin when the plugin service connects or disconnects.
 */
public interface ConnectionCallback {
    void onServiceConnect();

    void onServiceDisconnect();
}
