package com.hihonor.mcs.intelligence.vision;

/**
 * Vision图片类型
 *
 */
public abstract class VisionImage {
}
