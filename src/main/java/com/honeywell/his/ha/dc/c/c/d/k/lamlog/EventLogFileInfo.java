/*
 * Holds what is known about one event log file while it is tracked through upload: its name, body
 * flag, alarm, alert and upload status, plus head size, event size, event index and start time.
 * The short constructor sets only the name and body flag, leaving the numbers at zero and the
 * start time null. The long constructor fills everything except alarm status and alert, which come
 * only from their setters. Every field is mutable.
 */
package com.honeywell.his.ha.dc.c.c.d.k.lamlog;

import com.honeywell.his.ha.dc.c.c.datalog.LogFileInfo;

import java.io.Serializable;
import java.util.Date;

public class EventLogFileInfo implements Serializable, LogFileInfo {
    private String mFileName;
    private boolean mHasBody;
    private int mAlarmStatus;
    private int mUploadStatus;
    private boolean mHasAlert = false;

    private int mHeadSize;
    private int mEventSize;
    /**
     * Kept as a short, so the index ranges from -32768 to 32767.
     */
    private short mEventIndex;
    private Date mStartTime;

    public EventLogFileInfo(String fileName, boolean hasBody) {
        mFileName = fileName;
        mHasBody = hasBody;
    }

    public EventLogFileInfo(String fileName, boolean hasBody, int uploadStatus, int headSize,
                            int eventSize, short eventIndex, Date startTime) {
        mFileName = fileName;
        mHasBody = hasBody;

        mUploadStatus = uploadStatus;
        mHeadSize = headSize;
        mEventSize = eventSize;
        mEventIndex = eventIndex;
        mStartTime = startTime;
    }

    @Override
    public String getFileName() {
        return mFileName;
    }

    @Override
    public int getUploadStatus() {
        return mUploadStatus;
    }

    /**
     * Stays 0 until setmAlarmStatus is called, since neither constructor takes an alarm status.
     */
    @Override
    public int getmAlarmStatus() {
        return mAlarmStatus;
    }

    public short getmEventIndex() {
        return mEventIndex;
    }

    public int getmEventSize() {
        return mEventSize;
    }

    public int getmHeadSize() {
        return mHeadSize;
    }

    public Date getmStartTime() {
        return mStartTime;
    }

    @Override
    public boolean hasAlert() {
        return mHasAlert;
    }

    @Override
    public boolean hasBody() {
        return mHasBody;
    }

    @Override
    public void setUploadStatus(int uploadStatus) {
        this.mUploadStatus = uploadStatus;
    }

    public void setmAlarmStatus(int alarmStatus) {
        this.mAlarmStatus = alarmStatus;
    }

    public void setmEventIndex(short eventIndex) {
        this.mEventIndex = eventIndex;
    }

    public void setmEventSize(int eventSize) {
        this.mEventSize = eventSize;
    }

    public void setmFileName(String fileName) {
        this.mFileName = fileName;
    }

    public void setmHasAlert(boolean hasAlert) {
        this.mHasAlert = hasAlert;
    }

    public void setmHasBody(boolean hasBody) {
        this.mHasBody = hasBody;
    }

    public void setmHeadSize(int headSize) {
        this.mHeadSize = headSize;
    }

    public void setmStartTime(Date startTime) {
        this.mStartTime = startTime;
    }

    @Override
    public String toString() {
        // The text is labelled LAMEventLogFileInfo and leaves out mHasAlert.
        return "LAMEventLogFileInfo{" +
                "mFileName='" + mFileName + '\'' +
                ", mHasBody=" + mHasBody +
                ", mAlarmStatus=" + mAlarmStatus +
                ", mUploadStatus=" + mUploadStatus +
                ", mHeadSize=" + mHeadSize +
                ", mEventSize=" + mEventSize +
                ", mEventIndex=" + mEventIndex +
                ", mStartTime=" + mStartTime +
                '}';
    }
}
