package com.honeywell.his.ha.dc.common.task;

import com.honeywell.his.ha.dc.util.EventTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs submitted actions one after another on a background thread, in the order they were
 * submitted, so that events (such as arriving MQTT messages) are handled in arrival order.
 */
public class EventBus {

    private static EventBus instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "EventBus");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicLong sequence = new AtomicLong();

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public void submit(EventTask.Action action) {
        executor.execute(new EventTask(sequence.incrementAndGet(), action));
    }
}
