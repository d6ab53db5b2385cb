/*
 * Decodes a MultiRAE runtime frame into device status, battery, man-down state, per-sensor
 * readings, alarm counts and optional tube mode data. The byte constructor and updateRuntimeData
 * both store the frame and call parseBytes, which fills the fields and sets the validity flag.
 * isDataValid should be checked before the other getters are trusted, since an early exit leaves
 * fields from the previous parse. combineSensorInfo later links readings to the sensor table by
 * ID, and getSerializableBytes packs the frame with the sensor table index for storage.
 */
package com.honeywell.his.ha.dc.multirae.sensor;

import com.honeywell.his.ha.dc.ble.command.SensorInfo;
import com.honeywell.his.ha.dc.ble.command.SensorFrameParser;
import com.honeywell.his.ha.dc.c.d.device.SensorInfoRecord;
import com.honeywell.his.ha.dc.calibration.runtime.DeviceRuntimeBase;
import com.honeywell.his.ha.dc.calibration.runtime.TubeModeData;
import com.honeywell.his.ha.dc.c.device.model.AlarmStatus;
import com.honeywell.his.ha.dc.c.device.model.GasSensor;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;

public class MultiRaeRuntimeData extends DeviceRuntimeBase {
    private int mDataLength;
    private int mInstrumentMode = 0;
    private int mSyncTS;
    private int mDeviceStatus;
    private boolean mIsDataValid = false;
    private int mBatteryCapacity;

    /**
     * Alarm counters are rebuilt by each parse that passes the length check;
     * mSensorAlarmMediumDefault also counts device status bits 0x2 and 0x4, not only readings.
     */
    private int mSensorAlarmNumber = 0;
    private int mSensorValueAlarmNumber = 0;
    private int mSensorAlarmNormal = 0;
    private int mSensorAlarmMedium = 0;
    private int mSensorAlarmMediumDefault = 0;
    private int mSensorAlarmHigh = 0;

    private int mMDAStatus;

    private int mAppAlarm;

    private SensorReading[] mSensorMap;
    private TubeModeData mTubeModeData;
    private byte[] mBytes;

    /**
     * bytes must not be null, because parseBytes reads its length at once.
     */
    public MultiRaeRuntimeData(DeviceInfo deviceInfo, byte[] bytes) {
        super(bytes);
        mBytes = bytes;
        parseBytes();
    }

    /**
     * Leaves the frame null, so setBytes is needed before getSerializableBytes; setBytes stores
     * the array without parsing it.
     */
    public MultiRaeRuntimeData() {
    }

    /**
     * Any level other than NO_ERROR increments mSensorAlarmNumber, and only the six value levels
     * listed also increment mSensorValueAlarmNumber. Each reading then lands in exactly one
     * severity bucket: LOW_LOW joins the high bucket while LOW alone counts as medium, and
     * unlisted levels fall to the default bucket.
     */
    private void countAlarm(SensorReading sensorReading) {
        AlarmStatus alarmLevel = sensorReading.getAlarmLevel();
        if (alarmLevel != AlarmStatus.NO_ERROR) {
            mSensorAlarmNumber++;
            if (AlarmStatus.LOW_LOW == alarmLevel
                    || AlarmStatus.LOW == alarmLevel
                    || AlarmStatus.HIGH == alarmLevel
                    || AlarmStatus.MAX == alarmLevel
                    || AlarmStatus.OVR == alarmLevel
                    || AlarmStatus.HIGH_HIGH == alarmLevel) {
                mSensorValueAlarmNumber++;
            }
        }
        switch (alarmLevel) {
            case NO_ERROR:
                mSensorAlarmNormal++;
                break;
            case LOW_LOW:
            case HIGH:
            case HIGH_HIGH:
            case MAX:
            case OVR:
            case CAL:
            case CAL_DUE:
            case BUMP:
            case BUMP_DUE:
                mSensorAlarmHigh++;
                break;
            case LOW:
                mSensorAlarmMedium++;
                break;
            default:
                mSensorAlarmMediumDefault++;
                break;
        }

    }

