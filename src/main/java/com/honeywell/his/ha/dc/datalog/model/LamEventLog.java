/*
 * Turns a raw binary event log into timestamped records of per-sensor readings, then works out
 * warning and alarm levels and summary values from them. parseEventData steps through fixed-size
 * records after the header and hands each one to a header-style or log-style parser.
 * fillSensorData and buildSensorRecord then read every sensor's min, avg, max and real slots,
 * format them as text and grade each sensor's alarm status. Log-style records add their time
 * deltas into the shared mWholeOffset, so records must be parsed in order on a fresh instance.
 * rebuildEventData later regrades every stored record against a header and recomputes the log-wide
 * status.
 */
package com.honeywell.his.ha.dc.datalog.model;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.c.c.c.decode.ValueCodeDecoder;
import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.c.c.datalog.SensorInfo;
import com.honeywell.his.ha.dc.core.device.Sensor;
import com.honeywell.his.ha.dc.instrument.command.GasSensorType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds the parsed records and the log-wide alarm status. Status codes used throughout are 0
 * normal, 1 warning and 2 alarm.
 */
public class LamEventLog implements LogData {
    private static final long serialVersionUID = 9876543210L;
    /**
     * Starts at 2, and rebuildEventData sets it to 2 again after regrading.
     */
    private int mVersion = 2;
    private Date mDateTime;
    /**
     * Running total, in seconds, of the per-record interval deltas read by parseLogRecord. Each
     * record's time is the header start time plus this total.
     */
    private int mWholeOffset = 0;
    /**
     * Filled in record order by parseEventData. Records that failed to parse are left out.
     */
    private ArrayList<SensorDataRecord> mEventDataList = new ArrayList<SensorDataRecord>();
    /**
     * Set by parseEventAlarmStatus from the per-sensor statuses, or directly through
     * setAlarmStatus.
     */
    private int mAlarmStatus;

    public LamEventLog() { }

    public void addRecord(SensorDataRecord record) {
        mEventDataList.add(record);
    }

    @Override
    public ArrayList<SensorDataRecord> getEventDataList() {
        return mEventDataList;
    }

    public Date getDateTime() {
        return mDateTime;
    }

    public void setDateTime(Date date) {
        mDateTime = date;
    }

    @Override
    public int getAlarmStatus() {
        return mAlarmStatus;
    }

    public void setAlarmStatus(int mAlarmStatus) {
        this.mAlarmStatus = mAlarmStatus;
    }

    // Alarm status values: 0 normal, 1 warning, 2 alarm
    public void parseEventAlarmStatus(EventLogHeadInfo header) {
        // Takes the worst status over all sensors in the header, skipping sensor ID 291, which
        // resolveAlarmStatus always grades as normal. For example, sensor statuses of 1 and 0 give
        // 1. Any sensor at 2 ends the scan, because nothing can rank higher.
        boolean hasAlarmOfAnySensor = false;
        boolean hasWarningOfAnySensor = false;
        int alarmStatus;
        for (SensorData sensorData : header.getSensorInfos()) {
            if (sensorData.getSensorID() != 291) {
                // Scans every stored record for this sensor, so this must run after the records
                // carry their statuses.
                int alarmStatusOfSensor = getSensorAlarmStatus(sensorData.getSensorID());

                if (alarmStatusOfSensor == 2) {
                    hasAlarmOfAnySensor = true;
                    break;
                } else if (alarmStatusOfSensor == 1) {
                    hasWarningOfAnySensor = true;
                }
            }
        }
        if (hasAlarmOfAnySensor) {
            alarmStatus = 2;
        } else if (hasWarningOfAnySensor) {
            alarmStatus = 1;
        } else {
            alarmStatus = 0;
        }
        mAlarmStatus = alarmStatus;
    }


    /**
     * @param header The event header.
     * @param data   The data part which contain all the data.
     * @return the parsed event log
     * @method parseEventData
     * @description parse event data with the event header
     */
    public static LamEventLog parseEventData(EventLogHeadInfo header, byte[] data) {
        LamEventLog event = new LamEventLog();
        // Record data begins right after the header bytes.
        int byteStart = header.getHeaderSize();
        // A snapshot log holds 8 + 6 = 14 extra bytes between the header and the first record.
        if (header.getMode().getDatalogStartType() == LogMode.StartType.Snapshot_4) {
            //real time snap shot logs have a start date time and a start log time
            byteStart = byteStart + 8 + 6;
        }
        event.setDateTime(header.getStartTime());
        // Record i starts at byteStart + recordSize × i. For example, with byteStart 32 and
        // recordSize 20, the third record (i = 2) starts at byte 72. The 1-based sequence makes
        // header-style times start one interval after the start time.
        for (int i = 0; i < header.getRecordNum(); i++) {
            int recordByteSize = header.getRecord();
            SensorDataRecord record = parseEventRecord(event, i + 1, header, data, byteStart + recordByteSize * i);
            // A null comes back for an unknown header revision or a failed read. Such records are
            // dropped, so the list can hold fewer than getRecordNum entries.
            if (record != null) {
                event.addRecord(record);
            }
        }
        return event;
    }

