/*
 * One eagerly created, lock-guarded holder of the last key pair set; both keys are null until
 * setKeys runs.
 */
package com.honeywell.his.ha.dc.cs.security;

/**
 * The app's P-256 key pair of the secure link, as NDKTool.generateKeyPairForCurve made it last.
 */
public class EcKeyPair {

    private static final EcKeyPair instance = new EcKeyPair();

    private byte[] privateKey;
    private byte[] publicKey;

    public static EcKeyPair getInstance() {
        return instance;
    }

    public synchronized void setKeys(byte[] privateKey, byte[] publicKey) {
        // The arrays are kept as passed, and the getters return these same arrays, so a caller's
        // change to one shows everywhere.
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    /** 32 bytes. */
    public synchronized byte[] getPrivateKey() {
        return privateKey;
    }

    /** 64 bytes: X then Y. */
    public synchronized byte[] getPublicKey() {
        return publicKey;
    }
}