    /**
     * Drops one bit based on binary width: a 5-bit value loses its top bit, a 6-bit value its
     * second-highest bit, and other widths pass unchanged. For 0x16 (10110) the result is 0110 =
     * 6; for 0x26 (100110) it is 10110 = 22.
     */
    private int reduceBits(int status) {
        String binaryStr = Integer.toBinaryString(status);
        if (binaryStr.length() == 5) {
            binaryStr = binaryStr.substring(1, binaryStr.length());
        } else if (binaryStr.length() == 6) {
            binaryStr = binaryStr.substring(0, 1) + binaryStr.substring(2, binaryStr.length());
        }
        return Integer.parseInt(binaryStr, 2);
    }

    private void parseBytes() {
        // A short frame returns before the counters are reset, so counts and readings from the
        // previous parse remain.
        if (mBytes.length < 18) {
            mIsDataValid = false;
            return;
        }
        mSensorAlarmNumber = 0;
        mSensorValueAlarmNumber = 0;
        mSensorAlarmNormal = 0;
        mSensorAlarmMedium = 0;
        mSensorAlarmMediumDefault = 0;
        mSensorAlarmHigh = 0;
        // Frame bytes are signed, so byte values of 0x80 and above become negative in these
        // fields.
        mInstrumentMode = mBytes[0];
        mAppAlarm = mBytes[2];
        // Masking to 0..255 first keeps the binary string length equal to the unsigned width that
        // reduceBits checks.
        int status = reduceBits(mBytes[5] & 0xFF);
        mDeviceStatus = status;
        mSyncTS = mBytes[6];
        mBatteryCapacity = mBytes[7];
        mMDAStatus = mBytes[17];
        // The inherited man-down flag is set for an MDA status of 2 or more.
        mIsManDown = mMDAStatus > 1 ? true : false;
        if ((status & 0x2) > 0) {
            mSensorAlarmMediumDefault++;
        }
        if ((status & 0x4) > 0) {
            mSensorAlarmMediumDefault++;
        }
        // The header is 18 bytes and each reading 9. Example: a 58-byte mode 1 frame leaves 40,
        // minus 22 is 18, giving two readings at offsets 18 and 27 and tube data from 36. Leftover
        // bytes short of a full reading are ignored.
        int remainLength = mBytes.length - 18;
        // instrument mode 1 carries 22 extra bytes of tube mode data after the readings
        if (mInstrumentMode == 1) {
            if (remainLength < 22) {
                mIsDataValid = false;
                return;
            }
            remainLength = remainLength - 22;
        }
        int sensorReadingNumber = remainLength / 9;
        mSensorMap = new SensorReading[sensorReadingNumber];
        for (int index = 0; index < mSensorMap.length; index++) {
            byte[] readingBytes = new byte[9];
            System.arraycopy(mBytes, index * 9 + 18, readingBytes, 0, 9);
            SensorReading sensorReading = new SensorReading(readingBytes);
            mSensorMap[index] = sensorReading;
            countAlarm(sensorReading);
            // A reading with ID 0 has already been counted by countAlarm. Later slots stay null,
            // and mTubeModeData keeps its previous value.
            if (mSensorMap[index].getSensorID() == 0) {
                mIsDataValid = false;
                return;
            }
        }

        if (mInstrumentMode == 1) {
            byte[] tubeMode = new byte[22];
            // The tube block begins right after the last reading, at offset 18 + 9 × number of
            // readings.
            System.arraycopy(mBytes, sensorReadingNumber * 9 + 18, tubeMode, 0, 22);
            mTubeModeData = new TubeModeData(tubeMode);
            Log.log(Log.LogLevel.INFO, "MultiRAERunTimeData", "special mode ====" + ByteUtils.bytesToHex(tubeMode));
        } else {
            mTubeModeData = null;
        }

        mIsDataValid = true;

    }

    public void combineSensorInfo(SensorInfoRecord sensorInfoRecord) {

    }

