/*
 * Hands out TaskExecutors. create builds a new pool on each call, while getInstance and its two
 * aliases share one executor made on first use.
 */
package com.honeywell.his.ha.dc.util;

public class TaskExecutorFactory {

    private static TaskExecutor instance;

    /**
     * A new executor with a pool of its own.
     */
    public static TaskExecutor create() {
        return new TaskExecutor();
    }

    /**
     * The executor shared by the callers that do not keep one of their own.
     */
    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }

    public static TaskExecutor getExecutor() {
        return getInstance();
    }

    public static TaskExecutor init() {
        return getInstance();
    }
}
