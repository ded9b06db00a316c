package com.hihonor.mcs.intelligence.vision.data;

/**
 * The vision API's name for the visionkit result type.
 */
public class VisionResult<T> extends com.hihonor.mcs.intelligence.visionkit.data.VisionResult<T> {
}
