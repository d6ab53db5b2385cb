/*
 * Decodes the binary header of an event log into an EventLogHeadInfo. parseEventHeader first
 * checks the length and the 0xFDFD signature, then reads the revision letter and the endianness
 * byte. It hands off to the H, L or J routine and afterwards fills the fields common to every
 * revision. The H and L routines also walk variable-length sensor blocks that follow byte 80, each
 * decoded by parseSensorInfo into a SensorData whose masked readings are scaled by its divide
 * factor and decimal point. A start time that fails to decode, or any exception while reading
 * sensor blocks, makes the whole call return null.
 */
package com.honeywell.his.ha.dc.datalog.model;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MicroRaeEventHeadParser {

    /**
     * Revision J reads only the data type at byte 27 and the start time at byte 54. It returns
     * false when the start time decodes to null, which parseEventHeader turns into a null header.
     */
    private static boolean parseHeaderJ(final byte[] headerBytes, final EventLogHeadInfo eventLogHeadInfo, boolean isEndianBig)
    {
        //Data type (1 byte)
        eventLogHeadInfo.setmDataType(ByteUtils.getUnsignedByte(headerBytes, 27));
        //Start date/time(4 Bytes)
        Date startDate = decodeDate(ByteUtils.getUnsignedInt(headerBytes, 54, isEndianBig));
        if(startDate == null){
            return false;
        } else {
            eventLogHeadInfo.setStartTime(startDate);
        }

        return true;
    }

    /**
     * Revision H layout: log mode 27, sensor count 28, record bitmap 29, interval 30, site ID 34,
     * user ID 42, start 54, stop 58, stop reason 62, record count 68, sensor blocks from 80. Only
     * a null start time fails the routine; a null stop time is stored as is.
     */
    private static boolean parseHeaderH(final byte[] headerBytes, final EventLogHeadInfo eventLogHeadInfo, boolean isEndianBig, int size)
    {
        //LogMode
        byte logModeByte = headerBytes[27];
        LogMode logMode = eventLogHeadInfo.getMode();
        logMode.setRunningMode(logModeByte & 0x07);                             //bit 0-2
        logMode.setDatalogStartType((logModeByte & 0x78) >>> 3);                 //bit 3-6
        // A Java byte is negative exactly when bit 7 is set. For example, 0x8B gives running mode
        // 3, start type 1 and diagnostic flag 1.
        logMode.setDiagnosticOrNormal(logModeByte < 0 ? 1 : 0);         //bit 7

        //Sensor number in event
        int senCount = ByteUtils.getUnsignedByte(headerBytes, 28);
        eventLogHeadInfo.setSenNum(senCount);

        //Event Record Settings Bitmap (1 byte)
        eventLogHeadInfo.setRecord(ByteUtils.getUnsignedByte(headerBytes, 29));

        //Data logging interval(2 Bytes)
        eventLogHeadInfo.setDataLogInterval(ByteUtils.getUnsignedShort(headerBytes, 30, isEndianBig));

        //Site ID
        byte siteIDBytes[] = ByteUtils.subBytes(headerBytes, 34, 8);
        String siteID = ByteUtils.bytesToString(siteIDBytes);
        eventLogHeadInfo.setSiteID(siteID);

        //User ID
        byte userIDBytes[] = ByteUtils.subBytes(headerBytes, 42, 8);
        String userID = ByteUtils.bytesToString(userIDBytes);
        eventLogHeadInfo.setUserID(userID);

        //Start date/time(4 Bytes)
        long startDate = ByteUtils.getUnsignedInt(headerBytes, 54, isEndianBig);
        Date startTime = decodeDate(startDate);
        if(startTime == null){
            return false;
        } else {
            eventLogHeadInfo.setStartTime(startTime);
        }

        //Stop date/time
        long stopDate = ByteUtils.getUnsignedInt(headerBytes, 58, isEndianBig);
        Date stopTime = decodeDate(stopDate);
        eventLogHeadInfo.setStopTime(stopTime);

        //Event Stop Reason (1 byte)
        byte stopReason = headerBytes[62];
        eventLogHeadInfo.setStopReason(stopReason);

        //Record Data number in event
        long recordNum = ByteUtils.getUnsignedInt(headerBytes, 68, isEndianBig);
        eventLogHeadInfo.setRecordNum(recordNum);

        // Blocks are read back to back. Each pass copies everything from the current offset up to
        // size, and the parser reports how many bytes that block used. When size is exactly 80, no
        // blocks are read even if senCount is non-zero.
        int beginPos = 80;
        if(size > beginPos) {
            int total = 0;
            int i = 0;
            while(i < senCount)
            {
                int remainLen = size - beginPos - total;
                // Any exception while copying or parsing a block fails the whole header instead of
                // keeping the blocks already parsed.
                try{
                    byte[] remainSenInfoBuffer = ByteUtils.subBytes(headerBytes, beginPos + total, remainLen);
                    // A block shorter than 31 bytes is logged and still counted as 31, so the loop
                    // moves on without adding a sensor.
                    int senInfoLen = parseSensorInfo(eventLogHeadInfo, remainSenInfoBuffer, isEndianBig);
                    total += senInfoLen;
                } catch (Exception e) {
                    return false;
                }
                i++;
            }
        }
        return true;
    }

    /**
     * Revision L follows the H layout but also reads header and data checksums at 4 and 6, a time
     * zone byte at 50, and sensor-info and data-record revisions at 60 and 61. Its start and stop
     * times sit two bytes earlier than in H, at 52 and 56.
     */
    private static boolean parseHeaderL(final byte[] headerBytes, final EventLogHeadInfo eventLogHeadInfo, boolean isEndianBig, int size)
    {
        //Header checksum (2 Bytes)
        int headerSum = ByteUtils.getUnsignedShort(headerBytes, 4, isEndianBig);
        eventLogHeadInfo.setHeadSum(headerSum);

        //Data checksum (2 Bytes)
        int dataSum = ByteUtils.getUnsignedShort(headerBytes, 6, isEndianBig);
        eventLogHeadInfo.setDataSum(dataSum);

        //LogMode
        byte logModeByte = headerBytes[27];
        LogMode logMode = eventLogHeadInfo.getMode();
        logMode.setRunningMode(logModeByte & 0x07);                             //bit 0-2
        logMode.setDatalogStartType((logModeByte & 0x78) >>> 3);                 //bit 3-6
        logMode.setDiagnosticOrNormal(logModeByte < 0 ? 1 : 0);         //bit 7

        //Sensor number in event
        int senCount = ByteUtils.getUnsignedByte(headerBytes, 28);
        eventLogHeadInfo.setSenNum(senCount);

        //Event Record Settings Bitmap (1 byte)
        eventLogHeadInfo.setRecord(ByteUtils.getUnsignedByte(headerBytes, 29));

        //Data logging interval(2 Bytes)
        eventLogHeadInfo.setDataLogInterval(ByteUtils.getUnsignedShort(headerBytes, 30, isEndianBig));

        //Site ID
        byte siteIDBytes[] = ByteUtils.subBytes(headerBytes, 34, 8);
        String siteID = ByteUtils.bytesToString(siteIDBytes);
        eventLogHeadInfo.setSiteID(siteID);

        //User ID
        byte userIDBytes[] = ByteUtils.subBytes(headerBytes, 42, 8);
        String userID = ByteUtils.bytesToString(userIDBytes);
        eventLogHeadInfo.setUserID(userID);

        eventLogHeadInfo.setTimeZone(ByteUtils.getUnsignedByte(headerBytes, 50));

        //Start date/time(4 Bytes)
        long startDate = ByteUtils.getUnsignedInt(headerBytes, 52, isEndianBig);
        Date startTime = decodeDate(startDate);
        if(startTime == null){
            return false;
        } else {
            eventLogHeadInfo.setStartTime(startTime);
        }

        //Stop date/time
        long stopDate = ByteUtils.getUnsignedInt(headerBytes, 56, isEndianBig);
        Date stopTime = decodeDate(stopDate);
        eventLogHeadInfo.setStopTime(stopTime);

        byte sensorRevision = (byte)(headerBytes[60] & 0xFF);
        eventLogHeadInfo.setSensorInforRevision(sensorRevision);

        // isRevisionJOrL2 and isRevisionHOrL13 test this data record revision for L headers.
        byte dataLogRevision = (byte)(headerBytes[61] & 0xFF);
        eventLogHeadInfo.setDataRecordRevision(dataLogRevision);

        //Event Stop Reason (1 byte)
        byte stopReason = headerBytes[62];
        eventLogHeadInfo.setStopReason(stopReason);

        //Record Data number in event
        long recordNum = ByteUtils.getUnsignedInt(headerBytes, 68, isEndianBig);
        eventLogHeadInfo.setRecordNum(recordNum);

        int beginPos = 80;
        if(size > beginPos) {
            int total = 0;
            int i = 0;
            while(i < senCount)
            {
                int remainLen = size - beginPos - total;
                try{
                    byte[] remainSenInfoBuffer = ByteUtils.subBytes(headerBytes, beginPos + total, remainLen);
                    int senInfoLen = parseSensorInfo(eventLogHeadInfo, remainSenInfoBuffer, isEndianBig);
                    total += senInfoLen;
                } catch (Exception e) {
                    return false;
                }
                i++;
            }
        }
        return true;
    }

    /**
     * Decodes one sensor block from the start of the buffer, appends a SensorData to the header's
     * list and returns the block's length. That length is 31 fixed bytes plus the packed readings,
     * plus 24 more when mask bit 7 flags extended gas data. A buffer under 31 bytes is only
     * logged, nothing is added, and 31 is still returned.
     */
    private static int parseSensorInfo(EventLogHeadInfo eventLogHeadInfo, final byte[] senInfoBuffer, boolean isEndianBig)
    {
        int total = 31;
        if(senInfoBuffer.length < 31){
            Log.log(Log.LogLevel.ERROR, "MicroRAEEventHeadParser", "parseSensorInfo size error");
        } else {

            SensorData sensorData = new SensorData();
            // The sensor ID is always little-endian, whatever isEndianBig says. For example, bytes
            // 0x22 0x02 give 0x0222.
            short sensorId = (short) ((ByteUtils.getByte(senInfoBuffer, 0) & 0xFF) | (ByteUtils.getByte(senInfoBuffer, 1) << 8));
            sensorData.setSensorID(sensorId);

            byte[] senSNBytes = ByteUtils.subBytes(senInfoBuffer, 2, 12);
            String senSN = ByteUtils.bytesToString(senSNBytes);
            sensorData.setSenSN(senSN);

            byte resolutionByte = senInfoBuffer[14];
            // The top two bits are the data range code, and the low two bits are an exponent for
            // the reading width: 0, 1, 2 and 3 give widths of 1, 2, 4 and 8 bytes.
            int dataRange = (resolutionByte & 0xFF) >>> 6;
            int dataLen = (int)Math.pow(2, resolutionByte & 0x03);
            sensorData.setDataRange(dataRange);
            sensorData.setDataLength(dataLen);

            byte dpDfByte = senInfoBuffer[15];
            // Bits 5-7 hold the decimal point and bits 2-4 the divide factor, each from 0 to 7.
            // For example, 0x6C gives decimal point 3 and divide factor 3.
            int decimalPoint = (dpDfByte & 0xFF) >>> 5;
            int divideFactor = (dpDfByte & 0x1C) >>> 2;
            sensorData.setDecimalPoint(decimalPoint);
            sensorData.setDevideFactor(divideFactor);

            byte resIntByte = ByteUtils.getByte(senInfoBuffer, 16);
            sensorData.setResInt(resIntByte);

            byte resExpByte = senInfoBuffer[17];
            sensorData.setResExp(resExpByte);

            byte measByte = senInfoBuffer[18];
            SensorData.MeasType measType = new SensorData.MeasType(measByte);
            sensorData.setMeasType(measType);

            sensorData.setDispUnitCode(ByteUtils.getUnsignedByte(senInfoBuffer, 19));

            sensorData.setRawUnitCode(ByteUtils.getUnsignedByte(senInfoBuffer, 20));

            // Each set mask bit selects one reading stored from byte 31. Bit 7 is the extension
            // flag rather than a reading, and getSetBitIndexes drops it.
            short maskBit = ByteUtils.getShort(senInfoBuffer, 21, isEndianBig);
            sensorData.setParaMask(maskBit);

            long carlibDate = ByteUtils.getUnsignedInt(senInfoBuffer, 23, isEndianBig);
            Date carlibTime = decodeDate(carlibDate);
            sensorData.setCarlibTime(carlibTime);

            long bumpDate = ByteUtils.getUnsignedInt(senInfoBuffer, 27, isEndianBig);
            Date bumpTime = decodeDate(bumpDate);
            sensorData.setBumpTime(bumpTime);

            // Example: 2-byte data with mask 0x0083 holds two readings in 4 bytes, and bit 7 adds
            // the 24-byte extension (2 + 2 + 4 + 16). The block is therefore 59 bytes long.
            int maskBitLen = getSensorParaMaskLength(sensorData.getDataLength(), maskBit);
            int extInfoLen = 0;
            int senInfoLen = maskBitLen;
            //bit 7 of the mask marks extended gas information after the readings
            if((maskBit & 0x80) >>> 7 == 1){
                extInfoLen = 1;
                senInfoLen = maskBitLen + 0x18;
            }

            byte[] maskBitBuffer = ByteUtils.subBytes(senInfoBuffer, 31, maskBitLen);
            sensorData.setSensorParamaskBytes(maskBitBuffer);

            if(extInfoLen != 0)
            {
                // The extension follows the readings: measure gas index, calibration gas index,
                // the conversion factor as raw IEEE 754 float bits, and a 16-byte gas name kept as
                // bytes.
                int pos = 31 + maskBitLen;
                //read measure gas ID index
                int measGasIDx = ByteUtils.getUnsignedShort(senInfoBuffer, pos, isEndianBig);
                sensorData.setMeaGasIDx(measGasIDx);

                //read calibration gas ID index
                int calGasIDx = ByteUtils.getUnsignedShort(senInfoBuffer, pos + 2, isEndianBig);
                sensorData.setCalGasIDx(calGasIDx);

                //read conversion value
                int cf = ByteUtils.getInt(senInfoBuffer, pos + 4, isEndianBig);
                float cfValue = Float.intBitsToFloat(cf);
                sensorData.setCf(cfValue);

                //read measure gas name
                byte[] meaGasNameBytes = ByteUtils.subBytes(senInfoBuffer, pos + 4 + 4, 16);
                sensorData.setMeaGasName(meaGasNameBytes);
            }

            // Sensor 0x0222 uses the float-cast variant, and 0x0123 gets no decoded readings.
            // Every other ID goes through parseReadings.
            if(sensorData.getSensorID() == 0x0222){
                parseScaledReadings(sensorData, isEndianBig);
            } else if(sensorData.getSensorID() != 0x0123){
                parseReadings(sensorData, isEndianBig);
            }
            eventLogHeadInfo.getSensorInfos().add(sensorData);
            // The caller adds this length to its running offset to find the next block.
            total = 31 + senInfoLen;
        }
        return total;
    }

    /**
     * Stores one float per set mask bit, keyed by that bit's reading type, taking bits lowest
     * first. The raw value is divided by 10^divideFactor, 0.5 is added, the result is truncated to
     * int, and that is divided by 10^decimalPoint. For example, raw 12345 with factor 1 and point
     * 2 gives 1234.5, then 1235, then 12.35.
     */
    private static SensorData parseReadings(SensorData sensorData, boolean isEndianBig) {
        int dataLen;
        boolean hasSign;
        int PV_divide_fact;
        int PV_dec_pt;
        byte[] readingBuff = sensorData.getSensorParamaskBytes();
        List<Integer> bits = getSetBitIndexes(sensorData.getParaMask());
        dataLen = sensorData.getDataLength();
        hasSign = sensorData.getDataRange().getSign();
        PV_divide_fact = sensorData.getDevideFactor();
        PV_dec_pt = sensorData.getDecimalPoint();
        int readingNum = bits.size();
        for (int k = 0; k < readingNum; k++) {
            // Reading k sits at offset k * dataLen, so the k-th set bit decides the type of slot
            // k.
            byte[] oneReading = ByteUtils.subBytes(readingBuff, k * dataLen, dataLen);
            long fieldReading = readValue(isEndianBig, hasSign, oneReading);

            //数值转化
            final double valueChange = 0.5;
            float readValue = (float) ((int) (fieldReading / Math.pow(10, PV_divide_fact) + valueChange)
                    / Math.pow(10, PV_dec_pt));
            SensorReadingType readingType = SensorReadingType.fromBit(bits.get(k));
            sensorData.putSensorReadingIntoMap(readingType, readValue);
        }

        return sensorData;
    }

    /**
     * Same scaling as parseReadings, except the raw value is cast to float before dividing. Raw
     * values beyond a float's 24-bit mantissa are therefore rounded first.
     */
    private static SensorData parseScaledReadings(SensorData sensorData, boolean isEndianBig) {
        byte[] readingBuff = sensorData.getSensorParamaskBytes();
        List<Integer> bits = getSetBitIndexes(sensorData.getParaMask());
        int dataLen = sensorData.getDataLength();
        boolean hasSign = sensorData.getDataRange().getSign();
        int PV_divide_fact = sensorData.getDevideFactor();
        int PV_dec_pt = sensorData.getDecimalPoint();
        int readingNum = bits.size();
        for (int k = 0; k < readingNum; k++) {
            byte[] oneReading = ByteUtils.subBytes(readingBuff, k * dataLen, dataLen);
            long fieldReading = readValue(isEndianBig, hasSign, oneReading);

            //数值转化
            final double valueChange = 0.5;
            float readValue = (float) ((int) ((float) fieldReading / Math.pow(10, PV_divide_fact) + valueChange)
                    / Math.pow(10, PV_dec_pt));
            SensorReadingType readingType = SensorReadingType.fromBit(bits.get(k));
            sensorData.putSensorReadingIntoMap(readingType, readValue);
        }

        return sensorData;
    }

    /**
     * Signed data is read as two's complement; parseSensorInfo only produces widths of 1, 2, 4 or
     * 8. Unsigned data of any width goes through getUnsignedValue.
     */
    private static long readValue(boolean isEndianBig, boolean hasSign, final byte[] buffer) {
        long value = 0;
        if (hasSign) {

            switch (buffer.length) {
                case 1:
                    value = ByteUtils.getByte(buffer, 0);
                    break;

                case 2:
                    value = ByteUtils.getShort(buffer, 0, isEndianBig);
                    break;

                case 4:
                    value = ByteUtils.getInt(buffer, 0, isEndianBig);
                    break;

                case 8:
                    value = ByteUtils.readInt64(buffer, 0, isEndianBig);
                    break;

                default:

                    break;
            }

        } else {
            value = ByteUtils.getUnsignedValue(buffer, 0, buffer.length, isEndianBig);
        }

        return value;
    }

    /**
     * Unpacks a 32-bit time with seconds in bits 0-5, minutes 6-11, hour 12-16, day 17-21, month
     * 22-25 and a year offset in 26-31. Zero, a year offset of 0 or any field out of range gives
     * null.
     */
    private static Date decodeDate(long packedTime) {
        if(packedTime == 0){
            return null;
        }

        int second = (int) (packedTime & 0x0000003f);
        int minute = (int) ((packedTime & 0x00000fc0) >>> 6);
        int hour = (int) ((packedTime & 0x0001f000) >>> 12);
        int day = (int) ((packedTime & 0x003e0000) >>> 17);
        int month = (int) ((packedTime & 0x03c00000) >>> 22);
        int year = (int) ((packedTime & 0xfc000000) >>> 26);

        final int YEAR_1900 = 1900;
        // Date counts years from 1900, so offset n becomes calendar year 2000 + n. Date is
        // lenient, so it is built first and discarded below when a field is out of range.
        Date dataTime = new Date(year + YEAR_1900 - 1800, month - 1, day, hour, minute,
                second);

        if (year < 0 || year > 63 || month < 1 || month > 12 || day < 1 || day > 31
                || hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0
                || second > 59) {
            dataTime = null;
        }

        // A year offset of 0 passes the range check, so it is rejected separately here.
        if (year == 0) {
            dataTime = null;
        }

        return dataTime;
    }

    private static int countParaMaskBits(short paraMask) {
        return getSetBitIndexes(paraMask).size();
    }

    /**
     * Gives recordLen bytes for each set mask bit other than bit 7.
     */
    private static int getSensorParaMaskLength(int recordLen, short paraMask) {
        final int bitLen = 8;
        return recordLen * bitLen * countParaMaskBits(paraMask) / bitLen;
    }

    /**
     * Clears bit 7, then shifts until no bits remain, collecting set-bit positions lowest first.
     * For example, 0x0185 gives 0, 2 and 8.
     */
    private static List<Integer> getSetBitIndexes(short paraMask) {
        List<Integer> bits = new ArrayList<Integer>();
        int i = 0;
        paraMask = (short) (paraMask & 0xFF7F);
        while (paraMask != 0) {
            if ((paraMask & 1) == 1){
                bits.add(i);
            }
            // Masking to 16 bits before the unsigned shift stops a set bit 15 from sign-extending.
            // Without it, paraMask would never reach zero.
            paraMask = (short) ((paraMask & 0xFFFF) >>> 1);
            i++;
        }
        return bits;
    }

    /**
     * True for every J header and for L headers whose data record revision is 2.
     */
    public static boolean isRevisionJOrL2(EventLogHeadInfo eventLogHeadInfo)
    {
        boolean result = false;
        if(eventLogHeadInfo.getHeaderRev() == 'J' ||
                (eventLogHeadInfo.getHeaderRev() == 'L' && eventLogHeadInfo.getDataRecordRevision() == 2)){
            result = true;
        }
        return result;
    }

    public static boolean isRevisionHOrL13(EventLogHeadInfo headInfo) {
        boolean result = false;
        if(headInfo.getHeaderRev() == 'H' ||
                (headInfo.getHeaderRev() == 'L' && (headInfo.getDataRecordRevision() == 1 || headInfo.getDataRecordRevision() == 3))){
            result = true;
        }
        return result;
    }

    /**
     * parseHeaderJ does not decode the log mode byte, so for J headers this reflects whatever the
     * LogMode held before parsing.
     */
    public static boolean isDiagnosticMode(EventLogHeadInfo headInfo) {
        return headInfo.getMode().getDiagnosticOrNormal() == LogMode.DiagnosticMode.Diagnostic_1;
    }

    /**
     * Returns null for a null array, a size under 80, a wrong signature or a failed revision
     * routine.
     */
    public static EventLogHeadInfo parseEventHeader(final byte[] headerBytes, int size)
    {
        EventLogHeadInfo eventLogHeadInfo = new EventLogHeadInfo();
        if(null == headerBytes || size == 0){
            return null;
        }

        if(size < 80){
            return null;
        }

        //Signature (2 bytes)
        int signature = ByteUtils.getUnsignedShort(headerBytes, 0, false);
        // The signature is read before the endianness is known, and 0xFDFD reads the same in
        // either byte order.
        if (signature != 0xFDFD) {
            return null;
        }

        // Header revision "H", "J" or "L"
        byte headerRevision = ByteUtils.getByte(headerBytes, 2);
        eventLogHeadInfo.setHeaderRev(headerRevision);

        byte endianness = ByteUtils.getByte(headerBytes, 3);
        // Only byte value 1 selects big-endian; every other value means little-endian.
        boolean isEndianBig = endianness == 0X01;
        eventLogHeadInfo.setEndian(endianness);

        // Any other revision letter skips the revision-specific parsing. The header is still
        // returned with only the common fields set.
        if(headerRevision == 'H'){
            boolean isSuccess = parseHeaderH(headerBytes, eventLogHeadInfo, isEndianBig, size);
            if(!isSuccess){
                return null;
            }
        } else if(headerRevision == 'L'){
            boolean isSuccess = parseHeaderL(headerBytes, eventLogHeadInfo, isEndianBig, size);
            if(!isSuccess){
                return null;
            }
        } else if(headerRevision == 'J'){
            boolean isSuccess = parseHeaderJ(headerBytes, eventLogHeadInfo, isEndianBig);
            if(!isSuccess){
                return null;
            }
        }

        //Instrument Identifier
        eventLogHeadInfo.setInstrID(ByteUtils.getUnsignedInt(headerBytes, 8, isEndianBig));

        //Serial number of instrument
        byte[] sn = ByteUtils.subBytes(headerBytes, 12, 12);
        String instrSN = ByteUtils.bytesToString(sn);
        eventLogHeadInfo.setInstrSN(instrSN);

        //Firmware version
        byte[] fwVer = ByteUtils.subBytes(headerBytes, 24, 3);
        eventLogHeadInfo.setFwVer(fwVer);

        //Header size
        int headerSize = ByteUtils.getUnsignedShort(headerBytes, 32, isEndianBig);
        eventLogHeadInfo.setHeaderSize(headerSize);

        //Data size
        long datasize = ByteUtils.getUnsignedInt(headerBytes, 64, isEndianBig);
        eventLogHeadInfo.setDataSize(datasize);

        //Offset of next Event
        long nextEventPtr = ByteUtils.getUnsignedInt(headerBytes, 76, isEndianBig);
        eventLogHeadInfo.setNextEventPtr(nextEventPtr);

        return eventLogHeadInfo;
    }
}
