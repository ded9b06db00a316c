package com.hihonor.mcs.intelligence.vision.generationservice.textmatch.util;

import com.google.gson.internal.ConstructorConstructor$19;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadPool$Singleton
{
    public static final ConstructorConstructor$19 POOL;

    /**
     * Runs once, on first use of this class.
     */
    static
    {
        ConstructorConstructor$19 pool = new ConstructorConstructor$19();

        // With an unbounded queue the pool never grows past 2 threads; extra tasks wait in the
        // queue.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(2, 2, 10L, TimeUnit.SECONDS,

                new LinkedBlockingQueue(), new ThreadPool$PriorityThreadFactory("thread-pool-low-frequency"));
        
        pool.mThreadPoolExecutor = threadPoolExecutor;

        // Lets idle core threads exit after 10 seconds, so no threads stay alive when idle.
        threadPoolExecutor.allowCoreThreadTimeOut(true);

        // A single worker runs tasks one at a time in submission order.
        ThreadPoolExecutor threadPoolExecutor2 = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS,

                new LinkedBlockingQueue(), new ThreadPool$PriorityThreadFactory("single-thread-pool"));
        
        pool.this$0 = threadPoolExecutor2;

        threadPoolExecutor2.allowCoreThreadTimeOut(true);
        
        POOL = pool;
    }
}
