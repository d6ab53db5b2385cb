/*
 * Read timeout fired by the connector's handler. While readDone is still false it calls
 * onDeviceInfoComplete, which re-issues the read and re-arms this task.
 */
package com.honeywell.his.ha.dc.core.device.bwultra;

import com.honeywell.his.ha.dc.ble.command.BaseBleCommander;

class TimeoutTask extends BaseBleCommander.RetryRunnable {
   final BwUltraConnector owner;

   TimeoutTask(BwUltraConnector connector) {
      connector.super();
      this.owner = connector;
   }

   @Override
   protected void performRetry() {
      if (!this.owner.readDone) {
         this.owner.onDeviceInfoComplete();
      }

   }
}