    private static SensorDataRecord parseEventRecord(LamEventLog logData, int sequence,
                                                     EventLogHeadInfo header, byte[] data, int byteStart) {
        // The revision character picks the layout. 'H' records are timed by position. 'L' records
        // carry their own time or time delta. Any other value yields null.
        char mark = header.getHeaderRev();
        if (mark == 'H' || mark == 'L') {
            try {
                if (mark == 'H')
                    return parseHeaderRecord(logData, sequence, header, data, byteStart);
                else if (mark == 'L')
                    return parseLogRecord(logData, header, data, byteStart);
            } catch (Exception e) {
                // Any exception thrown while reading this record is logged with its start offset,
                // and the record is skipped instead of ending the whole parse.
                Log.log(Log.LogLevel.ERROR, "LAMEventLogBody", "parseEventRecord Error, check recordByteSize byteStart = " + byteStart);
            }
        }
        return null;
    }

    private static SensorDataRecord parseHeaderRecord(LamEventLog logData, int sequence,
                                                      EventLogHeadInfo header, byte[] data, int byteStart) {
        SensorDataRecord record = new SensorDataRecord();

        // Time is start + sequence × interval seconds. For example, interval 60 and sequence 3
        // give the start time plus 180000 ms.
        long timestamp = header.getStartTime().getTime() + sequence * header.getDataLogInterval() * 1000;
        record.setDateTime(new Date(timestamp));

        fillSensorData(header, data, byteStart, record);
        return record;
    }

    private static SensorDataRecord parseLogRecord(LamEventLog logData,
                                                   EventLogHeadInfo header, byte[] data, int byteStart) {
        SensorDataRecord record = new SensorDataRecord();

        // Snapshot records begin with an 8-byte date and a 4-byte packed time. Only the packed
        // time sets the record time, through decodeDateTime, which can give null.
        if (header.getMode().getDatalogStartType() == LogMode.StartType.Snapshot_4) {
            //snap shot start day
            ByteUtils.decodeDate(ByteUtils.copyBytes(data, byteStart, 8));
            //snap shot start time	4Bytes
            long time = ByteUtils.readLong(data, byteStart + 8,
                    header.getEndian() == 1);

            // Skips the 8 date bytes and the 4 time bytes to reach the sensor data.
            byteStart += 12;
            record.setDateTime(decodeDateTime(time));
        } else {
            int intervalOfThisRecord = 0;
            // Intervals above 255 need a 2-byte delta, read with the header's endianness. For
            // example, an interval of 300 reads a short, and 60 reads one byte.
            if (header.getDataLogInterval() > 0xFF) {
                intervalOfThisRecord = ByteUtils.readShort(data, byteStart, header.getEndian() == 1);
                byteStart += 2;
            } else {
                intervalOfThisRecord = ByteUtils.readByte(data, byteStart);
                byteStart += 1;
            }
            // Deltas add up across records. For example, deltas of 10, 10 and 15 give offsets of
            // 10, 20 and 35 seconds.
            logData.mWholeOffset += intervalOfThisRecord;

            // The 1000L makes the multiplication use long arithmetic.
            long timestamp = header.getStartTime().getTime() + logData.mWholeOffset * 1000L;
            record.setDateTime(new Date(timestamp));
        }

        fillSensorData(header, data, byteStart, record);
        return record;
    }

    private static void fillSensorData(EventLogHeadInfo header, byte[] data, int byteStart, SensorDataRecord record) {

        record.setIndex(header.getIndex());

        int byteOffset = byteStart;
        // Each sensor takes dataLength × meas-type count bytes. For example, 2-byte data with 4
        // meas types takes 8 bytes. This stride has to match the one dataLength that
        // buildSensorRecord reads for each of the min, avg, max and real flags that are set.
        for (int i = 0; i < header.getSenNum(); i++) {
            SensorData sensor = header.getSensorInfos().get(i);
            int sensorByteSize = sensor.getDataLength() * sensor.getMeasType().getMeasTypeCount();
            record.addSensorData(buildSensorRecord(header, i, data, byteOffset));
            byteOffset += sensorByteSize;
        }
    }

