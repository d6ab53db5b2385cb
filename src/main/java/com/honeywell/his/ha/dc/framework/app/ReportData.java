/*
 * Serializable contract for a report with calibration, policy and bump pages: flags, version,
 * timestamp, header, gas info, per-sensor results and a RecordService. The wildcard-typed lists
 * can be read as their bounds but accept no additions except null.
 */
package com.honeywell.his.ha.dc.framework.app;

import com.honeywell.his.ha.dc.bumpcalireport.BumpCaliReportHeader;
import com.honeywell.his.ha.dc.manager.RecordService;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public interface ReportData extends Serializable {

    boolean hasCalibrationPage();
    boolean hasPolicyPage();
    boolean hasFailedInCaliBump();
    boolean hasBumpPage();
    int getVersion();
    Date getDateTime();
    void setDateTime(Date c);

    RecordService getReportAnalyzer();

    void setmHasFailedInCaliBump(boolean m);
    void setmHasCalibrationPage(boolean m);
    void setmHasPolicyPage(boolean m);
    void setmHasBumpPage(boolean m);
    void setmBumpCaliReportHeader(BumpCaliReportHeader b);

    BumpCaliReportHeader getmBumpCaliReportHeader();

    List<? extends Object> getmGasInfoList();
    List<? extends SensorResultData> getmResultDataList();
}
