/*
 * Computes the CRC-16 check code in two shapes from one Crc16.checksum call. calculateCrc hands
 * back its two bytes for appending to an outgoing frame, and checksum folds them into one int for
 * comparing with the code an image stores.
 */
package com.honeywell.his.ha.dc.util;

import com.honeywell.his.ha.dc.checksum.Crc16;

/**
 * Check codes of the binary command frames and of the firmware images: both are the CRC-16 of
 * checksum/Crc16 (seed 0xFFFF).
 */
public class ChecksumUtils {

    /**
     * The two CRC bytes that follow a frame's header, length, command, version and data.
     */
    public static byte[] calculateCrc(byte[] data) {
        return Crc16.checksum(data);
    }

    /**
     * The CRC as an unsigned 16-bit value, first byte high, as an image stores its check code.
     */
    public static int checksum(byte[] data) {
        // The two CRC bytes are read as one value, so bytes {0x12, 0x34} give 0x1234, matching the
        // high-first order described above.
        return ByteUtils.readUnsignedShort(Crc16.checksum(data), 0, false);
    }
}
