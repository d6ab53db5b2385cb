/*
 * Parses a binary event log body into timestamped records, each holding the readings of every
 * sensor the header lists, and rates each reading as 0 (normal), 1 (warning) or 2 (alarm).
 * parseEventData walks fixed-size record blocks and, depending on the header revision, dates each
 * record from a fixed interval or from a stored timestamp or interval delta; fillSensorData and
 * buildSensorData then decode the sensors in header order. Alarm levels come from
 * computeAlarmLevel, are rolled up per sensor by getSensorAlarmStatus and per log by
 * parseEventAlarmStatus, and rebuildEventData reruns that chain against a header.
 * getEdgeMeasTypeVal and getRangeMapAndAlarmStatus turn the stored readings into min, max or
 * average text and range-chart data.
 */
package com.honeywell.his.ha.dc.c.alarm.threshold;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.c.c.c.trailer.TrailerCodeDecoder;
import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.c.c.datalog.SensorInfo;
import com.honeywell.his.ha.dc.core.device.Sensor;
import com.honeywell.his.ha.dc.c.device.model.GasSensor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Represents the most detail Event Log Body. After the event log is parsed out of the byte data, it is
 * converted to an instance of LAMEventLogBody. This class stores the log line data with getters to access
 * those fields.
 */

public class LAMEventLogBody implements LogData {
    private static final long serialVersionUID = 9876543210L;
    /**
     * Running total of the interval deltas, in seconds, read by parseRecordBySnapshot; each
     * record's time is the header start plus this sum, so records must be parsed in order into a
     * fresh body, which starts it at 0.
     */
    private int mWholeOffset = 0;
    /**
     * Parsed event records.
     */
    private ArrayList<LogRecord> mEventDataList;

    /**
     * Overall log level (0 normal, 1 warning, 2 alarm), written by parseEventAlarmStatus or
     * setAlarmStatus.
     */
    private int mAlarmStatus;

    /**
     * Report version, 2 on construction and set back to 2 by rebuildEventData.
     */
    private int mVersion = 2;
    /**
     * Log start time, copied from the header by parseEventData.
     */
    private Date mDateTime;

    public LAMEventLogBody() {
        mEventDataList = new ArrayList<LogRecord>();
    }

