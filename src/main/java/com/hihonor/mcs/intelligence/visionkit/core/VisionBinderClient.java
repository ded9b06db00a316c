/*
 * Abstract base that ImageFeatureExtractor extends; it holds only a private constant list of two
 * package names.
 */
package com.hihonor.mcs.intelligence.visionkit.core;

import java.util.Arrays;
import java.util.List;

public abstract class VisionBinderClient {
    private static final List<String> NDK_APP_LIST = Arrays.asList("com.hihonor.apetest", "com.hihonor.visiondemo");
}
