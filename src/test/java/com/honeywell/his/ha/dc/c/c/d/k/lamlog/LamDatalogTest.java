/*
 * Round-trips a LAM datalog of one CO sensor and two records through InstrumentLog's encoder and
 * the app's LAM parsers. The header is parsed first, is checked to be revision H and to carry the
 * serial, and is then passed to EventData to read the records.
 */
package com.honeywell.his.ha.dc.c.c.d.k.lamlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.device.data.datalog.lamlog.EventData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import bleinstrument.InstrumentLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = MCSApplication.class)
public class LamDatalogTest {

    @Test
    public void revisionLFourRecordsCarryTheirOwnTimeAndFormatByResolution() {
        InstrumentLog log = new InstrumentLog("LAM000000001", true);
        InstrumentLog.Session session = log.startSession(new Date(124, 5, 1, 8, 0, 0), 30,
                new InstrumentLog.Sensor(1, "CO0000000001", 2, 3500, 7000));
        // Each record takes one value because the session has a single sensor.
        session.record(1234).record(2345);
        byte[] data = log.encode(session);

        LamEventLogHeadInfo header = EventLogHeadParser.parseEventLogHead(data, data.length);
        assertTrue(EventLogHeadParser.isHeaderRevH(header));
        assertEquals("LAM000000001", header.getInstrSN());
        EventData body = EventData.parseEventData(header, data);
        assertEquals(2, body.getEventDataList().size());
        SensorDataSet second = body.getEventDataList().get(1);
        // Two intervals of 30 s after 8:00:00 put the second record at 8:01:00.
        assertEquals(new Date(124, 5, 1, 8, 1, 0), second.getDateTime());
        // The raw 2345, for a sensor declared with 2 as its third value, reads as 23.45.
        assertEquals("23.45", second.getSensorDataMap().get((short) 1).getValue(3));
    }
}