    // Value slots: 0 min, 1 avg, 2 max, 3 real; raw codes in 4 (min), 5 (avg), 6 (max), 8 (real)
    private static SensorDataRecord.SensorData buildSensorRecord(EventLogHeadInfo header,
                                                                 int sequence, byte[] data, int byteStart) {
        SensorDataRecord.SensorData sensorData = new SensorDataRecord.SensorData();
        // sequence is the sensor's index in the header's sensor list, not a record number.
        SensorData baseSensor = header.getSensorInfos().get(sequence);

        // Endian code 1 means little-endian, and any other code means big-endian.
        boolean isLittleEndian = LamEventLog.isLittleEndian(header.getEndian());

        // The decimal-point count sets the display precision. For example, 2 gives "%.2f".
        String roundFormat = "%." + baseSensor.getDecimalPoint() + "f";

        //125 * 10^（-2）=1.25
        short sensorId = baseSensor.getSensorID();
        sensorData.setID(sensorId);
        // Slots are read in a fixed order (min, avg, max, real). Each present slot takes
        // dataLength bytes, and the local byteStart moves forward after each one.
        if (baseSensor.getMeasType().hasMin()) {
            long minValue = ByteUtils.readUnsigned(data, byteStart, baseSensor.getDataLength(), isLittleEndian);
            float minFinalValue = 0;
            float gpsValue = 0.0f;
            // GPS sensors store min and avg as floats, read directly without scaling. All other
            // sensors are scaled with the divide factor and decimal point.
            if (GasSensorType.fromPRGValue(sensorId) != GasSensorType.GPS) {
                minFinalValue = LamEventLog.calculateSensorValue(minValue, baseSensor.getDevideFactor(), baseSensor.getDecimalPoint());
            } else {
                //GetLongitudeOrLatitude
                gpsValue = ByteUtils.readFloat(data, byteStart);
            }

            // Slot 4 keeps the decoded raw code for the same bytes, whatever display text goes
            // into slot 0.
            sensorData.pushValue(4, String.valueOf(ValueCodeDecoder.decodeCode(ByteUtils.copyBytes(data, byteStart, baseSensor.getDataLength()), isLittleEndian, true)));

            // A sentinel code is shown as the localized not-available text rather than as a
            // number.
            if (ValueCodeDecoder.isSentinel(ByteUtils.copyBytes(data, byteStart, baseSensor.getDataLength()), isLittleEndian, true)) {
                sensorData.pushValue(0, MCSApplication.getInstance().getString(R.string.na_data));
            } else if (GasSensorType.fromPRGValue(sensorId) != GasSensorType.GPS) {
                sensorData.pushValue(0, String.format(Locale.ENGLISH, roundFormat, minFinalValue));
            } else {
                sensorData.pushValue(0, String.valueOf(gpsValue));
            }

            byteStart += baseSensor.getDataLength();
        }
        if (baseSensor.getMeasType().hasAVG()) {
            long avgValue = ByteUtils.readUnsigned(data, byteStart, baseSensor.getDataLength(), isLittleEndian);
            float avgFinalValue = 0;
            float gpsValue = 0.0f;
            if (GasSensorType.fromPRGValue(sensorId) != GasSensorType.GPS) {
                avgFinalValue = LamEventLog.calculateSensorValue(avgValue, baseSensor.getDevideFactor(), baseSensor.getDecimalPoint());
            } else {
                gpsValue = ByteUtils.readFloat(data, byteStart);
            }

            // The avg slot mirrors the min slot, with its raw code in slot 5 and its display text
            // in slot 1.
            sensorData.pushValue(5, String.valueOf(ValueCodeDecoder.decodeCode(ByteUtils.copyBytes(data, byteStart, baseSensor.getDataLength()), isLittleEndian, true)));
            if (ValueCodeDecoder.isSentinel(ByteUtils.copyBytes(data, byteStart, baseSensor.getDataLength()), isLittleEndian, true)) {
                sensorData.pushValue(1, MCSApplication.getInstance().getString(R.string.na_data));
            } else if (GasSensorType.fromPRGValue(sensorId) != GasSensorType.GPS) {
                sensorData.pushValue(1, String.format(Locale.ENGLISH, roundFormat, avgFinalValue));
            } else {
                sensorData.pushValue(1, String.valueOf(gpsValue));
            }

            byteStart += baseSensor.getDataLength();
        }

        if (baseSensor.getMeasType().hasMax()) {
            long maxValue = ByteUtils.readUnsigned(data, byteStart, baseSensor.getDataLength(), isLittleEndian);
            // Max and real are always scaled, with no GPS branch.
            float maxFinalValue = LamEventLog.calculateSensorValue(maxValue, baseSensor.getDevideFactor(), baseSensor.getDecimalPoint());
            sensorData.pushValue(6, String.valueOf(ValueCodeDecoder.decodeCode(ByteUtils.copyBytes(data, byteStart, baseSensor.getDataLength()), isLittleEndian, true)));
            // For sensor 291 the max slot is treated as a motion value. Bit 15 flags it as
            // invalid, and the low 15 bits hold the value. It is read with readInt, whatever the
            // data length.
            if (baseSensor.getSensorID() == 291) {
                int value = ByteUtils.readInt(data, byteStart, isLittleEndian);
                int motion = value & 0x7FFF;
                // bit 15 set marks an invalid motion value
                boolean motionValid = ((value & 0x8000) >> 15) == 0 ? true : false;
                // Only values 0 through 12 with bit 15 clear are shown. For example, 0x0005 gives
                // "5" and 0x8005 gives the literal "N/A", not the localized text.
                if (motionValid && !(motion < 0 || motion > 12)) {
                    sensorData.pushValue(2, String.valueOf(motion));
                } else {
                    sensorData.pushValue(2, "N/A");
                }
            } else {
                if (ValueCodeDecoder.isSentinel(ByteUtils.copyBytes(data, byteStart, baseSensor.getDataLength()), isLittleEndian, true)) {
                    sensorData.pushValue(2, MCSApplication.getInstance().getString(R.string.na_data));
                } else {
                    sensorData.pushValue(2, String.format(Locale.ENGLISH, roundFormat, maxFinalValue));
                }
            }

            byteStart += baseSensor.getDataLength();
        }

        if (baseSensor.getMeasType().hasReal()) {
            long realValue = ByteUtils.readUnsigned(data, byteStart, baseSensor.getDataLength(), isLittleEndian);
            float realFinalValue = LamEventLog.calculateSensorValue(realValue, baseSensor.getDevideFactor(), baseSensor.getDecimalPoint());
            // Slot 8 holds the real slot's decoded raw code, and slot 3 holds its display text.
            sensorData.pushValue(8, String.valueOf(ValueCodeDecoder.decodeCode(ByteUtils.copyBytes(data, byteStart, baseSensor.getDataLength()), isLittleEndian, true)));
            if (ValueCodeDecoder.isSentinel(ByteUtils.copyBytes(data, byteStart, baseSensor.getDataLength()), isLittleEndian, true)) {
                sensorData.pushValue(3, MCSApplication.getInstance().getString(R.string.na_data));
            } else {
                sensorData.pushValue(3, String.format(Locale.ENGLISH, roundFormat, realFinalValue));
            }
        }
        // The status is graded only after all slots are filled, because resolveAlarmStatus reads
        // the formatted strings stored above.
        sensorData.setHasAlarm(isAlarmed(header, baseSensor, sensorData));
        sensorData.setmAlarmStatus(resolveAlarmStatus(header, baseSensor, sensorData));
        return sensorData;
    }

