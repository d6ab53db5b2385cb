/*
 * Decodes one BW Ultra runtime-data payload into device-level fields, per-sensor SensorReading
 * objects, alarm tallies and a list of SensorRuntimeData built from the sensor info entries. The
 * constructor stores the payload and the parser and calls parseBytes at once, so every getter
 * reflects that single parse. isDataValid() reports whether the parse ran to its end. The payload
 * is an 18-byte header followed by 9-byte sensor records. combineSensorInfo can be called later to
 * attach sensor types from a sensor info parser to the readings, matched by map ID.
 */
package com.honeywell.his.ha.dc.bwultra.runtime;

import com.honeywell.his.ha.dc.core.device.Sensor;
import com.honeywell.his.ha.dc.core.device.bwultra.GasSensorType;
import com.honeywell.his.ha.dc.core.device.bwultra.MeasureUnit;
import com.honeywell.his.ha.dc.core.device.bwultra.SensorReading;
import com.honeywell.his.ha.dc.core.device.bwultra.SensorStatus;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.SensorFrameParser;
import com.honeywell.his.ha.dc.ble.command.SensorInfo;
import com.honeywell.his.ha.dc.calibration.runtime.DeviceRuntimeBase;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime data from Device BW Ultra.
 *
 */

public class BWUltraRuntimeData extends DeviceRuntimeBase {

    /**
     * Set true only when parseBytes reaches its end; a short payload, a record with sensor ID 0,
     * or too few records for the sensor info entries leave it false.
     */
    private boolean mIsDataValid = false;


    /**
     * One reading per complete 9-byte record after the header; stays null if the payload is
     * shorter than 18 bytes.
     */
    private SensorReading[] mSensorMap = null;

    private int mDeviceStatus;
    private int mSyncTS;
    private int mBatteryCapacity;
    private int mSatelliteNum;
    private int mMDAStatus;
    private int mAppAlarm;

    private byte[] mBytes = null;
    private SensorFrameParser mSensorInfoData = null;
    private BaseDevice mBaseDevice = null;

    private int mDataLength;

    //GPS data
    private String mGPSData;


    /**
     * Counts every reading whose status is not NO_ERROR; mSensorValueAlarmNumber counts the subset
     * with a LOW_LOW, LOW, HIGH, HIGH_HIGH, MAX or OVR status.
     */
    private int mSensorAlarmNumber = 0;
    private int mSensorValueAlarmNumber = 0;
    //Sensor alarm status statistics
    private int mSensorAlarmNormal = 0;
    private int mSensorAlarmMedium = 0;        // LOW
    private int mSensorAlarmMediumDefault = 0; // other statuses and device status bits
    private int mSensorAlarmHigh = 0;          // LOW_LOW, HIGH, HIGH_HIGH, CAL, CAL_DUE, BUMP, BUMP_DUE, MAX, OVR


    private List<SensorRuntimeData> mUltraSensorRuntimeDatas = new ArrayList<>();

    public BWUltraRuntimeData(BaseDevice baseDevice, byte[] data, SensorFrameParser sensorInfoData) {
        mBaseDevice = baseDevice;
        mBytes = data;
        mSensorInfoData = sensorInfoData;

        parseBytes();
    }

    /**
     * Updates two independent tallies per reading: the alarm and value-alarm counts, and exactly
     * one of the Normal, Medium, High or MediumDefault buckets. Example: LOW adds one to
     * mSensorAlarmNumber, mSensorValueAlarmNumber and mSensorAlarmMedium; CAL adds to
     * mSensorAlarmNumber and mSensorAlarmHigh only; NO_ERROR adds only to mSensorAlarmNormal.
     */
    private void accumulateSensorAlarm(SensorReading sensorReading) {
        SensorStatus sensorStatus = sensorReading.getStatus();
        if(sensorStatus != SensorStatus.NO_ERROR){
            mSensorAlarmNumber++;
            if(sensorStatus== SensorStatus.LOW_LOW ||
                    sensorStatus==SensorStatus.LOW  ||
                    sensorStatus==SensorStatus.HIGH ||
                    sensorStatus==SensorStatus.HIGH_HIGH ||
                    sensorStatus==SensorStatus.MAX ||
                    sensorStatus==SensorStatus.OVR){
                mSensorValueAlarmNumber ++;
            }
        }
        switch (sensorStatus) {
            case NO_ERROR:
                mSensorAlarmNormal++;
                break;
            case LOW:
                mSensorAlarmMedium++;
                break;
            case LOW_LOW:
            case HIGH_HIGH:
            case MAX:
            case OVR:
            case HIGH:
            case CAL:
            case CAL_DUE:
            case BUMP:
            case BUMP_DUE:
            mSensorAlarmHigh++;
                break;
            // Statuses not listed above share this bucket with the two device status bits counted
            // in parseBytes.
            default:
                mSensorAlarmMediumDefault++;

        }
    }

