/*
 * Checks whether a byte field is all 0xff except one variable byte that must be at least 0xf0;
 * that byte is first when isGreaterThanHalf is set and last otherwise.
 */
package com.honeywell.his.ha.dc.c.c.c.eventlog;

public class TrailerChecker {
    public static boolean isFfTrailer(byte[] bytes, boolean isGreaterThanHalf) {
        if (isGreaterThanHalf) {
            if (bytes.length > 1) {
                for (int i = 1; i < bytes.length; i++) {
                    if (bytes[i] != (byte) 0xff) {
                        return false;
                    }
                }
            }
            // An empty array throws ArrayIndexOutOfBoundsException here. Example: {0xf3, 0xff}
            // passes when the flag is set.
            return (bytes[0] & 0xff) >= 0xf0;
        } else {
            if (bytes.length > 1) {
                for (int i = 0; i < bytes.length - 1; i++) {
                    if (bytes[i] != (byte) 0xff) {
                        return false;
                    }
                }
            }
            return (bytes[bytes.length - 1] & 0xff) >= 0xf0;
        }
    }
}
