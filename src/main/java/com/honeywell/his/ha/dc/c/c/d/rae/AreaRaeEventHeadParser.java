/*
 * Decodes the binary event-log header of an area monitor into an EventLogHeadInfo. parseHeader
 * checks the length and the 0xFDFD marker, then reads the revision byte and the endianness flag.
 * It hands the buffer to the revision-specific parser for 'J', 'H' or 'L', then reads the fields
 * shared by all revisions. The 'H' and 'L' parsers walk the sensor blocks after the first 80
 * bytes: parseSensorInfo decodes one block, reports its length so the next can be found, and fills
 * the sensor's readings through readSensorValues or readSpecialSensorValues. Packed timestamps go
 * through decodeDate, and a start time that fails to decode makes parseHeader return null.
 */
package com.honeywell.his.ha.dc.c.c.d.rae;

import static com.honeywell.his.ha.dc.util.ByteUtils.bytesToString;
import static com.honeywell.his.ha.dc.util.ByteUtils.copyBytes;
import static com.honeywell.his.ha.dc.util.ByteUtils.getByte;
import static com.honeywell.his.ha.dc.util.ByteUtils.getUnsignedByte;
import static com.honeywell.his.ha.dc.util.ByteUtils.readInt;
import static com.honeywell.his.ha.dc.util.ByteUtils.readInt64;
import static com.honeywell.his.ha.dc.util.ByteUtils.readShort;
import static com.honeywell.his.ha.dc.util.ByteUtils.readUnsignedBytes;
import static com.honeywell.his.ha.dc.util.ByteUtils.readUnsignedInt;
import static com.honeywell.his.ha.dc.util.ByteUtils.readUnsignedShort;

