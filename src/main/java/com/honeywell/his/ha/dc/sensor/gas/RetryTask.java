/*
 * Retry runnable the controller posts five seconds after asking to read the data characteristic.
 * It calls onDeviceInfoComplete again only while readDone is still false, and that call re-posts
 * this task and reissues the read.
 */
package com.honeywell.his.ha.dc.sensor.gas;

import com.honeywell.his.ha.dc.ble.command.BaseBleCommander;

class RetryTask extends BaseBleCommander.RetryRunnable {

    final BWSoloController controller;

    RetryTask(BWSoloController controller) {
        controller.super();
        this.controller = controller;
    }

    @Override
    protected void performRetry() {
        if (!controller.readDone) {
            controller.onDeviceInfoComplete();
        }
    }

}
