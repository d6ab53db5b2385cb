/*
 * Turns a ReportBody into the values a bump and calibration report shows, and answers the
 * RecordService queries for that report. The constructor first builds calibration items, grouped
 * into one section per non-bump CalibrationType. It then builds bump items collected in
 * bumpSummary, and last one per-sensor section holding that sensor's calibration items; that last
 * step reads calibrationItems, so it must run after the first. Index-based getters read the
 * ReportBody's result and gas info lists directly, while name-and-type getters search the built
 * items. Summary getters fold per-item result strings into one Pass, Fail, NA or
 * PassedWithQuestionMark name, each with its own precedence.
 */
package com.honeywell.his.ha.dc.calibration.report2;

import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.instrument.command.MeasureUnit;
import com.honeywell.his.ha.dc.bumpcalireport.BumpCaliReportData;
import com.honeywell.his.ha.dc.bumpcalireport.BumpResult;
import com.honeywell.his.ha.dc.bumpcalireport.BumpResultItem;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationResultItem;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationResultSection;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationResultSection2;
import com.honeywell.his.ha.dc.bumpcalireport.CalibrationType;
import com.honeywell.his.ha.dc.bumpcalireport.DevInfo;
import com.honeywell.his.ha.dc.bumpcalireport.ReportBody;
import com.honeywell.his.ha.dc.bumpcalireport.SensorCalibrationSection;
import com.honeywell.his.ha.dc.bumpcalireport.BumpCaliReportHeader.HardwareCheck;
import com.honeywell.his.ha.dc.manager.RecordService;
import com.honeywell.his.ha.dc.framework.app.SensorResultData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * All derived lists are filled once by the constructor and never cleared, so a later call to the
 * public build methods appends a second set of items rather than replacing the first.
 */
public class CaliReportDataProvider implements RecordService {

    /**
     * Source of every index-based getter; aSenIndex arguments are positions in its result list or,
     * for gas getters, in its gas info list.
     */
    private ReportBody reportData;
    /**
     * One section per non-bump CalibrationType, in CalibrationType.values() order, found by
     * comparing type names.
     */
    private List<CalibrationResultSection2> calibrationSummaries = new ArrayList<>();
    /**
     * One entry per result-list entry, in the same order, so position i here describes result
     * entry i.
     */
    private List<SensorCalibrationSection> sensorSummaries = new ArrayList<>();
    /**
     * Flat list of every calibration item across all types; the same objects also sit in the
     * calibrationSummaries sections.
     */
    private List<CalibrationResultItem> calibrationItems = new ArrayList<>();
    /**
     * One item per installed sensor; the same objects are also in bumpSummary's result list.
     */
    private List<BumpResultItem> bumpItems = new ArrayList<>();
    private CalibrationResultSection bumpSummary = new CalibrationResultSection();

    /**
     * buildSensorSummaries groups calibrationItems by sensor name, so buildCalibrationItems has to
     * run before it; buildBumpItems reads neither list and could run anywhere in this sequence.
     */
    public CaliReportDataProvider(ReportBody aReportData) {
        this.reportData = aReportData;
        buildCalibrationItems();
        buildBumpItems();
        buildSensorSummaries();
    }

    /* **********************************************************
     *                 Private methods                          *
     * *********************************************************/
    private String toStatusText(HardwareCheck check) {
        // A check that was not performed maps to NA before its pass flag is looked at, so a stale
        // pass flag on an unperformed check is never reported as Pass.
        if(!check.isPerformed()) {
            return BumpResult.NA.getName();
        } else if(check.isResultPass()) {
            return BumpResult.Pass.getName();
        } else {
            return BumpResult.Fail.getName();
        }
    }

    /**
     * Get the actual number of days between date1 and date2
     *
     */
    private long daysBetween(Date date1, Date date2) {
        // Rebuilding each Date from year, month and day of month in the local time zone drops the
        // time of day. So 10th 08:00 minus 7th 23:00 gives 3, not 2. The result is date1 minus
        // date2, positive when date1 is later.
        Date day2 = new Date(date2.getYear(), date2.getMonth(), date2.getDate());
        Date day1 = new Date(date1.getYear(), date1.getMonth(), date1.getDate());
        // The long difference is widened to double so the division below is not integer division
        // and can be rounded.
        double time = day1.getTime() - day2.getTime();
        // 8.64E07 ms is one day (24 * 60 * 60 * 1000). The quotient is rounded, so a span one
        // daylight-saving hour short of whole days still counts them all.
        long days = Math.round(time / 8.64E07);
        return days;
    }