    private static boolean isAlarmed(EventLogHeadInfo header, SensorData sensorData, SensorDataRecord.SensorData data) {
        // Any nonzero status counts as alarmed, so a warning also sets the flag.
        return resolveAlarmStatus(header, sensorData, data) == 0 ? false : true;
    }

    // Returns 0 for normal, 1 for warning, 2 for alarm
    private static int resolveAlarmStatus(EventLogHeadInfo header, SensorData sensorData, SensorDataRecord.SensorData data) {
        // Sensor 291 is always normal. Sensor 546 matches its text against status names. O2
        // sensors use low, high and low-low thresholds. isHighLowAlarmSensorId returns true for
        // every ID, so every other sensor takes the high/low branch.
        short sensorId = data.getID();
        int alarmStatus = 0;
        String naText = MCSApplication.getInstance().getString(R.string.na_data);
        if (sensorId == 291) {
            return alarmStatus;
        } else if (sensorId == 546) {
            String value;
            // In normal mode the value falls back from min to real, avg and max when a slot is
            // null or the literal "N/A". Diagnostic mode uses only the real slot.
            if (header.getMode().getDiagnosticOrNormal() == LogMode.DiagnosticMode.Normal_0) {
                value = data.getValue(0);
                if (value == null || value.equals("N/A")) {
                    value = data.getValue(3);
                }
                if (value == null || value.equals("N/A")) {
                    value = data.getValue(1);
                }
                if (value == null || value.equals("N/A")) {
                    value = data.getValue(2);
                }
            } else {
                value = data.getValue(3);
            }
            if (value == null) {
                return alarmStatus;
            }
            // Super alarm or worker down gives 2, warning gives 1, and any other text stays 0.
            if (value.equals(SensorStatus.Super_Alarm.getName()) || value.equals(SensorStatus.Worker_Down.getName())) {
                alarmStatus = 2;
            } else if (value.equals(SensorStatus.Warning.getName())) {
                alarmStatus = 1;
            }
            return alarmStatus;
        } else if (GasSensorType.isO2Sensor(sensorId)) {
            String lowAlarm = sensorData.getSensorReadingMapVal(SensorReadingType.Low);
            String highAlarm = sensorData.getSensorReadingMapVal(SensorReadingType.High);
            String lowLowAlarm = sensorData.getSensorReadingMapVal(SensorReadingType.LowLow);

            String value;
            if (header.getMode().getDiagnosticOrNormal() == LogMode.DiagnosticMode.Normal_0) {
                value = data.getValue(0);
                if (value == null || value.equals("N/A")) {
                    value = data.getValue(3);
                }
                if (value == null || value.equals("N/A")) {
                    value = data.getValue(1);
                }
                if (value == null || value.equals("N/A")) {
                    value = data.getValue(2);
                }
            } else {
                value = data.getValue(3);
            }
            // A missing or "N/A" threshold or value leaves the status normal. A lowLow threshold
            // equal to the localized "N/A" also leaves the status normal.
            if (lowAlarm == null || highAlarm == null || value == null || lowLowAlarm == null || naText.equals(lowAlarm)
                    || naText.equals(highAlarm) || naText.equals(value) || naText.equals(lowLowAlarm)) {
                return alarmStatus;
            }
            float lowValue = Float.parseFloat(lowAlarm);
            float highValue = Float.parseFloat(highAlarm);
            float lowLowValue = Float.parseFloat(lowLowAlarm);

            // In the O2 branch, with, say, high 23.5, low 19.5 and low-low 18: 24 gives 1, 19
            // gives 1 (between low-low and low), 20.9 gives 0, and 18 or less gives 2.
            float dataValue = Float.valueOf(value);

            if (dataValue >= highValue || (dataValue <= lowValue && dataValue > lowLowValue)) {
                alarmStatus = 1;
            } else if (dataValue < highValue && dataValue > lowValue) {
                alarmStatus = 0;
            } else {
                alarmStatus = 2;
            }
        } else if (isHighLowAlarmSensorId(sensorId)) {
            String lowAlarm = sensorData.getSensorReadingMapVal(SensorReadingType.Low);
            String highAlarm = sensorData.getSensorReadingMapVal(SensorReadingType.High);

            String value;
            if (header.getMode().getDiagnosticOrNormal() == LogMode.DiagnosticMode.Normal_0) {
                // In the high/low branch the normal-mode fallback starts from max, then real, avg
                // and min, the reverse of the O2 priority.
                value = data.getValue(2);
                if (value == null || value.equals("N/A")) {
                    value = data.getValue(3);
                }
                if (value == null || value.equals("N/A")) {
                    value = data.getValue(1);
                }
                if (value == null || value.equals("N/A")) {
                    value = data.getValue(0);
                }
            } else {
                value = data.getValue(3);
            }
            if (lowAlarm == null || highAlarm == null || value == null || naText.equals(lowAlarm)
                    || naText.equals(highAlarm) || naText.equals(value)) {
                return alarmStatus;
            }
            float lowValue = Float.parseFloat(lowAlarm);
            float highValue = Float.parseFloat(highAlarm);

            float dataValue = Float.valueOf(value);
            // Thresholds rise: at or above high is an alarm, from low up to high is a warning, and
            // below low is normal. For example, with low 50 and high 100: 120 gives 2, 60 gives 1,
            // and 10 gives 0.
            if (dataValue >= highValue) {
                alarmStatus = 2;
            } else if (dataValue >= lowValue && dataValue < highValue) {
                alarmStatus = 1;
            } else {
                alarmStatus = 0;
            }
        }
        return alarmStatus;
    }

