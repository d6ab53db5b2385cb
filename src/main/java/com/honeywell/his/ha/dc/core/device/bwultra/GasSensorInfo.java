/*
 * Builds gas sensor records from a raw sensor-info block. getSensorInfos cuts the block into
 * three-byte records after a three-byte header and pairs each record with a channel.
 * parseSensorClass maps the inherited mSensorID bytes to a GasSensorType.
 */
package com.honeywell.his.ha.dc.core.device.bwultra;

import com.honeywell.his.ha.dc.ble.command.SensorInfo;
import java.io.Serializable;
import java.util.List;

public class GasSensorInfo extends SensorInfo implements Serializable {

    public GasSensorInfo() {
        super();
    }

    public GasSensorInfo(byte[] rawSensorInfo, int index) {
        super(rawSensorInfo, index);
    }

    @Override
    public void parseSensorClass() {
        mSensorClass = GasSensorType.fromValue(mSensorID);
    }

    @Override
    public SensorInfo[] getSensorInfos(byte[] sensorInfo, int index, List<Integer> channels) {
        // A 12-byte block gives (12 - 3) / 3 = 3 sensors; bytes past the last full record are
        // ignored.
        int numberOfSensors = (sensorInfo.length - 3) / 3;
        GasSensorInfo[] sensors = new GasSensorInfo[numberOfSensors];

        if (numberOfSensors != channels.size()) {
            return null;
        }

        for (int i = 0; i < numberOfSensors; i++) {
            byte[] sensor = new byte[3];
            System.arraycopy(sensorInfo, i * 3 + 3, sensor, 0, 3);
            // Channels are assigned in reverse, so record 0 gets the last channel in the list.
            sensors[i] = new GasSensorInfo(sensor, channels.get(channels.size() - i - 1));
        }
        return sensors;
    }
}
