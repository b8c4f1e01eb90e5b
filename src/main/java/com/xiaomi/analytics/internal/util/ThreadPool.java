/*
 * Shares one fixed pool of two threads; further tasks wait in its unbounded queue, in order.
 */
package com.xiaomi.analytics.internal.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
