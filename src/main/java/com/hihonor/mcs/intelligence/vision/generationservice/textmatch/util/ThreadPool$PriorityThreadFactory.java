package com.hihonor.mcs.intelligence.vision.generationservice.textmatch.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names threads with the given prefix and a counter, e.g. "single-thread-pool_0", then "_1".
 */
public final class ThreadPool$PriorityThreadFactory implements ThreadFactory
{
    public final AtomicInteger mNumber;

    public final String mName;

    public ThreadPool$PriorityThreadFactory(String name)
    {
        this.mNumber = new AtomicInteger();

        this.mName = name;
    }

    @Override
    public final Thread newThread(Runnable r)
    {
        // getAndIncrement keeps suffixes unique when newThread is called concurrently.
        return new ThreadPool$PriorityThreadFactory$WorkerThread(r, this.mName + "_" + this.mNumber.getAndIncrement());
    }
}
