/*
 * Declares an ordered log of status Record entries that is walked by index through getRecordSize
 * and getRecord.
 */
package com.honeywell.his.ha.dc.c.c.datalog;

import com.honeywell.his.ha.dc.status.Record;

import java.io.Serializable;

public interface RecordLog extends Serializable {

    void addRecord(Record record);

    String getStartTime();

    int getRecordSize();

    Record getRecord(int i);

    void removeRecord(Record record);
}
