/*
 * Decodes one runtime notification from the gas detector into status fields, one SensorReading per
 * 9-byte sensor record, and a list of per-sensor display values, counting alarms by severity as it
 * goes. The constructor stores the bytes and the parser and decodes at once, so every getter
 * reflects that single decode. combineSensorInfo can later add precision and gas type to the
 * readings by matching sensor IDs. A frame shorter than 18 bytes, or one with a sensor ID of 0,
 * leaves the object marked invalid.
 */
package com.honeywell.his.ha.dc.sensor.gas;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.core.device.Sensor;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.SensorFrameParser;
import com.honeywell.his.ha.dc.ble.command.SensorInfo;
import com.honeywell.his.ha.dc.calibration.runtime.DeviceRuntimeBase;
import com.honeywell.his.ha.dc.sensor.runtime.SensorValue;

import java.util.ArrayList;
import java.util.List;

public class BWSoloRuntimeData extends DeviceRuntimeBase {

    private boolean mIsDataValid = false;
    /**
     * mSensorAlarmNumber counts sensors with any status other than NO_ERROR;
     * mSensorValueAlarmNumber counts the subset whose status is a threshold or range alarm.
     */
    private int mSensorAlarmNumber = 0;
    private int mSensorValueAlarmNumber = 0;
    private int mSensorAlarmNormal = 0;
    private int mSensorAlarmMedium = 0;
    /**
     * Counts sensor statuses not listed in updateAlarmCounts' switch, plus device status bits 1
     * and 2.
     */
    private int mSensorAlarmMediumDefault = 0;
    private int mSensorAlarmHigh = 0;

    private String mGPSData;
    private BaseDevice mBaseDevice;

    private int mAppAlarm;
    private int mDeviceStatus;
    private int mBatteryCapacity;
    private int mSyncTS;
    private int mSatelliteNum;
    private int mDataLength;
    private int mMDAStatus;
    private byte[] mBytes;
    private List<SensorValue> mSoloSensorRuntimeData = new ArrayList<>();

    public byte[] getBytes() {
        return mBytes;
    }

    public void setBytes(byte[] mBytes) {
        this.mBytes = mBytes;
    }

    private SensorFrameParser mSensorInfoData;

    private SensorReading[] mSensorMap;

    public BWSoloRuntimeData(BaseDevice device, byte[] value, SensorFrameParser sensorInfoData) {
        mBaseDevice = device;
        mBytes = value;
        mSensorInfoData = sensorInfoData;
        parseData();
    }

    /**
     * The switch puts each sensor into exactly one bucket: normal, medium, high or default. The
     * second tally below is separate from it.
     */
    private void updateAlarmCounts(SensorReading sensor) {
        switch (sensor.getStatus()) {
            case NO_ERROR:
                mSensorAlarmNormal++;
                break;
            case LOW:
                mSensorAlarmMedium++;
                break;
            case HIGH:
            case HIGH_HIGH:
            case LOW_LOW:
            case OVR:
            case CAL:
            case CAL_DUE:
            case BUMP:
            case BUMP_DUE:
            case MAX:
                mSensorAlarmHigh++;
                break;
            default:
                mSensorAlarmMediumDefault++;
                break;
        }

        SensorErrorCode type = sensor.getStatus();
        if (type != SensorErrorCode.NO_ERROR) {
            mSensorAlarmNumber++;
            if (type == SensorErrorCode.LOW_LOW
                    || type == SensorErrorCode.LOW
                    || type == SensorErrorCode.HIGH
                    || type == SensorErrorCode.HIGH_HIGH
                    || type == SensorErrorCode.MAX
                    || type == SensorErrorCode.OVR) {
                mSensorValueAlarmNumber++;
            }
        }
    }

    // removes bit 4 from a 5- or 6-bit status value
    private int compactStatusBits(int value) {
        // Example: 26 is "11010", which becomes "1010", or 10; 45 is "101101", which becomes
        // "11101", or 29. Values below 16 or above 63 come back unchanged.
        String binary = Integer.toBinaryString(value);
        if (binary.length() == 5) {
            binary = binary.substring(1, binary.length());
        } else if (binary.length() == 6) {
            binary = binary.substring(0, 1) + binary.substring(2, binary.length());
        }
        return Integer.parseInt(binary, 2);
    }

