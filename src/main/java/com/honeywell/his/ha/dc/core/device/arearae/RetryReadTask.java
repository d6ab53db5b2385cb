/*
 * Timeout task for ModuleNameReader; reader.super() binds the inner RetryRunnable to that reader,
 * and firing the task restarts registerNotify.
 */
package com.honeywell.his.ha.dc.core.device.arearae;

import com.honeywell.his.ha.dc.ble.command.BaseBleCommander;

class RetryReadTask extends BaseBleCommander.RetryRunnable {
	final ModuleNameReader owner;

	RetryReadTask(ModuleNameReader reader) {
		reader.super();
		owner = reader;
	}

	@Override
	protected void performRetry() {
		owner.registerNotify();
	}
}