    // removes bit 4 of a 5- or 6-digit status value, shifting the bit above it down
    private int compactStatusBits(int mDeviceStatus) {
        // Works on the binary text, so leading zeros do not count toward the length. Example: 0x13
        // is 10011, five digits, and becomes 0011 = 3; 0x30 is 110000, six digits, and becomes
        // 10000 = 16; values of four or fewer, or seven or more, digits come back unchanged.
        String statusBitStr = Integer.toBinaryString(mDeviceStatus);
        if (statusBitStr.length() == 5) {
            statusBitStr = statusBitStr.substring(1, statusBitStr.length());
        } else if (statusBitStr.length() == 6) {
            statusBitStr = statusBitStr.substring(0, 1) + statusBitStr.substring(2, statusBitStr.length());
        }
        return Integer.parseInt(statusBitStr, 2);
    }

    private void parseBytes() {

        // With fewer than 18 header bytes no field is set and the object stays invalid with a null
        // sensor map.
        if (mBytes.length < 18) {
            mIsDataValid = false;
            return;
        }

        int idx = 2;

        // Header bytes are read as signed Java bytes, except the device status, which is masked to
        // 0-255 before compaction.
        mAppAlarm = mBytes[idx];
        idx = 5;

        mDeviceStatus = mBytes[idx] & 0xFF;
        mDeviceStatus = compactStatusBits(mDeviceStatus);
        idx++;

        mSyncTS = mBytes[idx];
        idx++;

        mBatteryCapacity = mBytes[idx];
        idx++;

        // Header bytes 8 to 15 are skipped.
        idx = 16;
        mSatelliteNum = mBytes[idx];
        idx++;

        mMDAStatus = mBytes[idx];
        idx++;

        // status bits 0x02 and 0x04 each count as one default-level alarm
        if((mDeviceStatus&0x02)>0)
            mSensorAlarmMediumDefault++;
        if ((mDeviceStatus&0x04)>0)
            mSensorAlarmMediumDefault++;


        //parse sensor data
        int total = (mBytes.length - 18)
                / 9;
        // Leftover bytes that do not fill a 9-byte record are ignored. Example: a 40-byte payload
        // gives (40 - 18) / 9 = 2 readings, at offsets 18 and 27.
        mSensorMap = new SensorReading[total];
        for (int i = 0; i < mSensorMap.length; i++) {
            byte[] bdata = new byte[9];
            System.arraycopy(mBytes, 18
                    + 9 * i, bdata, 0, bdata.length);
            mSensorMap[i] = new SensorReading(bdata);
            accumulateSensorAlarm(mSensorMap[i]);
            // A zero sensor ID aborts the whole parse; that reading has already been counted in
            // the alarm tallies, and later records are not read.
            if (mSensorMap[i].getSensorID() == 0) {
                mIsDataValid = false;
                return;
            }
        }

        // add runtime data:
        SensorInfo[] mSensorInfos = mSensorInfoData.getSensorInfos();
        // Builds one SensorRuntimeData per sensor info entry, pairing entry i with record i by
        // position rather than by sensor ID.
        for (int i = 0; i < mSensorInfos.length; i++) {

            Sensor sensor = mSensorInfos[i].getSensorClass();

            // Fails the parse when the payload has fewer records than there are sensor info
            // entries; entries already added to the list stay in it.
            if (18 + 9 * i + 9 > mBytes.length) {
                mIsDataValid = false;
                return;
            }

            byte[] bdata = new byte[9];
            System.arraycopy(mBytes, 18
                    + 9 * i, bdata, 0, bdata.length);

            float value;
            byte[] encodingValue = new byte[4];
            byte[] data = new byte[4];
            // the four value bytes start at offset 2 and are read in reverse order
            System.arraycopy(bdata, 2, encodingValue, 0, data.length);
            for (int j = 0; j < data.length; j++) {
                data[j] = encodingValue[3 - j];
            }

            // Example: record bytes b2 b3 b4 b5 reach ByteUtils.toFloat as b5 b4 b3 b2.
            value = ByteUtils.toFloat(data);


            SensorRuntimeData ultraRuntimeData = new SensorRuntimeData();
            ultraRuntimeData.setName(sensor.getName());
            // The status field receives the name of the MeasureUnit for record byte 8, not a
            // SensorStatus.
            ultraRuntimeData.setStatus(MeasureUnit.fromValue(bdata[8]).getName());
            // The float is stored in its Java string form, e.g. 20.5f becomes "20.5".
            ultraRuntimeData.setValue(value + "");
            mUltraSensorRuntimeDatas.add(ultraRuntimeData);

        }

        mIsDataValid = true;

    }

