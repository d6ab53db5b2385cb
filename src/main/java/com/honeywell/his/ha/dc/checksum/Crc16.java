/*
 * Computes a 16-bit CRC over a byte array with a 16-entry table, consuming each byte as two 4-bit
 * steps and returning the final register as two bytes; checksum uses the fixed 0xFFFF seed, and
 * crc16 accepts any two-byte seed.
 */
package com.honeywell.his.ha.dc.checksum;

import com.honeywell.his.ha.dc.util.ByteUtils;

public class Crc16 {

    /**
     * Default seed for checksum; the two 0xFF bytes give a starting register of 0xFFFF.
     */
    private static byte[] seed = {(byte)0xFF, (byte)0xFF};
    // reflected polynomial 0xA001, one entry per nibble
    final private static short[] table = {
            (short) 0x0000, (short) 0xCC01, (short) 0xD801, (short) 0x1400,
            (short) 0xF001, (short) 0x3C00, (short) 0x2800, (short) 0xE401,
            (short) 0xA001, (short) 0x6C00, (short) 0x7800, (short) 0xB401,
            (short) 0x5000, (short) 0x9C01, (short) 0x8801, (short) 0x4400
    };

    // get checksum with seed[0xFFFF]
    public static byte[] checksum(byte[] src) {
        return crc16(seed, src);
    }

    public static byte[] crc16(byte[] seed, byte[] src) {
        // A null seed or source gives null instead of a checksum, so callers must check the
        // result.
        if (seed == null || src == null) {
            return null;
        }

        int len = src.length;
        int p = 0;

        short crc = ByteUtils.toShort(seed, 0,false);
        // two nibble steps per byte: low nibble first, then high nibble
        while(len > 0) {
            short low1 = table[crc & 0x0F];
            // The mask is needed because the short is sign-extended to int before the unsigned
            // shift; without it, a set top bit would leave ones in the upper nibble.
            short low2 = (short) ((crc >>> 4) & 0x0FFF);
            crc = (short) (low2 ^ low1 ^ table[src[p] & 0x0F]);

            short high1 = table[crc & 0x0F];
            short high2 = (short) ((crc >>> 4) & 0x0FFF);
            crc = (short) (high2 ^ high1 ^ table[(src[p] >>> 4) & 0x0F]);

            p++;
            len--;
        }

        // An empty source skips the loop, so the result is just the seed converted back to bytes.
        return ByteUtils.shortToBytes(crc);
    }

}
