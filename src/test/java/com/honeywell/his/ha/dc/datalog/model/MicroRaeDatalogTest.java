/*
 * Builds one encoded datalog session with the instrument-log helper and checks that the event
 * header parser rejects input cut short, returning null rather than reading past the end.
 */
package com.honeywell.his.ha.dc.datalog.model;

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

    /**
     * Encodes one session with two sensors and three records; the arguments are passed as they
     * stand, and only the resulting bytes are used.
     */
    private static byte[] session(InstrumentLog log) {
        InstrumentLog.Session session = log.startSession(new Date(124, 2, 5, 23, 59, 0), 60,
                new InstrumentLog.Sensor(1, "CO0000000001", 1, 350, 700), new InstrumentLog.Sensor(2, "H2S000000001", 0, 10, 20));
        session.record(123, 4).record(456, 5).record(789, 6);
        return log.encode(session);
    }

    @Test
    public void headerCutInsideItsFixedPartIsNoHeader() {
        byte[] data = session(new InstrumentLog("MRAE00000001", false));
        // Both the copy and the length given to the parser stop at 79 bytes, so the header is
        // incomplete by either measure.
        assertNull(MicroRaeEventHeadParser.parseEventHeader(Arrays.copyOf(data, 79), 79));
    }
}
