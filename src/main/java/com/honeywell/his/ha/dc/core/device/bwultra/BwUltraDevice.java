/*
 * Sensor device model whose class is fixed to DeviceType.BW_Ultra. Its sensor readings come from
 * the runtime data that BwUltraConnector stores on it, and its product ID comes from the model
 * number through the PgmModel table. It offers no upgrade controller and reports no specific-mode
 * support, while charts are enabled.
 */
package com.honeywell.his.ha.dc.core.device.bwultra;

import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.ble.command.SensorDevice;
import com.honeywell.his.ha.dc.ble.devices.command.sensor.SensorReading;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.bwultra.runtime.BWUltraRuntimeData;
import com.honeywell.his.ha.dc.ota.UpgradeController;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class BwUltraDevice extends SensorDevice implements Serializable {

    /**
     * Pairs a model name with a product ID. fromValue returns the first constant whose name equals
     * the argument and falls back to PGM2600 when none does, including for null.
     */
    private enum PgmModel implements Serializable {
        PGM2600("", 0x5200000),
        PGM2601("", 0x5230000),
        PGM2602("", 0x5240000);
        private String mModelName;
        private int mInstrumentID;

        PgmModel(String modelName, int productId) {
            mModelName = modelName;
            mInstrumentID = productId;
        }

        public static PgmModel fromValue(String modelNumber) {
            PgmModel[] models = values();
            for (int i = 0; i < models.length; i++) {
                PgmModel model = models[i];
                if (model.mModelName.equals(modelNumber)) {
                    return model;
                }
            }
            return PGM2600;
        }
    }

    public BwUltraDevice() {
        super(null);
        mDeviceClass = DeviceType.BW_Ultra;
    }

    public BwUltraDevice(String deviceName) {
        super(deviceName);
        mDeviceClass = DeviceType.BW_Ultra;
        // Only this constructor sets the model number; the no-argument one leaves whatever the
        // superclass assigns.
        mModelNumber = "";
    }

    @Override
    protected UpgradeController buildUpgradeManager() {
        return null;
    }

    @Override
    public int getProductId() {
        return PgmModel.fromValue(mModelNumber).mInstrumentID;
    }

    @Override
    public SensorReading[] getSensorMap() {
        // Null until runtime data has been stored; after that the data must be a
        // BWUltraRuntimeData, or the cast fails.
        if(mDeviceRuntimeData == null) {
            return null;
        }
        return ((BWUltraRuntimeData) mDeviceRuntimeData).getSensorMap();
    }
    @Override
    public LinkedHashMap<Integer, SensorInfo> getSensorParaInfoMap() {
        return mSensorParaInfoMap;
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


    @Override
    public String getLampValue() {
        return "";
    }

}
