/*
 * Declares read access to one log file's name, body, alarm and alert flags, and its upload status,
 * which is the only field it can write.
 */
package com.honeywell.his.ha.dc.c.c.datalog;

/**
 * LogFileInfo interface
 */
public interface LogFileInfo {

    String getFileName();

    boolean hasBody();

    int getmAlarmStatus();

    boolean hasAlert();

    int getUploadStatus();

    void setUploadStatus(int uploadStatus);
}
