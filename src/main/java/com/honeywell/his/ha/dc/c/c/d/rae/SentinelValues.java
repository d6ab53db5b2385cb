/*
 * Classifies a raw 1, 2 or 4 byte reading as a sentinel by comparing it with the top of the
 * unsigned range or the bottom of the signed range. getSentinelCode returns a code of 0, 1, 3 or
 * 4, and isSentinelValue returns a yes or no answer. Each public method picks a signed or unsigned
 * helper, and each helper switches on the array length. Lengths other than 1, 2 and 4 give 0 or
 * false. A null array throws at bytes.length.
 */
package com.honeywell.his.ha.dc.c.c.d.rae;

import com.honeywell.his.ha.dc.util.ByteUtils;

/**
 * Detects sentinel values in raw readings of 1, 2 or 4 bytes.
 */
public class SentinelValues {

    /**
     * Get sentinel value
     *
     * @param bytes  byte array
     * @param littleEndian <code>true</code> is little endian, otherwise big endian.
     * @param isUnsigned the type of value, signature or unsignature
     * @return 0 if the value is not a sentinel, otherwise 1, 3 or 4.
     */
    public static int getSentinelCode(byte[] bytes, boolean littleEndian, boolean isUnsigned) {
        // Both branches return a code from the same mapping, mirrored between the top of the
        // unsigned range and the bottom of the signed range.
        if(isUnsigned){
            return getUnsignedSentinelCode(bytes, littleEndian);
        } else {
            return getSignedSentinelCode(bytes, littleEndian);
        }

    }

    /**
     * The code is read from the top of the range, with max meaning the largest unsigned value of
     * the width. Max gives 4, max-1 gives 3 and max-2 gives 1, and max-15 through max-3 also give
     * 4. For one byte that means 0xFF is 4, 0xFE is 3, 0xFD is 1 and 0xF0..0xFC are 4.
     */
    private static int getUnsignedSentinelCode(byte[] bytes, boolean littleEndian){
        int len = bytes.length;
        switch (len){
            case 1:
                int byteVal = ByteUtils.getUnsignedByte(bytes, 0);
                if(byteVal >= 0xF0 && byteVal <= 0xFC){
                    return 4;
                } else if(byteVal == 0xFD){
                    return 1;
                } else if(byteVal == 0xFE){
                    return 3;
                } else if(byteVal == 0xFF){
                    return 4;
                }
                return 0;
            case 2:
                int shortVal = ByteUtils.getUnsignedShort(bytes, 0, littleEndian);
                if(shortVal >= 0xFFF0 && shortVal <= 0xFFFC){
                    return 4;
                } else if(shortVal == 0xFFFD){
                    return 1;
                } else if(shortVal == 0xFFFE){
                    return 3;
                } else if(shortVal == 0xFFFF){
                    return 4;
                }
                return 0;
            case 4:
                // A long is needed because values up to 0xFFFFFFFF do not fit in a signed int.
                long intVal = ByteUtils.getUnsignedInt(bytes, 0, littleEndian);
                if(intVal >= 0xFFFFFFF0L && intVal <= 0xFFFFFFFCL){
                    return 4;
                } else if(intVal == 0xFFFFFFFDL){
                    return 1;
                } else if(intVal == 0xFFFFFFFEL){
                    return 3;
                } else if(intVal == 0xFFFFFFFFL){
                    return 4;
                }
                return 0;
            default:
                return 0;
        }
    }

    /**
     * The code is read from the bottom of the range, with min meaning the smallest signed value of
     * the width. Min gives 4, min+1 gives 3, min+2 gives 1, and min+3 through min+15 give 4.
     */
    private static int getSignedSentinelCode(byte[] bytes, boolean littleEndian){
        int len = bytes.length;
        switch (len){
            case 1:
                // The Java byte is sign-extended, so byte 0x82 becomes -0x7E and yields code 1.
                int byteVal = bytes[0];
                if(byteVal <= -0x71 && byteVal >= -0x7D){
                    return 4;
                } else if(byteVal == -0x7E){
                    return 1;
                } else if(byteVal == -0x7F){
                    return 3;
                } else if(byteVal == -0x80){
                    return 4;
                }
                return 0;
            case 2:
                int shortVal = ByteUtils.getShort(bytes, 0, littleEndian);
                if(shortVal >= -0x7FFD && shortVal <= -0x7FF1){
                    return 4;
                } else if(shortVal == -0x7FFE){
                    return 1;
                } else if(shortVal == -0x7FFF){
                    return 3;
                } else if(shortVal == -0x8000){
                    return 4;
                }
                return 0;
            case 4:
                // getInt's result is widened to long so that the comparisons use long literals.
                long intVal = ByteUtils.getInt(bytes, 0, littleEndian);
                if(intVal >= -0x7FFFFFFDL && intVal <= -0x7FFFFFF1L){
                    return 4;
                } else if(intVal == -0x7FFFFFFEL){
                    return 1;
                } else if(intVal == -0x7FFFFFFFL){
                    return 3;
                } else if(intVal == -0x80000000L){
                    return 4;
                }
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Check whether it is a sentinel value.
     *
     * @param bytes  byte array
     * @param littleEndian <code>true</code> is little endian, otherwise big endian.
     * @return <code>true</code> is sentinel, otherwise is not sentinel value.
     */
    public static boolean isSentinelValue(byte[] bytes, boolean littleEndian, boolean isUnsigned) {
        // The yes or no answer comes from separate threshold tests in the helpers below, not from
        // getSentinelCode.
        if(isUnsigned){
            return isUnsignedSentinel(bytes, littleEndian);
        } else {
            return isSignedSentinel(bytes, littleEndian);
        }
    }

    /**
     * True when the value is above the width's max minus 15, so for one byte that is 0xF1 through
     * 0xFF.
     */
    private static boolean isUnsignedSentinel(byte[] bytes, boolean littleEndian) {
        int len = bytes.length;
        switch (len){
            case 1:
                int byteVal = ByteUtils.getUnsignedByte(bytes, 0);
                return byteVal > 0xF0;
            case 2:
                int shortVal = ByteUtils.getUnsignedShort(bytes, 0, littleEndian);
                return shortVal > 0xFFF0;
            case 4:
                long intVal = ByteUtils.getUnsignedInt(bytes, 0, littleEndian);
                return intVal > 0xFFFFFFF0L;
            default:
                return false;
        }
    }

    /**
     * True when the value is below min plus 15, so for one byte that is -0x80 through -0x72.
     */
    private static boolean isSignedSentinel(byte[] bytes, boolean littleEndian){
        int len = bytes.length;
        switch (len){
            case 1:
                return bytes[0] < -0x71;
            case 2:
                return ByteUtils.getShort(bytes, 0, littleEndian) < -0x7FF1;
            case 4:
                return ByteUtils.getInt(bytes, 0, littleEndian) < -0x7FFFFFF1;
            default:
                return false;
        }
    }
}
