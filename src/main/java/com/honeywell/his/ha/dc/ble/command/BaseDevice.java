/*
 * Holds the state shared by every BLE instrument: identity (model name, serial, address, firmware,
 * module and session data), connection and readiness flags, and an upgrade controller. The
 * constructor derives the device class and serial number from the advertised name through
 * DeviceType, and setters fill in what the connection later reports. Subclasses supply the product
 * id, chart support and how to build the upgrade controller. Two devices are equal when they have
 * the same concrete class, model name and address, so these fields act as identity in sets and
 * maps.
 */
package com.honeywell.his.ha.dc.ble.command;

import com.honeywell.his.ha.dc.ota.UpgradeController;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.io.Serializable;

public abstract class BaseDevice implements Serializable {
    protected String bleModuleID;
    protected byte mBleSessionVersion;


    protected String mSecurityKey;
    protected String mModelName;
    protected DeviceType mDeviceClass;
    protected String mSerialNumber;
    private String mManufacturerName;
    protected String mFirmwareVersion;
    private int mInstrumentID;
    protected String mAddress;
    protected String mModelNumber;
    protected boolean mIsBLESupported = true;
    protected boolean isDeviceConnected = false;
    protected boolean isReady = false;
    protected boolean mIsTubeEnable = false;
    /**
     * Transient, so it is null after deserialization, and getUpgradeManager then falls back to
     * buildUpgradeManager.
     */
    protected transient UpgradeController upgradeManager;

    protected abstract UpgradeController buildUpgradeManager();

    protected int mDeviceStatus;

    public abstract int getProductId();

    public BaseDevice(String deviceName) {
        mModelName = deviceName;
        getFromModelName(deviceName);
    }

    /**
     * Resolves the class with DeviceType.fromValue and takes the serial from the text after the
     * class's separator. The separator is a regex for split, and stripping backslashes gives the
     * literal text for the contains check: the THREEGPID5-8 separators write '+' as \+. Example:
     * "MRP-1234" resolves to MULTI_RAE_PRO_NEW, splits on "MRP-" into ["", "1234"], and the serial
     * becomes "1234".
     */
    public void getFromModelName(String deviceName) {
        mModelName = deviceName;
        // An empty name only updates the model name. Class and serial keep their previous values,
        // which are null right after construction.
        if (StringUtil.isEmpty(deviceName)) {
            return;
        }

        mDeviceClass = DeviceType.fromValue(deviceName);
        if (mDeviceClass != DeviceType.UNKNOWN && deviceName.contains(mDeviceClass.getSeparateString().replace("\\", ""))) {
            String[] array = deviceName.split(mDeviceClass.getSeparateString());
            // split drops trailing empty strings. With separator "-", a name whose only '-' is its
            // last character yields one element, so the serial becomes the text before it. A name
            // that is exactly the separator yields no elements, which leaves the serial unchanged.
            if (array.length > 1) {
                mSerialNumber = array[1];
            } else if (array.length == 1) {
                mSerialNumber = array[0];
            }
        }
    }


    public String getAddress() {
        return mAddress;
    }

    public String getSecurityKey() {
        return mSecurityKey;
    }

    public String getBleModuleID() {
        return bleModuleID;
    }


    public byte getBleSessionVersion() {
        return mBleSessionVersion;
    }


    public String getShowModelName() {
        return mModelName;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public DeviceType getDeviceClass() {
        return mDeviceClass;
    }


    public String getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * Returns the stored controller if one is set. Otherwise it returns a newly built one without
     * assigning it to the field, so every call made while the field is null builds again.
     */
    public UpgradeController getUpgradeManager() {
        return upgradeManager != null ? upgradeManager : buildUpgradeManager();
    }

    public boolean isBLESupported() {
        return mIsBLESupported;
    }

    public boolean isDeviceConnected() {
        return isDeviceConnected;
    }

    public boolean isTubeEnable() {
        return mIsTubeEnable;
    }

    public boolean isReady() {
        return isReady;
    }


    public int getmDeviceStatus() {
        return mDeviceStatus;
    }

    public void setmDeviceStatus(int mDeviceStatus) {
        this.mDeviceStatus = mDeviceStatus;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public void setBleModuleID(String bleModuleID) {
        this.bleModuleID = bleModuleID;
    }


    public void setBleSessionVersion(byte mBleSessionVersion) {
        this.mBleSessionVersion = mBleSessionVersion;
    }


    public void setDeviceClass(DeviceType mDeviceClass) {
        this.mDeviceClass = mDeviceClass;
    }

    public void setDeviceConnected(boolean deviceConnected) {
        isDeviceConnected = deviceConnected;
    }

    public void setFirmwareVersion(String mFirmwareVersion) {
        this.mFirmwareVersion = mFirmwareVersion;
    }


    public int getInstrumentID() {
        return mInstrumentID;
    }

    public String getManufacturerName() {
        return mManufacturerName;
    }

    public String getModelNumber() {
        return mModelNumber;
    }


    public void setInstrumentID(int instrumentID) {
        this.mInstrumentID = instrumentID;
    }


    public void setIsBLESupported(boolean isBLESupported) {
        this.mIsBLESupported = isBLESupported;
    }



    public void setManufacturerName(String manufacturerName) {
        this.mManufacturerName = manufacturerName;
    }

    public void setModelName(String modelName) {
        mModelName = modelName;
    }

    public void setModelNumber(String mModelNumber) {
        this.mModelNumber = mModelNumber;
    }

    /**
     * Setting ready also marks the device connected. Clearing ready leaves the connected flag as
     * it was.
     */
    public void setReady(boolean ready) {
        isReady = ready;
        if (ready) {
            isDeviceConnected = true;
        }
    }


    public void setSecurityKey(String mSecurityKey) {
        this.mSecurityKey = mSecurityKey;
    }

    public void setSerialNumber(String mSerialNumber) {
        this.mSerialNumber = mSerialNumber;
    }

    public void setTubeEnable(boolean isTubeEnable) {
        this.mIsTubeEnable = isTubeEnable;
    }

    public abstract boolean supportChart();


    /**
     * Compares only concrete class, model name and address, handling nulls. Serial, firmware and
     * flags do not affect equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        BaseDevice device = (BaseDevice) obj;

        if (getModelName() != null ? !getModelName().equals(device.getModelName())
                : device.getModelName() != null) {
            return false;
        }
        return getAddress() != null ? getAddress().equals(device.getAddress())
                : device.getAddress() == null;

    }



    /**
     * Combines the same two fields as equals with a multiplier of 31. If the model name or address
     * changes while the device is a key in a hash-based collection, lookups for it there can fail.
     */
    @Override
    public int hashCode() {
        int result = getModelName() != null ? getModelName().hashCode() : 0;
        result = 31 * result + (getAddress() != null ? getAddress().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BaseDevice{" +
                "mDeviceClass=" + mDeviceClass +
                ", mModelName='" + mModelName + '\'' +
                ", mSerialNumber='" + mSerialNumber + '\'' +
                '}';
    }
}
