/*
 * Derives a stream of pseudo-random bytes from a password and a random salt, following the PBKDF2
 * block construction with HMAC-SHA1. The constructor draws the salt and keys the MAC with the
 * UTF-8 password bytes. nextBytes then hands out bytes from successive 20-byte blocks that
 * nextBlock builds, numbered by counter. Bytes of a block that a call doesn't use are kept in
 * buffer and served first on the next call, so a sequence of calls yields the same bytes as one
 * call for their total length.
 */
package com.honeywell.his.ha.dc.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1Generator {
    private final static int BLK_LEN = 20;
    /**
     * Shared by all instances, and used only to draw the salt.
     */
    private static Random random = new SecureRandom();

    private Mac mac;
    private int iterations;
    /**
     * Every block depends on this salt, so the same output can be derived again only with the same
     * password, salt and iteration count.
     */
    private byte[] seed;

    private byte[] buffer = new byte[BLK_LEN];
    private int bufferPos = 0;
    private int bufferLimit = 0;
    private int counter = 1;

    public HmacSha1Generator(String psw, int saltLen, int iterations)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        this.seed = randomBytes(saltLen);

        this.iterations = iterations;
        this.mac = Mac.getInstance("HmacSHA1");

        byte[] pswBytes = psw.getBytes("UTF-8");

        SecretKeySpec signingKey = new SecretKeySpec(pswBytes, "HmacSHA1");
        mac.init(signingKey);
        buffer = new byte[BLK_LEN];
        counter = 1;
        // Equal bufferLimit and bufferPos mean no bytes are buffered, so the first nextBytes call
        // starts directly with block 1.
        bufferLimit = 1;
        bufferPos = 1;
    }

    // One output block: HMAC over seed and block counter, XOR-folded over the iterations
    private byte[] nextBlock() {
        byte[] res = null;
        mac.update(seed, 0, seed.length);
        res = mac.doFinal(intToBytes(counter));
        mac.reset();

        byte[] prev = res;
        // Iteration 1 is the MAC computed above. Each later iteration MACs the previous result and
        // XORs it into res, so an iteration count of 1 or less leaves res as that single MAC.
        for (int i = 2; i <= iterations; ++i) {
            prev = mac.doFinal(prev);
            for (int j = 0; j < BLK_LEN; ++j) {
                res[j] ^= prev[j];
            }
        }

        if (counter == Integer.MAX_VALUE) {
            counter = Integer.MIN_VALUE;
        } else {
            ++counter;
        }
        return res;
    }

    public static byte[] randomBytes(int n) {
        byte[] res = new byte[n];
        random.nextBytes(res);
        return res;
    }


    public byte[] nextBytes(int n) {
        byte[] res = new byte[n];
        int resPos = 0;

        // Leftover bytes from the previous block are used first. A request exactly equal to what
        // is left takes the else branch, empties the buffer and skips the loop.
        int bufferAvailCnt = bufferLimit - bufferPos;
        if (bufferAvailCnt > 0) {
            if (n < bufferAvailCnt) {
                System.arraycopy(buffer, bufferPos, res, 0, n);
                bufferPos += n;
                return res;
            } else {
                System.arraycopy(buffer, bufferPos, res, 0, bufferAvailCnt);
                bufferPos = bufferLimit = 0;
                resPos += bufferAvailCnt;
            }
        }

        while (resPos < n) {
            byte[] block = nextBlock();
            int resAvailCnt = n - resPos;
            // Full blocks go straight to the output. The last block copies only what is still
            // needed and buffers its remaining 20 - resAvailCnt bytes. For example, n = 25 with an
            // empty buffer takes one full block and 5 bytes of the next, leaving 15 buffered.
            if (resAvailCnt > BLK_LEN) {
                System.arraycopy(block, 0, res, resPos, BLK_LEN);
                resPos += BLK_LEN;
            } else {
                System.arraycopy(block, 0, res, resPos, resAvailCnt);
                System.arraycopy(block, resAvailCnt, buffer, bufferPos, BLK_LEN - resAvailCnt);
                bufferLimit += BLK_LEN - resAvailCnt;
                break;
            }
        }
        return res;
    }

    public byte[] getSeed() {
        // Returns the salt array itself, not a copy.
        return this.seed;
    }

    /**
     * Big-endian encoding, so 1 becomes bytes 00 00 00 01, the block index that nextBlock appends
     * after the salt.
     */
    private static byte[] intToBytes(int i) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (i >>> 24);
        bytes[1] = (byte) (i >>> 16);
        bytes[2] = (byte) (i >>> 8);
        bytes[3] = (byte) i;
        return bytes;
    }
}
