/*
 * Represents a Raccoon sensor device, classifying it as Flex or Icon from its name at construction
 * and mapping its model number to a numeric product ID through the nested ProductId table. Sensor
 * readings come from runtime data cast to RaccoonRuntimeData, and upgrades go through a
 * RaccoonUpgradeManager built with the application instance. The remaining overrides report fixed
 * capabilities or plain stored values.
 */
package com.honeywell.his.ha.dc.device.raccoon;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.ble.command.SensorDevice;
import com.honeywell.his.ha.dc.ble.devices.command.sensor.SensorReading;
import com.honeywell.his.ha.dc.gas.model.ChemicalInfo;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.raccoon.runtime.RaccoonRuntimeData;
import com.honeywell.his.ha.dc.ota.UpgradeController;
import com.honeywell.his.ha.dc.upgrade.raccoon.RaccoonUpgradeManager;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class RaccoonDevice extends SensorDevice implements Serializable {

    private String mBLEVersion;
    private String mBLEInstruID;
    private ChemicalInfo mSensorSummaryInfo;

    public RaccoonDevice(String deviceName) {
        super(deviceName);
        if (DeviceType.isRaccoonFlex(deviceName))
            this.mDeviceClass = DeviceType.RACCOON_FLEX;
        else
            this.mDeviceClass = DeviceType.RACCOON_ICON;
        // With an empty model number, getProductId matches no entry and falls back to the BW-Icon
        // ID 0x08010000.
        this.mModelNumber = "";
    }

    public String getBLEInstruID() {
        return mBLEInstruID;
    }

    @Override
    protected UpgradeController buildUpgradeManager() {
        return new RaccoonUpgradeManager(MCSApplication.getInstance(), this);
    }

    @Override
    public int getProductId() {
        return ProductId.fromValue(mModelNumber).mInsturmentID;
    }

    @Override
    public SensorReading[] getSensorMap() {
        // Returns null when no runtime data is held; otherwise the runtime data must be a
        // RaccoonRuntimeData, or the cast throws ClassCastException.
        if (mDeviceRuntimeData == null)
            return null;
        return ((RaccoonRuntimeData) mDeviceRuntimeData).getSensorMap();
    }

    /**
     * Passes a null name and sets neither the device class nor the model number here.
     */
    public RaccoonDevice() {
        super(null);
    }

    public void setBLEVersion(String version) {
        mBLEVersion = version;
    }

    public void setBLEInstruID(String instruID) {
        mBLEInstruID = instruID;
    }

    /**
     * Raccoon devices report an empty lamp value, no support for specific mode or its expansion,
     * and support for charts.
     */
    @Override
    public String getLampValue() {
        return "";
    }

    @Override
    public boolean ifSupportSpecificMode() {
        return false;
    }

    @Override
    public boolean isSpecificModeSupportExpand() {
        return false;
    }

    @Override
    public boolean supportChart() {
        return true;
    }

    private enum ProductId implements Serializable {

        DeviceProductIdBWIcon("BW-Icon", 0x08010000),
        DeviceProductIdBWIconPlus("BW-Icon+", 0x08020000),
        DeviceProductIdBWFlex4("BW-Flex4", 0x08030000),
        DeviceProductIdBWFlex5("BW-Flex5", 0x08040000),
        /**
         * The three BW-Flex4 entries share a name, and fromValue returns the first match, so only
         * 0x08030000 is ever produced for that name.
         */
        DeviceProductIdBWFlex4_1("BW-Flex4", 0x08050000),
        DeviceProductIdBWFlex4_2("BW-Flex4", 0x08060000);

        private String mModelName;
        private int mInsturmentID;

        ProductId(String modelName, int instrumentID) {
            mModelName = modelName;
            mInsturmentID = instrumentID;
        }

        public static ProductId fromValue(String modelName) {
            for (ProductId productId : values()) {
                if (productId.mModelName.equals(modelName)) {
                    return productId;
                }
            }
            // A null or unlisted model name matches no entry and defaults to BW-Icon.
            return DeviceProductIdBWIcon;
        }
    }

    @Override
    public LinkedHashMap<Integer, SensorInfo> getSensorParaInfoMap() {
        return mSensorParaInfoMap;
    }

    @Override
    public void setSensorSummaryInfo(ChemicalInfo sensorInfo) {
        this.mSensorSummaryInfo = sensorInfo;
    }

    @Override
    public ChemicalInfo getSensorSummaryInfo() {
        return mSensorSummaryInfo;
    }

}