    /**
     * 判断传感器是否有报警。
     *
     * @param info EventLogHead信息。
     * @param s 详细的传感器信息。
     *@param p 传感器数据。
     * @return 有报警返回true。
     */
    private static boolean hasAlarm(final LogHeadInfo info, final SensorData s, final LogRecord.SensorReading p) {
        // Warning (1) and alarm (2) both count, so the flag is true for any nonzero level.
        final int alarmLevel = computeAlarmLevel(info, s, p);
        if (alarmLevel != 0) {
            return true;
        }
        return false;
    }
    /**
     * 判断报警等级。
     * @param info EventLogHead信息。
     * @param s 详细的传感器信息。
     * @param p 传感器数据。
     * @return 报警等级。0为不报警，1为WARNING，2为ALARM。
     */
    private static int computeAlarmLevel(final LogHeadInfo info, final SensorData s, final LogRecord.SensorReading p) {
        final int alarmLevel;
        final short sensorID = p.getID();
        final String INVALID_DATA = MCSApplication.getInstance().getString(R.string.na_value_min_max);
        // GPS readings are never rated.
        if (sensorID == GasSensor.GPS.getPRGValue()) {
            return 0;
        } else if (sensorID == GasSensor.MOTION.getPRGValue()) {
            // In normal mode the first slot holding a value other than null or "N/A" is used,
            // tried as 0 (min), 3 (real), 1 (avg), 2 (max); in diagnostic mode only slot 3 is
            // read.
            final boolean useGeneralMin =
                    info.getMode().getDiagnosticOrNormal() == LogMode.DiagnosticOrNormal.Normal_0;
            String motionValueStr = null;
            if (useGeneralMin) {
                motionValueStr = p.getValue(0);

                if(motionValueStr == null || motionValueStr.equals("N/A")){
                    motionValueStr = p.getValue(3);
                }

                if(motionValueStr == null || motionValueStr.equals("N/A")){
                    motionValueStr = p.getValue(1);
                }

                if(motionValueStr == null || motionValueStr.equals("N/A")){
                    motionValueStr = p.getValue(2);
                }

            } else {
                motionValueStr = p.getValue(3);
            }
            // No reading in any tried slot rates as normal.
            if(motionValueStr == null){
                return 0;
            }

            // The value is compared with AlarmType names as text, not parsed as a number.
            if (motionValueStr.equals(AlarmType.Super_Alarm.getName())
                    || motionValueStr.equals(AlarmType.Worker_Down.getName())) {
                alarmLevel = 2;
            } else if (motionValueStr.equals(AlarmType.Warning.getName())) {
                alarmLevel = 1;

            } else {
                alarmLevel = 0;
            }
        } else if (GasSensor.isO2Sensor(sensorID)) {
            // Oxygen alarms on both sides of a band: at or above High, or at or below Low, is
            // level 2.
            String oxygenLowStr = s.getSensorReadingMapVal(SensorReadingType.Low);
            String oxygenHighStr = s.getSensorReadingMapVal(SensorReadingType.High);
            boolean isNormalMode =
                    info.getMode().getDiagnosticOrNormal() == LogMode.DiagnosticOrNormal.Normal_0;

            String valueStr = null;
            if(isNormalMode){
                valueStr = p.getValue(0);
                if (valueStr == null || valueStr.equals("N/A")) {
                    valueStr = p.getValue(3);
                }

                if (valueStr == null || valueStr.equals("N/A")) {
                    valueStr = p.getValue(1);
                }

                if (valueStr == null || valueStr.equals("N/A")) {
                    valueStr = p.getValue(2);
                }

            }else {
                valueStr = p.getValue(3);
            }

            // A missing limit or value, or one equal to the N/A resource string, rates as 0 before
            // any parsing.
            if(oxygenLowStr == null || oxygenHighStr== null|| valueStr == null ||oxygenLowStr.equals(INVALID_DATA)
                    || oxygenHighStr.equals(INVALID_DATA)|| valueStr.equals(INVALID_DATA)){
                return 0;
            }
            // Float.parseFloat throws NumberFormatException on non-numeric text; during parsing
            // that propagates to parseEventRecord's catch, which drops the record.
            float oxygenLow = Float.parseFloat(oxygenLowStr);
            float oxygenHigh = Float.parseFloat(oxygenHighStr);
            float value = Float.valueOf(valueStr).floatValue();

            // With Low 19.5 and High 23.5: 18.0 gives 2, 20.9 gives 0, 23.5 gives 2.
            if ((value  >= oxygenHigh) || (value <= oxygenLow)) {
                alarmLevel = 2;
            } else if (((value  < oxygenHigh) && (value > oxygenLow))) {
                alarmLevel = 0;
            } else {
                // not comparable (e.g. NaN)
                alarmLevel = 2;
            }
        } else if (isHighLowAlarmSensorId(sensorID)) {
            // isHighLowAlarmSensorId returns true for every ID, so each sensor not matched above
            // is rated here and the final else returns 0 for none.
            String lowLimitStr = s.getSensorReadingMapVal(SensorReadingType.Low);
            String highLimitStr = s.getSensorReadingMapVal(SensorReadingType.High);
            boolean isNormalMode =
                    info.getMode().getDiagnosticOrNormal() == LogMode.DiagnosticOrNormal.Normal_0;

            String valueStr = null;
            if(isNormalMode){
                // In normal mode the slots are tried max first: 2, 3, 1, 0.
                valueStr = p.getValue(2);

                if(valueStr == null || valueStr.equals("N/A")){
                    valueStr = p.getValue(3);
                }

                if(valueStr == null || valueStr.equals("N/A")){
                    valueStr = p.getValue(1);
                }

                if(valueStr == null || valueStr.equals("N/A")){
                    valueStr = p.getValue(0);
                }

            }else {
                valueStr = p.getValue(3);
            }
            if(lowLimitStr == null || highLimitStr== null|| valueStr == null ||lowLimitStr.equals(INVALID_DATA)
                    || highLimitStr.equals(INVALID_DATA)|| valueStr.equals(INVALID_DATA)){
                return 0;
            }
            float lowLimit = Float.parseFloat(lowLimitStr);
            float  highLimit = Float.parseFloat(highLimitStr);
            float value = Float.valueOf(valueStr);

            // With Low 10 and High 20: 25 gives 2, 15 gives 1, 5 gives 0, so Low is the warning
            // threshold and High the alarm threshold.
            if (value >= highLimit) {
                alarmLevel = 2;
            } else if ((value >= lowLimit) && (value < highLimit)) {
                alarmLevel = 1;
            } else {
                alarmLevel = 0;
            }
        } else {
            return 0;
        }
        return alarmLevel;
    }
    /**
     * 根据传感器ID和数值的类型（0：最小值，1：平均值，2：最大值），计算记录中的统计值。
     *
     * @param diagnostic 诊断或正常模式
     * @param criticalGasType 传感器ID
     * @param valueType 数值的类型（0：最小值，1：平均值，2：最大值）
     * @param decimalsPoint 小数位数
     * @return 格式化后的数值；最小值和最大值后附带对应记录的时间。
     */
    public String getEdgeMeasTypeVal(final LogMode.DiagnosticOrNormal diagnostic,  final short criticalGasType, int valueType, int decimalsPoint) {
        // minVal and maxVal hold 0 only until isReadyCalcVal is set, and the first usable value
        // replaces them whatever it is.
        float minVal = 0f;
        float maxVal = 0f;
        float sumVal = 0f;
        int avgCount = 0;
        float avgVal = 0f;
        String dateText = "";
        boolean isReadyCalcVal = false;
        String format = "%." + decimalsPoint + "f";
        // Records without a reading for this sensor are skipped.
        for (LogRecord lineData : mEventDataList) {
            LogRecord.SensorReading p = lineData.getSensorDataMap().get(criticalGasType);
            if(p == null){
                continue;
            }

            boolean isNormalMode =
                    diagnostic == LogMode.DiagnosticOrNormal.Normal_0;
            String valueStr = null;
            // Both modes read slot 3, the real value.
            if (isNormalMode) {
                valueStr = p.getValue(3);
            } else {
                valueStr = p.getValue(3);
            }
            // Readings marked with the N/A resource string take no part in min, max or average.
            if(valueStr == null || MCSApplication.getInstance().getString(R.string.na_value_min_max).equals(valueStr)){
                continue;
            }
            float value = Float.valueOf(valueStr);
            switch (valueType) {
                case 0: // min
                    // The comparison is strict, so on a tie the earliest record keeps its
                    // timestamp; values 3.2, 1.5, 1.5 at one decimal give "1.5" plus the second
                    // record's time.
                    if (!isReadyCalcVal || minVal > value) {
                        minVal = value;
                        isReadyCalcVal = true;
                        dateText = DateUtils.format(DateUtils.getFormat(), lineData.getDateTime());
                    }
                    break;
                case 2: // max
                    if (!isReadyCalcVal || maxVal < value) {
                        maxVal = value;
                        isReadyCalcVal = true;
                        dateText = DateUtils.format(DateUtils.getFormat(), lineData.getDateTime());
                    }
                    break;
                case 1: // avg
                    // The average is simply the sum over every usable reading divided by their
                    // count, with no time weighting.
                    sumVal += value;
                    avgCount++;
                    isReadyCalcVal = true;
                    break;
                default:
                    break;
            }
        }

        // isReadyCalcVal is set only by cases 0, 1 and 2, so any other valueType falls through to
        // the not-available text.
        if (isReadyCalcVal) {
            StringBuilder sb = new StringBuilder();
            if (valueType == 0) {
                sb.append(String.format(Locale.ENGLISH, format, minVal));
            } else if (valueType == 2) {
                sb.append(String.format(Locale.ENGLISH, format, maxVal));
            } else if (valueType == 1) {
                // avgCount is at least 1 here because isReadyCalcVal was set only alongside a
                // count; values 2 and 4 give "3.0" at one decimal.
                avgVal = sumVal / avgCount;
                sb.append(String.format(Locale.ENGLISH, format, avgVal));
            }
            // Min and max carry the formatted time of the record that produced them; the average
            // has no single time.
            if (valueType != 1) {
                sb.append(" ").append(dateText);
            }
            return sb.toString();
        }else {
            // A motion sensor reports "N/A" when nothing usable was found, any other sensor "Not
            // available".
            if(criticalGasType == GasSensor.MOTION.getPRGValue()
                    || criticalGasType == GasSensor.MOTION.getPRGValue()){
                return "N/A";
            } else {
                return "Not available";
            }
        }
    }

