package com.honeywell.his.ha.dc.checksum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * The two frame kinds the instruments speak: binary {A...} frames and ASCII <a018001...> frames,
 * and the CRC-16 both carry.
 */
public class FrameCodecTest {

    @Test
    public void crc16IsTheReflectedA001CrcSeededWithFFFF() {
        assertArrayEquals(new byte[]{0x4B, 0x37}, Crc16.checksum("123456789".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void binaryFrameCarriesLengthCommandVersionDataCrcAndTail() {
        byte[] frame = new CommandFrame(CommandCode.SENSOR_ID.getCmdValue(), new byte[]{0x03}, (byte) 2).getSendCmd();

        byte[] head = {0x7B, 0x41, 0x00, 0x07, 0x40, 0x40, 0x02, 0x03};
        assertArrayEquals(head, Arrays.copyOf(frame, 8));
        assertArrayEquals(Crc16.checksum(head), Arrays.copyOfRange(frame, 8, 10));
        assertEquals(0x7D, frame[10]);
        // a reply carries the request's command with its first byte plus one
        assertEquals(CommandCode.SENSOR_ID, CommandCode.fromValue(new byte[]{0x41, 0x40}, true));
        assertEquals(CommandCode.UNKNOWN, CommandCode.fromValue(new byte[]{0x41, 0x40}, false));
    }

    @Test
    public void asciiRequestListsPropertiesBetweenHeaderAndCrc() {
        byte[] frame = DeviceCommand.createPropertyRequestCMD(Arrays.asList(
                new DeviceCommand.CommandEntry(new byte[]{0x63, 0x19}, null),
                new DeviceCommand.CommandEntry(new byte[]{0x63, 0x40}, null))).getSendCmd();

        String body = "a018001000B6319?;6340?";
        byte[] crc = Crc16.checksum(body.getBytes(StandardCharsets.US_ASCII));
        assertEquals("<" + body + String.format("%02x%02x", crc[0], crc[1]) + ">",
                new String(frame, StandardCharsets.US_ASCII));
    }

    @Test
    public void asciiResponseIsMeasuredAndDecoded() {
        byte[] response = "<a01800100176340=4D3130;6341=312E32abcd>".getBytes(StandardCharsets.US_ASCII);

        assertEquals(0x17, DeviceCommand.parseLength(response));
        List<DeviceCommand.CommandEntry> entries = DeviceCommand.createPropertyResponseCMD(response).getCmdsAndParams();
        assertEquals(2, entries.size());
        assertArrayEquals(new byte[]{0x63, 0x40}, entries.get(0).getCmdBytes());
        assertEquals("M10", new String(entries.get(0).getParams(), StandardCharsets.US_ASCII));
        assertEquals("1.2", new String(entries.get(1).getParams(), StandardCharsets.US_ASCII));
    }

    @Test
    public void malformedAsciiFramesHaveNoLength() {
        assertEquals(-1, DeviceCommand.parseLength("<a8001000B6319?;6340?".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(-1, DeviceCommand.parseLength("<a018001".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(-1, DeviceCommand.parseLength("<a018001zz".getBytes(StandardCharsets.US_ASCII)));
    }
}
