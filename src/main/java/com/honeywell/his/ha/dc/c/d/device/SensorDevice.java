/*
 * Extends the base sensor device with a selected lamp id, an isobutylene flag and chemical summary
 * data, from which getLampValue derives a short text value. A new device has lamp id -1 and
 * isobutylene off, so getLampValue returns an empty string until setCurrentLampId and
 * setSensorSummaryInfo have both been called. Sensor parameters live in slot 0 of the inherited
 * parameter map.
 */
package com.honeywell.his.ha.dc.c.d.device;

import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.ble.devices.command.sensor.SensorReading;
import com.honeywell.his.ha.dc.calibration.runtime.ThreeGpidRuntimeData;
import com.honeywell.his.ha.dc.gas.model.ChemicalInfo;
import com.honeywell.his.ha.dc.ota.UpgradeController;
import java.io.Serializable;
import java.util.Locale;

public class SensorDevice extends com.honeywell.his.ha.dc.ble.command.SensorDevice implements Serializable {

    private int mCurrentLampId;
    private ChemicalInfo mSensorSummaryInfo;

    private boolean isIsobutylene;

    public SensorDevice(String name) {
        super(name);
        mCurrentLampId = -1;
        isIsobutylene = false;
        setTubeEnable(true);
        mModelNumber = "";
    }

    private String formatLampValue(float value) {
        // The English locale makes the separator always '.'; the result keeps three or four
        // characters: 10.6 gives "10.60", cut to "10.6", while 100.0 gives "100.00", whose fourth
        // character is '.', so it is cut to "100". Output is never shorter than "0.00", so both
        // substrings stay in range.
        String str = String.format(Locale.ENGLISH, "%.02f", Float.valueOf(value));
        if (str.charAt(3) == '.') {
            return str.substring(0, 3);
        }
        return str.substring(0, 4);
    }

    public int getCurrentLampId() {
        return mCurrentLampId;
    }

    @Override
    public String getLampValue() {
        if ((mCurrentLampId != -1) && (mSensorSummaryInfo != null)) {
            // Without isobutylene the value is the fixed "1.00" for any lamp id; with it, ids 0, 1
            // and 3 choose a summary field, and any other id, such as 2, falls through to the
            // empty string.
            if (!isIsobutylene) {
                return "1.00";
            }
            if (mCurrentLampId == 0) {
                return formatLampValue(mSensorSummaryInfo.getEv106());
            }
            if (mCurrentLampId == 1) {
                return formatLampValue(mSensorSummaryInfo.getEv117());
            }
            if (mCurrentLampId == 3) {
                return formatLampValue(mSensorSummaryInfo.getValue98());
            }
        }
        return "";
    }

    @Override
    public SensorReading[] getSensorMap() {
        if (mDeviceRuntimeData == null) {
            return null;
        }
        // The cast throws ClassCastException if the inherited runtime data is of another type; a
        // non-null result always has exactly one element.
        return new SensorReading[]{((ThreeGpidRuntimeData) mDeviceRuntimeData).getSensorMap()};
    }

    public SensorInfo getSensorParaInfo() {
        return mSensorParaInfoMap.get(0);
    }

    @Override
    public ChemicalInfo getSensorSummaryInfo() {
        return mSensorSummaryInfo;
    }

    @Override
    public boolean ifSupportSpecificMode() {
        return DeviceType.isSupportSpecificMode(mModelName);
    }

    public boolean isIsobutylene() {
        return isIsobutylene;
    }

    public void setCurrentLampId(int currentLampId) {
        mCurrentLampId = currentLampId;
    }

    public void setIsobutylene(boolean isobutylene) {
        isIsobutylene = isobutylene;
    }

    public void setSensorParaInfo(SensorInfo sensorParaInfo) {
        mSensorParaInfoMap.put(0, sensorParaInfo);
    }

    @Override
    public void setSensorSummaryInfo(ChemicalInfo sensorSummaryInfo) {
        mSensorSummaryInfo = sensorSummaryInfo;
    }

    @Override
    protected UpgradeController buildUpgradeManager() {
        return null;
    }

    @Override
    public int getProductId() {
        return 0;
    }

    @Override
    public boolean isSpecificModeSupportExpand() {
        return true;
    }

    @Override
    public boolean supportChart() {
        return false;
    }
}
