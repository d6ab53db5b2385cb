/*
 * Serializable base for a device's runtime state: the raw runtime bytes, a man-down flag and a
 * sensor table index. The index is transient and is left out of default serialization.
 * setDeviceRuntime and combineSensorInfo do nothing here, and getTubeModeData returns null until a
 * subclass overrides it.
 */
package com.honeywell.his.ha.dc.calibration.runtime;

import com.honeywell.his.ha.dc.ble.command.SensorFrameParser;

import java.io.Serializable;

public abstract class DeviceRuntimeBase implements Serializable {

    //runtime data
    protected byte[] mRuntimeData;

    protected transient int sensorTableIndex;
    /**
     * Always false here; subclasses set it while parsing.
     */
    protected boolean mIsManDown;

    public DeviceRuntimeBase() {
        mIsManDown = false;
    }

    public DeviceRuntimeBase(byte[] data) {
        mIsManDown = false;
        mRuntimeData = data;
    }


    public void setDeviceRuntime() {

    }

    public int getSensorTableIndex() {
        return sensorTableIndex;
    }

    public void setSensorTableIndex(int sensorTableIndex) {
        this.sensorTableIndex = sensorTableIndex;
    }


    public boolean isManDown() {
        return mIsManDown;
    }

    public TubeModeData getTubeModeData() {
        return null;
    }

    public void combineSensorInfo(SensorFrameParser rtDataResult) {

    }
}
