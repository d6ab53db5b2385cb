/*
 * Turns one ReportBody into the per-sensor, per-test and overall results that a bump and
 * calibration report shows, and answers the RecordService queries either from lists built once or
 * directly from the report body. The constructor builds calibration items for each calibration
 * type other than the bump test, covering installed-and-enabled sensors. It also builds bump items
 * for installed sensors, then gathers the calibration items into one group per result row by
 * sensor name. Results travel as the text names of BumpResult values and are rolled up by
 * precedence rules. The build methods are public and only append, so a second call adds duplicate
 * items that the first-match lookups never reach.
 */
package com.honeywell.his.ha.dc.calibration.report4;

import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.c.c.d.j.measure.Unit2;
import com.honeywell.his.ha.dc.bumpcalireport.BumpResult;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationResultSection;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationResultSection2;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationType;
import com.honeywell.his.ha.dc.bumpcalireport.DevInfo;
import com.honeywell.his.ha.dc.bumpcalireport.SensorCalibrationSection;
import com.honeywell.his.ha.dc.bumpcalireport.BumpCaliReportHeader.HardwareCheck;
import com.honeywell.his.ha.dc.manager.RecordService;
import com.honeywell.his.ha.dc.framework.app.SensorResultData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BumpCaliReportSummary implements RecordService {

    /**
     * Source of every query; the lists below are derived from it once, in the constructor, and are
     * not rebuilt if the body changes afterwards.
     */
    private ReportBody reportData;
    /**
     * One section per calibration type except the bump test, in CalibrationType order; each holds
     * the same item objects that are also in calibrationEntries.
     */
    private List<CalibrationResultSection2> calibrationSummaries = new ArrayList<>();
    /**
     * One group per row of the result list, in row order, each holding that sensor's calibration
     * items; read by the sensor and overall calibration summaries.
     */
    private List<SensorCalibrationSection> sensorGroups = new ArrayList<>();
    /**
     * Flat list of every calibration item, ordered by type and then by result row; the
     * name-and-type lookups return the first match.
     */
    private List<CalibrationResultItem> calibrationEntries = new ArrayList<>();
    /**
     * Bump items for installed sensors in result-row order, shared with bumpSummary's result list.
     */
    private List<BumpResultItem> bumpEntries = new ArrayList<>();
    /**
     * Section labelled with the bump-test type name whose result list receives the same items as
     * bumpEntries; getBumpSummaryResult delegates to it.
     */
    private CalibrationResultSection bumpSummary = new CalibrationResultSection();

    /**
     * The order matters: groupResultsBySensor reads calibrationEntries, so buildCalibrationEntries
     * must run first, or every group would come out empty; buildBumpEntries touches neither of
     * those lists.
     */
    public BumpCaliReportSummary(ReportBody reportData) {
        this.reportData = reportData;
        buildCalibrationEntries();
        buildBumpEntries();
        groupResultsBySensor();
    }

    @Override
    public String getBumpDue(int index) {
        Date nowDate = getBumpTestTime();
        Date dueDate = reportData.getmResultDataList().get(index).getmSensor()
                .getBumpTestDueOnDate();
        if (dueDate == null || nowDate == null) {
            return BumpResult.NA.getName();
        } else {
            Long dayNum = daysBetween(dueDate, nowDate);
            if (dayNum <= 0)
                dayNum = 0L;
            return (dayNum == 0 || dayNum == 1) ? dayNum + " day" : dayNum + " days";
        }
    }

    @Override
    public String getBumpTestDueOn(int index) {
        return reportData.getmResultDataList().get(index).getmSensor().getBumpTestDueOnString();
    }

    @Override
    public String getWarrantyRemainingDays(int index) {
        if (!reportData.getmResultDataList().get(index).getmSensor().isWarrantyAvailable()) {
            return BumpResult.NA.getName();
        }
        Date nowDate = getCalibrateTime();
        Date dueDate = reportData.getmResultDataList().get(index).getmSensor().getWarrantyExpiresOnDate();

        if (dueDate == null || nowDate == null) {
            return BumpResult.NA.getName();
        } else {
            Long dayNum = daysBetween(dueDate, nowDate);
            if (dayNum <= 0)
                dayNum = 0L;
            return (dayNum == 0 || dayNum == 1) ? dayNum + " day" : dayNum + " days";
        }
    }

    @Override
    public String getWarrantyExpiresOn(int index) {
        return reportData.getmResultDataList().get(index).getmSensor().getWarrantyExpiresOnString();
    }

    @Override
    public String getNextCaliDueOn(int index) {
        return reportData.getmResultDataList().get(index).getmSensor().getNextCaliDueOnString();
    }

    @Override
    public String getBumpSummaryResult() {
        return bumpSummary.getBumpSummaryResult();
    }

    @Override
    public List<Integer> getBumpFailedIndexList() {
        List<Integer> list = new ArrayList<>();
        List<Integer> indexList = reportData.getmBumpCaliReportHeader().getInstalledSensorIndexList();
        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            if ((indexList.contains((int) reportData.getmResultDataList().get(i).getmSensor().getmInstallIdx())) && reportData.getmResultDataList().get(i).isBumpTestFailed()) {
                list.add(i);
            }
        }
        return list;
    }

    @Override
    public DevInfo getControllerInfo() {
        // The device info map is keyed by fixed role strings; the controller, instrument and
        // cradle getters differ only in the key passed.
        return reportData.getmBumpCaliReportHeader().getmDevInfoMap().get("controller");
    }

    @Override
    public String getBeforeCal(String sensorName, String calibrationTypeValue) {
        if (!StringUtil.isEmpty(sensorName) && !StringUtil.isEmpty(calibrationTypeValue)) {
            for (int i = 0; i < calibrationEntries.size(); i++) {
                if (sensorName.equals(calibrationEntries.get(i).getmSensorName()) && calibrationTypeValue.equals(calibrationEntries.get(i).getmCaliType())) {
                    return calibrationEntries.get(i).getmBeforeCal();
                }
            }
        }
        return null;
    }

    @Override
    public String getTwa(int index) {
        return (reportData.getmResultDataList().get(index).getmSensor()
                .hasTWAValue()) ? reportData.getmResultDataList().get(index).getmSensor().getmTWA() : BumpResult.NA.getName();
    }

    @Override
    public String getCalibrationResult(String sensorName, String calibrationTypeValue) {
        if (!StringUtil.isEmpty(sensorName) && !StringUtil.isEmpty(calibrationTypeValue)) {
            for (int i = 0; i < calibrationEntries.size(); i++) {
                if (sensorName.equals(calibrationEntries.get(i).getmSensorName()) && calibrationTypeValue.equals(calibrationEntries.get(i).getmCaliType())) {
                    return calibrationEntries.get(i).getCalibrationResult();
                }
            }
        }
        return null;
    }

    @Override
    public String getUnitName(byte unitCode) {
        return Unit2.fromValue(unitCode).getName();
    }

    @Override
    public long getEarliestBumpDueTime() {
        List<Long> timeList = new ArrayList<Long>();
        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            Date date = reportData.getmResultDataList().get(i).getmSensor().getBumpTestDueOnDate();
            if (date != null) {
                timeList.add(date.getTime());
            }
        }
        Collections.sort(timeList);
        if (timeList.size() > 0) {
            return timeList.get(0);
        } else {
            return 0;
        }
    }

    @Override
    public String getLowAlarm(int index) {
        return (reportData.getmResultDataList().get(index).getmSensor()
                .hasLowValue()) ? reportData.getmResultDataList().get(index).getmSensor().getmLow() : BumpResult.NA.getName();
    }

    @Override
    public String getGasLotNo(int index) {
        return reportData.getmGasInfoList().get(index).getmGasReport().getmLotNo();
    }

    @Override
    public boolean isCalibrationPerformed(String sensorName, String calibrationTypeValue) {
        boolean flag = false;
        if (!StringUtil.isEmpty(sensorName) && !StringUtil.isEmpty(calibrationTypeValue)) {
            for (int i = 0; i < calibrationEntries.size(); i++) {
                if (sensorName.equals(calibrationEntries.get(i).getmSensorName()) && calibrationTypeValue.equals(calibrationEntries.get(i).getmCaliType())) {
                    return calibrationEntries.get(i).ismIsCalibrationPerformed();
                }
            }
        }
        return flag;
    }

    @Override
    public Date getGasExpDate(int index) {
        return reportData.getmGasInfoList().get(index).getmGasReport().getmExpDate();
    }

    @Override
    public int getInlet(int index) {
        return reportData.getmGasInfoList().get(index).getmGasReport().getmInlet();
    }

    @Override
    public String getStel(int index) {
        return (reportData.getmResultDataList().get(index).getmSensor()
                .hasSTELValue()) ? reportData.getmResultDataList().get(index).getmSensor().getmSTEL() : BumpResult.NA.getName();
    }

    @Override
    public String getBumpResult(String sensorName) {
        if (StringUtil.isEmpty(sensorName))
            return BumpResult.NA.getName();
        for (int i = 0; i < bumpEntries.size(); i++) {
            if (sensorName.equals(bumpEntries.get(i).getmSensorName())) {
                return bumpEntries.get(i).getBumpResult();
            }
        }
        return BumpResult.NA.getName();
    }

    @Override
    public DevInfo getInstrumentInfo() {
        return reportData.getmBumpCaliReportHeader().getmDevInfoMap().get("instrument");
    }

    @Override
    public String getBumpBuzzerResult() {
        return describeCheck(reportData.getmBumpCaliReportHeader().getHardwareCheckForBumpTest().get("buzzer_for_bump_test"));
    }

    @Override
    public Date getBumpTestTime() {
        return reportData.getmBumpCaliReportHeader().getmBumpTestTime();
    }

    @Override
    public List<Integer> getCalibrationFailedIndexList() {
        List<Integer> list = new ArrayList<>();
        List<Integer> indexList = reportData.getmBumpCaliReportHeader().getInstalledSensorIndexList();
        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            if ((indexList.contains((int) reportData.getmResultDataList().get(i).getmSensor().getmInstallIdx())) && reportData.getmResultDataList().get(i).isCalibrationFailed()) {
                list.add(i);
            }
        }
        return list;
    }

    @Override
    public String getGasDisplayName(int index) {
        return reportData.getmGasInfoList().get(index).getmGasReport().getmGas().getGasDisplayName();
    }

    @Override
    public String getSensorUnitName(int index) {
        return Unit2.fromValue(reportData.getmResultDataList().get(index).getmSensor().getmDspUnitCode()).getName();
    }

    /**
     * Combines the bump summary with every calibration type's summary. Precedence runs as: any
     * Fail gives Fail, then all Pass gives Pass, then all NA gives NA, and anything else gives
     * PassedWithQuestionMark. Example: bump Pass with one type NA gives PassedWithQuestionMark,
     * because an NA entry stops the all-Pass case.
     */
    public String computeOverallBumpResult() {
        List<String> results = new ArrayList<String>();
        for (CalibrationType type : CalibrationType.values()) {
            if (type.getBit() == CalibrationType.BumpTest.getBit()) {
                results.add(getBumpSummaryResult());
                continue;
            }
            // For BumpTest only the bump summary is added, not the calibration-type summary. So
            // the list always holds one entry per calibration type.
            results.add(getCalibrationTypeSummaryResult(type));
        }
        // Size zero can only happen when CalibrationType declares no values.
        if (results.size() == 0) {
            return BumpResult.NA.getName();
        } else if (hasFailure(results)) {
            return BumpResult.Fail.getName();
        } else if (allPassed(results)) {
            return BumpResult.Pass.getName();
        } else if (allNotApplicable(results)) {
            return BumpResult.NA.getName();
        } else {
            return BumpResult.PassedWithQuestionMark.getName();
        }
    }

    @Override
    public String getSensorName(int num) {
        return reportData.getmResultDataList().get(num).getmSensor().getmName();
    }

    @Override
    public CalibrationResultSection2 getCalibrationSection(CalibrationType type) {
        for (int i = 0; i < calibrationSummaries.size(); i++) {
            if (type.getName().equals(calibrationSummaries.get(i).getmCalibrationType())) {
                return calibrationSummaries.get(i);
            }
        }
        return null;
    }

    public List<SensorCalibrationSection> getSensorGroups() {
        return sensorGroups;
    }

    @Override
    public Date getCalibrateTime() {
        return reportData.getmBumpCaliReportHeader().getmCalibrateTime();
    }

    public boolean hasBumpTestPerformed() {
        // Uses the installed-and-enabled list, which is narrower than the installed list used for
        // bump items. True as soon as one such sensor has the bump-test bit set among its
        // performed calibrations.
        List<Integer> indexList = reportData.getmBumpCaliReportHeader().getInstalledAndEnableSensorIndexList();

        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            if (indexList.contains((int) reportData.getmResultDataList().get(i).getmSensor().getmInstallIdx())) {
                if (reportData.getmResultDataList().get(i).isSingleCalibrationPerformed(CalibrationType.BumpTest.getBit())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A check that was not performed reads as NA whatever its pass flag says; only a performed
     * check is reported as Pass or Fail.
     */
    private String describeCheck(HardwareCheck object) {
        if (!object.isPerformed()) {
            return BumpResult.NA.getName();
        }

        if (object.isResultPass()) {
            return BumpResult.Pass.getName();
        } else {
            return BumpResult.Fail.getName();
        }
    }

    // Whole days between the calendar dates of the two timestamps (time of day ignored).
    private long daysBetween(Date one, Date two) {
        Date newOne = new Date(one.getYear(), one.getMonth(), one.getDate());
        Date newTwo = new Date(two.getYear(), two.getMonth(), two.getDate());
        long oneTime = newOne.getTime();
        long twoTime = newTwo.getTime();
        // Doing the division in double rather than long keeps the fraction, so Math.round can
        // correct the hour shift instead of truncating it to 0.
        double difference = (oneTime - twoTime);
        return Math.round(difference / (1000 * 60 * 60 * 24));
    }

    /**
     * Scans for a single Fail; used first in computeOverallBumpResult so that a failure outweighs
     * every other result.
     */
    private boolean hasFailure(List<String> results) {
        for (int i = 0; i < results.size(); i++) {
            if (BumpResult.Fail.getName().equals(results.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also true for an empty list, though computeOverallBumpResult never reaches it empty, because
     * it tests size zero first.
     */
    private boolean allNotApplicable(List<String> results) {
        for (int i = 0; i < results.size(); i++) {
            if (!BumpResult.NA.getName().equals(results.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Any entry that is not exactly the Pass name, including NA or null, makes this false.
     */
    private boolean allPassed(List<String> results) {
        for (int i = 0; i < results.size(); i++) {
            if (!BumpResult.Pass.getName().equals(results.get(i))) {
                return false;
            }
        }
        return true;
    }

    private void groupResultsBySensor() {
        // Builds exactly one group per result row, even a row with no calibration items, such as a
        // disabled sensor. Matching is by name, so two rows that share a sensor name each collect
        // the items of both rows.
        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            SensorCalibrationSection group = new SensorCalibrationSection();
            for (int j = 0; j < calibrationEntries.size(); j++) {
                group.setmSensorName(getSensorName(i));
                if (getSensorName(i).equals(calibrationEntries.get(j).getmSensorName())) {
                    group.getmSingleSensorResultList().add(calibrationEntries.get(j));
                }
            }
            sensorGroups.add(group);
        }
    }

    @Override
    public String getConcentration(String sensorName, String calibrationTypeValue) {
        if (!StringUtil.isEmpty(sensorName) && !StringUtil.isEmpty(calibrationTypeValue)) {
            for (int i = 0; i < calibrationEntries.size(); i++) {
                if (sensorName.equals(calibrationEntries.get(i).getmSensorName()) && calibrationTypeValue.equals(calibrationEntries.get(i).getmCaliType())) {
                    return calibrationEntries.get(i).getmConc();
                }
            }
        }
        return null;
    }

    public boolean hasCalibrationPerformed() {
        // Same filter as hasBumpTestPerformed, but asks each row whether any calibration was
        // performed rather than testing a single type bit.
        List<Integer> indexList = reportData.getmBumpCaliReportHeader().getInstalledAndEnableSensorIndexList();

        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            if (indexList.contains((int) reportData.getmResultDataList().get(i).getmSensor().getmInstallIdx())) {
                if (reportData.getmResultDataList().get(i).isCalibrationPerformed()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getGasConcentration(int i) {
        return reportData.getmGasInfoList().get(i).getmGasReport().getmGas().getmConc();
    }

    @Override
    public String getNextCaliDueInDays(int index) {

        Date nowDate = getCalibrateTime();
        Date dueDate = reportData.getmResultDataList().get(index).getmSensor()
                .getNextCaliDueOnDate();
        if (dueDate == null || nowDate == null) {
            return BumpResult.NA.getName();
        } else {
            Long dayNum = daysBetween(dueDate, nowDate);
            if (dayNum <= 0)
                dayNum = 0L;
            return (dayNum == 0 || dayNum == 1) ? dayNum + " day" : dayNum + " days";
        }
    }

    public boolean needsAttention() {
        // The Fail test runs first, so hasInstalledSensorFailure is evaluated only when the
        // overall result is not already Fail.
        String result = computeOverallBumpResult();
        return BumpResult.Fail.getName().equals(result) || hasInstalledSensorFailure();
    }

    @Override
    public short getSensorID(int i) {
        return reportData.getmResultDataList().get(i).getmSensor().getSensorPRGValue();
    }

    @Override
    public String getSensorCaliSummaryResult(String sensorName) {
        if (StringUtil.isEmpty(sensorName)) {
            return BumpResult.NA.getName();
        }

        for (int i = 0; i < sensorGroups.size(); i++) {
            if (sensorName.equals(sensorGroups.get(i).getmSensorName())) {
                return getSensorGroups().get(i).getSingleSensorCaliSummaryResult();
            }
        }
        return BumpResult.NA.getName();
    }

    public boolean hasInstalledSensorFailure() {
        // With the policy check disabled this always reports false, whatever the sensor results
        // are.
        if (!reportData.getmBumpCaliReportHeader().getmBPolicyChkOpt().isPolicyCheckEnable()) {
            return false;
        }

        // Only installed-and-enabled sensors count here, and a failure in either the calibration
        // or the bump test is enough to return true.
        List<Integer> indexList = reportData.getmBumpCaliReportHeader().getInstalledAndEnableSensorIndexList();
        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            if (indexList.contains((int) reportData.getmResultDataList().get(i).getmSensor().getmInstallIdx())) {
                if (reportData.getmResultDataList().get(i).isCalibrationFailed() || reportData.getmResultDataList().get(i).isBumpTestFailed()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getGasUnitText(int index) {
        // The unit code comes from the gas record rather than the sensor; the name is wrapped in
        // parentheses for display, so a unit named X gives "(X)".
        return "(" + Unit2.fromValue(reportData.getmGasInfoList().get(index).getmGasReport().getmGas().getmUnitID()).getName() + ")";
    }

    @Override
    public DevInfo getCradleInfo() {
        return reportData.getmBumpCaliReportHeader().getmDevInfoMap().get("cradle");
    }

    @Override
    public String getBeforeCaliRawReading(SensorResultData rData, String str) {
        return rData.getmCaliData().getmBeforeCaliRaw().getRawReading(str);
    }

    /**
     * Covers installed sensors whether or not they are enabled, and records on each item whether a
     * bump was requested and whether the sensor is enabled. Each item object is added both to
     * bumpSummary and to bumpEntries, so a change made through one list shows in the other.
     */
    public void buildBumpEntries() {
        List<Integer> bumpIndexList = reportData.getmBumpCaliReportHeader().getBumpIndexList();
        List<Integer> installedIndexList = reportData.getmBumpCaliReportHeader().getInstalledSensorIndexList();
        List<Integer> enableIndexList = reportData.getmBumpCaliReportHeader().getEnableSensorIndexList();

        // The bump summary is labelled even when no sensor is installed, leaving a named section
        // with an empty result list.
        bumpSummary.setmCalibrationType(CalibrationType.BumpTest.getName());
        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            byte sensorIndex = reportData.getmResultDataList().get(i).getmSensor().getmInstallIdx();
            if (installedIndexList.contains((int) sensorIndex)) {
                BumpResultItem bumpResultItem = new BumpResultItem();
                bumpResultItem.setmCaliType(CalibrationType.BumpTest.getName());
                bumpResultItem.setmBumpCaliReportData(reportData.getmResultDataList().get(i));
                if (!bumpIndexList.contains((int) sensorIndex)) {
                    bumpResultItem.setmIsBumpRequstToPerform(false);
                } else {
                    bumpResultItem.setmIsBumpRequstToPerform(true);
                }
                if (!enableIndexList.contains((int) sensorIndex)) {
                    bumpResultItem.setmIsBumpEnabled(false);
                } else {
                    bumpResultItem.setmIsBumpEnabled(true);
                }
                bumpSummary.getmResultList().add(bumpResultItem);
                bumpEntries.add(bumpResultItem);
            }
        }
    }

    @Override
    public String getSensorUnitText(int i) {
        return "(" + Unit2.fromValue(reportData.getmResultDataList().get(i).getmSensor().getmDspUnitCode()).getName() + ")";
    }

    /**
     * For every calibration type except the bump test, adds a section and then one item per
     * installed-and-enabled sensor. Each item is marked as requested when its install index is in
     * that type's calibration index list.
     */
    public void buildCalibrationEntries() {
        List<Integer> sensorIndexList = reportData.getmBumpCaliReportHeader().getInstalledAndEnableSensorIndexList();
        for (CalibrationType type : CalibrationType.values()) {
            if (type.getBit() == CalibrationType.BumpTest.getBit()) {
                continue;
            }
            CalibrationResultSection2 calibrationResultSection = new CalibrationResultSection2();
            calibrationResultSection.setmCalibrationType(type.getName());
            // The section is added before its items, so a type with no qualifying sensors still
            // has a section and getCalibrationTypeSummaryResult finds it.
            calibrationSummaries.add(calibrationResultSection);
            List<Integer> calibrationIndexList = reportData.getmBumpCaliReportHeader().getmCalibrationIndexList(type.getName());
            boolean isGasInfoEmpty = (reportData.getmGasInfoList().size() == 0);
            for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
                byte sensorIndex = reportData.getmResultDataList().get(i).getmSensor().getmInstallIdx();
                if (sensorIndexList.contains((int) sensorIndex)) {
                    CalibrationResultItem calibrationResultItem = new CalibrationResultItem();
                    calibrationResultItem.setmCaliType(type.getName());

                    // The inlet display flag is set only for types other than fresh air, to true
                    // when any gas info exists; fresh-air items keep whatever default the item
                    // has.
                    if (CalibrationType.FreshAir.getBit() != type.getBit()) {
                        calibrationResultItem.setmIsInetShow(!isGasInfoEmpty);
                    }

                    calibrationResultItem.setmBumpCaliReportData(reportData.getmResultDataList().get(i));

                    if (!calibrationIndexList.contains((int) sensorIndex)) {
                        calibrationResultItem.setmIsCalibrationRequestToPerform(false);
                    } else {
                        calibrationResultItem.setmIsCalibrationRequestToPerform(true);
                    }

                    // The gas report's match index for this type is compared with the result-list
                    // position i, not with the install index. The loop does not stop at a match,
                    // so when several gas reports match, the last one wins.
                    for (int j = 0; j < reportData.getmGasInfoList().size(); j++) {
                        if (reportData.getmGasInfoList().get(j).getmGasReport().getMatchSensorIndex(type.getBit()) == i) {
                            calibrationResultItem.setmBumpCaliGasInformation(reportData.getmGasInfoList().get(j));
                        }
                    }
                    calibrationResultSection.getmResultList().add(calibrationResultItem);
                    calibrationEntries.add(calibrationResultItem);
                }
            }
        }
    }

    @Override
    public long getLatestCaliTime() {
        long[] timeList = new long[reportData.getmResultDataList().size()];
        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            Date date = reportData.getmResultDataList().get(i).getmSensor().getmLastCali();
            if (date != null)
                timeList[i] = date.getTime();
        }
        Arrays.sort(timeList);
        return timeList[reportData.getmResultDataList().size() - 1];
    }

    @Override
    public String getCalibrationBuzzerResult() {
        return describeCheck(reportData.getmBumpCaliReportHeader().getHardwareCheckForCalibration().get("buzzer_for_calibration"));
    }

    @Override
    public String getCalibrationSummaryResult() {
        if (sensorGroups.size() == 0) {
            return BumpResult.NA.getName();
        } else {
            List<String> results = new ArrayList<>();
            for (int i = 0; i < sensorGroups.size(); i++) {
                results.add(sensorGroups.get(i).getSingleSensorCaliSummaryResult());
            }

            if (results.contains(BumpResult.PassedWithQuestionMark.getName())) {
                return BumpResult.PassedWithQuestionMark.getName();
            } else if (results.contains(BumpResult.Pass.getName())) {
                if (results.contains(BumpResult.Fail.getName())) {
                    return BumpResult.PassedWithQuestionMark.getName();
                } else {
                    return BumpResult.Pass.getName();
                }
            } else if (results.contains(BumpResult.Fail.getName())) {
                return BumpResult.Fail.getName();
            } else {
                return BumpResult.NA.getName();
            }
        }
    }

    @Override
    public String getCalibrationTypeSummaryResult(CalibrationType type) {

        for (int i = 0; i < calibrationSummaries.size(); i++) {
            if (type.getName().equals(calibrationSummaries.get(i).getmCalibrationType())) {
                return calibrationSummaries.get(i).getmCalibrationSummaryResult();
            }
        }
        return BumpResult.NA.getName();
    }

    @Override
    public String getCalibrationLedResult() {
        return describeCheck(reportData.getmBumpCaliReportHeader().getHardwareCheckForCalibration().get("led_for_calibration"));
    }

    @Override
    public long getEarliestNextCaliDueTime() {
        List<Long> timeList = new ArrayList<Long>();
        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            Date date = reportData.getmResultDataList().get(i).getmSensor().getNextCaliDueOnDate();
            if (date != null) {
                timeList.add(date.getTime());
            }
        }
        Collections.sort(timeList);
        if (timeList.size() > 0) {
            return timeList.get(0);
        } else {
            return 0;
        }
    }

    @Override
    public String getAfterCal(String sensorName, String calibrationTypeValue) {
        if (!StringUtil.isEmpty(sensorName) && !StringUtil.isEmpty(calibrationTypeValue)) {
            for (int i = 0; i < calibrationEntries.size(); i++) {
                if (sensorName.equals(calibrationEntries.get(i).getmSensorName()) && calibrationTypeValue.equals(calibrationEntries.get(i).getmCaliType())) {
                    return calibrationEntries.get(i).getmAfterCal();
                }
            }
        }
        return null;
    }

    @Override
    public String getSensorDisplayName(int i) {
        return reportData.getmResultDataList().get(i).getmSensor().getDisPlayName();
    }

    @Override
    public long getLatestBumpTime() {

        long[] timeList = new long[reportData.getmResultDataList().size()];
        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            Date date = reportData.getmResultDataList().get(i).getmSensor().getmLastBump();
            if (date != null)
                timeList[i] = date.getTime();
        }
        Arrays.sort(timeList);
        return timeList[reportData.getmResultDataList().size() - 1];
    }

    @Override
    public CalibrationResultSection getBumpSummary() {
        return bumpSummary;
    }

    @Override
    public String getBumpLedResult() {
        return describeCheck(reportData.getmBumpCaliReportHeader().getHardwareCheckForBumpTest().get("led_for_bump_test"));
    }

    @Override
    public String getBumpItemsSummaryResult() {
        if (bumpEntries.size() == 0) {
            return BumpResult.NA.getName();
        } else {
            List<String> results = new ArrayList<>();
            for (int i = 0; i < bumpEntries.size(); i++) {
                results.add(bumpEntries.get(i).getBumpResult());
            }

            if (results.contains(BumpResult.Pass.getName())) {
                if (results.contains(BumpResult.Fail.getName())) {
                    return BumpResult.PassedWithQuestionMark.getName();
                } else {
                    return BumpResult.Pass.getName();
                }
            } else if (results.contains(BumpResult.Fail.getName())) {
                return BumpResult.Fail.getName();
            } else {
                return BumpResult.NA.getName();
            }
        }
    }

    @Override
    public String getAfterCaliRawReading(SensorResultData rData, String str) {
        return rData.getmCaliData().getmAfterCaliRaw().getRawReading(str);
    }

    @Override
    public String getHighAlarm(int index) {
        return (reportData.getmResultDataList().get(index).getmSensor()
                .hasHighValue()) ? reportData.getmResultDataList().get(index).getmSensor().getmHigh() : BumpResult.NA.getName();
    }

}
