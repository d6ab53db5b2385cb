/*
 * Turns one ReportBodyData into the values a bump-test and calibration report shows, by
 * implementing RecordService. The constructor walks the per-sensor result list once and builds the
 * derived state. That state is one CalibrationResultSection2 per non-bump calibration type holding
 * a CalibrationResultItem per installed and enabled sensor, a BumpResultItem per installed sensor,
 * and a SensorCalibrationSection per sensor grouping that sensor's calibration items. Name-based
 * lookups scan these lists, while index-based getters read reportData's result list or gas info
 * list directly. Summary methods fold BumpResult names (Pass, Fail, NA, PassedWithQuestionMark)
 * into a single verdict, and due-in values count whole calendar days from the header's test times.
 */
package com.honeywell.his.ha.dc.calibration.report;

import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.protocol.command.Unit2;
import com.honeywell.his.ha.dc.c.n.c.report.BumpCaliReportData;
import com.honeywell.his.ha.dc.c.n.c.report.BumpResultItem;
import com.honeywell.his.ha.dc.c.n.c.report.CalibrationResultItem;
import com.honeywell.his.ha.dc.c.n.c.report.GasInformation;
import com.honeywell.his.ha.dc.c.n.c.report.ReportBodyData;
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

/**
 * All derived lists below are filled during construction and only read afterwards; the same item
 * objects are shared between a section's result list and the flat lists, so a change to one shows
 * in both.
 */
public class CalibrationReportModel implements RecordService {

	/**
	 * Source of every value; the position of a sensor in its result list is the index that the
	 * int-taking getters expect.
	 */
	private ReportBodyData reportData;

	/**
	 * One section per calibration type except BumpTest, matched later by the type's name string.
	 */
	private List<CalibrationResultSection2> calibrationSummaries = new ArrayList<CalibrationResultSection2>();

	/**
	 * One entry per position in the result list, built after calibrationEntries so it can group
	 * them by sensor name.
	 */
	private List<SensorCalibrationSection> sensorSummaries = new ArrayList<SensorCalibrationSection>();

	/**
	 * Flat list of every calibration item across all types, searched by sensor name plus type
	 * name.
	 */
	private List<CalibrationResultItem> calibrationEntries = new ArrayList<CalibrationResultItem>();

	/**
	 * Bump items in result-list order, only for installed sensors.
	 */
	private List<BumpResultItem> bumpEntries = new ArrayList<BumpResultItem>();

	/**
	 * Holds the bump items under the BumpTest type name and supplies the bump summary verdict.
	 */
	private CalibrationResultSection bumpSummary = new CalibrationResultSection();

	public CalibrationReportModel(ReportBodyData aData) {
		reportData = aData;
		// Order matters: groupEntriesBySensor reads calibrationEntries, so the calibration entries
		// must exist before grouping; the bump entries do not depend on either.
		initCalibrationEntries();
		initBumpEntries();
		groupEntriesBySensor();

	}

	/**
	 * Maps a hardware check to a result name: a check that was not performed is NA regardless of
	 * its pass flag; otherwise Pass or Fail.
	 */
	private String toResultName(HardwareCheck aCheck) {
		if (!aCheck.isPerformed()) {
			return BumpResult.NA.getName();
		} else {
			if (aCheck.isResultPass()) {
				return BumpResult.Pass.getName();
			} else {
				return BumpResult.Fail.getName();
			}
		}
	}

	// Whole days from today to the given date, time of day ignored
	private long daysBetween(Date nextCal, Date today) {
		// Both dates are rebuilt at local midnight so that, for example, a test late on one day
		// and a due time early two days later still count as 2 days.
		long days = 0;
		Date date1 = new Date(today.getYear(), today.getMonth(), today.getDate());
		Date date2 = new Date(nextCal.getYear(), nextCal.getMonth(), nextCal.getDate());
		// Dividing by the milliseconds in a day and rounding absorbs days that are an hour short
		// or long, so the result stays a whole day count; a due date before today gives a negative
		// value.
		days = Math.round((date2.getTime() - date1.getTime()) / (1000.0 * 60 * 60 * 24));
		return days;
	}

