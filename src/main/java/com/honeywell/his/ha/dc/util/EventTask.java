package com.honeywell.his.ha.dc.util;

/**
 * A unit of work for TaskExecutor, tagged with the id of the event (log or report) it handles.
 */
public class EventTask implements Runnable {

    public interface Task {
        void execute();
    }

    public interface Action extends Task {
    }

    private final long id;
    private final Task task;

    public EventTask(long id, Task task) {
        this.id = id;
        this.task = task;
    }

    public long getId() {
        return id;
    }

    @Override
    public void run() {
        task.execute();
    }
}
