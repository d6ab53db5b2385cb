/*
 * Holds one indexed, timestamped log record of sensor readings. Readings are split into two maps:
 * battery sensors keyed by serial number and all others keyed by sensor ID. addSensorData routes
 * each SensorData by SensorType.isBattery on its ID, and every lookup routes the same way from a
 * SensorInfo. It then picks an integer slot from the nested SensorData's value map, based on
 * sensor kind, the measurement-type flags and, for some methods, the diagnostic flag. The map
 * getters return the live internal maps, and the copy constructor copies entries only, so both
 * sets share the same SensorData objects.
 */
package com.honeywell.his.ha.dc.c.c.d.k.lamlog;

import com.honeywell.his.ha.dc.c.c.datalog.EventData;
import com.honeywell.his.ha.dc.core.datalog.sensor.lamlog.AlarmType;
import com.honeywell.his.ha.dc.core.datalog.sensor.lamlog.SensorInfo;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.protocol.command.SensorType;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SensorDataSet implements Serializable, EventData {
    private static final long serialVersionUID = 287648765490L;
    private int mIndex;
    /**
     * One entry per sensor ID; adding a second reading with the same ID replaces the first.
     */
    private HashMap<Short, SensorData> mSensorDataMap = new HashMap<Short, SensorData>();
    private Date mDateTime;
    /**
     * Keyed by serial number, so several battery sensors with the same ID can coexist.
     */
    private HashMap<String, SensorData> mBatterySensors = new HashMap<String, SensorData>();

    public SensorDataSet() {
    }

    private SensorData findBatterySensor(String sensorSN) {
        return mBatterySensors.get(sensorSN);
    }

    /**
     * A null reading is ignored. sensorSN is used only for battery sensors; other readings are
     * keyed by their own ID.
     */
    public void addSensorData(String sensorSN, SensorData cSensor) {
        if (null != cSensor) {
            if (SensorType.isBattery(cSensor.getID())) {
                mBatterySensors.put(sensorSN, cSensor);
            } else {
                mSensorDataMap.put(cSensor.getID(), cSensor);
            }
        }
    }

    @Override
    public com.honeywell.his.ha.dc.c.c.datalog.SensorData getBatterySensor(String sensorSN) {
        return findBatterySensor(sensorSN);
    }

    /**
     * Returns the same live map as getBatterySensorMap, typed as a raw Map.
     */
    public Map getBatterySensors() {
        return getBatterySensorMap();
    }

    @Override
    public Date getDateTime() {
        return mDateTime;
    }

    @Override
    public String getDetailMeasTypeValue(com.honeywell.his.ha.dc.c.c.datalog.SensorInfo sensorInfo, boolean isDiagnostic) {
        String lStrSenValue = null;
        SensorData cSen = null;

        short senID = sensorInfo.getSensorID();

        if (SensorType.isBattery(senID)) {
            cSen = findBatterySensor(sensorInfo.getSenSN());
        } else {
            cSen = mSensorDataMap.get(senID);
        }

        if (null != cSen) {
            if (isDiagnostic) {
                lStrSenValue = cSen.getValue(8);
            } else {
                if (SensorType.isO2Sensor(senID)) {
                    if (sensorInfo.meaTypeHasMin()) {
                        lStrSenValue = cSen.getValue(0);
                    } else if (sensorInfo.meaTypeHasReal()) {
                        lStrSenValue = cSen.getValue(3);
                    } else if (sensorInfo.meaTypeHasAvg()) {
                        lStrSenValue = cSen.getValue(1);
                    } else if (sensorInfo.meaTypeHasMax()) {
                        lStrSenValue = cSen.getValue(2);
                    }
                } else {
                    if (sensorInfo.meaTypeHasMax()) {
                        lStrSenValue = cSen.getValue(2);
                    } else if (sensorInfo.meaTypeHasReal()) {
                        lStrSenValue = cSen.getValue(3);
                    } else if (sensorInfo.meaTypeHasAvg()) {
                        lStrSenValue = cSen.getValue(1);
                    } else if (sensorInfo.meaTypeHasMin()) {
                        lStrSenValue = cSen.getValue(0);
                    }
                }
            }

        }
        return lStrSenValue;
    }

    @Override
    public int getDetectionMode(com.honeywell.his.ha.dc.c.c.datalog.SensorInfo sensorInfo) {
        SensorData cSensor = null;

        if (null == sensorInfo || !(sensorInfo instanceof SensorInfo)) {
            return 0;
        }

        SensorInfo info = (SensorInfo) sensorInfo;

        if (SensorType.isBattery(sensorInfo.getSensorID())) {
            cSensor = findBatterySensor(sensorInfo.getSenSN());
        } else {
            cSensor = mSensorDataMap.get(info.getSensorID());
        }

        if (null != cSensor) {
            if (SensorType.isO2Sensor(cSensor.getID())) {
                if (info.getMeasType().hasReal()) {
                    return Integer.valueOf(cSensor.getValue(8));
                } else if (info.getMeasType().hasAVG()) {
                    return Integer.valueOf(cSensor.getValue(5));
                } else if (info.getMeasType().hasMin()) {
                    return Integer.valueOf(cSensor.getValue(4));
                } else if (info.getMeasType().hasMax()) {
                    return Integer.valueOf(cSensor.getValue(6));
                }
            } else if (com.honeywell.his.ha.dc.device.data.datalog.lamlog.EventData.isHighLowAlarmSensorId(cSensor.getID())) {
                if (info.getMeasType().hasReal()) {
                    return Integer.valueOf(cSensor.getValue(8));
                } else if (info.getMeasType().hasAVG()) {
                    return Integer.valueOf(cSensor.getValue(5));
                } else if (info.getMeasType().hasMax()) {
                    return Integer.valueOf(cSensor.getValue(6));
                } else if (info.getMeasType().hasMin()) {
                    return Integer.valueOf(cSensor.getValue(4));
                }

            }
        }

        return 0;
    }

    public int getIndex() {
        return mIndex;
    }

    @Override
    public String getRealValueForUpload2PRG(com.honeywell.his.ha.dc.c.c.datalog.SensorInfo sensorInfo) {
        String senValue = null;
        SensorData cSensor = null;

        if (!(sensorInfo instanceof SensorInfo)) {
            return "";
        }

        SensorInfo senInfo = (SensorInfo) sensorInfo;

        if (SensorType.isBattery(sensorInfo.getSensorID())) {
            cSensor = findBatterySensor(sensorInfo.getSenSN());
        } else {
            cSensor = mSensorDataMap.get(senInfo.getSensorID());
        }

        if (null != cSensor) {

            if (SensorType.isO2Sensor(cSensor.getID())) {
                if (senInfo.getMeasType().hasReal()) {
                    senValue = cSensor.getValue(3);
                } else if (senInfo.getMeasType().hasAVG()) {
                    senValue = cSensor.getValue(1);
                } else if (senInfo.getMeasType().hasMin()) {
                    senValue = cSensor.getValue(0);
                } else if (senInfo.getMeasType().hasMax()) {
                    senValue = cSensor.getValue(2);
                }
            } else if (com.honeywell.his.ha.dc.device.data.datalog.lamlog.EventData.isHighLowAlarmSensorId(cSensor.getID())) {
                if (senInfo.getMeasType().hasReal()) {
                    senValue = cSensor.getValue(3);
                } else if (senInfo.getMeasType().hasAVG()) {
                    senValue = cSensor.getValue(1);
                } else if (senInfo.getMeasType().hasMax()) {
                    senValue = cSensor.getValue(2);
                } else if (senInfo.getMeasType().hasMin()) {
                    senValue = cSensor.getValue(0);
                }
            } else if (cSensor.getID() == SensorType.MOTION_3.getPRGValue()) {
                if (senInfo.getMeasType().hasReal()) {
                    senValue = cSensor.getValue(3);
                } else if (senInfo.getMeasType().hasAVG()) {
                    senValue = cSensor.getValue(1);
                } else if (senInfo.getMeasType().hasMin()) {
                    senValue = cSensor.getValue(0);
                } else if (senInfo.getMeasType().hasMax()) {
                    senValue = cSensor.getValue(2);
                }
            }
        }
        return senValue;
    }

    @Override
    public HashMap<Short, SensorData> getSensorDataMap() {
        // Live map; changes made by a caller change this record.
        return mSensorDataMap;
    }

    @Override
    public boolean hasAlarm() {
        boolean result = false;
        Iterator<SensorData> iterMap = mSensorDataMap.values().iterator();
        while (iterMap.hasNext()) {
            SensorData cSensor = iterMap.next();
            if (cSensor.getHasAlarm()) {
                result = true;
                break;
            }
        }


        if (!result) {
            Iterator<SensorData> iterator = mBatterySensors.values().iterator();
            while (iterator.hasNext()) {
                SensorData cSensor = iterator.next();
                if (cSensor.getHasAlarm()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public void setDateTime(Date dateTime) {
        mDateTime = dateTime;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    /**
     * Live map, as used by the copy constructor.
     */
    public HashMap<String, SensorData> getBatterySensorMap() {
        return mBatterySensors;
    }

    /**
     * Copies index, time and both sensor maps from the given data set.
     *
     * @param cLogData the data set to copy, may be null
     */
    public SensorDataSet(SensorDataSet cLogData) {
        // A null source leaves an empty set with index 0 and a null date.
        if (null != cLogData) {
            this.mIndex = cLogData.getIndex();
            this.mDateTime = cLogData.getDateTime();
            this.mSensorDataMap.putAll(cLogData.getSensorDataMap());
            this.mBatterySensors.putAll(cLogData.getBatterySensorMap());
        }
    }

    @Override
    public boolean hasBatterySensor() {
        // True whatever the battery map holds.
        return true;
    }

    /**
     * Stores one sensor's readings as text keyed by integer slot, together with an alarm flag and
     * an alarm status code. Callers fill slots with pushValue and read them through getValue,
     * which applies the motion-sensor translation.
     */
    public static class SensorData implements Serializable, com.honeywell.his.ha.dc.c.c.datalog.SensorData {

        private static final long serialVersionUID = 1324354635243L;

        /**
         * 1 means caution and 2 means warning; any other value is neither.
         */
        private int mAlarmStatus;
        private boolean mHasAlarm;
        private short mID;
        /**
         * Slot number to text; pushValue stores "N/A" in place of empty or NaN input.
         */
        private HashMap<Integer, String> mValueMaps;

        public int getAlarmStatus() {
            return mAlarmStatus;
        }

        public boolean getHasAlarm() {
            return mHasAlarm;
        }

        @Override
        public short getID() {
            return mID;
        }

        @Override
        public Float getRealReading(LogHeader logHeader) {
            if (null != logHeader) {
                if (logHeader.getMode().isDiagnosticMode()) {
                    try {
                        return Float.valueOf(getValue(8));
                    } catch (NumberFormatException | NullPointerException e) {
                        return Float.MAX_VALUE;
                    }
                }

                if (SensorType.isO2Sensor(getID())) {
                    if (hasMeasType(0)) {
                        try {
                            return Float.valueOf(getValue(0));
                        } catch (NumberFormatException | NullPointerException e) {
                            return Float.MAX_VALUE;
                        }
                    } else if (hasMeasType(3)) {
                        try {
                            return Float.valueOf(getValue(3));
                        } catch (NumberFormatException | NullPointerException e) {
                            return Float.MAX_VALUE;
                        }
                    } else if (hasMeasType(1)) {
                        try {
                            return Float.valueOf(getValue(1));
                        } catch (NumberFormatException | NullPointerException e) {
                            return Float.MAX_VALUE;
                        }
                    } else if (hasMeasType(2)) {
                        try {
                            return Float.valueOf(getValue(2));
                        } catch (NumberFormatException | NullPointerException e) {
                            return Float.MAX_VALUE;
                        }
                    }
                } else {
                    if (hasMeasType(2)) {
                        try {
                            return Float.valueOf(getValue(2));
                        } catch (NumberFormatException | NullPointerException e) {
                            return Float.MAX_VALUE;
                        }
                    } else if (hasMeasType(3)) {
                        try {
                            return Float.valueOf(getValue(3));
                        } catch (NumberFormatException | NullPointerException e) {
                            return Float.MAX_VALUE;
                        }
                    } else if (hasMeasType(1)) {
                        try {
                            return Float.valueOf(getValue(1));
                        } catch (NumberFormatException | NullPointerException e) {
                            return Float.MAX_VALUE;
                        }
                    } else if (hasMeasType(0)) {
                        try {
                            return Float.valueOf(getValue(0));
                        } catch (NumberFormatException | NullPointerException e) {
                            return Float.MAX_VALUE;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public String getValue(int mType) {
            if (mID == SensorType.MOTION_3.getPRGValue()) {
                float levelValue;
                AlarmType alarmLevel;
                try {
                    levelValue = Float.valueOf(mValueMaps.get(mType));
                } catch (Exception e) {
                    return null;
                }
                alarmLevel = AlarmType.fromValue((int) levelValue);
                if (alarmLevel != null) {
                    return alarmLevel.getName();
                } else {
                    return "N/A";
                }
            } else {
                return mValueMaps.get(mType) != null ? mValueMaps.get(mType) : "N/A";
            }
        }

        /**
         * Checks only that the slot exists; a slot holding "N/A" still counts.
         */
        public boolean hasMeasType(int measType) {
            return mValueMaps.containsKey(measType);
        }

        @Override
        public boolean isCautionAlarm() {
            return getAlarmStatus() == 1;
        }

        @Override
        public boolean isGPSValid() {
            String value = mValueMaps.get(2);
            if (value == null || "N/A".equals(value) || "Not available".equals(value) || "--".equals(value)) {
                return false;
            }

            int satellites = Integer.valueOf(value);
            if (satellites < 4) {
                return false;
            }
            return true;
        }

        @Override
        public boolean isWarningAlarm() {
            return getAlarmStatus() == 2;
        }

        /**
         * Overwrites any earlier value in the slot. Empty input or the text "NaN"
         * (String.valueOf(Float.NaN)) is stored as "N/A".
         */
        public void pushValue(int mType, String value) {
            if (StringUtil.isEmpty(value) || value.equals(String.valueOf(Float.NaN))) {
                value = "N/A";
            }
            mValueMaps.put(mType, value);
        }

        public void setHasAlarm(boolean hasAlarm) {
            mHasAlarm = hasAlarm;
        }

        public void setID(short mID) {
            this.mID = mID;
        }

        public void setmAlarmStatus(int mAlarmStatus) {
            this.mAlarmStatus = mAlarmStatus;
        }

        /**
         * Creating the map here means getValue, hasMeasType and isGPSValid never see a null map.
         */
        public SensorData() {
            mValueMaps = new HashMap<Integer, String>();
        }
    }
}