    /**
     * 根据传感器阈值limitMap和数值，获取不同传感器报警范围的值RangeMap。
     *
     * @param limitMap 传感器阈值的值limitMap。
     * @param sum 用于判断报警的数值
     * @param avg 用于判断报警的第二个数值
     * @param sensor 传感器
     * @return Object[0]报警范围图健值对。
     * Object[1]报警图标资源ID，无报警时为null
     * Object[2]传感器PRG值
     * Object[3]范围图中的最小值和最大值。
     */
    @Override
    public Object[] getRangeMapAndAlarmStatus(HashMap<String, Float> limitMap,
                                              final Float sum, final Float avg, Sensor sensor) {
        // Slot 0 holds the range map, 1 the status drawable ID or null, 2 the sensor's PRG value,
        // 3 a {min, max} pair over the map's values.
        Object[] ret = new Object[4];
        HashMap<String, Float> rangMap = new HashMap<String, Float>();

        String lowStr = SensorReadingType.Low.getName();
        String highStr = SensorReadingType.High.getName();
        // When sum and avg are both non-null the comparisons unbox these limits, so limitMap must
        // hold both the Low and High names.
        Float lowLimit = limitMap.get(lowStr);
        Float highLimit = limitMap.get(highStr);
        Integer status = null;
        // The cast requires the sensor to be a GasSensor; any other type throws
        // ClassCastException.
        GasSensor gasSensor = ((GasSensor)sensor);
        switch (gasSensor){
            case O2:
            case O2_2:
            case O2_3:
            case O2_4:{
                // Oxygen uses a band: sum at or above High or at or below Low is an alarm, and
                // there is no warning state.
                if (sum != null && avg != null) {
                    if (sum >= highLimit) {// alarm
                        rangMap.put(highStr, highLimit);
                        rangMap.put("customHigh", avg);
                        status = R.drawable.alarm;
                    } else if (sum > lowLimit) {
                        rangMap.put(highStr, highLimit);
                        rangMap.put(lowStr, lowLimit);
                        if (avg >= highLimit) {
                            rangMap.put("customHigh", avg);
                            status = R.drawable.alarm;
                        }
                    } else {//alarm
                        // Below the band, avg decides which upper markers are added: High once avg
                        // passes Low, customHigh once it passes High.
                        rangMap.put(lowStr, lowLimit);
                        status = R.drawable.alarm;
                        if (avg > lowLimit)
                            rangMap.put(highStr, highLimit);
                        if (avg > highLimit)
                            rangMap.put("customHigh", avg);
                    }
                } else {
                    rangMap.put(highStr, highLimit);
                    rangMap.put(lowStr, lowLimit);
                }

            }break;


            default:{
                if (sum != null && avg != null) {
                    // Other sensors mirror computeAlarmLevel: sum at or above High is an alarm,
                    // between Low and High a warning that avg at or above High raises to alarm.
                    if (sum >= highLimit) {//alarm
                        status = R.drawable.alarm;
                        rangMap.put(highStr, highLimit);
                        rangMap.put("customHigh", avg);
                    } else if (sum < highLimit && sum >= lowLimit) {
                        rangMap.put(highStr, highLimit);
                        rangMap.put(lowStr, lowLimit);
                        status = R.drawable.warning;
                        if (avg >= highLimit) {
                            rangMap.put("customHigh", avg);
                            status = R.drawable.alarm;
                        }
                    } else if (sum < lowLimit) {
                        // With Low 10, High 20, sum 5 and avg 25 the map holds low 10, customLow
                        // 5, high 20 and customHigh 25, the status is alarm and the span is 5 to
                        // 25.
                        rangMap.put(lowStr, lowLimit);
                        rangMap.put("customLow", sum);
                        if (avg>= lowLimit) {
                            rangMap.put(highStr, highLimit);
                            status = R.drawable.warning;
                        }
                        if (avg >= highLimit) {
                            rangMap.put("customHigh", avg);
                            status = R.drawable.alarm;
                        }
                    }
                } else {
                    // Without sum and avg only the two limits are charted and the status stays
                    // null.
                    rangMap.put(highStr, highLimit);
                    rangMap.put(lowStr, lowLimit);
                }

            }break;
        }

        // Smallest and largest of the charted values, giving the span the range chart must cover.
        Float max = null;
        Float min = null;
        Collection<Float> rangeArray = rangMap.values();
        for (Float f : rangeArray) {
            if (min == null || !(min <= f)) {
                min = f;
            }

            if (max == null || !(max >= f)) {
                max = f;
            }
        }
        ret[0] = rangMap;
        ret[1] = status;
        ret[2] = gasSensor.getPRGValue();
        ret[3] = new Float[]{min, max};
        return ret;
    }
    /**
     * 判断是否有高低阈值的传感器。
     *
     * @param sensorId 传感器ID。
     * @return 返回是否有高低阈值的传感器。
     */
    public static boolean isHighLowAlarmSensorId(final short sensorId) {
        // Returns true for every ID.
        return true;
    }

