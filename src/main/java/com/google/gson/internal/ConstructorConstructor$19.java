package com.google.gson.internal;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The text match thread pools, filled in by ThreadPool$Singleton: a two-thread pool for
 * short tasks and a single thread that runs tasks in submission order.
 */
public final class ConstructorConstructor$19 {
    public ThreadPoolExecutor mThreadPoolExecutor;
    public ThreadPoolExecutor this$0;
}
