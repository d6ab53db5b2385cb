/*
 * Reports whether a 1-, 2- or 4-byte value is one of the 15 most extreme values of its width: the
 * largest values when isUnsigned is set, the smallest otherwise. Any other length gives false.
 */
package com.honeywell.his.ha.dc.c.c.c.sentinel;

import com.honeywell.his.ha.dc.util.ByteUtils;

public class SentinelChecker {

    /**
     * Check if data is sentinel code.
     *
     * @param data            data
     * @param littleOrder     if order in little
     * @param isUnsigned if data is read as unsigned
     * @return is sentinel
     */
    public static boolean isSentinel(byte[] data, boolean littleOrder, boolean isUnsigned) {
        if (isUnsigned) {
            return isPositiveSentinel(data, littleOrder);
        } else {
            return isNegativeSentinel(data, littleOrder);
        }
    }

    private static boolean isPositiveSentinel(byte[] data, boolean littleOrder) {
        switch (data.length) {
            case 1:
                // Example: a single byte passes for 0xf1 through 0xff. The 4-byte case compares as
                // a long, so 0xffffffff stays positive.
                return ByteUtils.getUnsignedByte(data, 0) > (0xff - 0x0f);
            case 2:
                return ByteUtils.getUnsignedShort(data, 0, littleOrder) > (0xffff - 0x0f);
            case 4:
                return ByteUtils.getUnsignedInt(data, 0, littleOrder) > (0xffffffffL - 0x0f);
            default:
                return false;
        }
    }

    private static boolean isNegativeSentinel(byte[] data, boolean littleOrder) {
        switch (data.length) {
            case 1:
                // A signed byte from -128 to -114 passes, because it is below -113.
                return data[0] < Byte.MIN_VALUE + 15;
            case 2:
                return ByteUtils.getShort(data, 0, littleOrder) < Short.MIN_VALUE + 15;
            case 4:
                return ByteUtils.getInt(data, 0, littleOrder) < Integer.MIN_VALUE + 15;
            default:
                return false;
        }
    }
}