    /*
     * Scale a raw sensor value and round it to the given decimal places.
     * For example, when baseValue=125, divideFactor=0, decimalPointF=2,
     * then the value will be 1.25
     */
    public static float calculateSensorValue(float baseValue, int divideFactor, int decimalPointF) {
        // Divides by 10^divideFactor, adds 0.5 and truncates to round to a whole number, then
        // shifts by decimalPointF places. For example, 1234 with factor 1 and 1 decimal gives
        // 123.4 + 0.5, truncated to 123, which yields 12.3.
        return (float) (((int) (baseValue / Math.pow(10, divideFactor) + 0.5)) / Math.pow(10, decimalPointF));
    }

    /**
     * Only code 1 means little-endian.
     */
    public static boolean isLittleEndian(int endian) {
        return endian == 1 ? true : false;
    }

    private static Date decodeDateTime(long value) {
        // Zero means no time was recorded.
        if (value == 0L) {
            return null;
        }
        // Packed layout from the lowest bits up: 6 bits seconds, 6 minutes, 5 hour, 5 day, 4
        // month, and 6 bits of years after 2000. For example, 0x04420000 decodes to 1 January
        // 2001, 00:00:00.
        int seconds = (int) (value & 0x3F);
        int min = (int) ((value & 0xFC0) >>> 6);
        int hour = (int) ((value & 0x1F000) >>> 12);
        int day = (int) ((value & 0x3E0000) >>> 17);
        int month = (int) ((value & 0x3C00000) >>> 22);
        int year = (int) ((value & 0xFC000000) >>> 26);
        // The deprecated Date constructor counts years from 1900, so year + 100 gives 2000 + year
        // in the local time zone.
        Date date = new Date(year + 100, month - 1, day, hour, min, seconds);
        // The date is returned only when every field is in range and the year is not 0, so valid
        // years run from 2001 to 2063.
        if (year < 0 || year > 63 || month < 1 || month > 12 || day < 1 || day > 31
                || hour < 0 || hour > 23 || min < 0 || min > 59
                || seconds < 0 || seconds > 59) {
            return null;
        } else if (year == 0) {
            return null;
        } else {
            return date;
        }
    }

