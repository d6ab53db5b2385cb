/*
 * Builds raw event-log bytes by hand and checks the parser on them. Each event is a 16-byte record
 * with a packed timestamp followed by sid, id and data bytes. A log made of whole records gives
 * one event per record, with its time, type and display text, while a log one byte short gives no
 * events at all.
 */
package com.honeywell.his.ha.dc.eventlog2;

import static org.junit.Assert.assertEquals;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.gas.alarm.EventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = MCSApplication.class)
public class EventLogDataTest {

    /**
     * Record layout: bytes 0 to 3 hold the packed time, low byte first; byte 4 holds sid, byte 5
     * id and byte 6 the first data byte; bytes 7 to 15 stay zero.
     */
    private static byte[] record(int packedTime, int sid, int id, int data0) {
        byte[] record = new byte[16];
        for (int i = 0; i < 4; i++) {
            record[i] = (byte) (packedTime >>> (8 * i));
        }
        record[4] = (byte) sid;
        record[5] = (byte) id;
        record[6] = (byte) data0;
        return record;
    }

    private static int packed(int year, int month, int day, int hour, int minute, int second) {
        // Bit layout from top to bottom: years since 2000 from bit 26, month from bit 22, day from
        // bit 17, hour from bit 12, minute from bit 6 and seconds in the low six bits.
        return ((year - 2000) << 26) | (month << 22) | (day << 17) | (hour << 12) | (minute << 6) | second;
    }

    @Test
    public void sixteenByteRecordsGiveTimedEventsAndATruncatedLogNone() {
        byte[] up = record(packed(2024, 3, 5, 7, 30, 15), 0x01, 0x10, 1);
        byte[] down = record(packed(2024, 3, 5, 18, 0, 0), 0x02, 0x10, 0);
        byte[] log = Arrays.copyOf(up, 32);
        System.arraycopy(down, 0, log, 16, 16);

        EventLogData events = EventLogData.parseEventData(log);
        assertEquals(2, events.getEventLogList().size());
        EventRecordData first = (EventRecordData) events.getRecord(0);
        // The packed month counts from 1 but the deprecated Date constructor counts from 0 and
        // takes years since 1900, so packed month 3 is Date month 2.
        assertEquals(new Date(124, 2, 5, 7, 30, 15), first.getDateTime());
        assertEquals(EventType.POWER_UP, EventType.fromID(first.getID(), first.getSID()));
        // A power-up record whose first data byte is 1 shows this text.
        assertEquals("Normal power on", first.getThingsToShow());
        EventRecordData second = (EventRecordData) events.getRecord(1);
        assertEquals(EventType.POWER_DOWN, EventType.fromID(second.getID(), second.getSID()));

        // Cutting the last byte leaves one whole record plus 15 bytes, yet the parser returns an
        // empty list rather than the first event.
        assertEquals(0, EventLogData.parseEventData(Arrays.copyOf(log, 31)).getEventLogList().size());
    }
}