    /**
     * 按sensorid将传感器信息中的mapId和sensorClass合并到读数中
     *
     * @param sensorFrameParser sensorFrame
     */
    @Override
    public void combineSensorInfo(SensorFrameParser sensorFrameParser) {
        if (sensorFrameParser == null) {
            return;
        }

        SensorInfo[] sensorInfoArray = sensorFrameParser.getSensorInfos();

        if (null == sensorInfoArray
                || null == mSensorMap) {
            return;
        }

        // For each reading, the first sensor info whose map ID equals the reading's sensor ID
        // supplies the values; null slots and readings with no match are left unchanged.
        for (int i = 0; i < mSensorMap.length; i++) {
            SensorReading reading = mSensorMap[i];

            if (null == reading) {
                continue;
            }

            //根据sensorid比较
            final int sensorId = reading.getSensorID();

            for (int j = 0; j < sensorInfoArray.length; j++) {
                if (sensorInfoArray[j].getMapID() == sensorId) {
                    reading.setMapId(sensorInfoArray[j].getMapID());
                    // The sensor class object must be a GasSensor, or the cast throws
                    // ClassCastException.
                    reading.setSensorClass((GasSensor) sensorInfoArray[j].getSensorClass());
                    break;
                }
            }
        }

    }

    public int getBatteryCapacity() {
        return mBatteryCapacity;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    public int getDeviceStatus() {
        return mDeviceStatus;
    }

    public int getInstrumentMode() {
        return mInstrumentMode;
    }

    public int getMDAStatus() {
        return mMDAStatus;
    }

    public int getSensorAlarmHigh() {
        return mSensorAlarmHigh;
    }

    public int getSensorAlarmMedium() {
        return mSensorAlarmMedium;
    }

    public int getSensorAlarmMediumDefault() {
        return mSensorAlarmMediumDefault;
    }

    public int getSensorAlarmNormal() {
        return mSensorAlarmNormal;
    }

    public int getSensorAlarmNumber() {
        return mSensorAlarmNumber;
    }

    public SensorReading[] getSensorMap() {
        return mSensorMap;
    }

    public int getSensorValueAlarmNumber() {
        return mSensorValueAlarmNumber;
    }

    /**
     * getSerializableBytes
     * <p/>
     * <li>方法说明：获得可序列化的byte[]，在原始byte[]后追加4个字节 </li>
     */
    public byte[] getSerializableBytes() {
        // Example: a 58-byte frame yields 62 bytes, with sensorTableIndex in bytes 58 to 61 in the
        // byte order ByteUtils.toBytes gives for its second argument false.
        byte[] bytesForStorage = new byte[mBytes.length + 4];
        System.arraycopy(mBytes, 0, bytesForStorage, 0, mBytes.length);
        System.arraycopy(ByteUtils.toBytes(sensorTableIndex, false), 0, bytesForStorage, mBytes.length, 4);
        return bytesForStorage;
    }

    public int getSyncTS() {
        return mSyncTS;
    }

    @Override
    public TubeModeData getTubeModeData() {
        return mTubeModeData;
    }

    public boolean hasAppAlarm() {
        return mAppAlarm == 1;
    }

    /**
     * Reads the same reduced status bit that parseBytes also counts toward
     * mSensorAlarmMediumDefault.
     */
    public boolean isBatteryLow() {
        return (mDeviceStatus & 0x2) > 0;
    }

    public boolean isDataValid() {
        return mIsDataValid;
    }

    public void setBytes(byte[] bytes) {
        mBytes = bytes;
    }

    public void setSensorMap(SensorReading[] sensorReadings) {
        mSensorMap = sensorReadings;
    }

    public void setTubeModeData(TubeModeData tubeMode) {
        mTubeModeData = tubeMode;
    }

    /**
     * Parsing happens in place; an array returned earlier by getSensorMap is replaced, not
     * updated.
     */
    public void updateRuntimeData(byte[] bytes) {
        mBytes = bytes;
        parseBytes();
    }

    /**
     * isDataValid
     * <p/>
     * <li>方法说明：判断数据是否符合规则 </li>
     */
    public static boolean isDataValid(byte[] data) {
        // Checks only null and the 18-byte minimum; a frame that passes can still be marked
        // invalid by parseBytes through the mode 1 length check or a zero sensor ID.
        int syncTSLen = 18;
        return data != null && data.length >= syncTSLen;
    }
}
