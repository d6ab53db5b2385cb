/*
 * Drives a remote calibration session for one device and keeps its CalibrationRecord report. The
 * constructor fills the report's device fields and gets the device's connector and secure
 * connection. It also wires a command handler: on success, the downloaded configuration goes to
 * the RemoteCalibrationManager and the slot names go to the RemoteCalCallback; on failure, or on
 * an abort from the manager, the timer is cancelled and onCancel is reported. addCalType appends
 * report entries and moves currentIndex, which getCurrentCalType, updateCalStatus, advanceStep and
 * getTitleResId read. start settles the report's final result from the entries' steps, and
 * saveReportTime stores the report.
 */
package com.honeywell.his.ha.dc.calibration.control;

import android.content.Context;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.remote_cal.controller.RemoteCalCallback;
import com.honeywell.his.ha.dc.model.gas.SensorService;
import com.honeywell.his.ha.dc.calibration.callback.CalibrationData;
import com.honeywell.his.ha.dc.calibration.callback.CalibrationGroup;
import com.honeywell.his.ha.dc.calibration.callback.CalibrationPoint;
import com.honeywell.his.ha.dc.calibration.callback.EntryState;
import com.honeywell.his.ha.dc.calibration.model.CalGasModel;
import com.honeywell.his.ha.dc.calibration.model.CalTypeItem;
import com.honeywell.his.ha.dc.calibration.model.CalibrationRecord;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.core.config.model.table.ConfigTable;
import com.honeywell.his.ha.dc.core.config.model.table.SlotConfig;
import com.honeywell.his.ha.dc.manager.RecordManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.database.BottleInfoDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Remote calibration behind the SensorService interface. Device commands and the configuration
 * download are handled by processor and commandHandler; this class keeps the report and maps steps
 * to titles and legacy events.
 */
public class CalibrationController implements SensorService {
    /**
     * Receives onDataLoaded, onPaired and onCancel as the session moves along.
     */
    private RemoteCalCallback remoteController;
    private RecordManager dataStore;
    private CalibrationCommandHandler commandHandler;
    private Context context;
    /**
     * Assigned by createProcess at the end of the constructor; most calls here go through it, and
     * the command handler's success callback uses it.
     */
    private RemoteCalibrationManager processor;

    /**
     * Starts at -1 and moves to each entry addCalType adds. advanceStep and getTitleResId branch
     * on 0, 1 and any other value.
     */
    private int currentIndex = -1;
    /**
     * Mask sent with each legacy event in advanceStep; computeSensorMask rebuilds it.
     */
    private short sensorMask = 0;
    private List<CalibrationPoint> primaryGasList = new ArrayList<>();
    private List<CalibrationPoint> secondaryGasList = new ArrayList<>();
    /**
     * Read and cleared only by resetSensorMask and computeSensorMask here, so it is empty whenever
     * computeSensorMask runs from resetSensorMask.
     */
    private List<CalibrationData> calTypes= new ArrayList<>();
    private DeviceConnector connector;
    private CalibrationRecord report;
    /**
     * Persists the whole report in saveReportTime.
     */
    private BottleInfoDao recordStore = new BottleInfoDao(MCSApplication.getInstance());

    public CalibrationController(Context context, BaseDevice device, RemoteCalCallback remoteController){
        this.context = context;
        this.remoteController = remoteController;
        this.report = new CalibrationRecord();
        applyDeviceInfo(device);
        this.connector = DeviceManager.getInstance(context).getController(device);
        this.dataStore = DeviceManager.getInstance(context).getSecureConnection(device);
        // Needs connector, so it must stay after the getController call.
        this.commandHandler = new CalibrationCommandHandler(connector, context);
        this.commandHandler.setCallback(new CalibrationCommandHandler.Callback() {

            @Override
            public void onFailure() {
                shutdownCalibration();
            }

            @Override
            public void onSuccess(ConfigTable sessionConfig) {
                // The session config reaches the processor before the remote controller is told
                // the data is loaded.
                processor.setDeviceSession(sessionConfig);
                remoteController.onDataLoaded(collectGasNames(sessionConfig));
            }
        });
        // processor is assigned here, after the callbacks that refer to it are registered;
        // shutdownCalibration and onSuccess both need it set when they run.
        createProcess();
    }

