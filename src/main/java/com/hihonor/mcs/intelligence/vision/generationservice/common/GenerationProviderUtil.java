package com.hihonor.mcs.intelligence.vision.generationservice.common;

import java.util.concurrent.ConcurrentHashMap;

public abstract class GenerationProviderUtil {
    /**
     * Raw map. ConcurrentHashMap throws NullPointerException on a null key or value.
     */
    public static final ConcurrentHashMap PATH_STATUS = new ConcurrentHashMap();
}
