/*
 * Keeps one device's records in insertion order in a list, with add, remove, indexed lookup and
 * count for the RecordLog contract, plus a device name. The start time is the date of the first
 * stored record, formatted as "yyyy-MM-dd HH:mm:ss"; with no records it falls back to the current
 * clock time.
 */
package com.honeywell.his.ha.dc.device.data;

import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.c.c.datalog.RecordLog;
import com.honeywell.his.ha.dc.status.Record;

import java.util.ArrayList;
import java.util.List;

public class DeviceRecords implements RecordLog {
    protected String mDeviceName;
    protected List<Record> mRecordBases = new ArrayList<Record>();

    @Override
    public void addRecord(Record recordBase){
        mRecordBases.add(recordBase);
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    @Override
    public Record getRecord(int offset) {
        return mRecordBases.get(offset);
    }

    @Override
    public int getRecordSize(){
        return mRecordBases.size();
    }

    @Override
    public String getStartTime() {
        long currentTime = System.currentTimeMillis();
        int size = mRecordBases.size();
        // Only index 0 is read, so the result is the earliest record time only if records were
        // added oldest first.
        currentTime = (size ==0 ? currentTime : mRecordBases.get(0).getDate());
        return DateUtils.formatTime("yyyy-MM-dd HH:mm:ss",currentTime);
    }

    @Override
    public void removeRecord(Record recordBase){
        // List.remove(Object) drops only the first equal element, so a duplicate added twice stays
        // once.
        mRecordBases.remove(recordBase);
    }

    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

}
