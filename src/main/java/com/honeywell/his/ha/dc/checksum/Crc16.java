package com.honeywell.his.ha.dc.checksum;

import com.honeywell.his.ha.dc.util.ByteUtils;

public class Crc16 {

    private static byte[] seed = {(byte)0xFF, (byte)0xFF};
    final private static short[] table = {
    };

    // get checksum with seed[0xFFFF]
    public static byte[] checksum(byte[] src) {
        return crc16(seed, src);
    }

    public static byte[] crc16(byte[] seed, byte[] src) {
        if (seed == null || src == null) {
            return null;
        }

        int len = src.length;
        int p = 0;

        short crc = ByteUtils.toShort(seed, 0,false);
        // two nibble steps per byte: low nibble first, then high nibble
        while(len > 0) {
            short low1 = table[crc & 0x0F];
            short low2 = (short) ((crc >>> 4) & 0x0FFF);
            crc = (short) (low2 ^ low1 ^ table[src[p] & 0x0F]);

            short high1 = table[crc & 0x0F];
            short high2 = (short) ((crc >>> 4) & 0x0FFF);
            crc = (short) (high2 ^ high1 ^ table[(src[p] >>> 4) & 0x0F]);

            p++;
            len--;
        }

        return ByteUtils.shortToBytes(crc);
    }

}
