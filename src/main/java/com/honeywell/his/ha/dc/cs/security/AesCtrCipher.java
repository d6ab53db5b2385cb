/*
 * Wraps the platform Cipher for AES/CTR/NoPadding in two shapes: byte-array encrypt and decrypt
 * that both go through crypt, and a string variant that builds a 16-byte counter from the iv text
 * and returns Base64. In CTR mode encrypting and decrypting are the same keystream XOR, and the
 * output is as long as the input.
 */
package com.honeywell.his.ha.dc.cs.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in counter mode (no padding): the secure instrument link encrypts its commands with it, and
 * the cloud login sends the password encrypted with the key the gateway handed out.
 */
public class AesCtrCipher {

    private static final String TRANSFORMATION = "AES/CTR/NoPadding";

    /**
     * Encrypts data with key; nonce is the 16-byte initial counter block.
     */
    public static byte[] encrypt(byte[] key, byte[] nonce, byte[] data) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return crypt(Cipher.ENCRYPT_MODE, key, nonce, data);
    }

    /**
     * The same key and nonce used for encryption give the plain bytes back.
     */
    public static byte[] decrypt(byte[] key, byte[] nonce, byte[] data) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return crypt(Cipher.DECRYPT_MODE, key, nonce, data);
    }

    /**
     * Encrypts data with the key text's UTF-8 bytes and returns Base64 (no wrap). An empty iv starts
     * the counter at zero; an empty provider takes the platform's.
     */
    public static String encrypt(byte[] data, String key, String iv, String provider) throws NoSuchProviderException {
        try {
            Cipher cipher = provider == null || provider.isEmpty()
                    ? Cipher.getInstance(TRANSFORMATION) : Cipher.getInstance(TRANSFORMATION, provider);
            // Zero-filled 16-byte block: an iv of "abc" gives its 3 UTF-8 bytes followed by 13
            // zeros, a null iv leaves all zeros, and bytes past the sixteenth are dropped.
            byte[] counter = new byte[16];
            if (iv != null) {
                byte[] ivBytes = iv.getBytes(StandardCharsets.UTF_8);
                System.arraycopy(ivBytes, 0, counter, 0, Math.min(ivBytes.length, counter.length));
            }
            // The key text's UTF-8 length must be 16, 24 or 32 bytes, picking AES-128, -192 or
            // -256; any other length fails in init and comes out as IllegalArgumentException.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(counter));
            // 5 bytes of data give 5 cipher bytes and 8 Base64 characters, on one line.
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (NoSuchProviderException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] crypt(int mode, byte[] key, byte[] nonce, byte[] data) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // nonce must be 16 bytes and key 16, 24 or 32 bytes, or init throws.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(nonce));
        return cipher.doFinal(data);
    }
}
