/*
 * Classifies a 1-, 2- or 4-byte field read as unsigned or signed. decodeCode maps values at the
 * top of the unsigned range, or at the bottom of the signed range, to the codes 1, 3 or 4, and
 * anything else to 0. isSentinel answers whether the value is one of the 15 most extreme values of
 * its width. The isUnsigned flag picks which pair of private helpers runs, and littleOrder matters
 * only for 2- and 4-byte fields.
 */
package com.honeywell.his.ha.dc.c.c.c.decode;

import com.honeywell.his.ha.dc.util.ByteUtils;

public class ValueCodeDecoder {
    /**
     * Decode value code, the data can be sentinel code or normal value.
     *
     * @param data            data
     * @param littleOrder     if data order is little
     * @param isUnsigned if data is read as unsigned
     * @return decoded value
     */
    public static int decodeCode(byte[] data, boolean littleOrder, boolean isUnsigned) {
        // The same bytes can decode differently: the single byte 0x80 is 128 unsigned (code 0) but
        // -128 signed (code 4).
        if (isUnsigned) {
            return decodePositiveCode(data, littleOrder);
        } else {
            return decodeNegativeCode(data, littleOrder);
        }
    }

    private static int decodePositiveCode(byte[] data, boolean littleOrder) {
        // Only lengths 1, 2 and 4 are recognised; any other length, an empty array included,
        // returns 0 without reading data.
        switch (data.length) {
            case 1: {
                int value = ByteUtils.getUnsignedByte(data, 0);
                // For one byte, 0xfd gives 1, 0xfe gives 3, and 0xf0 through 0xfc or 0xff give 4.
                // Example: 0xfe reads as 254 and returns 3.
                if ((value >= 0xf0) && (value <= 0xfc)) {
                    return 4;
                } else if (value == 0xfd) {
                    return 1;
                } else if (value == 0xfe) {
                    return 3;
                } else if (value == 0xff) {
                    return 4;
                }
                return 0;
            }
            case 2: {
                int value = ByteUtils.getUnsignedShort(data, 0, littleOrder);
                if ((value >= 0xfff0) && (value <= 0xfffc)) {
                    return 4;
                } else if (value == 0xfffd) {
                    return 1;
                } else if (value == 0xfffe) {
                    return 3;
                } else if (value == 0xffff) {
                    return 4;
                }
                return 0;
            }
            case 4: {
                // This is read as a long because values such as 0xfffffffd do not fit in a
                // positive int.
                long value = ByteUtils.getUnsignedInt(data, 0, littleOrder);
                if ((value >= 0xfffffff0L) && (value <= 0xfffffffcL)) {
                    return 4;
                } else if (value == 0xfffffffdL) {
                    return 1;
                } else if (value == 0xfffffffeL) {
                    return 3;
                } else if (value == 0xffffffffL) {
                    return 4;
                }
                return 0;
            }
            default:
                return 0;
        }
    }

    private static int decodeNegativeCode(byte[] data, boolean littleOrder) {
        switch (data.length) {
            case 1: {
                // Widening a byte to an int keeps its sign, so 0x82 becomes -126 and returns 1.
                int value = data[0];
                // Signed codes mirror the unsigned ones from the bottom: MIN_VALUE gives 4,
                // MIN_VALUE+1 gives 3, MIN_VALUE+2 gives 1, and MIN_VALUE+3 through MIN_VALUE+15
                // give 4. The 2- and 4-byte cases use the same offsets.
                if ((value <= -113) && (value >= -125)) {
                    return 4;
                } else if (value == -126) {
                    return 1;
                } else if (value == -127) {
                    return 3;
                } else if (value == -128) {
                    return 4;
                }
                return 0;
            }
            case 2: {
                int value = ByteUtils.getShort(data, 0, littleOrder);
                if ((value >= -32765) && (value <= -32753)) {
                    return 4;
                } else if (value == -32766) {
                    return 1;
                } else if (value == -32767) {
                    return 3;
                } else if (value == -32768) {
                    return 4;
                }
                return 0;
            }
            case 4: {
                long value = ByteUtils.getInt(data, 0, littleOrder);
                if ((value >= -2147483645L) && (value <= -2147483633L)) {
                    return 4;
                } else if (value == -2147483646L) {
                    return 1;
                } else if (value == -2147483647L) {
                    return 3;
                } else if (value == -2147483648L) {
                    return 4;
                }
                return 0;
            }
            default:
                return 0;
        }
    }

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
                // The test is strictly greater than 0xf0, so only 0xf1 through 0xff (15 values)
                // count; the wider cases use the same 15-value band below their maximum.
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
                // The test is strictly below MIN_VALUE+15, so a single byte counts for -128
                // through -114; the 2- and 4-byte cases differ only in which MIN_VALUE they use.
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
