package com.honeywell.his.ha.dc.common.event;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared background bus: work handed to it runs in turn on its one worker thread.
 * AuthManager hands it the restore of the stored session when it is built.
 */
public class EventBus {

    private static EventBus instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "EventBus");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public void subscribe(Runnable action) {
        worker.execute(action);
    }
}
