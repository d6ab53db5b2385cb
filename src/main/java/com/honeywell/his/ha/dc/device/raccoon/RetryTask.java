/*
 * Runs when no descriptor write arrives within 5 s and moves notification setup on to the next
 * characteristic step.
 */
package com.honeywell.his.ha.dc.device.raccoon;

import com.honeywell.his.ha.dc.ble.command.BaseBleCommander;

class RetryTask extends BaseBleCommander.RetryRunnable {
    final DeviceSession session;

    RetryTask(DeviceSession session) {
        session.super();
        this.session = session;
    }

    @Override
    protected void performRetry() {
        session.registerNotify();
    }
}
