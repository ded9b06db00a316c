package com.hihonor.aipluginengine.vision.common;

/**
 * Declares no methods, so any object can implement it.
 */
public interface ConnectionCallback {
}
