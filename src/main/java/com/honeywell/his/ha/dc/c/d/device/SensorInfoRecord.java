/*
 * Splits a sensor-info payload into one record per 3-byte block, pairs each record with an id, and
 * maps a record's id to a sensor class via SensorType.fromValue.
 */
package com.honeywell.his.ha.dc.c.d.device;

import com.honeywell.his.ha.dc.protocol.command.SensorType;
import com.honeywell.his.ha.dc.ble.command.SensorInfo;
import java.io.Serializable;
import java.util.List;

/**
 * Record some basic information of sensor.
 */
public class SensorInfoRecord extends SensorInfo implements Serializable {

    public SensorInfoRecord() {
    }

    public SensorInfoRecord(byte[] sensorInfoData, int sensorID) {
        super(sensorInfoData, sensorID);
    }

    @Override
    public SensorInfo[] getSensorInfos(byte[] sensorInfoData, int needBytesLength, List<Integer> ids) {
        SensorInfoRecord[] sensorInfo;
        // Sensor count should equal to id count.
        int sensorCount = (sensorInfoData.length - 3) / 3;
        sensorInfo = new SensorInfoRecord[sensorCount];
        // A count mismatch yields null, not an empty array.
        if (sensorCount != ids.size()) {
            return null;
        }

        for (int i = 0; i < sensorCount; i++) {
            byte[] sensBytes = new byte[3];
            System.arraycopy(sensorInfoData, (3 + i * 3), sensBytes, 0, sensBytes.length);
            // Ids are paired in reverse, so with ids [a, b, c] the first block gets c and the last
            // block gets a.
            sensorInfo[i] = new SensorInfoRecord(sensBytes, ids.get(ids.size() - 1 - i));
        }
        return sensorInfo;
    }

    @Override
    public void parseSensorClass() {
        // Stores the result in the inherited mSensorClass field, using mSensorID as the key.
        mSensorClass = SensorType.fromValue(mSensorID);
    }
}
