/*
 * Notification retry fired by the connector's handler; it calls registerNotify again, which
 * proceeds with the connector's current step.
 */
package com.honeywell.his.ha.dc.core.device.bwultra;

import com.honeywell.his.ha.dc.ble.command.BaseBleCommander;

class RetryTask extends BaseBleCommander.RetryRunnable {
   final BwUltraConnector owner;

   RetryTask(BwUltraConnector connector) {
      connector.super();
      this.owner = connector;
   }

   @Override
   protected void performRetry() {
      this.owner.registerNotify();
   }
}
