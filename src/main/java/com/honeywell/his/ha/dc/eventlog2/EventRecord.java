/*
 * Read view of one event: its ID bytes, time and display text.
 */
package com.honeywell.his.ha.dc.eventlog2;

import java.util.Date;

public interface EventRecord {
	byte getID();

	byte getSID();

	Date getDateTime();

	String getThingsToShow();
}
