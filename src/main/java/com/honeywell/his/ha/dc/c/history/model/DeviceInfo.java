/*
 * Holds one device record: seven has/was flags, descriptive strings, and a file name. Its getters
 * and setters read and write the fields directly, with no checks. The connected flag has four
 * accessors: hasConnected and isHasConnected read it, and setHasConnected and setmHasConnected
 * write it. The record is Serializable, and every field is a primitive or a String.
 */
package com.honeywell.his.ha.dc.c.history.model;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    /**
     * Every flag is false until its setter is called.
     */
    private boolean mHasDatalog;
    private boolean mHasReport;
    private boolean mHasConnected;
    private boolean mHasEventLog;
    private boolean mHasBumpTest;
    private boolean mHasRemoteCalibration;
    private boolean mHasMeasurement;

    /**
     * DeviceListAdapter compares this value with the connected device's model name and derives the
     * serial number and device type from it.
     */
    private String mFileName;
    /**
     * String fields stay null unless set.
     */
    private String mDeviceName;
    private String mDeviceInfo;
    private String mManufacturerName;	// manufacture name
    private String mModelNumber;	// model number
    private String mDeviceID;
    private String mFirmwareRevision;


    /**
     * Leaves every string null and every flag false.
     */
    public DeviceInfo() {
        super();
    }

    /**
     * Sets only the file name, which is enough for DeviceListAdapter to show a row.
     */
    public DeviceInfo(String mFileName) {
        this.mFileName = mFileName;
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    public String getDeviceInfo() {
        return mDeviceInfo;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFirmwareRevision() {
        return mFirmwareRevision;
    }

    public String getManufacturerName() {
        return mManufacturerName;
    }

    public String getModelNumber() {
        return mModelNumber;
    }

    public boolean hasBumpTest() {
        return mHasBumpTest;
    }

    public boolean hasConnected() {
        return mHasConnected;
    }

    public boolean hasDatalog() {
        return mHasDatalog;
    }

    public boolean hasEventLog() {
        return mHasEventLog;
    }

    public boolean hasMeasurement() {
        return mHasMeasurement;
    }

    public boolean hasRemoteCalibration() {
        return mHasRemoteCalibration;
    }

    public boolean hasReport() {
        return mHasReport;
    }

    /**
     * Reads the same field as hasConnected, so the two always return the same value.
     */
    public boolean isHasConnected() {
        return mHasConnected;
    }

    public void setDeviceID(String mDeviceID) {
        this.mDeviceID = mDeviceID;
    }

    public void setDeviceInfo(String mDeviceInfo) {
        this.mDeviceInfo = mDeviceInfo;
    }

    public void setDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public void setFirmwareRevision(String mFirmwareRevision) {
        this.mFirmwareRevision = mFirmwareRevision;
    }

    public void setHasBumpTest(boolean mHasBumpTest) {
        this.mHasBumpTest = mHasBumpTest;
    }

    public void setHasConnected(boolean mHasConnected) {
        this.mHasConnected = mHasConnected;
    }

    public void setHasDatalog(boolean mHasDatalog) {
        this.mHasDatalog = mHasDatalog;
    }

    public void setHasEventLog(boolean mHasEventLog) {
        this.mHasEventLog = mHasEventLog;
    }

    public void setHasMeasurement(boolean mHasMeasurement) {
        this.mHasMeasurement = mHasMeasurement;
    }

    public void setHasRemoteCalibration(boolean mHasRemoteCalibration) {
        this.mHasRemoteCalibration = mHasRemoteCalibration;
    }

    public void setHasReport(boolean mHasReport) {
        this.mHasReport = mHasReport;
    }

    public void setManufacturerName(String mManufacturerName) {
        this.mManufacturerName = mManufacturerName;
    }

    public void setModelNumber(String mModelNumber) {
        this.mModelNumber = mModelNumber;
    }

    /**
     * Writes the same field as setHasConnected; either setter has the same effect.
     */
    public void setmHasConnected(boolean mHasConnected) {
        this.mHasConnected = mHasConnected;
    }

    /**
     * Reports only the datalog and report flags, under the label HistoryEvent, and leaves out
     * every string field.
     */
    @Override
    public String toString() {
        return "HistoryEvent"
                + "{mHasDatalog=" + mHasDatalog
                + ", mHasReport=" + mHasReport
                + "}";
    }
}
