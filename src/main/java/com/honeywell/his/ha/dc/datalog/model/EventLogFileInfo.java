/*
 * Holds what is known about one event log file: its name, whether it has a body, its upload and
 * alarm status, and header-derived sizes, event index and start time. Callers read and update
 * name, upload status, body, alert and alarm status through LogFileInfo. The remaining fields are
 * reached only through the plainly named getters and setters. Any field can be filled in after
 * construction, so an instance may be built from the name alone and completed later.
 */
package com.honeywell.his.ha.dc.datalog.model;

import java.io.Serializable;
import java.util.Date;

import com.honeywell.his.ha.dc.c.c.datalog.LogFileInfo;

public class EventLogFileInfo implements Serializable, LogFileInfo {

    /**
     * The short constructor leaves upload status, sizes and event index at zero and start time at
     * null until the setters fill them.
     */
    public EventLogFileInfo(String mFileName, boolean mHasBody) {
        this.mFileName = mFileName;
        this.mHasBody = mHasBody;
    }

    public EventLogFileInfo(String mFileName, boolean mHasBody, int mUploadStatus,
                            int mHeadSize, int mEventSize, short mEventIndex, Date mStartTime) {
        this.mFileName = mFileName;
        this.mHasBody = mHasBody;
        this.mUploadStatus = mUploadStatus;
        this.mHeadSize = mHeadSize;
        this.mEventSize = mEventSize;
        this.mEventIndex = mEventIndex;
        this.mStartTime = mStartTime;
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
    public void setUploadStatus(int status) {
        mUploadStatus = status;
    }

    @Override
    public boolean hasBody() {
        return mHasBody;
    }

    /**
     * Stays false unless setmHasAlert is called, because neither constructor sets it.
     */
    @Override
    public boolean hasAlert() {
        return mHasAlert;
    }

    public int getmHeadSize() {
        return mHeadSize;
    }

    public int getmEventSize() {
        return mEventSize;
    }

    public short getmEventIndex() {
        return mEventIndex;
    }

    public Date getmStartTime() {
        return mStartTime;
    }

    public void setmFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public void setmHasBody(boolean mHasBody) {
        this.mHasBody = mHasBody;
    }

    public void setmHeadSize(int mHeadSize) {
        this.mHeadSize = mHeadSize;
    }

    public void setmEventSize(int mEventSize) {
        this.mEventSize = mEventSize;
    }

    public void setmEventIndex(short mEventIndex) {
        this.mEventIndex = mEventIndex;
    }

    public void setmStartTime(Date mStartTime) {
        this.mStartTime = mStartTime;
    }

    public void setmHasAlert(boolean mHasAlert) {
        this.mHasAlert = mHasAlert;
    }

    @Override
    public String toString() {
        // Uses the prefix LAMEventLogFileInfo and leaves out mHasAlert, so the alert flag does not
        // show in this text.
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

    /**
     * Alarm status starts at 0 and changes only through setmAlarmStatus.
     */
    @Override
    public int getmAlarmStatus() {
        return mAlarmStatus;
    }

    public void setmAlarmStatus(int mAlarmStatus) {
        this.mAlarmStatus = mAlarmStatus;
    }

    private String mFileName;
    private boolean mHasBody;
    private boolean mHasAlert = false;
    private int mAlarmStatus = 0;
    private int mUploadStatus;
    private int mHeadSize;
    private int mEventSize;
    /**
     * A short holds only values up to 32767, so a larger index cannot be stored here without
     * wrapping.
     */
    private short mEventIndex;
    /**
     * The Date is stored and returned by reference, so changing the returned object changes this
     * record's start time.
     */
    private Date mStartTime;
}
