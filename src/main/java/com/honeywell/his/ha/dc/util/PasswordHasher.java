/*
 * Joins salt then password, each passed through StringUtil.nullToEmpty, and stores Md5Util.md5 of
 * the result, so the order of the two must stay the same.
 */
package com.honeywell.his.ha.dc.util;

/**
 * Hashes a password with the user's salt before it is stored in the user table.
 */
public class PasswordHasher {

    /** MD5 hex of the salt followed by the password. */
    public static String hash(String password, String salt) {
        return Md5Util.md5(StringUtil.nullToEmpty(salt) + StringUtil.nullToEmpty(password));
    }
}
