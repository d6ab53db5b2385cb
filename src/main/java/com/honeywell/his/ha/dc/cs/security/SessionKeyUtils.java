/*
 * Prefixes the 64-byte raw public point with the uncompressed-point marker and passes it with the
 * private key to native code, which fills sessionKey.
 */
package com.honeywell.his.ha.dc.cs.security;

import com.honeywell.his.ha.dc.ndk.NDKTool;

public class SessionKeyUtils {

    public static void computeSessionKey(byte[] priKey, byte[] pubKey, byte[] sessionKey){
        byte[] publicKey = new byte[pubKey.length + 1];
        // 04 means no compressed
        publicKey[0] = 0x04;
        System.arraycopy(pubKey, 0, publicKey, 1, pubKey.length);
        NDKTool.generateSessionKey(publicKey, priKey, sessionKey);
    }
}
