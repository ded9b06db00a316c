/*
 * Extends ThreadPoolExecutor without changing its behavior and keeps one shared instance, created
 * on the first call to getInstance.
 */
package com.hihonor.medialibrary.common.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池
 */
public final class ThreadPool extends ThreadPoolExecutor {
    public static ThreadPool sInstance;

    public ThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
        BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    /**
     * 获取单例
     * 
     * @return ThreadPool
     */
    public static synchronized ThreadPool getInstance() {
        if (sInstance == null) {
            // With an unbounded LinkedBlockingQueue, tasks are queued once the 4 core threads are
            // busy, and no thread is ever added toward the maximum of 8.
            sInstance = new ThreadPool(4, 8, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        }
        return sInstance;
    }
}
