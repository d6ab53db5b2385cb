package com.honeywell.his.ha.dc.update;

/**
 * Respond to status updates of an update task
 */
public interface UpdateListener {

    /**
     * A version check has started
     */
    void onCheckStarted();

    /**
     * The update task has started
     */
    void onUpdateStarted();

    /**
     * The update task is finished
     */
    void onUpdateFinished();

    /**
     * A new version is found at the server
     */
    void onNewVersionFound(String version);

    /**
     * The update task has failed
     */
    void onUpdateFailed(String reason);

    /**
     * The update task has been cancelled
     */
    void onUpdateCancelled();
}
