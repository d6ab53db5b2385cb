/*
 * Describes a BW_SOLO gas detector to the sensor framework. It reports chart support, an empty
 * lamp value and no specific modes, builds a BwSoloUpgradeManager for upgrades, and serves sensor
 * readings from the attached BWSoloRuntimeData. The product ID is found by matching the model
 * number against the nested model enum.
 */
package com.honeywell.his.ha.dc.sensor.gas;

import android.text.TextUtils;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.ble.command.SensorDevice;
import com.honeywell.his.ha.dc.ble.devices.command.sensor.SensorReading;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.ota.UpgradeController;
import com.honeywell.his.ha.dc.firmware.upgrade2.BwSoloUpgradeManager;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class BWSoloDevice extends SensorDevice implements Serializable {

    /**
     * 设备型号
     */
    private enum BWSoloModel implements Serializable {
        BWS("", 0x07010000),
        BWS1("", 0x07020000),
        BWS2("", 0x07030000);

        private String mModelName;
        private int mInstrumentID;

        BWSoloModel(String mModelName, int mInstrumentID) {
            this.mModelName = mModelName;
            this.mInstrumentID = mInstrumentID;
        }

        /**
         * Returns null for a null or empty model number, and also when no constant's name matches.
         */
        public static BWSoloModel fromValue(String modelNumber) {
            if (TextUtils.isEmpty(modelNumber)){
                return null;
            }
            // Only the text before the first hyphen is compared, so "X-2" is checked as "X"
            // against each constant in declaration order.
            modelNumber = modelNumber.split("-")[0];
            for (BWSoloModel model : values()) {
                if (model.mModelName.equals(modelNumber)){
                    return model;
                }
            }
            return null;
        }
    }

    /**
     * Set only through setBLEInstruID; nothing in this class derives it.
     */
    private String mBLEInstruID;

    public BWSoloDevice() {
        // Unlike the address constructor, this one leaves mModelNumber unassigned.
        super(null);
        mDeviceClass = DeviceType.BW_SOLO;
    }

    public BWSoloDevice(String address) {
        super(address);
        mDeviceClass = DeviceType.BW_SOLO;
        mModelNumber = "";
    }

    @Override
    public boolean supportChart() {
        return true;
    }

    @Override
    public String getLampValue() {
        return "";
    }

    @Override
    protected UpgradeController buildUpgradeManager() {
        return new BwSoloUpgradeManager(MCSApplication.getInstance(), this);
    }

    public String getBLEInstruID() {
        return mBLEInstruID;
    }

    @Override
    public SensorReading[] getSensorMap() {
        // Returns null until runtime data has been attached; the cast assumes the attached object
        // is a BWSoloRuntimeData.
        return mDeviceRuntimeData == null ? null : ((BWSoloRuntimeData) mDeviceRuntimeData).getSensorMap();
    }

    @Override
    public int getProductId() {
        // Requires mModelNumber to match a model. Otherwise fromValue returns null and reading
        // mInstrumentID throws a NullPointerException.
        return BWSoloModel.fromValue(mModelNumber).mInstrumentID;
    }

    @Override
    public boolean isSpecificModeSupportExpand() {
        return false;
    }

    @Override
    public boolean ifSupportSpecificMode() {
        return false;
    }

    @Override
    public LinkedHashMap<Integer, SensorInfo> getSensorParaInfoMap() {
        return mSensorParaInfoMap;
    }

    public void setBLEInstruID(String BLEInstruID) {
        mBLEInstruID = BLEInstruID;
    }
}