    private void parseData() {
        // Returns before any field is set, so getSensorMap stays null and every count stays 0.
        if (mBytes.length < 18) {
            mIsDataValid = false;
            return;
        }

        // Header bytes are read as signed Java bytes, so a value above 127 is stored as a negative
        // number; hasAppAlarm is true only when byte 2 is 1.
        mAppAlarm = mBytes[2];

        mDeviceStatus = mBytes[5] & 0xFF;
        mDeviceStatus = compactStatusBits(mDeviceStatus);
        // These bit tests run on the compacted status, so each of bits 1 and 2 adds one to the
        // default count.
        if ((mDeviceStatus & 0x02) > 0) {
            mSensorAlarmMediumDefault++;
        }
        if ((mDeviceStatus & 0x04) > 0) {
            mSensorAlarmMediumDefault++;
        }

        mSyncTS = mBytes[6];
        mBatteryCapacity = mBytes[7];
        mSatelliteNum = mBytes[16];
        mMDAStatus = mBytes[17];
        // Any trailing partial record is ignored. Example: 50 bytes give (50 - 18) / 9 = 3
        // sensors, and the last 5 bytes are dropped.
        mSensorMap = new SensorReading[(mBytes.length - 18) / 9];

        for (int i = 0; i < mSensorMap.length; i++) {
            byte[] sensorRawData = new byte[9];
            System.arraycopy(mBytes, 18 + i * 9, sensorRawData, 0, 9);
            mSensorMap[i] = new SensorReading(sensorRawData);
            updateAlarmCounts(mSensorMap[i]);

            // The check runs after counting, so the zero-ID sensor is already tallied. Later array
            // slots stay null, and the display list stays empty.
            if (mSensorMap[i].getSensorID() == 0) {
                mIsDataValid = false;
                return;
            }
        }

        SensorInfo[] sensorInfos = mSensorInfoData.getSensorInfos();

        // Sensor infos are paired with records by position, not by ID, and only as many as both
        // arrays hold.
        int recordCount = Math.min(sensorInfos.length, mSensorMap.length);

        for (int i = 0; i < recordCount; i++) {
            Sensor gasSensorType = sensorInfos[i].getSensorClass();
            byte[] data = new byte[9];
            System.arraycopy(mBytes, 18 + i * 9, data, 0, 9);

            // Bytes 2 to 5 of a record are reversed before ByteUtils.toFloat, because the record
            // stores the float in the opposite byte order from the one toFloat reads.
            byte[] originalVal = new byte[4];
            byte[] val = new byte[4];
            System.arraycopy(data, 2, originalVal, 0, 4);
            for (int j = 0; j < 4; j++) {
                val[j] = originalVal[3 - j];
            }

            float value = ByteUtils.toFloat(val);
            SensorValue sensorValue = new SensorValue();
            // The gas name, the unit name decoded from record byte 8, and the value as text are
            // passed to the three SensorValue calls in that order.
            sensorValue.setValue(gasSensorType.getName());
            sensorValue.onValueUpdated(Unit2.fromValue(data[8]).getName());
            sensorValue.onValueCleared("" + value);
            mSoloSensorRuntimeData.add(sensorValue);
        }
        // Marked valid only after every record has decoded and the display list has been built.
        mIsDataValid = true;
    }

    /**
     * This static check looks only at length; the instance isDataValid also requires that no
     * sensor ID is 0.
     */
    public static boolean isDataValid(byte[] value) {
        return value == null ? false : value.length >= 18;
    }

    public boolean isDataValid() {
        return mIsDataValid;
    }

    public SensorReading[] getSensorMap() {
        return mSensorMap;
    }

    public void setSensorMap(SensorReading[] sensorMap) {
        mSensorMap = sensorMap;
    }

    public int getSensorAlarmHigh() {
        return mSensorAlarmHigh;
    }

    public int getSensorValueAlarmNumber() {
        return mSensorValueAlarmNumber;
    }

    public int getSensorAlarmNormal() {
        return mSensorAlarmNormal;
    }

    public int getSensorAlarmMedium() {
        return mSensorAlarmMedium;
    }

    public int getSensorAlarmMediumDefault() {
        return mSensorAlarmMediumDefault;
    }

    public boolean hasAppAlarm() {
        return mAppAlarm == 0x01;
    }

    public int getDeviceStatus() {
        return mDeviceStatus;
    }

    public int getMDAStatus() {
        return mMDAStatus;
    }

    public int getBatteryCapacity() {
        return mBatteryCapacity;
    }

    public int getSyncTS() {
        return mSyncTS;
    }

    @Override
    public void combineSensorInfo(SensorFrameParser sensorFrameParser) {
        // Does nothing if the parser, its infos or the decoded map is missing.
        if (sensorFrameParser == null || sensorFrameParser.getSensorInfos() == null || mSensorMap == null)
            return;
        SensorInfo[] sensorInfos = sensorFrameParser.getSensorInfos();
        for (int i = 0; i < mSensorMap.length; i++) {
            int sensorId;
            SensorReading reading = mSensorMap[i];
            if (reading == null)
                continue;
            sensorId = reading.getSensorID();

            for (int j = 0; j < sensorInfos.length; j++) {
                // Each reading takes the first info whose map ID equals its sensor ID; readings
                // with no match keep their existing values.
                if (sensorInfos[j].getMapID() == sensorId) {
                    reading.setPrecision(sensorInfos[j].getMapID());
                    // The cast requires the info's sensor class to be a GasSensorType.
                    reading.setSensorType(((GasSensorType) sensorInfos[j].getSensorClass()));
                    break;
                }
            }
        }
    }

    public List<SensorValue> getBWSoloSensorRuntimeDatas() {
        return mSoloSensorRuntimeData;
    }
}
