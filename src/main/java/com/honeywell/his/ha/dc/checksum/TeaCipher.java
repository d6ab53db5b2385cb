/*
 * Encrypts and decrypts byte arrays in place in 8-byte blocks with 32-round TEA-structured block
 * functions, returning the same array. Each block is read as two big-endian 32-bit words, run
 * through encipherBlock or decipherBlock, and written back big-endian. decrypt checks that the
 * length is a multiple of 8, and otherwise logs the bytes and returns them unchanged. encrypt has
 * no such check and expects the caller to supply whole blocks.
 */
package com.honeywell.his.ha.dc.checksum;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;

public class TeaCipher {

    /**
     * Runs the rounds in reverse. sum starts at 32 times delta truncated to 32 bits and drops by
     * delta each round, and z is undone before y, the opposite order to encipherBlock. Each result
     * is masked to 32 bits so the long arithmetic wraps like unsigned ints.
     */
    private static void decipherBlock(long[] inbuf) {
        long y = inbuf[0] & 0xFFFFFFFFL;
        long z = inbuf[1] & 0xFFFFFFFFL;
        long sum = 0xC6EF3720;
        long delta = 0x9e3779b9L;
        long a = 0x00000000;
        long b = 0x00000000;
        long c = 0x00000000;
        long d = 0x00000000;
        int i=0;
        for(i=0; i<32; i++)                 /* basic cycle start */
        {
            z = (z - (((y << 4) + c) ^ (y + sum) ^ ((y >> 5) + d))) & 0xFFFFFFFFL;
            y = (y - (((z << 4) + a) ^ (z + sum) ^ ((z >> 5) + b))) & 0xFFFFFFFFL;
            sum -= delta;
        }                                       /* end cycle */

        // The int cast keeps the low 32 bits. Stored back into the long array the value may be
        // sign-extended, which the callers' & 0xFF byte extraction ignores.
        inbuf[0] = (int)y;
        inbuf[1] = (int)z;
    }

    public static byte[] decrypt(byte[] buf) {
        long[] input = new long[2];

        if ((buf.length % 8) != 0) {
            Log.log(Log.Level.ERROR, "decrypt failed: ", ByteUtils.toHexString(buf));
            return buf;
        }

        // Each block is read big-endian, so bytes 01 02 03 04 give the word 0x01020304, and the
        // result overwrites the same 8 bytes.
        for (int i = 0; i < buf.length; i+=8) {
            input[0] = (((buf[i + 0] & 0xFF) << 24) | ((buf[i + 1] & 0xFF) << 16) | ((buf[i + 2] & 0xFF) << 8) | (buf[i + 3] & 0xFF));
            input[1] = (((buf[i + 4] & 0xFF) << 24) | ((buf[i + 5] & 0xFF) << 16) | ((buf[i + 6] & 0xFF) << 8) | (buf[i + 7] & 0xFF));

            decipherBlock(input);

            buf[i + 0] = (byte)((input[0] >> 24) & 0xFF);
            buf[i + 1] = (byte)((input[0] >> 16) & 0xFF);
            buf[i + 2] = (byte)((input[0] >> 8) & 0xFF);
            buf[i + 3] = (byte)(input[0] & 0xFF);
            buf[i + 4] = (byte)((input[1] >> 24) & 0xFF);
            buf[i + 5] = (byte)((input[1] >> 16) & 0xFF);
            buf[i + 6] = (byte)((input[1] >> 8) & 0xFF);
            buf[i + 7] = (byte)(input[1] & 0xFF);
        }
        return buf;
    }

    /**
     * Each of the 32 rounds first adds delta to sum, then updates y from z and z from the new y.
     * Masking to 32 bits makes the long arithmetic wrap like unsigned ints.
     */
    private static void encipherBlock(int[] inbuf, int[] keys) {
        long y = inbuf[0] & 0xFFFFFFFFL;
        long z = inbuf[1] & 0xFFFFFFFFL;
        long sum = 0;

        long delta = 0x9e3779b9L;
        long a = keys[0];    /* cache key */
        long b = keys[1];
        long c = keys[2];
        long d = keys[3];
        long n = 0x20;

        while (n-- > 0)                       /* basic cycle start */ {
            sum += delta;
            y = (y + (((z << 4) + a) ^ (z + sum) ^ ((z >> 5) + b) & 0xFFFFFFFFL)) & 0xFFFFFFFFL;
            z = (z + (((y << 4) + c) ^ (y + sum) ^ ((y >> 5) + d) & 0xFFFFFFFFL)) & 0xFFFFFFFFL;
        }                                       /* end cycle */

        inbuf[0] = (int)y;
        inbuf[1] = (int)z;
    }

    public static byte[] encrypt(byte[] buf) {
        int[] input = new int[2];
        int[] keys = new int[4];
        int len = 0;

        len = buf.length;

        keys[0] = 0x00000000;
        keys[1] = 0x00000000;
        keys[2] = 0x00000000;
        keys[3] = 0x00000000;

        // Steps 8 bytes at a time, so len must be a multiple of 8: every pass reads and rewrites
        // eight bytes from i.
        for (int i = 0; i < len; i+=8) {
            // interpreted as unsigned 8 bit values and shoved into a 32 bit int.
            input[0] = (((buf[i + 0] & 0xFF) << 24) | ((buf[i + 1] & 0xFF) << 16) | ((buf[i + 2] & 0xFF) << 8) | (buf[i + 3] & 0xFF));
            input[1] = (((buf[i + 4] & 0xFF) << 24) | ((buf[i + 5] & 0xFF) << 16) | ((buf[i + 6] & 0xFF) << 8) | (buf[i + 7] & 0xFF));

            encipherBlock(input, keys);

            buf[i + 0] = (byte)((input[0] >> 24) & 0xFF);
            buf[i + 1] = (byte)((input[0] >> 16) & 0xFF);
            buf[i + 2] = (byte)((input[0] >> 8) & 0xFF);
            buf[i + 3] = (byte)(input[0] & 0xFF);
            buf[i + 4] = (byte)((input[1] >> 24) & 0xFF);
            buf[i + 5] = (byte)((input[1] >> 16) & 0xFF);
            buf[i + 6] = (byte)((input[1] >> 8) & 0xFF);
            buf[i + 7] = (byte)(input[1] & 0xFF);
        }

        return buf;
    }

}
