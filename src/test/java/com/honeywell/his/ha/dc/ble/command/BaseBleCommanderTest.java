/*
 * Exercises the link that DeviceConnector gives after InstrumentHost connects. Requests go out
 * through sendRequest, and anything the link delivers lands in one listener: frames in data,
 * errors in error. One test leaves a request unanswered and counts the sends before the timeout.
 * The other injects a frame whose length field disagrees with its size and checks that only the
 * instrument's real reply is delivered.
 */
package com.honeywell.his.ha.dc.ble.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The frame link every instrument job rests on: retries and the timeout, and frames that do not
 * add up.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseBleCommanderTest {
    private InstrumentHost host;
    private DeviceConnector link;
    /**
     * data and error start null in every test and are set only by the listener, so
     * assertNull(data) means no frame reached it.
     */
    private byte[] data;
    private DeviceError.ErrorCode error;

    @Before
    public void connect() throws Exception {
        host = new InstrumentHost(false);
        link = host.connect();
        link.addListener(new DeviceConnector.DataListener() {
            @Override
            public void onData(byte[] buffer, int len) {
                // Only the first len bytes are copied, so data holds exactly the delivered frame
                // whatever the buffer's size.
                data = Arrays.copyOf(buffer, len);
            }

            @Override
            public void onError(DeviceError.ErrorCode code) {
                error = code;
            }
        });
    }

    @After
    public void close() throws Exception {
        host.close();
    }

    @Test
    public void unansweredRequestIsSentFourTimesThenTimesOut() {
        link.sendRequest(new CommandFrame(new byte[]{0x20, 0x7F}, null, (byte) 1), true);
        // Nothing answers this command, so running the clock 30000 lets the link send it four
        // times in all and then report TIMEOUT with no data.
        InstrumentHost.run(30000);

        assertEquals(4, host.instrument.getRequests().size());
        assertEquals(DeviceError.ErrorCode.TIMEOUT, error);
        assertNull(data);
    }

    @Test
    public void bytesBeyondTheAnnouncedLengthAreDropped() {
        // The clock request leaves a reply pending, so the injected bytes arrive while the link is
        // waiting for an answer.
        link.sendRequest(new CommandFrame(CommandCode.CLOCK_INFORMATION_GET.getCmdValue(), null, (byte) 1), true);
        // a frame that announces 6 bytes of length but carries 8 more than that
        link.receiveBytes(new byte[]{0x7B, 0x41, 0x00, 0x06, 0x21, 0x52, 0x01, 0, 0, 0, 0, 0, 0, 0x7D});
        // The frame that does not add up is dropped before the listener.
        assertNull(data);

        InstrumentHost.run(1000);
        // the instrument's own reply still comes through
        assertEquals(16, data.length);
        // Bytes 4 and 5 of the delivered 16-byte reply match the pair the dropped frame carried at
        // that offset.
        assertArrayEquals(new byte[]{0x21, 0x52}, Arrays.copyOfRange(data, 4, 6));
    }
}
