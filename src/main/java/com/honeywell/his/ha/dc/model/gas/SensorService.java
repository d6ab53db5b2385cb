/*
 * Declares the calls a calibration controller answers: starting, stopping and resetting, moving
 * between steps, reading probe type, records and span sensors, and sending commands or values.
 * SensorFactory returns one of two CalibrationController classes through this type, so code
 * holding the factory's result reaches either implementation through these methods.
 */
package com.honeywell.his.ha.dc.model.gas;

import com.honeywell.his.ha.dc.calibration.model.CalTypeItem;
import com.honeywell.his.ha.dc.calibration.model.CalibrationRecord;
import com.honeywell.his.ha.dc.calibration.callback.CalibrationGroup;
import com.honeywell.his.ha.dc.calibration.callback.CalibrationPoint;
import com.honeywell.his.ha.dc.calibration.callback.EntryState;

import java.util.List;
import java.util.Map;

public interface SensorService {
    int getTitleResId();

    void setStepListener(EntryState listener);

    CalibrationGroup getProbeType();

    int getCurrentStep();

    void start();

    CalibrationRecord getCalRecord();

    CalTypeItem addCalType(byte display, boolean isAddWorkDate);

    void saveReportTime(String reportNumber);


    void refreshData();


    List<CalibrationPoint> getSpanSensors();

    void refreshTimer();

    boolean isBusy();

    boolean isReady();

    void completeCalibration();

    void sendCalCommand(byte payload);

    void advanceStep(boolean isNext);

    CalTypeItem getCurrentCalType();

    CalTypeItem updateCalStatus(int reqDataRate, boolean isNoCalibr);

    void releaseResources();

    void applyValues(Map<String, Float> values);

    void stop();

    /**
     * 重置
     */
    void reset();
}
