/*
 * Holds one gas sensor's entry in a calibration report: name, cal type, span value, sensor index,
 * unit, reading and status. buildNewGasMode fills it from a CalibrationData, turning the span into
 * text and the display unit code into a unit name through Unit2. The reading and status are set
 * later. CalibrationController.deriveStatus reads the status to decide a report entry's step, and
 * CalTypeItem groups these models in a list.
 */
package com.honeywell.his.ha.dc.calibration.model;

import com.honeywell.his.ha.dc.calibration.callback.CalibrationData;
import com.honeywell.his.ha.dc.sensor.gas.Unit2;

import java.io.Serializable;

public class CalGasModel implements Serializable{
    private  byte mCalType;
    private String mGasName;
    private String mCalReading;
    private boolean isCanMultiSpan;
    private String mSpanValue;
    private int mSensorIndex;
    private String mUnit;
    /**
     * Stays -1 until setCalStatus is called; deriveStatus treats it like a finished status, since
     * it is neither 0, 1 nor 3.
     */
    private int mCalStatus = -1;

    public static CalGasModel buildNewGasMode(CalibrationData calibrationData) {
        CalGasModel result = new CalGasModel();
        result.setGasName(calibrationData.getName());
        result.setCalType(calibrationData.getSensorCalType());
        result.setCanMultiSpan(calibrationData.isCanMultiSpan());
        // Kept as its String.valueOf text rather than as a number.
        result.setSpanValue(String.valueOf(calibrationData.getSpanValue()));
        result.setSensorIndex(calibrationData.getIndex());
        // Only the unit's name is stored, not its code.
        result.setUnit(Unit2.fromValue(calibrationData.getFormat().getDispUnitCode()).getName());
        return result;
    }

    public String getCalReading() {
        return mCalReading;
    }

    public int getCalStatus() {
        return mCalStatus;
    }

    public byte getCalType() {
        return mCalType;
    }

    public String getGasName() {
        return mGasName;
    }

    public int getSensorIndex() {
        return mSensorIndex;
    }

    public String getSpanValue() {
        return mSpanValue;
    }

    public String getUnit() {
        return mUnit;
    }

    public boolean isCanMultiSpan() {
        return isCanMultiSpan;
    }

    public void setCalReading(String mCalReading) {
        this.mCalReading = mCalReading;
    }

    public void setCalStatus(int mCalStatus) {
        this.mCalStatus = mCalStatus;
    }

    public void setCalType(byte mCalType) {
        this.mCalType = mCalType;
    }

    public void setCanMultiSpan(boolean canMultiSpan) {
        isCanMultiSpan = canMultiSpan;
    }

    public void setGasName(String mGasName) {
        this.mGasName = mGasName;
    }

    public void setSensorIndex(int mSensorIndex) {
        this.mSensorIndex = mSensorIndex;
    }

    public void setSpanValue(String mSpanValue) {
        this.mSpanValue = mSpanValue;
    }

    public void setUnit(String mUnit) {
        this.mUnit = mUnit;
    }
}