    /**
     * 判断传感器是否有报警。
     *
     * @return 是否有报警。
     */
    @Override
    public boolean sensorHasAlarm(SensorInfo sensorInfo){
        // True when any record's reading for this sensor was flagged during parsing or by
        // rebuildEventData; records lacking the sensor are skipped.
        final short id = sensorInfo.getSensorID();
        boolean hasAlarm = false;
        for (LogRecord p : mEventDataList) {
            LogRecord.SensorReading s = p.getSensorDataMap().get(id);
            if(s == null){
                continue;
            }
            boolean marked = s.getHasAlarm();
            if (marked) {
                hasAlarm = true;
            }
        }
        return hasAlarm;
    }

    /**
     * Returns 2 as soon as any reading for the ID is at level 2, else 1 if any is at level 1, else
     * 0; records lacking the sensor are skipped.
     */
    public int getSensorAlarmStatus(final short id) {
        boolean foundAlarm = false;
        int warningCount = 0;
        for (LogRecord p : mEventDataList) {
            LogRecord.SensorReading s = p.getSensorDataMap().get(id);
            if (s == null) {
                continue;
            }
            if (s.getAlarmStatus() == 2) {
                foundAlarm = true;
                break;
            } else if (s.getAlarmStatus() == 1) {
                warningCount += 1;
            }
        }
        return foundAlarm ? 2 :
                (warningCount > 0 ? 1 : 0);
    }

