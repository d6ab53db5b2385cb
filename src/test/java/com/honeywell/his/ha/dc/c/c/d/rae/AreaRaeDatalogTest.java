/*
 * Round-trips an AreaRAE revision H datalog of one sensor and two records. AreaRaeEventHeadParser
 * reads the encoded header, which must be type A. AreaEventData then reads the records with it,
 * per sensor id.
 */
package com.honeywell.his.ha.dc.c.c.d.rae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.honeywell.his.ha.dc.MCSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import bleinstrument.InstrumentLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = MCSApplication.class)
public class AreaRaeDatalogTest {

    @Test
    public void revisionHRecordsAreReadPerSensor() {
        InstrumentLog log = new InstrumentLog("ARAE00000001", false);
        InstrumentLog.Session session = log.startSession(new Date(124, 7, 20, 6, 30, 0), 60,
                new InstrumentLog.Sensor(1, "CO0000000001", 1, 350, 700));
        // Raw values 77 and 420 are stored one per record for the single sensor.
        session.record(77).record(420);
        byte[] data = log.encode(session);

        EventLogHeadInfo header = AreaRaeEventHeadParser.parseHeader(data, data.length);
        assertTrue(AreaRaeEventHeadParser.isHeaderTypeA(header));
        AreaEventData body = AreaEventData.parseEventData(header, data);
        assertEquals(2, body.getEventDataList().size());
        EventRecord second = body.getEventDataList().get(1);
        // With a 60 s interval, the second record falls two intervals after 6:30:00, at 6:32:00.
        assertEquals(new Date(124, 7, 20, 6, 32, 0), second.getDateTime());
        // The raw 420, for a sensor declared with 1 as its third value, reads as "42.0".
        assertEquals("42.0", second.getSensorDataMap().get((short) 1).getValue(3));
    }
}
