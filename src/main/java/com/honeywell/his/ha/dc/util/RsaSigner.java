/*
 * Signs a message with SHA384withRSA using an RSA private key supplied as Base64-encoded PKCS#8
 * bytes, and returns the raw signature bytes or null.
 */
package com.honeywell.his.ha.dc.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {


    public static byte[] signSha384(String privKeyStr, String msg) {

        byte[] signatureBytes = null;
        try {
            byte[] encodedKey = Base64.decode(privKeyStr, Base64.DEFAULT);

            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedKey);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            Signature sign;

            PrivateKey privateKey = kf.generatePrivate(keySpec);
            sign = Signature.getInstance("SHA384withRSA");
            sign.initSign(privateKey);
            // The message is encoded with the platform default charset, so a verifier must hash
            // the same bytes.
            sign.update(msg.getBytes());
            signatureBytes = sign.sign();

        } catch (NoSuchAlgorithmException | InvalidKeySpecException | SignatureException | InvalidKeyException e) {
            // Key-parsing, algorithm and signing failures all become null. Unchecked exceptions,
            // such as those from malformed Base64 or a null msg, are not caught and reach the
            // caller.
            return null;

        }
        return signatureBytes;
    }

}
