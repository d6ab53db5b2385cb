/*
 * Base for sensor descriptors parsed from a three-byte header: two sensor-id bytes, then a
 * measured-gas id. Subclasses set the sensor class and turn frames into descriptors.
 */
package com.honeywell.his.ha.dc.ble.command;

import com.honeywell.his.ha.dc.core.device.Sensor;

import java.io.Serializable;
import java.util.List;

public abstract class SensorInfo implements Serializable {
    protected byte[] mBytes;
    protected int mMapID;
    protected byte[] mSensorID;
    protected int mMeasGasID;
    protected Sensor mSensorClass;

    /**
     * Runs from the constructor, so the subclass's parseSensorClass executes before the subclass's
     * own field initializers and before mMeasGasID is set. The gas byte is signed, so 0xC8 is
     * stored as -56.
     */
    private void parseHeader() {
        byte[] bytes = new byte[2];
        bytes[0] = mBytes[0];
        bytes[1] = mBytes[1];
        mSensorID = bytes;
        parseSensorClass();
        mMeasGasID = mBytes[2];
    }

    public abstract void parseSensorClass();

    public abstract SensorInfo[] getSensorInfos(byte[] frame, int sensorCount, List<Integer> measItems);

    public int getMapID() {
        return mMapID;
    }

    public void setMapID(int mapID) {
        this.mMapID = mapID;
    }

    public int getMeasGasID() {
        return mMeasGasID;
    }

    public void setMeasGasID(int mMeasGasID) {
        this.mMeasGasID = mMeasGasID;
    }

    public Sensor getSensorClass() {
        return mSensorClass;
    }

    public void setSensorClass(Sensor sensorClass) {
        this.mSensorClass = sensorClass;
    }

    /**
     * Any array that is not exactly three bytes long, including null, leaves the map id and parsed
     * fields at their defaults.
     */
    public SensorInfo(byte[] bytes, int mapid) {
        this.mBytes = bytes;
        if (this.mBytes != null && this.mBytes.length == 3) {
            this.mMapID = mapid;
            parseHeader();
        }
    }

    public SensorInfo() {

    }

}
