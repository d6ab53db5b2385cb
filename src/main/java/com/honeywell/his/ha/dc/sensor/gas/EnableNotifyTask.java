/*
 * Retry runnable that BWSoloController posts five seconds after each notification step; when it
 * runs, it calls registerNotify again to move the sequence on.
 */
package com.honeywell.his.ha.dc.sensor.gas;

import com.honeywell.his.ha.dc.ble.command.BaseBleCommander;

class EnableNotifyTask extends BaseBleCommander.RetryRunnable {

    final BWSoloController controller;

    EnableNotifyTask(BWSoloController controller) {
        // The qualified superclass call makes this controller the enclosing instance of the inner
        // RetryRunnable.
        controller.super();
        this.controller = controller;
    }

    @Override
    protected void performRetry() {
        controller.registerNotify();
    }
}
