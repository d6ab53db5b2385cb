/*
 * Decodes a raw datalog byte stream into records. Each record is a 2-byte type marker, a 1-byte
 * payload length, a payload that starts with a 4-byte packed timestamp, and one XOR checksum byte.
 * parseRecords scans for known markers, checks the checksum and hands each record to the parser
 * for its type. Delta and zero records depend on the latest synchronization record, which
 * parseRecords holds across iterations, so records must be handled in stream order.
 */
package com.honeywell.his.ha.dc.status;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.command.device.DeviceCommand;

import java.util.Date;

public class RecordParser {

    /**
     * Returns the XOR of length bytes starting at start; for example, 0x44, 0x21, 0x05 gives 0x60.
     * Null or empty input gives 0. Sign extension keeps the result in byte range, so it compares
     * equal to a stored checksum byte read as a signed byte.
     */
    public static int calculateChecksum(byte[] datalog, int start, int length) {
        int checkSum = 0;
        if (datalog == null || datalog.length == 0 || datalog.length < (start + length - 1)) {
            return checkSum;
        }
        for (int i = 0; i < length; i++) {
            checkSum ^= datalog[start + i];
        }
        return checkSum;
    }

    // bits: year(6) month(4) day(5) hour(5) minute(6) second(6)
    private static long parseTimestamp(byte[] timestampBytes) {

        int timestamp = ByteUtils.readInt32(timestampBytes, 0, false);
        int year = ((timestamp >> 26) & 0x3f);
        // The field counts years from 2000. Adding 100 suits the deprecated Date constructor,
        // which adds 1900, so a field value y gives year 2000 + y.
        year = (year + 100);

        // Stored months are 1-based, but Date expects 0 to 11.
        int month = ((timestamp >> 22) & 0x0f) - 1;

        int day = ((timestamp >> 17) & 0x1f);
        int hour = ((timestamp >> 12) & 0x1f);
        int minute = ((timestamp >> 6) & 0x3f);
        int second = (timestamp & 0x3f);

        // The fields are read in the default time zone, and getTime gives epoch milliseconds.
        Date date = new Date(year, month, day, hour, minute, second);
        return date.getTime();
    }

    public static int getValueLength(int type) {
        return DeviceCommand.getValueLengthByCmdType(type);
    }

    /**
     * Builds a settings record from the marker, length, timestamp and command/value items. n is
     * the offset from the start of the timestamp, so items begin at 4, and the loop needs two
     * payload bytes left to read a code. It stops at the first unknown command, negative value
     * length or value running past the array end, and keeps the items read so far.
     */
    private static Record parseConfigurationRecord(byte[] datalog, int startIndex) {
        int i = startIndex;

        int n;
        Record record = new DatalogSettingsRecord();
        short recordType = ByteUtils.readInt16(datalog, i, false);
        record.setRecordType(recordType);
        i += 2;
        int length = ByteUtils.readUInt8(datalog, i);
        i += 1;

        byte[] timestampBytes = ByteUtils.subBytes(datalog, i, 4);
        long date = parseTimestamp(timestampBytes);
        record.setDate(date);

        for (n = 4; n < length - 1; ) {
            if (i + n + 2 > datalog.length) {
                break;
            }
            //2 byte
            int cmd = ByteUtils.readInt16(datalog, i + (n), false);
            n += 2;
            DeviceCommand command = DeviceCommand.fromCmd((short) cmd);
            if (command == DeviceCommand.UNKNOWN){
                break;
            }
            int cmdType = command.getDataType();
            int valueLength = getValueLength(cmdType);
            if (valueLength < 0 || i + n + valueLength > datalog.length) {
                break;
            }
            byte[] valueBytes = ByteUtils.subBytes(datalog, i + (n), valueLength);
            RecordItem datalogRecordItem = new RecordItem((short) cmd, cmdType, valueBytes);

            record.addOrSetRecordItem((short) cmd, datalogRecordItem);

            n += valueLength;
        }
        return record;
    }

