/*
 * Builds a report model of bump-test and calibration results from one ReportBodyData and answers
 * the RecordService queries a report needs. The constructor fills the calibration items and
 * sections, then the bump items, then groups the calibration items per sensor; that order matters
 * because the grouping reads the calibration items. Index-based getters read straight from the
 * body's sensor result list or gas list, while name-and-type getters search the item lists built
 * at construction. Summary methods reduce per-item result strings (Pass, Fail, NA,
 * PassedWithQuestionMark) to one string by fixed precedence rules.
 */
package com.honeywell.his.ha.dc.calibration.report3;

import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.c.device.model.Unit2;
import com.honeywell.his.ha.dc.calibration.report5.BumpResultItem;
import com.honeywell.his.ha.dc.calibration.report5.CalibrationReportData;
import com.honeywell.his.ha.dc.calibration.report5.CalibrationResultItem;
import com.honeywell.his.ha.dc.calibration.report5.ReportBodyData;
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
import java.util.Map;

public class BumpCaliReportModel implements RecordService {

    /**
     * Source of every value in the model; the lists below are built from it once in the
     * constructor and never rebuilt, so later changes to it are not reflected in them.
     */
    private ReportBodyData reportBody;
    /**
     * One section per calibration type except the bump test, in CalibrationType order, each
     * holding the items of that type.
     */
    private List<CalibrationResultSection2> calibrationSections = new ArrayList<>();
    /**
     * One section per entry of the body's result list, at the same position, so position i here
     * matches result index i.
     */
    private List<SensorCalibrationSection> sensorSections = new ArrayList<>();
    /**
     * Flat list of every calibration item across all non-bump types; a sensor that is installed
     * and enabled appears once per such type.
     */
    private List<CalibrationResultItem> calibrationItems = new ArrayList<>();
    /**
     * Holds the same item objects as the bump section's result list, one per installed sensor.
     */
    private List<BumpResultItem> bumpItems = new ArrayList<>();
    private CalibrationResultSection bumpSection = new CalibrationResultSection();

    public BumpCaliReportModel(ReportBodyData reportBodyData) {
        reportBody = reportBodyData;

        // Must run before buildSensorSections, which reads calibrationItems; in the other order
        // every sensor section would be empty.
        initCalibrationItems();
        initBumpItems();
        buildSensorSections();
    }

    /**
     * A check that was not performed maps to NA whatever its pass flag says; otherwise the pass
     * flag picks Pass or Fail.
     */
    private String toBumpResultName(HardwareCheck hardwareCheck){
        if(!hardwareCheck.isPerformed()){
            return BumpResult.NA.getName();
        }
        else if(hardwareCheck.isResultPass()){
            return BumpResult.Pass.getName();
        }
        else{
            return BumpResult.Fail.getName();
        }
    }

    // Whole calendar days from the day of end to the day of start
    private long daysBetween(Date start, Date end){
        // Rebuilding each Date from year, month and day in the local zone drops the time of day,
        // so two moments on the same calendar day differ by 0.
        Date endDate = new Date(end.getYear(), end.getMonth(), end.getDate());
        Date startDate = new Date(start.getYear(), start.getMonth(), start.getDate());

        // Rounding rather than truncating absorbs 23- or 25-hour days across daylight-saving
        // changes: three days spanning a spring change are 71 hours, 71/24 = 2.958, which rounds
        // to 3.
        return  Math.round((startDate.getTime() - endDate.getTime()) / (1000.0 * 60 * 60 * 24));

    }

