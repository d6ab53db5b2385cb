/*
 * Holds the metadata of one event log file as a mutable, serializable record: its name, whether it
 * has a body, alarm and alert flags, an upload status, the header and event sizes, an event index
 * and a start time. Callers build it with either constructor, then read or update single fields
 * through the getters and setters. Several getters and setUploadStatus implement LogFileInfo.
 */
package com.honeywell.his.ha.dc.c.alarm.threshold;

import java.io.Serializable;
import java.util.Date;

import com.honeywell.his.ha.dc.c.c.datalog.LogFileInfo;

public class EventLogFileInfo implements Serializable, LogFileInfo {
    private String mFileName;
    /**
     * Defaults to false and is replaced by either constructor; the alarm status and alert flag
     * keep their defaults unless a setter is called.
     */
    private boolean mHasBody = false;
    private int mAlarmStatus = 0;
    private boolean mHasAlert = false;

    /**
     * Left at 0 by the two-argument constructor; the full constructor fills it from its
     * finishedStatus argument, and setUploadStatus can change it later.
     */
    private int mUploadStatus;

    private int mHeadSize;
    private int mEventSize;
    private short mEventIndex;
    private Date mStartTime;

    /**
     * Sets only the name and body flag, so the sizes, index and upload status stay 0 and the start
     * time stays null until a setter fills them.
     */
    public EventLogFileInfo(String fileName, boolean hasBody) {
        mFileName = fileName;
        mHasBody = hasBody;
    }

    public EventLogFileInfo(String fileName, boolean hasBody, int finishedStatus, int headSize, int eventSize, short eventIndex, Date startTime) {
        mFileName = fileName;
        mHasBody = hasBody;
        mUploadStatus = finishedStatus;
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
    public void setUploadStatus(int status) {
        mUploadStatus = status;
    }

    public void setmAlarmStatus(int mAlarmStatus) {
        this.mAlarmStatus = mAlarmStatus;
    }

    public void setmEventIndex(short mEventIndex) {
        this.mEventIndex = mEventIndex;
    }

    public void setmEventSize(int mEventSize) {
        this.mEventSize = mEventSize;
    }

    public void setmFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public void setmHasAlert(boolean mHasAlert) {
        this.mHasAlert = mHasAlert;
    }

    public void setmHasBody(boolean mHasBody) {
        this.mHasBody = mHasBody;
    }

    public void setmHeadSize(int mHeadSize) {
        this.mHeadSize = mHeadSize;
    }

    public void setmStartTime(Date mStartTime) {
        this.mStartTime = mStartTime;
    }

    @Override
    public String toString() {
        // Prints every field except the alert flag; a null start time prints as null.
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
