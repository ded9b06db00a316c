package com.hihonor.mcs.intelligence.vision.generationservice.textmatch.util;

public final class ThreadPool$PriorityThreadFactory$WorkerThread extends Thread
{
    /**
     * Adds no behaviour and only runs the Runnable passed in.
     */
    @Override
    public final void run()
    {
        super.run();
    }

    public ThreadPool$PriorityThreadFactory$WorkerThread(Runnable runnable, String name)
    {
        super(runnable, name);
    }
}