    /**
     * True as soon as one entry equals the Fail name; an empty list gives false.
     */
    private boolean hasFailure(List<String> list) {
        for (int i = 0; i < list.size(); ++i) {
            if (BumpResult.Fail.getName().equals(list.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty list gives true, so callers must rule out the empty case first if that matters.
     */
    private boolean allNotApplicable(List<String> list) {
        for (int i = 0; i < list.size(); ++i) {
            if (!BumpResult.NA.getName().equals(list.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Like allNotApplicable, an empty list gives true.
     */
    private boolean allPassed(List<String> list) {
        for (int i = 0; i < list.size(); ++i) {
            if (!BumpResult.Pass.getName().equals(list.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds one section per result entry and fills it with every calibration item whose sensor
     * name equals that entry's name. Matching is by name, not by position.
     */
    private void buildSensorSummaries() {
        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            SensorCalibrationSection sensorSection = new SensorCalibrationSection();

            for (int j = 0; j < calibrationItems.size(); ++j) {
                String sensorName = getSensorName(i);
                sensorSection.setmSensorName(sensorName);

                if (sensorName.equals(calibrationItems.get(j).getmSensorName()))
                    sensorSection.getmSingleSensorResultList().add(calibrationItems.get(j));
            }

            // Added even when no item matched, for example for a sensor that is installed but not
            // enabled, so the positions keep lining up with the result list.
            sensorSummaries.add(sensorSection);
        }
    }

    /* **********************************************************
     *                 Public methods                           *
     * *********************************************************/
    /**
     * Days left until the bump test of the sensor is due
     *
     */
    @Override
    public String getBumpDue(int aSenIndex) {
        // Counts whole days from the bump test time to the sensor's bump due date. Example: test
        // on the 1st and due on the 8th gives "7 days"; a due date before the test gives "0 day".
        // NA is returned when either date is null.
        Date currentDate = getBumpTestTime();
        Date dueOnDate = reportData.getmResultDataList().get(aSenIndex).getmSensor().getBumpTestDueOnDate();
        if (dueOnDate != null && currentDate != null) {
            long nDays = daysBetween(dueOnDate, currentDate);

            // An overdue date gives a negative count, which is shown as 0 rather than as a
            // negative number.
            nDays = nDays > 0 ? nDays : 0;

            // Singular wording is used for both 0 and 1, so the only outputs with "days" are
            // counts of 2 or more.
            if (nDays == 0 || nDays == 1)
                return nDays + " day";
            else
                return nDays + " days";
        }

        return BumpResult.NA.getName();
    }

    @Override
    public String getBumpTestDueOn(int aSenIndex) {
        return reportData.getmResultDataList().get(aSenIndex).getmSensor().getBumpTestDueOnString();
    }

    @Override
    public String getWarrantyRemainingDays(int aSenIndex) {
        String remainingDays;

        // NA is chosen before any date is read when the sensor reports no warranty; otherwise the
        // count runs from the calibrate time, not the bump test time, and is clamped and worded as
        // in getBumpDue.
        if (!reportData.getmResultDataList().get(aSenIndex).getmSensor().isWarrantyAvailable()) {
            remainingDays = BumpResult.NA.getName();
        } else {
            Date currentDate = getCalibrateTime();
            Date senWarrantyDate = reportData.getmResultDataList().get(aSenIndex).getmSensor().getWarrantyExpiresOnDate();
            if (senWarrantyDate != null && currentDate != null) {
                long nDays = daysBetween(senWarrantyDate, currentDate);

                nDays = nDays > 0 ? nDays : 0;

                if (nDays == 0 || nDays == 1)
                    remainingDays = nDays + " day";
                else
                    remainingDays = nDays + " days";
            } else
                remainingDays = BumpResult.NA.getName();
        }

        return remainingDays;
    }

    @Override
    public String getWarrantyExpiresOn(int aSenIndex) {
        return reportData.getmResultDataList().get(aSenIndex).getmSensor().getWarrantyExpiresOnString();
    }

    @Override
    public String getNextCaliDueOn(int aSenIndex) {
        // Next cali due on
        return reportData.getmResultDataList().get(aSenIndex).getmSensor().getNextCaliDueOnString();
    }

    @Override
    public String getBumpSummaryResult() {
        // Bump test result summary
        return bumpSummary.getBumpSummaryResult();
    }

    @Override
    public List<Integer> getBumpFailedIndexList() {
        // Returns positions in the result list, not install indexes. Sensors whose install index
        // is missing from the installed list are left out even if their bump test failed.
        List<Integer> failedSensors = new ArrayList<>();
        List<Integer> installedSensorIndexList = reportData.getmBumpCaliReportHeader().getInstalledSensorIndexList();

        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            // getmInstallIdx returns a byte; without the int cast, contains would be handed a
            // Byte, which never equals the list's Integer elements.
            if (installedSensorIndexList.contains((int)
                    reportData.getmResultDataList().get(i).getmSensor().getmInstallIdx()))
                if (reportData.getmResultDataList().get(i).isBumpTestFailed())
                    failedSensors.add(i);
        }

        return failedSensors;
    }

    @Override
    public DevInfo getControllerInfo() {
        return reportData.getmBumpCaliReportHeader().getmDevInfoMap().get("controller");
    }

    @Override
    public String getBeforeCal(String aSensorName, String aCaliType) {
        // Returns the before-calibration value of the first item matching both sensor name and
        // calibration type name. Null comes back when either argument is empty or nothing matches;
        // bump items are not searched, so the bump type name never matches.
        if (StringUtil.isEmpty(aSensorName) || StringUtil.isEmpty(aCaliType))
            return null;

        for (int i = 0; i < calibrationItems.size(); ++i) {
            if (aSensorName.equals(calibrationItems.get(i).getmSensorName()) &&
                    aCaliType.equals(calibrationItems.get(i).getmCaliType())) {
                return calibrationItems.get(i).getmBeforeCal();
            }
        }

        return null;
    }

    @Override
    public String getTwa(int aSenIndex) {
        // The stored TWA string is returned only when the sensor flags it as present; otherwise
        // the NA name is returned. The low, STEL and high alarm getters follow the same pattern.
        if (reportData.getmResultDataList().get(aSenIndex).getmSensor().hasTWAValue())
            return reportData.getmResultDataList().get(aSenIndex).getmSensor().getmTWA();
        else
            return BumpResult.NA.getName();
    }

    @Override
    public String getCalibrationResult(String aSensorName, String aCaliType) {
        // Same first-match search as getBeforeCal, returning the item's computed result instead of
        // its before value.
        if (StringUtil.isEmpty(aSensorName) || StringUtil.isEmpty(aCaliType))
            return null;

        for (int i = 0; i < calibrationItems.size(); ++i) {
            if (aSensorName.equals(calibrationItems.get(i).getmSensorName()) &&
                    aCaliType.equals(calibrationItems.get(i).getmCaliType())) {
                return calibrationItems.get(i).getCalibrationResult();
            }
        }

        return null;
    }

    @Override
    public String getUnitName(byte aUnitCode) {
        return MeasureUnit.fromValue(aUnitCode).getName();
    }

    @Override
    public long getEarliestBumpDueTime() {
        // Collects every non-null bump due date in milliseconds, sorts ascending and returns the
        // first, the earliest. Sensors are not filtered by installed state, and 0 means no sensor
        // had a due date.
        List<Long> dueTimes = new ArrayList<>();

        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            Date date = reportData.getmResultDataList().get(i).getmSensor().getBumpTestDueOnDate();
            if (date != null)
                dueTimes.add(date.getTime());
        }

        Collections.sort(dueTimes);
        if (dueTimes.size() > 0)
            return dueTimes.get(0);

        return 0;
    }

    @Override
    public String getLowAlarm(int aSenIndex) {
        if (reportData.getmResultDataList().get(aSenIndex).getmSensor().hasLowValue())
            return reportData.getmResultDataList().get(aSenIndex).getmSensor().getmLow();
        else
            return BumpResult.NA.getName();
    }

    @Override
    public String getGasLotNo(int aSenIndex) {
        // Here aSenIndex is a position in the gas info list, not the result list;
        // buildCalibrationItems links the two lists through getMatchSensorIndex instead of by
        // position. The same holds for the other gas getters.
        return reportData.getmGasInfoList().get(aSenIndex).getmGasReport().getmLotNo();
    }

    @Override
    public boolean isCalibrationPerformed(String aSensorName, String aCaliType) {
        // Same first-match search as getBeforeCal, but it yields false rather than null on empty
        // arguments or no match.
        if (StringUtil.isEmpty(aSensorName) || StringUtil.isEmpty(aCaliType))
            return false;

        for (int i = 0; i < calibrationItems.size(); ++i) {
            if (aSensorName.equals(calibrationItems.get(i).getmSensorName()) &&
                    aCaliType.equals(calibrationItems.get(i).getmCaliType())) {
                return calibrationItems.get(i).ismIsCalibrationPerformed();
            }
        }

        return false;
    }

    @Override
    public Date getGasExpDate(int aSenIndex) {
        return reportData.getmGasInfoList().get(aSenIndex).getmGasReport().getmExpDate();
    }

    @Override
    public int getInlet(int aSenIndex) {
        return reportData.getmGasInfoList().get(aSenIndex).getmGasReport().getmInlet();
    }

    @Override
    //STEL
    public String getStel(int aSenIndex) {
        if (reportData.getmResultDataList().get(aSenIndex).getmSensor().hasSTELValue())
            return reportData.getmResultDataList().get(aSenIndex).getmSensor().getmSTEL();
        else
            return BumpResult.NA.getName();
    }

    @Override
    public String getBumpResult(String aSenName) {
        // Looks up the first bump item with this sensor name. Sensors that are not installed have
        // no bump item, so they get NA, as does an empty name.
        if (StringUtil.isEmpty(aSenName)) {
            return BumpResult.NA.getName();
        }

        for (int i = 0; i < bumpItems.size(); i++) {
            String name = bumpItems.get(i).getmSensorName();
            if (aSenName.equals(name))
                return bumpItems.get(i).getBumpResult();
        }

        return BumpResult.NA.getName();
    }

    @Override
    public DevInfo getInstrumentInfo() {
        return reportData.getmBumpCaliReportHeader().getmDevInfoMap().get("instrument");
    }

    @Override
    public String getBumpBuzzerResult() {
        // The buzzer check is looked up under a fixed key in the bump test hardware check map, and
        // toStatusText turns it into NA, Pass or Fail.
        HardwareCheck hardwareCheck = reportData.getmBumpCaliReportHeader().getHardwareCheckForBumpTest().get("buzzer_for_bump_test");
        return toStatusText(hardwareCheck);
    }

    @Override
    public Date getBumpTestTime() {
        return reportData.getmBumpCaliReportHeader().getmBumpTestTime();
    }

    /**
     * Same rule as getBumpFailedIndexList: only installed sensors count, and the values are
     * result-list positions.
     */
    @Override
    public List<Integer> getCalibrationFailedIndexList() {
        List<Integer> failedSensors = new ArrayList<>();
        List<Integer> installedSensorIndexList = reportData.getmBumpCaliReportHeader().getInstalledSensorIndexList();

        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            // The int cast is needed for the same Byte-versus-Integer reason as in
            // getBumpFailedIndexList.
            if (installedSensorIndexList.contains((int)
                    reportData.getmResultDataList().get(i).getmSensor().getmInstallIdx()))
                if (reportData.getmResultDataList().get(i).isCalibrationFailed())
                    failedSensors.add(i);

        }
        return failedSensors;
    }

    @Override
    public String getGasDisplayName(int aSenIndex) {
        return reportData.getmGasInfoList().get(aSenIndex).getmGasReport().getmGas().getGasDisplayName();
    }

    @Override
    public String getSensorUnitName(int aSenIndex) {
        return MeasureUnit.fromValue(reportData.getmResultDataList().get(aSenIndex).getmSensor().getmDspUnitCode()).getName();
    }

    @Override
    public String getSensorName(int aSenIndex) {
        return reportData.getmResultDataList().get(aSenIndex).getmSensor().getmName();
    }

    @Override
    public CalibrationResultSection2 getCalibrationSection(CalibrationType type) {
        // Returns null for BumpTest and for any type without a built section, since only non-bump
        // types get a section.
        for (int k = 0; k < calibrationSummaries.size(); k++) {
            if (type.getName().equals(calibrationSummaries.get(k).getmCalibrationType())) {
                return calibrationSummaries.get(k);
            }
        }
        return null;
    }

    public List<SensorCalibrationSection> getSensorSummaries() {
        // Hands out the internal list itself, so changes made by a caller show up in later summary
        // results.
        return sensorSummaries;
    }

    @Override
    public Date getCalibrateTime() {
        return reportData.getmBumpCaliReportHeader().getmCalibrateTime();
    }

    /**
     * Get overall bump test result
     *
     * @return if there is bump test performed
     */
    public boolean hasBumpTestPerformed() {
        // Only sensors that are both installed and enabled are considered, a narrower set than the
        // installed-only set used for bump items. The loop stops at the first such sensor whose
        // result has the BumpTest bit marked as performed.
        List<Integer> enableSensorIndexList = reportData.getmBumpCaliReportHeader().getInstalledAndEnableSensorIndexList();
        boolean hasBumpTest = false;

        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            byte index = reportData.getmResultDataList().get(i).getmSensor().getmInstallIdx();

            if (enableSensorIndexList.contains((int) index)) {
                BumpCaliReportData resultData = reportData.getmResultDataList().get(i);
                if (resultData.isSingleCalibrationPerformed(CalibrationType.BumpTest.getBit())) {
                    hasBumpTest = true;
                    break;
                }
            }
        }

        return hasBumpTest;
    }

    @Override
    public String getConcentration(String aSensorName, String aCaliType) {
        // Same first-match search as getBeforeCal, returning the item's concentration.
        if (StringUtil.isEmpty(aSensorName) || StringUtil.isEmpty(aCaliType))
            return null;

        for (int i = 0; i < calibrationItems.size(); ++i) {
            if (aSensorName.equals(calibrationItems.get(i).getmSensorName()) &&
                    aCaliType.equals(calibrationItems.get(i).getmCaliType())) {
                return calibrationItems.get(i).getmConc();
            }
        }
        return null;
    }

    /**
     * @return if there is calibration performed on an installed and enabled sensor
     */
    public boolean hasCalibrationPerformed() {
        // True at the first installed and enabled sensor that reports any calibration performed;
        // no calibration type is singled out here.
        List<Integer> enableSensorIndexList = reportData.getmBumpCaliReportHeader().getInstalledAndEnableSensorIndexList();

        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            if (enableSensorIndexList.contains((int) reportData.getmResultDataList().get(i).getmSensor().getmInstallIdx())
                    && reportData.getmResultDataList().get(i).isCalibrationPerformed()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getGasConcentration(int aSenIndex) {
        //Concentration Value
        return reportData.getmGasInfoList().get(aSenIndex).getmGasReport().getmGas().getmConc();
    }

    @Override
    public String getNextCaliDueInDays(int aSenIndex) {
        //Cali due within days
        Date currentDate = getCalibrateTime();
        // Counts days from the calibrate time to the next calibration due date, with the same
        // clamping, wording and NA rules as getBumpDue.
        Date dueOnDate = reportData.getmResultDataList().get(aSenIndex).getmSensor().getNextCaliDueOnDate();
        if (dueOnDate != null && currentDate != null) {
            long nDays = daysBetween(dueOnDate, currentDate);

            nDays = nDays > 0 ? nDays : 0;

            if (nDays == 0 || nDays == 1)
                return nDays + " day";
            else
                return nDays + " days";
        }

        return BumpResult.NA.getName();
    }

    /**
     * Get overall calibration result
     *
     * @return the overall calibration result
     */
    public boolean isOverallFailed() {
        String result = getOverallCalibrationResult();
        // With policy checking enabled, a failed calibration or bump test on any installed and
        // enabled sensor marks the report failed, even when the folded overall result is not Fail.
        return BumpResult.Fail.getName().equals(result) || isPolicyCheckFailed();
    }

    @Override
    public short getSensorID(int aSenIndex) {
        return reportData.getmResultDataList().get(aSenIndex).getmSensor().getSensorPRGValue();
    }

    @Override
    public String getSensorCaliSummaryResult(String aSenName) {
        // Returns the summary of the first per-sensor section whose name matches. NA is returned
        // for an empty name or an unknown sensor.
        if (StringUtil.isEmpty(aSenName)) {
            return BumpResult.NA.getName();
        }

        for (int i = 0; i < sensorSummaries.size(); i++) {
            if (aSenName.equals(sensorSummaries.get(i).getmSensorName()))
                return getSensorSummaries().get(i).getSingleSensorCaliSummaryResult();
        }

        return BumpResult.NA.getName();
    }

    /**
     * Get policy check result
     *
     * @return if the policy check is failed
     */
    public boolean isPolicyCheckFailed() {
        // When the policy option is off, no sensor is examined and the answer is false.
        if (!reportData.getmBumpCaliReportHeader().getmBPolicyChkOpt().isPolicyCheckEnable())
            return false;

        List<Integer> enableSensorIndexList = reportData.getmBumpCaliReportHeader().getInstalledAndEnableSensorIndexList();
        boolean isPolicyFailed = false;

        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            byte index = reportData.getmResultDataList().get(i).getmSensor().getmInstallIdx();

            if (!enableSensorIndexList.contains((int) index)) {
                continue;
            }

            BumpCaliReportData resultData = reportData.getmResultDataList().get(i);

            // Stops at the first installed and enabled sensor that failed either calibration or
            // its bump test.
            if (resultData.isCalibrationFailed() || resultData.isBumpTestFailed()) {
                isPolicyFailed = true;
                break;
            }
        }

        return isPolicyFailed;
    }

    @Override
    public String getGasUnitText(int aSenIndex) {
        // Wraps the gas's unit name in parentheses; getSensorUnitText does the same with the
        // sensor's display unit.
        return "(" + MeasureUnit.fromValue(reportData.getmGasInfoList().get(aSenIndex).getmGasReport().getmGas().getmUnitID()).getName() + ")";
    }

    @Override
    public DevInfo getCradleInfo() {
        return reportData.getmBumpCaliReportHeader().getmDevInfoMap().get("cradle");
    }

    @Override
    public String getBeforeCaliRawReading(SensorResultData data, String aSenName) {
        // Reads from the SensorResultData passed in, not from this provider's ReportBody.
        return data.getmCaliData().getmBeforeCaliRaw().getRawReading(aSenName);
    }

    /**
     * Creates one bump item per installed sensor. Each item is flagged as requested when its
     * install index is in the bump index list, and as enabled when the index is in the enabled
     * list. Each item goes into both bumpSummary and bumpItems, and a second call appends
     * duplicates.
     */
    public void buildBumpItems() {
        List<Integer> bumpIndexList = reportData.getmBumpCaliReportHeader().getBumpIndexList();
        List<Integer> installedSensorIndexList = reportData.getmBumpCaliReportHeader().getInstalledSensorIndexList();
        List<Integer> enabledSensorIndexList = reportData.getmBumpCaliReportHeader().getEnableSensorIndexList();
        // Labels the bump section with the BumpTest name so it reads like the calibration
        // sections.
        bumpSummary.setmCalibrationType(CalibrationType.BumpTest.getName());

        for (int resultIndex = 0; resultIndex < reportData.getmResultDataList().size(); ++resultIndex) {
            byte installIndex = reportData.getmResultDataList().get(resultIndex).getmSensor().getmInstallIdx();

            // Uninstalled sensors get no bump item at all, which is why getBumpResult returns NA
            // for them.
            if (!installedSensorIndexList.contains((int) installIndex)) {
                continue;
            }

            BumpResultItem bumpItem = new BumpResultItem();
            bumpItem.setmCaliType(CalibrationType.BumpTest.getName());
            bumpItem.setmBumpCaliReportData(reportData.getmResultDataList().get(resultIndex));

            if (!bumpIndexList.contains((int) installIndex)) {
                bumpItem.setmIsBumpRequstToPerform(false);
            } else {
                bumpItem.setmIsBumpRequstToPerform(true);
            }

            if (!enabledSensorIndexList.contains((int) installIndex)) {
                bumpItem.setmIsBumpEnabled(false);
            } else {
                bumpItem.setmIsBumpEnabled(true);
            }

            bumpSummary.getmResultList().add(bumpItem);
            bumpItems.add(bumpItem);
        }
    }

    @Override
    public String getSensorUnitText(int aSenIndex) {
        return "(" + MeasureUnit.fromValue(reportData.getmResultDataList().get(aSenIndex).getmSensor().getmDspUnitCode()).getName() + ")";
    }

    /**
     * For each non-bump type, creates a section, then one item per installed and enabled sensor.
     * Each item is marked requested when its install index is in that type's calibration index
     * list and is linked to a matching gas info entry where one exists.
     */
    public void buildCalibrationItems() {
        // every calibration section except the bump test
        List<Integer> installedAndEnableSensorIndexList = reportData.getmBumpCaliReportHeader().getInstalledAndEnableSensorIndexList();

        for (CalibrationType calibrationType : CalibrationType.values()) {
            // The bump test is skipped here because buildBumpItems builds its items separately. So
            // getCalibrationTypeSummaryResult finds no section for BumpTest and returns NA for it.
            if (calibrationType.getBit() == CalibrationType.BumpTest.getBit()) continue;

            CalibrationResultSection2 typeSection = new CalibrationResultSection2();
            typeSection.setmCalibrationType(calibrationType.getName());
            calibrationSummaries.add(typeSection);
            List<Integer> requestedIndexList = reportData.getmBumpCaliReportHeader().getmCalibrationIndexList(calibrationType.getName());
            // Any gas info at all turns on the inlet display flag for every non-fresh-air item of
            // this type.
            boolean hasGasInfo = reportData.getmGasInfoList().size() != 0;

            for (int currentSensor = 0; currentSensor < reportData.getmResultDataList().size(); ++currentSensor) {
                byte installIndex = reportData.getmResultDataList().get(currentSensor).getmSensor().getmInstallIdx();

                if (!installedAndEnableSensorIndexList.contains((int) installIndex)) {
                    continue;
                }

                CalibrationResultItem calibrationItem = new CalibrationResultItem();
                calibrationItem.setmCaliType(calibrationType.getName());

                // For FreshAir the inlet flag is left at the item's default instead of being set
                // from the gas info.
                if (CalibrationType.FreshAir.getBit() != calibrationType.getBit()) {
                    calibrationItem.setmIsInetShow(hasGasInfo);
                }

                calibrationItem.setmBumpCaliReportData(reportData.getmResultDataList().get(currentSensor));

                if (!requestedIndexList.contains((int) installIndex)) {
                    calibrationItem.setmIsCalibrationRequestToPerform(false);
                } else {
                    calibrationItem.setmIsCalibrationRequestToPerform(true);
                }

                // Initial gas information data
                for (int gasInfoIndex = 0; gasInfoIndex < reportData.getmGasInfoList().size(); ++gasInfoIndex) {
                    // The loop does not stop at a match, so when several gas entries map to the
                    // same result position for this type, the last one in the gas info list is the
                    // one kept.
                    if (reportData.getmGasInfoList().get(gasInfoIndex).getmGasReport()
                            .getMatchSensorIndex(calibrationType.getBit()) == currentSensor) {
                        calibrationItem.setmBumpCaliGasInformation(reportData.getmGasInfoList().get(gasInfoIndex));
                    }
                }

                // The same item object goes into both the type section and the flat list, so a
                // change made through one is seen through the other.
                typeSection.getmResultList().add(calibrationItem);
                calibrationItems.add(calibrationItem);
            }
        }
    }

    @Override
    public long getLatestCaliTime() {
        // Null last-calibration dates stay 0 in the array. After the ascending sort, the last
        // element is the latest time, or 0 if every date was null. With an empty result list the
        // index becomes -1 and the access throws ArrayIndexOutOfBoundsException.
        long[] lastCaliTimes = new long[reportData.getmResultDataList().size()];
        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            Date date = reportData.getmResultDataList().get(i).getmSensor().getmLastCali();
            if (date != null)
                lastCaliTimes[i] = date.getTime();
        }

        Arrays.sort(lastCaliTimes);

        return lastCaliTimes[reportData.getmResultDataList().size() - 1];
    }

    @Override
    public String getCalibrationBuzzerResult() {
        HardwareCheck hardwareCheck = reportData.getmBumpCaliReportHeader().getHardwareCheckForCalibration().get("buzzer_for_calibration");
        return toStatusText(hardwareCheck);
    }

    @Override
    public String getCalibrationSummaryResult() {
        // An empty list of sensor sections gives NA before any result is read.
        if (sensorSummaries.size() == 0)
            return BumpResult.NA.getName();

        List<String> resultList = new ArrayList<>();

        for (int i = 0; i < sensorSummaries.size(); i++) {
            resultList.add(sensorSummaries.get(i).getSingleSensorCaliSummaryResult());
        }

        // Precedence: any PassedWithQuestionMark wins; Pass mixed with Fail gives
        // PassedWithQuestionMark; Pass with only NA gives Pass; Fail with only NA gives Fail;
        // otherwise NA. Example: [Pass, NA, Fail] gives PassedWithQuestionMark, and [NA, Fail]
        // gives Fail.
        if (resultList.contains(BumpResult.PassedWithQuestionMark.getName())) {
            return BumpResult.PassedWithQuestionMark.getName();
        }

        if (resultList.contains(BumpResult.Pass.getName())) {
            // if exists FAIL mark and PASS mark
            if (resultList.contains(BumpResult.Fail.getName())) {
                return BumpResult.PassedWithQuestionMark.getName();
            }

            return BumpResult.Pass.getName();
        }

        if (resultList.contains(BumpResult.Fail.getName())) {
            return BumpResult.Fail.getName();
        }

        return BumpResult.NA.getName();
    }

    @Override
    public String getCalibrationTypeSummaryResult(CalibrationType type) {
        // Types with no section, BumpTest among them, fall through to NA.
        for (int i = 0; i < calibrationSummaries.size(); i++) {
            if (type.getName().equals(calibrationSummaries.get(i).getmCalibrationType())) {
                return calibrationSummaries.get(i).getmCalibrationSummaryResult();
            }
        }

        return BumpResult.NA.getName();
    }

    @Override
    public String getCalibrationLedResult() {
        // The LED check is looked up under a fixed key in the calibration hardware check map.
        HardwareCheck hardwareCheck = reportData.getmBumpCaliReportHeader().getHardwareCheckForCalibration().get("led_for_calibration");
        return toStatusText(hardwareCheck);
    }

    @Override
    public long getEarliestNextCaliDueTime() {
        // Same earliest-date scan as getEarliestBumpDueTime, over next calibration due dates; 0
        // means none was set.
        List<Long> dueTimes = new ArrayList<>();

        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            Date date = reportData.getmResultDataList().get(i).getmSensor().getNextCaliDueOnDate();
            if (date != null)
                dueTimes.add(date.getTime());
        }

        Collections.sort(dueTimes);
        if (dueTimes.size() > 0)
            return dueTimes.get(0);

        return 0;
    }

    @Override
    public String getAfterCal(String aSensorName, String aCaliType) {
        // Same first-match search as getBeforeCal, returning the after-calibration value.
        if (StringUtil.isEmpty(aSensorName) || StringUtil.isEmpty(aCaliType))
            return null;

        for (int i = 0; i < calibrationItems.size(); ++i) {
            if (aSensorName.equals(calibrationItems.get(i).getmSensorName()) &&
                    aCaliType.equals(calibrationItems.get(i).getmCaliType())) {
                return calibrationItems.get(i).getmAfterCal();
            }
        }
        return null;
    }

    @Override
    public String getSensorDisplayName(int aSenIndex) {
        return reportData.getmResultDataList().get(aSenIndex).getmSensor().getDisPlayName();
    }

    @Override
    public long getLatestBumpTime() {
        // Same max-by-sort scan as getLatestCaliTime over last bump dates, with the same 0 and
        // empty-list behaviour.
        long[] lastBumpTimes = new long[reportData.getmResultDataList().size()];
        for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
            Date date = reportData.getmResultDataList().get(i).getmSensor().getmLastBump();
            if (date != null)
                lastBumpTimes[i] = date.getTime();
        }

        Arrays.sort(lastBumpTimes);

        return lastBumpTimes[reportData.getmResultDataList().size() - 1];
    }

    @Override
    public CalibrationResultSection getBumpSummary() {
        // Returns the live section, so its result list is the same one buildBumpItems filled.
        return bumpSummary;
    }

    @Override
    public String getBumpLedResult() {
        HardwareCheck hardwareCheck = reportData.getmBumpCaliReportHeader().getHardwareCheckForBumpTest().get("led_for_bump_test");
        return toStatusText(hardwareCheck);
    }

    /**
     * Same precedence as getCalibrationSummaryResult, except that a PassedWithQuestionMark item is
     * not looked for first here.
     */
    @Override
    public String getBumpItemsSummaryResult() {
        if (bumpItems.size() == 0) {
            return BumpResult.NA.getName();
        }

        List<String> resultList = new ArrayList<>();

        for (int i = 0; i < bumpItems.size(); i++) {
            // Example: [Pass, Fail, NA] gives PassedWithQuestionMark, [NA, NA] gives NA, and
            // [Fail, NA] gives Fail.
            String result = bumpItems.get(i).getBumpResult();
            resultList.add(result);
        }

        if (resultList.contains(BumpResult.Pass.getName())) {
            if (resultList.contains(BumpResult.Fail.getName())) {
                return BumpResult.PassedWithQuestionMark.getName();
            }

            return BumpResult.Pass.getName();
        }

        if (resultList.contains(BumpResult.Fail.getName())) {
            return BumpResult.Fail.getName();
        }

        return BumpResult.NA.getName();
    }

    @Override
    public String getAfterCaliRawReading(SensorResultData data, String aSenName) {
        // Reads from the SensorResultData passed in, as getBeforeCaliRawReading does.
        return data.getmCaliData().getmAfterCaliRaw().getRawReading(aSenName);
    }

    @Override
    public String getHighAlarm(int aSenIndex) {
        // The high alarm string is returned only when the sensor flags a high value; otherwise the
        // NA name is returned.
        if (reportData.getmResultDataList().get(aSenIndex).getmSensor().hasHighValue())
            return reportData.getmResultDataList().get(aSenIndex).getmSensor().getmHigh();
        else
            return BumpResult.NA.getName();
    }

    /**
     * Folds one result per CalibrationType, with the bump summary standing in for BumpTest. Order
     * of checks: any Fail gives Fail, all Pass gives Pass, all NA gives NA, and any other mix
     * gives PassedWithQuestionMark. Example: [Pass, Fail, Pass] gives Fail, unlike
     * getCalibrationSummaryResult, while [Pass, NA, Pass] gives PassedWithQuestionMark.
     */
    public String getOverallCalibrationResult() {
        List<String> resultList = new ArrayList<>();

        for(CalibrationType type : CalibrationType.values()) {
            // For BumpTest the bump summary result is added instead of the calibration summary
            // result, since the bump type has no calibration section.
            if(type.getBit() == CalibrationType.BumpTest.getBit()) {
                resultList.add(getBumpSummaryResult());
                continue;
            }

            String calibrationResult = getCalibrationTypeSummaryResult(type);
            resultList.add(calibrationResult);
        }

        // Checked first because allPassed and allNotApplicable both return true for an empty list.
        if(resultList.size() == 0) {
            return BumpResult.NA.getName();
        } else if(hasFailure(resultList)) {
            return BumpResult.Fail.getName();
        } else if(allPassed(resultList)) {
            return BumpResult.Pass.getName();
        } else if(allNotApplicable(resultList)) {
            return BumpResult.NA.getName();
        } else {
            return BumpResult.PassedWithQuestionMark.getName();
        }
    }
}
