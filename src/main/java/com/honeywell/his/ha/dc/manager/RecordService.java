/*
 * Gathers every lookup that a bump test and calibration report needs into one interface. It covers
 * per-sensor strings such as names, units, alarm levels, exposure limits and due dates, whole-test
 * buzzer, LED and summary results, timestamps as Date or long, and device info for the instrument,
 * controller and cradle.
 */
package com.honeywell.his.ha.dc.manager;

import com.honeywell.his.ha.dc.bumpcalireport.CalibrationResultSection;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationResultSection2;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationType;
import com.honeywell.his.ha.dc.bumpcalireport.DevInfo;
import com.honeywell.his.ha.dc.framework.app.SensorResultData;

import java.util.Date;
import java.util.List;

/**
 * Supplies the texts, dates, device info and calibration result sections used to build a report.
 * Methods with an int index return one entry for that index.
 */
public interface RecordService {
    String getBumpDue(int index);

    String getBumpTestDueOn(int index);

    String getWarrantyRemainingDays(int index);

    String getWarrantyExpiresOn(int index);

    String getNextCaliDueOn(int index);

    String getBumpSummaryResult();

    List<Integer> getBumpFailedIndexList();

    DevInfo getControllerInfo();

    /**
     * getBeforeCal, getAfterCal, getCalibrationResult, getConcentration and isCalibrationPerformed
     * all take their key as a pair of strings rather than an index.
     */
    String getBeforeCal(String first, String second);

    String getTwa(int index);

    String getCalibrationResult(String first, String second);

    String getUnitName(byte value);

    long getEarliestBumpDueTime();

    String getLowAlarm(int index);

    String getGasLotNo(int index);

    boolean isCalibrationPerformed(String first, String second);

    Date getGasExpDate(int index);

    int getInlet(int index);

    String getStel(int index);

    String getBumpResult(String text);

    DevInfo getInstrumentInfo();

    String getBumpBuzzerResult();

    Date getBumpTestTime();

    List<Integer> getCalibrationFailedIndexList();

    String getGasDisplayName(int index);

    String getSensorUnitName(int index);

    String getSensorName(int index);

    /**
     * Selects one section by CalibrationType. getCalibrationTypeSummaryResult gives the summary
     * text for the same type.
     */
    CalibrationResultSection2 getCalibrationSection(CalibrationType type);

    Date getCalibrateTime();

    String getConcentration(String first, String second);

    String getGasConcentration(int index);

    String getNextCaliDueInDays(int index);

    String getSensorCaliSummaryResult(String text);

    String getGasUnitText(int index);

    DevInfo getCradleInfo();

    /**
     * The raw-reading lookups take a SensorResultData plus a string instead of an int index.
     */
    String getBeforeCaliRawReading(SensorResultData data, String text);

    String getSensorUnitText(int index);

    long getLatestCaliTime();

    String getCalibrationBuzzerResult();

    String getCalibrationSummaryResult();

    String getCalibrationTypeSummaryResult(CalibrationType type);

    String getCalibrationLedResult();

    long getEarliestNextCaliDueTime();

    String getAfterCal(String first, String second);

    String getSensorDisplayName(int index);

    long getLatestBumpTime();

    CalibrationResultSection getBumpSummary();

    String getBumpLedResult();

    String getBumpItemsSummaryResult();

    String getAfterCaliRawReading(SensorResultData data, String text);

    String getHighAlarm(int index);

    /**
     * Returns a short ID, unlike the String and int results of the other per-index methods.
     */
    short getSensorID(int index);
}