    @Override
    public void rebuildEventData(LogHeader eventLogHeader) {
        // A null header leaves the records, status and version unchanged.
        if(eventLogHeader == null){
            return;
        }

        final LogHeadInfo info = (LogHeadInfo)eventLogHeader;
        // Each record must hold a reading for every sensor the header lists, since the looked-up
        // reading is used without a null check.
        for (LogRecord p : mEventDataList) {
            for (SensorData s : info.getSensorInfos()) {
                LogRecord.SensorReading d = p.getSensorDataMap().get(s.getSensorID());
                d.setHasAlarm(LAMEventLogBody.hasAlarm(info, s, d));
                d.setmAlarmStatus(LAMEventLogBody.computeAlarmLevel(info, s, d));
            }
        }
        // Runs after every reading is re-rated, because the overall status is built from those
        // per-reading levels.
        parseEventAlarmStatus(info);
        mVersion = 2;
        return;
    }

    public void parseEventAlarmStatus(LogHeadInfo eventLogHeader) {
        // Rolls the per-sensor levels up the same way getSensorAlarmStatus rolls up readings: any
        // 2 wins, else any 1, else 0.
        boolean foundAlarm = false;
        int warningCount = 0;
        for (SensorData s : eventLogHeader.getSensorInfos()) {
            // The GPS sensor (ID 291) is left out of the log's overall status.
            if (s.getSensorID() == GasSensor.GPS.getPRGValue()) {
                continue;
            }

            final int alarmLevel = getSensorAlarmStatus(s.getSensorID());
            if(alarmLevel == 2){
                foundAlarm = true;
                // An alarm cannot be outranked, so the remaining sensors are not checked.
                break;
            }else if(alarmLevel == 1){
                warningCount++;
            }
        }
        if (foundAlarm) {
            mAlarmStatus = 2;
        } else if (warningCount > 0) {
            mAlarmStatus = 1;
        } else {
            mAlarmStatus = 0;
        }
    }

    public static LAMEventLogBody parseEventData(final LogHeadInfo info, final byte[] totalData) {
        final LAMEventLogBody eventData = new LAMEventLogBody();

        // Records start right after the header; for a Snapshot_4 log a further 8 + 6 = 14 bytes
        // are skipped first.
        int valueOffset = info.getHeaderSize();
        if(info.getMode().getDatalogStartType() == LogMode.DatalogStartType.Snapshot_4){
            valueOffset += (8 + 6);
        }
        eventData.setDateTime(info.getStartTime());
        for (int i = 0; i < info.getRecordNum(); i++) {
            // Records are fixed-size blocks, so record i starts at valueOffset + i * record size;
            // with a 40-byte header and 20-byte records, record 2 starts at byte 80.
            int beginIndex = valueOffset + i * info.getRecord();
            // The 1-based index means a time-based record is stamped one interval after the one
            // before, the first one interval after the start.
            int startIndex = i + 1;
            final LogRecord p = parseEventRecord(eventData, startIndex, info, totalData, beginIndex);
            // Records that fail to parse are dropped, so the list can be shorter than the header's
            // record count.
            if (p != null) {
                eventData.addRecord(p);
            }
        }

        return eventData;
    }

    /**
     * parse byte[] data to event record data
     *
     * @param recordIndex the index of event record
     * @param header      event log header
     * @param data        byte[] to be parsed
     * @param byteStart   parse offset
     * @return the parsed record, or null if the header revision is unknown or parsing failed
     */
    private static LogRecord parseEventRecord(final LAMEventLogBody eventLogBody,
                                              int recordIndex,
                                              final LogHeadInfo header,
                                              final byte[] data, int byteStart) {
        // Revisions 'H' and 'F' are dated from the fixed interval and 'L' from stored timestamps
        // or deltas.
        switch (header.getHeaderRev()) {
            case 'H':
            case 'F':
                try {
                    return parseRecordByTime(eventLogBody, recordIndex, header, data, byteStart);
                } catch (Exception e) {
                    // logged below
                }
                break;
            case 'L':
                try {
                    return parseRecordBySnapshot(eventLogBody, header, data, byteStart);
                } catch (Exception e) {
                    // logged below
                }
                break;
            default:
                // An unknown revision yields null without logging.
                return null;
        }
        // Any exception thrown while decoding an 'H', 'F' or 'L' record ends up here, and the
        // record is dropped rather than aborting the whole log.
        Log.log(Log.LogLevel.ERROR, "LAMEventLogBody", "parseEventRecord Error, " +
                "check recordByteSize byteStart = " + byteStart);
        return null;
    }

    /**
     * Timestamp is start time plus interval seconds times the 1-based record index; at a 60 s
     * interval record 3 falls 180000 ms after the start.
     */
    private static LogRecord parseRecordByTime(final LAMEventLogBody eventLogBody,
                                               int recordIndex, final LogHeadInfo header,
                                               final byte[] data, int byteStart) {
        //unit second
        final long dataTime = header.getStartTime().getTime() + header.getDataLogInterval() * 1000 * (recordIndex);
        final LogRecord p = new LogRecord();
        p.setDateTime(new Date(dataTime));
        fillSensorData(header, data, byteStart, p);
        return p;
    }

