/*
 * Holds a reentrant lock with one condition created from it, plus a wait limit of 5000 given as a
 * count and a millisecond TimeUnit.
 */
package com.hihonor.aipluginengine.vision.visionkit.common;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class VisionParam {
    public final ReentrantLock mCallbackLock = new ReentrantLock();
    public final Condition mCondition = this.mCallbackLock.newCondition();
    public final int mMaxTime = 5000;
    public final TimeUnit mTimeUnit = TimeUnit.MILLISECONDS;
}
