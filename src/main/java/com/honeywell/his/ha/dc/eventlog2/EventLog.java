/*
 * Contract for an event log: records are appended, listed in order, and fetched by index.
 */
package com.honeywell.his.ha.dc.eventlog2;

import java.io.Serializable;
import java.util.ArrayList;

public interface EventLog extends Serializable {
	void addRecord(EventRecord record);

	ArrayList<? extends EventRecord> getEventLogList();

	EventRecord getRecord(int index);
}
