/*
 * Describes a MultiRAE instrument as a sensor device, keeping BLE version and instrument ID
 * strings, a chemical summary and the readings from the latest runtime data. Within this class
 * only setDeviceRuntimeData refreshes the readings that getSensorMap returns.
 * ifSupportSpecificMode inspects the inherited sensor parameter map that addSensorParaInfoMap
 * fills. Firmware upgrades go to a MultiRaeUpgradeManager bound to the application instance and
 * this device.
 */
package com.honeywell.his.ha.dc.multirae.sensor;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.ble.command.SensorDevice;
import com.honeywell.his.ha.dc.ble.devices.command.sensor.SensorReading;
import com.honeywell.his.ha.dc.calibration.runtime.DeviceRuntimeBase;
import com.honeywell.his.ha.dc.gas.model.ChemicalInfo;
import com.honeywell.his.ha.dc.ota.UpgradeController;
import com.honeywell.his.ha.dc.c.h.a.multirae.upgrade.MultiRaeUpgradeManager;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;

import java.io.Serializable;
import java.util.Iterator;

public class DeviceInfo extends SensorDevice implements Serializable {
    /**
     * Holds the same array the runtime data returned, not a copy; updateRuntimeData on that object
     * builds a new array, so this field keeps the old one until setDeviceRuntimeData runs again.
     */
    protected SensorReading[] mLatestSensorMaps;
    private String mBLEVersion;
    private String mBLEInstruID;
    private ChemicalInfo mSensorSummaryInfo;

    public DeviceInfo() {
        // Passes a null model name and leaves the model number and tube flag unset, unlike the
        // model name constructor.
        super(null);
    }

    public void addSensorParaInfoMap(int sensorID, SensorInfo info) {
        mSensorParaInfoMap.put(sensorID, info);
    }

    @Override
    protected UpgradeController buildUpgradeManager() {
        return new MultiRaeUpgradeManager(MCSApplication.getInstance(), this);
    }

    public String getBLEInstruID() {
        return mBLEInstruID;
    }

    public String getBLEVersion() {
        return mBLEVersion;
    }

    @Override
    public SensorReading[] getSensorMap() {
        return mLatestSensorMaps;
    }

    @Override
    public ChemicalInfo getSensorSummaryInfo() {
        return mSensorSummaryInfo;
    }

    @Override
    public String getShowModelName() {
        return DeviceType.transferMultiRAEModelName(mModelName);
    }

    @Override
    public boolean ifSupportSpecificMode() {
        // Every value in the map must be a RelativeFactorSensor, or the cast throws
        // ClassCastException. The first sensor supporting specific mode ends the scan; a null or
        // empty map gives false.
        if (mSensorParaInfoMap != null) {
            Iterator<SensorInfo> iter = mSensorParaInfoMap.values().iterator();
            while (iter.hasNext()) {
                if (((RelativeFactorSensor) iter.next()).supportSpecificMode()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setBLEInstruID(String bleInstruID) {
        mBLEInstruID = bleInstruID;
    }

    public void setBLEVersion(String bleVersion) {
        mBLEVersion = bleVersion;
    }

    @Override
    public void setDeviceRuntimeData(DeviceRuntimeBase data) {
        mDeviceRuntimeData = data;
        // Runtime data of other types is still stored, but the cached readings stay as they were.
        if (data instanceof MultiRaeRuntimeData) {
            MultiRaeRuntimeData multiRaeRuntimeData = (MultiRaeRuntimeData) data;
            mLatestSensorMaps = multiRaeRuntimeData.getSensorMap();
        }
    }

    @Override
    public void setSensorSummaryInfo(ChemicalInfo sensorSummaryInfo) {
        mSensorSummaryInfo = sensorSummaryInfo;
    }

    public DeviceInfo(String modelName) {
        super(modelName);
        mModelNumber = "";
        // Tube support starts enabled only for models that do not need their tube enable status
        // read from the device.
        mIsTubeEnable = !DeviceType.isMultiRAEWhichNeedGetTubeEnableStatus(modelName);
    }

    @Override
    public String getLampValue() {
        return "";
    }

    @Override
    public int getProductId() {
        return -1;
    }

    @Override
    public boolean isSpecificModeSupportExpand() {
        return false;
    }

    @Override
    public boolean supportChart() {
        return true;
    }
}
