/*
 * Wraps the platform's EC key, key-agreement and zlib APIs behind static byte-array methods.
 * generateKeyPairForCurve creates a key pair and stores it in EcKeyPair as fixed-width unsigned
 * big-endian fields. generateSessionKey takes a private key of that 32-byte form plus a peer point
 * and runs ECDH into a caller-owned buffer. decompress inflates a buffer into an array of a size
 * the caller gives. Crypto failures surface as IllegalStateException and bad compressed data as
 * IllegalArgumentException, so callers see only unchecked exceptions.
 */
package com.honeywell.his.ha.dc.ndk;

import com.honeywell.his.ha.dc.cs.security.EcKeyPair;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.crypto.KeyAgreement;

/**
 * The app's native helpers, done with the platform's own crypto and zlib: the secure link's
 * P-256 key pair and ECDH session secret, and the inflating of compressed firmware sections.
 */
public class NDKTool {

    /**
     * Both key generation and the curve lookup in generateSessionKey use this one standard name,
     * so both sides work on the same curve.
     */
    private static final String CURVE = "secp256r1";

    /**
     * Makes a new P-256 key pair and keeps it in EcKeyPair: the private key as 32 bytes, the
     * public key as the 64 bytes X and Y.
     */
    public static void generateKeyPairForCurve() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec(CURVE));
            KeyPair keyPair = generator.generateKeyPair();
            // getW returns the public point, whose coordinates are BigIntegers of varying byte
            // length; unsigned32 fixes each at 32 bytes before packing.
            ECPoint point = ((ECPublicKey) keyPair.getPublic()).getW();
            // X fills bytes 0..31 and Y bytes 32..63, with no leading prefix byte, whereas
            // generateSessionKey reads its point starting at byte 1.
            byte[] publicKey = new byte[64];
            System.arraycopy(unsigned32(point.getAffineX()), 0, publicKey, 0, 32);
            System.arraycopy(unsigned32(point.getAffineY()), 0, publicKey, 32, 32);
            // The private scalar S goes through the same 32-byte normalisation as the coordinates.
            EcKeyPair.getInstance().setKeys(unsigned32(((ECPrivateKey) keyPair.getPrivate()).getS()), publicKey);
        } catch (GeneralSecurityException e) {
            // A provider without EC support ends up here, rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * ECDH over P-256 between privateKey (32 bytes) and publicKey (0x04, X, Y); the 32-byte
     * shared secret is written to sessionKey.
     */
    public static void generateSessionKey(byte[] publicKey, byte[] privateKey, byte[] sessionKey) {
        try {
            // The curve parameters are not passed in, so they are looked up by name and then
            // reused for both the private and the public key spec.
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
            parameters.init(new ECGenParameterSpec(CURVE));
            ECParameterSpec curve = parameters.getParameterSpec(ECParameterSpec.class);
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            // Byte 0 of publicKey is skipped and never read. X comes from bytes 1..32 and Y from
            // bytes 33..64, each read as a positive number because of signum 1.
            ECPoint point = new ECPoint(new BigInteger(1, Arrays.copyOfRange(publicKey, 1, 33)),
                    new BigInteger(1, Arrays.copyOfRange(publicKey, 33, 65)));
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            // privateKey is read as an unsigned big-endian scalar of any length, so the 32-byte
            // form stored by generateKeyPairForCurve fits as is.
            agreement.init(keyFactory.generatePrivate(new ECPrivateKeySpec(new BigInteger(1, privateKey), curve)));
            // lastPhase is true because two-party ECDH has a single phase.
            agreement.doPhase(keyFactory.generatePublic(new ECPublicKeySpec(point, curve)), true);
            byte[] secret = agreement.generateSecret();
            // Copies min(secret, sessionKey) bytes. A shorter sessionKey gets only the first bytes
            // of the secret; a longer one keeps its own trailing bytes unchanged.
            System.arraycopy(secret, 0, sessionKey, 0, Math.min(secret.length, sessionKey.length));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Inflates a zlib-compressed section of compressedSize bytes to its originalSize bytes.
     */
    public static byte[] decompress(byte[] data, int compressedSize, int originalSize) {
        // The default Inflater expects a zlib header and checksum, not raw deflate data.
        Inflater inflater = new Inflater();
        // Only the first compressedSize bytes of data are offered; anything after them is ignored.
        inflater.setInput(data, 0, compressedSize);
        byte[] result = new byte[originalSize];
        try {
            // A single inflate call fills at most originalSize bytes. Any output beyond that is
            // neither read nor reported as an error.
            int length = inflater.inflate(result);
            // A stream that ends early yields a trimmed copy. For example, with originalSize 100
            // and 80 bytes produced, the result is an 80-byte array; the full case returns result
            // without copying.
            return length == originalSize ? result : Arrays.copyOf(result, length);
        } catch (DataFormatException e) {
            throw new IllegalArgumentException(e);
        } finally {
            // end releases the inflater's native memory; doing it in finally frees it on the error
            // path too.
            inflater.end();
        }
    }

    /**
     * BigInteger.toByteArray gives minimal two's complement. A value with its top bit set gets a
     * leading 00 sign byte (33 bytes), and a small value gets fewer than 32 bytes. Copying the
     * last min(n, 32) bytes right-aligned into 32 drops the sign byte and left-pads with zeros: 33
     * bytes 00 80 … give their last 32, and 31 bytes give 00 followed by those 31.
     */
    private static byte[] unsigned32(BigInteger value) {
        byte[] bytes = value.toByteArray();
        byte[] result = new byte[32];
        int length = Math.min(bytes.length, 32);
        System.arraycopy(bytes, bytes.length - length, result, 32 - length, length);
        return result;
    }
}
