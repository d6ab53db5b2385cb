/*
 * Decodes a runtime byte frame into instrument mode, alarm and status fields, battery capacity,
 * one sensor reading and optional tube-mode data. It also tallies the sensor status into alarm
 * counters. The constructor parses straight away, and updateRuntimeData zeroes the counters before
 * reparsing, since the counters only ever increment. A frame shorter than 27 bytes marks the data
 * invalid and leaves the earlier field values in place.
 */
package com.honeywell.his.ha.dc.calibration.runtime;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.c.d.device.SensorDevice;
import com.honeywell.his.ha.dc.c.d.device.SensorInfoRecord;
import com.honeywell.his.ha.dc.c.d.device.SensorReading;
import com.honeywell.his.ha.dc.c.d.device.SensorStatus;

public class ThreeGpidRuntimeData extends DeviceRuntimeBase {

    private int mInstrumentMode = 0;
    private SensorReading mSensorMap;
    private byte[] mBytes;

    /**
     * The counters below add up across parses, so updateRuntimeData zeroes them first; without
     * that, every update would count the same statuses again.
     */
    private boolean mIsDataValid = false;
    private int mSensorAlarmNumber = 0;
    private int mSensorValueAlarmNumber = 0;
    private int mSensorAlarmNormal = 0;
    private int mSensorAlarmMedium = 0;
    private int mSensorAlarmMediumDefault = 0;
    private int mSensorAlarmHigh = 0;

    private int mDeviceStatus;
    private int mAppAlarm;
    private int mSyncTS;
    private int mMDAStatus;
    private int mBatteryCapacity;
    private int mDataLength;

    private TubeModeData mTubeModeData;



    public ThreeGpidRuntimeData(SensorDevice device, byte[] bytes) {
        super(bytes);
        mBytes = bytes;
        parseRuntimeBytes();
    }

    public byte[] getBytes() {
        return mBytes;
    }

    /**
     * Any status other than NO_ERROR counts as an alarm, and the six level statuses also count as
     * value alarms. The switch then places each status in exactly one severity bucket, so LOW is a
     * value alarm but is counted as medium.
     */
    private void countSensorAlarms(SensorReading sensorMap) {
        SensorStatus status = sensorMap.getStatus();
        if (status != SensorStatus.NO_ERROR) {
            mSensorAlarmNumber++;
            if( status == SensorStatus.LOW_LOW ||
                status == SensorStatus.LOW ||
                status == SensorStatus.HIGH ||
                status == SensorStatus.HIGH_HIGH ||
                status == SensorStatus.MAX ||
                status == SensorStatus.OVR ) {
                mSensorValueAlarmNumber++;
            }
        }

        switch (status) {
            case NO_ERROR:
                mSensorAlarmNormal++;
                break;
            case LOW:
                mSensorAlarmMedium++;
                break;
            case HIGH_HIGH:
            case LOW_LOW:
            case HIGH:
            case OVR:
            case MAX:
            case CAL:
            case CAL_DUE:
            case BUMP:
            case BUMP_DUE:
                mSensorAlarmHigh++;
                break;
            default:
                mSensorAlarmMediumDefault++;
                break;
        }
    }

    /**
     * Removes bit 4 from a status that fits in six bits. Example: 22 (10110) becomes 0110, which
     * is 6; 53 (110101) becomes 1 plus 0101, which is 21, so bit 5 moves down to bit 4. Values of
     * 15 or less, or of 64 or more, come back unchanged.
     */
    private int extractStatusBits(int status) {
        String input = Integer.toBinaryString(status);
        if (input.length() == 5) {
            input = input.substring(1, input.length());
        } else if (input.length() == 6) {
            input = input.substring(0, 1) + input.substring(2, input.length());
        }

        return Integer.parseInt(input, 2);
    }

