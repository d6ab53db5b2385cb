/*
 * Adapts a Task to Runnable so that TaskExecutor's pool can run it. run calls task.execute on the
 * pool thread, and anything execute throws reaches that thread.
 */
package com.honeywell.his.ha.dc.util;

/**
 * A unit of work for TaskExecutor. Callers pass the id of the event (log or report) it handles;
 * nothing reads it back.
 */
public class EventTask implements Runnable {

    public interface Task {
        void execute();
    }

    public interface Action extends Task {
    }

    private final Task task;

    public EventTask(long id, Task task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.execute();
    }
}