    /**
     * Merges a delta's items into the running synchronization record, updating matching codes in
     * place and keeping the rest. It then returns a copy dated with this record's timestamp. The
     * running record takes this record's type. Returns null before any synchronization record has
     * been seen; the item loop follows the rules of parseConfigurationRecord.
     */
    private static Record parseDeltaRecord(Record synchronizationRecord, byte[] datalog, int startIndex) {
        if (synchronizationRecord == null) {
            return null;
        }
        int i = startIndex;

        int n;
        synchronizationRecord.setRecordType(ByteUtils.readInt16(datalog, i, false));
        i+=2;
        int length = ByteUtils.readUInt8(datalog, i);
        i+=1;
        byte[] timeBytes = ByteUtils.subBytes(datalog, i, 4);
        long date = parseTimestamp(timeBytes);

        for (n = 4; n < length - 1; ) {
            if (i + n + 2 > datalog.length) {
                break;
            }
            //2 byte
            int cmd = ByteUtils.readInt16(datalog, i + (n), false);
            n += 2;
            DeviceCommand command = DeviceCommand.fromCmd((short) cmd);
            if (command == DeviceCommand.UNKNOWN){
                break;
            }
            int cmdType = command.getDataType();
            int valueLength = getValueLength(cmdType);
            if (valueLength < 0 || i + n + valueLength > datalog.length) {
                break;
            }
            byte[] valueBytes = ByteUtils.subBytes(datalog, i + (n), valueLength);
            RecordItem datalogRecordItem = new RecordItem((short) cmd, cmdType, valueBytes);
            synchronizationRecord.addOrSetRecordItem((short) cmd, datalogRecordItem);

            n += valueLength;
        }
        // The snapshot has its own map, so codes added by later deltas do not appear in it.
        Record newRecord = synchronizationRecord.copy();
        newRecord.setDate(date);
        return newRecord;
    }

    /**
     * Follows the same layout and stopping rules as parseConfigurationRecord but fills a new
     * DatalogEventRecord; the synchronization state is not touched.
     */
    private static Record parseEventRecord(byte[] datalog, int startIndex) {
        int i = startIndex;

        int n;
        Record record = new DatalogEventRecord();
        short recordType = ByteUtils.readInt16(datalog, i, false);

        record.setRecordType(recordType);
        i += 2;
        int length = ByteUtils.readUInt8(datalog, i);
        i += 1;
        byte[] timeBytes = ByteUtils.subBytes(datalog, i, 0 + 4);
        long date = parseTimestamp(timeBytes);
        record.setDate(date);

        for (n = 4; n < length - 1; ) {
            if (i + n + 2 > datalog.length) {
                break;
            }
            //2 byte
            int cmd = ByteUtils.readInt16(datalog, i + (n), false);
            n += 2;
            DeviceCommand command = DeviceCommand.fromCmd((short) cmd);
            if (command == DeviceCommand.UNKNOWN){
                break;
            }
            int cmdType = command.getDataType();
            int valueLength = getValueLength(cmdType);
            if (valueLength < 0 || i + n + valueLength > datalog.length) {
                break;
            }
            byte[] valueBytes = ByteUtils.subBytes(datalog, i + (n), valueLength);
            RecordItem datalogRecordItem = new RecordItem((short) cmd, cmdType, valueBytes);
            record.addOrSetRecordItem((short) cmd, datalogRecordItem);
            n += valueLength;
        }

        return record;
    }

