package com.hihonor.mcs.intelligence.vision.generationservice.textmatch;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface of TextMatch Engine
 */
public interface ITextMatchPluginEngine extends IInterface {
    void process(Bundle bundle, ITextFoImageResultCallback$Stub callback) throws RemoteException;
}