import com.honeywell.his.ha.dc.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AreaRaeEventHeadParser {

    /**
     * Number of readings a paramask announces, which is its set bits other than bit 7, so 0x0085
     * counts 2.
     */
    private static int countBits(short v) {
        return bitPositions(v).size();
    }

    /**
     * Lists the set bit indexes of the mask from lowest to highest. The order matters because the
     * i-th listed bit names the i-th reading in a sensor block. For mask 0x0085, bit 7 is cleared
     * to leave 0x0005 and the result is [0, 2].
     */
    private static List<Integer> bitPositions(short mask) {
        List<Integer> positions = new ArrayList<>();
        // bit 7 flags the trailing gas block and carries no reading
        short bits = (short) (mask & 0xff7f);
        int bit = 0;
        while (bits != 0) {
            if ((bits & 1) != 0) {
                positions.add(bit);
            }
            // Masking with 0xffff before the unsigned shift keeps a set bit 15 from
            // sign-extending. Without it the top bit would refill on every pass and the loop would
            // never reach zero.
            bits = (short) ((bits & 0xffff) >>> 1);
            bit++;
        }
        return positions;
    }

    /**
     * Decodes the revision 'H' fields: mode byte at 27, sensor count 28, record 29, interval 30,
     * site ID 34 and user ID 42 (8 bytes each), start time 54, stop time 58, stop reason 62 and
     * record number 68, then the sensor blocks. Returns false only when the start time does not
     * decode or a sensor block throws; a stop time that does not decode is stored as null.
     */
    private static boolean parseHeaderH(byte[] header, EventLogHeadInfo headInfo, boolean littleEndian, int headerSize) {

        int offset = 27;

        byte highByte = header[offset];
        LogMode mode = headInfo.getMode();

        int sensorCount;

        // Mode byte bits 0-2 are the running mode, bits 3-6 the start type and bit 7 the
        // diagnostic flag. For example 0x9A gives running mode 2, start type 3 and diagnostic 1,
        // with bit 7 showing up as a negative byte.
        mode.setRunningMode(highByte & 0x7);

        mode.setDatalogStartType((highByte & (15 << 3)) >>> 3);

        mode.setDiagnosticOrNormal(highByte < 0 ? 1 : 0);

        offset++;
        sensorCount = getUnsignedByte(header, offset);
        headInfo.setSenNum(sensorCount);

        offset++;
        headInfo.setRecord(getUnsignedByte(header, offset));

        offset++;
        headInfo.setDataLogInterval(readUnsignedShort(header, offset, littleEndian));

        offset += 4;
        headInfo.setSiteID(bytesToString(copyBytes(header, offset, 8)));

        offset += 8;
        headInfo.setUserID(bytesToString(copyBytes(header, offset, 8)));

        offset += 12;

        long dateTime = readUnsignedInt(header, offset, littleEndian);
        Date startTime = decodeDate(dateTime);
        if (startTime == null) {
            return false;
        }
        headInfo.setStartTime(startTime);

        offset += 4;
        dateTime = readUnsignedInt(header, offset, littleEndian);
        Date stopTime = decodeDate(dateTime);
        headInfo.setStopTime(stopTime);

        offset += 4;
        headInfo.setStopReason(header[offset]);

        offset += 6;
        long recordNum = readUnsignedInt(header, offset, littleEndian);
        headInfo.setRecordNum(recordNum);

        // sensor blocks follow the fixed 80-byte header
        if (headerSize > 80) {
            int parsedSize = 0;

            int si = 0;

            // Each pass copies everything from the current block start up to headerSize and
            // advances by the size parseSensorInfo reports, so one wrong size shifts every later
            // block. With blocks of 59 and 31 bytes, the second starts at 139. A block under 31
            // bytes adds no sensor but still counts toward sensorCount and moves 31 bytes on.
            while (si < sensorCount) {
                int blockStart = parsedSize + 80;
                int blockLength = headerSize - 80 - parsedSize;
                try {
                    byte[] sensorInfo = copyBytes(header, blockStart, blockLength);
                    parsedSize += parseSensorInfo(headInfo, sensorInfo, littleEndian);
                    si++;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Revision 'J' keeps only the data type byte at 27 and the start time at 54; its other fields
     * come from the shared part of parseHeader.
     */
    private static boolean parseHeaderJ(byte[] header, EventLogHeadInfo headInfo, boolean littleEndian) {
        int offset = 27;
        headInfo.setmDataType(getUnsignedByte(header, offset));
        offset = 54;
        long dateTime = readUnsignedInt(header, offset, littleEndian);
        Date time = decodeDate(dateTime);
        if (time == null) {
            return false;
        }
        headInfo.setStartTime(time);
        return true;
    }

    /**
     * Reads the revision 'L' fields. The values at 4 and 6 are stored as head and data sum, and
     * the mode byte through the user ID match 'H'. Then come the time zone at 50, start 52, stop
     * 56, sensor info and data record revisions at 60 and 61, stop reason 62, record number 68 and
     * the sensor blocks. The data record revision read here decides isHeaderTypeA or isHeaderTypeB
     * for 'L' headers.
     */
    private static boolean parseHeaderL(byte[] header, EventLogHeadInfo headInfo, boolean littleEndian, int headerSize) {
        int offset;
        int sensorCount;
        headInfo.setHeadSum(readUnsignedShort(header, 4, littleEndian));
        headInfo.setDataSum(readUnsignedShort(header, 6, littleEndian));

        byte highByte = header[27];
        LogMode mode = headInfo.getMode();

        mode.setRunningMode(highByte & 0x7);

        mode.setDatalogStartType((highByte & (15 << 3)) >>> 3);

        mode.setDiagnosticOrNormal(highByte < 0 ? 1 : 0);

        offset = 28;
        sensorCount = getUnsignedByte(header, offset);
        headInfo.setSenNum(sensorCount);

        offset++;
        headInfo.setRecord(getUnsignedByte(header, offset));

        offset++;
        headInfo.setDataLogInterval(readUnsignedShort(header, offset, littleEndian));

        offset += 4;
        headInfo.setSiteID(bytesToString(copyBytes(header, offset, 8)));

        offset += 8;
        headInfo.setUserID(bytesToString(copyBytes(header, offset, 8)));

        offset += 8;
        headInfo.setTimeZone(getUnsignedByte(header, offset));

        offset += 2;
        long startTime = readUnsignedInt(header, offset, littleEndian);
        Date startDate = decodeDate(startTime);
        if (startDate == null) {
            return false;
        }
        headInfo.setStartTime(startDate);

        offset += 4;
        long stopTime = readUnsignedInt(header, offset, littleEndian);
        headInfo.setStopTime(decodeDate(stopTime));

        offset += 4;
        headInfo.setSensorInforRevision(header[offset]);

        offset++;
        headInfo.setDataRecordRevision(header[offset]);

        offset++;
        headInfo.setStopReason(header[offset]);

        offset += 6;
        long recordNum = readUnsignedInt(header, offset, littleEndian);
        headInfo.setRecordNum(recordNum);

        // sensor blocks follow the fixed 80-byte header
        if (headerSize > 80) {
            int parsedSize = 0;

            int si = 0;

            while (si < sensorCount) {
                int blockStart = parsedSize + 80;
                int blockLength = headerSize - 80 - parsedSize;
                try {
                    byte[] sensorInfo = copyBytes(header, blockStart, blockLength);
                    parsedSize += parseSensorInfo(headInfo, sensorInfo, littleEndian);
                    si++;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reads a whole reading chunk as one number. Signed chunks of 1, 2, 4 or 8 bytes are
     * sign-extended and any other signed width gives 0, while unsigned chunks of any length go to
     * readUnsignedBytes.
     */
    private static final long readValue(boolean littleEndian, boolean isSigned, byte[] data) {
        if (isSigned) {
            switch (data.length) {
                case 1:
                    return getByte(data, 0);
                case 2:
                    return readShort(data, 0, littleEndian);
                case 4:
                    return readInt(data, 0, littleEndian);
                case 8:
                    return readInt64(data, 0, littleEndian);
                default:
                    return 0;
            }
        } else {
            return readUnsignedBytes(data, 0, data.length, littleEndian);
        }
    }

    /**
     * Bytes of readings in a sensor block; 2-byte readings under mask 0x0085 take 4 bytes.
     */
    private static int sensorBlockSize(int bpp, short mask) {
        return bpp * countBits(mask);
    }

    /**
     * Header revision 'H', or 'L' with data record revision 1 or 3.
     */

    public static boolean isHeaderTypeA(final EventLogHeadInfo headInfo) {
        if (headInfo.getHeaderRev() == 'H') {
            return true;
        }

        if (headInfo.getHeaderRev() == 'L' && (headInfo.getDataRecordRevision() == 1 || headInfo.getDataRecordRevision() == 3)) {
            return true;
        }

        return false;
    }

    /**
     * Header revision 'J', or 'L' with data record revision 2.
     */

    public static boolean isHeaderTypeB(final EventLogHeadInfo headInfo) {
        if (headInfo.getHeaderRev() == 'J') {
            return true;
        }

        return headInfo.getHeaderRev() == 'L' && headInfo.getDataRecordRevision() == 2;
    }

    /**
     * Parses the event log header; returns null when the data is missing,
     * too short or lacks the header marker.
     */

    public static EventLogHeadInfo parseHeader(byte[] header, int headerSize) {
        EventLogHeadInfo headInfo = new EventLogHeadInfo();

        if (header == null || headerSize == 0) {
            return null;
        }

        int offset = 0;
        final int headerLength = 80;

        final int MAGIC_HEAD_MARKER = 0xFDFD;

        final int INSTRUMENT_ID = 8;
        final int HEADER_SIZE = 32;

        final int DATA_SIZE = 64;
        final int NEXT_EVENT_PTR = 76;


        //check has enough data
        if (headerSize < headerLength) {
            return null;
        }

        // Starts big-endian because the marker at offset 0 is read before the endianness byte at
        // offset 3 is known.
        boolean littleEndian = false;

        //Magic number
        int magicnum = readUnsignedShort(header, offset, littleEndian);
        if (magicnum != MAGIC_HEAD_MARKER) {
            return null;
        }
        offset += 2;

        //Header revision
        byte headRev = getByte(header, offset);
        headInfo.setHeaderRev(headRev);
        offset++;

        // Endianness
        byte endian = getByte(header, offset);
        // Only 1 selects little-endian; any other value reads big-endian.
        littleEndian = endian == 1;
        headInfo.setEndian(endian);
        offset++;

        // An unknown revision skips the revision-specific fields but still returns a header with
        // the shared fields below.
        if (headRev == 'J')
        {
            if (!parseHeaderJ(header, headInfo, littleEndian)) {
                return null;
            }
        } else if (headRev == 'H')
        {
            if (!parseHeaderH(header, headInfo, littleEndian, headerSize)) {
                return null;
            }
        } else if (headRev == 'L')
        {
            if (!parseHeaderL(header, headInfo, littleEndian, headerSize)) {
                return null;
            }
        }

        // Shared fields sit at fixed offsets for every revision and use the endianness chosen
        // above: instrument ID 8, 12-byte serial 12, 3-byte firmware version 24, stored header
        // size 32, data size 64 and next event pointer 76. The stored header size is only
        // recorded; the sensor block loop uses the caller's headerSize.
        offset = INSTRUMENT_ID;
        long instrID = readUnsignedInt(header, offset, littleEndian);
        headInfo.setInstrID(instrID);

        offset += 4;
        final int SNLength = 12;
        String instSN = bytesToString(copyBytes(header, offset, SNLength));
        headInfo.setInstrSN(instSN);

        offset += SNLength;
        final int FWVLength = 3;
        headInfo.setFwVer(copyBytes(header, offset, FWVLength));

        int storedHeaderSize = readUnsignedShort(header, HEADER_SIZE, littleEndian);
        headInfo.setHeaderSize(storedHeaderSize);

        long dataSize = readUnsignedInt(header, DATA_SIZE, littleEndian);
        headInfo.setDataSize(dataSize);

        long nextEventPtr = readUnsignedInt(header, NEXT_EVENT_PTR, littleEndian);
        headInfo.setNextEventPtr(nextEventPtr);

        return headInfo;
    }

    /**
     * Unpacks a 32-bit timestamp with seconds in bits 0-5, minutes 6-11, hours 12-16, day 17-21,
     * month 22-25 and year 26-31. Returns null for 0, for a year field of 0, or for any field
     * outside the checked ranges. Adding 100 turns the year field into java.util.Date's 1900-based
     * year, and the month is made 0-based for it.
     */
    private static Date decodeDate(long packed) {
        if (packed == 0) {
            return null;
        }

        int seconds = (int) ((packed & 63) >>> 0);
        int minutes = (int) ((packed & 4032) >>> 6);
        int hours = (int) ((packed & 126976) >>> 12);
        int day = (int) ((packed & 0x3E0000) >>> 17);
        int month = (int) ((packed & 0x3C00000) >>> 22);
        int year = (int) ((packed & 0xFC000000) >>> 26);

        int totalOffset = year + 100;
        // Date's constructor is lenient, so a day such as 31 in a 30-day month passes the checks
        // below and rolls into the next month.
        Date date = new Date(totalOffset, month - 1, day, hours, minutes, seconds);
        // reject out-of-range fields
        if (year < 0 || year > 63 || month < 1 || month > 12 || day < 1 || day > 31 ||
                hours < 0 || hours > 23 || minutes < 0 || minutes > 59 || seconds < 0 || seconds > 59) {
            return null;
        }
        if (year == 0) {
            return null;
        }
        return date;
    }

    /**
     * Same chunk walk as readSensorValues, used for sensor ID 546. Because the raw value is cast
     * to float before dividing, raw values above 2^24 are first rounded to the nearest float.
     */
    private static SensorReading readSpecialSensorValues(SensorReading sensor, boolean littleEndian) {
        byte[] data = sensor.getSensorParamaskBytes();

        List<Integer> positions = bitPositions(sensor.getParaMask());
        int bpp = sensor.getDataLength();

        float value;
        boolean isSigned = sensor.getDataRange().getSign();
        long parsedVal = 0;

        double dm = Math.pow(10, sensor.getDevideFactor());
        double pm = Math.pow(10, sensor.getDecimalPoint());

        for (int i = 0; i < positions.size(); i++) {
            byte[] raw = copyBytes(data, i * bpp, bpp);

            parsedVal = readValue(littleEndian, isSigned, raw);
            // the raw value is narrowed to float before scaling
            value = (float) (((int) Math.floor((float) parsedVal / dm + 0.5)) / pm);

            sensor.putSensorReadingIntoMap(SensorInfo.fromBit(positions.get(i)), value);
        }

        return sensor;
    }

    /**
     * @return number of bytes taken by the sensor block
     */
    private static int parseSensorInfo(EventLogHeadInfo headInfo, byte[] sensorBlock, boolean littleEndian) {
        int offset = 0;
        boolean hasTime = false;

        // A block has a fixed 31-byte part, and only that much is checked against the copied
        // length before decoding.
        int blockSize = 31;
        int sensorParaMaskBytesSize = 0;
        int final_block_size = blockSize;
        if (sensorBlock.length >= blockSize) {
            SensorReading sensor = new SensorReading();

            // The sensor ID is always read low byte first, whatever the header's endianness; bytes
            // 0x22 0x02 give 546.
            short sensorID = (short) ((getByte(sensorBlock, offset) & 0xff) | (getByte(sensorBlock, offset + 1) << 8));

            sensor.setSensorID(sensorID);

            offset += 2;
            String senSN = bytesToString(copyBytes(sensorBlock, offset, 12));
            sensor.setSenSN(senSN);

            offset += 12;
            // Byte 14 holds the data range in bits 6-7 and the reading width as a power of two in
            // bits 0-1, so widths are 1, 2, 4 or 8; 0x41 means range 1 with 2-byte readings.
            int dataInfo = sensorBlock[offset];
            sensor.setDataRange((dataInfo & 0xff) >>> 6);
            sensor.setDataLength((int) Math.pow(2.0, dataInfo & 3));

            offset++;
            // Byte 15 holds the decimal point in bits 5-7 and the divide factor in bits 2-4. The
            // 0xff mask stops a sign-extended byte from adding high bits before the shift.
            int pointInfo = sensorBlock[offset];
            sensor.setDecimalPoint((pointInfo & 0xff) >>> 5);
            sensor.setDevideFactor((pointInfo & (7 << 2)) >>> 2);

            offset++;
            sensor.setResInt(getByte(sensorBlock, offset));

            offset++;
            sensor.setResExp(sensorBlock[offset]);

            offset++;
            byte measres = sensorBlock[offset];
            sensor.setMeasType(new SensorReading.MeasType(measres));

            offset++;
            sensor.setDispUnitCode(getUnsignedByte(sensorBlock, offset));

            offset++;
            sensor.setRawUnitCode(getUnsignedByte(sensorBlock, offset));

            offset++;
            short pMask = readShort(sensorBlock, offset, littleEndian);
            sensor.setParaMask(pMask);

            offset += 2;
            sensor.setCarlibTime(decodeDate(readUnsignedInt(sensorBlock, offset, littleEndian)));

            offset += 4;
            sensor.setBumpTime(decodeDate(readUnsignedInt(sensorBlock, offset, littleEndian)));

            sensorParaMaskBytesSize = sensorBlockSize(sensor.getDataLength(), pMask);
            // Bit 7 of the paramask adds the 24-byte trailing gas block after the readings.
            if (((pMask & 0x80) >>> 7) == 1) {
                hasTime = true;
            }

            // Worked size: 2-byte readings under mask 0x0085 give 31 + 4 + 24 = 59 bytes, the
            // amount the caller advances by.
            final_block_size += sensorParaMaskBytesSize;
            if (hasTime) {
                // gas indexes, correction factor and gas name
                final_block_size += 24;
            }

            // Readings start at offset 31, right after the bump time.
            offset += 4;
            sensor.setSensorParamaskBytes(copyBytes(sensorBlock, offset, sensorParaMaskBytesSize));

            offset += sensorParaMaskBytesSize;
            if (hasTime) {
                sensor.setMeaGasIDx(readUnsignedShort(sensorBlock, offset, littleEndian));

                offset += 2;
                sensor.setCalGasIDx(readUnsignedShort(sensorBlock, offset, littleEndian));

                offset += 2;
                sensor.setCf(Float.intBitsToFloat(readInt(sensorBlock, offset, littleEndian)));

                offset += 4;
                byte[] gasName = copyBytes(sensorBlock, offset, 16);
                sensor.setMeaGasName(gasName);
            }

            // Sensor 546 is scaled through readSpecialSensorValues, 291 keeps no readings, and
            // every other ID goes through readSensorValues. Each sensor is then added to the
            // header's sensor list.
            if (sensor.getSensorID() == 546) {
                readSpecialSensorValues(sensor, littleEndian);
            } else if (sensor.getSensorID() == 291) {
                // sensor 291 carries no readings
            } else {
                readSensorValues(sensor, littleEndian);
            }

            headInfo.getSensorInfos().add(sensor);
        } else {
            // The short block is only logged; the method still returns 31 and adds no sensor.
            Log.log(Log.LogLevel.ERROR, "AreaRAEEventHeadParser", "parseSensorInfo size error");
        }
        return final_block_size;
    }

    /**
     * Splits the reading bytes into bpp-sized chunks in order, storing the i-th chunk under the
     * SensorInfo named by the i-th set mask bit. With mask 0x0085 the first chunk goes to bit 0
     * and the second to bit 2. Signedness comes from the data range.
     */
    private static SensorReading readSensorValues(SensorReading sensor, boolean littleEndian) {
        byte[] data = sensor.getSensorParamaskBytes();

        List<Integer> positions = bitPositions(sensor.getParaMask());
        int bpp = sensor.getDataLength();

        float value;
        boolean isSigned = sensor.getDataRange().getSign();
        long parsedVal = 0;

        double dm = Math.pow(10, sensor.getDevideFactor());
        double pm = Math.pow(10, sensor.getDecimalPoint());

        for (int i = 0; i < positions.size(); i++) {
            byte[] raw = copyBytes(data, i * bpp, bpp);

            parsedVal = readValue(littleEndian, isSigned, raw);
            // The value is round(raw / 10^divide factor) / 10^decimal point. For example, raw
            // 12345, divide 1, decimal 2 gives 1234.5 + 0.5, floored to 1235, then 12.35.
            value = (float) (((int) Math.floor(parsedVal / dm + 0.5)) / pm);

            sensor.putSensorReadingIntoMap(SensorInfo.fromBit(positions.get(i)), value);
        }

        return sensor;
    }
}
