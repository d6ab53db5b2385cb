/*
 * Implements both the controller and the listener interfaces and stores the instance as its own
 * controller and listener in static fields. Each new UpdateManager resets the shared state to IDLE
 * and takes over those static references, so callbacks run against the most recently built
 * instance's Context. checkVersion compares against the installed version: it either broadcasts
 * dc_new_version_found or reports failure with the checked version string. runUpdateTask hands the
 * shared state and controller to UpdateCheckTask.
 */
package com.honeywell.his.ha.dc.update;

import android.content.Context;
import android.content.Intent;

/**
 * Orchestration of updates
 */
public class UpdateManager implements UpdateController, UpdateListener {

    static UpdateState defaultState = UpdateState.IDLE;
    static int maxRetries = 5;
    static int retryCount = 0;

    private Context context;

    private static UpdateState state;
    private static UpdateController controller;
    private static UpdateListener listener;

    public UpdateManager(Context context)
    {
        this.context = context;
        state = defaultState;
        controller = this;
        listener = this;
    }

    public void startUpdate() {

        listener.onCheckStarted();
    }

    public void cancelUpdate() {
        listener.onUpdateFinished();
    }

    public void clearUpdate() {
        listener.onUpdateStarted();
    }

    public void onCheckStarted() {

    }

    public void onUpdateStarted() {

    }

    public void onNewVersionFound(String version) {

        Intent intent = new Intent("dc_new_version_found");
        intent.setAction("dc_new_version_found");
        // The broadcast carries no extras, so receivers learn only that a newer version exists,
        // not which one.
        context.sendBroadcast(intent);
    }

    public void onUpdateFinished() {

    }

    public void onUpdateFailed(String reason) {

    }

    public void onUpdateCancelled() {

    }

    public void resetUpdate() {

        listener.onUpdateCancelled();
    }

    public void checkVersion(String version) {
        if (VersionChecker.hasNewerVersion(context, version)) {
            listener.onNewVersionFound(version);
        } else {
            listener.onUpdateFailed(version);
        }
    }

    public void runUpdateTask() {
        new UpdateCheckTask(state, controller, context).execute();
    }
}