    /**
     * parse event log data by log snapshot, each log snapshot line data is composed of "TIMESTAMP" or "Interval"
     *
     * @param header    event log header
     * @param data      byte[] to be parsed
     * @param byteStart parse offset
     * @return the parsed record
     */
    private static LogRecord parseRecordBySnapshot(final LAMEventLogBody eventLogBody, final LogHeadInfo header, final byte[] data, int byteStart) {
        final LogRecord p = new LogRecord();
        // A Snapshot_4 record opens with an 8-byte block checked by validateBytes, then a packed
        // timestamp at offset 8 decoded by decodeDateTime; the sensor data begins 12 bytes into
        // the record.
        if (header.getMode().getDatalogStartType() == LogMode.DatalogStartType.Snapshot_4) {
            byte[] packetFromEdgeDataBytes = ByteUtils.readBytes(data, byteStart, 8);
            ByteUtils.validateBytes(packetFromEdgeDataBytes);

            long dateTime = ByteUtils.readLong(data, byteStart + 8, header.getEndian() == 1);
            p.setDateTime(decodeDateTime(dateTime));
            // decodeDateTime returns null for a zero or out-of-range value, so such a record keeps
            // a null time.
            byteStart += 12;
        }else{
            //unit second
            int interval = 0;
            // The delta is two bytes when the configured interval is above 255 seconds, since one
            // byte cannot hold it, and one byte otherwise.
            if (header.getDataLogInterval() > 255) {
                interval = ByteUtils.readShort(data, byteStart, header.getEndian() == 1);
                byteStart += 2;
            } else {
                interval = ByteUtils.readByte(data, byteStart);
                byteStart += 1;
            }
            // Deltas accumulate across records: deltas of 10, 10 and 20 stamp records 10, 20 and
            // 40 seconds after the start.
            eventLogBody.mWholeOffset += interval;

            final long dataTime = header.getStartTime().getTime() + eventLogBody.mWholeOffset * 1000L;
            p.setDateTime(new Date(dataTime));
        }
        fillSensorData(header, data, byteStart, p);
        return p;
    }

    /**
     * Endian code 1 means little-endian; any other code is read as big-endian.
     */
    public static boolean isLittleEndian(int endian) {
        return endian == 1;
    }

    /**
     * 获取实际数值，避免不精确。
     *
     * @param rawValue     原始Value值
     * @param divideFactor 除以10的幂的因子。
     * @param decimalPoint 取几位小数。
     * @return 实际数值。
     */
    public static float calculateSensorValue(final float rawValue,
                                             final int divideFactor, final int decimalPoint) {
        // Divides by 10^divideFactor and rounds half up to an integer, then divides by
        // 10^decimalPoint; raw 1234 with factors 0 and 2 gives 1234.5, truncated to 1234, then
        // 12.34.
        double value = rawValue / Math.pow(10, divideFactor) + 0.5;
        return (float) ((int) value / Math.pow(10, decimalPoint));
    }

