/*
 * Gives each instance one ThreadPoolExecutor for EventTasks, sized from the CPU count. The static
 * execute sends AsyncTasks to AsyncTask's shared parallel pool instead.
 */
package com.honeywell.his.ha.dc.util;

import android.os.AsyncTask;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs background work. The static execute starts an AsyncTask on the shared pool, so that
 * several tasks run side by side; an instance (from TaskExecutorFactory) has its own pool for the
 * EventTasks that parse downloaded events, and its callers ask the pool how many are still
 * running.
 */
public class TaskExecutor {

    /**
     * At least two threads even on a single-core device; an 8-core device gets 8.
     */
    private static final int POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());

    private final ThreadPoolExecutor threadPool;

    public TaskExecutor() {
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past POOL_SIZE and extra tasks wait in the queue.
        threadPool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Idle threads end after 30 seconds, so an unused pool holds no threads.
        threadPool.allowCoreThreadTimeOut(true);
    }

    public static void execute(AsyncTask task) {
        // THREAD_POOL_EXECUTOR runs tasks in parallel, where AsyncTask.execute would run them one
        // at a time.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void submit(EventTask task) {
        threadPool.execute(task);
    }

    public void execute(EventTask task) {
        submit(task);
    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }
}
