/*
 * String helpers: random alphanumeric text from commons-lang3, an emptiness test that also treats
 * blank text and the literal "null" as empty, and a parser that turns dotted IPv4 text into bytes.
 */
package com.honeywell.his.ha.dc.util;

public class StringUtil {

    public static String randomAlphanumeric(int length) {
        return org.apache.commons.lang3.RandomStringUtils.randomAlphanumeric(length);
    }

    public static boolean isEmpty(String string){
        if(string == null || string.trim().length() == 0 || string.equals("null")){
            return true;
        }
        return false;
    }

    public static String nullToEmpty(String string) {
        return isEmpty(string) ? "" : string;
    }

    public static byte[] ipToBytes(String ipString) {
        byte[] bytes = null;
        try {
            char[] chars = ipString.toCharArray();
            int cntPoint = 0;
            // More than three dots rejects the string early. Fewer segments are accepted, so
            // "10.1" gives two bytes.
            for (char c: chars) {
                if (c == '.') ++cntPoint;
                if (cntPoint > 3) return null;
            }
            String[] ipSegs = ipString.split("\\.");
            bytes = new byte[ipSegs.length];
            for (int i = 0; i < ipSegs.length; ++i) {
                // Empty segments, as in "1..2", fail parseInt and give null. Trailing dots add no
                // segment because split drops trailing empty strings.
                int val = Integer.parseInt(ipSegs[i]);
                if (val < 0 || val > 255) return null;
                if (val > 127) {
                    // For 128..255 this leaves val unchanged, so the cast stores the
                    // two's-complement byte; for example, 200 becomes -56.
                    val = (val - 128) | 0x80;
                }
                bytes[i] = (byte) val;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return bytes;
    }
}