    /**
     * sensorValue 数据解析
     *
     * @param header    event log header
     * @param index     传感器序号
     * @param data      byte[] to be parsed
     * @param byteStart parse offset
     * @return sensorReading 数据
     */
    private static LogRecord.SensorReading buildSensorData(final LogHeadInfo header,
                                                           final int index, final byte[] data,
                                                           int byteStart) {

        // Reading slots hold text: 0 min, 1 avg, 2 max, 3 real, with the decoded trailer codes of
        // those fields in 4, 5, 6 and 8; fields appear in that order, each dataLength bytes, only
        // when the measurement type has them.
        LogRecord.SensorReading sensorReading = new LogRecord.SensorReading();
        final SensorData info = header.getSensorInfos().get(index);
        boolean isLittleEndian = isLittleEndian(header.getEndian());
        String decimalStr = "%." + info.getDecimalPoint() + "f";
        short sensorID = info.getSensorID();
        sensorReading.setID(sensorID);
        if (info.getMeasType().hasMin()) {//General Min
            float realValue = 0;

            long rawValue = ByteUtils.readUnsigned(data, byteStart, info.getDataLength(), isLittleEndian);
            // GPS min and avg fields are read as a raw float and stored unscaled and unformatted.
            if (GasSensor.fromPRGValue(sensorID) != GasSensor.GPS) {
                realValue = calculateSensorValue(rawValue, info.getDevideFactor(), info.getDecimalPoint());
            } else {
                realValue = ByteUtils.readFloat(data, byteStart);
            }
            // The trailer code is decoded from the same bytes as the value and stored whatever the
            // value turns out to be.
            sensorReading.pushValue(4,
                    String.valueOf(TrailerCodeDecoder.decodeCode(
                            ByteUtils.readBytes(data, byteStart, info.getDataLength()), isLittleEndian, true)));
            boolean isFFTrailer = TrailerCodeDecoder.isFfTrailer(
                    ByteUtils.readBytes(data, byteStart, info.getDataLength()), isLittleEndian );
            // Bytes carrying the FF trailer store the N/A resource string instead of a number.
            if (isFFTrailer) {
                sensorReading.pushValue(0,
                        MCSApplication.getInstance().getString(R.string.na_value_min_max));
            } else if (GasSensor.fromPRGValue(sensorID) != GasSensor.GPS) {
                sensorReading.pushValue(0, String.format(Locale.ENGLISH, decimalStr, realValue));
            } else {
                sensorReading.pushValue(0, String.valueOf(realValue));

            }

            // Each present field advances the cursor by one data length, which keeps the next
            // field aligned.
            byteStart += info.getDataLength();
        }
        if (info.getMeasType().hasAVG()) {//AVG
            float realValue = 0;

            long rawValue = ByteUtils.readUnsigned(data, byteStart, info.getDataLength(), isLittleEndian);
            if (GasSensor.fromPRGValue(sensorID) != GasSensor.GPS) {
                realValue = calculateSensorValue(rawValue, info.getDevideFactor(), info.getDecimalPoint());
            } else {
                realValue = ByteUtils.readFloat(data, byteStart);
            }
            sensorReading.pushValue(5,
                    String.valueOf(TrailerCodeDecoder.decodeCode(
                            ByteUtils.readBytes(data, byteStart, info.getDataLength()), isLittleEndian, true)));
            boolean isFFTrailer = TrailerCodeDecoder.isFfTrailer(
                    ByteUtils.readBytes(data, byteStart, info.getDataLength()), isLittleEndian );

            if (isFFTrailer) {
                sensorReading.pushValue(1, MCSApplication.getInstance().getString(R.string.na_value_min_max));
            } else if (GasSensor.fromPRGValue(sensorID) != GasSensor.GPS) {
                sensorReading.pushValue(1, String.format(Locale.ENGLISH, decimalStr, realValue));
            } else {
                sensorReading.pushValue(1, String.valueOf(realValue));

            }
            byteStart += info.getDataLength();
        }
        if (info.getMeasType().hasMax()) {//MAX
            long rawValue = ByteUtils.readUnsigned(data, byteStart, info.getDataLength(), isLittleEndian);
            final float realValue = calculateSensorValue(rawValue, info.getDevideFactor(), info.getDecimalPoint());
            sensorReading.pushValue(6,
                    String.valueOf(TrailerCodeDecoder.decodeCode(
                            ByteUtils.readBytes(data, byteStart, info.getDataLength()), isLittleEndian, true)));
            // For sensor ID 0x123 the max slot holds a count read as an unsigned 16-bit word
            // rather than the scaled value.
            if (info.getSensorID() == 0x123) {

                // low 15 bits hold the count, bit 15 flags a failure
                int rawValue2 = ByteUtils.readUnsignedShort(data, byteStart, isLittleEndian);

                final int introNum = (rawValue2 & 0x7fff);
                // Raw 0x0005 gives "5"; 0x8005 has bit 15 set and gives "N/A", as does 13 or more.
                final boolean tmpNoFailure = !(((rawValue2 & 0x8000) >> 15) > 0);
                if (tmpNoFailure && (introNum >= 0 && introNum <= 12)) {// 12 maximum introduction number.
                    sensorReading.pushValue(2, String.valueOf(introNum));
                } else { //failure
                    sensorReading.pushValue(2,"N/A");
                }

            } else {
                boolean isFFTrailer = TrailerCodeDecoder.isFfTrailer(
                        ByteUtils.readBytes(data, byteStart, info.getDataLength()), isLittleEndian );

                if (isFFTrailer) {
                    sensorReading.pushValue(2, MCSApplication.getInstance().getString(R.string.na_value_min_max));
                } else {
                    sensorReading.pushValue(2, String.format(Locale.ENGLISH, decimalStr, realValue));
                }
            }
            byteStart += info.getDataLength();
        }
        // The real value is the last field, so the cursor is not advanced after it.
        if (info.getMeasType().hasReal()) {// Real Value
            long rawValue = ByteUtils.readUnsigned(data, byteStart, info.getDataLength(), isLittleEndian);
            final float realValue = calculateSensorValue(rawValue, info.getDevideFactor(), info.getDecimalPoint());
            sensorReading.pushValue(8,
                    String.valueOf(TrailerCodeDecoder.decodeCode(
                            ByteUtils.readBytes(data, byteStart, info.getDataLength()), isLittleEndian, true)));
            boolean isFFTrailer = TrailerCodeDecoder.isFfTrailer(
                    ByteUtils.readBytes(data, byteStart, info.getDataLength()), isLittleEndian );
            if (isFFTrailer) {
                sensorReading.pushValue(3, MCSApplication.getInstance().getString(R.string.na_value_min_max));
            } else {
                sensorReading.pushValue(3, String.format(Locale.ENGLISH, decimalStr, realValue));
            }
        }
        // Rating here uses the header's limits and mode; rebuildEventData reruns the same two
        // calls on stored readings.
        sensorReading.setHasAlarm(LAMEventLogBody.hasAlarm(header, info, sensorReading));
        sensorReading.setmAlarmStatus(LAMEventLogBody.computeAlarmLevel(header, info, sensorReading));
        return sensorReading;
    }

