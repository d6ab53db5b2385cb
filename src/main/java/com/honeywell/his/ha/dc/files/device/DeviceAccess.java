/*
 * Declares the file and log operations a device source provides: reading log headers, log bodies
 * and report data by key, exporting CSV files and event logs, and finding or deleting CSV and PDF
 * exports.
 */
package com.honeywell.his.ha.dc.files.device;

import com.honeywell.his.ha.dc.eventlog2.EventLog;
import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.framework.app.ReportData;

public interface DeviceAccess {
    String findExportedCsvPath();
    String findExportedPdfPath();
    
    LogHeader getLogHeader(String key);
    LogData getLogBody(String key);

    String getLastCsvPath();
    void exportEventLogCsv(EventLog eventLog);

    void deletePdfExports();

    boolean hasLogBody(String key);
    ReportData getReportBody(String key);
    void exportCsv(String[] keys, int format);

    String buildPdfExportPath();
}
