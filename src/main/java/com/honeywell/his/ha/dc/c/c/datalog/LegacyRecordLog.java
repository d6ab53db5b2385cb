/*
 * Declares an ordered log of EventRecord entries that is walked by index through getRecordSize and
 * getRecord.
 */
package com.honeywell.his.ha.dc.c.c.datalog;

import com.honeywell.his.ha.dc.c.g.b.eventlog.EventRecord;

import java.io.Serializable;

public interface LegacyRecordLog extends Serializable {

    void addRecord(EventRecord record);

    String getStartTime();

    int getRecordSize();

    EventRecord getRecord(int i);

    void removeRecord(EventRecord record);
}