    /**
     * Empties calTypes before computing, so computeSensorMask sees no entries and the mask comes
     * back 0.
     */
    private short resetSensorMask(boolean completed){
        calTypes.clear();
        return computeSensorMask(calTypes);
    }

    /**
     * Returns 4 as soon as any model has status 0 or 3; otherwise returns 3 if any model has
     * status 1, else 2. For statuses [2, 1] the loop ends with done false and gives 3. [1, 0]
     * stops at the 0 and gives 4. An empty list, or models still at the default -1, give 2.
     */
    private int deriveStatus(List<CalGasModel> models) {
        boolean done = true;
        for (CalGasModel model : models) {
            if (model.getCalStatus() == 0 || model.getCalStatus() == 3) {
                return 4;
            }
            if (model.getCalStatus() == 1) {
                done = false;
            }
        }
        if (!done ){
            return 3;
        }
        else {
            return 2;
        }
    }

    /**
     * One name per slot in the session's slot order, duplicates included.
     */
    private List<String> collectGasNames(ConfigTable session){
        List<String> gasNameList = new ArrayList<>();
        for (SlotConfig config: session.getSlotConfigs()){
            gasNameList.add(config.getName());
        }
        return gasNameList;
    }

    /**
     * Adds 2 to the power of the index for each entry whose cal type has the bit of value 2 set,
     * and writes the sum into the field as well as returning it. Indices 0 and 3 give 1 + 8 = 9.
     * The sum matches a bitwise OR only while each index appears once and is below 16, because the
     * result is cast to short.
     */
    private short computeSensorMask(List<CalibrationData> calTypes){
        this.sensorMask = 0;
        for (CalibrationData calType : calTypes) {
            if ((calType.getSensorCalType() & (byte)2) == (byte)2) {
                this.sensorMask = (short) (sensorMask + (short) Math.pow(2.0d, calType.getIndex()));
            }
        }
        return this.sensorMask;
    }

    /**
     * The abort listener ends the session the same way a failed command does.
     */
    private void createProcess(){
        processor= new RemoteCalibrationManager(this.connector, context,
                new RemoteCalibrationManager.AbortListener() {
                    @Override
                    public void onAbort() {
                        shutdownCalibration();
                    }
                });
    }

    private void applyDeviceInfo(BaseDevice device){
        report.setDeviceAddress(device.getAddress());
        report.setDeviceModelNumber(device.getModelNumber());
        report.setDeviceSn(device.getSerialNumber());
        report.setDeviceName(device.getModelName());
    }

    /**
     * The processor's timer is stopped before the remote controller is told of the cancel.
     */
    private void shutdownCalibration(){
        processor.cancelTimer();
        remoteController.onCancel();
    }

    @Override
    public CalTypeItem updateCalStatus(int calTypeIndex, boolean isLastCal) {
        // Returns the entry at currentIndex as stored, without deriving its step; before any
        // addCalType call currentIndex is -1 and get throws IndexOutOfBoundsException.
        return report.getCalTypeList().get(currentIndex);
    }

    @Override
    public void sendCalCommand(byte calType) {

    }

