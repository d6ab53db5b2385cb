/*
 * Represents one timestamped log record: a map from sensor ID to a nested SensorData that stores
 * each reading as strings keyed by part number. Parts 0 to 3 hold the minimum, average, maximum
 * and real values, as paired with the min, avg, max and real measurement flags, and
 * getDetectionMode reads parts 4 to 6 and 8 in the same pairing. Accessors choose which part to
 * report from the caller's SensorInfo flags or from the parts present. O2 sensors, high/low alarm
 * sensors and other sensors each use a different preference order. The nested getValue turns
 * motion readings into status names.
 */
package com.honeywell.his.ha.dc.datalog.model;

import com.honeywell.his.ha.dc.c.c.datalog.EventData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.c.c.datalog.SensorInfo;
import com.honeywell.his.ha.dc.instrument.command.GasSensorType;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SensorDataRecord implements Serializable, EventData {
    private static final long serialVersionUID = 287648765490L;
    /**
     * getSensorDataMap returns this map itself, so callers can change the record's contents
     * through it.
     */
    private HashMap<Short, SensorData> mSensorDataList = new HashMap<Short, SensorData>();
    private Date mDateTime;
    private int mIndex;

    public SensorDataRecord() {
    }

    /**
     * A second reading with the same ID replaces the first.
     */
    public void addSensorData(SensorData value) {
        mSensorDataList.put(value.getID(), value);
    }

    @Override
    public Date getDateTime() {
        return mDateTime;
    }

    /**
     * In diagnostic mode this always reports the real value, part 3. Otherwise the first flag set
     * on the SensorInfo decides. O2 sensors check min, real, avg, max in that order, so an O2
     * sensor flagged for both min and max reports its minimum. Other sensors check max, real, avg,
     * min, so the same flags report the maximum. Returns null when the sensor has no reading here,
     * no flag is set, or the chosen part was never pushed.
     */
    @Override
    public String getDetailMeasTypeValue(SensorInfo sensorInfo, boolean isDiganosticModel) {
        SensorData tmpSensorData = mSensorDataList.get(sensorInfo.getSensorID());

        if (tmpSensorData == null) {
            return null;
        }

        if (isDiganosticModel) {
            return tmpSensorData.getValue(3);
        } else if (GasSensorType.isO2Sensor(sensorInfo.getSensorID())) {
            if (sensorInfo.meaTypeHasMin()) {
                return tmpSensorData.getValue(0);
            } else if (sensorInfo.meaTypeHasReal()) {
                return tmpSensorData.getValue(3);
            } else if (sensorInfo.meaTypeHasAvg()) {
                return tmpSensorData.getValue(1);
            } else if (sensorInfo.meaTypeHasMax()) {
                return tmpSensorData.getValue(2);
            }
        } else {
            if (sensorInfo.meaTypeHasMax()) {
                return tmpSensorData.getValue(2);
            } else if (sensorInfo.meaTypeHasReal()) {
                return tmpSensorData.getValue(3);
            } else if (sensorInfo.meaTypeHasAvg()) {
                return tmpSensorData.getValue(1);
            } else if (sensorInfo.meaTypeHasMin()) {
                return tmpSensorData.getValue(0);
            }
        }

        return null;
    }

    /**
     * Real maps to part 8, avg to 5, min to 4 and max to 6. Only O2 and high/low alarm sensors are
     * handled, and every other sensor returns 0. The two branches differ only in whether min or
     * max is checked third. The chosen part must hold an integer string, or Integer.valueOf throws
     * NumberFormatException, including when the part is missing.
     */
    @Override
    public int getDetectionMode(SensorInfo sensorInfo) {
        int mode = 0;

        // Returns 0 when the info is not a com.honeywell.his.ha.dc.datalog.model.SensorData or has no reading in this record.
        if (sensorInfo == null || !(sensorInfo instanceof com.honeywell.his.ha.dc.datalog.model.SensorData)) {
            return mode;
        }
        SensorData tmpSensorData = mSensorDataList.get(((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getSensorID());

        if (tmpSensorData == null) {
            return mode;
        }

        if (GasSensorType.isO2Sensor(tmpSensorData.getID())) {
            if (((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getMeasType().hasReal()) {
                mode = Integer.valueOf(tmpSensorData.getValue(8));
            } else if (((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getMeasType().hasAVG()) {
                mode = Integer.valueOf(tmpSensorData.getValue(5));
            } else if (((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getMeasType().hasMin()) {
                mode = Integer.valueOf(tmpSensorData.getValue(4));
            } else if (((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getMeasType().hasMax()) {
                mode = Integer.valueOf(tmpSensorData.getValue(6));
            }
        } else if (LamEventLog.isHighLowAlarmSensorId(tmpSensorData.getID())) {
            if (((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getMeasType().hasReal()) {
                mode = Integer.valueOf(tmpSensorData.getValue(8));
            } else if (((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getMeasType().hasAVG()) {
                mode = Integer.valueOf(tmpSensorData.getValue(5));
            } else if (((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getMeasType().hasMax()) {
                mode = Integer.valueOf(tmpSensorData.getValue(6));
            } else if (((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getMeasType().hasMin()) {
                mode = Integer.valueOf(tmpSensorData.getValue(4));
            }
        }

        return mode;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Uses the same sensor categories as getDetectionMode but reads parts 0 to 3, and it also
     * handles motion sensors, whose parts come back as status names. O2 and motion sensors check
     * real, avg, min, max, while alarm sensors check max before min. A null or wrongly typed
     * SensorInfo gives an empty string. A sensor missing from this record, any other sensor type,
     * or an info with no flag set gives null, so callers must handle both.
     */
    @Override
    public String getRealValueForUpload2PRG(SensorInfo sensorInfo) {
        if (sensorInfo == null || !(sensorInfo instanceof com.honeywell.his.ha.dc.datalog.model.SensorData)) {
            return "";
        }
        String realValue = null;
        SensorData tmpSensorData = mSensorDataList.get(((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getSensorID());

        if (tmpSensorData == null) {
            return realValue;
        }

        if (GasSensorType.isO2Sensor(tmpSensorData.getID())) {
            if (((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getMeasType().hasReal()) {
                realValue = tmpSensorData.getValue(3);
            } else if (((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getMeasType().hasAVG()) {
                realValue = tmpSensorData.getValue(1);
            } else if (((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getMeasType().hasMin()) {
                realValue = tmpSensorData.getValue(0);
            } else if (((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getMeasType().hasMax()) {
                realValue = tmpSensorData.getValue(2);
            }
        } else if (LamEventLog.isHighLowAlarmSensorId(tmpSensorData.getID())) {
            if (((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getMeasType().hasReal()) {
                realValue = tmpSensorData.getValue(3);
            } else if (((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getMeasType().hasAVG()) {
                realValue = tmpSensorData.getValue(1);
            } else if (((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getMeasType().hasMax()) {
                realValue = tmpSensorData.getValue(2);
            } else if (((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getMeasType().hasMin()) {
                realValue = tmpSensorData.getValue(0);
            }
        } else if (tmpSensorData.getID() == GasSensorType.MOTION.getPRGValue()) {
            if (((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getMeasType().hasReal()) {
                realValue = tmpSensorData.getValue(3);
            } else if (((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getMeasType().hasAVG()) {
                realValue = tmpSensorData.getValue(1);
            } else if (((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getMeasType().hasMin()) {
                realValue = tmpSensorData.getValue(0);
            } else if (((com.honeywell.his.ha.dc.datalog.model.SensorData) sensorInfo).getMeasType().hasMax()) {
                realValue = tmpSensorData.getValue(2);
            }
        }
        return realValue;
    }

    @Override
    public HashMap<Short, SensorData> getSensorDataMap() {
        return mSensorDataList;

    }

    /**
     * Records of this type carry no battery readings: both battery getters return null and
     * hasBatterySensor returns false.
     */
    public Map<String, ? extends com.honeywell.his.ha.dc.c.c.datalog.SensorData> getBatterySensors() {
        return null;
    }

    @Override
    public com.honeywell.his.ha.dc.c.c.datalog.SensorData getBatterySensor(String id) {
        return null;
    }

    @Override
    public boolean hasBatterySensor() {
        return false;
    }

    /**
     * Stops at the first sensor flagged with an alarm; an empty record returns false.
     */
    @Override
    public boolean hasAlarm() {
        boolean hasAlarm = false;
        for (SensorData sensorData : mSensorDataList.values()) {
            if (sensorData.getHasAlarm()) {
                hasAlarm = true;
                break;
            }
        }
        return hasAlarm;
    }

    public void setDateTime(Date dateTime) {
        mDateTime = dateTime;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    /**
     * One sensor's reading within a record: string values keyed by part number, an alarm flag, and
     * an alarm status where 1 means caution and 2 means warning.
     */
    public static class SensorData implements Serializable, com.honeywell.his.ha.dc.c.c.datalog.SensorData {
        private static final long serialVersionUID = 1324354635243L;
        /**
         * hasMeasType tests only key presence, so a part pushed with a null value still counts as
         * present.
         */
        private HashMap<Integer, String> mValueMaps = new HashMap<Integer, String>();
        private boolean mHasAlarm;
        private int mAlarmStatus;
        private short mID;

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
         * Takes the first part present, testing stored keys rather than SensorInfo flags.
         * Diagnostic headers use only part 3, O2 sensors try 0, 3, 1, 2, and other sensors try 2,
         * 3, 1, 0. A present but null or unparseable value gives Float.MAX_VALUE with no fallback
         * to later parts, while no matching part gives null. For a non-O2 sensor, part 2 = "12.5"
         * returns 12.5f, and part 2 = "--" returns Float.MAX_VALUE even when part 3 holds a
         * number.
         */
        @Override
        public Float getRealReading(LogHeader head) {
            boolean isDiganosticModel = head.isDiagnostic();
            Float result = Float.MAX_VALUE;
            if (isDiganosticModel) {
                if (hasMeasType(3)) {
                    try {
                        result = Float.valueOf(getValue(3));
                    } catch (NumberFormatException | NullPointerException e) {
                        result = Float.MAX_VALUE;
                    }
                } else {
                    result = null;
                }
            } else if (GasSensorType.isO2Sensor(this.getID())) {
                if (hasMeasType(0)) {
                    try {
                        result = Float.valueOf(getValue(0));
                    } catch (NumberFormatException | NullPointerException e) {
                        result = Float.MAX_VALUE;
                    }
                } else if (hasMeasType(3)) {
                    try {
                        result = Float.valueOf(getValue(3));
                    } catch (NumberFormatException | NullPointerException e) {
                        result = Float.MAX_VALUE;
                    }
                } else if (hasMeasType(1)) {
                    try {
                        result = Float.valueOf(getValue(1));
                    } catch (NumberFormatException | NullPointerException e) {
                        result = Float.MAX_VALUE;
                    }
                } else if (hasMeasType(2)) {
                    try {
                        result = Float.valueOf(getValue(2));
                    } catch (NumberFormatException | NullPointerException e) {
                        result = Float.MAX_VALUE;
                    }
                } else {
                    result = null;
                }
            } else {
                if (hasMeasType(2)) {
                    try {
                        result = Float.valueOf(getValue(2));
                    } catch (NumberFormatException | NullPointerException e) {
                        result = Float.MAX_VALUE;
                    }
                } else if (hasMeasType(3)) {
                    try {
                        result = Float.valueOf(getValue(3));
                    } catch (NumberFormatException | NullPointerException e) {
                        result = Float.MAX_VALUE;
                    }
                } else if (hasMeasType(1)) {
                    try {
                        result = Float.valueOf(getValue(1));
                    } catch (NumberFormatException | NullPointerException e) {
                        result = Float.MAX_VALUE;
                    }
                } else if (hasMeasType(0)) {
                    try {
                        result = Float.valueOf(getValue(0));
                    } catch (NumberFormatException | NullPointerException e) {
                        result = Float.MAX_VALUE;
                    }
                } else {
                    result = null;
                }
            }
            return result;
        }

        /**
         * For non-motion sensors this returns the stored string, or null when the part was never
         * pushed.
         */
        @Override
        public String getValue(int part) {
            // motion sensor values are status codes, reported by their status name
            if (this.mID == GasSensorType.MOTION.getPRGValue()) {
                float result = -1.0f;
                // A missing part makes Float.valueOf fail on null, and text that is not a number
                // throws NumberFormatException; both end in null.
                try {
                    result = Float.valueOf(mValueMaps.get(part));
                } catch (Exception e) {
                    return null;
                }

                // The float is truncated toward zero before the lookup, so "2.7" looks up code 2;
                // a code with no SensorStatus gives "N/A".
                SensorStatus tmpStatus = SensorStatus.fromValue((int) result);

                if (tmpStatus != null) {
                    return tmpStatus.getName();
                } else {
                    return "N/A";
                }
            }

            return mValueMaps.get(part);
        }

        public boolean hasMeasType(int type) {
            return mValueMaps.containsKey(type);
        }

        @Override
        public boolean isCautionAlarm() {
            return getAlarmStatus() == 1;
        }

        /**
         * Reads the GPS status from part 2 and treats null, "N/A", "Not available" and "--" as
         * invalid. Any other value must be an integer string, or Integer.valueOf throws
         * NumberFormatException. Codes of 4 and above count as valid, so "5" gives true and "3"
         * gives false.
         */
        @Override
        public boolean isGPSValid() {
            String gpsStatus = mValueMaps.get(2);
            if (gpsStatus == null || "N/A".equals(gpsStatus) || "Not available".equals(gpsStatus)
                    || "--".equals(gpsStatus)) {
                return false;
            } else {
                int value = Integer.valueOf(gpsStatus);
                return value >= 4;
            }
        }

        @Override
        public boolean isWarningAlarm() {
            return getAlarmStatus() == 2;
        }

        /**
         * Replaces any earlier value stored for the same part.
         */
        public void pushValue(int part, String value) {
            this.mValueMaps.put(part, value);
        }

        public void setHasAlarm(boolean hasAlarm) {
            mHasAlarm = hasAlarm;
        }

        public void setID(short id) {
            mID = id;
        }

        public void setmAlarmStatus(int alarmStatus) {
            this.mAlarmStatus = alarmStatus;
        }

    }
}