	/**
	 * True as soon as any element equals the Fail name; an empty list gives false.
	 */
	private boolean hasFailed(List<String> list) {
		for (int i = 0; i < list.size(); i++) {
			if (BumpResult.Fail.getName().equals(list.get(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An empty list gives true, since no element disagrees.
	 */
	private boolean allNotApplicable(List<String> list) {
		for (int i = 0; i < list.size(); i++) {
			if (!BumpResult.NA.getName().equals(list.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * An empty list gives true as well, so callers must check emptiness before relying on this.
	 */
	private boolean allPassed(List<String> list) {
		for (int i = 0; i < list.size(); i++) {
			if (!BumpResult.Pass.getName().equals(list.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds one section per result-list position, in that order, collecting every calibration
	 * item (across all types) whose sensor name equals that sensor's name.
	 */
	private void groupEntriesBySensor() {
		for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
			SensorCalibrationSection sensorSection = new SensorCalibrationSection();
			for (int j = 0; j < calibrationEntries.size(); j++) {
				// The name is set only inside the inner loop, so it is assigned once per matching
				// pass; sensors with duplicate names would each collect the other's items.
				sensorSection.setmSensorName(getSensorName(i));
				if (getSensorName(i).equals(calibrationEntries.get(j).getmSensorName())) {
					sensorSection.getmSingleSensorResultList().add(calibrationEntries.get(j));
				}
			}
			sensorSummaries.add(sensorSection);
		}
	}

	@Override
	public String getBumpDue(int aIndex) {
		// Counts whole days from the bump test time to the sensor's bump due date, clamps past
		// dates to 0 and picks the singular or plural word; for example 3 gives "3 days", while 1,
		// 0 and any overdue date give "1 day" or "0 day".
		long diff = 0;
		Date today = getBumpTestTime();
		Date nextBump = reportData.getmResultDataList().get(aIndex).getmSensor().getBumpTestDueOnDate();
		if (nextBump != null && today != null) {
			diff = daysBetween(nextBump, today);
			if (diff <= 0L) {
				diff = 0;
			}
			if (0L == diff || 1L == diff) {
				return diff + " day";
			} else {
				return diff + " days";
			}
		}
		// Either date missing gives NA rather than a number.
		return BumpResult.NA.getName();
	}

	@Override
	public String getBumpTestDueOn(int aIndex) {
		return reportData.getmResultDataList().get(aIndex).getmSensor().getBumpTestDueOnString();
	}

	/**
	 * Sensors without warranty data report NA before any date is read.
	 */
	@Override
	public String getWarrantyRemainingDays(int aIndex) {
		if (!reportData.getmResultDataList().get(aIndex).getmSensor().isWarrantyAvailable()) {
			return BumpResult.NA.getName();
		}
		long diff = 0;
		// Measured from the calibration time, not the bump test time, unlike getBumpDue.
		Date today = getCalibrateTime();
		Date nextDate = reportData.getmResultDataList().get(aIndex).getmSensor().getWarrantyExpiresOnDate();
		if (nextDate != null && today != null) {
			diff = daysBetween(nextDate, today);
			if (diff <= 0L) {
				diff = 0;
			}
			// Same wording rule as getBumpDue: 0 and 1 are singular, larger counts plural.
			if (0L == diff || 1L == diff) {
				return diff + " day";
			} else {
				return diff + " days";
			}
		}
		return BumpResult.NA.getName();
	}

	@Override
	public String getWarrantyExpiresOn(int aIndex) {
		return reportData.getmResultDataList().get(aIndex).getmSensor().getWarrantyExpiresOnString();
	}

	@Override
	public String getNextCaliDueOn(int aIndex) {
		return reportData.getmResultDataList().get(aIndex).getmSensor().getNextCaliDueOnString();
	}

	@Override
	public String getBumpSummaryResult() {
		return bumpSummary.getBumpSummaryResult();
	}

	@Override
	public List<Integer> getBumpFailedIndexList() {
		List<Integer> list = new ArrayList<Integer>();
		List<Integer> bumpSensorIndexList = reportData.getmBumpCaliReportHeader().getInstalledSensorIndexList();
		for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
			// The byte install index is cast to int because the list holds Integer values, and a
			// boxed Byte would never equal an Integer, so contains would always be false.
			if (bumpSensorIndexList.contains((int) reportData.getmResultDataList().get(i).getmSensor().getmInstallIdx())) {
				if (reportData.getmResultDataList().get(i).isBumpTestFailed()) {
					list.add(i);
				}
			}
		}
		return list;
	}

	@Override
	public DevInfo getControllerInfo() {
		// Looks up the device entry under the "controller" key; the result is whatever the map
		// holds for that key, including null if absent.
		return reportData.getmBumpCaliReportHeader().getmDevInfoMap().get("controller");
	}

	@Override
	public String getBeforeCal(String aSensorName, String aCaliType) {
		if (StringUtil.isEmpty(aSensorName) || StringUtil.isEmpty(aCaliType)) {
			return null;
		}

		for (int i = 0; i < calibrationEntries.size(); i++) {
			if (aSensorName.equals(calibrationEntries.get(i).getmSensorName()) && aCaliType.equals(calibrationEntries.get(i).getmCaliType())) {
				return calibrationEntries.get(i).getmBeforeCal();
			}
		}
		return null;
	}

	@Override
	public String getAfterCal(String aSensorName, String aCaliType) {
		if (StringUtil.isEmpty(aSensorName) || StringUtil.isEmpty(aCaliType)) {
			return null;
		}

		for (int i = 0; i < calibrationEntries.size(); i++) {
			if (aSensorName.equals(calibrationEntries.get(i).getmSensorName()) && aCaliType.equals(calibrationEntries.get(i).getmCaliType())) {
				return calibrationEntries.get(i).getmAfterCal();
			}
		}
		return null;
	}

	@Override
	public String getConcentration(String aSensorName, String aCaliType) {
		if (StringUtil.isEmpty(aSensorName) || StringUtil.isEmpty(aCaliType)) {
			return null;
		}

		for (int i = 0; i < calibrationEntries.size(); i++) {
			if (aSensorName.equals(calibrationEntries.get(i).getmSensorName()) && aCaliType.equals(calibrationEntries.get(i).getmCaliType())) {
				return calibrationEntries.get(i).getmConc();
			}
		}
		return null;
	}

	@Override
	public String getTwa(int aIndex) {
		if (reportData.getmResultDataList().get(aIndex).getmSensor().hasTWAValue()) {
			return reportData.getmResultDataList().get(aIndex).getmSensor().getmTWA();
		} else {
			return BumpResult.NA.getName();
		}
	}

	@Override
	public String getCalibrationResult(final String aSensorName, final String aCaliType) {

		if (StringUtil.isEmpty(aSensorName) || StringUtil.isEmpty(aCaliType)) {
			return null;
		}

		for (int i = 0; i < calibrationEntries.size(); i++) {
			if (aSensorName.equals(calibrationEntries.get(i).getmSensorName()) && aCaliType.equals(calibrationEntries.get(i).getmCaliType())) {
				return calibrationEntries.get(i).getCalibrationResult();
			}
		}
		return null;
	}

	@Override
	public String getBeforeCaliRawReading(SensorResultData aSensorResultData, String aGasIdConc) {
		return aSensorResultData.getmCaliData().getmBeforeCaliRaw().getRawReading(aGasIdConc);
	}

	@Override
	public String getAfterCaliRawReading(SensorResultData aSensorResultData, String aGasIdConc) {
		return aSensorResultData.getmCaliData().getmAfterCaliRaw().getRawReading(aGasIdConc);
	}

	@Override
	public String getUnitName(byte aUnitID) {
		Unit2 unit = Unit2.fromValue(aUnitID);
		return unit.getName();
	}

	@Override
	public long getEarliestBumpDueTime() {
		List<Long> dueTimes = new ArrayList<Long>();
		Date dueDate;
		for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
			dueDate = reportData.getmResultDataList().get(i).getmSensor().getBumpTestDueOnDate();
			if (dueDate != null) {
				dueTimes.add(dueDate.getTime());
			}
		}
		Collections.sort(dueTimes);
		if (dueTimes.size() > 0) {
			return dueTimes.get(0);
		}
		return 0;
	}

	@Override
	public String getLowAlarm(int aIndex) {
		if (reportData.getmResultDataList().get(aIndex).getmSensor().hasLowValue()) {
			return reportData.getmResultDataList().get(aIndex).getmSensor().getmLow();
		} else {
			return BumpResult.NA.getName();
		}
	}

	@Override
	public String getGasLotNo(int aIndex) {
		return reportData.getmGasInfoList().get(aIndex).getmGasReport().getmLotNo();
	}

	@Override
	public boolean isCalibrationPerformed(String aSensorName, String aCaliType) {
		if (StringUtil.isEmpty(aSensorName) || StringUtil.isEmpty(aCaliType)) {
			return false;
		}

		for (int i = 0; i < calibrationEntries.size(); i++) {
			if (aSensorName.equals(calibrationEntries.get(i).getmSensorName()) && aCaliType.equals(calibrationEntries.get(i).getmCaliType())) {
				return calibrationEntries.get(i).ismIsCalibrationPerformed();
			}
		}
		return false;

	}

	@Override
	public Date getGasExpDate(int aIndex) {
		return reportData.getmGasInfoList().get(aIndex).getmGasReport().getmExpDate();
	}

	@Override
	public short getSensorID(int aIndex) {
		return reportData.getmResultDataList().get(aIndex).getmSensor().getSensorPRGValue();
	}

	@Override
	public int getInlet(int aIndex) {
		return reportData.getmGasInfoList().get(aIndex).getmGasReport().getmInlet();
	}

	@Override
	public String getStel(int aIndex) {
		if (reportData.getmResultDataList().get(aIndex).getmSensor().hasSTELValue()) {
			return reportData.getmResultDataList().get(aIndex).getmSensor().getmSTEL();
		} else {
			return BumpResult.NA.getName();
		}
	}

	@Override
	public String getBumpResult(String aSensorName) {
		if (StringUtil.isEmpty(aSensorName)) {
			return BumpResult.NA.getName();
		}
		for (int i = 0; i < bumpEntries.size(); i++) {
			if (aSensorName.equals(bumpEntries.get(i).getmSensorName())) {
				return bumpEntries.get(i).getBumpResult();
			}
		}
		return BumpResult.NA.getName();
	}

	@Override
	public String getSensorCaliSummaryResult(String aSensorName) {
		if (StringUtil.isEmpty(aSensorName)) {
			return BumpResult.NA.getName();
		}
		for (int i = 0; i < sensorSummaries.size(); i++) {
			if (aSensorName.equals(sensorSummaries.get(i).getmSensorName())) {
				return getSensorSummaries().get(i).getSingleSensorCaliSummaryResult();
			}
		}
		return BumpResult.NA.getName();
	}

	@Override
	public String getSensorDisplayName(int aIndex) {
		return reportData.getmResultDataList().get(aIndex).getmSensor().getDisPlayName();
	}

	@Override
	public DevInfo getInstrumentInfo() {
		return reportData.getmBumpCaliReportHeader().getmDevInfoMap().get("instrument");
	}

	@Override
	public DevInfo getCradleInfo() {
		return reportData.getmBumpCaliReportHeader().getmDevInfoMap().get("cradle");
	}

	@Override
	public long getLatestBumpTime() {
		long[] bumpMillisArray = new long[reportData.getmResultDataList().size()];
		Date lastBump;
		for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
			lastBump = reportData.getmResultDataList().get(i).getmSensor().getmLastBump();
			if (lastBump != null) {
				bumpMillisArray[i] = lastBump.getTime();
			}
		}
		Arrays.sort(bumpMillisArray);
		return bumpMillisArray[bumpMillisArray.length - 1];
	}

	@Override
	public String getBumpBuzzerResult() {
		return toResultName(reportData.getmBumpCaliReportHeader().getHardwareCheckForBumpTest().get("buzzer_for_bump_test"));
	}

	@Override
	public Date getBumpTestTime() {
		return reportData.getmBumpCaliReportHeader().getmBumpTestTime();
	}

	@Override
	public List<Integer> getCalibrationFailedIndexList() {
		List<Integer> list = new ArrayList<Integer>();
		List<Integer> sensorIndexList = reportData.getmBumpCaliReportHeader().getInstalledSensorIndexList();
		for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
			if (sensorIndexList.contains((int) reportData.getmResultDataList().get(i).getmSensor().getmInstallIdx())) {
				if (reportData.getmResultDataList().get(i).isCalibrationFailed()) {
					list.add(i);
				}
			}
		}
		return list;
	}

	@Override
	public String getGasDisplayName(int aIndex) {
		return reportData.getmGasInfoList().get(aIndex).getmGasReport().getmGas().getGasDisplayName();
	}

	@Override
	public String getHighAlarm(int aIndex) {
		if (reportData.getmResultDataList().get(aIndex).getmSensor().hasHighValue()) {
			return reportData.getmResultDataList().get(aIndex).getmSensor().getmHigh();
		} else {
			return BumpResult.NA.getName();
		}
	}

	@Override
	public String getSensorName(int index) {
		return reportData.getmResultDataList().get(index).getmSensor().getmName();
	}

	@Override
	public String getSensorUnitText(int index) {
		// Same unit name as getSensorUnitName, wrapped in parentheses for display.
		Unit2 unit = Unit2.fromValue(reportData.getmResultDataList().get(index).getmSensor().getmDspUnitCode());
		return "(" + unit.getName() + ")";
	}

	@Override
	public String getSensorUnitName(int index) {
		Unit2 unit = Unit2.fromValue(reportData.getmResultDataList().get(index).getmSensor().getmDspUnitCode());
		return unit.getName();
	}

	@Override
	public String getGasConcentration(int index) {
		return reportData.getmGasInfoList().get(index).getmGasReport().getmGas().getmConc();
	}

	@Override
	public String getGasUnitText(int index) {
		Unit2 unit = Unit2.fromValue(reportData.getmGasInfoList().get(index).getmGasReport().getmGas().getmUnitID());
		return "(" + unit.getName() + ")";
	}

	@Override
	public String getNextCaliDueInDays(int index) {
		long diff = 0;
		Date calibrateTime = getCalibrateTime();
		Date nextDate = reportData.getmResultDataList().get(index).getmSensor().getNextCaliDueOnDate();
		if (nextDate != null && calibrateTime != null) {
			diff = daysBetween(nextDate, calibrateTime);
			if (diff <= 0L) {
				diff = 0;
			}
			if (0L == diff || 1L == diff) {
				return diff + " day";
			} else {
				return diff + " days";
			}
		}
		return BumpResult.NA.getName();
	}

	@Override
	public Date getCalibrateTime() {
		return reportData.getmBumpCaliReportHeader().getmCalibrateTime();
	}

	@Override
	public long getEarliestNextCaliDueTime() {
		List<Long> caliTimeList = new ArrayList<Long>();
		Date nextCaliTime;
		for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
			nextCaliTime = reportData.getmResultDataList().get(i).getmSensor().getNextCaliDueOnDate();
			if (nextCaliTime != null) {
				caliTimeList.add(nextCaliTime.getTime());
			}
		}
		Collections.sort(caliTimeList);
		if (caliTimeList.size() > 0) {
			return caliTimeList.get(0);
		}

		return 0;
	}

	@Override
	public long getLatestCaliTime() {
		// Same approach as getLatestBumpTime: null dates stay 0 and the sorted array's last slot
		// holds the maximum.
		long[] caliTimeArray = new long[reportData.getmResultDataList().size()];
		Date calibrateTime;
		for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
			calibrateTime = reportData.getmResultDataList().get(i).getmSensor().getmLastCali();
			if (calibrateTime != null) {
				caliTimeArray[i] = calibrateTime.getTime();
			}
		}
		Arrays.sort(caliTimeArray);

		return caliTimeArray[reportData.getmResultDataList().size() - 1];
	}

	@Override
	public String getCalibrationBuzzerResult() {
		return toResultName(reportData.getmBumpCaliReportHeader().getHardwareCheckForCalibration().get("buzzer_for_calibration"));
	}

	@Override
	public String getCalibrationSummaryResult() {

		if (sensorSummaries.size() == 0) {
			return BumpResult.NA.getName();
		}

		List<String> allTypeList = new ArrayList<String>();

		for (int i = 0; i < sensorSummaries.size(); i++) {
			allTypeList.add(sensorSummaries.get(i).getSingleSensorCaliSummaryResult());
		}

		// Any sensor already mixed makes the whole result mixed; otherwise Pass and Fail together
		// are mixed, Pass alone or with NA is Pass, Fail with only NA is Fail, and all NA is NA.
		if (allTypeList.contains(BumpResult.PassedWithQuestionMark.getName())) {
			return BumpResult.PassedWithQuestionMark.getName();
		} else if (allTypeList.contains(BumpResult.Pass.getName())) {
			if (allTypeList.contains(BumpResult.Fail.getName())) {
				return BumpResult.PassedWithQuestionMark.getName();
			}
			return BumpResult.Pass.getName();
		} else if (allTypeList.contains(BumpResult.Fail.getName())) {
			return BumpResult.Fail.getName();
		} else {
			return BumpResult.NA.getName();
		}
	}

	@Override
	public String getCalibrationTypeSummaryResult(CalibrationType aValue) {
		for (int i = 0; i < calibrationSummaries.size(); i++) {
			if (aValue.getName().equals(calibrationSummaries.get(i).getmCalibrationType())) {
				return calibrationSummaries.get(i).getmCalibrationSummaryResult();
			}
		}
		return BumpResult.NA.getName();
	}

	@Override
	public String getCalibrationLedResult() {
		return toResultName(reportData.getmBumpCaliReportHeader().getHardwareCheckForCalibration().get("led_for_calibration"));
	}

	@Override
	public CalibrationResultSection getBumpSummary() {
		return bumpSummary;
	}

	@Override
	public String getBumpLedResult() {
		return toResultName(reportData.getmBumpCaliReportHeader().getHardwareCheckForBumpTest().get("led_for_bump_test"));
	}

	@Override
	public String getBumpItemsSummaryResult() {
		if (bumpEntries.size() == 0) {
			return BumpResult.NA.getName();
		}
		List<String> bumpTypeList = new ArrayList<String>();

		for (int i = 0; i < bumpEntries.size(); i++) {
			bumpTypeList.add(bumpEntries.get(i).getBumpResult());
		}

		if (bumpTypeList.contains(BumpResult.Pass.getName())) {
			if (bumpTypeList.contains(BumpResult.Fail.getName())) {
				return BumpResult.PassedWithQuestionMark.getName();
			}
			return BumpResult.Pass.getName();
		} else if (bumpTypeList.contains(BumpResult.Fail.getName())) {
			return BumpResult.Fail.getName();
		} else {
			return BumpResult.NA.getName();
		}
	}

	/**
	 * Combines one verdict per calibration type into a single result.
	 */
	public String getBumpOverallResult() {
		List<String> allTypeList = new ArrayList<String>();

		// Each calibration type contributes its summary. The bump summary takes the place of the
		// BumpTest type's own entry.
		for (CalibrationType type : CalibrationType.values()) {
			if (type.getBit() == CalibrationType.BumpTest.getBit()) {
				allTypeList.add(getBumpSummaryResult());
			} else {
				allTypeList.add(getCalibrationTypeSummaryResult(type));
			}
		}

		if (allTypeList.size() == 0) {
			return BumpResult.NA.getName();
		}

		// Checks run in order: any Fail wins, then all Pass, then all NA; anything else is mixed,
		// for example Pass alongside NA gives PassedWithQuestionMark.
		if (hasFailed(allTypeList)) {
			return BumpResult.Fail.getName();
		} else if (allPassed(allTypeList)) {
			return BumpResult.Pass.getName();
		} else if (allNotApplicable(allTypeList)) {
			return BumpResult.NA.getName();
		} else {
			return BumpResult.PassedWithQuestionMark.getName();
		}

	}

	@Override
	public CalibrationResultSection2 getCalibrationSection(CalibrationType aValue) {
		for (int i = 0; i < calibrationSummaries.size(); i++) {
			if (aValue.getName().equals(calibrationSummaries.get(i).getmCalibrationType())) {
				return calibrationSummaries.get(i);
			}
		}
		return null;
	}

	public List<SensorCalibrationSection> getSensorSummaries() {
		return sensorSummaries;
	}

	public boolean hasBumpPerformed() {
		List<Integer> bumpSensorIndexList = reportData.getmBumpCaliReportHeader().getInstalledAndEnableSensorIndexList();
		for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
			if (bumpSensorIndexList.contains((int) reportData.getmResultDataList().get(i).getmSensor().getmInstallIdx())) {
				if (reportData.getmResultDataList().get(i).isSingleCalibrationPerformed(CalibrationType.BumpTest.getBit())) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasCalibrationPerformed() {
		List<Integer> sensorIndexList = reportData.getmBumpCaliReportHeader().getInstalledAndEnableSensorIndexList();
		for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
			if (sensorIndexList.contains((int) reportData.getmResultDataList().get(i).getmSensor().getmInstallIdx())) {
				if (reportData.getmResultDataList().get(i).isCalibrationPerformed()) {
					return true;
				}
			}
		}
		return false;

	}

	public boolean hasPolicyFailure() {
		// Failures count as policy failures only when the header enables policy checking; then any
		// installed and enabled sensor with a failed calibration or bump test is enough.
		if (reportData.getmBumpCaliReportHeader().getmBPolicyChkOpt().isPolicyCheckEnable()) {
			List<Integer> sensorIndexList = reportData.getmBumpCaliReportHeader().getInstalledAndEnableSensorIndexList();
			for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
				if (sensorIndexList.contains((int) reportData.getmResultDataList().get(i).getmSensor().getmInstallIdx())) {
					BumpCaliReportData sensorReport = reportData.getmResultDataList().get(i);
					if (sensorReport.isCalibrationFailed()) {
						return true;
					}
					if (sensorReport.isBumpTestFailed()) {
						return true;
					}
				}
			}
		}
		return false;

	}

	public boolean hasAnyFailure() {
		String overallResult = getBumpOverallResult();
		// The policy check runs only when the overall result is not already Fail, because the
		// condition stops at the first true operand.
		if (BumpResult.Fail.getName().equals(overallResult) || hasPolicyFailure()) {
			return true;
		}
		return false;

	}

	// Builds one section per calibration type (bump test excluded) with an entry per installed and enabled sensor
	public void initCalibrationEntries() {

		// Only installed and enabled sensors get calibration items; the header supplies this list,
		// and the per-type list below marks which of them were requested.
		List<Integer> indexList = reportData.getmBumpCaliReportHeader().getInstalledAndEnableSensorIndexList();

		// Each call appends new sections and items rather than replacing them; the constructor
		// already calls it once.
		for (CalibrationType caliType : CalibrationType.values()) {
			if (caliType.getBit() == CalibrationType.BumpTest.getBit()) {
				continue;
			}
			CalibrationResultSection2 section = new CalibrationResultSection2();
			section.setmCalibrationType(caliType.getName());
			calibrationSummaries.add(section);

			List<Integer> caliList = reportData.getmBumpCaliReportHeader().getmCalibrationIndexList(caliType.getName());
			boolean isShowInlet;
			// The inlet flag depends only on whether any gas information exists, so it is the same
			// for every item of every type.
			if (reportData.getmGasInfoList().size() != 0) {
				isShowInlet = true;
			} else {
				isShowInlet = false;
			}
			for (int i = 0; i < reportData.getmResultDataList().size(); i++) {
				byte indexId = reportData.getmResultDataList().get(i).getmSensor().getmInstallIdx();
				if (indexList.contains((int) indexId)) {
					CalibrationResultItem entryItem = new CalibrationResultItem();
					entryItem.setmCaliType(caliType.getName());
					// Fresh air items never have the inlet flag set, so they keep the item's
					// default.
					if (CalibrationType.FreshAir.getBit() != caliType.getBit()) {
						entryItem.setmIsInetShow(isShowInlet);
					}
					entryItem.setmBumpCaliReportData(reportData.getmResultDataList().get(i));
					if (!caliList.contains((int) indexId)) {
						entryItem.setmIsCalibrationRequestToPerform(false);
					} else {
						entryItem.setmIsCalibrationRequestToPerform(true);
					}

					for (int j = 0; j < reportData.getmGasInfoList().size(); j++) {

						// A gas entry is attached when its matching sensor index for this type
						// equals the sensor's position in the result list; if several match, the
						// last one wins.
						if (reportData.getmGasInfoList().get(j).getmGasReport().getMatchSensorIndex(caliType.getBit()) == i) {
							entryItem.setmBumpCaliGasInformation(reportData.getmGasInfoList().get(j));
						}
					}
					section.getmResultList().add(entryItem);
					calibrationEntries.add(entryItem);
				}
			}
		}
	}

	// Builds the bump test entries for every installed sensor
	public void initBumpEntries() {

		List<Integer> bumpIndexList = reportData.getmBumpCaliReportHeader().getBumpIndexList();
		// Bump items are created for every installed sensor, and the enabled and requested lists
		// only set flags on them, so disabled sensors still appear.
		List<Integer> installedIndexList = reportData.getmBumpCaliReportHeader().getInstalledSensorIndexList();
		List<Integer> enabledIndexList = reportData.getmBumpCaliReportHeader().getEnableSensorIndexList();

		bumpSummary.setmCalibrationType(CalibrationType.BumpTest.getName());

		for (int i = 0; i < reportData.getmResultDataList().size(); i++) {

			byte bumpIndexId = reportData.getmResultDataList().get(i).getmSensor().getmInstallIdx();

			if (installedIndexList.contains((int) bumpIndexId)) {

				BumpResultItem bumpItem = new BumpResultItem();

				bumpItem.setmCaliType(CalibrationType.BumpTest.getName());
				bumpItem.setmBumpCaliReportData(reportData.getmResultDataList().get(i));

				// Request flag: true only if the sensor's install index is in the header's bump
				// list.
				if (!bumpIndexList.contains((int) bumpIndexId)) {
					bumpItem.setmIsBumpRequstToPerform(false);
				} else {
					bumpItem.setmIsBumpRequstToPerform(true);
				}

				// Enabled flag: true only if the install index is in the header's enabled list.
				if (!enabledIndexList.contains((int) bumpIndexId)) {
					bumpItem.setmIsBumpEnabled(false);
				} else {
					bumpItem.setmIsBumpEnabled(true);
				}

				bumpSummary.getmResultList().add(bumpItem);

				bumpEntries.add(bumpItem);
			}
		}
	}
}
