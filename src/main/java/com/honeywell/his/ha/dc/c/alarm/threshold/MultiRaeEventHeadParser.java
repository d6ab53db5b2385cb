/*
 * Turns the raw header bytes of a device datalog into a LogHeadInfo. parse checks the length and
 * the 0xFDFD marker. It reads the revision letter at byte 2 and the byte-order flag at byte 3,
 * then hands the buffer to the parser for that revision. The F, H and L parsers then walk the
 * sensor records that follow the 80-byte fixed part. Each record parser returns its own length so
 * the next record can be found, and it decodes the record's packed readings by the set bits of its
 * parameter mask. After dispatch, parse writes the instrument ID, header size, data size and
 * next-event pointer from the same offsets for every revision.
 */
package com.honeywell.his.ha.dc.c.alarm.threshold;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no state; every method is static and writes only into the LogHeadInfo or SensorData passed
 * to it.
 */
public class MultiRaeEventHeadParser {
  /**
   * Counts the set bits of a mask with bit 7 ignored, so 0x0083 gives 2; this is the number of
   * readings stored in a sensor record.
   */
  private static int countBits(short b) {
    return setBitPositions(b).size();
  }

  /**
   * Returns the positions of the set bits in ascending order, which is the order the readings are
   * stored in the data bytes. Bit 7 is cleared first because it marks a gas-info block, not a
   * reading, so 0x0085 yields [0, 2].
   */
  private static List<Integer> setBitPositions(short aByte) {
    List<Integer> positions = new ArrayList<Integer>();
    int i = 0;
    // 0xff7f clears only bit 7 and keeps bits 8 to 15.
    aByte = (short) (aByte & 0xff7f);
    while (aByte != 0) {
      if ((aByte & 1) == 1) {
        positions.add(i);
      }

      // Masking with 0xffff before the shift stops the short's sign bit from being copied back in,
      // so a mask with bit 15 set still reaches zero within 16 steps.
      aByte = (short) ((aByte & 0xffff) >>> 1);
      i++;
    }

    return positions;
  }

