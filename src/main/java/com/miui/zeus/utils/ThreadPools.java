/*
 * One shared cached thread pool that reuses idle threads and creates new ones on demand.
 */
package com.miui.zeus.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPools {
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadPools() {
    }
}
