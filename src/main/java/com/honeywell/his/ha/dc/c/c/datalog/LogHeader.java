/*
 * Declares the header of a data log: instrument identity, firmware version parts, user and site,
 * timing, stop reason, endianness, mode and sensor descriptions. buildHeadInfo fills it from a
 * LogData, and LogData.rebuildEventData uses it in turn.
 */
package com.honeywell.his.ha.dc.c.c.datalog;

import com.honeywell.his.datalog.ui.adapter.DataLogMode;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * LogHeader interface
 */
public interface LogHeader extends Serializable {

    int getVersion();

    int getHeaderSize();

    String getModelNumber();

    String getSiteID();

    String getFwVer();

    String getUserID();

    byte getfwVerMinor();

    String getInstrSN();

    long getInstrID();

    long getRecordNum();

    byte getfwVerPatch();

    byte getfwVerMajor();

    int getDataLogInterval();

    Date getStartTime();

    String getStopReason();

    String getLocalStartTime();

    /**
     * The endianness comes back as an int, so callers must turn it into the byte-order flag that
     * SentinelValues expects.
     */
    int getEndian();

    boolean isSnapShot();

    boolean isDiagnostic();

    Date getStopTime();

    DataLogMode getMode();

    List<? extends SensorInfo> getSensorInfos();

    void buildHeadInfo(LogData logData);

}
