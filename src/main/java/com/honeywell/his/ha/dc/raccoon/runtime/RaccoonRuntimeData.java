/*
 * Decodes one runtime data frame from the device into header status fields, an array of 9-byte
 * sensor readings, and name/unit/value records for each sensor. The constructor stores the bytes
 * and the sensor-info parser and parses at once, so every getter reflects the frame given at
 * construction. The alarm counters fill up during that single parse. combineSensorInfo can be
 * called afterwards to attach sensor types to readings by matching map IDs, and isDataValid
 * reports whether the parse reached its end.
 */
package com.honeywell.his.ha.dc.raccoon.runtime;

import com.honeywell.his.ha.dc.core.device.Sensor;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.SensorFrameParser;
import com.honeywell.his.ha.dc.ble.command.SensorInfo;
import com.honeywell.his.ha.dc.bwultra.runtime.SensorRuntimeData;
import com.honeywell.his.ha.dc.calibration.runtime.DeviceRuntimeBase;
import com.honeywell.his.ha.dc.instrument.command.MeasureUnit;
import com.honeywell.his.ha.dc.c.d.sensor.SensorReading;
import com.honeywell.his.ha.dc.c.d.sensor.SensorStatus;
import com.honeywell.his.ha.dc.c.d.sensor.SensorType;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime records of sensors for raccoon device
 */
public class RaccoonRuntimeData extends DeviceRuntimeBase {
    private BaseDevice mBaseDevice;
    private byte[] mBytes;
    private SensorReading[] mSensorMap;
    /**
     * Set true only when every reading has been decoded without meeting a zero sensor ID and the
     * per-sensor records have been built.
     */
    private boolean mIsDataValid = false;
    private SensorFrameParser mSensorInfoData;
    private int mAppAlarm;
    private int mDeviceStatus;
    private int mSyncTS;
    private int mBatteryCapacity;
    private int mSatelliteNum;
    private int mMDAStatus;
    private int mDataLength;
    private String mGPSData;
    /**
     * Alarm counters filled by countSensorAlarm and by the device-status bits in parseBytes, read
     * back through the getters.
     */
    private int mSensorAlarmNumber = 0;
    private int mSensorValueAlarmNumber = 0;
    private int mSensorAlarmNormal = 0;
    private int mSensorAlarmMedium = 0;
    private int mSensorAlarmMediumDefault = 0;
    private int mSensorAlarmHigh = 0;
    /**
     * One entry per sensor info that has a reading at the same position, in frame order; it stays
     * empty when the parse stops early.
     */
    private List<SensorRuntimeData> mRaccoonSensorRuntimeDatas = new ArrayList<>();

    /**
     * bytes must be non-null because parseBytes reads its length. The parser is only dereferenced
     * after all readings have decoded with non-zero IDs.
     */
    public RaccoonRuntimeData(BaseDevice device, byte[] bytes, SensorFrameParser sensorInfoData) {
        this.mBaseDevice = device;
        mBytes = bytes;
        mSensorInfoData = sensorInfoData;
        parseBytes();
    }

