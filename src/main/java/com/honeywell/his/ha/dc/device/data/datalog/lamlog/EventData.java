/*
 * Decodes one event from an event-log byte buffer into timestamped sensor data sets and derives
 * alarm levels from them. parseEventData stamps the header start time and, only for header
 * revision 'L' with data record revision 4, walks the records: parseRecords reads each record's
 * packed date and sensor bitmask, and parseSensorData decodes each present sensor's min, average,
 * max and real values into string slots and tags them with a level from getAlarmLevel.
 * parseEventAlarmStatus must run after parsing for the event-level status to reflect the records.
 * getSensorAlarmStatus, sensorHasAlarm and getEdgeMeasTypeVal scan the stored records for one
 * sensor, while getRangeMapAndAlarmStatus works only from the thresholds and readings passed in.
 */
package com.honeywell.his.ha.dc.device.data.datalog.lamlog;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.c.c.c.sentinel.SentinelChecker;
import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.DatalogConfig;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.LamEventLogHeadInfo;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.MeasurementType;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.SensorDataSet;
import com.honeywell.his.ha.dc.core.datalog.sensor.lamlog.AlarmType;
import com.honeywell.his.ha.dc.core.datalog.sensor.lamlog.SensorInfo;
import com.honeywell.his.ha.dc.core.device.Sensor;
import com.honeywell.his.ha.dc.protocol.command.SensorType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class EventData implements LogData {
   private static final long serialVersionUID = 9876543210L;
   /**
    * Event-level alarm level, 0, 1 or 2; it is 0 by default until parseEventAlarmStatus or
    * setAlarmStatus sets it.
    */
   private int mAlarmStatus;
   private Date mDateTime;
   private int mWholeOffset;
   /**
    * One entry per parsed record, in buffer order; getEventDataList hands out this same list.
    */
   private ArrayList<SensorDataSet> mEventDataList;
   private int mVersion;

   public EventData() {
      this.mWholeOffset = 0;
      this.mEventDataList = new ArrayList<>();
      this.mVersion = 1;
   }

   /**
    * Parses only when the header revision is 'L' and the data record revision is 4, and then
    * returns the event. Any other revision, or any exception during parsing, yields null. Records
    * added before an exception stay in the event, so a failed parse can leave a partial list.
    */
   private static EventData tryParse(EventData event, LamEventLogHeadInfo headerInfo, byte[] buffer) {
      char headRev = headerInfo.getHeaderRev();
      if (headRev != 'H' && headRev == 'L') {
         try {
            if (headerInfo.getDataRecordRevision() == 4) {
               parseRecords(event, headerInfo, buffer);
               return event;
            }
         } catch (Exception e) {
            // Exceptions from parsing, such as a NumberFormatException from a non-numeric
            // threshold, end up as the null return below.
            ;
         }

         return null;
      } else {
         return null;
      }
   }

   // Returns 0 for no alarm, 1 for a warning and 2 for an alarm.
   private static int getAlarmLevel(LamEventLogHeadInfo headerInfo, SensorInfo sensorInfo, SensorDataSet.SensorData data) {
      // Sensor 291 always gets 0. Sensor 546 carries a status name instead of a number. In
      // non-diagnostic mode the first usable of slots 0, 3, 1, 2 is taken, and in diagnostic mode
      // slot 8. Super_Alarm or Worker_Down give 2 and Warning gives 1. Other sensors compare a
      // reading with the sensor's Low/High thresholds as each branch below describes. Physical
      // sensors that are neither O2 nor DI always get 0.
      int alarmStatus = 0;
      short sensorId = data.getID();
      String notAvailable = MCSApplication.getInstance().getString(R.string.not_available);
      if (sensorId == 291) {
         alarmStatus = 0;
      } else if (sensorId == 546) {
         alarmStatus = 0;
         String inhibitStatus;
         if (!headerInfo.getMode().isDiagnosticMode()) {
            inhibitStatus = data.getValue(0);
            if (inhibitStatus == null || inhibitStatus.equals("N/A")) {
               inhibitStatus = data.getValue(3);
            }

            if (inhibitStatus == null || inhibitStatus.equals("N/A")) {
               inhibitStatus = data.getValue(1);
            }

            if (inhibitStatus == null || inhibitStatus.equals("N/A")) {
               inhibitStatus = data.getValue(2);
            }
         } else {
            inhibitStatus = data.getValue(8);
         }

         if (inhibitStatus != null && !inhibitStatus.equals("N/A")) {
            if (inhibitStatus.equals(AlarmType.Super_Alarm.getName()) || inhibitStatus.equals(AlarmType.Worker_Down.getName())) {
               alarmStatus = 2;
            }

            if (inhibitStatus.equals(AlarmType.Warning.getName())) {
               alarmStatus = 1;
            }
         }
      } else {
         String highAlarmTh;
         String lowAlarmTh;
         String real;
         float lowThreshold;
         float highThreshold;
         float eventValue;
         // O2 gives 0 only for a reading strictly between Low and High, and 2 at or beyond either
         // bound. With Low 19.5 and High 23.5, a reading of 19.5 gives 2 and 20.9 gives 0.
         if (SensorType.isO2Sensor(sensorId)) {
            lowThreshold = 0.0F;
            highThreshold = 0.0F;
            lowAlarmTh = sensorInfo.getSensorReadingMapVal(MeasurementType.Low);
            highAlarmTh = sensorInfo.getSensorReadingMapVal(MeasurementType.High);
            if (!headerInfo.isDiagnostic()) {
               // Non-diagnostic readings are the formatted strings from parseSensorData, tried in
               // the order min, real, avg, max. Diagnostic mode uses slot 8, which holds the
               // unscaled raw integer of the real value.
               real = data.getValue(0);
               if (real == null || real.equals("N/A")) {
                  real = data.getValue(3);
               }

               if (real == null || real.equals("N/A")) {
                  real = data.getValue(1);
               }

               if (real == null || real.equals("N/A")) {
                  real = data.getValue(2);
               }
            } else {
               real = data.getValue(8);
            }

            alarmStatus = 0;
            // A missing threshold or reading, or either not-available text ('N/A' or the localized
            // string), means no alarm rather than a parse failure.
            if (lowAlarmTh == null || highAlarmTh == null || real == null || real.equals("N/A") || notAvailable.equals(lowAlarmTh) || notAvailable.equals(highAlarmTh) || notAvailable.equals(real)) {
               return alarmStatus;
            }

            // A threshold that is present but not numeric throws NumberFormatException here, which
            // tryParse turns into a null result.
            lowThreshold = Float.parseFloat(lowAlarmTh);
            highThreshold = Float.parseFloat(highAlarmTh);
            eventValue = Float.valueOf(real);
            if (eventValue < highThreshold && eventValue > lowThreshold) {
               alarmStatus = 0;
            } else {
               alarmStatus = 2;
            }
         } else if (SensorType.isDISensor(sensorId)) {
            lowThreshold = 0.0F;
            lowAlarmTh = sensorInfo.getSensorReadingMapVal(MeasurementType.Low);
            if (!headerInfo.isDiagnostic()) {
               real = data.getValue(2);
               if (real == null || real.equals("N/A")) {
                  real = data.getValue(3);
               }

               if (real == null || real.equals("N/A")) {
                  real = data.getValue(1);
               }

               if (real == null || real.equals("N/A")) {
                  real = data.getValue(0);
               }
            } else {
               real = data.getValue(8);
            }

            alarmStatus = 0;
            if (lowAlarmTh == null || real == null || real.equals("N/A") || notAvailable.equals(lowAlarmTh) || notAvailable.equals(real)) {
               return alarmStatus;
            }

            lowThreshold = Float.parseFloat(lowAlarmTh);
            eventValue = Float.valueOf(real);
            if (eventValue == lowThreshold) {
               alarmStatus = 2;
            }
         } else if (!SensorType.fromPRGValue(sensorId).isPhysicalSensor()) {
            lowThreshold = 0.0F;
            highThreshold = 0.0F;
            lowAlarmTh = sensorInfo.getSensorReadingMapVal(MeasurementType.Low);
            highAlarmTh = sensorInfo.getSensorReadingMapVal(MeasurementType.High);
            if (!headerInfo.isDiagnostic()) {
               real = data.getValue(2);
               if (real == null || real.equals("N/A")) {
                  real = data.getValue(3);
               }

               if (real == null || real.equals("N/A")) {
                  real = data.getValue(1);
               }

               if (real == null || real.equals("N/A")) {
                  real = data.getValue(0);
               }
            } else {
               real = data.getValue(8);
            }

            alarmStatus = 0;
            if (lowAlarmTh == null || highAlarmTh == null || real == null || real.equals("N/A") || notAvailable.equals(lowAlarmTh) || notAvailable.equals(highAlarmTh) || notAvailable.equals(real)) {
               return alarmStatus;
            }

            lowThreshold = Float.parseFloat(lowAlarmTh);
            highThreshold = Float.parseFloat(highAlarmTh);
            eventValue = Float.valueOf(real);
            if (eventValue >= highThreshold) {
               alarmStatus = 2;
            } else if (eventValue >= lowThreshold && eventValue < highThreshold) {
               alarmStatus = 1;
            }
         }
      }

      return alarmStatus;
   }

   /**
    * Records start right after the header and lie back to back. pos is the running read position
    * and must advance by exactly the bytes each part uses, or every later record is read
    * misaligned.
    */
   private static EventData parseRecords(EventData event, LamEventLogHeadInfo headerInfo, byte[] buffer) {
      int pos = headerInfo.getHeaderSize();
      // Snapshot logs put an extra 8-byte timestamp in front of each record, and pos steps over
      // it.
      boolean isSnapshot = headerInfo.getMode().getDatalogStartType() == DatalogConfig.DatalogStartType.Snapshot_4;
      SensorDataSet record = null;
      byte measuredTypes = 0;

      for(int i = 0; i < headerInfo.getRecordNum(); ++i) {
         // Each new set is built from the previous one, with null for the first record.
         record = new SensorDataSet(record);
         if (isSnapshot) {
            ByteUtils.validateTimestamp(ByteUtils.copyRange(buffer, pos, 8));
            pos += 8;
         }

         ByteUtils.copyRange(buffer, pos, buffer.length - pos);
         // Packed date: year, month, day, hour, minute and second bit fields
         int packedDate = ByteUtils.readInt(buffer, pos, true);
         // Bits 26-31 hold the year since 2000; Date counts years from 1900, hence the +100. Bits
         // 22-25 hold the 1-based month, and Date wants it 0-based, hence the -1. Bits 17-21 hold
         // the day, 12-16 the hour, 6-11 the minute and 0-5 the second.
         record.setDateTime(new Date((packedDate >>> 26 & 63) + 100, (packedDate >>> 22 & 15) - 1, packedDate >>> 17 & 31, packedDate >>> 12 & 31, packedDate >>> 6 & 63, packedDate & 63));
         pos += 4;
         // One bit per sensor that has data in this record
         int sensorMask = ByteUtils.readInt(buffer, pos, true);
         pos += 4;
         // One byte follows the mask, and pos steps past it.
         measuredTypes = buffer[pos];
         ++pos;
         record.setIndex(headerInfo.getIndex());

         // Sensor j's data is present only if mask bit j is set, in index order. With mask 0b101,
         // sensors 0 and 2 are read and sensor 1 takes no bytes. A present sensor occupies
         // dataLength times its measurement-type count, so 2-byte data with a count of 4 takes 8
         // bytes.
         for(int j = 0; j < headerInfo.getSenNum(); ++j) {
            if ((sensorMask >>> j & 1) != 0) {
               SensorInfo sensorInfo = headerInfo.getSensorInfos().get(j);
               int sensorByteSize = sensorInfo.getDataLength() * sensorInfo.getMeasType().getMeasTypeCount();
               SensorDataSet.SensorData sensorData = parseSensorData(headerInfo, j, buffer, pos);
               // Data is keyed by the sensor's serial number.
               record.addSensorData(headerInfo.getSensorInfos().get(j).getSenSN(), sensorData);
               pos += sensorByteSize;
            }
         }

         event.addRecord(record);
      }

      return event;
   }

   /**
    * Divides the raw value by 10^devideFactor, rounds half up by adding 0.5 and truncating to int,
    * then divides by 10^decimalPoint. Raw 2095 with devideFactor 1 and decimalPoint 1 gives 209.5,
    * then 210, then 21.0. The int cast truncates toward zero, so -20.7 becomes -20 before scaling.
    */
   public static float calculateSensorValue(long rawValue, int devideFactor, int decimalPoint, int resInt, int resExp) {
      double sensorValue = rawValue / Math.pow(10.0D, (double)devideFactor);
      return (float)((double)((int)(sensorValue + 0.5D)) / Math.pow(10.0D, (double)decimalPoint));
   }

   /**
    * Widens 1, 2, 4 or 8 bytes to a long. The signed path sign-extends, while the unsigned path
    * keeps the value positive, so a single 0xFF gives 255 rather than -1. Any other length returns
    * 0.
    */
   private static long bytesToLong(byte[] rawBytes, boolean isLittleEndianSensor, boolean isSignedSensor) {
      int len;
      if (isSignedSensor) {
         len = rawBytes.length;
         if (len == 1) {
            return (long)rawBytes[0];
         }

         if (len == 2) {
            return (long)ByteUtils.readShort(rawBytes, 0, isLittleEndianSensor);
         }

         if (len == 4) {
            return (long)ByteUtils.readInt(rawBytes, 0, isLittleEndianSensor);
         }

         if (len == 8) {
            return ByteUtils.readInt64(rawBytes, 0, isLittleEndianSensor);
         }
      } else {
         len = rawBytes.length;
         if (len == 1) {
            return (long)(rawBytes[0] & 255);
         }

         if (len == 2) {
            return (long)ByteUtils.readUnsignedShort(rawBytes, 0, isLittleEndianSensor);
         }

         if (len == 4) {
            return ByteUtils.readUnsignedInt(rawBytes, 0, isLittleEndianSensor);
         }

         if (len == 8) {
            return ByteUtils.readLongWithLength(rawBytes, 0, 16, isLittleEndianSensor);
         }
      }

      return 0L;
   }

   /**
    * Returns true for any id without looking at it.
    */
   public static boolean isHighLowAlarmSensorId(short sensorId) {
      return true;
   }

   /**
    * True for level 1 or 2.
    */
   private static boolean hasAlarm(LamEventLogHeadInfo headerInfo, SensorInfo sensorInfo, SensorDataSet.SensorData data) {
      return getAlarmLevel(headerInfo, sensorInfo, data) != 0;
   }

   /**
    * Reads the sensor's enabled measurement types in the fixed order min, avg, max, real, each
    * dataLength bytes long from offset. Each type fills two slots: a display string (0 min, 1 avg,
    * 2 max, 3 real) and its raw integer as text (4, 5, 6, 8).
    */
   private static SensorDataSet.SensorData parseSensorData(LamEventLogHeadInfo headerInfo, int senIndex, byte[] buffer, int offset) {
      SensorDataSet.SensorData data = new SensorDataSet.SensorData();
      SensorInfo sensorInfo = headerInfo.getSensorInfos().get(senIndex);
      int dataLength = sensorInfo.getDataLength();
      boolean littleEndian = isLittleEndian(headerInfo.getEndian());
      byte resExp = sensorInfo.getResExp();
      int n = 0;
      // A negative resolution exponent sets the decimal places, so resExp -2 gives %.2f; zero or a
      // positive exponent gives %.0f.
      if (resExp < 0) {
         n = -resExp;
      }

      String fmt = "%." + n + "f";
      float value = 0.0F;
      short sensorId = sensorInfo.getSensorID();
      data.setID(sensorId);
      if (sensorInfo.getMeasType().hasMin()) {
         long minRaw = bytesToLong(ByteUtils.copyRange(buffer, offset, sensorInfo.getDataLength()), littleEndian, !sensorInfo.isUnsigned());
         // GPS_2 min and avg values are stored as floats, so they are read directly instead of
         // scaled. They are printed with String.valueOf rather than the fixed-decimal format.
         value = SensorType.fromPRGValue(sensorId) != SensorType.GPS_2 ? calculateSensorValue(minRaw, sensorInfo.getDevideFactor(), sensorInfo.getDecimalPoint(), sensorInfo.getResInt(), resExp) : ByteUtils.readFloat(buffer, offset);
         data.pushValue(4, String.valueOf(bytesToLong(ByteUtils.copyRange(buffer, offset, dataLength), littleEndian, !sensorInfo.isUnsigned())));
         // A sentinel bit pattern marks no reading and turns the display slot into the localized
         // not-available text; the raw slot still gets the number.
         if (SentinelChecker.isSentinel(ByteUtils.copyRange(buffer, offset, sensorInfo.getDataLength()), littleEndian, true)) {
            data.pushValue(0, MCSApplication.getInstance().getString(R.string.not_available));
         } else if (SensorType.fromPRGValue(sensorId) != SensorType.GPS_2) {
            data.pushValue(0, String.format(Locale.ENGLISH, fmt, value));
         } else {
            data.pushValue(0, String.valueOf(value));
         }

         offset += sensorInfo.getDataLength();
      }

      if (sensorInfo.getMeasType().hasAVG()) {
         long avgRaw = bytesToLong(ByteUtils.copyRange(buffer, offset, sensorInfo.getDataLength()), littleEndian, !sensorInfo.isUnsigned());
         value = SensorType.fromPRGValue(sensorId) != SensorType.GPS_2 ? calculateSensorValue(avgRaw, sensorInfo.getDevideFactor(), sensorInfo.getDecimalPoint(), sensorInfo.getResInt(), resExp) : ByteUtils.readFloat(buffer, offset);
         data.pushValue(5, String.valueOf(bytesToLong(ByteUtils.copyRange(buffer, offset, dataLength), littleEndian, !sensorInfo.isUnsigned())));
         if (SentinelChecker.isSentinel(ByteUtils.copyRange(buffer, offset, sensorInfo.getDataLength()), littleEndian, true)) {
            data.pushValue(1, MCSApplication.getInstance().getString(R.string.not_available));
         } else if (SensorType.fromPRGValue(sensorId) != SensorType.GPS_2) {
            data.pushValue(1, String.format(Locale.ENGLISH, fmt, value));
         } else {
            data.pushValue(1, String.valueOf(value));
         }

         offset += sensorInfo.getDataLength();
      }

      if (sensorInfo.getMeasType().hasMax()) {
         long rawValue = bytesToLong(ByteUtils.copyRange(buffer, offset, sensorInfo.getDataLength()), littleEndian, !sensorInfo.isUnsigned());
         value = calculateSensorValue(rawValue, sensorInfo.getDevideFactor(), sensorInfo.getDecimalPoint(), sensorInfo.getResInt(), resExp);
         data.pushValue(6, String.valueOf(bytesToLong(ByteUtils.copyRange(buffer, offset, dataLength), littleEndian, !sensorInfo.isUnsigned())));
         int msw;
         boolean notError;
         // For sensor 291 the max value is a code: bit 15 flags an error and the low 15 bits carry
         // the value, which is kept only when it is 0 to 12. An int of 0x0005 gives "5", while
         // 0x8005 or 0x000D gives N/A.
         if (sensorInfo.getSensorID() == 291) {
            msw = ByteUtils.readInt(buffer, offset, littleEndian);
            int lsw = msw & 0x7fff;
            notError = (msw & 0x8000) == 0;
            if (notError && lsw >= 0 && lsw <= 12) {
               data.pushValue(2, String.valueOf(lsw));
            } else {
               data.pushValue(2, "N/A");
            }
         } else if (SentinelChecker.isSentinel(ByteUtils.copyRange(buffer, offset, sensorInfo.getDataLength()), littleEndian, true)) {
            data.pushValue(2, MCSApplication.getInstance().getString(R.string.not_available));
         } else {
            data.pushValue(2, String.format(Locale.ENGLISH, fmt, value));
         }

         offset += sensorInfo.getDataLength();
      }

      // Real is the last type, so offset is not advanced after it; parseRecords moves pos by the
      // sensor's full size instead.
      if (sensorInfo.getMeasType().hasReal()) {
         long realRaw = bytesToLong(ByteUtils.copyRange(buffer, offset, sensorInfo.getDataLength()), littleEndian, !sensorInfo.isUnsigned());
         value = calculateSensorValue(realRaw, sensorInfo.getDevideFactor(), sensorInfo.getDecimalPoint(), sensorInfo.getResInt(), resExp);
         data.pushValue(8, String.valueOf(bytesToLong(ByteUtils.copyRange(buffer, offset, dataLength), littleEndian, !sensorInfo.isUnsigned())));
         if (SentinelChecker.isSentinel(ByteUtils.copyRange(buffer, offset, sensorInfo.getDataLength()), littleEndian, true)) {
            data.pushValue(3, MCSApplication.getInstance().getString(R.string.not_available));
         } else {
            data.pushValue(3, String.format(Locale.ENGLISH, fmt, value));
         }
      }

      // The level is computed only after every slot is filled, because getAlarmLevel reads those
      // slots.
      data.setHasAlarm(hasAlarm(headerInfo, sensorInfo, data));
      data.setmAlarmStatus(getAlarmLevel(headerInfo, sensorInfo, data));
      return data;
   }

   /**
    * Endian code 1 means little-endian; any other value reads as big-endian.
    */
   public static boolean isLittleEndian(int endian) {
      return endian == 1;
   }

   /**
    * Returns the event even when tryParse yields null, so callers may get no records, or only
    * those parsed before a failure. mAlarmStatus is not computed here; call parseEventAlarmStatus
    * afterwards.
    */
   public static EventData parseEventData(LamEventLogHeadInfo headInfo, byte[] buffer) {
      EventData event = new EventData();
      event.setDateTime(headInfo.getStartTime());
      tryParse(event, headInfo, buffer);
      return event;
   }

   public void addRecord(SensorDataSet record) {
      this.mEventDataList.add(record);
   }

   @Override
   public int getAlarmStatus() {
      return this.mAlarmStatus;
   }

   public Date getDateTime() {
      return this.mDateTime;
   }

   // edge: 2 = maximum, 0 = minimum, 1 = average
   public String getEdgeMeasTypeVal(DatalogConfig.DiagnosticMode mode, com.honeywell.his.ha.dc.c.c.datalog.SensorInfo sensorInfo, int edge, int dotNr) {
      // Scans every record for this sensor's real value: the formatted slot 3 in Normal_0 mode, or
      // the raw slot 8 otherwise. Battery sensors are found by serial number and others by sensor
      // id. Null, not-available and no-reading values are skipped.
      String edgeDate = "";
      String recordVal = "";
      String fmt = "%." + dotNr + "f";
      boolean isMinOrMax = false;
      float edgeValue = 0.0F;
      int avgCount = 0;
      short sensorID = sensorInfo.getSensorID();
      boolean isBatterySensor = SensorType.isBattery(sensorID);
      Iterator<SensorDataSet> recordIterator = this.mEventDataList.iterator();

      while(recordIterator.hasNext()) {
         SensorDataSet record = recordIterator.next();
         SensorDataSet.SensorData sensorData;
         if (isBatterySensor) {
            sensorData = (SensorDataSet.SensorData)record.getBatterySensor(sensorInfo.getSenSN());
         } else {
            sensorData = record.getSensorDataMap().get(sensorID);
         }

         if (sensorData != null) {
            recordVal = mode == DatalogConfig.DiagnosticMode.Normal_0 ? sensorData.getValue(3) : sensorData.getValue(8);
            if (recordVal != null && !MCSApplication.getInstance().getString(R.string.not_available).equals(recordVal) && !MCSApplication.getInstance().getString(R.string.no_reading).equals(recordVal)) {
               float value = Float.valueOf(recordVal);
               if (edge == 2) {
                  // isMinOrMax lets the first valid value seed the extreme even when it is 0.
                  // Later values replace it only when strictly greater, so ties keep the earliest
                  // record's date; values 3, 5, 5 keep the first 5.
                  if (edgeValue == 0.0F && !isMinOrMax || value > edgeValue) {
                     isMinOrMax = true;
                     edgeValue = value;
                     edgeDate = DateUtils.formatDate(DateUtils.getDateFormat(), record.getDateTime());
                  }
               } else if (edge == 0) {
                  if (edgeValue == 0.0F && !isMinOrMax || value < edgeValue) {
                     isMinOrMax = true;
                     edgeValue = value;
                     edgeDate = DateUtils.formatDate(DateUtils.getDateFormat(), record.getDateTime());
                  }
               } else if (edge == 1) {
                  // Average mode sums every valid value and counts them, without tracking a date.
                  edgeValue += value;
                  ++avgCount;
                  isMinOrMax = true;
               }
            }
         }
      }

      float aveVal;
      // Max or min returns the formatted value, then a space and the record's formatted date.
      // Average returns only the value, so values 2 and 4 with dotNr 1 give "3.0". With no valid
      // value the fixed text Not available is returned.
      if (isMinOrMax) {
         if (edge == 1) {
            aveVal = edgeValue / (float)avgCount;
            return String.format(Locale.ENGLISH, fmt, aveVal);
         }

         return String.format(Locale.ENGLISH, fmt, edgeValue) + " " + edgeDate;
      }

      return "Not available";
   }

   @Override
   public ArrayList<SensorDataSet> getEventDataList() {
      return this.mEventDataList;
   }

   @Override
   public Object[] getRangeMapAndAlarmStatus(HashMap<String, Float> thresholds, Float minReading, Float maxReading, Sensor sensor) {
      // Result slots: 0 is the range map, keyed by the Low and High names plus customLow and
      // customHigh for readings beyond them. 1 is an alarm or warning icon resource id, or null. 2
      // is the sensor type's PRG value, and 3 holds the smallest and largest map values.
      Object[] result = new Object[4];
      Integer alarmResId = null;
      HashMap<String, Float> rangeMap = new HashMap<>();
      MeasurementType.LowLow.getName();
      String lowKey = MeasurementType.Low.getName();
      String highKey = MeasurementType.High.getName();
      Float lowAlarm = thresholds.get(lowKey);
      Float highAlarm = thresholds.get(highKey);
      // The sensor must be a SensorType, or the cast throws ClassCastException.
      SensorType sensorType = (SensorType) sensor;
      switch(sensorType) {
      // When both readings are given, O2 expects both thresholds to be present, since unboxing a
      // missing one throws NullPointerException. It raises the alarm icon when min is at or below
      // Low or max is at or above High, and has no warning level.
      case O2:
      case O2_2:
      case O2_3:
      case O2_4:
         if (minReading != null && maxReading != null) {
            if (minReading >= highAlarm) {
               alarmResId = R.mipmap.alarm_status;
               rangeMap.put(highKey, highAlarm);
               rangeMap.put("customHigh", maxReading);
            } else {
               if (minReading < highAlarm && minReading > lowAlarm) {
                  rangeMap.put(highKey, highAlarm);
                  rangeMap.put(lowKey, lowAlarm);
                  if (maxReading >= highAlarm) {
                     alarmResId = R.mipmap.alarm_status;
                     rangeMap.put("customHigh", maxReading);
                  }
               } else if (minReading <= lowAlarm) {
                  alarmResId = R.mipmap.alarm_status;
                  rangeMap.put(lowKey, lowAlarm);
                  rangeMap.put("customLow", minReading);
                  if (maxReading > lowAlarm) {
                     rangeMap.put(highKey, highAlarm);
                  }

                  if (maxReading > highAlarm) {
                     rangeMap.put("customHigh", maxReading);
                  }
               }
            }
         } else {
            // Without both readings only the thresholds are mapped, and no icon is chosen.
            rangeMap.put(highKey, highAlarm);
            rangeMap.put(lowKey, lowAlarm);
         }
         break;
      case DI:
         // DI alarms when either reading equals Low exactly. Its map stays empty, so slot 3 holds
         // two nulls.
         if (lowAlarm != null && (lowAlarm.equals(minReading) || lowAlarm.equals(maxReading))) {
            alarmResId = R.mipmap.alarm_status;
         }
         break;
      default:
         // Other types alarm when min is at or above High. A min within Low to High warns, and max
         // at or above High upgrades that to alarm. A min below Low adds customLow, warns once max
         // reaches Low, alarms once max reaches High, and gets no icon if max also stays below
         // Low. With Low 10, High 20, min 5 and max 15, the result is a warning with map Low 10,
         // customLow 5, High 20 and range 5 to 20.
         if (minReading != null && maxReading != null) {
            if (highAlarm != null && minReading >= highAlarm) {
               alarmResId = R.mipmap.alarm_status;
               rangeMap.put(highKey, highAlarm);
               rangeMap.put("customHigh", maxReading);
            } else {
               if (highAlarm != null && lowAlarm != null && minReading < highAlarm && minReading >= lowAlarm) {
                  // The id set when maxReading reaches high replaces this one.
                  alarmResId = R.mipmap.warning_status;
                  rangeMap.put(highKey, highAlarm);
                  rangeMap.put(lowKey, lowAlarm);
                  if (maxReading >= highAlarm) {
                     alarmResId = R.mipmap.alarm_status;
                     rangeMap.put("customHigh", maxReading);
                  }
               } else if (lowAlarm != null && minReading < lowAlarm) {
                  rangeMap.put(lowKey, lowAlarm);
                  rangeMap.put("customLow", minReading);
                  if (maxReading >= lowAlarm) {
                     alarmResId = R.mipmap.warning_status;
                     if (highAlarm != null) {
                        rangeMap.put(highKey, highAlarm);
                     }
                  }

                  if (highAlarm != null && maxReading >= highAlarm) {
                     alarmResId = R.mipmap.alarm_status;
                     rangeMap.put("customHigh", maxReading);
                  }
               }
            }
         } else {
            rangeMap.put(highKey, highAlarm);
            rangeMap.put(lowKey, lowAlarm);
         }
      }

      Float finalMin = null;
      Float finalMax = null;

      // Picks the smallest and largest values across the map, so HashMap order does not affect the
      // result.
      for (Float value : rangeMap.values()) {
         if (finalMin == null || !(finalMin <= value)) {
            finalMin = value;
         }

         if (finalMax == null || !(finalMax >= value)) {
            finalMax = value;
         }
      }

      result[0] = rangeMap;
      result[1] = alarmResId;
      result[2] = sensorType.getPRGValue();
      result[3] = new Float[]{finalMin, finalMax};
      return result;
   }

   /**
    * Returns 2 as soon as any record's data for this sensor has level 2, else 1 if any has level
    * 1, else 0. Levels come from parseSensorData, and a sensor absent from every record gives 0.
    */
   public int getSensorAlarmStatus(com.honeywell.his.ha.dc.c.c.datalog.SensorInfo sensorInfo) {
      boolean hasRedAlarm = false;
      int hasYellowAlarm = 0;
      short sensorID = sensorInfo.getSensorID();
      boolean isBatterySensor = SensorType.isBattery(sensorID);
      Iterator<SensorDataSet> recordIterator = this.mEventDataList.iterator();

      while(recordIterator.hasNext()) {
         SensorDataSet record = recordIterator.next();
         SensorDataSet.SensorData sensorData = null;
         if (isBatterySensor) {
            sensorData = (SensorDataSet.SensorData)record.getBatterySensor(sensorInfo.getSenSN());
         } else {
            sensorData = record.getSensorDataMap().get(sensorID);
         }

         if (sensorData != null) {
            if (sensorData.getAlarmStatus() == 2) {
               hasRedAlarm = true;
               break;
            }

            if (sensorData.getAlarmStatus() == 1) {
               ++hasYellowAlarm;
            }
         }
      }

      if (hasRedAlarm) {
         return 2;
      } else {
         return hasYellowAlarm > 0 ? 1 : 0;
      }
   }

   @Override
   public int getVersion() {
      return this.mVersion;
   }

   public void parseEventAlarmStatus(LamEventLogHeadInfo headerInfo) {
      boolean hasRedAlarm = false;
      int hasYellowAlarm = 0;

      // Takes the worst level over all header sensors except sensor 291 and stops at the first
      // sensor reaching 2. It must run after the records are parsed; an event with no records ends
      // at 0.
      for(int j = 0; j < headerInfo.getSensorInfos().size(); ++j) {
         SensorInfo sensorInfo = headerInfo.getSensorInfos().get(j);
         if (sensorInfo.getSensorID() != 291) {
            int alarmStatus = this.getSensorAlarmStatus(sensorInfo);
            if (alarmStatus == 2) {
               hasRedAlarm = true;
               break;
            }

            if (alarmStatus == 1) {
               ++hasYellowAlarm;
            }
         }
      }

      if (hasRedAlarm) {
         this.mAlarmStatus = 2;
      } else if (hasYellowAlarm > 0) {
         this.mAlarmStatus = 1;
      } else {
         this.mAlarmStatus = 0;
      }

   }

   @Override
   public boolean sensorHasAlarm(com.honeywell.his.ha.dc.c.c.datalog.SensorInfo sensorInfo) {
      boolean result = false;
      short sensorID = sensorInfo.getSensorID();
      boolean isBatterySensor = SensorType.isBattery(sensorID);
      Iterator<SensorDataSet> recordIterator = this.mEventDataList.iterator();

      while(recordIterator.hasNext()) {
         SensorDataSet record = recordIterator.next();
         SensorDataSet.SensorData sensorData = null;
         if (isBatterySensor) {
            sensorData = (SensorDataSet.SensorData)record.getBatterySensor(sensorInfo.getSenSN());
         } else {
            sensorData = record.getSensorDataMap().get(sensorID);
         }

         if (sensorData != null && sensorData.getHasAlarm()) {
            result = true;
            break;
         }
      }

      return result;
   }

   public void setAlarmStatus(int status) {
      this.mAlarmStatus = status;
   }

   public void setDateTime(Date dateTime) {
      this.mDateTime = dateTime;
   }

   /**
    * Leaves the event unchanged.
    */
   @Override
   public void rebuildEventData(LogHeader headInfo) {
   }
}
