/*
 * Round-trips a revision H datalog from a session of two sensors and two records. InstrumentLog
 * encodes the bytes, MultiRaeEventHeadParser reads the header, and LAMEventLogBody reads the
 * records with that header, so the header parse has to come first. The checks cover sensor count,
 * record count, the second record's time and how each sensor's raw value is formatted.
 */
package com.honeywell.his.ha.dc.c.alarm.threshold;

import static org.junit.Assert.assertEquals;

import com.honeywell.his.ha.dc.MCSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import bleinstrument.InstrumentLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = MCSApplication.class)
public class MultiRaeDatalogTest {

    @Test
    public void revisionHRecordsFollowTheHeaderAtItsInterval() {
        InstrumentLog log = new InstrumentLog("MRP000000001", false);
        InstrumentLog.Session session = log.startSession(new Date(124, 0, 10, 12, 0, 0), 10,
                new InstrumentLog.Sensor(1, "CO0000000001", 0, 35, 70), new InstrumentLog.Sensor(4, "O20000000001", 1, 195, 390));
        // record is chained once per record, taking one value per sensor in declaration order: CO,
        // then O2.
        session.record(12, 209).record(40, 190);
        byte[] data = log.encode(session);

        LogHeadInfo header = MultiRaeEventHeadParser.parse(data, data.length);
        assertEquals(2, header.getSensorInfos().size());
        LAMEventLogBody body = LAMEventLogBody.parseEventData(header, data);
        assertEquals(2, body.getEventDataList().size());
        LogRecord second = body.getEventDataList().get(1);
        // The second record sits two intervals after the session start: 12:00:00 plus 2 × 10 s is
        // 12:00:20.
        assertEquals(new Date(124, 0, 10, 12, 0, 20), second.getDateTime());
        // CO, declared with 0 as its third value, prints its raw 40 as "40"; O2, declared with 1,
        // prints its raw 190 as "19.0".
        assertEquals("40", second.getSensorDataMap().get((short) 1).getValue(3));
        assertEquals("19.0", second.getSensorDataMap().get((short) 4).getValue(3));
    }
}