  /**
   * Revision F layout: a 10-byte serial at 12, mode as three separate bytes at 25 to 27, and start
   * and stop times as six raw bytes each at 50 and 56. Sensor records use the extended 36-byte
   * layout. Any exception in a sensor record makes the method return false.
   */
  private static boolean parseHeaderF(byte[] headData, LogHeadInfo logHeadInfo, boolean littleOrBig, int headSize) {
    logHeadInfo.setInstrID(ByteUtils.readUInt32(headData, 8, littleOrBig));
    logHeadInfo.setInstrSN(ByteUtils.bytesToString(ByteUtils.subBytes(headData, 12, 10)));
    logHeadInfo.setFwVer(ByteUtils.subBytes(headData, 22, 3));

    byte datalogStartType = headData[25];
    byte diagnosticOrNormal = headData[26];
    byte runningMode = headData[27];

    LogMode mode = logHeadInfo.getMode();
    mode.setDatalogStartType(datalogStartType);
    mode.setDiagnosticOrNormal(diagnosticOrNormal);
    mode.setRunningMode(runningMode);

    int senNum = ByteUtils.readUInt8(headData, 28);
    logHeadInfo.setSenNum(senNum);

    logHeadInfo.setRecord(ByteUtils.readUInt8(headData, 29));
    logHeadInfo.setDataLogInterval(ByteUtils.readUInt16(headData, 30, littleOrBig));
    logHeadInfo.setHeaderSize(ByteUtils.readUInt16(headData, 32, littleOrBig));

    logHeadInfo.setSiteID(ByteUtils.bytesToString(ByteUtils.subBytes(headData, 34, 8)));
    logHeadInfo.setUserID(ByteUtils.bytesToString(ByteUtils.subBytes(headData, 42, 8)));

    // The Date constructor takes the year minus 1900 and a zero-based month, so adding 100 turns a
    // year byte y into 2000+y, and the 1-based month byte is lowered by one.
    logHeadInfo.setStartTime(new Date(headData[50] + 100,
        headData[51] - 1, headData[52],
        headData[53], headData[54], headData[55]));
    logHeadInfo.setStopTime(new Date(headData[56] + 100,
        headData[57] - 1, headData[58],
        headData[59], headData[60], headData[61]));
    logHeadInfo.setStopReason(headData[62]);

    logHeadInfo.setDataSize(ByteUtils.readUInt32(headData, 64, littleOrBig));
    logHeadInfo.setRecordNum(ByteUtils.readUInt32(headData, 68, littleOrBig));
    logHeadInfo.setNextEventPtr(ByteUtils.readUInt32(headData, 76, littleOrBig));

    //解析传感器信息
    if (headSize > 80) {
      // index adds up each record's returned length, so record i starts at 80 plus the lengths
      // before it. Each call gets only the rest of the header, up to headSize.
      int index = 0;
      for (int i = 0; i < senNum; i++) {
        try {
          int s = parseSensorInfoExt(logHeadInfo, ByteUtils.subBytes(headData, 80 + index, headSize - 80 - index), littleOrBig);
          index += s;
        } catch (Exception e) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Revision G carries no sensor records, and its data type sits at byte 25. Only a few fields are
   * read, and it always succeeds.
   */
  private static boolean parseHeaderG(byte[] rawBytes, LogHeadInfo logHeadInfo, boolean littleOrBig, int byteSize) {
    logHeadInfo.setInstrID(ByteUtils.readUInt32(rawBytes, 8, littleOrBig));
    logHeadInfo.setInstrSN(ByteUtils.bytesToString(ByteUtils.subBytes(rawBytes, 12, 10)));
    logHeadInfo.setFwVer(ByteUtils.subBytes(rawBytes, 22, 3));
    logHeadInfo.setmDataType(ByteUtils.readUInt8(rawBytes, 25));
    logHeadInfo.setHeaderSize(ByteUtils.readUInt16(rawBytes, 32, littleOrBig));
    logHeadInfo.setStartTime(new Date(rawBytes[50] + 100, rawBytes[51] - 1, rawBytes[52], rawBytes[53],
        rawBytes[54], rawBytes[55]));
    logHeadInfo.setDataSize(ByteUtils.readUInt32(rawBytes, 64, littleOrBig));
    logHeadInfo.setNextEventPtr(ByteUtils.readUInt32(rawBytes, 76, littleOrBig));
    return true;
  }

  /**
   * Revision H layout: a 12-byte serial at 12, firmware at 24, a single packed mode byte at 27,
   * and packed 32-bit start and stop times. Sensor records use the base 31-byte layout.
   */
  private static boolean parseHeaderH(byte[] rawBytes, LogHeadInfo logHeadInfo, boolean littleOrBig, int length) {
    logHeadInfo.setInstrSN(ByteUtils.bytesToString(ByteUtils.subBytes(rawBytes, 12, 12)));
    logHeadInfo.setFwVer(ByteUtils.subBytes(rawBytes, 24, 3));

    byte modeByte = rawBytes[27];

    LogMode mode = logHeadInfo.getMode();
    // Bits 0 to 2 hold the running mode, bits 3 to 6 the start type, and the sign bit (bit 7) the
    // diagnostic flag. For example, 0x8A gives running mode 2, start type 1 and diagnostic 1.
    mode.setRunningMode(modeByte & 0x07);
    mode.setDatalogStartType((modeByte & 0x78) >>> 3);
    mode.setDiagnosticOrNormal(modeByte < 0 ? 1 : 0);

    int senNum = ByteUtils.readUInt8(rawBytes, 28);
    logHeadInfo.setSenNum(senNum);

    logHeadInfo.setRecord(ByteUtils.readUInt8(rawBytes, 29));
    logHeadInfo.setDataLogInterval(ByteUtils.readUInt16(rawBytes, 30, littleOrBig));

    logHeadInfo.setSiteID(ByteUtils.bytesToString(ByteUtils.subBytes(rawBytes, 34, 8)));
    logHeadInfo.setUserID(ByteUtils.bytesToString(ByteUtils.subBytes(rawBytes, 42, 8)));

    // A zero or out-of-range start time rejects the whole header, while a bad stop time at 58 is
    // just stored as null.
    Date startT = decodeDate(ByteUtils.readUInt32(rawBytes, 54, littleOrBig));
    if (startT == null) {
      return false;
    }

    logHeadInfo.setStartTime(startT);
    logHeadInfo.setStopTime(decodeDate(ByteUtils.readUInt32(rawBytes, 58, littleOrBig)));
    logHeadInfo.setStopReason(rawBytes[62]);

    logHeadInfo.setRecordNum(ByteUtils.readUInt32(rawBytes, 68, littleOrBig));

    //解析传感器信息
    if (length > 80) {
      int index = 0;
      for (int i = 0; i < senNum; i++) {
        try {
          int s = parseSensorInfo(logHeadInfo, ByteUtils.subBytes(rawBytes, 80 + index, length - 80 - index),
              littleOrBig);
          index += s;
        } catch (Exception e) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Revision J sets only the data type at byte 27 and the packed start time at 54. The common
   * fields are filled in afterwards by parse, and no sensor records are read.
   */
  private static boolean parseHeaderJ(byte[] rawBytes, LogHeadInfo logHeadInfo, boolean littleOrBig) {
    logHeadInfo.setmDataType(ByteUtils.readUInt8(rawBytes, 27));

    Date startT = decodeDate(ByteUtils.readUInt32(rawBytes, 54, littleOrBig));
    if (startT == null) {
      return false;
    }
    logHeadInfo.setStartTime(startT);
    return true;
  }

  /**
   * Revision L is laid out like H, but it adds header and data checksums at 4 and 6 and a
   * time-zone byte at 50. Its times sit at 52 and 56. It also has record-format revision bytes at
   * 60 and 61, which hasFormatA and hasFormatB use to tell the data record layouts apart.
   */
  private static boolean parseHeaderL(byte[] rawBytes, LogHeadInfo logHeadInfo, boolean littleOrBig, int headSize) {
    logHeadInfo.setHeadSum(ByteUtils.readUInt16(rawBytes, 4, littleOrBig));
    logHeadInfo.setDataSum(ByteUtils.readUInt16(rawBytes, 6, littleOrBig));

    logHeadInfo.setInstrSN(ByteUtils.bytesToString(ByteUtils.subBytes(rawBytes, 12, 12)));
    logHeadInfo.setFwVer(ByteUtils.subBytes(rawBytes, 24, 3));

    byte modeByte = rawBytes[27];

    LogMode mode = logHeadInfo.getMode();
    mode.setRunningMode(modeByte & 0x07);
    mode.setDatalogStartType((modeByte & 0x78) >>> 3);
    mode.setDiagnosticOrNormal(modeByte < 0 ? 1 : 0);

    int senNum = ByteUtils.readUInt8(rawBytes, 28);
    logHeadInfo.setSenNum(senNum);

    logHeadInfo.setRecord(ByteUtils.readUInt8(rawBytes, 29));
    logHeadInfo.setDataLogInterval(ByteUtils.readUInt16(rawBytes, 30, littleOrBig));

    logHeadInfo.setSiteID(ByteUtils.bytesToString(ByteUtils.subBytes(rawBytes, 34, 8)));
    logHeadInfo.setUserID(ByteUtils.bytesToString(ByteUtils.subBytes(rawBytes, 42, 8)));

    logHeadInfo.setTimeZone(ByteUtils.readUInt8(rawBytes, 50));
    Date startT = decodeDate(ByteUtils.readUInt32(rawBytes, 52, littleOrBig));
    if (startT == null) {
      return false;
    }
    logHeadInfo.setStartTime(startT);
    logHeadInfo.setStopTime(decodeDate(ByteUtils.readUInt32(rawBytes, 56, littleOrBig)));

    logHeadInfo.setSensorInforRevision(rawBytes[60]);
    logHeadInfo.setDataRecordRevision(rawBytes[61]);

    logHeadInfo.setStopReason(rawBytes[62]);

    logHeadInfo.setRecordNum(ByteUtils.readUInt32(rawBytes, 68, littleOrBig));

    //解析传感器信息
    if (headSize > 80) {
      int index = 0;
      for (int i = 0; i < senNum; i++) {
        try {
          int s = parseSensorInfo(logHeadInfo, ByteUtils.subBytes(rawBytes, 80 + index, headSize - 80 - index),
              littleOrBig);
          index += s;
        } catch (Exception e) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * For a signed value the buffer width picks the reader: 1, 2, 4 or 8 bytes, each sign-extended
   * to long. Any other width gives 0. An unsigned value is read across the whole buffer length.
   */
  private static long readNumber(boolean littleOrBig, boolean sig, byte[] measBuffer) {
    if (sig) {
      switch (measBuffer.length) {
        case 1:
          return (long) ByteUtils.readByte(measBuffer, 0);
        case 2:
          return (long) ((int) ByteUtils.readInt16(measBuffer, 0, littleOrBig));
        case 4:
          return (long) ByteUtils.readInt32(measBuffer, 0, littleOrBig);
        case 8:
          return ByteUtils.readInt64(measBuffer, 0, littleOrBig);
        default:
          return 0;
      }
    } else {
      return ByteUtils.readUnsigned(measBuffer, 0, measBuffer.length, littleOrBig);
    }
  }

  /**
   * Returns the bytes taken by one reading of each counted mask bit; for example, length 2 with
   * mask 0x0087 gives 3 readings and 6 bytes.
   */
  private static int computeSensorDataLength(int length, short paraMask) {
    return length * countBits(paraMask);
  }

  /**
   * Returns true for revisions H and F, and for revision L with data record revision 1 or 3.
   */
  public static boolean hasFormatA(LogHeadInfo info) {
    if (info.getHeaderRev() == 'H' || info.getHeaderRev() == 'F'
        || (info.getHeaderRev() == 'L' && (info.getDataRecordRevision() == 1 || info.getDataRecordRevision() == 3))) {
      return true;
    }
    return false;
  }

  public static boolean isDiagnosticMode(LogHeadInfo logHeadInfo) {
    if (logHeadInfo.getMode().getDiagnosticOrNormal() == LogMode.DiagnosticOrNormal.Diagnostic_1) {
      return true;
    }

    return false;
  }

  /**
   * Returns true for revisions J and G, and for revision L with data record revision 2; an L
   * header with any other record revision matches neither format check.
   */
  public static boolean hasFormatB(LogHeadInfo info) {
    if (info.getHeaderRev() == 'J' || info.getHeaderRev() == 'G'
        || (info.getHeaderRev() == 'L' && info.getDataRecordRevision() == 2)) {
      return true;
    }
    return false;
  }

  /**
   * Returns null for a null buffer, a headSize under 80, a wrong marker, or a revision parser that
   * reports failure. An unknown revision letter is not rejected and gets only the common fields.
   */
  public static LogHeadInfo parse(byte[] spaceHead, int headSize) {
    LogHeadInfo logHeadInfo = new LogHeadInfo();
    if (spaceHead == null || headSize == 0) {
      return null;
    }

    if (headSize < 80) {
      return null;
    }

    // The marker is checked before the byte order is known; because 0xFDFD has equal bytes, it
    // reads the same either way.
    if (ByteUtils.readUInt16(spaceHead, 0, false) != 0xFDFD) {
      return null;
    }

    byte headerRev = ByteUtils.readByte(spaceHead, 2);
    logHeadInfo.setHeaderRev(headerRev);

    byte endian = ByteUtils.readByte(spaceHead, 3);
    // Only byte-order value 1 gives true, which the sensor parsers receive as isLittleEndian; any
    // other value gives false.
    boolean littleOrBig = endian == 1 ? true : false;
    logHeadInfo.setEndian(endian);

    if (headerRev == 'J') {
      if (!parseHeaderJ(spaceHead, logHeadInfo, littleOrBig)) {
        return null;
      }
    } else if (headerRev == 'H') {
      if (!parseHeaderH(spaceHead, logHeadInfo, littleOrBig, headSize)) {
        return null;
      }
    } else if (headerRev == 'L') {
      if (!parseHeaderL(spaceHead, logHeadInfo, littleOrBig, headSize)) {
        return null;
      }
    } else if (headerRev == 'F') {
      if (!parseHeaderF(spaceHead, logHeadInfo, littleOrBig, headSize)) {
        return null;
      }
    } else if (headerRev == 'G') {
      if (!parseHeaderG(spaceHead, logHeadInfo, littleOrBig, headSize)) {
        return null;
      }
    }

    // These four fields are read from the same offsets for every revision, so for F and G they
    // replace what the revision parser set, and for H, L and J they are set only here.
    logHeadInfo.setInstrID(ByteUtils.readUInt32(spaceHead, 8, littleOrBig));

    logHeadInfo.setHeaderSize(ByteUtils.readUInt16(spaceHead, 32, littleOrBig));

    logHeadInfo.setDataSize(ByteUtils.readUInt32(spaceHead, 64, littleOrBig));

    logHeadInfo.setNextEventPtr(ByteUtils.readUInt32(spaceHead, 76, littleOrBig));

    return logHeadInfo;
  }

  /**
   * 解码按位打包的日期时间（秒、分、时、日、月、年），为 0 或超出范围时返回 null
   */
  private static Date decodeDate(long packedTime) {
    // Zero means no time was recorded.
    if (packedTime == 0) {
      return null;
    }

    // Field bits are: seconds 0 to 5, minutes 6 to 11, hours 12 to 16, day 17 to 21, month 22 to
    // 25, and year 26 to 31 counted from 2000. For example, 0x04420000 gives year 1, month 1, day
    // 1 and time zero.
    int seconds = (int) (packedTime & 0x003F);
    int minutes = (int) ((packedTime & 0x0FC0) >>> 6);
    int hours = (int) ((packedTime & 0x1F000) >>> 12);
    int day = (int) ((packedTime & 0x3E0000) >>> 17);
    int month = (int) ((packedTime & 0x3C00000) >>> 22);
    int year = (int) ((packedTime & 0xFC000000) >>> 26);

    Date date = new Date(year + 100, month - 1, day, hours, minutes, seconds);
    // The masks let month reach 15, hours 31 and minutes or seconds 63, so those ranges are
    // checked here. A year field of 0 is also rejected, and the Date built above is then dropped.
    if (year < 0 || year > 63 || month < 1 || month > 12 || day < 1
        || day > 31 || hours < 0 || hours > 23 || minutes < 0 || minutes > 59
        || seconds < 0 || seconds > 59) {
      return null;
    } else if (year == 0) {
      return null;
    }

    return date;
  }

  /**
   * Works like putReadings, but the raw number is turned into a float before it is divided; it is
   * used only for sensor ID 0x0222.
   */
  private static SensorData putReadingsSpecial(SensorData sensorInfo, boolean littleOrBig) {
    byte[] data = sensorInfo.getSensorParamaskBytes();
    int offset = 0;
    List<Integer> positions = setBitPositions(sensorInfo.getParaMask());
    int dataStepLen = sensorInfo.getDataLength();
    boolean sign = sensorInfo.getDataRange().getSign();
    double order = Math.pow(10.0d, (double) sensorInfo.getDevideFactor());
    double decimalPoint = Math.pow(10.0d, (double) sensorInfo.getDecimalPoint());

    for (int i = 0; i < positions.size(); i++) {
      byte[] measBuffer = ByteUtils.subBytes(data, offset, dataStepLen);
      offset += dataStepLen;
      float reading = (float) (((double) ((int) Math.floor(((float) readNumber(littleOrBig, sign, measBuffer)) / order + 0.5d))) / decimalPoint);
      sensorInfo.putSensorReadingIntoMap(SensorReadingType.fromBit(positions.get(i)), reading);
    }

    return sensorInfo;
  }

  //解析传感器信息
  private static int parseSensorInfo(LogHeadInfo logHeadInfo,
                                     byte[] buffer, boolean isLittleEndian) {
    // len starts as the fixed 31-byte part and ends as the full record length returned to the
    // header loop. A buffer shorter than 31 bytes adds no sensor, logs an error and still returns
    // 31.
    int len = 31;
    if (buffer.length >= len) { //sensorInfo 最小长度,如果没有 MeasGasName 长度就为 31
      SensorData sensorInfo = new SensorData();
      // The sensor ID is always low byte first, whatever the byte-order flag says, so bytes 0x22
      // and 0x02 give 0x0222.
      short senID = (short) ((ByteUtils.readByte(buffer, 0) & 0xff) | (ByteUtils.readByte(buffer, 1) << 8));
      sensorInfo.setSensorID(senID);
      sensorInfo.setSenSN(ByteUtils.bytesToString(ByteUtils.subBytes(buffer, 2, 12)));

      byte b = buffer[14];
      // The top two bits of byte 14 give the data range, and the low two bits give the reading
      // width as a power of two: 1, 2, 4 or 8 bytes.
      sensorInfo.setDataRange((b & 0xff) >>> 6);
      sensorInfo.setDataLength((int) Math.pow(2.0, (b & 0x03)));

      short decimal = buffer[15];
      // Bits 5 to 7 give the decimal-point count and bits 2 to 4 the divide factor, each from 0 to
      // 7; byte 0x44 gives 2 and 1.
      sensorInfo.setDecimalPoint((decimal & 0xff) >>> 5);
      sensorInfo.setDevideFactor((decimal & 0x1C) >>> 2);

      sensorInfo.setResInt(ByteUtils.readByte(buffer, 16));
      sensorInfo.setResExp(buffer[17]);

      byte b1 = buffer[18];
      SensorData.MeasTypeFlags measTypeFlags = new SensorData.MeasTypeFlags(b1);
      sensorInfo.setMeasType(measTypeFlags);

      sensorInfo.setDispUnitCode(ByteUtils.readUInt8(buffer, 19));
      sensorInfo.setRawUnitCode(ByteUtils.readUInt8(buffer, 20));

      // The 16-bit parameter mask follows the header byte order. Each set bit other than bit 7
      // stands for one stored reading.
      short paraMaskShort = ByteUtils.readInt16(buffer, 21, isLittleEndian);
      sensorInfo.setParaMask(paraMaskShort);

      sensorInfo.setCarlibTime(decodeDate(ByteUtils.readUInt32(buffer, 23, isLittleEndian)));
      sensorInfo.setBumpTime(decodeDate(ByteUtils.readUInt32(buffer, 27, isLittleEndian)));

      boolean measGasExist = false;
      int sensorDataLen = computeSensorDataLength(sensorInfo.getDataLength(), paraMaskShort);
      // For example, width 2 with mask 0x0083 gives 4 reading bytes, and bit 7 adds the 24-byte
      // gas block, so the record is 31 + 4 + 24 = 59 bytes.
      if ((paraMaskShort & 0x80) >>> 7 == 1) {//MeasGasInfo
        len += sensorDataLen + 24; // 31+sensorDataLen+(2+2+4+16)
        measGasExist = true;
      } else { // no measure gas info
        len += sensorDataLen; // 31+sensorDataLen
      }

      sensorInfo.setSensorParamaskBytes(ByteUtils.subBytes(buffer, 31, sensorDataLen));
      //MeasGasInfo
      if (measGasExist) {
        // The gas block follows the readings: measure-gas index, calibration-gas index, the
        // correction factor as IEEE 754 float bits, then a 16-byte name.
        int index = 31 + sensorDataLen;
        sensorInfo.setMeaGasIDx(ByteUtils.readUInt16(buffer, index, isLittleEndian));
        index += 2;
        sensorInfo.setCalGasIDx(ByteUtils.readUInt16(buffer, index, isLittleEndian));
        index += 2;
        sensorInfo.setCf(Float.intBitsToFloat(ByteUtils.readInt32(buffer, index, isLittleEndian)));
        sensorInfo.setMeaGasName(ByteUtils.subBytes(buffer, index + 4, 16));
      }

      // Sensor 0x0222 uses the float-first scaling, 0x0123 gets no readings, and every other ID
      // uses putReadings.
      if (sensorInfo.getSensorID() == 0x0222) {
        putReadingsSpecial(sensorInfo, isLittleEndian);
      } else if (sensorInfo.getSensorID() != 0x0123)
        putReadings(sensorInfo, isLittleEndian);

      logHeadInfo.getSensorInfos().add(sensorInfo);
    } else {
      Log.d(Log.LogLevel.ERROR, "MultiRAEEventHeadParser", "parseSensorInfo size error");
    }
    return len;
  }

  /**
   * Each reading takes dataLength bytes in mask-bit order. The raw value is divided by
   * 10^divideFactor, rounded half up to an integer, then divided by 10^decimalPoint. For example,
   * raw 12345 with factor 1 and 2 decimals gives 1234.5, then 1235, then 12.35, stored under the
   * reading type for that bit.
   */
  private static SensorData putReadings(SensorData sensorInfo, boolean littleOrBig) {

    byte[] data = sensorInfo.getSensorParamaskBytes();
    int offset = 0;
    List<Integer> positions = setBitPositions(sensorInfo.getParaMask());
    int dataStepLen = sensorInfo.getDataLength();
    boolean sign = sensorInfo.getDataRange().getSign();
    double order = Math.pow(10.0d, (double) sensorInfo.getDevideFactor());
    double decimalPoint = Math.pow(10.0d, (double) sensorInfo.getDecimalPoint());

    for (int i = 0; i < positions.size(); i++) {
      byte[] measBuffer = ByteUtils.subBytes(data, offset, dataStepLen);
      offset += dataStepLen;
      //(int)Math.floor(x+0.5)会四舍五入
      float reading = (float) (((double) ((int) Math.floor(readNumber(littleOrBig, sign, measBuffer) / order + 0.5d))) / decimalPoint);
      sensorInfo.putSensorReadingIntoMap(SensorReadingType.fromBit(positions.get(i)), reading);
    }

    return sensorInfo;
  }

  /**
   * Extended layout used by revision F: a 36-byte fixed part with a 10-byte serial at 2 and a
   * 10-byte name at 12. The later fields sit 8 bytes further on than in the base layout. There is
   * a one-byte mask, a six-byte calibration time and no bump time. The gas block is a 17-byte name
   * then a 4-byte factor.
   */
  private static int parseSensorInfoExt(LogHeadInfo logHeadInfo, byte[] buffer, boolean isLittleEndian) {
    int len = 36;
    if (buffer.length >= len) { //sensorInfo 最小长度,如果没有 MeasGasName 长度就为 36
      SensorData sensorInfo = new SensorData();
      byte senID_id = ByteUtils.readByte(buffer, 0);
      byte senID_sid = ByteUtils.readByte(buffer, 1);
      short senID = (short) ((senID_id & 0xff) | (senID_sid << 8));
      sensorInfo.setSensorID(senID);
      sensorInfo.setSenSN(ByteUtils.bytesToString(ByteUtils.subBytes(buffer, 2, 10)));
      String senName = ByteUtils.bytesToString(ByteUtils.subBytes(buffer, 12, 10));
      sensorInfo.setSenName(senName);
      Log.d(Log.LogLevel.ERROR, "kkkk", "kkkksensor: sensorName: "+senName+"    senID_id: "+senID_id+"    senID_sid: "+senID_sid+"   sensorID: "+senID);
      byte b = buffer[22];
      sensorInfo.setDataRange((b & 0xff) >>> 6);
      sensorInfo.setDataLength((int) Math.pow(2.0, (b & 0x03)));

      short decimal = buffer[23];
      sensorInfo.setDecimalPoint((decimal & 0xff) >>> 5);
      sensorInfo.setDevideFactor((decimal & 0x1C) >>> 2);

      sensorInfo.setResInt(ByteUtils.readByte(buffer, 24));
      sensorInfo.setResExp(buffer[25]);

      byte b1 = buffer[26];
      SensorData.MeasTypeFlags measTypeFlags = new SensorData.MeasTypeFlags(b1);
      sensorInfo.setMeasType(measTypeFlags);

      sensorInfo.setDispUnitCode(ByteUtils.readUInt8(buffer, 27));
      sensorInfo.setRawUnitCode(ByteUtils.readUInt8(buffer, 28));

      // The mask byte is read unsigned, so bit 7 is 0x80 and bits 8 to 15 are always zero.
      int paraMaskInt = buffer[29] & 0xff;
      sensorInfo.setParaMask((short) paraMaskInt);

      // The calibration time uses the same six-byte encoding as the F header: year byte plus 2000,
      // and a 1-based month.
      sensorInfo.setCarlibTime(new Date(buffer[30] + 100, buffer[31] - 1,
          buffer[32], buffer[33], buffer[34], buffer[35]));

      boolean measGasExist = false;
      int sensorDataLen = computeSensorDataLength(sensorInfo.getDataLength(), sensorInfo.getParaMask());
      if ((paraMaskInt & 0x80) >>> 7 == 1) {//MeasGasInfo
        // For example, width 4 with mask 0x81 gives one 4-byte reading, so with the gas block the
        // record is 36 + 4 + 21 = 61 bytes.
        len += sensorDataLen + 21; // 36+sensorDataLen+(17+4)
        measGasExist = true;
      } else { // no measure gas info
        len += sensorDataLen; // 36+sensorDataLen
      }

      sensorInfo.setSensorParamaskBytes(ByteUtils.subBytes(buffer, 36, sensorDataLen));

      //MeasGasInfo
      if (measGasExist) {
        int index = 36 + sensorDataLen;
        sensorInfo.setMeaGasName(ByteUtils.subBytes(buffer, index, 17));
        sensorInfo.setCf(Float.intBitsToFloat(ByteUtils.readInt32(buffer, index + 17, isLittleEndian)));
      }

      if (sensorInfo.getSensorID() == 0x0222) {
        putReadingsSpecial(sensorInfo, isLittleEndian);
      } else if (sensorInfo.getSensorID() != 0x0123)
        putReadings(sensorInfo, isLittleEndian);

      logHeadInfo.getSensorInfos().add(sensorInfo);
    } else {
      Log.d(Log.LogLevel.ERROR, "MultiRAEEventHeadParser", "parseSensorInfo size error");
    }
    return len;
  }
}
