package com.hihonor.aipluginengine.pdk.utils.log;

/**
 * One logging call; lets doLogWith split messages the same way for every level.
 */
public interface RunLog$LogMethod {
    void doLog(String tag, String message);
}
