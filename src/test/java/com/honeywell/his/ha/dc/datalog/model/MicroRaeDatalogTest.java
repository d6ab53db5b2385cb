package com.honeywell.his.ha.dc.datalog.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.honeywell.his.ha.dc.MCSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;

import bleinstrument.InstrumentLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = MCSApplication.class)
public class MicroRaeDatalogTest {

    private static byte[] session(InstrumentLog log) {
        // 23:59 on 5 March, one record a minute: the records fall on 6 March
        InstrumentLog.Session session = log.startSession(new Date(124, 2, 5, 23, 59, 0), 60,
                new InstrumentLog.Sensor(1, "CO0000000001", 1, 350, 700), new InstrumentLog.Sensor(2, "H2S000000001", 0, 10, 20));
        session.record(123, 4).record(456, 5).record(789, 6);
        return log.encode(session);
    }

    @Test
    public void sessionOverMidnightIsNamedByItsStartAndItsRecordsAreDatedByInterval() {
        byte[] data = session(new InstrumentLog("MRAE00000001", false));
        EventLogHeadInfo header = MicroRaeEventHeadParser.parseEventHeader(data, data.length);
        assertEquals("MRAE00000001", header.getInstrSN());
        assertEquals("2024-03-05 23:59:00", header.getLocalStartTime());
        assertEquals("35.0", header.getSensorInfos().get(0).getLowSensorReading());

        LamEventLog body = LamEventLog.parseEventData(header, data);
        assertEquals(3, body.getEventDataList().size());
        SensorDataRecord last = body.getEventDataList().get(2);
        assertEquals(new Date(124, 2, 6, 0, 2, 0), last.getDateTime());
        assertEquals("78.9", last.getSensorDataMap().get((short) 1).getValue(3));
        assertEquals("6", last.getSensorDataMap().get((short) 2).getValue(3));
    }

    @Test
    public void headerCutInsideItsFixedPartIsNoHeader() {
        byte[] data = session(new InstrumentLog("MRAE00000001", false));
        assertNull(MicroRaeEventHeadParser.parseEventHeader(Arrays.copyOf(data, 79), 79));
    }
}