    /**
     * Static pre-check with the same 18-byte header minimum that parseBytes uses, for callers that
     * want to test a payload before constructing.
     */
    public static boolean isDataValid(byte[] bytes) {
        if (bytes!=null && bytes.length >= 18) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * One reading can raise up to three counters. For example, HIGH increments the total, the
     * value-alarm count and the high bucket, while CAL increments the total and the high bucket
     * but not the value-alarm count. Every reading lands in exactly one severity bucket.
     */
    private void countSensorAlarm(SensorReading reading){
        SensorStatus status = reading.getStatus();
        if(status != SensorStatus.NO_ERROR){
            mSensorAlarmNumber++;
            if (status == SensorStatus.LOW_LOW
                    || status == SensorStatus.LOW
                    || status == SensorStatus.HIGH
                    || status == SensorStatus.HIGH_HIGH
                    || status == SensorStatus.MAX
                    || status == SensorStatus.OVR){

                mSensorValueAlarmNumber++;
            }
        }

        switch (status){
            case NO_ERROR:
                mSensorAlarmNormal++;break;
            case LOW_LOW:
            case HIGH_HIGH:
            case MAX:
            case OVR:
            case HIGH:
            case CAL:
            case CAL_DUE:
            case BUMP:
            case BUMP_DUE:
                mSensorAlarmHigh++;break;
            case LOW:
                mSensorAlarmMedium++;break;
            // Catches every status not listed above, so the four severity buckets together always
            // count each reading once.
            default:
                mSensorAlarmMediumDefault++;break;
        }
    }

    /**
     * Removes bit 4 from values that have 5 or 6 binary digits and shifts any higher bit down. For
     * example, 22 ("10110") becomes "0110", which is 6, and 38 ("100110") becomes "10110", which
     * is 22. Values below 16 or at 64 and above come back unchanged.
     */
    private int trimStatusBits(int key) {

        String strStatus = Integer.toBinaryString(key);
        if (strStatus.length() == 5) {
            strStatus = strStatus.substring(1, strStatus.length());

        } else if (strStatus.length() == 6) {
            strStatus = strStatus.substring(0, 1) + strStatus.substring(2, strStatus.length());

        }
        return Integer.parseInt(strStatus, 2);
    }

    private void parseBytes() {
        // A short frame leaves the data invalid and mSensorMap null, so combineSensorInfo and the
        // readings getter see no readings.
        if (mBytes.length < 18) {
            mIsDataValid = false;
            return;
        }
        // Header fields are taken from fixed offsets. Only the status byte is masked to unsigned;
        // the others keep Java's signed byte value, and hasAppAlarm compares mAppAlarm with 1.
        mAppAlarm = mBytes[2];
        mDeviceStatus = mBytes[5] & 0xFF;
        mDeviceStatus = trimStatusBits(mDeviceStatus);
        mSyncTS = mBytes[6];
        mBatteryCapacity = mBytes[7];
        mSatelliteNum = mBytes[16];
        mMDAStatus = mBytes[17];

        // Status bits 1 and 2, read after trimming, each add a medium-default alarm on top of the
        // alarms from the sensor statuses.
        if((mDeviceStatus & 0x02) > 0){
            mSensorAlarmMediumDefault++;
        }
        if((mDeviceStatus & 0x04) > 0){
            mSensorAlarmMediumDefault++;
        }

        // Trailing bytes that don't fill a whole 9-byte reading are ignored. For example, 40 bytes
        // give (40-18)/9 = 2 readings, and 4 bytes go unused.
        mSensorMap = new SensorReading[(mBytes.length - 18) / 9];
        for (int i = 0; i < mSensorMap.length; i++) {
            byte[] sensorDataBytes = new byte[9];
            System.arraycopy(mBytes, 18 + i * 9, sensorDataBytes, 0, 9);
            mSensorMap[i] = new SensorReading(sensorDataBytes);

            // Counting happens before the ID check, so a reading with ID zero still adds to the
            // counters before the parse aborts.
            countSensorAlarm(mSensorMap[i]);

            // A zero ID ends the parse. Earlier slots stay filled, later slots stay null, and no
            // per-sensor records are built.
            if (mSensorMap[i].getSensorID() == 0) {
                mIsDataValid = false;
                return;
            }
        }
        SensorInfo[] sensorInfos = mSensorInfoData.getSensorInfos();
        // Pairs sensor info i with reading i by position and stops at the shorter of the two
        // arrays.
        for(int i = 0; i < sensorInfos.length && i < mSensorMap.length; i++){
            Sensor sensorClass = sensorInfos[i].getSensorClass();
            byte[] sensorDataBytes = new byte[9];
            System.arraycopy(mBytes, 18 + i * 9, sensorDataBytes, 0, 9);
            byte[] reverseValue = new byte[4];
            byte[] sensorValue = new byte[4];
            // Bytes 2 to 5 of a reading hold the value. They are reversed before conversion, and
            // byte 8 holds the unit code.
            System.arraycopy(sensorDataBytes, 2, sensorValue, 0, 4);
            for (int j = 0; j < 4; j++) {
                reverseValue[j] = sensorValue[3 - j];
            }
            float value = ByteUtils.bytesToFloat(reverseValue);
            SensorRuntimeData raccoonSensorRuntimeData = new SensorRuntimeData();
            raccoonSensorRuntimeData.setName(sensorClass.getName());
            raccoonSensorRuntimeData.setUnit(MeasureUnit.fromValue(sensorDataBytes[8]).getName());
            raccoonSensorRuntimeData.setValue(value+"");
            mRaccoonSensorRuntimeDatas.add(raccoonSensorRuntimeData);
        }


        mIsDataValid = true;
    }

    @Override
    public void combineSensorInfo(SensorFrameParser sensorInfoData) {
        // Null readings can remain after an early abort, so they are skipped. The first sensor
        // info whose map ID matches the reading's ID is applied.
        if(sensorInfoData == null || sensorInfoData.getSensorInfos() == null || mSensorMap == null){
            return;
        }
        SensorInfo[] sensorInfos = sensorInfoData.getSensorInfos();
        for(int i = 0;i < mSensorMap.length;i++){
            SensorReading sensorReading = mSensorMap[i];
            if(sensorReading == null){
                continue;
            }
            int sensorID = sensorReading.getSensorID();
            for(int j = 0;j < sensorInfos.length;j++){
                if(sensorInfos[j].getMapID() == sensorID){
                    sensorReading.setDisplayDecimals(sensorInfos[j].getMapID());
                    // The cast requires the matching sensor class to be a SensorType at runtime.
                    sensorReading.setSensorType((SensorType) sensorInfos[j].getSensorClass());
                    break;
                }
            }
        }
    }

    public int getBatteryCapacity() {
        return mBatteryCapacity;
    }

    public byte[] getBytes(){
        return mBytes;
    }

    public int getDeviceStatus() {
        return mDeviceStatus;
    }

    public int getMDAStatus() {
        return mMDAStatus;
    }

    public List<SensorRuntimeData> getRaccoonSensorRuntimeDatas() {
        // Returns the live list, so changes made by the caller show up here.
        return mRaccoonSensorRuntimeDatas;
    }

    public int getSensorAlarmHigh(){
        return mSensorAlarmHigh;
    }

    public int getSensorAlarmMedium(){
        return mSensorAlarmMedium;
    }

    public int getSensorAlarmMediumDefault(){
        return mSensorAlarmMediumDefault;
    }

    public int getSensorAlarmNormal(){
        return mSensorAlarmNormal;
    }

    public SensorReading[] getSensorMap() {
        return mSensorMap;
    }

    public int getSensorValueAlarmNumber(){
        return mSensorValueAlarmNumber;
    }

    public int getSyncTS() {
        return mSyncTS;
    }

    public boolean hasAppAlarm() {
        return mAppAlarm == 1;
    }

    public boolean isDataValid() {
        return mIsDataValid;
    }

    /**
     * Replaces the stored bytes without reparsing, so all decoded fields still describe the
     * original frame.
     */
    public void setBytes(byte[] bytes){
        mBytes=bytes;
    }

    public void setSensorMap(SensorReading[] sensorMap) {
        this.mSensorMap = sensorMap;
    }
}