    /**
     * The 8 bytes data will be transformed to date. This is the date at which the data was collected
     *
     * @param packedDateBytes data bytes to be transformed to date
     * @return date the data was collected
     */
    private static Date decodeDateTime(final long packedDateBytes) {
        // A zero value means no timestamp.
        if (packedDateBytes == 0) {
            return null;
        }
        // Year-MM-DD HH:MM:SS packed data format
        int ss = (int) ((packedDateBytes & 0x3f));
        // Bit layout from the low end: seconds 0-5, minutes 6-11, hours 12-16, day 17-21, month
        // 22-25, year offset 26-31.
        int mm = (int) ((packedDateBytes & 0xfc0) >>> 6);
        int hh = (int) ((packedDateBytes & 0x1f000) >>> 12);
        int DD = (int) ((packedDateBytes & 0x3e0000) >>> 17);
        int MM = (int) ((packedDateBytes & 0x3c00000)
                >>> 22);
        int YY = (int) ((packedDateBytes & 0xFC000000)
                >>> 26);
        // Date counts years from 1900 and months from 0, so 100 + YY is YY years after 2000 and MM
        // - 1 turns the 1-based month into Date's.
        Date date = new Date(100 + YY, MM - 1, DD, hh, mm, ss);
        // check
        if (!(YY >= 0 && YY <= 63) || !(MM >= 1 && MM <= 12) || !(DD >= 1 && DD <= 31)
                || !(hh >= 0 && hh <= 23)
                || !(mm >= 0 && mm <= 59) || !(ss >= 0 && ss <= 59)) {
            return null;
        }

        // A year offset of 0 is treated as no timestamp even when the other fields are in range.
        if (YY == 0) {
            return null;
        }
        return date;
    }

    /**
     * parse data of each sensor to read and fill in the record
     *
     * @param eventLogHeader sensor event log header
     * @param totalData      event record data byte[]
     * @param byteStart      start position
     * @param record         record to fill
     */
    private static void fillSensorData(final LogHeadInfo eventLogHeader, final byte[] totalData,
                                       int byteStart, final LogRecord record) {
        // Every record takes the header's index.
        record.setIndex(eventLogHeader.getIndex());

        for (int i = 0; i < eventLogHeader.getSenNum(); i++) {
            SensorData info = eventLogHeader.getSensorInfos().get(i);
            // Each sensor is given dataLength times its measurement count in bytes, and the cursor
            // moves by that amount whatever buildSensorData reads, keeping the next sensor
            // aligned.
            int skipByte = info.getDataLength() * info.getMeasType().getMeasTypeCount();
            final LogRecord.SensorReading s = buildSensorData(eventLogHeader, i, totalData, byteStart);
            record.addSensorData(s);
            byteStart += skipByte;
        }
    }


    /**
     * 增加新的EventData数据。
     *
     * @param eventData eventData数据。
     */
    public void addRecord(final LogRecord eventData) {
        // Records are kept in the order added, which is the order getEdgeMeasTypeVal scans them.
        mEventDataList.add(eventData);
    }

    @Override
    public ArrayList<LogRecord> getEventDataList() {
        // Returns the internal list itself, so changes made through it change this body's records.
        return mEventDataList;
    }


    /**
     * Value是否有告警状态。0：正常；1：warining；2：alarm。
     *
     * @return Value是否有告警状态
     */
    @Override
    public int getAlarmStatus() {
        // Stays 0 until parseEventAlarmStatus or setAlarmStatus runs; parseEventData does not set
        // it.
        return mAlarmStatus;
    }

    /**
     * 获取report的版本号。
     *
     * @return report的版本号。
     */
    @Override
    public int getVersion(){
        // Always 2, whether freshly built or after rebuildEventData.
        return mVersion;
    }

    /**
     * Start time taken from the header, not the first record's time.
     */
    public Date getDateTime() { return mDateTime; }
    /**
     * Takes any int, with no check that it is 0, 1 or 2.
     */
    public void setAlarmStatus(final int alarmStatus) {
        mAlarmStatus = alarmStatus;
    }
    /**
     * parseEventData sets this to the header's start time.
     */
    public void setDateTime(Date dt){
        mDateTime = dt;
    }
}
