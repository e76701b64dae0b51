package com.lornenia.mobile.utils.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared thread pools, so long work never runs on the JS or UI thread.
 */
public class ThreadManager {
    private static final ExecutorService LONG_POOL = Executors.newFixedThreadPool(3);

    public static ExecutorService getLongPool() {
        return LONG_POOL;
    }
}
