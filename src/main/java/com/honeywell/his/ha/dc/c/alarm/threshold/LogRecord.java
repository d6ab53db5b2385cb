/*
 * One timestamped log record, holding a map from sensor ID to that sensor's reading. Each reading
 * keeps its values as strings under int keys. The query methods pick a key from the sensor's group
 * (O2, high/low alarm, motion or other) and from the measurement types the sensor info flags. Keys
 * 0, 1, 2 and 3 are read as min, average, max and real values, and 4, 5, 6 and 8 as detection
 * modes. Key 8 is also the real-time value. A reading needs its ID set before addSensorData stores
 * it.
 */
package com.honeywell.his.ha.dc.c.alarm.threshold;

import com.honeywell.his.ha.dc.c.device.model.GasSensor;
import com.honeywell.his.ha.dc.c.c.datalog.EventData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.c.c.datalog.SensorInfo;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LogRecord implements Serializable, EventData {

    private static final long serialVersionUID = 287648765490L;

    private int mIndex;

    private Date mDateTime;

    /**
     * Keyed by each reading's ID at the moment it was added; getSensorDataMap returns this map
     * itself.
     */
    private HashMap<Short, SensorReading> mSensorDataList = new HashMap<Short, SensorReading>();

    /**
     * A reading whose ID is already present replaces the earlier one; a null reading throws
     * NullPointerException on getID.
     */
    public void addSensorData(SensorReading reading) {
        mSensorDataList.put(reading.getID(), reading);
    }

    /**
     * Battery data is never offered by this record: the flag is false and both battery getters
     * return null.
     */
    @Override
    public boolean hasBatterySensor() {
        return false;
    }

    @Override
    public com.honeywell.his.ha.dc.c.c.datalog.SensorData getBatterySensor(String sensorName) {
        return null;
    }

    public Map<String, ? extends com.honeywell.his.ha.dc.c.c.datalog.SensorData> getBatterySensors() {
        return null;
    }

    @Override
    public Date getDateTime() {
        return mDateTime;
    }

    /**
     * With realTimeValue set, key 8 is read regardless of the flags. Otherwise the first flag set
     * decides, checked in a fixed order. O2 sensors try min, real, avg, then max; all others try
     * max, real, avg, then min. Example: a non-O2 sensor flagged for avg and min returns key 1.
     * The result is null with no reading or no flag, and a null sensor throws
     * NullPointerException.
     */
    @Override
    public String getDetailMeasTypeValue(SensorInfo sensor, boolean realTimeValue) {
        SensorReading reading = mSensorDataList.get(sensor.getSensorID());
        if (reading != null) {
            if (realTimeValue) {
                return reading.getValue(8);
            } else {
                if (GasSensor.isO2Sensor(sensor.getSensorID())) {
                    if (sensor.meaTypeHasMin()) {
                        return reading.getValue(0);
                    }
                    if (sensor.meaTypeHasReal()) {
                        return reading.getValue(2 + 1);
                    }
                    if (sensor.meaTypeHasAvg()) {
                        return reading.getValue(0 + 1);
                    }
                    if (sensor.meaTypeHasMax()) {
                        return reading.getValue(1 + 1);
                    }
                } else {
                    if (sensor.meaTypeHasMax()) {
                        return reading.getValue(1 + 1);
                    }
                    if (sensor.meaTypeHasReal()) {
                        return reading.getValue(2 + 1);
                    }
                    if (sensor.meaTypeHasAvg()) {
                        return reading.getValue(0 + 1);
                    }
                    if (sensor.meaTypeHasMin()) {
                        return reading.getValue(0);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Reads the detection mode from other keys: real 8, avg 5, min 4, max 6. Returns 0 in these
     * cases: the info is not a SensorData, no reading exists, the sensor is neither O2 nor
     * high/low alarm, or no flag is set. The stored text must parse as an int, or Integer.valueOf
     * throws NumberFormatException.
     */
    @Override
    public int getDetectionMode(SensorInfo sensorInfoOfPRG) {
        if (sensorInfoOfPRG != null && sensorInfoOfPRG instanceof SensorData) {
            SensorData sensorData = (SensorData) sensorInfoOfPRG;
            SensorReading reading = mSensorDataList.get(sensorData.getSensorID());
            if (reading != null) {
                // Priority differs by group, though both check real first and avg second. O2 then
                // checks min before max, while high/low alarm sensors check max before min.
                // Example: an O2 sensor flagged only for min and max reads key 4.
                if (GasSensor.isO2Sensor(reading.getID())) {
                    if (sensorData.getMeasType().hasReal()) {
                        return Integer.valueOf(reading.getValue(6 + 2));
                    } else if (sensorData.getMeasType().hasAVG()) {
                        return Integer.valueOf(reading.getValue(3 + 2));
                    } else if (sensorData.getMeasType().hasMin()) {
                        return Integer.valueOf(reading.getValue(2 + 2));
                    } else if (sensorData.getMeasType().hasMax()) {
                        return Integer.valueOf(reading.getValue(4 + 2));
                    }
                } else if (LAMEventLogBody.isHighLowAlarmSensorId(reading.getID())) {
                    if (sensorData.getMeasType().hasReal()) {
                        return Integer.valueOf(reading.getValue(6 + 2));
                    } else if (sensorData.getMeasType().hasAVG()) {
                        return Integer.valueOf(reading.getValue(3 + 2));
                    } else if (sensorData.getMeasType().hasMax()) {
                        return Integer.valueOf(reading.getValue(4 + 2));
                    } else if (sensorData.getMeasType().hasMin()) {
                        return Integer.valueOf(reading.getValue(2 + 2));
                    }
                }
            }
        }

        return 0;

    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Uses the same keys as getDetailMeasTypeValue (real 3, avg 1, min 0, max 2), but real is
     * checked first for every sensor group. Returns "" when the info is not a SensorData.
     * Returns null when there is no reading, no flag is set, or the sensor is not O2, high/low
     * alarm or motion.
     */
    @Override
    public String getRealValueForUpload2PRG(SensorInfo sensorInfoOfPRG) {
        String value = null;
        if (sensorInfoOfPRG != null && sensorInfoOfPRG instanceof SensorData) {
            SensorData sensorData = (SensorData) sensorInfoOfPRG;
            SensorReading reading = mSensorDataList.get(sensorData.getSensorID());
            if (reading != null) {
                // Same order as getDetectionMode: real, then avg, then min before max for O2 and
                // max before min for high/low alarm.
                if (GasSensor.isO2Sensor(reading.getID())) {
                    if (sensorData.getMeasType().hasReal()) {
                        value = reading.getValue(2 + 1);
                    } else if (sensorData.getMeasType().hasAVG()) {
                        value = reading.getValue(0 + 1);
                    } else if (sensorData.getMeasType().hasMin()) {
                        value = reading.getValue(0);
                    } else if (sensorData.getMeasType().hasMax()) {
                        value = reading.getValue(1 + 1);
                    }
                }
                else if (LAMEventLogBody.isHighLowAlarmSensorId(reading.getID())){
                    if (sensorData.getMeasType().hasReal()) {
                        value = reading.getValue(2 + 1);
                    } else if (sensorData.getMeasType().hasAVG()) {
                        value = reading.getValue(0 + 1);
                    } else if (sensorData.getMeasType().hasMax()) {
                        value = reading.getValue(1 + 1);
                    } else if (sensorData.getMeasType().hasMin()) {
                        value = reading.getValue(0);
                    }
                } else if (reading.getID() == GasSensor.MOTION.getPRGValue()){
                    if (sensorData.getMeasType().hasReal()) {
                        value = reading.getValue(2 + 1);
                    } else if (sensorData.getMeasType().hasAVG()) {
                        value = reading.getValue(0 + 1);
                    } else if (sensorData.getMeasType().hasMin()) {
                        value = reading.getValue(0);
                    } else if (sensorData.getMeasType().hasMax()) {
                        value = reading.getValue(1 + 1);
                    }
                }
            }
            return value;
        }

        return "";
    }

    /**
     * Returns the live map; callers that add or remove entries change this record.
     */
    @Override
    public HashMap<Short, SensorReading> getSensorDataMap() {
        return mSensorDataList;
    }

    /**
     * True as soon as one reading has its alarm flag set, and false for an empty map. Only
     * mHasAlarm is consulted, not the alarm status code.
     */
    @Override
    public boolean hasAlarm() {
        Collection<SensorReading> sensorStates = mSensorDataList.values();
        for (SensorReading value : sensorStates) {
            if (value.getHasAlarm()) {
                return true;
            }
        }

        return false;
    }

    public void setDateTime(Date date) {
        mDateTime = date;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    //data container
    public static class SensorReading implements Serializable, com.honeywell.his.ha.dc.c.c.datalog.SensorData {

        private static final long serialVersionUID = 1324354635243L;
        /**
         * Also the key under which LogRecord.addSensorData files this reading. A later setID
         * leaves the map entry under the old key.
         */
        private short mID;

        /**
         * 1 counts as caution and 2 as warning in the two alarm checks; the default 0 is neither.
         */
        private int mAlarmStatus;

        private boolean mHasAlarm;

        /**
         * Measurement-type key to stored text; a key pushed with a null value still counts for
         * hasMeasType.
         */
        private HashMap<Integer, String> mValueMaps = new HashMap<>();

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

        /**
         * Diagnostic logs use only key 3. Otherwise O2 sensors try keys 0, 3, 1, 2 and others 2,
         * 3, 1, 0, taking the first key present. Example: "12.5" under key 3 in a diagnostic log
         * gives 12.5f. A null header throws NullPointerException.
         */
        @Override
        public Float getRealReading(LogHeader logHeadInfo) {
            // Kept when parsing fails, so a key that is present but holds null or non-numeric text
            // yields MAX_VALUE. A key that is absent yields null.
            Float result = Float.MAX_VALUE;
            if (logHeadInfo.isDiagnostic()) {
                if (hasMeasType(2 + 1)) {
                    try {
                        result = Float.valueOf(getValue(2 + 1));
                    } catch (NumberFormatException | NullPointerException e) {
                        return result;
                    }
                } else {
                    result = null;
                }
            } else { //just get the first value
                if (GasSensor.isO2Sensor(getID())) {
                    if (hasMeasType(0)) {
                        try {
                            result = Float.valueOf(getValue(0));
                        } catch (NumberFormatException | NullPointerException e) {
                            return result;
                        }
                    } else if (hasMeasType(2 + 1)) {
                        try {
                            result = Float.valueOf(getValue(2 + 1));
                        } catch (NumberFormatException | NullPointerException e) {
                            return result;
                        }
                    } else if (hasMeasType(0 + 1)) {
                        try {
                            result = Float.valueOf(getValue(0 + 1));
                        } catch (NumberFormatException | NullPointerException e) {
                            return result;
                        }

                    } else if (hasMeasType(1 + 1)) {
                        try {
                            result = Float.valueOf(getValue(1 + 1));
                        } catch (NumberFormatException | NullPointerException e) {
                            return result;
                        }

                    } else {
                        result = null;
                    }
                } else {
                    if (hasMeasType(1 + 1)) {
                        try {
                            result = Float.valueOf(getValue(1 + 1));
                        } catch (NumberFormatException | NullPointerException e) {
                            return result;
                        }
                    } else if (hasMeasType(2 + 1)) {
                        try {
                            result = Float.valueOf(getValue(2 + 1));
                        } catch (NumberFormatException | NullPointerException e) {
                            return result;
                        }
                    } else if (hasMeasType(0 + 1)) {
                        try {
                            result = Float.valueOf(getValue(0 + 1));
                        } catch (NumberFormatException | NullPointerException e) {
                            return result;
                        }
                    } else if (hasMeasType(0)) {
                        try {
                            result = Float.valueOf(getValue(0));
                        } catch (NumberFormatException | NullPointerException e) {
                            return result;
                        }
                    } else {
                        result = null;
                    }
                }
            } //sensor is not diagnostic

            return result;
        }

        /**
         * For the motion sensor the stored text is parsed as a float and truncated before the
         * AlarmType lookup, so "2.7" resolves as state 2. A missing or unparseable value gives
         * null and an unknown state gives "N/A". Other sensors get the stored string, or null when
         * the key is absent.
         */
        @Override
        public String getValue(int measurementType) {
            if (mID == GasSensor.MOTION.getPRGValue()) {
                float alarmState = 0.0f;
                try{
                    alarmState = Float.valueOf(mValueMaps.get(measurementType));
                }catch (Exception e){
                    return null;
                }
                AlarmType state = AlarmType.fromValue((int) alarmState);
                if (state != null){
                    return state.getName();
                } else {
                    return "N/A";
                }
            } else {
                return mValueMaps.get(measurementType);
            }
        }

        public boolean hasMeasType(int measType) {
            // Checks presence only: the value may still be null or non-numeric, which
            // getRealReading reports as Float.MAX_VALUE.
            return mValueMaps.containsKey(measType);
        }

        @Override
        public boolean isCautionAlarm() {
            return getAlarmStatus() == 1;
        }

        /**
         * Reads key 2 and needs an integer of at least 4: "5" gives true and "3" false. The
         * placeholders "N/A", "Not available" and "--" give false without parsing. Other
         * non-integer text such as "4.0" throws NumberFormatException out of this method.
         */
        @Override
        public boolean isGPSValid() {
            String value = mValueMaps.get(2);
            if (null != value && !"N/A".equals(value) && !"Not available".equals(value) && !"--".equals(value)
                    && Integer.valueOf(value) >= 4) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean isWarningAlarm() {
            return getAlarmStatus() == 2;
        }

        /**
         * Overwrites any value already stored under the same key.
         */
        public void pushValue(int measurementType, String value) {
            mValueMaps.put(measurementType, value);
        }

        public void setHasAlarm(boolean hasAlarm) {
            mHasAlarm = hasAlarm;
        }

        public void setID(short id) {
            mID = id;
        }

        public void setmAlarmStatus(int mAlarmStatus) {
            this.mAlarmStatus = mAlarmStatus;
        }
    }
}