    /**
     * Every ID is accepted, so resolveAlarmStatus sends every sensor not matched earlier to the
     * high/low branch.
     */
    public static boolean isHighLowAlarmSensorId(short sensorId) {
        return true;
    }

    @Override
    public int getVersion() {
        return mVersion;
    }

    @Override
    public Object[] getRangeMapAndAlarmStatus(HashMap<String, Float> rangeMap, Float minReading, Float maxReading, Sensor sensor) {
        // Result slots: [0] threshold and reading map, [1] status icon id or null, [2] the sensor's
        // PRG value, [3] Float[]{smallest, largest} of the map values.
        Object[] result = new Object[4];
        // Collects the thresholds and the out-of-threshold readings that the min-to-max span
        // covers.
        HashMap<String, Float> valueRange = new HashMap<String, Float>();
        Integer iconId = null;
        // alarm status icon (R.mipmap.alarm_status)
        Integer alarmIconId = R.mipmap.alarm_status;
        String LowLowLevel = SensorReadingType.LowLow.getName();
        String LowLevel = SensorReadingType.Low.getName();
        String HighLevel = SensorReadingType.High.getName();
        // Thresholds are looked up by reading-type name. The comparisons below unbox them, so a
        // missing threshold with both readings present throws NullPointerException.
        Float LowLowLevelValue = rangeMap.get(LowLowLevel);
        Float LowLevelValue = rangeMap.get(LowLevel);
        Float HighLevelValue = rangeMap.get(HighLevel);
        // The sensor must be a GasSensorType, or the cast throws ClassCastException.
        GasSensorType gasSensorType = (GasSensorType) sensor;
        switch (gasSensorType) {
            case O2:
                // Both readings are needed to choose an icon. Otherwise all three thresholds are
                // returned with no icon.
                if (minReading != null && maxReading != null) {
                    if (minReading >= HighLevelValue) {
                        iconId = R.mipmap.warning_status;
                        valueRange.put(HighLevel, HighLevelValue);
                        valueRange.put("customHigh", maxReading);
                    } else if (minReading < HighLevelValue && minReading > LowLevelValue) {
                        iconId = null;
                        valueRange.put(HighLevel, HighLevelValue);
                        valueRange.put(LowLevel, LowLevelValue);
                        if (maxReading >= HighLevelValue) {
                            iconId = R.mipmap.warning_status;
                            valueRange.put("customHigh", maxReading);
                        }
                    } else if (minReading > LowLowLevelValue && minReading <= LowLevelValue) {
                        iconId = R.mipmap.warning_status;
                        valueRange.put(LowLevel, LowLevelValue);
                        valueRange.put(LowLowLevel, LowLowLevelValue);
                        if (maxReading > LowLevelValue) {
                            valueRange.put(HighLevel, HighLevelValue);
                        }
                        if (maxReading > HighLevelValue) {
                            valueRange.put("customHigh", maxReading);
                        }
                    } else if (minReading <= LowLowLevelValue) {
                        iconId = alarmIconId;
                        valueRange.put("customLow", minReading);
                        valueRange.put(LowLowLevel, LowLowLevelValue);
                        if (maxReading > LowLowLevelValue) {
                            valueRange.put(LowLevel, LowLevelValue);
                        }
                        if (maxReading > LowLevelValue) {
                            valueRange.put(HighLevel, HighLevelValue);
                        }
                        if (maxReading > HighLevelValue) {
                            valueRange.put("customHigh", maxReading);
                        }
                    } else {
                        iconId = null;
                    }
                } else {
                    valueRange.put(HighLevel, HighLevelValue);
                    valueRange.put(LowLevel, LowLevelValue);
                    valueRange.put(LowLowLevel, LowLowLevelValue);
                }
                break;
            default:
                // For other sensors, any reading at or above high gives the alarm icon. A span
                // that only reaches from low up to high gives a warning. A span wholly below low
                // gives no icon.
                if (minReading != null && maxReading != null) {
                    if (minReading >= HighLevelValue) {
                        iconId = alarmIconId;
                        valueRange.put(HighLevel, HighLevelValue);
                        valueRange.put("customHigh", maxReading);
                    } else if (minReading < HighLevelValue && minReading >= LowLevelValue) {
                        valueRange.put(HighLevel, HighLevelValue);
                        valueRange.put(LowLevel, LowLevelValue);
                        if (maxReading >= HighLevelValue) {
                            valueRange.put("customHigh", maxReading);
                            iconId = alarmIconId;
                        } else {
                            iconId = R.mipmap.warning_status;
                        }
                    } else if (minReading < LowLevelValue) {
                        valueRange.put(LowLevel, LowLevelValue);
                        valueRange.put("customLow", minReading);
                        if (maxReading >= LowLevelValue) {
                            valueRange.put(HighLevel, HighLevelValue);
                            iconId = R.mipmap.warning_status;
                        } else {
                            iconId = null;
                        }
                        // This runs after the low check, so a max at or above high turns the
                        // warning into an alarm. For example, low 50, high 100, min 20 and max 120
                        // give the alarm icon with customLow 20 and customHigh 120.
                        if (maxReading >= HighLevelValue) {
                            valueRange.put("customHigh", maxReading);
                            iconId = alarmIconId;
                        }
                    } else {
                        iconId = null;
                    }
                } else {
                    valueRange.put(HighLevel, HighLevelValue);
                    valueRange.put(LowLevel, LowLevelValue);
                    iconId = null;
                }
                break;
        }
        // Smallest and largest map values. Both stay null when no branch put anything in the map.
        Float tempMax = null;
        Float tempMin = null;
        for (Float value : valueRange.values()) {
            if (tempMin == null || tempMin > value) {
                tempMin = value;
            }
            if (tempMax == null || tempMax < value) {
                tempMax = value;
            }
        }
        result[0] = valueRange;
        result[1] = iconId;
        result[2] = gasSensorType.getPRGValue();
        result[3] = new Float[]{tempMin, tempMax};
        return result;
    }