    /**
     * datalog must be non-null. Each accepted record moves the index forward by the payload length
     * plus 4 for the marker, length and checksum bytes, so a record with length 11 spans 15 bytes.
     */
    public static DatalogFile parseRecords(byte[] datalog, String deviceName) {
        DatalogFile datalogRecords = new DatalogFile();
        datalogRecords.setDeviceName(deviceName);
        int i = 0;
        SynchronizationRecord synchronizationRecord = null;
        int length;
        Record record;

        while (i < datalog.length) {
            RecordType recordType;

            // skip unknown bytes and records with a wrong checksum
            while (true) {
                // The marker and length byte need three bytes; fewer than that ends decoding.
                if (i + 2 >= datalog.length) {
                    return datalogRecords;
                }
                recordType = RecordType.fromValue(datalog, i);
                // Unrecognized bytes are skipped one at a time until a known marker appears.
                if (recordType == RecordType.UNKNOWN) {
                    i += 1;
                    continue;
                }

                length = ByteUtils.readUInt8(datalog, i + 2);
                // The checksum byte at i + 3 + length must lie inside the array; a truncated
                // record ends decoding.
                if (i + 2 + 1 + length >= datalog.length) {
                    return datalogRecords;
                }

                // The checksum covers the marker, the length byte and the payload; marker 0x44
                // 0x21 with length 0 gives 0x65.
                int checksum = calculateChecksum(datalog, i, length + 3);
                int checksumRecord = datalog[i + 2 + 1 + length];
                if (checksum == checksumRecord) {
                    break;
                }
                // A mismatch adds an EmptyDatalogRecord placeholder, skips the whole record
                // including its checksum, and resumes the scan.
                int lengthWithChecksum = 2 + 1 + length + 1;
                byte[] notDecodableRecordBytes = ByteUtils.subBytes(datalog, i, lengthWithChecksum);
                Log.log(Log.LogLevel.ERROR, "kkkk", "Checksum wrong: " + ByteUtils.toHexString(notDecodableRecordBytes));
                datalogRecords.addRecord(new EmptyDatalogRecord());
                i += lengthWithChecksum;
                if (i >= datalog.length) {
                    return datalogRecords;
                }
            }

            switch (recordType) {
                case CONFIGURATION_RECORD:
                    record = parseConfigurationRecord(datalog, i);
                    datalogRecords.addRecord(record);
                    break;
                case SYNCHRONIZATION_RECORD:
                    // Each synchronization record starts a fresh accumulation, so later deltas
                    // build only on the latest one.
                    synchronizationRecord = new SynchronizationRecord();
                    record = parseDeltaRecord(synchronizationRecord, datalog, i);
                    datalogRecords.addRecord(record);
                    break;
                case ZERO_RECORD:
                    // A zero record that fails validation yields null and is left out of the file.
                    DatalogConfig zeroRecord = parseZeroRecord(synchronizationRecord, datalog, i);
                    if (zeroRecord != null) {
                        datalogRecords.addRecord(zeroRecord);
                    }
                    break;
                case DELTA_RECORD:
                    record = parseDeltaRecord(synchronizationRecord, datalog, i);

                    datalogRecords.addRecord(record);
                    break;
                case EVENT_RECORD:
                    record = parseEventRecord(datalog, i);
                    datalogRecords.addRecord(record);

                    break;
                // A marker with no parser here, such as EVENT_LOG_RECORD, adds nothing and is
                // skipped by its length.
                default:
                    break;
            }

            length += 4;
            i += length;
        }
        return datalogRecords;
    }


    /**
     * Reads a zero record into a DatalogConfig built from the synchronization record. It requires
     * that record, a payload length of exactly 11, and then the datalog interval command followed
     * by the zero log repeat command. Each value is read as a 16-bit integer from its first two
     * bytes. Any mismatch or short array returns null.
     */
    private static DatalogConfig parseZeroRecord(Record synchronizationRecord, byte[] datalog, int startIndex) {
        if (synchronizationRecord == null) {
            return null;
        }

        int i = startIndex;
        int n;

        DatalogConfig zeroRecord = new DatalogConfig(synchronizationRecord);
        zeroRecord.setRecordType(ByteUtils.readInt16(datalog,i,false));


        i+=2;
        int length = ByteUtils.readUInt8(datalog, i);
        i+=1;

        // skip zero records whose length is not 11
        if(length!=11) {
            return null;
        }

        byte[] timeBytes = ByteUtils.subBytes(datalog, i, 4);
        long date = parseTimestamp(timeBytes);

        i+=4;
        zeroRecord.setDate(date);
        n = 0;

        // DATALOG INTERVAL
        int cmd = ByteUtils.readInt16(datalog, i + (n), false);

        n += 2;
        DeviceCommand command = DeviceCommand.fromCmd((short) cmd);

        if (command != DeviceCommand.USER_DATALOG_INTERVAL){
            return null;
        }
        int cmdType = command.getDataType();
        int valueLength = getValueLength(cmdType);
        // The extra 2 bytes keep room for the next command code, which is read below.
        if (valueLength < 0 || i + n + valueLength + 2 > datalog.length) {
            return null;
        }
        byte[] valueBytes = ByteUtils.subBytes(datalog, i + (n), valueLength);
        short datalogInterval = ByteUtils.readInt16(valueBytes,0,false);
        zeroRecord.setDatalogInterval(datalogInterval);

        n += valueLength;

        // ZERO LOG REPEAT
        cmd = ByteUtils.readInt16(datalog, i + (n), false);

        n += 2;
        command = DeviceCommand.fromCmd((short)cmd);
        if (command != DeviceCommand.ZERO_LOG_REPEAT){
            return null;
        }

        cmdType = command.getDataType();
        valueLength = getValueLength(cmdType);
        if (valueLength < 0 || i + n + valueLength > datalog.length) {
            return null;
        }
        valueBytes = ByteUtils.subBytes(datalog, i + (n), valueLength);
        short zeroLogRepeat = ByteUtils.readInt16(valueBytes,0,false);
        zeroRecord.setDatalogRepeat(zeroLogRepeat);

        return zeroRecord;
    }
}
