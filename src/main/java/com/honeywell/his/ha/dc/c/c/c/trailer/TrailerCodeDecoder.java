/*
 * Decodes the code held in a 1-, 2- or 4-byte trailer field and tests whether such a field is
 * filled with 0xff. decodeCode routes to the unsigned or signed decoder by isUnsigned and reads
 * the field in the byte order that littleOrder selects. isFfTrailer looks only at raw bytes, so it
 * needs no order flag.
 */
package com.honeywell.his.ha.dc.c.c.c.trailer;

import com.honeywell.his.ha.dc.util.ByteUtils;

public class TrailerCodeDecoder {
    /**
     * Unsigned values near the top of each width map to codes: the maximum gives 4, max-1 gives 3,
     * max-2 gives 1, max-15 through max-3 give 4, and anything else gives 0. Example: the single
     * byte 0xf5 returns 4.
     */
    private static int decodePositiveCode(byte[] data, boolean littleOrder) {
        switch (data.length) {
            case 1: {
                int value = ByteUtils.getUnsignedByte(data, 0);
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
                // The value is held in a long because 0xfffffff0 and above exceed the positive
                // range of an int.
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

    /**
     * Decode value code
     *
     * @param data                data
     * @param littleOrder         if data order is little
     * @param isUnsigned if data is read as unsigned
     * @return value code
     */
    public static int decodeCode(byte[] data, boolean littleOrder, boolean isUnsigned) {
        if (isUnsigned) {
            return decodePositiveCode(data, littleOrder);
        } else {
            return decodeNegativeCode(data, littleOrder);
        }
    }

    /**
     * Signed mirror of the unsigned mapping, counted up from MIN_VALUE: MIN gives 4, MIN+1 gives
     * 3, MIN+2 gives 1, and MIN+3 through MIN+15 give 4. Example: the single byte 0x81 is -127 and
     * returns 3.
     */
    private static int decodeNegativeCode(byte[] data, boolean littleOrder) {
        switch (data.length) {
            case 1: {
                int value = data[0];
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
                // In both decoders, lengths other than 1, 2 and 4, an empty array included, return
                // 0.
                return 0;
        }
    }

    /**
     * isGreaterThanHalf picks which byte may vary: the first when set, the last otherwise. Every
     * other byte must be 0xff, and the variable byte must be at least 0xf0. Example: {0xf2, 0xff}
     * passes with the flag set but fails without it, because its first byte must then be 0xff.
     */
    public static boolean isFfTrailer(byte[] data, boolean isGreaterThanHalf) {
        if (isGreaterThanHalf) {
            if (data.length > 1) {
                for (int i = 1; i < data.length; i++) {
                    if (data[i] != (byte) 0xff) {
                        return false;
                    }
                }
            }
            // An empty array throws ArrayIndexOutOfBoundsException here; a single byte only needs
            // to be 0xf0 or more.
            return (data[0] & 0xff) >= 0xf0;
        } else {
            if (data.length > 1) {
                for (int i = 0; i < data.length - 1; i++) {
                    if (data[i] != (byte) 0xff) {
                        return false;
                    }
                }
            }
            return (data[data.length - 1] & 0xff) >= 0xf0;
        }
    }
}
