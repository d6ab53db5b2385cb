/*
 * Computes the 32-byte HMAC-SHA256 of data under key, and returns null if the Mac cannot be
 * created or initialized, for example when the key is null or empty.
 */
package com.honeywell.his.ha.dc.cs.security;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {

    public static byte[] computeHmac(byte[] key, byte[] data){
        try{
            // Create a Mac instance for HMAC-SHA256
            Mac mac = Mac.getInstance("HmacSHA256");
            // Create a secret key with your provided key
            SecretKeySpec spec = new SecretKeySpec(key, "HmacSHA256");
            // Initialize the mac with the secret key
            mac.init(spec);

            // Compute the HMAC
            return  mac.doFinal(data);
        }catch (Exception e){
            return null;
        }
    }
}
