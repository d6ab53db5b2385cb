/*
 * Builds three JSON strings for report screens: a bump test certificate (toJson), a calibration
 * certificate (toCalibrationJson) and a violation report (toReportJson). The text is assembled by
 * string concatenation from a ReportData and the RecordService it returns, which supplies most
 * values through getters indexed by position in the report's result data list. One shared instance
 * holds the state, so withReportData must be called before any to* method, and every build helper
 * reads whatever data that call stored. Each to* method calls private build* helpers in a fixed
 * order and joins the fragments under fixed keys, adding a comma after every fragment except the
 * last.
 */
package com.honeywell.his.ha.dc.util;

import com.honeywell.his.ha.dc.bumpcalireport.BumpResult;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationResultSection2;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationType;
import com.honeywell.his.ha.dc.bumpcalireport.DevInfo;
import com.honeywell.his.ha.dc.manager.RecordService;
import com.honeywell.his.ha.dc.framework.app.BumpTestInfo;
import com.honeywell.his.ha.dc.framework.app.CalibrationInfo;
import com.honeywell.his.ha.dc.framework.app.ReportData;
import com.honeywell.his.ha.dc.framework.app.SensorResultData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportJsonBuilder {

    /**
     * Shared by every build helper and replaced on each withReportData call, so output always
     * reflects the most recent data passed in; both stay null until that first call.
     */
    private ReportData reportData;
    private RecordService reportAnalyzer;

    /**
     * Private so the only instance is the one created by getInstance.
     */
    private ReportJsonBuilder() {
    }

    private static ReportJsonBuilder instance;

    /**
     * Creates the instance on the first call and returns the same object afterwards, so every
     * caller shares one reportData and reportAnalyzer.
     */
    public static ReportJsonBuilder getInstance() {
        if (instance == null) {
            instance = new ReportJsonBuilder();
        }
        return instance;
    }

    /**
     * Stores the data and caches its analyzer, then returns the shared instance so calls chain, as
     * in getInstance().withReportData(data).toJson(). A null argument fails with
     * NullPointerException at getReportAnalyzer.
     */
    public ReportJsonBuilder withReportData(ReportData reportData) {
        this.reportData = reportData;
        reportAnalyzer = this.reportData.getReportAnalyzer();
        return instance;

    }

    //all build func return a json string
    private String buildHeader() {
        // Quotes are part of the string so the value can be spliced straight in as a JSON string.
        String title = "\"Bump Test Certificate\"";
        // The subtitle is stamped with the time the JSON is built, not the time of the test.
        String subtitle = "\"Certificate Generate On  " + DateUtils.formatDate(DateUtils.getDateTimePattern(), new Date()) + "\"";
        return "{\"title\":" + title + ",\"subTitle\":" + subtitle + "}";
    }

    /**
     * Summary for the bump certificate: the performed-on value is the bump test time, or the NA
     * name when that time is null, and the fresh-air key carries the analyzer's bump summary
     * result.
     */
    private String buildSummary() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"calibrationSummary\":");
        sb.append("{");

        sb.append("\"calibrationPerformedOn\":");
        if (reportAnalyzer.getBumpTestTime() == null) {
            sb.append("\"" + BumpResult.NA.getName() + "\",");
        } else {
            sb.append("\"" + DateUtils.formatDate(DateUtils.getDateTimePattern(), reportAnalyzer.getBumpTestTime()) + "\",");
        }

        // RecommendedAction is always an empty string.
        sb.append("\"RecommendedAction\":");
        sb.append("\"\",");

        sb.append("\"freshAirCalibration\":");
        sb.append("\"" + reportAnalyzer.getBumpSummaryResult() + "\"");
        sb.append("}");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Every value except the firmware carries its own trailing comma, so the concatenation below
     * produces the separators between keys.
     */
    private String buildTestInstrument() {
        DevInfo instrumentInfo = reportAnalyzer.getInstrumentInfo();
        String productName = "\"" + instrumentInfo.getmProductName() + "\",";
        String modelName = "\"" + instrumentInfo.getmModelName() + "\",";
        String serialNumber = "\"" + instrumentInfo.getSerialNumber() + "\",";
        String firmWare = "\"" + instrumentInfo.getmFwVer() + "\"";
        return "{\"title\":\"Instrument Tested\",\"instrumentTested\":{\"productName\":" + productName + "\"modelName\":" + modelName + "\"serialNumber\":" + serialNumber + "\"firmWare\":" + firmWare + "}}";
    }

    /**
     * Builds a two-element array, Controller first and Cradle second. For each device the four
     * fields come from its DevInfo only when its serial number is non-empty; otherwise every field
     * is the NA name.
     */
    private String buildAutorae() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"title\":");
        sb.append("\"AutoRAE 2 Automatic Test And Calibration System\",");

        sb.append("\"autoraeList\":");
        sb.append("[");
        sb.append("{");
        sb.append("\"subtitle\":");
        sb.append("\"Controller\",");

        sb.append("\"instrumentTested\":");
        sb.append("{");
        DevInfo controllerInfo = reportAnalyzer.getControllerInfo();
        // The serial number alone decides whether the controller is treated as present.
        if (!StringUtil.isEmpty(controllerInfo.getSerialNumber())) {
            sb.append("\"productName\":");
            sb.append("\"" + controllerInfo.getmProductName() + "\",");
            sb.append("\"modelName\":");
            sb.append("\"" + controllerInfo.getmModelName() + "\",");
            sb.append("\"serialNumber\":");
            sb.append("\"" + controllerInfo.getSerialNumber() + "\",");
            sb.append("\"firmWare\":");
            sb.append("\"" + controllerInfo.getmFwVer() + "\"");
        } else {
            sb.append("\"productName\":");
            String naText = BumpResult.NA.getName();
            sb.append("\"" + naText + "\",");
            sb.append("\"modelName\":");
            sb.append("\"" + naText + "\",");
            sb.append("\"serialNumber\":");
            sb.append("\"" + naText + "\",");
            sb.append("\"firmWare\":");
            sb.append("\"" + naText + "\"");
        }
        sb.append("}");

        // Closes the controller element and adds the comma that separates it from the cradle
        // element.
        sb.append("},");
        sb.append("{");
        sb.append("\"subtitle\":");
        sb.append("\"Cradle\",");

        sb.append("\"instrumentTested\":");
        sb.append("{");
        DevInfo cradleInfo = reportAnalyzer.getCradleInfo();
        // Same presence rule as the controller, applied to the cradle's serial number.
        if (!StringUtil.isEmpty(cradleInfo.getSerialNumber())) {
            sb.append("\"productName\":");
            sb.append("\"" + cradleInfo.getmProductName() + "\",");
            sb.append("\"modelName\":");
            sb.append("\"" + cradleInfo.getmModelName() + "\",");
            sb.append("\"serialNumber\":");
            sb.append("\"" + cradleInfo.getSerialNumber() + "\",");
            sb.append("\"firmWare\":");
            sb.append("\"" + cradleInfo.getmFwVer() + "\"");
        } else {
            sb.append("\"productName\":");
            String naText = BumpResult.NA.getName();
            sb.append("\"" + naText + "\",");
            sb.append("\"modelName\":");
            sb.append("\"" + naText + "\",");
            sb.append("\"serialNumber\":");
            sb.append("\"" + naText + "\",");
            sb.append("\"firmWare\":");
            sb.append("\"" + naText + "\"");
        }
        sb.append("}");

        sb.append("}");
        sb.append("]");
        sb.append("}");

        return sb.toString();
    }

    /**
     * Sensor list for the calibration certificate: one object per bump result entry, with due and
     * warranty fields taken from the analyzer at the position whose sensor ID matches the entry.
     */
    private String buildSensorInformation() {
        StringBuilder listString = new StringBuilder();
        listString.append("[");
        List<BumpTestInfo> bumpTestInfoList = reportAnalyzer.getBumpSummary().getmResultList();
        for (int i = 0; i < bumpTestInfoList.size(); i++) {
            BumpTestInfo info = bumpTestInfoList.get(i);
            listString.append("{");
            listString.append("\"sensorInstalled\":");
            listString.append("\"" + info.getmSensorDisplayName() + " " + info.getUnitWithBracket() + "\",");
            listString.append("\"serialNumber\":");
            listString.append("\"" + info.getmSerialNumber() + "\",");
            listString.append("\"status\":");
            listString.append("\"" + info.getmStatus() + "\",");
            // j runs over the result data list, and the analyzer getters use the same position, so
            // j must be a valid index for both.
            for (int j = 0; j < reportData.getmResultDataList().size(); j++) {
                // Only the first position whose sensor ID matches contributes; the break stops the
                // search there.
                if (reportAnalyzer.getSensorID(j) == info.getmSensorID()) {
                    listString.append("\"nextCalibrationDue\":");
                    listString.append("\"" + reportAnalyzer.getNextCaliDueOn(j) + "\",");
                    listString.append("\"due\":");
                    listString.append("\"" + reportAnalyzer.getNextCaliDueInDays(j) + "\",");
                    listString.append("\"warrantyExpires\":");
                    listString.append("\"" + reportAnalyzer.getWarrantyExpiresOn(j) + "\",");
                    listString.append("\"dueIn\":");
                    listString.append("\"" + reportAnalyzer.getWarrantyRemainingDays(j) + "\"");
                    break;
                }
            }
            listString.append("},");
        }
        // Drops the comma after the last object before closing the array.
        listString.deleteCharAt(listString.length() - 1);
        listString.append("]");
        return listString.toString();
    }

    /**
     * Sensor list for the bump certificate: same shape as buildSensorInformation, but
     * nextCalibrationDue holds the entry's bump result, and the analyzer position is found by
     * sensor name rather than ID.
     */
    private String buildBumpSensorInformation() {
        StringBuilder listString = new StringBuilder();
        listString.append("[");
        List<BumpTestInfo> bumpTestInfoList = reportAnalyzer.getBumpSummary().getmResultList();
        for (int i = 0; i < bumpTestInfoList.size(); i++) {
            BumpTestInfo info = bumpTestInfoList.get(i);
            listString.append("{");
            listString.append("\"sensorInstalled\":");
            listString.append("\"" + info.getmSensorDisplayName() + " " + info.getUnitWithBracket() + "\",");
            listString.append("\"serialNumber\":");
            listString.append("\"" + info.getmSerialNumber() + "\",");
            listString.append("\"status\":");
            listString.append("\"" + info.getmStatus() + "\",");
            listString.append("\"nextCalibrationDue\":");
            listString.append("\"" + info.getBumpResult() + "\",");
            for (int j = 0; j < reportData.getmResultDataList().size(); j++) {
                // Matches by equals on the names; the first matching position supplies the
                // bump-test due date and bump due values.
                if (reportAnalyzer.getSensorName(j).equals(info.getmSensorName())) {
                    listString.append("\"warrantyExpires\":");
                    listString.append("\"" + reportAnalyzer.getBumpTestDueOn(j) + "\",");
                    listString.append("\"due\":");
                    listString.append("\"" + reportAnalyzer.getBumpDue(j) + "\",");
                    listString.append("\"dueIn\":");
                    // dueIn is always written as an empty string in this list.
                    listString.append("\"" + "" + "\"");
                    break;
                }
            }
            listString.append("},");
        }
        listString.deleteCharAt(listString.length() - 1);
        listString.append("]");
        return listString.toString();
    }

    /**
     * Gas cylinder list, always at least four rows. With gases present, each gets a filled row and
     * blank rows pad the total to four: two gases give two filled rows and two rows with empty
     * inlet, lot and date and NA gas and concentration. With no gases, four rows use NA and a
     * dashed lot number. Five or more gases are all listed with no padding.
     */
    private String buildGasInformation() {
        StringBuilder listString = new StringBuilder();
        listString.append("[");
        if (reportData.getmGasInfoList().size() > 0) {
            for (int i = 0; i < reportData.getmGasInfoList().size(); i++) {
                listString.append("{");
                listString.append("\"inlet\":");
                listString.append("\"" + reportAnalyzer.getInlet(i) + "\",");
                listString.append("\"lotNO\":");
                listString.append("\"" + reportAnalyzer.getGasLotNo(i) + "\",");
                listString.append("\"expirationDate\":");
                // A null expiration date becomes the NA name; otherwise it is formatted as month
                // abbreviation, two-digit day and four-digit year.
                if (reportAnalyzer.getGasExpDate(i) == null) {
                    listString.append("\"" + BumpResult.NA.getName() + "\",");
                } else {
                    listString.append("\"" + DateUtils.formatDate("MMM dd yyyy", reportAnalyzer.getGasExpDate(i)) + "\",");

                }
                listString.append("\"gas\":");
                listString.append("\"" + reportAnalyzer.getGasDisplayName(i) + " " + reportAnalyzer.getGasUnitText(i) + "\",");
                listString.append("\"concentration\":");
                listString.append("\"" + reportAnalyzer.getGasConcentration(i) + "\"");
                listString.append("},");
            }
            // Starts at the gas count, so padding adds only the rows missing up to four.
            for (int i = reportData.getmGasInfoList().size(); i < 4; i++) {
                listString.append("{");
                listString.append("\"inlet\":");
                listString.append("\"" + "" + "\",");
                listString.append("\"lotNO\":");
                listString.append("\"" + "" + "\",");
                listString.append("\"expirationDate\":");
                listString.append("\"" + "" + "\",");
                listString.append("\"gas\":");
                listString.append("\"" + BumpResult.NA.getName() + "\",");
                listString.append("\"concentration\":");
                listString.append("\"" + BumpResult.NA.getName() + "\"");
                listString.append("},");
            }
        } else {
            for (int i = 0; i < 4; i++) {
                listString.append("{");
                listString.append("\"inlet\":");
                listString.append("\"" + BumpResult.NA.getName() + "\",");
                listString.append("\"lotNO\":");
                listString.append("\"" + "-----" + "\",");
                listString.append("\"expirationDate\":");
                listString.append("\"" + BumpResult.NA.getName() + "\",");
                listString.append("\"gas\":");
                listString.append("\"" + BumpResult.NA.getName() + "\",");
                listString.append("\"concentration\":");
                listString.append("\"" + BumpResult.NA.getName() + "\"");
                listString.append("},");
            }
        }
        // Every path above appends at least one row ending in a comma, so removing the last
        // character always removes a comma.
        listString.deleteCharAt(listString.length() - 1);
        listString.append("]");
        return listString.toString();
    }

    /**
     * Alarm results for the calibration certificate, taken from the calibration buzzer and LED
     * results.
     */
    private String buildAlarmDetail() {
        String audibleAlarm = "\"" + reportAnalyzer.getCalibrationBuzzerResult() + "\",";
        String visualAlarm = "\"" + reportAnalyzer.getCalibrationLedResult() + "\"";
        return "{\"calibrationDetailResults\":{\"audibleAlarm\":" + audibleAlarm + "\"visualAlarm\":" + visualAlarm + "}}";
    }

    /**
     * Same JSON shape and keys as buildAlarmDetail, but filled from the bump buzzer and LED
     * results; used by the bump certificate.
     */
    private String buildDetailResults() {
        String audibleAlarm = "\"" + reportAnalyzer.getBumpBuzzerResult() + "\",";
        String visualAlarm = "\"" + reportAnalyzer.getBumpLedResult() + "\"";
        return "{\"calibrationDetailResults\":{\"audibleAlarm\":" + audibleAlarm + "\"visualAlarm\":" + visualAlarm + "}}";
    }

    /**
     * Alarm limit settings: one entry with low, high, STEL and TWA values for each result that is
     * not physical sensor data.
     */
    private String buildSettings() {
        StringBuilder listString = new StringBuilder();
        listString.append("[");
        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            // Physical sensor entries are skipped, but i is still the position in the full result
            // list. The analyzer getters below are indexed by that same position.
            if (!reportData.getmResultDataList().get(i).isPhysicalSensorData()) {// not check physical sensor data
                listString.append("{");
                listString.append("\"alarmName\":");
                listString.append("\"" + reportAnalyzer.getSensorDisplayName(i) + " " + reportAnalyzer.getSensorUnitText(i) + "\",");
                listString.append("\"low\":");
                listString.append("\"" + reportAnalyzer.getLowAlarm(i) + "\",");
                listString.append("\"high\":");
                listString.append("\"" + reportAnalyzer.getHighAlarm(i) + "\",");
                listString.append("\"stel\":");
                listString.append("\"" + reportAnalyzer.getStel(i) + "\",");
                listString.append("\"twa\":");
                listString.append("\"" + reportAnalyzer.getTwa(i) + "\"");
                listString.append("},");
            }
        }
        // If every result was skipped, the builder still ends with the opening bracket, so the
        // comma is removed only when one is present and the output is then an empty array.
        if (listString.charAt(listString.length() - 1) == ',') {
            listString.deleteCharAt(listString.length() - 1);
        }
        listString.append("]");

        return listString.toString();
    }


    /**
     * Bump certificate: header, summary, instrument, AutoRAE devices, bump alarm detail, gas
     * information, bump sensor list and settings, always in this order and all included.
     */
    public String toJson() {
        String header = buildHeader() + ",";
        String summary = buildSummary() + ",";
        String test = buildTestInstrument() + ",";
        String autorae = buildAutorae() + ",";
        String results = buildDetailResults() + ",";
        String information = buildGasInformation() + ",";
        String sensorInformation = buildBumpSensorInformation() + ",";
        String settings = buildSettings();
        return "{\"header\":" + header + "\"summary\":" + summary + "\"test\":" + test + "\"autorae\":" + autorae + "\"detail\":" + results + "\"information\":" + information + "\"sensorInformation\":" + sensorInformation + "\"settings\":" + settings + "}";
    }

    /**
     * In operator mode the subtitle is the report header's controller prefixed with "Operator:",
     * or an empty string when that value is empty; otherwise it is the current generation time.
     */
    private String buildCertificateHeader(boolean isOperator) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"title\":");

        sb.append("\"Calibration Certificate\",");


        sb.append("\"subTitle\":");
        if (isOperator) {
            if (!StringUtil.isEmpty(reportData.getmBumpCaliReportHeader().getController())) {
                sb.append("\"Operator:  " + reportData.getmBumpCaliReportHeader().getController() + "\"");
            } else {
                sb.append("\"\"");
            }
        } else {
            sb.append("\"Certificate Generate On  " + DateUtils.formatDate(DateUtils.getDateTimePattern(), new Date()) + "\"");
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Calibration summary: performed-on comes from the calibration time, or the NA name when that
     * time is null, followed by one result per calibration type other than BumpTest, with keys in
     * the enum's declaration order.
     */
    private String buildCalibrationSummary() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"calibrationSummary\":");
        sb.append("{");

        sb.append("\"calibrationPerformedOn\":");
        if (reportAnalyzer.getCalibrateTime() == null) {
            sb.append("\"" + BumpResult.NA.getName() + "\",");
        } else {
            sb.append("\"" + DateUtils.formatDate(DateUtils.getDateTimePattern(), reportAnalyzer.getCalibrateTime()) + "\",");
        }

        sb.append("\"RecommendedAction\":");
        sb.append("\"\",");

        // Types are compared by bit value; a non-bump type matching none of the four branches adds
        // nothing.
        for (CalibrationType calibration : CalibrationType.values()) {
            if (calibration.getBit() != CalibrationType.BumpTest.getBit()) {
                String summaryResult = reportAnalyzer.getCalibrationTypeSummaryResult(calibration);
                if (calibration.getBit() == CalibrationType.FreshAir.getBit()) {
                    sb.append("\"freshAirCalibration\":");
                    sb.append("\"" + summaryResult + "\",");
                } else if (calibration.getBit() == CalibrationType.Zero.getBit()) {
                    sb.append("\"zeroCalibration\":");
                    sb.append("\"" + summaryResult + "\",");
                } else if (calibration.getBit() == CalibrationType.Span.getBit()) {
                    sb.append("\"spanCalibration\":");
                    sb.append("\"" + summaryResult + "\",");
                } else if (calibration.getBit() == CalibrationType.SpanH.getBit()) {
                    sb.append("\"span2Calibration\":");
                    sb.append("\"" + summaryResult + "\",");
                }
            }
        }
        // The RecommendedAction value already ends with a comma, so this always removes a comma,
        // either from the last calibration entry or from RecommendedAction when no entry was
        // added.
        sb.deleteCharAt(sb.length() - 1);
        sb.append("}");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Lists sensors whose calibration failed, using the analyzer's failed indices. Each entry's
     * title is the sensor's display name with its unit name in parentheses, and its text is the
     * next calibration due string. With no failures the title is empty and the result array is
     * empty.
     */
    private String buildCalibrationResults() {
        StringBuilder listString = new StringBuilder();

        listString.append("{");


        List<Integer> failedIndexList = reportAnalyzer.getCalibrationFailedIndexList();
        if (failedIndexList.size() > 0) {
            listString.append("\"title\":");
            listString.append("\"calibration\",");

            listString.append("\"result\":");
            listString.append("[");
            for (int i = 0; i < failedIndexList.size(); i++) {
                // Failed indices are positions in the result data list; one outside that list
                // throws IndexOutOfBoundsException.
                SensorResultData info = reportData.getmResultDataList().get(failedIndexList.get(i));
                listString.append("{");
                listString.append("\"title\":");
                listString.append("\"" + info.getmSensor().getDisPlayName() + "(" + reportAnalyzer.getUnitName(info.getmSensor().getmDspUnitCode()) + ")\",");

                listString.append("\"text\":");
                listString.append("\"" + info.getmSensor().getNextCaliDueOnString() + "\"");
                listString.append("},");
            }
            listString.deleteCharAt(listString.length() - 1);
            listString.append("]");
        } else {
            listString.append("\"title\":");
            String naText = "";
            listString.append("\"" + naText + "\",");
            listString.append("\"result\":");
            listString.append("[");
            listString.append("]");
        }

        listString.append("}");
        return listString.toString();
    }

    /**
     * Same structure as buildCalibrationResults, driven by the bump failed indices; each entry's
     * text is the sensor's bump test due string.
     */
    private String buildBumpResults() {
        StringBuilder listString = new StringBuilder();

        listString.append("{");

        List<Integer> bumpList = reportAnalyzer.getBumpFailedIndexList();
        if (bumpList.size() > 0) {
            listString.append("\"title\":");
            listString.append("\"bump test\",");

            listString.append("\"result\":");
            listString.append("[");
            for (int i = 0; i < bumpList.size(); i++) {
                SensorResultData info = reportData.getmResultDataList().get(bumpList.get(i));
                listString.append("{");
                listString.append("\"title\":");
                listString.append("\"" + info.getmSensor().getDisPlayName() + "(" + reportAnalyzer.getUnitName(info.getmSensor().getmDspUnitCode()) + ")\",");

                listString.append("\"text\":");
                listString.append("\"" + info.getmSensor().getBumpTestDueOnString() + "\"");
                listString.append("},");
            }
            listString.deleteCharAt(listString.length() - 1);
            listString.append("]");
        } else {
            listString.append("\"title\":");
            String naText = "";
            listString.append("\"" + naText + "\",");
            listString.append("\"result\":");
            listString.append("[");
            listString.append("]");
        }

        listString.append("}");
        return listString.toString();
    }

    /**
     * Collects one result block per calibration type that has a section, in the fixed order
     * FreshAir, Zero, Span, SpanH, and returns an empty array when none has one.
     */
    private String buildResults() {
        StringBuilder listString = new StringBuilder();
        listString.append("[");

        boolean noValue = true;

        // This list fixes the output order independently of how CalibrationType declares its
        // values.
        List<CalibrationType> calibrationList = new ArrayList<>();
        calibrationList.add(CalibrationType.FreshAir);
        calibrationList.add(CalibrationType.Zero);
        calibrationList.add(CalibrationType.Span);
        calibrationList.add(CalibrationType.SpanH);

        // only calibration types that have a result section are listed
        for (int i = 0; i < calibrationList.size(); i++) {
            CalibrationType type = calibrationList.get(i);
            CalibrationResultSection2 section = reportAnalyzer.getCalibrationSection(type);

            if (section != null) {
                noValue = false;
                String block = buildCalibrationResultBlock(section);
                listString.append(block + ",");
            }
        }

        // noValue guards the comma removal so that, with no sections, the opening bracket is not
        // deleted.
        if (!noValue) {
            listString.deleteCharAt(listString.length() - 1);
        }

        listString.append("]");
        return listString.toString();
    }

    /**
     * The title is chosen by comparing the section's type string with each type's name; a section
     * matching none gets no title key and starts directly with resultList.
     */
    private String buildCalibrationResultBlock(CalibrationResultSection2 section) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");

        if (CalibrationType.FreshAir.getName().equals(section.getmCalibrationType())) {
            sb.append("\"title\":");
            sb.append("\"Fresh Air Calibration Results\",");
        } else if (CalibrationType.Zero.getName().equals(section.getmCalibrationType())) {
            sb.append("\"title\":");
            sb.append("\"Zero Calibration Results\",");
        } else if (CalibrationType.Span.getName().equals(section.getmCalibrationType())) {
            sb.append("\"title\":");
            sb.append("\"Span Calibration Results\",");
        } else if (CalibrationType.SpanH.getName().equals(section.getmCalibrationType())) {
            sb.append("\"title\":");
            sb.append("\"Span2 Calibration Results\",");
        }

        sb.append("\"resultList\":");
        sb.append("[");
        for (int k = 0; k < section.getmResultList().size(); k++) {
            CalibrationInfo info = section.getmResultList().get(k);
            // Physical sensors are left out of the result list, the same rule buildSettings
            // applies to result data.
            if (!info.isPhysicalSensor()) {
                sb.append(buildResultEntry(info) + ",");
            }
        }
        // When every entry was skipped the last character is the bracket, so nothing is removed
        // and the list comes out empty.
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("]");
        sb.append("}");
        return sb.toString();
    }

    /**
     * One row of a calibration result table: sensor with unit, gas, result, concentration, and the
     * readings before and after calibration.
     */
    private String buildResultEntry(CalibrationInfo calibrationInfo) {
        String sensorName = "\"" + calibrationInfo.getmSensorDisPlayName() + " " + calibrationInfo.getUnitWithBracket() + "\",";
        String gasName = "\"" + calibrationInfo.getmGasName() + "\",";
        String result = "\"" + calibrationInfo.getCalibrationResult() + "\",";
        String concentration = "\"" + calibrationInfo.getmConc() + "\",";
        String before = "\"" + calibrationInfo.getmBeforeCal() + "\",";
        String after = "\"" + calibrationInfo.getmAfterCal() + "\"";
        return "{\"sensorsName\":" + sensorName + "\"gasValue\":" + gasName + "\"resultsValue\":" + result + "\"concentrationValue\":" + concentration + "\"beforeValue\":" + before + "\"afterValue\":" + after + "}";
    }

    /**
     * Calibration certificate. The AutoRAE section appears only when isOperator is false, and
     * isOperator also switches the header subtitle. It uses the calibration summary and alarm
     * results, adds the per-type result blocks, and lists sensors with ID-matched calibration due
     * dates.
     */
    public String toCalibrationJson(boolean isOperator) {

        // Writes the report header's controller value to the log at error level before building.
        Log.log(Log.LogLevel.ERROR, "kkkk", "getJSONForCalibration operator: " + reportData.getmBumpCaliReportHeader().getController());
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"header\":");
        String header = buildCertificateHeader(isOperator) + ",";
        sb.append(header);
        sb.append("\"summary\":");
        String summary = buildCalibrationSummary() + ",";
        sb.append(summary);
        sb.append("\"test\":");
        String test = buildTestInstrument() + ",";
        sb.append(test);
        if (!isOperator) {
            sb.append("\"autorae\":");
            String autorae = buildAutorae() + ",";
            sb.append(autorae);
        }
        sb.append("\"detail\":");
        String detail = buildAlarmDetail() + ",";
        sb.append(detail);
        sb.append("\"information\":");
        String sensorInformationNoBump = buildGasInformation() + ",";
        sb.append(sensorInformationNoBump);
        sb.append("\"result\":");
        String result = buildResults() + ",";
        sb.append(result);

        sb.append("\"sensorInformation\":");
        String sensorInformation = buildSensorInformation() + ",";
        sb.append(sensorInformation);
        sb.append("\"settings\":");
        String settings = buildSettings();
        sb.append(settings);

        sb.append("}");
        return sb.toString();
    }

    /**
     * The productName key carries the instrument's model name, not its product name; the violation
     * date is taken from the report header and quoted without formatting.
     */
    private String buildViolationSummary() {
        DevInfo instrumentInfo = reportAnalyzer.getInstrumentInfo();
        String violationDate = "\"" + reportData.getmBumpCaliReportHeader().getViolationDate() + "\",";
        String productName = "\"" + instrumentInfo.getmModelName() + "\",";
        String serialNumber = "\"" + instrumentInfo.getSerialNumber() + "\"";
        return "{\"violationDate\":" + violationDate + "\"productName\":" + productName + "\"serialNumber\":" + serialNumber + "}";
    }

    /**
     * Instrument details plus one string naming every sensor in the result data list, physical
     * ones included, each with its unit name in parentheses: sensors A and B with units u1 and u2
     * give "A(u1), B(u2)".
     */
    private String buildInstrument() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");

        DevInfo instrumentInfo = reportAnalyzer.getInstrumentInfo();
        sb.append("\"productName\":");
        sb.append("\"" + instrumentInfo.getmProductName() + "\",");
        sb.append("\"modelName\":");
        sb.append("\"" + instrumentInfo.getmModelName() + "\",");
        sb.append("\"firmWare\":");
        sb.append("\"" + instrumentInfo.getmFwVer() + "\",");
        sb.append("\"serialNumber\":");
        sb.append("\"" + instrumentInfo.getSerialNumber() + "\",");

        sb.append("\"sensorsInstalled\":");
        StringBuilder sensorList = new StringBuilder();

        String unitText = "";
        for (int j = 0; j < reportData.getmResultDataList().size(); j++) {
            SensorResultData data = reportData.getmResultDataList().get(j);
            sensorList.append(data.getmSensor().getDisPlayName());
            sensorList.append("(");
            unitText = reportAnalyzer.getUnitName(data.getmSensor().getmDspUnitCode());
            sensorList.append(unitText);
            sensorList.append("), ");
        }
        // Deletes the two characters of the trailing comma and space; with no sensors the value is
        // an empty string.
        if (sensorList.length() > 0) {
            // drop the trailing ", "
            sensorList.deleteCharAt(sensorList.length() - 1);
            sensorList.deleteCharAt(sensorList.length() - 1);
            sb.append("\"" + sensorList.toString() + "\"");

        } else {
            sb.append("\"" + "" + "\"");
        }
        sb.append("}");
        return sb.toString();

    }

    /**
     * Pairs the calibration failure list and the bump failure list under one result object.
     */
    private String buildResultSection() {
        String calibrationResult = buildCalibrationResults() + ",";
        String bumpResult = buildBumpResults();
        return "{\"calibrationResult\":" + calibrationResult + "\"bumpResult\":" + bumpResult + "}";
    }


    /**
     * Violation report: generation time, violation summary, instrument with its sensor list, and
     * the failed calibration and bump results.
     */
    public String toReportJson() {
        String time = "\"" + DateUtils.formatDate(DateUtils.getDateTimePattern(), new Date()) + "\",";
        String summary = buildViolationSummary() + ",";
        String instrument = buildInstrument() + ",";
        String resultSection = buildResultSection();
        return "{\"time\":" + time + "\"summary\":" + summary + "\"instrument\":" + instrument + "\"result\":" + resultSection + "}";
    }


}
