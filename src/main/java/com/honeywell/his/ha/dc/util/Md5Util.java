/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or null if the
 * MD5 algorithm is unavailable.
 */
package com.honeywell.his.ha.dc.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    private static final char HEX_DIGITS[] =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String md5(String data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // nullToEmpty maps null, blank and "null" input to "", so all of these hash alike.
            // getBytes uses the platform default charset.
            byte[] inputBytes = StringUtil.nullToEmpty(data).getBytes();
            messageDigest.update(inputBytes);
            byte[] bytes = messageDigest.digest();
            int j = bytes.length;
            char[] hexChars = new char[j * 2];
            int k = 0;
            for (int i = 0; i < bytes.length; i++) {
                byte byte0 = bytes[i];
                // The shift acts on the sign-extended int, so the mask keeps only the high nibble;
                // for example, byte 0xA5 yields 'a' then '5'.
                hexChars[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                hexChars[k++] = HEX_DIGITS[byte0 & 0xf];

            }
            return new String(hexChars);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;

    }
}