    private void parseRuntimeBytes() {
        // The fixed layout reaches byte 26: mode at 0, app alarm at 2, status at 5, sync at 6,
        // battery at 7, the second status at 17 and the sensor reading at 18 to 26.
        if (mBytes.length < 27) {
            mIsDataValid = false;
            return;
        }
        mInstrumentMode = mBytes[0];
        // Apart from byte 5, these bytes are sign-extended, so a value of 0x80 or more reads as
        // negative.
        mAppAlarm = mBytes[2];
        mDeviceStatus = mBytes[5] & 0xFF;
        int deviceStatus = extractStatusBits(mDeviceStatus);
        mDeviceStatus = deviceStatus;
        mSyncTS = mBytes[6];
        mBatteryCapacity = mBytes[7];
        mMDAStatus = mBytes[17];
        mIsManDown = (mMDAStatus > 1);
        // Status bits 1 and 2, counted after the remapping, each add to the medium-default
        // counter; bit 1 is the same bit that isBatteryLow tests.
        if ( (deviceStatus & (0x01 << 1)) > 0) {
            mSensorAlarmMediumDefault ++;
        }
        if ( (deviceStatus & (0x01 << 2)) > 0) {
            mSensorAlarmMediumDefault ++;
        }

        byte[] sensorMapByte = new byte[9];//start from 18
        System.arraycopy(mBytes, 18, sensorMapByte, 0, 9);
        mSensorMap = new SensorReading(sensorMapByte);

        countSensorAlarms(mSensorMap);

        // Tube data spans bytes 27 to 48 and is kept only in mode 1 when the frame is long enough;
        // otherwise any earlier tube data is dropped.
        if (mInstrumentMode == 1 && mBytes.length >= 49) {  //tube mode
            byte[] tubeData = new byte[22];
            System.arraycopy(mBytes, 27, tubeData, 0, 22);
            mTubeModeData = new TubeModeData(tubeData);
            Log.d(Log.LogLevel.INFO, "ThreeGPIDRunTimeData", "special mode ====" + ByteUtils.toHexString(tubeData));
        } else {
            mTubeModeData = null;
        }
        mIsDataValid = true;
    }


    /**
     * Checks only for at least 18 bytes, while parsing needs 27, so a frame that passes here can
     * still produce invalid data.
     */
    public static boolean isDataValid(byte[] bytes) {
        return bytes != null && bytes.length >= 18;
    }
    public boolean isDataValid() {
        return mIsDataValid;
    }

    public int getBatteryCapacity() {
        return mBatteryCapacity;
    }

    public int getDeviceStatus() {
        return mDeviceStatus;
    }

    public boolean isBatteryLow() {
        return (mDeviceStatus & (0x01 << 1)) > 0;
    }

    public boolean hasAppAlarm() {
        return mAppAlarm == 1;
    }

    public int getMDAStatus() {
        return mMDAStatus;
    }

    public int getSyncTS() {
        return mSyncTS;
    }

    public int getInstrumentMode() {
        return mInstrumentMode;
    }

    public SensorReading getSensorMap() {
        return mSensorMap;
    }

    public byte[] getSerializableBytes() {
        // sensorTableIndex is transient and is lost by default serialization, so it is appended as
        // four bytes after the runtime bytes.
        byte[] ret = new byte[mBytes.length + 4];
        System.arraycopy(mBytes, 0, ret, 0, mBytes.length);
        System.arraycopy(ByteUtils.intToBytes(sensorTableIndex, false), 0, ret, mBytes.length, 4);
        return ret;
    }

    /**
     * Replaces the stored bytes without parsing them; the decoded fields keep their previous
     * values.
     */
    public void setBytes(byte[] mBytes) {
        this.mBytes = mBytes;
    }

    public void setSensorMap(SensorReading sensorMap) {
        this.mSensorMap = sensorMap;
    }

    public int getSensorAlarmNumber() {
        return mSensorAlarmNumber;
    }

    public int getSensorValueAlarmNumber() {
        return mSensorValueAlarmNumber;
    }

    public void updateRuntimeData(byte[] bytes) {
        mSensorAlarmNumber = 0;
        mSensorValueAlarmNumber = 0;
        mSensorAlarmNormal = 0;
        mSensorAlarmMedium = 0;
        mSensorAlarmMediumDefault = 0;
        mSensorAlarmHigh = 0;
        mBytes = bytes;
        parseRuntimeBytes();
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

    public int getSensorAlarmHigh() {
        return mSensorAlarmHigh;
    }

    @Override public TubeModeData getTubeModeData() {
        return mTubeModeData;
    }

    public void setTubeModeData(TubeModeData tubeModeData) {
        this.mTubeModeData = tubeModeData;
    }

    /**
     * Takes a SensorInfoRecord rather than a SensorFrameParser, so it overloads the base method
     * instead of overriding it; neither one does anything.
     */
    public void combineSensorInfo(SensorInfoRecord searchSensorInfo) {
    }
}