    @Override
    public void setStepListener(EntryState event) {

    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public CalibrationGroup getProbeType() {
        // Clears both lists that getSpanSensors reads and returns a new group with nothing filled
        // in.
        primaryGasList.clear();
        secondaryGasList.clear();
        CalibrationGroup result = new CalibrationGroup();
        return result;
    }



    @Override
    public void start() {
        // Entries with no gas models are dropped first so they don't count in the step scan below.
        List<CalTypeItem> needRemove = new ArrayList<>();
        for (CalTypeItem calTypeItem : report.getCalTypeList()) {
            if (calTypeItem.getCalGasModelList().size() == 0) {
                needRemove.add(calTypeItem);
            }
        }
        if (needRemove.size()!= 0) {
            report.getCalTypeList().removeAll(needRemove);
        }

        boolean anyAtStep2 =false;
        boolean anyAtStep3 =false;
        for (CalTypeItem item : report.getCalTypeList()) {
            // Any entry at step 4 sets final result 3 and stops, whatever the other entries hold.
            if (item.getCalProcessStep() == 4) {
                report.setFinalResult(3);
                return;
            }
            if (item.getCalProcessStep() == 3) {
                anyAtStep3 = true;
            }
            if (item.getCalProcessStep() == 2) {
                anyAtStep2 = true;
            }
        }
        // Steps [3, 3] give result 1 and [3, 2] give 2; if no entry is at step 2, 3 or 4, an empty
        // list included, the final result keeps its earlier value.
        if (anyAtStep3 && !anyAtStep2) {
            this.report.setFinalResult(1);
        } else if (anyAtStep2) {
            this.report.setFinalResult(2);
        }
    }

    @Override
    public void stop() {
        // Same as reset: both hand control to the processor's retry.
        this.processor.retry();
    }

    @Override
    public void reset() {
        this.processor.retry();
    }

    @Override
    public CalibrationRecord getCalRecord() {
        return this.report;
    }

    @Override
    public int getCurrentStep() {
        return this.currentIndex;
    }

    @Override
    public CalTypeItem addCalType(byte calFlag, boolean fromBase) {
        CalTypeItem result = new CalTypeItem();
        // New entries start at step 1; getCurrentCalType later replaces this with the step derived
        // from the gas models.
        result.setCalProcessStep(1);
        result.setCalFlag(calFlag);
        // Kept in the report, and currentIndex on it, as getCurrentCalType and updateCalStatus
        // read the entry at that position.
        this.report.getCalTypeList().add(result);
        // The first call moves currentIndex from -1 to 0.
        ++this.currentIndex;
        return result;
    }

    @Override
    public List<CalibrationPoint> getSpanSensors() {
        List<CalibrationPoint> result = new ArrayList<>();
        // Selected primary points come before selected secondary points in the result.
        for (CalibrationPoint calibrationPoint : this.primaryGasList) {
            if (calibrationPoint.isSelected()) {
                result.add(calibrationPoint);
            }
        }
        for (CalibrationPoint calibrationPoint : this.secondaryGasList) {
            if (calibrationPoint.isSelected()) {
                result.add(calibrationPoint);
            }
        }
        return result;
    }

    @Override
    public void applyValues(Map<String, Float> concentrations) {
        // The remote controller is told of pairing before the processor gets the concentrations
        // and resumes.
        this.remoteController.onPaired();
        this.processor.setGasLevels(concentrations);
        this.processor.resume();
    }

    @Override
    public void releaseResources() {
        if (this.processor != null){
            this.processor.removeListener();
        }
        if(this.commandHandler!= null){
            this.commandHandler.unregister();
        }

    }

    @Override
    public void advanceStep(boolean completed) {
        // Index 0 sends selection 1 and index 1 sends 4. Any other value, -1 included, sends 2
        // with the mask reset to 0, so with currentIndex 2 the event is (0, 2).
        int selection = getCurrentStep();
        if (selection == 0) {
            selection= 1;
        } else if (selection != 1) {
            selection= 2;
            sensorMask = resetSensorMask(completed);
        } else {
            selection= 4;
        }
        // The timer is stopped before the event goes out.
        this.processor.cancelTimer();
        this.processor.onLegacyEvent(sensorMask, (byte) selection);
    }


    @Override
    public void saveReportTime(String time) {
        this.report.setReportTime(time);
        // The time is set first so the stored report carries it.
        this.recordStore.saveRemoteCalResult(this.report);
    }

    @Override
    public void refreshData() {
        this.dataStore.startLatestEventDownload();
    }

    @Override
    public CalTypeItem getCurrentCalType() {
        CalTypeItem currentCalTypeItem = this.report.getCalTypeList().get(currentIndex);
        // Overwrites the stored step with deriveStatus of the entry's gas models on each call, so
        // this read changes the report; it throws if currentIndex is -1.
        currentCalTypeItem.setCalProcessStep(deriveStatus(currentCalTypeItem.getCalGasModelList()));
        return currentCalTypeItem;
    }

    @Override
    public void refreshTimer() {
        // Starts the command handler, whose callback either supplies the session config or shuts
        // the session down.
        this.commandHandler.start();
    }

    @Override
    public void completeCalibration() {
        // Milliseconds since the epoch; the processor is put idle afterwards.
        this.report.setFinalTime(System.currentTimeMillis());
        this.processor.onIdle();
    }

    @Override
    public int getTitleResId() {
        // Index 0 gives the question title and 1 the auto report title; any other value, -1
        // included, gives the manual report title.
        int selection = getCurrentStep();
        if (selection == 0) {
            return R.string.title_auto_cal_quest;
        }
        if (selection!= 1) {
            return R.string.title_auto_cal_manual_report;
        }
        return R.string.title_auto_cal_auto_report;
    }
}
