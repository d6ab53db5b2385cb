/*
 * Decodes the fixed 80-byte header of an event log file into a LamEventLogHeadInfo, and for header
 * revisions H and L also decodes the sensor description blocks that follow it. parseEventLogHead
 * checks the magic and reads the revision and byte-order bytes. It then hands the
 * revision-specific fields to parseHeaderJ, parseHeaderH or parseHeaderL and fills the fields
 * shared by all revisions. The H and L parsers walk the sensor blocks in turn, and each
 * parseSensorInfo call returns the bytes it used, so the next block starts right after it. Packed
 * timestamps go through decodeDate, and each sensor's readings are scaled into a map keyed by
 * measurement type.
 */
package com.honeywell.his.ha.dc.c.c.d.k.lamlog;

import com.honeywell.his.ha.dc.core.datalog.sensor.lamlog.SensorInfo;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventLogHeadParser {

    /**
     * Counts the set bits of a parameter mask other than bit 7, which is the number of readings a
     * sensor block holds.
     */
    private static int countBits(short n) {
        return setBitIndices(n).size();
    }

    private static List<Integer> setBitIndices(short n) {
        List<Integer> indexList = new ArrayList<>();

        // Bit 7 flags the gas fields rather than a reading, so it is cleared first; for example,
        // 0x0085 keeps bits 0 and 2 and yields indices [0, 2].
        n = (short) (n & 0xff7f);
        short mask;

        int i = 0;
        while(n != 0) {
            mask = (short) (n & 1);
            if (mask == 1) {
                indexList.add(i);
            }
            // Masking to 16 bits before the unsigned shift stops sign extension, so a mask with
            // bit 15 set still reaches zero after at most 16 shifts.
            n = (short) ((n & 0xffff) >>> 1);
            i ++;

        }

        return indexList;
    }

    private static boolean parseHeaderH(byte[] fileBuf, LamEventLogHeadInfo headInfo, boolean littleEndian, int fileSize) {
        // Byte 27 packs the running mode in bits 0 to 2, the start type in bits 3 to 6 and the
        // diagnostic flag in bit 7. For example, 0x8B gives mode 3, start type 1 and diagnostic,
        // because the byte is negative.
        byte mode = fileBuf[27];

        DatalogConfig config = headInfo.getMode();
        config.setRunningMode(mode & 7);
        config.setDatalogStartType((mode & 120) >>> 3);
        config.setDiagnosticOrNormal((mode < 0) ? 1 : 0);

        int num = ByteUtils.readUnsignedByte(fileBuf, 28); // num of logged sensors
        headInfo.setSenNum(num);
        headInfo.setRecord(ByteUtils.readUnsignedByte(fileBuf, 29));

        headInfo.setDataLogInterval(ByteUtils.readUnsignedShort(fileBuf, 30, littleEndian));

        headInfo.setSiteID(ByteUtils.toAscii(ByteUtils.copyRange(fileBuf, 34, 8)));
        headInfo.setUserID(ByteUtils.toAscii(ByteUtils.copyRange(fileBuf, 42, 8)));

        Date startDate = decodeDate(ByteUtils.readUnsignedInt(fileBuf, 54, littleEndian));
        // A zero or out-of-range start time rejects the whole header, while a bad stop time below
        // is simply stored as null.
        if (startDate == null) {
            return false;
        }

        headInfo.setStartTime(startDate);
        headInfo.setStopTime(decodeDate(ByteUtils.readUnsignedInt(fileBuf, 58, littleEndian)));
        headInfo.setStopReason(fileBuf[62]);

        headInfo.setRecordNum(ByteUtils.readUnsignedInt(fileBuf, 68, littleEndian));  // record number

        // Sensor blocks start right after the 80-byte fixed header. Each slice runs from the
        // current offset to fileSize, and the offset grows by what parseSensorInfo reports.
        if (fileSize > 80) {
            int offset = 0;
            for (int i = 0; i < num; ++i) {
                try {
                    offset += parseSensorInfo(headInfo, ByteUtils.copyRange(fileBuf, 80 + offset, fileSize - 80 - offset), littleEndian);
                } catch (Exception e) {
                    return false;
                }
            }
        }

        return true;
    }

    private static boolean parseHeaderJ(byte[] fileBuf, LamEventLogHeadInfo headInfo, boolean littleEndian) {
        // Revision J carries only a data type byte and a start time here and has no sensor blocks,
        // so fileSize is not needed.
        headInfo.setmDataType(ByteUtils.readUnsignedByte(fileBuf, 27));

        Date startDate = decodeDate(ByteUtils.readUnsignedInt(fileBuf, 54, littleEndian));
        if (startDate == null) {
            return false;
        }
        headInfo.setStartTime(startDate);

        return true;
    }

    private static boolean parseHeaderL(byte[] fileBuf, LamEventLogHeadInfo headInfo, boolean littleEndian, int fileSize) {
        // Revision L adds the head and data sums at bytes 4 and 6, a time zone byte at 50 and two
        // revision bytes at 60 and 61. Its start and stop times sit two bytes earlier than in
        // revision H, at 52 and 56.
        headInfo.setHeadSum(ByteUtils.readUnsignedShort(fileBuf, 4, littleEndian));
        headInfo.setDataSum(ByteUtils.readUnsignedShort(fileBuf, 6, littleEndian));

        byte mode = fileBuf[27];

        DatalogConfig config = headInfo.getMode();
        config.setRunningMode(mode & 7);
        config.setDatalogStartType((mode & 120) >>> 3);
        config.setDiagnosticOrNormal((mode < 0) ? 1 : 0);

        int num = ByteUtils.readUnsignedByte(fileBuf, 28); // num of logged sensors
        headInfo.setSenNum(num);
        headInfo.setRecord(ByteUtils.readUnsignedByte(fileBuf, 29));

        headInfo.setDataLogInterval(ByteUtils.readUnsignedShort(fileBuf, 30, littleEndian));

        headInfo.setSiteID(ByteUtils.toAscii(ByteUtils.copyRange(fileBuf, 34, 8)));
        headInfo.setUserID(ByteUtils.toAscii(ByteUtils.copyRange(fileBuf, 42, 8)));
        headInfo.setTimeZone(ByteUtils.readUnsignedByte(fileBuf, 50));

        Date startDate = decodeDate(ByteUtils.readUnsignedInt(fileBuf, 52, littleEndian));
        if (startDate == null) {
            return false;
        }

        headInfo.setStartTime(startDate);
        headInfo.setStopTime(decodeDate(ByteUtils.readUnsignedInt(fileBuf, 56, littleEndian)));
        headInfo.setSensorInforRevision(fileBuf[60]);
        headInfo.setDataRecordRevision(fileBuf[61]);
        headInfo.setStopReason(fileBuf[62]);

        headInfo.setRecordNum(ByteUtils.readUnsignedInt(fileBuf, 68, littleEndian));  // record number

        if (fileSize > 80) {
            int offset = 0;
            for (int i = 0; i < num; ++i) {
                try {
                    offset += parseSensorInfo(headInfo, ByteUtils.copyRange(fileBuf, 80 + offset, fileSize - 80 - offset), littleEndian);
                } catch (Exception e) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Signed values are read at widths of 1, 2, 4 or 8 bytes, and any other width yields 0;
     * unsigned values are read across the whole slice. parseSensorInfo stores only lengths of 1,
     * 2, 4 or 8.
     */
    private static long readValue(boolean littleEndian, boolean sign, byte[] data) {
        long value = 0;

        if (sign) {
            switch (data.length) {
                case 1:
                    value = ByteUtils.readByte(data, 0);
                    break;
                case 2:
                    value = ByteUtils.readShort(data, 0, littleEndian);
                    break;
                case 4:
                    value = ByteUtils.readInt(data, 0, littleEndian);
                    break;
                case 8:
                    value = ByteUtils.readInt64(data, 0, littleEndian);
                    break;
                default:
                    break;
            }
        } else {
            value = ByteUtils.readUnsignedValue(data, 0, data.length, littleEndian);
        }

        return value;
    }

    /**
     * For example, a data length of 2 and a mask of 0x0085 give 2 * 2 = 4 bytes of readings.
     */
    private static int sensorDataSize(int dataLength, short paraMask) {
        return dataLength * countBits(paraMask);
    }

    /**
     * An L header counts as H layout when its data record revision is 4.
     */
    public static boolean isHeaderRevH(LamEventLogHeadInfo headInfo) {
        return (headInfo.getHeaderRev() == 'H') || ((headInfo.getHeaderRev() == 'L') && (headInfo.getDataRecordRevision() == 4));
    }

    /**
     * An L header counts as J layout when its data record revision is 2.
     */
    public static boolean isHeaderRevJ(LamEventLogHeadInfo headInfo) {
        return (headInfo.getHeaderRev() == 'J') || ((headInfo.getHeaderRev() == 'L') && (headInfo.getDataRecordRevision() == 2));
    }

    public static LamEventLogHeadInfo parseEventLogHead(byte[] fileBuf, int fileSize) {
        LamEventLogHeadInfo headInfo = new LamEventLogHeadInfo();

        // Only fileSize is compared with the 80-byte minimum, so the caller must pass a buffer at
        // least that long.
        if ((fileBuf == null) || (fileSize == 0)) {
            return null;
        }

        if (fileSize < 80) {
            return null;
        }

        // The magic is read big endian because the byte order is known only from byte 3.
        int magic = ByteUtils.readUnsignedShort(fileBuf, 0, false);
        if (magic != 0xFDFD) {
            return null;
        }

        byte headerRev = ByteUtils.readByte(fileBuf, 2);
        headInfo.setHeaderRev(headerRev);

        byte endian = ByteUtils.readByte(fileBuf, 3);
        // Any value other than 1 means big endian.
        boolean littleEndian = (endian == 1);  // 1 : little endian
        headInfo.setEndian(endian);

        // A revision other than J, H or L skips the revision-specific fields and still returns a
        // header with only the shared fields set.
        if (headerRev == 'J') {
            if (!parseHeaderJ(fileBuf, headInfo, littleEndian)) {
                return null;
            }
        } else if (headerRev == 'H') {
            if (!parseHeaderH(fileBuf, headInfo, littleEndian, fileSize)) {
                return null;
            }
        } else if (headerRev == 'L') {
            if (!parseHeaderL(fileBuf, headInfo, littleEndian, fileSize)) {
                return null;
            }
        }

        headInfo.setInstrID(ByteUtils.readUnsignedInt(fileBuf, 8, littleEndian));
        headInfo.setInstrSN(ByteUtils.toAscii(ByteUtils.copyRange(fileBuf, 12, 12)));
        headInfo.setFwVer(ByteUtils.copyRange(fileBuf, 24, 3));
        headInfo.setHeaderSize(ByteUtils.readUnsignedShort(fileBuf, 32, littleEndian));
        headInfo.setDataSize(ByteUtils.readUnsignedInt(fileBuf, 64, littleEndian));
        headInfo.setNextEventPtr(ByteUtils.readUnsignedInt(fileBuf, 76, littleEndian));
        // end of parser head info

        return headInfo;
    }

    /**
     * A zero value returns null without any checks. Otherwise bits 0 to 5 hold seconds, 6 to 11
     * minutes, 12 to 16 hours, 17 to 21 the day, 22 to 25 the month and 26 upward the year from
     * the base. Date takes years since 1900 and months from 0, so 100 is added to the year and 1
     * is subtracted from the month.
     */
    private static Date decodeDate(long number) {  // default base date 2000-01-01 00:00:00
        int sec = 0;
        int minute = 0;
        int hour = 0;
        int day = 0;
        int month = 0;
        int year = 0;

        Date date = null;
        if (number != 0) {
            sec = (int) (number & 63);
            minute = (int) ((number & 4032) >>> 6);
            hour = (int) ((number & 126976) >>> 12);
            day = (int) ((number & 4063232) >>> 17);
            month = (int) ((number & 62914560) >>> 22);
            year = (int) ((number & ~0x3ffffffL) >>> 26);

            // The Date is built in the local time zone before the checks. Its constructor would
            // silently roll out-of-range fields over, so the checks below turn those cases into
            // null.
            date = new Date(year + 100, month - 1, day, hour, minute, sec);

            if ((year > 63
                    || year < 0
                    || month < 1
                    || month > 12
                    || day < 1
                    || day > 31
                    || hour < 0
                    || hour > 23
                    || minute < 0
                    || minute > 59
                    || sec < 0
                    || sec > 59)) {
                return null;
            }
        }

        return date;
    }

    private static SensorInfo decodeScaledReadings(SensorInfo sensorInfo, boolean littleEndian) {
        // Used only for sensor ID 0x222. The i-th set bit of the mask, with bit 7 excluded, gives
        // the measurement type of the i-th dataLen-byte slice of the readings.
        byte[] paramBytes = sensorInfo.getSensorParamaskBytes();
        List<Integer> indexList = setBitIndices(sensorInfo.getParaMask());
        int dataLen = sensorInfo.getDataLength();
        boolean sign = sensorInfo.getDataRange().getSign();
        double devide = Math.pow(10, sensorInfo.getDevideFactor());
        double pow = Math.pow(10, sensorInfo.getDecimalPoint());
        long rawValue;
        float value;

        for (int i = 0; i < indexList.size(); i++) {
            // Unlike decodeReadings, the raw value is cast to float before dividing, so raw values
            // above 2^24 in magnitude lose precision before rounding.
            rawValue = readValue(littleEndian, sign, ByteUtils.copyRange(paramBytes, i * dataLen, dataLen));
            // Example: raw 12345 with divide factor 1 and decimal point 2 gives 1234.5 + 0.5,
            // floored to 1235, divided by 100 to 12.35.
            value = (float) ((int) Math.floor((float) rawValue / devide + 0.5) / pow);
            sensorInfo.putSensorReadingIntoMap(MeasurementType.fromBit(indexList.get(i)), value);
        }

        return sensorInfo;
    }

    //
    // ID, SenSN, Range, Decimal Point, Devide Factor, ResInt, ResExp, Measurement Type  ...
    // ASCII Unit Code, RawUnitCode, ParaMask, CalibDate, BumpDate, SensorReadings,
    // then, when bit 7 of ParaMask is set: MeasureGasIDx, CalGasIDx, CF, MeasureGasName
    //
    // 2 + 12 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 2 + 4 + 4 + readings + 2 + 2 + 4 + 16
    //
    private static int parseSensorInfo(LamEventLogHeadInfo info, byte[] sensorBlock, boolean littleEndian) {
        // Returns the bytes this block used: the 31 fixed bytes plus the readings, plus 24 bytes
        // of gas fields when mask bit 7 is set. For example, data length 2 and mask 0x0085 give 31
        // + 4 + 24 = 59. A block shorter than 31 bytes adds no sensor, is logged and still counts
        // as 31.
        int size = 0;

        int blockSize = sensorBlock.length;
        // This check covers only the fixed fields; readings and gas fields past byte 31 are read
        // without comparing against blockSize.
        if (blockSize >= 31) {
            SensorInfo sensorInfo = new SensorInfo();

            byte[] id = new byte[2];
            id[0] = ByteUtils.readByte(sensorBlock, 0);
            id[1] = ByteUtils.readByte(sensorBlock, 1);
            // The sensor ID is always read little endian, whatever the file's byte order.
            sensorInfo.setSensorID(ByteUtils.readShort(id, 0, true));

            sensorInfo.setSenSN(ByteUtils.toAscii(ByteUtils.copyRange(sensorBlock, 2, 12)));

            // Byte 14 holds the data range code in bits 6 and 7 and the data length exponent in
            // bits 0 and 1; for example, 0x41 gives range 1 and a length of 2^1 = 2 bytes.
            int shiftOffset = (sensorBlock[14] & 0xff) >>> 6;
            sensorInfo.setDataRange(shiftOffset);

            shiftOffset = sensorBlock[14] & 3;
            sensorInfo.setDataLength((int) Math.pow(2, shiftOffset));

            //read decimal point
            shiftOffset = (sensorBlock[15] & 0xff) >>> 5;
            // Byte 15 packs the decimal point in bits 5 to 7 and the divide factor in bits 2 to 4;
            // 0x44, for instance, gives decimal point 2 and divide factor 1.
            sensorInfo.setDecimalPoint(shiftOffset);
            //set devide factor
            shiftOffset = (sensorBlock[15] & 28) >>> 2;
            sensorInfo.setDevideFactor(shiftOffset);

            sensorInfo.setResInt(ByteUtils.readByte(sensorBlock, 16));
            sensorInfo.setResExp(sensorBlock[17]);

            byte mt = sensorBlock[18];
            sensorInfo.setMeasType(new SensorInfo.MeasType(mt));

            sensorInfo.setDispUnitCode(ByteUtils.readUnsignedByte(sensorBlock, 19));
            sensorInfo.setRawUnitCode(ByteUtils.readUnsignedByte(sensorBlock, 20));

            short paraMask = ByteUtils.readShort(sensorBlock, 21, littleEndian);
            sensorInfo.setParaMask(paraMask);

            sensorInfo.setCarlibTime(decodeDate(ByteUtils.readUnsignedInt(sensorBlock, 23, littleEndian)));
            sensorInfo.setBumpTime(decodeDate(ByteUtils.readUnsignedInt(sensorBlock, 27, littleEndian)));

            int justSensorReadingsSize = sensorDataSize(sensorInfo.getDataLength(), paraMask);
            size = justSensorReadingsSize;
            // Bit 7 of the mask flags the extra gas fields: the measured and calibration gas
            // indices, a float factor rebuilt from its raw bits, and a 16-byte name.
            boolean hasGas = ((paraMask & 128) >>> 7) == 1;
            if (hasGas) {
                size += 24;
            }

            sensorInfo.setSensorParamaskBytes(ByteUtils.copyRange(sensorBlock, 31, justSensorReadingsSize));
            if (hasGas) {
                sensorInfo.setMeaGasIDx(ByteUtils.readUnsignedShort(sensorBlock, 31 + justSensorReadingsSize, littleEndian));
                sensorInfo.setCalGasIDx(ByteUtils.readUnsignedShort(sensorBlock, 33 + justSensorReadingsSize, littleEndian));
                sensorInfo.setCf(Float.intBitsToFloat(ByteUtils.readInt(sensorBlock, 35 + justSensorReadingsSize, littleEndian)));
                sensorInfo.setMeaGasName(ByteUtils.copyRange(sensorBlock, 39 + justSensorReadingsSize, 16));
            }

            // Sensor 0x222 is scaled through decodeScaledReadings, sensor 0x123 keeps only its raw
            // reading bytes, and every other ID goes through decodeReadings.
            if (sensorInfo.getSensorID() == 0x222) {
                sensorInfo = decodeScaledReadings(sensorInfo, littleEndian);
            } else if (sensorInfo.getSensorID() == 0x123) {
                // readings of this sensor are left undecoded
            } else {
                sensorInfo = decodeReadings(sensorInfo, littleEndian);
            }

            final List<SensorInfo> sensorInfos = info.getSensorInfos();
            sensorInfos.add(sensorInfo);
        } else {
            Log.log(Log.LogLevel.ERROR, "LAMEventLogHeadParser", "parseSensorInfo size error");
        }

        return size + 31;
    }

    private static SensorInfo decodeReadings(SensorInfo sensorInfo, boolean littleEndian) {
        // This is the general decoding path, the same as decodeScaledReadings except that the raw
        // value stays a long during the division.
        byte[] paramBytes = sensorInfo.getSensorParamaskBytes();
        List<Integer> indexList = setBitIndices(sensorInfo.getParaMask());
        int dataLen = sensorInfo.getDataLength();
        boolean sign = sensorInfo.getDataRange().getSign();
        double devide = Math.pow(10, sensorInfo.getDevideFactor());
        double pow = Math.pow(10, sensorInfo.getDecimalPoint());
        long rawValue;
        float value;

        for (int i = 0; i < indexList.size(); i++) {
            // For a signed raw value of -12345 with divide factor 1 and decimal point 2, -1234.5 +
            // 0.5 floors to -1234, giving -12.34, so halves round toward positive infinity. The
            // int cast caps results at the int range.
            rawValue = readValue(littleEndian, sign, ByteUtils.copyRange(paramBytes, i * dataLen, dataLen));
            // Adding 0.5 before flooring rounds values half up at the divide-factor
            // step.
            value = (float) ((int) Math.floor(rawValue / devide + 0.5) / pow);
            sensorInfo.putSensorReadingIntoMap(MeasurementType.fromBit(indexList.get(i)), value);
        }

        return sensorInfo;
    }
}