    /**
     * Checks only presence and the 18-byte header length; unlike the instance isDataValid(), it
     * does not look at sensor IDs or record counts.
     */
    public static boolean isDataValid(byte[] data) {
        if (null == data) {
            return false;

        } else if (data.length < 18) {
            return false;

        } else {
            return true;
        }
    }

    @Override
    public void combineSensorInfo(SensorFrameParser sensorInfoData) {
        // Returns without changes when the parser, its sensor info array or the sensor map is
        // missing, including after a payload too short to parse.
        if (null == sensorInfoData || null == sensorInfoData.getSensorInfos() || null == mSensorMap) {
            return;
        }

        SensorInfo[] infos = sensorInfoData.getSensorInfos();
        for (int i = 0; i < mSensorMap.length; i++) {
            if (mSensorMap[i] != null) {
                int mapId = mSensorMap[i].getSensorID();

                // The first info entry whose map ID equals the reading's sensor ID wins; readings
                // with no match keep their previous values. The cast throws ClassCastException if
                // that entry's sensor class is not a GasSensorType.
                for (int j = 0; j < infos.length; j++) {
                    if (infos[j].getMapID() == mapId) {
                        mSensorMap[i].setDecimals(infos[j].getMapID());
                        mSensorMap[i].setSensorType((GasSensorType) infos[j].getSensorClass());
                        break;
                    }
                }
            }

        }

    }

    public int getDeviceStatus() {
        return mDeviceStatus;
    }



    public int getBatteryCapacity() {
        return mBatteryCapacity;
    }

    /**
     * True only when header byte 2 is exactly 1.
     */
    public boolean hasAppAlarm() {
        return (mAppAlarm == 1);
    }

    public int getSensorAlarmNormal() {
        return mSensorAlarmNormal;
    }

    public int getSensorAlarmMedium() {
        return mSensorAlarmMedium;
    }

    public int getSensorValueAlarmNumber() {
        return mSensorValueAlarmNumber;
    }


    public int getSensorAlarmHigh() {
        return mSensorAlarmHigh;
    }

    public int getSensorAlarmMediumDefault() {
        return mSensorAlarmMediumDefault;
    }



    public int getMDAStatus() {
        return mMDAStatus;
    }

    public SensorReading[] getSensorMap() {
        return mSensorMap;
    }


    public int getSyncTS() {
        return mSyncTS;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    public boolean isDataValid() {
        return mIsDataValid;
    }

    /**
     * Replaces the raw bytes without re-parsing, so the parsed fields and tallies keep describing
     * the original payload.
     */
    public void setBytes(byte[] mBytes) {
        this.mBytes = mBytes;
    }

    /**
     * Replaces the readings without recomputing the alarm tallies.
     */
    public void setSensorMap(SensorReading[] mSensorMap) {
        this.mSensorMap = mSensorMap;
    }

    public List<SensorRuntimeData> getBWUltraSensorRuntimeDatas() {
        return mUltraSensorRuntimeDatas;
    }
}