    /**
     * The constant is on the left of equals, so null entries just fail to match.
     */
    private boolean hasFail(List<String> list){
        for(int i = 0; i < list.size(); i++){
            if (BumpResult.Fail.getName().equals(list.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty list yields true, since no entry breaks the rule.
     */
    private boolean allNotApplicable(List<String> list){
        for(int i = 0; i < list.size(); i++){
            if (! BumpResult.NA.getName().equals(list.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Also true for an empty list; getOverallResult rules out the empty case before calling this.
     */
    private boolean allPassed(List<String> list){
        for(int i = 0; i < list.size(); i++){
            if (! BumpResult.Pass.getName().equals(list.get(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Items are matched to a sensor by name, so sensors sharing a name would each receive the
     * other's items as well.
     */
    private void buildSensorSections() {
        for (int i = 0; i < reportBody.getmResultDataList().size(); i++) {
            SensorCalibrationSection section = new SensorCalibrationSection();

            for (int j = 0; j < calibrationItems.size(); j++) {
                // The name is assigned inside the inner loop, so it is set only when at least one
                // calibration item exists.
                section.setmSensorName(getSensorName(i));
                if (getSensorName(i).equals(calibrationItems.get(j).getmSensorName())) {
                    section.getmSingleSensorResultList().add(calibrationItems.get(j));
                }
            }
            // Added even when it holds no items, which keeps positions aligned with the result
            // list.
            sensorSections.add(section);
        }
    }

    @Override
    public String getBumpDue(int index){

        // Counts days from the bump test day to the due day, never below zero, and labels 0 and 1
        // as "day".
        Date bumpTestTime = getBumpTestTime();
        Date bumpTestDueOn = reportBody.getmResultDataList().get(index).getmSensor().getBumpTestDueOnDate();
        if(bumpTestDueOn != null && bumpTestTime != null){
            // Due date first, test time second, so a due date later than the test is positive: due
            // on the 10th, tested on the 7th gives 3, returned as "3 days"; a due date already
            // passed goes negative and is clamped to "0 day".
            long val = daysBetween(bumpTestDueOn, bumpTestTime);
            val = val > 0 ? val : 0;

            if(val == 0 || val == 1){
                return val + " day";
            }

            return val + " days";
        }
        // NA when the sensor has no due date or the header has no bump test time.
        return BumpResult.NA.getName();
    }

    @Override
    public String getBumpTestDueOn(int index){
        return reportBody.getmResultDataList().get(index).getmSensor().getBumpTestDueOnString();
    }

    @Override
    public String getWarrantyRemainingDays(int index){
        // Sensors without warranty data give NA before any date is read.
        if(!reportBody.getmResultDataList().get(index).getmSensor().isWarrantyAvailable()){
            return BumpResult.NA.getName();
        }
        // Measured from the calibration time, not the bump test time used by getBumpDue.
        Date date = getCalibrateTime();
        Date warrantyDate = reportBody.getmResultDataList().get(index).getmSensor().getWarrantyExpiresOnDate();
        if(warrantyDate != null && date != null){
            long val = daysBetween(warrantyDate, date);
            val = val > 0 ? val : 0;

            if(val == 0 || val == 1){
                return val + " day";
            }
            return val + " days";
        }

        return BumpResult.NA.getName();
    }

    @Override
    public String getWarrantyExpiresOn(int index){
        return reportBody.getmResultDataList().get(index).getmSensor().getWarrantyExpiresOnString();
    }

    @Override
    public String getNextCaliDueOn(int index){
        return reportBody.getmResultDataList().get(index).getmSensor().getNextCaliDueOnString();
    }

    @Override
    public String getBumpSummaryResult(){
        return bumpSection.getBumpSummaryResult();
    }

    @Override
    public List<Integer> getBumpFailedIndexList(){
        // Returns positions in the result list, which the per-index getters take, not the install
        // indexes.
        List<Integer> indexList = new ArrayList<>();

        List<Integer> installedSensorIndexList = reportBody.getmBumpCaliReportHeader().getInstalledSensorIndexList();
        for(int i = 0; i < reportBody.getmResultDataList().size(); i++){
            // The byte install index is cast to int so contains boxes it as an Integer; boxed as a
            // Byte it would never equal the list's Integer entries.
            if (installedSensorIndexList.contains((int) reportBody.getmResultDataList().get(i).getmSensor().getmInstallIdx())) {
                if(reportBody.getmResultDataList().get(i).isBumpTestFailed()){
                    indexList.add(i);
                }
            }
        }

        return indexList;

    }

    @Override
    public DevInfo getControllerInfo(){
        // Map.get returns null when the header holds no "controller" entry.
        return reportBody.getmBumpCaliReportHeader().getmDevInfoMap().get("controller");
    }

    @Override
    public String getBeforeCal(String name, String type){
        // Returns null, not NA, when either key is missing, as do the other name-and-type lookups.
        if(StringUtil.isEmpty(name) || StringUtil.isEmpty(type)){
            return null;
        }

        for(int i = 0; i < calibrationItems.size(); i++){
            // The first item matching both sensor name and calibration type name wins.
            if(name.equals(calibrationItems.get(i).getmSensorName()) && type.equals(calibrationItems.get(i).getmCaliType())){
                return calibrationItems.get(i).getmBeforeCal();
            }
        }

        return null;
    }

    @Override
    public String getTwa(int index){
        if(reportBody.getmResultDataList().get(index).getmSensor().hasTWAValue()){
            return reportBody.getmResultDataList().get(index).getmSensor().getmTWA();
        }
        return BumpResult.NA.getName();
    }

    @Override
    public String getCalibrationResult(String name, String type){
        if(StringUtil.isEmpty(name) || StringUtil.isEmpty(type)){
            return null;
        }

        for(int i = 0; i < calibrationItems.size(); i++){
            if(name.equals(calibrationItems.get(i).getmSensorName()) && type.equals(calibrationItems.get(i).getmCaliType())){
                return calibrationItems.get(i).getCalibrationResult();
            }
        }

        return null;
    }

    @Override
    public String getUnitName(byte unitVal){
        // Converts a raw unit code to its display name through the Unit2 lookup.
        return Unit2.fromValue(unitVal).getName();
    }

    @Override
    public long getEarliestBumpDueTime(){
        // Collects the due times that exist, sorts them ascending and returns the smallest; 0 when
        // no sensor has a bump due date.
        List<Long> list = new ArrayList<>();
        for(int i = 0; i < reportBody.getmResultDataList().size(); i++){
            Date dueDate = reportBody.getmResultDataList().get(i).getmSensor().getBumpTestDueOnDate();
            if(dueDate != null){
                list.add(dueDate.getTime());
            }
        }

        Collections.sort(list);

        if(list.size() > 0){
            return list.get(0);
        }
        return 0;
    }

    @Override
    public String getLowAlarm(int index){
        if(reportBody.getmResultDataList().get(index).getmSensor().hasLowValue()){
            return reportBody.getmResultDataList().get(index).getmSensor().getmLow();
        }
        return BumpResult.NA.getName();
    }

    @Override
    public String getGasLotNo(int index){
        // The gas list is indexed on its own and is not aligned with the sensor result list.
        return reportBody.getmGasInfoList().get(index).getmGasReport().getmLotNo();
    }

    @Override
    public boolean isCalibrationPerformed(String name, String type){
        if(StringUtil.isEmpty(name) || StringUtil.isEmpty(type)){
            return false;
        }

        for(int i = 0; i < calibrationItems.size(); i++){
            if(name.equals(calibrationItems.get(i).getmSensorName()) && type.equals(calibrationItems.get(i).getmCaliType())){
                return calibrationItems.get(i).ismIsCalibrationPerformed();
            }
        }

        return false;
    }

    @Override
    public Date getGasExpDate(int index){
        return reportBody.getmGasInfoList().get(index).getmGasReport().getmExpDate();
    }

    @Override
    public int getInlet(int index){
        return reportBody.getmGasInfoList().get(index).getmGasReport().getmInlet();
    }

    @Override
    public String getStel(int index){
        if(reportBody.getmResultDataList().get(index).getmSensor().hasSTELValue()){
            return reportBody.getmResultDataList().get(index).getmSensor().getmSTEL();
        }
        return BumpResult.NA.getName();
    }

    @Override
    public String getBumpResult(String name){
        if(StringUtil.isEmpty(name)){
            return BumpResult.NA.getName();
        }

        // Only installed sensors have bump items, so any other name falls through to NA.
        for(int i = 0; i < bumpItems.size(); i++){
            if(name.equals(bumpItems.get(i).getmSensorName())){
                return bumpItems.get(i).getBumpResult();
            }
        }

        return BumpResult.NA.getName();
    }

    @Override
    public DevInfo getInstrumentInfo(){
        return reportBody.getmBumpCaliReportHeader().getmDevInfoMap().get("instrument");
    }

    @Override
    public String getBumpBuzzerResult(){
        Map<String, HardwareCheck> map = reportBody.getmBumpCaliReportHeader().getHardwareCheckForBumpTest();
        // Same lookup as the LED check, keyed "buzzer_for_bump_test" in the bump test checks map.
        HardwareCheck hardwareCheck = map.get("buzzer_for_bump_test");

        return toBumpResultName(hardwareCheck);
    }

    @Override
    public Date getBumpTestTime(){
        return reportBody.getmBumpCaliReportHeader().getmBumpTestTime();
    }

    /**
     * Returns the indexes of installed sensors whose calibration failed.
     */
    @Override
    public List<Integer> getCalibrationFailedIndexList(){
        List<Integer> indexList = new ArrayList<>();

        List<Integer> installedSensorIndexList = reportBody.getmBumpCaliReportHeader().getInstalledSensorIndexList();
        for(int i = 0; i < reportBody.getmResultDataList().size(); i++){
            if (installedSensorIndexList.contains((int) reportBody.getmResultDataList().get(i).getmSensor().getmInstallIdx())) {
                // Only installed sensors are tested; result position i is collected, as in
                // getBumpFailedIndexList.
                if(reportBody.getmResultDataList().get(i).isCalibrationFailed()){
                    indexList.add(i);
                }
            }
        }

        return indexList;
    }

    @Override
    public String getGasDisplayName(int index){
        return reportBody.getmGasInfoList().get(index).getmGasReport().getmGas().getGasDisplayName();
    }

    @Override
    public String getSensorUnitName(int index){
        // Uses the sensor's display unit code, as getSensorUnitText does, without the parentheses.
        return Unit2.fromValue(reportBody.getmResultDataList().get(index).getmSensor().getmDspUnitCode()).getName();
    }

    public String getOverallResult(){
        // Collects one summary string per calibration type in enum order, then applies precedence:
        // any Fail gives Fail, all Pass gives Pass, all NA gives NA, any other mix gives
        // PassedWithQuestionMark.
        List<String> list = new ArrayList<>();
        for(CalibrationType type: CalibrationType.values()){

            // At the BumpTest position, the bump summary is added in place of that type's own
            // calibration summary.
            if(type.getBit() == CalibrationType.BumpTest.getBit()){
                list.add(getBumpSummaryResult());
                continue;
            }
            list.add(getCalibrationTypeSummaryResult(type));
        }
        String result = "";

        // An empty list is reported as NA rather than reaching the all-passed check, which would
        // give Pass.
        if(list.size() == 0){
            result = BumpResult.NA.getName();
        }
        else if(hasFail(list)){
            result = BumpResult.Fail.getName();
        }
        else if(allPassed(list)){
            // Example: types reporting Pass, Pass and NA pass neither this test nor the all-NA
            // test, so the overall result is PassedWithQuestionMark.
            result = BumpResult.Pass.getName();
        }
        else if(allNotApplicable(list)){
            result = BumpResult.NA.getName();
        }
        else{
            result = BumpResult.PassedWithQuestionMark.getName();
        }
        return result;
    }

    @Override
    public String getSensorName(int index){
        return reportBody.getmResultDataList().get(index).getmSensor().getmName();
    }

    @Override
    public CalibrationResultSection2 getCalibrationSection(CalibrationType type){
        for(int i = 0; i < calibrationSections.size(); i++){
            if(type.getName().equals(calibrationSections.get(i).getmCalibrationType())){
                return calibrationSections.get(i);
            }
        }
        return null;
    }

    public List<SensorCalibrationSection> getSensorSections(){
        return sensorSections;
    }

    @Override
    public Date getCalibrateTime(){
        return reportBody.getmBumpCaliReportHeader().getmCalibrateTime();
    }

    public boolean isAnyBumpTestPerformed(){
        // Only installed and enabled sensors count, and only the bump test bit is tested; the
        // first match ends the scan.
        List<Integer> enabledSensorIndexList = reportBody.getmBumpCaliReportHeader().getInstalledAndEnableSensorIndexList();
        for(int i = 0; i < reportBody.getmResultDataList().size(); i++){

            if(!enabledSensorIndexList.contains((int) reportBody.getmResultDataList().get(i).getmSensor().getmInstallIdx())){
                continue;
            }

            if(reportBody.getmResultDataList().get(i).isSingleCalibrationPerformed(CalibrationType.BumpTest.getBit())){
                return true;
            }
        }
        return false;
    }


    @Override
    public String getConcentration(String name, String type){
        if(StringUtil.isEmpty(name) || StringUtil.isEmpty(type)){
            return null;
        }
        for(int i = 0; i < calibrationItems.size(); i++){
            if(name.equals(calibrationItems.get(i).getmSensorName()) && type.equals(calibrationItems.get(i).getmCaliType())){
                return calibrationItems.get(i).getmConc();
            }
        }

        return null;
    }

    public boolean isAnyCalibrationPerformed(){
        // Same filter as isAnyBumpTestPerformed, but asks whether any calibration at all was
        // performed.
        List<Integer> enabledSensorIndexList = reportBody.getmBumpCaliReportHeader().getInstalledAndEnableSensorIndexList();

        for(int i = 0; i < reportBody.getmResultDataList().size(); i++){

            if(!enabledSensorIndexList.contains((int) reportBody.getmResultDataList().get(i).getmSensor().getmInstallIdx())){
                continue;
            }

            if(reportBody.getmResultDataList().get(i).isCalibrationPerformed()){
                return true;
            }
        }
        return false;
    }

    @Override
    public String getGasConcentration(int index){
        return reportBody.getmGasInfoList().get(index).getmGasReport().getmGas().getmConc();
    }


    @Override
    public String getNextCaliDueInDays(int index){
        // Counts from the calibration time to the next due day with the same clamping and labels
        // as getBumpDue, NA when a date is missing.
        Date date = getCalibrateTime();
        Date calibrateDate = reportBody.getmResultDataList().get(index).getmSensor().getNextCaliDueOnDate();
        if(calibrateDate != null && date != null){
            long val = daysBetween(calibrateDate, date);
            val = val > 0 ? val : 0;
            if(val == 0 || val == 1){
                return val + " day";
            }
            return val + " days";
        }
        return BumpResult.NA.getName();
    }

    public boolean isFailedOverall(){
        // A Fail overall result is enough; otherwise the per-sensor policy check decides.
        String result = getOverallResult();
        if(BumpResult.Fail.getName().equals(result)){
            return true;
        }
        else{
            return hasAnyFailedSensor();
        }
    }

    @Override
    public short getSensorID(int index){
        return reportBody.getmResultDataList().get(index).getmSensor().getSensorPRGValue();
    }

    @Override
    public String getSensorCaliSummaryResult(String name){
        if(StringUtil.isEmpty(name)){
            return BumpResult.NA.getName();
        }
        // The first sensor section with the given name is used; unknown or empty names give NA.
        for(int i = 0; i < sensorSections.size(); i++){
            if(name.equals(sensorSections.get(i).getmSensorName())){
                return getSensorSections().get(i).getSingleSensorCaliSummaryResult();
            }
        }
        return BumpResult.NA.getName();
    }
    /**
     * check any failure in sensor / overall
     */
    public boolean hasAnyFailedSensor(){
        // With the policy check disabled, no sensor is reported as failed whatever its results
        // are.
        if(!reportBody.getmBumpCaliReportHeader().getmBPolicyChkOpt().isPolicyCheckEnable()){
            return false;
        }

        List<Integer> enabledSensorIndexList = reportBody.getmBumpCaliReportHeader().getInstalledAndEnableSensorIndexList();

        // Only installed and enabled sensors count; one failed calibration or bump test makes the
        // answer true.
        for(int i = 0; i < reportBody.getmResultDataList().size(); i++){

            if(!enabledSensorIndexList.contains((int) reportBody.getmResultDataList().get(i).getmSensor().getmInstallIdx())){
                continue;
            }

            CalibrationReportData calibrationData = reportBody.getmResultDataList().get(i);
            if((calibrationData.isCalibrationFailed() || calibrationData.isBumpTestFailed())){
                return true;
            }
        }
         return false;
    }

    @Override
    public String getGasUnitText(int index){
        // Wraps the gas unit name in parentheses for display, giving "(" + name + ")".
        return "("+ Unit2.fromValue(reportBody.getmGasInfoList().get(index).getmGasReport().getmGas().getmUnitID()).getName() +")";
    }

    @Override
    public DevInfo getCradleInfo(){
        return reportBody.getmBumpCaliReportHeader().getmDevInfoMap().get("cradle");
    }

    @Override
    public String getBeforeCaliRawReading(SensorResultData sensorData, String prg){
        return sensorData.getmCaliData().getmBeforeCaliRaw().getRawReading(prg);
    }

    public void initBumpItems(){
        // Bump items are built for every installed sensor, enabled or not; plan membership and
        // enablement are stored as separate flags on each item.
        List<Integer> bumpPlanIndexList = reportBody.getmBumpCaliReportHeader().getBumpIndexList();
        List<Integer> installedSensorIndexList = reportBody.getmBumpCaliReportHeader().getInstalledSensorIndexList();
        List<Integer> enabledSensorIndexList = reportBody.getmBumpCaliReportHeader().getEnableSensorIndexList();

        // The bump section is labelled with the bump test name before its item list is filled.
        bumpSection.setmCalibrationType(CalibrationType.BumpTest.getName());

        for(int k = 0; k < reportBody.getmResultDataList().size(); k++){

            byte installIndex = reportBody.getmResultDataList().get(k).getmSensor().getmInstallIdx();

            if(!installedSensorIndexList.contains((int) installIndex)){
                continue;
            }

            BumpResultItem item = new BumpResultItem();
            item.setmCaliType(CalibrationType.BumpTest.getName());
            item.setmBumpCaliReportData(reportBody.getmResultDataList().get(k));

            if(!bumpPlanIndexList.contains((int) installIndex)){
                item.setmIsBumpRequstToPerform(false);
            }
            else{
                item.setmIsBumpRequstToPerform(true);
            }

            if(!enabledSensorIndexList.contains((int) installIndex)){
                item.setmIsBumpEnabled(false);
            }
            else{
                item.setmIsBumpEnabled(true);
            }

            // The same item goes into both lists, so changes made through one are seen through the
            // other.
            bumpSection.getmResultList().add(item);
            bumpItems.add(item);
        }
    }

    @Override
    public String getSensorUnitText(int index){
        return "("+ Unit2.fromValue(reportBody.getmResultDataList().get(index).getmSensor().getmDspUnitCode()).getName() +")";
    }

    public void initCalibrationItems(){
        // Unlike bump items, calibration items require the sensor to be both installed and
        // enabled.
        List<Integer> enabledSensorIndexList = reportBody.getmBumpCaliReportHeader().getInstalledAndEnableSensorIndexList();

        for(CalibrationType type: CalibrationType.values()){

            // The bump test is handled by initBumpItems, so no calibration section is made for it.
            if(type.getBit() == CalibrationType.BumpTest.getBit()){
                continue;
            }

            CalibrationResultSection2 section = new CalibrationResultSection2();
            section.setmCalibrationType(type.getName());
            calibrationSections.add(section);

            //Calibration Plan Index
            List<Integer> calibrationPlanIndexList = reportBody.getmBumpCaliReportHeader().getmCalibrationIndexList(type.getName());

            // Computed once per type: the inlet is shown whenever any gas information exists.
            boolean isShow = reportBody.getmGasInfoList().size() != 0;

            int k = 0;
            for(k = 0; k < reportBody.getmResultDataList().size(); k++){
                byte installIndex = reportBody.getmResultDataList().get(k).getmSensor().getmInstallIdx();

                if(!enabledSensorIndexList.contains((int) installIndex)){
                    continue;
                }

                CalibrationResultItem item = new CalibrationResultItem();
                item.setmCaliType(type.getName());

                // Fresh air items skip the setter and keep the item's default inlet display flag.
                if(CalibrationType.FreshAir.getBit() == type.getBit()){
                    //not show for freshAir
                }
                else{
                    item.setmIsInetShow(isShow);
                }

                item.setmBumpCaliReportData(reportBody.getmResultDataList().get(k));

                // Marks whether this sensor was in the plan for this calibration type.
                if(!calibrationPlanIndexList.contains((int) installIndex)){
                    item.setmIsCalibrationRequestToPerform(false);
                }
                else{
                    item.setmIsCalibrationRequestToPerform(true);
                }

                int i = 0;
                for(i = 0; i < reportBody.getmGasInfoList().size(); i++){
                    // The gas entry's matched sensor index is compared with k, the result list
                    // position, not the install index; the loop does not stop, so the last
                    // matching gas entry is the one kept.
                    if(reportBody.getmGasInfoList().get(i).getmGasReport().getMatchSensorIndex(type.getBit()) == k){
                        item.setmBumpCaliGasInformation(reportBody.getmGasInfoList().get(i));
                    }
                }

                section.getmResultList().add(item);
                calibrationItems.add(item);
            }
        }
    }

    @Override
    public long getLatestCaliTime(){
        // Sensors without a last calibration date stay 0, which sorts first; after an ascending
        // sort the last slot holds the latest time, or 0 when no sensor has a date.
        long[] values = new long[reportBody.getmResultDataList().size()];

        for(int i = 0; i < reportBody.getmResultDataList().size(); i++){
            Date date = reportBody.getmResultDataList().get(i).getmSensor().getmLastCali();
            if(date != null){
                values[i] = date.getTime();
            }
        }

        Arrays.sort(values);

        return values[reportBody.getmResultDataList().size() - 1];
    }

    @Override
    public String getCalibrationBuzzerResult(){
        Map<String, HardwareCheck> map = reportBody.getmBumpCaliReportHeader().getHardwareCheckForCalibration();
        HardwareCheck hardwareCheck = map.get("buzzer_for_calibration");

        return toBumpResultName(hardwareCheck);
    }

    /**
     * if no sensor section, NA
     * if "Pass with Question Mark" in sensor section, "Pass with Question Mark"
     * if "Pass" in sensor section, "Pass with Question Mark" when "Fail" is also there, else "Pass"
     * if "Fail" in sensor section, "Fail"
     * else NA
     */
    @Override
    public String getCalibrationSummaryResult(){
        if(sensorSections.size() == 0){
            return BumpResult.NA.getName();
        }

        // Example: sensor summaries Pass, Fail and NA contain both Pass and Fail, so the result is
        // PassedWithQuestionMark.
        List<String> list = new ArrayList<>();

        for(int i = 0; i < sensorSections.size(); i++){
            list.add(sensorSections.get(i).getSingleSensorCaliSummaryResult());
        }
        if(list.contains(BumpResult.PassedWithQuestionMark.getName())){
            return BumpResult.PassedWithQuestionMark.getName();
        }
        else if(list.contains(BumpResult.Pass.getName())){
            if(list.contains(BumpResult.Fail.getName())){
                return BumpResult.PassedWithQuestionMark.getName();
            }
            return BumpResult.Pass.getName();
        }
        else if(list.contains(BumpResult.Fail.getName())){
            return BumpResult.Fail.getName();
        }
        else{
            return BumpResult.NA.getName();
        }
    }

    @Override
    public String getCalibrationTypeSummaryResult(CalibrationType type){
        // Types without a built section, such as the bump test, fall through to NA.
        for(int i = 0; i < calibrationSections.size(); i++){
            if(type.getName().equals(calibrationSections.get(i).getmCalibrationType())){
                return calibrationSections.get(i).getmCalibrationSummaryResult();
            }
        }
        return BumpResult.NA.getName();
    }

    @Override
    public String getCalibrationLedResult(){
        Map<String, HardwareCheck> map = reportBody.getmBumpCaliReportHeader().getHardwareCheckForCalibration();
        HardwareCheck hardwareCheck = map.get("led_for_calibration");

        return toBumpResultName(hardwareCheck);
    }

    @Override
    public long getEarliestNextCaliDueTime(){
        // Same approach as getEarliestBumpDueTime, using next calibration due dates; 0 when none
        // exist.
        List<Long> list = new ArrayList<>();
        for(int i = 0; i < reportBody.getmResultDataList().size(); i++){
            Date dueDate = reportBody.getmResultDataList().get(i).getmSensor().getNextCaliDueOnDate();
            if(dueDate != null){
                list.add(dueDate.getTime());
            }
        }

        Collections.sort(list);

        if(list.size() > 0){
            return list.get(0);
        }
        return 0;
    }

    @Override
    public String getAfterCal(String name, String type){
        // Empty name or type gives null; otherwise the first item matching both supplies its
        // after-calibration reading.
        if(StringUtil.isEmpty(name) || StringUtil.isEmpty(type)){
            return null;
        }

        for(int i = 0; i < calibrationItems.size(); i++){
            if(name.equals(calibrationItems.get(i).getmSensorName()) && type.equals(calibrationItems.get(i).getmCaliType())){
                return calibrationItems.get(i).getmAfterCal();
            }
        }

        return null;

    }

    @Override
    public String getSensorDisplayName(int index){
        return reportBody.getmResultDataList().get(index).getmSensor().getDisPlayName();
    }

    @Override
    public long getLatestBumpTime(){
        // Same approach as getLatestCaliTime, over last bump dates; sensors with no date count as
        // 0.
        long[] values = new long[reportBody.getmResultDataList().size()];

        for(int i = 0; i < reportBody.getmResultDataList().size(); i++){
            Date date = reportBody.getmResultDataList().get(i).getmSensor().getmLastBump();
            if(date != null){
                values[i] = date.getTime();
            }
        }

        Arrays.sort(values);

        return values[reportBody.getmResultDataList().size() - 1];
    }

    @Override
    public CalibrationResultSection getBumpSummary(){
        return bumpSection;
    }

    @Override
    public String getBumpLedResult(){
        Map<String, HardwareCheck> map = reportBody.getmBumpCaliReportHeader().getHardwareCheckForBumpTest();
        // Looks up "led_for_bump_test" in the bump test hardware checks and maps it through
        // toBumpResultName.
        HardwareCheck hardwareCheck = map.get("led_for_bump_test");

        return toBumpResultName(hardwareCheck);
    }

    @Override
    public String getBumpItemsSummaryResult(){
        // Unlike getCalibrationSummaryResult, a PassedWithQuestionMark item is not checked for on
        // its own: items Pass and NA give Pass, Fail and NA give Fail, and only NA entries give
        // NA.
        if(bumpItems.size() == 0){
            return BumpResult.NA.getName();
        }

        List<String> list = new ArrayList<>();

        for(int i = 0; i < bumpItems.size(); i++){
            list.add(bumpItems.get(i).getBumpResult());
        }
        if(list.contains(BumpResult.Pass.getName())){
            if(list.contains(BumpResult.Fail.getName())){
                return BumpResult.PassedWithQuestionMark.getName();
            }
            return BumpResult.Pass.getName();
        }
        else if(list.contains(BumpResult.Fail.getName())){
            return BumpResult.Fail.getName();
        }
        else{
            return BumpResult.NA.getName();
        }
    }

    @Override
    public String getAfterCaliRawReading(SensorResultData sensorData, String prg){
        return sensorData.getmCaliData().getmAfterCaliRaw().getRawReading(prg);
    }


    @Override
    public String getHighAlarm(int index){
        // The high alarm value is returned only when the sensor reports one; otherwise NA, as for
        // the low, STEL and TWA values.
        if(reportBody.getmResultDataList().get(index).getmSensor().hasHighValue()){
            return reportBody.getmResultDataList().get(index).getmSensor().getmHigh();
        }
        return BumpResult.NA.getName();
    }

}
