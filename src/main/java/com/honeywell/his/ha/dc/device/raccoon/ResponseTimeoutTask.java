/*
 * Runs 5 s after the data-characteristic read starts; while no read reply has arrived, it reissues
 * the read, which schedules it again.
 */
package com.honeywell.his.ha.dc.device.raccoon;

import com.honeywell.his.ha.dc.ble.command.BaseBleCommander;

class ResponseTimeoutTask extends BaseBleCommander.RetryRunnable {
    final DeviceSession session;

    ResponseTimeoutTask(DeviceSession session) {
        session.super();
        this.session = session;
    }

    @Override
    protected void performRetry() {
        if (!session.readDone) {
            session.onDeviceInfoComplete();
        }
    }
}
