/*
 * Turns a raw event datalog byte buffer into timed records of per-sensor readings, then grades
 * them into warning and alarm levels for display. parseEventData walks fixed-length records after
 * the header. It picks a timing scheme from the header revision, then parseSensorData decodes each
 * sensor's min, average, max and current slots into formatted strings. computeAlarmLevel then
 * grades each sensor reading as 0, 1 or 2. getSensorAlarmStatus and parseEventAlarmStatus roll
 * those levels up to the sensor and to the whole log. The header-delta timing keeps a running
 * offset on the instance, so one instance must be filled by a single in-order parse.
 */
package com.honeywell.his.ha.dc.c.c.d.rae;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.core.device.Sensor;
import com.honeywell.his.ha.dc.command2.GasSensor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class AreaEventData implements LogData
{
    private static final long serialVersionUID = 9876543210L;
    /**
     * Set to the header's start time by parseEventData.
     */
    private Date mDateTime;

    /**
     * Log-wide level written by parseEventAlarmStatus: 2 when any checked sensor alarms, 1 when
     * any only warns, else 0.
     */
    private int mAlarmStatus;

    /**
     * Running sum of per-record time deltas in seconds, used only by createHeaderRecord while
     * parsing.
     */
    private int mWholeOffset = 0;

    /**
     * Records in buffer order; records that failed to parse are not added.
     */
    private ArrayList<EventRecord> mEventDataList = new ArrayList<>();

    /**
     * rebuildEventData also sets this to 2 after regrading.
     */
    private int mVersion = 2;

    public void addRecord(EventRecord record)
    {
        mEventDataList.add(record);
    }

    @Override
    public int getAlarmStatus()
    {
        return mAlarmStatus;
    }

    public Date getDateTime()
    {
        return mDateTime;
    }

    /**
     * measType 0, 1 and 2 select the min, average and max of the current slot over all records.
     * Min and max carry the time of the first record reaching that extreme, since later equal
     * values do not replace it; the average carries no time. Records lacking the sensor or holding
     * the inhibit string are skipped. Any other measType, or no usable value, gives "N/A" for the
     * motion sensor and "Not available" otherwise.
     */
    public String getEdgeMeasTypeVal(LogMode.DiagnosticOrNormal diagnosticOrNormal, short sensorID, int measType, int decimalPoint)
    {
        // Builds a format such as "%.2f" when decimalPoint is 2.
        String pattern = "%." + decimalPoint + "f";
        String rst = "";
        int count = 0;
        float max = 0, min = 0, avg = 0;
        boolean hasValue = false;
        // Scans every record, so a min or max tie keeps the earliest record's time.
        for (EventRecord record : mEventDataList)
        {
            EventRecord.SensorData sensorData = record.getSensorDataMap().get(sensorID);
            String value = null;

            if (sensorData == null)
            {
                continue; // log list data wrong  sensorData may be null
            }
            if (diagnosticOrNormal == LogMode.DiagnosticOrNormal.Normal_0)
            {
                // Both modes read slot 3, which parseSensorData fills with the current reading.
                value = sensorData.getValue(3);
            }
            else
            {
                value = sensorData.getValue(3);
            }
            if ((value == null) || MCSApplication.getInstance().getString(R.string.inhibit).equals(value))
            {
                continue;
            }

            float sensorValue = Float.valueOf(value);
            if (measType == 0)
            {
                // !hasValue makes the first usable value the starting min even though min starts at 0.
                if ((min == 0 && !hasValue) || sensorValue < min)
                {
                    min = sensorValue;
                    rst = DateUtils.formatDate(DateUtils.getDateFormat(), record.getDateTime());
                    hasValue = true;
                }
            }
            else if (measType == 1)
            {
                // Average example: 1.0, 2.0 and 4.0 sum to 7.0 over count 3, and with decimalPoint
                // 1 this prints "2.3".
                avg += sensorValue;
                ++count;
                hasValue = true;
            }
            else if (measType == 2)
            {
                if ((max == 0 && !hasValue) || sensorValue > max)
                {
                    max = sensorValue;
                    rst = DateUtils.formatDate(DateUtils.getDateFormat(), record.getDateTime());
                    hasValue = true;
                }
            }
        }
        // hasValue is only set inside the three measType branches, so it being true means measType
        // was 0, 1 or 2.
        if (hasValue)
        {
            if (measType == 1)
            {
                // count is at least 1 here because hasValue was set alongside ++count.
                return String.format(Locale.ENGLISH, pattern, avg / count);
            }
            else if (measType == 2)
            {
                // Max example: values 5.00 then 7.00 then 7.00 give "7.00 " followed by the second
                // record's formatted time.
                return String.format(Locale.ENGLISH, pattern, max) + " " + rst;
            }
            else if (measType == 0)
            {
                return String.format(Locale.ENGLISH, pattern, min) + " " + rst;
            }
        }
        else
        {
            if (sensorID == GasSensor.MOTION.getPRGValue()
                    || sensorID == GasSensor.MOTION.getPRGValue())
            {
                return "N/A";
            }
            else
            {
                return "Not available";
            }
        }
        return rst;
    }

    @Override
    public ArrayList<EventRecord> getEventDataList()
    {
        return mEventDataList;
    }

    /**
     * Builds the marks drawn on a sensor's range chart from the location limits and the observed
     * min and max. The result holds four entries: the mark map, the warning image id or null, the
     * sensor's PRG value, and the lowest and highest mark values. sensorType must be a GasSensor,
     * because it is cast. When min and max are both given, locationMap must hold the High and Low
     * names, because the comparisons unbox those entries.
     */
    @Override
    public Object[] getRangeMapAndAlarmStatus(HashMap<String, Float> locationMap, Float min, Float max, Sensor sensorType)
    {
        //locationMap contains : LL,L,H
        Object[] result = new Object[4];
        Map<String, Float> rangeMap = new HashMap<String, Float>();
        String LLname = SensorInfo.LowLow.getName();
        String LName = SensorInfo.Low.getName();
        String HName = SensorInfo.High.getName();

        Float locationMapLL = locationMap.get(LLname);
        Float locationMapL = locationMap.get(LName);
        Float locationMapH = locationMap.get(HName);
        Integer imgID = null;
        // The four oxygen sensor variants use the O2 rules; every other sensor uses the rules
        // below.
        if (((GasSensor) sensorType) == GasSensor.O2
                || (((GasSensor) sensorType) == GasSensor.O2_2)
                || (((GasSensor) sensorType) == GasSensor.O2_3)
                || (((GasSensor) sensorType) == GasSensor.O2_4))
        {
            if (min != null && max != null)
            {
                // O2 example with H 23.5 and L 19.5: a min of 24 only marks High and the observed
                // max, and shows red.
                if (min >= locationMapH)
                {
                    rangeMap.put(HName, locationMapH);
                    rangeMap.put("customHigh", max);
                    imgID = R.drawable.red_triangle;
                }
                else if ((min < locationMapH) && (min > locationMapL))
                {
                    rangeMap.put(HName, locationMapH);
                    rangeMap.put(LName, locationMapL);
                    if (max >= locationMapH) // customHigh >high
                    {
                        rangeMap.put("customHigh", max);
                        imgID = R.drawable.red_triangle;
                    }
                }
                else if (min <= locationMapL)
                {
                    rangeMap.put(LName, locationMapL);
                    imgID = R.drawable.red_triangle;
                    if (max > locationMapL)
                    {
                        rangeMap.put(HName, locationMapH);
                    }
                    if (max > locationMapH)
                    {
                        rangeMap.put("customHigh", max);
                    }
                }
            }
            else
            {
                // With no observed range, only the two limits are drawn and the image stays null.
                rangeMap.put(HName, locationMapH);
                rangeMap.put(LName, locationMapL);
            }
        }
        else
        {
            // Non-O2 example with L 50 and H 100: min 60 and max 80 give orange, and min 60 and
            // max 120 give red with customHigh 120.
            if (min != null && max != null)
            {
                if (min >= locationMapH)
                {
                    imgID = R.drawable.red_triangle;
                    rangeMap.put(HName, locationMapH);
                    rangeMap.put("customHigh", max);
                }
                else if ((min < locationMapH) && (min >= locationMapL))
                {
                    rangeMap.put(HName, locationMapH);
                    rangeMap.put(LName, locationMapL);

                    imgID = R.drawable.orange_triangle;

                    if (max >= locationMapH)
                    {
                        rangeMap.put("customHigh", max);
                        imgID = R.drawable.red_triangle;
                    }
                }
                else if (min < locationMapL)
                {
                    rangeMap.put(LName, locationMapL);
                    rangeMap.put("customLow", min);

                    if (max >= locationMapL)
                    {
                        rangeMap.put(HName, locationMapH);
                        imgID = R.drawable.orange_triangle;
                    }
                    if (max >= locationMapH)
                    {
                        rangeMap.put("customHigh", max);
                        imgID = R.drawable.red_triangle;
                    }
                }
            }
            else
            {
                rangeMap.put(HName, locationMapH);
                rangeMap.put(LName, locationMapL);
            }
        }
        // Scans all marks for the smallest and largest values; both stay null when the map is
        // empty.
        Float locationMapMin = null;
        Float locationMapMax = null;
        Iterator it = rangeMap.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry) it.next();
            // The negated test replaces the current bound when the entry is smaller, and also when
            // the comparison is false for another reason, such as NaN.
            if (locationMapMin == null || !(locationMapMin <= (Float) entry.getValue()))
            {
                locationMapMin = (Float) entry.getValue();
            }
            if (locationMapMax == null || !(locationMapMax >= (Float) entry.getValue()))
            {
                locationMapMax = (Float) entry.getValue();
            }
        }

        // Callers read the result by position, so this order must be kept.
        result[0] = rangeMap;
        result[1] = imgID;
        result[2] = ((GasSensor) sensorType).getPRGValue();
        result[3] = new Float[] {locationMapMin, locationMapMax};
        return result;
    }

    /**
     * Rolls one sensor's per-record levels up to its worst level: 2 stops the scan at the first
     * alarm, and otherwise any 1 gives 1. Records without that sensor are ignored, so a sensor
     * absent everywhere gives 0.
     */
    public int getSensorAlarmStatus(short sensorID)
    {
        boolean alarmFound = false;
        int warningNum = 0;
        for (EventRecord record : mEventDataList)
        {
            EventRecord.SensorData sensorData = record.getSensorDataMap().get(sensorID);
            if(sensorData == null){
                continue; // log list data wrong sensorData may be null
            }
            if (sensorData.getAlarmStatus() == 2)
            {
                alarmFound = true;
                break;
            }
            else if (sensorData.getAlarmStatus() == 1)
            {
                warningNum++;
            }
        }
        return alarmFound ? 2 : (warningNum > 0 ? 1 : 0);
    }

    @Override
    public int getVersion()
    {
        return mVersion;
    }

    /**
     * Grades one decoded reading as 0 (normal), 1 (warning) or 2 (alarm) against the sensor's
     * limits. It reads the display strings that parseSensorData stored, so it must run after all
     * slots are filled. Inhibited or missing values and limits give 0.
     */
    private static int computeAlarmLevel(EventLogHeadInfo logHeader, SensorReading sensorInfo, EventRecord.SensorData sensorData)
    {
        short sensorID = sensorData.getID();
        int alarmLevel = 0;

        String noData = MCSApplication.getInstance().getString(R.string.inhibit);

        // These listed ids are graded 0 without looking at their data.
        if (sensorID == 291
            || sensorID == 287
            || sensorID == 288
            || sensorID == 282
            || sensorID == 283)
        {
            // these sensors never report an alarm level
            return alarmLevel;
        }
        else if (sensorID == 546)
        {
            // Sensor 546 stores a level name, not a number, and the grade follows that name.
            String levelName = null;
            // In normal mode the first slot that is non-null and not "N/A" wins, tried in the
            // order min, current, average, max. Diagnostic mode uses only the current slot.
            if (logHeader.getMode().getDiagnosticOrNormal() == LogMode.DiagnosticOrNormal.Normal_0)
            {
                levelName = sensorData.getValue(0);
                if (levelName == null || levelName.equals("N/A"))
                {
                    levelName = sensorData.getValue(3);
                }
                if (levelName == null || levelName.equals("N/A"))
                {
                    levelName = sensorData.getValue(1);
                }
                if (levelName == null || levelName.equals("N/A"))
                {
                    levelName = sensorData.getValue(2);
                }
            }
            else
            {
                levelName = sensorData.getValue(3);
            }
            if (levelName == null)
            {
                return 0;
            }
            // Super_Alarm and Worker_Down names both grade 2.
            if (levelName.equals(AlarmLevel.Super_Alarm.getName()) || levelName.equals(AlarmLevel.Worker_Down.getName()))
            {
                return 2;
            }
            else if (levelName.equals(AlarmLevel.Warning.getName()))
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }
        // O2 is graded against three limits, because a low reading is the dangerous side.
        if (GasSensor.isO2Sensor(sensorID))
        {
            String strLow = sensorInfo.getSensorReadingMapVal(SensorInfo.Low);
            String strHigh = sensorInfo.getSensorReadingMapVal(SensorInfo.High);
            String strLowLow = sensorInfo.getSensorReadingMapVal(SensorInfo.LowLow);
            String value = null;

            if (logHeader.getMode().getDiagnosticOrNormal() == LogMode.DiagnosticOrNormal.Normal_0)
            {
                value = sensorData.getValue(0);
                if (value == null || value.equals("N/A"))
                {
                    value = sensorData.getValue(3);
                }
                if (value == null || value.equals("N/A"))
                {
                    value = sensorData.getValue(1);
                }
                if (value == null || value.equals("N/A"))
                {
                    value = sensorData.getValue(2);
                }
            }
            else
            {
                value = sensorData.getValue(3);
            }
            // The inhibit string marks a sentinel reading or limit; any such input leaves the
            // grade at 0.
            if (strLow == null || strHigh == null || value == null || strLowLow == null
                || noData.equals(strLow) || noData.equals(strHigh) || noData.equals(value))
            {
                return alarmLevel;
            }


            float lowLimit = Float.parseFloat(strLow);
            float highLimit = Float.parseFloat(strHigh);
            float lowLowLimit = Float.parseFloat(strLowLow);

            float v = Float.valueOf(value);

            // O2 example with High 23.5, Low 19.5 and LowLow 18: 21 gives 0, 24 gives 1, 19 gives
            // 1, and 17, at or under LowLow, gives 2.
            if (v >= highLimit || (v <= lowLimit && v > lowLowLimit))
            {
                alarmLevel = 1;
            }
            else if (v < highLimit && v > lowLimit)
            {
                alarmLevel = 0;
            }
            else
            {
                alarmLevel = 2;
            }
        }
        else if (isHighLowAlarmSensorId(sensorID))
        {
            // isHighLowAlarmSensorId is true for every id, so every sensor not handled above is
            // graded here.
            String strLow = sensorInfo.getSensorReadingMapVal(SensorInfo.Low);
            String strHigh = sensorInfo.getSensorReadingMapVal(SensorInfo.High);

            String value = null;
            // Normal mode prefers the max slot first, then current, average and min, which differs
            // from the O2 order above.
            if (logHeader.getMode().getDiagnosticOrNormal() == LogMode.DiagnosticOrNormal.Normal_0)
            {
                value = sensorData.getValue(2);
                if (value == null || value.equals("N/A"))
                {
                    value = sensorData.getValue(3);
                }
                if (value == null || value.equals("N/A"))
                {
                    value = sensorData.getValue(1);
                }
                if (value == null || value.equals("N/A"))
                {
                    value = sensorData.getValue(0);
                }
            }
            else
            {
                value = sensorData.getValue(3);
            }
            if (strLow == null || strHigh == null || value == null
                || noData.equals(strLow) || noData.equals(strHigh) || noData.equals(value))
            {
                return alarmLevel;
            }

            float lowLimit = Float.parseFloat(strLow);
            float highLimit = Float.parseFloat(strHigh);

            float v = Float.valueOf(value);

            // Example with Low 50 and High 100: 120 gives 2, 60 gives 1, and 10 stays 0.
            if (v >= highLimit)
            {
                alarmLevel = 2;
            }
            else if (v >= lowLimit && v < highLimit)
            {
                alarmLevel = 1;
            }

        }
        return alarmLevel;
    }

    /**
     * Returns true for any id.
     */
    public static boolean isHighLowAlarmSensorId(short sensorID)
    {
        return true;
    }

    /**
     * An endian code of 1 means little-endian; every other value is read as big-endian.
     */
    public static boolean isLittleEndian(int endian)
    {
        return endian == 1;
    }

    /**
     * Any non-zero grade from computeAlarmLevel counts as an alarm, so warnings set this flag too.
     */
    private static boolean hasAlarm(EventLogHeadInfo logHeader, SensorReading sensorInfo, EventRecord.SensorData sensorData)
    {
        return computeAlarmLevel(logHeader, sensorInfo, sensorData) != 0;
    }

    /**
     * Picks a timing scheme from the header revision: 'H' spaces records by the fixed interval,
     * and 'L' reads a time field stored in each record. Any other revision returns null. Any
     * exception while decoding is logged and also gives null, and parseEventData drops null
     * records.
     */
    private static EventRecord parseEventRecord(AreaEventData eventData, int index, EventLogHeadInfo eventHead, byte[] recBuf, int startIndex)
    {
        char headerRev = eventHead.getHeaderRev();
        EventRecord eventRecord = null;

        try
        {
            if (headerRev ==  'H')
            {
                eventRecord = createIntervalRecord(eventData, index, eventHead, recBuf, startIndex);
            }
            else if (headerRev == 'L')
            {
                eventRecord = createHeaderRecord(eventData, eventHead, recBuf, startIndex);
            }
        }
        catch (Exception e)
        {
            Log.log(Log.LogLevel.ERROR, "AreaRAEEventBody", "parseEventRecord Error, check recordByteSize byteStart = " + startIndex);
            return null;
        }
        return eventRecord;
    }

    // scales the raw reading down by the divide factor, rounds it and shifts it by the decimal point
    public static float calculateSensorValue(float rawValue, int divideFactor, int decimalPoint)
    {
        // Example: raw 12345 with divideFactor 1 and decimalPoint 2 gives 12345 / 10 + 0.5 = 1235,
        // truncated to 1235, then 1235 / 100 = 12.35. The raw input is unsigned, so the int
        // truncation rounds half up.
        return (float) ((int) (rawValue / Math.pow(10.0, divideFactor) + 0.5) / Math.pow(10.0, decimalPoint));
    }

    // parse one band sensor data
    private static EventRecord.SensorData parseSensorData(EventLogHeadInfo logHeader, int index, byte[] recBuf, int recPos)
    {
        // Display slots 0 to 3 hold min, average, max and current text; slots 4, 5, 6 and 8 hold
        // the matching sentinel codes.
        EventRecord.SensorData sensorData = new EventRecord.SensorData();
        SensorReading sensorInfo = logHeader.getSensorInfos().get(index);
        short sensorID = sensorInfo.getSensorID();
        boolean littleEndian = isLittleEndian(logHeader.getEndian());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("%.").append(sensorInfo.getDecimalPoint()).append("f"); // display format

        sensorData.setID(sensorID); // parse sensor id

        // Values sit back to back in the order min, average, max, current, each taking
        // getDataLength bytes, and only the kinds the measurement type declares are present.
        if (sensorInfo.getMeasType().hasMin())
        {
            // Min value
            long rawValue = ByteUtils.readUnsigned(recBuf, recPos, sensorInfo.getDataLength(), littleEndian);
            float value = 0f;
            // GPS min and average are read directly as floats, not scaled from unsigned integers.
            if (GasSensor.fromPRGValue(sensorID) != GasSensor.GPS)
            {
                value = calculateSensorValue(rawValue, sensorInfo.getDevideFactor(), sensorInfo.getDecimalPoint());
            }
            else
            {
                value = ByteUtils.readFloat(recBuf, recPos);
            }
            sensorData.pushValue(4, String.valueOf(SentinelValues.getSentinelCode(ByteUtils.subBytes(recBuf, recPos, sensorInfo.getDataLength()), littleEndian, true))); // sentinel code of the raw min value is stored in 4
            // A sentinel raw pattern shows the inhibit string instead of a number, and
            // computeAlarmLevel relies on that string to skip grading.
            if (SentinelValues.isSentinelValue(ByteUtils.subBytes(recBuf, recPos, sensorInfo.getDataLength()), littleEndian, true))
            {
                sensorData.pushValue(0, MCSApplication.getInstance().getString(R.string.inhibit));
            }
            else if (GasSensor.fromPRGValue(sensorID) != GasSensor.GPS)
            {
                sensorData.pushValue(0, String.format(Locale.ENGLISH, stringBuilder.toString(), value));
            }
            else
            {
                sensorData.pushValue(0, String.valueOf(value));
            }
            // Advances to the next present value; the current value is last, so it does not
            // advance.
            recPos += sensorInfo.getDataLength();
        }
        if (sensorInfo.getMeasType().hasAVG())
        {
            // AVG value
            long rawValue = ByteUtils.readUnsigned(recBuf, recPos, sensorInfo.getDataLength(), littleEndian);
            float value = 0f;
            if (GasSensor.fromPRGValue(sensorID) != GasSensor.GPS)
            {
                value = calculateSensorValue(rawValue, sensorInfo.getDevideFactor(), sensorInfo.getDecimalPoint());
            }
            else
            {
                value = ByteUtils.readFloat(recBuf, recPos);
            }
            sensorData.pushValue(5, String.valueOf(SentinelValues.getSentinelCode(ByteUtils.subBytes(recBuf, recPos, sensorInfo.getDataLength()), littleEndian, true))); // sentinel code of the raw average value is stored in 5
            if (SentinelValues.isSentinelValue(ByteUtils.subBytes(recBuf, recPos, sensorInfo.getDataLength()), littleEndian, true))
            {
                sensorData.pushValue(1, MCSApplication.getInstance().getString(R.string.inhibit));
            }
            else if (GasSensor.fromPRGValue(sensorID) != GasSensor.GPS)
            {
                sensorData.pushValue(1, String.format(Locale.ENGLISH, stringBuilder.toString(), value));
            }
            else
            {
                sensorData.pushValue(1, String.valueOf(value));
            }
            recPos += sensorInfo.getDataLength();
        }
        if (sensorInfo.getMeasType().hasMax())
        {
            // Max value
            long rawValue = ByteUtils.readUnsigned(recBuf, recPos, sensorInfo.getDataLength(), littleEndian);
            float value = calculateSensorValue(rawValue, sensorInfo.getDevideFactor(), sensorInfo.getDecimalPoint());
            sensorData.pushValue(6, String.valueOf(SentinelValues.getSentinelCode(ByteUtils.subBytes(recBuf, recPos, sensorInfo.getDataLength()), littleEndian, true))); // sentinel code of the raw max value is stored in 6
            // For sensor 291 the max slot holds a flag word, not a scaled reading.
            if (sensorInfo.getSensorID() == 291)
            {
                int v = ByteUtils.readInt(recBuf, recPos, littleEndian);
                // Bit 15 clear means the value may be shown, and the low 15 bits must be 0 to 12.
                // For example 0x0005 gives "5", while 0x8005 or 13 gives "N/A".
                boolean canShow = (v & 0x8000) == 0;
                v = v & 0x7fff;
                if (canShow && v >= 0 && v <= 12)
                {
                    sensorData.pushValue(2, String.valueOf(v));
                }
                else
                {
                    sensorData.pushValue(2, "N/A");
                }
            }
            else if (SentinelValues.isSentinelValue(ByteUtils.subBytes(recBuf, recPos, sensorInfo.getDataLength()), littleEndian, true))
            {
                sensorData.pushValue(2, MCSApplication.getInstance().getString(R.string.inhibit));
            }
            else
            {
                sensorData.pushValue(2, String.format(Locale.ENGLISH, stringBuilder.toString(), value));
            }
            recPos += sensorInfo.getDataLength();
        }
        if (sensorInfo.getMeasType().hasReal())
        {
            // Current value
            long rawValue = ByteUtils.readUnsigned(recBuf, recPos, sensorInfo.getDataLength(), littleEndian);
            float value = calculateSensorValue(rawValue, sensorInfo.getDevideFactor(), sensorInfo.getDecimalPoint());
            sensorData.pushValue(8, String.valueOf(SentinelValues.getSentinelCode(ByteUtils.subBytes(recBuf, recPos, sensorInfo.getDataLength()), littleEndian, true))); // sentinel code of the raw current value is stored in 8
            if (SentinelValues.isSentinelValue(ByteUtils.subBytes(recBuf, recPos, sensorInfo.getDataLength()), littleEndian, true))
            {
                sensorData.pushValue(3, MCSApplication.getInstance().getString(R.string.inhibit));
            }
            else
            {
                sensorData.pushValue(3, String.format(Locale.ENGLISH, stringBuilder.toString(), value));
            }
        }

        // Grading must follow the slot filling above, because both calls read the stored strings.
        sensorData.setHasAlarm(hasAlarm(logHeader, sensorInfo, sensorData));
        sensorData.setmAlarmStatus(computeAlarmLevel(logHeader,sensorInfo,sensorData));
        return sensorData;
    }

    /**
     * Unpacks a time word with seconds in bits 0-5, minutes in 6-11, hours in 12-16, day in 17-21,
     * month in 22-25 and the year offset from bit 26 up. A zero word gives null.
     */
    private static Date parseDateTime(long timeVal)
    {
        if (timeVal == 0)
        {
            return null;
        }
        int ss = (int) (timeVal & (0x3f));
        int mi = (int) ((timeVal & (0x3f << 6)) >>> 6);
        int hh = (int) ((timeVal & (0x1f << 12)) >>> 12);
        int dd = (int) ((timeVal & (0x1f << 17)) >>> 17);
        int ms = (int) ((timeVal & (0x0f << 22)) >>> 22);
        int yy = (int) ((timeVal & 0xFFFFFFFFFC000000L) >>> 26);

        // Date counts years from 1900 and months from 0, so a year field of 5 and month field of 3
        // mean March 2005.
        Date rtcTime = new Date(yy + 100, ms-1, dd, hh, mi, ss);


        // Out-of-range fields give null. Year field 0 is also rejected below, so only 2001 to 2063
        // pass.
        if (yy < 0 || yy > 63 || ms < 1 || ms > 12 || dd < 1 || dd > 31 || hh < 0 || hh > 23 || mi < 0 || mi > 59 || ss < 0 || ss > 59)
        {
            return null;
        }
        if (yy == 0)
        {
            return null;
        }
        else
        {
            return rtcTime;
        }
    }

    /**
     * Each sensor's block follows the previous one in the header's sensor order and takes
     * dataLength times the count of its measurement kinds. For example, two 2-byte sensors with
     * three kinds each occupy 6 bytes apiece.
     */
    private static void fillSensorValues(EventLogHeadInfo logHeader, byte[] recBuf, int recPos, EventRecord eventRecord)
    {
        // Every record gets the header's index, not its own position.
        eventRecord.setIndex(logHeader.getIndex());
        for (int i = 0; i < logHeader.getSenNum(); i++)
        {
            SensorReading sensorInfo = logHeader.getSensorInfos().get(i);
            int sensorByteLen = sensorInfo.getDataLength() * sensorInfo.getMeasType().getMeasTypeCount();
            EventRecord.SensorData sensorData = parseSensorData(logHeader, i, recBuf, recPos);

            recPos += sensorByteLen;
            eventRecord.addSensorData(sensorData);
        }
    }

    /**
     * Records start right after the header, plus 14 extra bytes for snapshot logs, and each record
     * is getRecord bytes long. For example, a header size of 64 with 20-byte records puts record 1
     * at 64 and record 2 at 84.
     */
    public static AreaEventData parseEventData(EventLogHeadInfo logHeader, byte[] rawData)
    {
        AreaEventData areaEventData = new AreaEventData();

        int recByteSize = logHeader.getHeaderSize();

        if (logHeader.getMode().getDatalogStartType() == LogMode.DatalogStartType.Snapshot_4) //Snapshot datalog
        {
            recByteSize +=  8 + 6;
        }

        areaEventData.setDateTime(logHeader.getStartTime());

        // getRecordNum is cast to int, so it must fit in an int.
        int len = (int) logHeader.getRecordNum(),
            recLen = logHeader.getRecord(); // length of one record in bytes

        int byteStart = 0;
        EventRecord eventRecord = null;
        int rec = 0;
        while((rec++) < len)
        {
            // rec was already incremented, so rec is 1-based here and rec - 1 is the zero-based
            // offset.
            byteStart = recByteSize + (rec-1) * recLen;
            eventRecord = parseEventRecord(areaEventData, rec, logHeader, rawData, byteStart);
            if (eventRecord != null)
            {
                areaEventData.addRecord(eventRecord);
            }
        }
        return areaEventData;
    }
    /**
     * Record time is the start time plus index intervals. index is 1-based, so with a 60-second
     * interval record 3 falls 180 seconds after start.
     */
    private static EventRecord createIntervalRecord(AreaEventData eventData, int index, EventLogHeadInfo logHeader, byte buf[], int byteStart)
    {
        EventRecord eventRecord = new EventRecord();
        long time = logHeader.getStartTime().getTime() + index * logHeader.getDataLogInterval() * 1000;
        eventRecord.setDateTime(new Date(time));
        fillSensorValues(logHeader, buf, byteStart, eventRecord);
        return eventRecord;
    }
    /**
     * Reads a per-record time field, then decodes the sensor values that follow it. Non-snapshot
     * records keep mWholeOffset, so records must be passed in order and only once per instance.
     */
    private static EventRecord createHeaderRecord(AreaEventData eventData, EventLogHeadInfo logHeader, byte buf[], int byteStart)
    {
        EventRecord eventRecord = new EventRecord();
        // Snapshot records carry their own packed absolute time, read 8 bytes into the record.
        if (logHeader.getMode().getDatalogStartType() == LogMode.DatalogStartType.Snapshot_4) //Snapshot datalog
        {
            ByteUtils.reverse(ByteUtils.subBytes(buf, byteStart, 8));

            // packed record time follows the first 8 bytes
            long  timeVal = ByteUtils.readLong(buf, byteStart + 8, isLittleEndian(logHeader.getEndian()));
            // Sensor values start 12 bytes after the record start in snapshot records.
            byteStart += 12;
            eventRecord.setDateTime(parseDateTime(timeVal));
        }
        else
        {
            int timeplus;
            // Intervals over 255 seconds need a 2-byte delta; otherwise a single unsigned byte
            // holds it.
            if (logHeader.getDataLogInterval() > 255)
            {
                timeplus = ByteUtils.readShort(buf, byteStart, isLittleEndian(logHeader.getEndian()));
                byteStart += 2;
            }
            else
            {
                timeplus = ByteUtils.readUnsignedByte(buf, byteStart);
                byteStart +=1 ;
            }

            // mWholeOffset adds up the per-record deltas in seconds across calls, so the
            // records of one log must be parsed once and in order. Each record's time is the start
            // time plus all deltas so far. Example: deltas of 5, 10 and 5 seconds put records at
            // start +5 s, +15 s and +20 s.
            eventData.mWholeOffset +=  timeplus; //add offset
            long  timeToken = logHeader.getStartTime().getTime() + eventData.mWholeOffset * 1000L;
            eventRecord.setDateTime(new Date(timeToken));
        }

        fillSensorValues(logHeader, buf, byteStart, eventRecord);
        return eventRecord;
    }


    /**
     * Holds the 0, 1 or 2 log level read back by getAlarmStatus.
     */
    public void setAlarmStatus(int alarmStatus)
    {
        mAlarmStatus = alarmStatus;
    }

    public void setDateTime(Date dateTime)
    {
        mDateTime = dateTime;
    }

    /**
     * True when any record holds data for this sensor with its alarm flag set. Because that flag
     * is set for any non-zero grade, warnings count. It checks every record rather than stopping
     * at the first hit.
     */
    @Override
    public boolean sensorHasAlarm(com.honeywell.his.ha.dc.c.c.datalog.SensorInfo sensorInfo)
    {
        boolean hasAlarm = false;
        short sensorID = sensorInfo.getSensorID();
        for (EventRecord eventRecord : mEventDataList)
        {
            EventRecord.SensorData sensorData = eventRecord.getSensorDataMap().get(sensorID);
            if (sensorData != null && sensorData.getHasAlarm())
            {
                hasAlarm = true;
            }
        }
        return hasAlarm;
    }

    /**
     * Regrades every stored reading against the given header's limits, then recomputes the
     * log-wide level. A null header leaves everything unchanged.
     */
    @Override
    public void rebuildEventData(LogHeader oldHeader)
    {
        if(oldHeader == null)
        {
            return;
        }
        // The header must be an EventLogHeadInfo, because it is cast.
        EventLogHeadInfo headInfo = (EventLogHeadInfo) oldHeader;

        for (EventRecord eventRecord : mEventDataList)
        {
            for (SensorReading sensorInfo : headInfo.getSensorInfos())
            {
                EventRecord.SensorData sensorData = eventRecord.getSensorDataMap().get(sensorInfo.getSensorID());
                // Each record is looked up by every sensor id in the header's list.
                sensorData.setHasAlarm(hasAlarm(headInfo, sensorInfo, sensorData));
                sensorData.setmAlarmStatus(computeAlarmLevel(headInfo,sensorInfo,sensorData));
            }
        }

        parseEventAlarmStatus(headInfo);
        // Marks the data as graded by the current rules.
        mVersion = 2;
    }

    /**
     * Combines each sensor's worst level, as found by getSensorAlarmStatus, into the log level.
     * The first sensor at level 2 ends the scan.
     */
    public void parseEventAlarmStatus(EventLogHeadInfo logHeader)
    {
        boolean alarmFound = false;
        int warningNum = 0;

        for (SensorReading sensorInfo : logHeader.getSensorInfos())
        {
            // Sensor 291 is left out of the log-wide level.
            if(sensorInfo.getSensorID() == 291 ) {
                continue;
            }
            int alarmLevel = getSensorAlarmStatus(sensorInfo.getSensorID());

            if (alarmLevel == 2)
            {
                alarmFound = true;
                break;
            }
            else if (alarmLevel == 1)
            {
                warningNum++;
            }
        }

        // Example: sensor levels of 0, 1 and 1 give 1; any single 2 gives 2.
        setAlarmStatus(alarmFound ? 2 : (warningNum > 0 ? 1 : 0));
    }
}
