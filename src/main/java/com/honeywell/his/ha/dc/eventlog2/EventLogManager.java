/*
 * Ties a device to an event-log download: start it, read the resulting log, and register a
 * listener.
 */
package com.honeywell.his.ha.dc.eventlog2;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

public interface EventLogManager {
	BaseDevice getDevice();

	boolean startDownload();

	EventLog getEventLog();

	void registerOnFinishParseFileManager(EventLogManager.FinishParseListener listener);

	public interface FinishParseListener {
	}
}