    // max_min_real_avg: 2 max, 0 min, 1 avg
    public String getEdgeMeasTypeVal(LogMode.DiagnosticMode diagnoseMode, short sensorId, int max_min_real_avg, int roundF) {
        // Reads only the real slot (3) in both modes. Mode 2 keeps the maximum and mode 0 the
        // minimum, each followed by the time of the first record that reached it. Mode 1 returns
        // the mean with no time. For example, real values 1.5, 3.0 and 3.0 with roundF 1 give
        // "3.0" plus the second record's time for mode 2, and "2.5" for mode 1. Any other mode
        // gathers nothing.
        String mLastDataTime = "";
        boolean hasValue = false;
        float finalValue = 0;
        float add = 0;
        int addCount = 0;
        for (SensorDataRecord record : mEventDataList) {
            SensorDataRecord.SensorData sensorData = record.getSensorDataMap().get(sensorId);
            if (sensorData == null) {
                continue;
            }
            String realValue = null;
            if (diagnoseMode == LogMode.DiagnosticMode.Normal_0) {
                realValue = sensorData.getValue(3);
            } else {
                realValue = sensorData.getValue(3);
            }
            // Skips missing and localized not-available values, so they count toward neither the
            // extremes nor the mean.
            if (realValue != null && !MCSApplication.getInstance().getString(R.string.na_data).equals(realValue)) {
                float value = Float.valueOf(realValue);
                if (max_min_real_avg == 2) {
                    if (!hasValue || value > finalValue) {
                        hasValue = true;
                        finalValue = value;
                        mLastDataTime = DateUtils.formatDate(DateUtils.getDateFormat(), record.getDateTime());
                    }
                } else if (max_min_real_avg == 0) {
                    if (!hasValue || value < finalValue) {
                        hasValue = true;
                        finalValue = value;
                        mLastDataTime = DateUtils.formatDate(DateUtils.getDateFormat(), record.getDateTime());
                    }
                } else if (max_min_real_avg == 1) {
                    add += value;
                    hasValue = true;
                    addCount++;
                }
            }
        }
        String roundFormat = "%." + roundF + "f";
        if (hasValue) {
            if (max_min_real_avg == 1) {
                return String.format(Locale.ENGLISH, roundFormat, add / addCount);
            } else {
                return String.format(Locale.ENGLISH, roundFormat, finalValue) + " " + mLastDataTime;
            }
        } else {
            // With no usable value, the motion sensor reports "N/A" and every other sensor reports
            // "Not available".
            if (sensorId == GasSensorType.MOTION.getPRGValue() || sensorId == GasSensorType.MOTION.getPRGValue()) {
                return "N/A";
            }
        }
        return "Not available";
    }

