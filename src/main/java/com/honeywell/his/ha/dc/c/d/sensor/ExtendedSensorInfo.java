/*
 * Splits a sensor-info payload into per-sensor records: getSensorInfos skips a 3-byte header, cuts
 * the rest into 3-byte slices and pairs each slice with an ID from the supplied list, while
 * parseSensorClass resolves each record's class through the SensorType lookup.
 */
package com.honeywell.his.ha.dc.c.d.sensor;

import com.honeywell.his.ha.dc.ble.command.SensorInfo;
import java.io.Serializable;
import java.util.List;

public class ExtendedSensorInfo extends SensorInfo implements Serializable {
    public ExtendedSensorInfo() {
        super();
    }

    public ExtendedSensorInfo(byte[] arr, int id) {
        super(arr, id);
    }

    @Override
    public void parseSensorClass() {
        mSensorClass = SensorType.fromValue(mSensorID);
    }

    @Override
    public SensorInfo[] getSensorInfos(byte[] coreValue, int sensorCount, List<Integer> listSensor) {
        // 3 header bytes, then 3 bytes per sensor
        int sensorCnt = (coreValue.length - 3) / 3;

        ExtendedSensorInfo[] infos = new ExtendedSensorInfo[sensorCnt];

        if (sensorCnt != listSensor.size()) {
            return null;
        }

        for (int i = 0; i < sensorCnt; i++) {
            byte[] arr = new byte[3];
            System.arraycopy(coreValue, 3 + i * 3, arr, 0, 3);
            // IDs are taken from the list back to front: with three slices, slice 0 gets the last
            // list entry and slice 2 gets the first.
            infos[i] = new ExtendedSensorInfo(arr, listSensor.get(listSensor.size() - i - 1));
        }

        return infos;
    }
}
