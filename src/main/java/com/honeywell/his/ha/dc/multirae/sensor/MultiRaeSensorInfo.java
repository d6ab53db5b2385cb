/*
 * Splits a sensor table reply into 3-byte MultiRAE sensor entries after a 3-byte header, pairs
 * each entry with a sensor type, and maps a sensor ID to its gas class.
 */
package com.honeywell.his.ha.dc.multirae.sensor;

import com.honeywell.his.ha.dc.ble.command.SensorInfo;
import com.honeywell.his.ha.dc.c.device.model.GasSensor;

import java.util.List;

public class MultiRaeSensorInfo extends SensorInfo {
    public MultiRaeSensorInfo() {
        super();
    }

    public MultiRaeSensorInfo(byte[] bytes, int type) {
        super(bytes, type);
    }

    @Override
    public SensorInfo[] getSensorInfos(byte[] bytes, int length, List<Integer> typeList) {
        // Entry i takes bytes 3+3i to 5+3i and takes types from the end of the list; for 12 bytes,
        // three entries are built and entry 0 gets the last type. A type list of another size
        // gives null.
        int number = (bytes.length - 3) / 3;
        MultiRaeSensorInfo[] result = new MultiRaeSensorInfo[number];
        if (number != typeList.size()) {
            return null;
        }
        for (int i = 0; i < number; i++) {
            byte[] temp = new byte[3];
            System.arraycopy(bytes, i * 3 + 3, temp, 0, 3);
            result[i] = new MultiRaeSensorInfo(temp, (int) typeList.get(typeList.size() - i - 1));
        }
        return result;
    }

    @Override
    public void parseSensorClass() {
        mSensorClass = GasSensor.fromValue(mSensorID);
    }
}