    @Override
    public void rebuildEventData(LogHeader eventLogHead) {
        // A null header leaves the records and status unchanged.
        if (eventLogHead == null) {
            return;
        }
        EventLogHeadInfo eventHead = (EventLogHeadInfo) eventLogHead;
        for (SensorDataRecord record : mEventDataList) {
            for (SensorData sensorData : eventHead.getSensorInfos()) {
                // Expects every record to hold an entry for each sensor in the header.
                SensorDataRecord.SensorData data = record.getSensorDataMap().get(sensorData.getSensorID());
                data.setHasAlarm(isAlarmed(eventHead, sensorData, data));
                data.setmAlarmStatus(resolveAlarmStatus(eventHead, sensorData, data));
            }
        }
        // Must run after the per-record grading, because it combines those statuses into
        // mAlarmStatus.
        parseEventAlarmStatus(eventHead);
        this.mVersion = 2;
    }

    /**
     * Returns the worst status this sensor reached in any record. It stops at the first 2, skips
     * records without the sensor, and returns 0 when there are none.
     */
    public int getSensorAlarmStatus(short sensorID) {
        boolean hasWarnOfSensorData = false;
        boolean hasAlarmOfSensorData = false;

        int sensorAlarmStatus = 0;
        for (SensorDataRecord record : mEventDataList) {
            SensorDataRecord.SensorData sd = record.getSensorDataMap().get(sensorID);
            if (sd == null) {
                continue;
            }

            if (sd.getAlarmStatus() == 2) {
                hasAlarmOfSensorData = true;
                break;
            } else if (sd.getAlarmStatus() == 1) {
                hasWarnOfSensorData = true;
            }
        }
        if (hasAlarmOfSensorData) {
            sensorAlarmStatus = 2;
        } else if (hasWarnOfSensorData) {
            sensorAlarmStatus = 1;
        }

        return sensorAlarmStatus;
    }

    /**
     * True when any record flags this sensor as alarmed. Warnings set the flag too, since
     * isAlarmed treats any nonzero status as alarmed.
     */
    @Override
    public boolean sensorHasAlarm(SensorInfo sensorInfo) {
        boolean hasAlarmStatus = false;
        short sensorId = sensorInfo.getSensorID();
        for (SensorDataRecord record : mEventDataList) {
            SensorDataRecord.SensorData sensorData = record.getSensorDataMap().get(sensorId);
            if (sensorData == null) {
                continue;
            }
            if (sensorData.getHasAlarm()) {
                hasAlarmStatus = true;
            }
        }
        return hasAlarmStatus;
    }
}
