/*
 * Creates the text match executors once, when Singleton.POOL is first read, and names their
 * threads through PriorityThreadFactory. Both executors queue tasks without bound, so a task waits
 * rather than being refused and no thread beyond the core size is ever made. Idle threads end
 * after ten seconds and are made again on the next task.
 */
package com.hihonor.mcs.intelligence.vision.generationservice.textmatch.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The text match thread pools, filled in by ThreadPool.Singleton: a two-thread pool for
 * short tasks and a single thread that runs tasks in submission order.
 */
public final class ThreadPool
{
    public ThreadPoolExecutor mLowFrequencyPool;
    public ThreadPoolExecutor mSingleThreadPool;

    public abstract static class Singleton
    {
        public static final ThreadPool POOL;

        static
        {
            ThreadPool pool = new ThreadPool();

            ThreadPoolExecutor lowFrequencyPool = new ThreadPoolExecutor(2, 2, 10L, TimeUnit.SECONDS,

                    new LinkedBlockingQueue(), new PriorityThreadFactory("thread-pool-low-frequency"));
            
            pool.mLowFrequencyPool = lowFrequencyPool;

            // Without this the two core threads would stay alive for good; with it they exit after
            // ten idle seconds.
            lowFrequencyPool.allowCoreThreadTimeOut(true);

            ThreadPoolExecutor singleThreadPool = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS,

                    new LinkedBlockingQueue(), new PriorityThreadFactory("single-thread-pool"));
            
            pool.mSingleThreadPool = singleThreadPool;

            singleThreadPool.allowCoreThreadTimeOut(true);
            
            POOL = pool;
        }
    }

    public static final class PriorityThreadFactory implements ThreadFactory
    {
        public final AtomicInteger mNumber;

        public final String mName;

        public PriorityThreadFactory(String name)
        {
            this.mNumber = new AtomicInteger();

            this.mName = name;
        }

        @Override
        public final Thread newThread(Runnable r)
        {
            // The counter starts at 0 for each factory and only grows, so a thread made after a
            // timeout gets a new suffix, e.g. single-thread-pool_1.
            return new WorkerThread(r, this.mName + "_" + this.mNumber.getAndIncrement());
        }

        public static final class WorkerThread extends Thread
        {
            @Override
            public final void run()
            {
                super.run();
            }

            public WorkerThread(Runnable runnable, String name)
            {
                super(runnable, name);
            }
        }
    }
}
