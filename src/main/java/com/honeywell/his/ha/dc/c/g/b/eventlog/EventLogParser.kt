/*
 * Decodes an event log byte buffer into an EventLogData. parse walks the buffer frame by frame.
 * Each frame is a record type, a length byte at offset 2, that many content bytes from offset 3,
 * and a final byte equal to the XOR of every earlier byte in the frame. Frames that fail this
 * check become empty placeholder records, event log frames are decoded by parseRecord with
 * parseTimestamp, and frames of other known types are stepped over.
 */
package com.honeywell.his.ha.dc.c.g.b.eventlog

import com.honeywell.his.ha.dc.status.RecordType
import com.honeywell.his.ha.dc.util.ByteUtils
import com.honeywell.his.ha.dc.util.DateUtils
import com.honeywell.his.ha.dc.util.Log
import java.util.Date

class EventLogParser {
    companion object {
        // number of bytes read by parseRecord from the record content
        private const val RECORD_CONTENT_LENGTH = 31

        // XOR of length bytes beginning at start
        private fun checksum(data: ByteArray, start: Int, length: Int): Byte {
            var checksum: Byte = 0
            // Returns 0 if the array is empty or too short. parse checks that the checksum byte
            // lies inside the array before calling, so the XOR range it asks for is always
            // readable.
            if (data.isNotEmpty() && data.size >= length + start - 1) {
                for (i in 0 until length) {
                    checksum = (checksum.toInt() xor data[start + i].toInt()).toByte()
                }
            }
            return checksum
        }

        /**
         * parse timestamp in data
         *
         * @param data      data source
         * @param start     start index of timestamp
         * @return  timestamp as date
         */
        private fun parseTimestamp(data: ByteArray, start: Int): Date {
            val value = ByteUtils.getInt(
                data,
                start,
                false
            )
            // The value packs, from the top, 6 bits of year, 4 of month, 5 of day, 5 of hour, and
            // 6 each of minute and second. The deprecated Date constructor counts years from 1900
            // and months from 0, so a year field of 5 becomes 105 and a month field of 1 becomes
            // month index 0.
            return Date(
                (value shr 26 and 0x3F) + 100, (value shr 22 and 0xF) - 1, value shr 17 and 0x1F,
                value shr 12 and 0x1F, value shr 6 and 0x3F, value and 0x3F
            )
        }

        /**
         * parse one event record in data
         *
         * @param data      data source
         * @param start     start index of the record content
         * @return
         */
        private fun parseRecord(data: ByteArray, start: Int): EventRecord {
            // Reads a fixed layout of 4 timestamp bytes, 2 duration bytes, and five slots of one
            // flag byte plus a 4-byte peak reading, which makes 4 + 2 + 5 × 5 = 31 bytes. The
            // caller must make sure all of them fit in the array.
            var eventRecord = EventRecord()
            var index = start

            eventRecord.mStartTime = parseTimestamp(data, index).time

            index += 4
            eventRecord.mEvetDuration = ByteUtils.getShort(data, index, false).toInt()
            index += 2
            eventRecord.mStatusFlagByteValueSlot1 = data[index]
            index += 1
            eventRecord.mPeakReadingDuringEventSlot1 = ByteUtils.getInt(data, index, false)
            index += 4
            eventRecord.mStatusFlagByteValueSlot2 = data[index]
            index += 1
            eventRecord.mPeakReadingDuringEventSlot2 = ByteUtils.getInt(data, index, false)
            index += 4
            eventRecord.mStatusFlagByteValueSlot3 = data[index]
            index += 1
            eventRecord.mPeakReadingDuringEventSlot3 = ByteUtils.getInt(data, index, false)
            index += 4
            eventRecord.mStatusFlagByteValueSlot4 = data[index]
            index += 1
            eventRecord.mPeakReadingDuringEventSlot4 = ByteUtils.getInt(data, index, false)
            index += 4
            eventRecord.mStatusFlagByteValueSlot5 = data[index]
            eventRecord.mPeakReadingDuringEventSlot5 = ByteUtils.getInt(data, index + 1, false)
            return eventRecord
        }

        /**
         * parse data array, return translated event log data
         *
         * @param data      data source, should includes record type for each record
         * @param modelName device model
         * @return
         */
        fun parse(data: ByteArray, modelName: String): EventLogData {
            val eventLogData =
                EventLogData()
            eventLogData.modelName = modelName
            eventLogData.startTime = DateUtils.formatDate(
                "yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()
            )
            var i = 0
            while (i < data.size) {
                var recordType: RecordType = RecordType.UNKNOWN
                var length = 0
                var found = false
                // skip unknown bytes and records with a wrong checksum
                while (i + 3 < data.size) {
                    recordType =
                        RecordType.fromValue(data, i)
                    if (recordType === RecordType.UNKNOWN) {
                        // An unrecognised byte advances the scan by only one, so the scan can find
                        // the next valid frame.
                        i++
                        continue
                    }

                    length = ByteUtils.getUnsignedByte(data, i + 2)
                    // If a frame's checksum byte would lie past the end, found stays false, and
                    // that ends the whole parse.
                    if (i + 3 + length >= data.size) {
                        break
                    }
                    // check crc
                    val checksum = checksum(data, i, 3 + length)
                    // Example: with length 31 the frame is 35 bytes, and byte i + 34 must equal
                    // the XOR of bytes i to i + 33.
                    if (data[i + 3 + length] == checksum) {
                        found = true
                        break
                    }
                    val wrongData =
                        ByteUtils.sliceBytes(data, i, length + 4)
                    Log.log(
                        Log.LogLevel.ERROR, "kkkk",
                        "Checksum wrong: " + ByteUtils.toHexString(
                            wrongData
                        )
                    )
                    val emptyRecord =
                        EventRecord()
                    emptyRecord.mIsEmpty = true
                    eventLogData.addRecord(emptyRecord)
                    i += 4 + length
                }
                if (!found) {
                    break
                }

                when (recordType) {
                    RecordType.EVENT_LOG_RECORD -> {
                        val start = i + 3
                        // The fixed 31-byte layout is read whatever the length byte says, and a
                        // tail that is too short yields no record.
                        if (start + RECORD_CONTENT_LENGTH <= data.size) {
                            val record =
                                parseRecord(data, start)
                            record.mRcordType = recordType.typeValue.toShort()
                            eventLogData.addRecord(record)
                        }
                    }
                    else -> {
                    }
                }

                i += 4 + length
            }
            return eventLogData
        }
    }
}
