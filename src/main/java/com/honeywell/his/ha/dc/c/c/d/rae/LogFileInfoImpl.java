/*
 * Holds the metadata for one log file as a mutable, serializable bean behind LogFileInfo. The
 * short constructor sets only the name and body flag. That leaves upload status, sizes and event
 * index at 0 and the start time null. The full constructor also sets upload status, sizes, index
 * and start time. The alarm status and alert flag keep their defaults (0 and false) until their
 * setters run. setUploadStatus is the only setter the interface exposes, so code holding just a
 * LogFileInfo can change nothing else.
 */
package com.honeywell.his.ha.dc.c.c.d.rae;

import com.honeywell.his.ha.dc.c.c.datalog.LogFileInfo;

import java.io.Serializable;
import java.util.Date;

/**
 * 告警日志文件信息
 */

public class LogFileInfoImpl implements Serializable, LogFileInfo {

    private String mFileName;

    private boolean mHasBody;

    /**
     * Explicit default; neither constructor takes an alarm status, so only setmAlarmStatus changes
     * it.
     */
    private int mAlarmStatus = 0;

    private int mUploadStatus;

    private int mHeadSize;

    private int mEventSize;

    private short mEventIndex;

    private Date mStartTime;
    /**
     * Stays false unless setmHasAlert is called; toString does not print it.
     */
    private boolean mHasAlert = false;

    /**
     * Upload status, head size, event size and event index stay 0, and the start time stays null.
     */
    public LogFileInfoImpl(String fileName, boolean hasBody) {
        this.mFileName = fileName;
        this.mHasBody = hasBody;
    }

    public LogFileInfoImpl(String fileName, boolean hasBody, int uploadStatus, int headSize, int eventSize, short eventIndex, Date startTime) {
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

    public void setmFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    @Override
    public boolean hasBody() {
        return mHasBody;
    }

    public void setmHasBody(boolean mHasBody) {
        this.mHasBody = mHasBody;
    }

    /**
     * The name must match the interface's getmAlarmStatus, so renaming it means changing
     * LogFileInfo too.
     */
    @Override
    public int getmAlarmStatus() {
        return mAlarmStatus;
    }

    public void setmAlarmStatus(int mAlarmStatus) {
        this.mAlarmStatus = mAlarmStatus;
    }

    @Override
    public int getUploadStatus() {
        return mUploadStatus;
    }

    @Override
    public void setUploadStatus(int uploadStatus) {
        this.mUploadStatus = uploadStatus;
    }

    @Override
    public boolean hasAlert() {
        return mHasAlert;
    }

    public void setmHasAlert(boolean mHasAlert) {
        this.mHasAlert = mHasAlert;
    }

    public int getmHeadSize() {
        return mHeadSize;
    }

    public void setmHeadSize(int mHeadSize) {
        this.mHeadSize = mHeadSize;
    }

    public int getmEventSize() {
        return mEventSize;
    }

    public void setmEventSize(int mEventSize) {
        this.mEventSize = mEventSize;
    }

    public short getmEventIndex() {
        return mEventIndex;
    }

    public void setmEventIndex(short mEventIndex) {
        this.mEventIndex = mEventIndex;
    }

    public Date getmStartTime() {
        return mStartTime;
    }

    public void setmStartTime(Date mStartTime) {
        this.mStartTime = mStartTime;
    }

    /**
     * The label reads LAMEventLogFileInfo rather than the class name, and the alert flag is left
     * out.
     */
    @Override
    public String toString() {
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
