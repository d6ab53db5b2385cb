/*
 * Checks Crc16.checksum against the usual "123456789" check input, and that
 * DeviceCommand.parseLength returns -1 for ASCII frames it cannot take a length from.
 */
package com.honeywell.his.ha.dc.checksum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/**
 * The CRC-16 both frame kinds carry (the instrument stand-in checks with the same table), and ASCII
 * <a018001...> frames too short or malformed to have a length.
 */
public class FrameCodecTest {

    @Test
    public void crc16IsTheReflectedA001CrcSeededWithFFFF() {
        assertArrayEquals(new byte[]{0x4B, 0x37}, Crc16.checksum("123456789".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void malformedAsciiFramesHaveNoLength() {
        // Three shapes give -1: a frame that does not start with <a018001, one that ends right
        // after it, and one where zz follows it.
        assertEquals(-1, DeviceCommand.parseLength("<a8001000B6319?;6340?".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(-1, DeviceCommand.parseLength("<a018001".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(-1, DeviceCommand.parseLength("<a018001zz".getBytes(StandardCharsets.US_ASCII)));
    }
}
