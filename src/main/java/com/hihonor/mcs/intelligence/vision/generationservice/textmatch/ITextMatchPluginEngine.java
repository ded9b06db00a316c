package com.hihonor.mcs.intelligence.vision.generationservice.textmatch;

import android.os.IInterface;

/**
 * Interface of TextMatch Engine
 */
public interface ITextMatchPluginEngine extends IInterface {
}
