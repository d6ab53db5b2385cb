/*
 * Runs the secure-session handshake with a device over a BaseBleCommander, then wraps and unwraps
 * encrypted commands for that session. handleResponseData drives it: the command index of each
 * reply picks a step, which updates shared fields and sends the next request. The order is start,
 * security flag, key exchange, device certificate packets, signed random challenge, app
 * certificate chunks, and finally the verify result. Any failure sets security mode 3 and posts a
 * false BooleanHolder through AppManager, and success posts true. After the shared secret is
 * derived, buildEncryptedCommand and parseEncryptedResponse use its first 16 bytes as the AES-CTR
 * and HMAC key and bytes 16–27 as the nonce prefix.
 */
package com.honeywell.his.ha.dc.cs.security;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseBleCommander;
import com.honeywell.his.ha.dc.c.d.n.event.BooleanHolder;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.ndk.NDKTool;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CsDeviceManager implements DeviceConnector.DataListener {

    /**
     * Transport for every request. The constructor registers this manager as its listener, and the
     * handshake steps also change its security mode.
     */
    private BaseBleCommander channel;

    /**
     * Counter for outgoing encrypted frames. It starts at 1, goes into both the nonce and the
     * first four bytes of each encrypted payload, and advances only after a frame is built.
     */
    private int sequenceNumber;

    /**
     * Number of bytes of certificateEncoded already sent; it equals certLength once the last chunk
     * has gone out.
     */
    private int certOffset;

    /**
     * Length of the app certificate. A value of 0 means it is not loaded yet, which makes
     * sendCertificate read it from resources.
     */
    private int certLength;

    /**
     * Chunk payload: one flag byte, a 2-byte offset, a 2-byte length, then up to 128 certificate
     * bytes, so a full chunk is 133 bytes.
     */
    private byte[] certChunk ;

    /**
     * Fill mark of receivedData, where device certificate packets are reassembled in arrival
     * order.
     */
    private int receivedLength ;

    private byte[] receivedData ;

    /**
     * Number of the packet to request next with CS_GET_DEVICE_CERTFILE. It is sent as a single
     * byte, so only its low 8 bits reach the device.
     */
    private int deviceCertPacketIndex = 0;

    /**
     * Parsed from peerCertificate; its public key checks the device's signature over
     * challengeData.
     */
    private X509Certificate deviceCertificate;

    private byte[] peerCertificate;

    /**
     * The device's raw 64-byte public point, taken from the key exchange reply.
     */
    private byte[] peerPublicKey = new byte[64];

    /**
     * The 18 bytes the device signs: byte 0 is the security flag byte, byte 1 comes from the key
     * exchange reply, and bytes 2–17 are the random challenge. It is created only in the security
     * flag step, so every later step depends on that step having run.
     */
    private byte[] challengeData;

    private byte[] certificateEncoded;

    /**
     * Filled by deriveSharedSecret. Bytes 0–15 are the session key and bytes 16–27 are the nonce
     * prefix.
     */
    private byte[] sessionSecret = new byte[32];

    public CsDeviceManager(BaseBleCommander channel){
        sequenceNumber = 1;
        certOffset = 0;
        certLength = 0;
        certChunk = null;
        receivedLength = 0;
        receivedData = null;
        this.channel = channel;

        // Once registered, the channel reports errors here, and onError clears the handshake
        // state.
        channel.addListener(this);
    }

    /**
     * Sends the next slice of the app certificate, and each CS_SEND_CERTIFICATE reply calls this
     * again until certOffset reaches certLength. The certificate is read and DER-encoded only on
     * the first call after reset.
     */
    private void sendCertificate() throws CertificateException {
        InputStream in = null;
        try {
            if (certLength == 0){
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                in = MCSApplication.getInstance().getResources().openRawResource(R.raw.app_cert);
                certificateEncoded = cf.generateCertificate(in).getEncoded();
                certLength = certificateEncoded.length;
            }

            // A full 128-byte chunk goes out only while more than 129 bytes remain, so the last
            // chunk carries 1 to 129 bytes. Example with certLength 300: chunks cover bytes 0–127
            // and 128–255, then 384 < 299 fails and the final chunk carries the last 44 bytes.
            if (certOffset + 128 < certLength - 1) {
                if(certChunk == null) {
                    certChunk = new byte[133];
                }

                // Flag 0 marks a chunk that is not the last.
                certChunk[0] = 0;
                System.arraycopy(ByteUtils.shortToBytes((short) certOffset), 0, certChunk, 1, 2);
                System.arraycopy(ByteUtils.shortToBytes((short) 128), 0, certChunk, 3, 2);
                System.arraycopy(certificateEncoded, certOffset, certChunk, 5, 128);
                certOffset += 128;
            } else {
                // The last chunk is sized exactly, and flag 1 tells the device the certificate is
                // complete.
                certChunk = new byte[certLength - certOffset + 5];

                certChunk[0] = 0x01;
                System.arraycopy(ByteUtils.shortToBytes((short) certOffset), 0, certChunk, 1, 2);
                System.arraycopy(ByteUtils.shortToBytes((short) (certLength-certOffset)), 0, certChunk, 3, 2);
                System.arraycopy(certificateEncoded, certOffset, certChunk, 5, certLength - certOffset);
                certOffset = certLength;
            }

            channel.sendRequest(new CommandFrame(DeviceCommand.CS_SEND_CERTIFICATE.getCmdValue(), certChunk, DeviceCommand.CS_SEND_CERTIFICATE.getCmdVer()), true);
        } finally {
            if (in != null) {
                try{
                    in.close();
                }catch (IOException e){

                }
            }
        }
    }

    @Override
    public void onData(byte[] data, int cmdIndex) {

    }

    @Override
    public void onError(DeviceError.ErrorCode reason) {
        // Clears all handshake progress so that a later restart begins from the first step; no
        // request is sent here.
        reset();
    }

    /**
     * Posts the handshake outcome to AppManager; every success and failure path ends here.
     */
    private void postAuthResult(BooleanHolder holder){
        AppManager manager = AppManager.getInstance(MCSApplication.getInstance());
        manager.post(holder);
    }

    /**
     * Writes 16 fresh random bytes into bytes 2–17 of challengeData and sends the same bytes to
     * the device. The returned signature is checked over all 18 bytes, so bytes 0 and 1 must
     * already hold the values from the earlier steps.
     */
    private void sendRandomChallenge(){
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        System.arraycopy(bytes, 0, challengeData, 2, 16);

        channel.sendRequest(buildRandomSignatureCommand(bytes),true);
    }

    /**
     * Parses peerCertificate and returns whether its signature over the TBS bytes verifies with
     * SHA256withECDSA under the public key of the bundled server certificate. deviceCertificate is
     * assigned before that check, and verifyRandomSignature uses its key afterwards.
     */
    private boolean verifyDeviceCertificate() throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateException{
        InputStream serverCrtInputStream = null;
        InputStream deviceInputStream = null;
        try{
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            serverCrtInputStream = MCSApplication.getInstance().getResources().openRawResource(R.raw.server_cert);
            X509Certificate serverCrt = (X509Certificate) cf.generateCertificate(serverCrtInputStream);

            CertificateFactory deviceCf = CertificateFactory.getInstance("X.509");
            deviceInputStream = new ByteArrayInputStream(peerCertificate);
            deviceCertificate = (X509Certificate) deviceCf.generateCertificate(deviceInputStream);

            byte[] sig = deviceCertificate.getSignature();
            byte[] tbs = deviceCertificate.getTBSCertificate();

            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(serverCrt.getPublicKey());
            signature.update(tbs);
            return signature.verify(sig);
        }finally {
            if(null != deviceInputStream){
                try{
                    deviceInputStream.close();
                }catch (Exception e){

                }
            }

            if(serverCrtInputStream != null){
                try{
                    serverCrtInputStream.close();
                }catch (Exception e){

                }
            }
        }
    }

    /**
     * Reads a 64-byte raw signature that follows the reply's 7-byte header; len - 10 bytes are
     * copied, so 3 more bytes follow it in the frame. The signature is then checked against
     * challengeData with the device certificate's key.
     */
    private boolean verifyRandomSignature(byte[] data, int len) throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException{
        byte[] dataWithoutHeader = new byte[len - 10];
        System.arraycopy(data, 7, dataWithoutHeader, 0, dataWithoutHeader.length);

        //convert raw r||s signature data to ASN.1 DER
        ASN1EncodableVector rs = new ASN1EncodableVector();
        // r and s are each 32 unsigned big-endian bytes, and signum 1 keeps a high first bit from
        // making them negative. A DER SEQUENCE of two INTEGERs is the form Signature expects for
        // ECDSA.
        rs.add(new ASN1Integer(new BigInteger(1,Arrays.copyOfRange(dataWithoutHeader, 0, 32))));
        rs.add(new ASN1Integer(new BigInteger(1,Arrays.copyOfRange(dataWithoutHeader, 32, 64))));

        DERSequence asn1 = new DERSequence(rs);
        byte[] derSignature = asn1.getEncoded();

        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initVerify(deviceCertificate.getPublicKey());
        signature.update(challengeData);
        boolean result = signature.verify(derSignature);
        Log.log(Log.LogLevel.DEBUG, "haha", "verify random result = " + result);
        return result;
    }

    /**
     * @param len count of mac + encrypted cipher + header
     */
    private boolean verifyMac(byte[] data, int len){
        // Recomputes the 8-byte truncated HMAC over the first len - 11 bytes and compares it byte
        // by byte with the 8 bytes that follow them, so the frame ends with the MAC and then 3
        // more bytes. Example: for len 40 the MAC input is bytes 0–28 and the expected MAC is
        // bytes 29–36.
        byte[] fullData = new byte[len];
        System.arraycopy(data, 0, fullData, 0, fullData.length);
        byte[] macSourceData = new byte[len - 8 - 3];
        System.arraycopy(data, 0, macSourceData, 0, macSourceData.length);

        byte[] sessionKey = getSessionKey();

        byte[] hmacData = HmacUtils.computeHmac(sessionKey, macSourceData);
        byte[] verifyData = extractEveryFourthByte(hmacData);

        for (int i = 0; i<verifyData.length; i++){
            if(verifyData[i] != data[macSourceData.length + i]){
                return false;
            }
        }

        return true;
    }

    /**
     * Adds one device certificate payload after those already stored. The buffer starts at 600
     * bytes.
     */
    private void appendReceivedData(byte[] data, int len){
        if(receivedData == null){
            receivedData = new byte[ 600];
        }

        if(receivedLength + len > receivedData.length){
            byte[] newData = new byte[ 600];
            System.arraycopy(receivedData, 0, newData, 0, receivedLength);
            receivedData = new byte[ 1200];
            System.arraycopy(newData, 0, receivedData, 0, receivedLength);
        }

        System.arraycopy(data, 0, receivedData, receivedLength, len);
        receivedLength += len;
    }

    /**
     * Combines this side's EC private key with peerPublicKey into sessionSecret, then sets
     * security mode 1. It runs only after the device reports a successful verify result.
     */
    private void deriveSharedSecret(){
        SessionKeyUtils.computeSessionKey(EcKeyPair.getInstance().getPrivateKey(), peerPublicKey, sessionSecret);
        channel.setSecurityMode(1);
    }

    /**
     * The same 16 bytes serve as both the AES-CTR key and the HMAC key.
     */
    private byte[] getSessionKey(){
        byte[] sessionKey = new byte[16];
        System.arraycopy(sessionSecret, 0, sessionKey, 0, sessionKey.length);
        return sessionKey;
    }

    /**
     * The payload is 0x00 followed by the low byte of the packet index.
     */
    private CommandFrame buildGetDeviceCertCommand(){
        return new CommandFrame(DeviceCommand.CS_GET_DEVICE_CERTFILE.getCmdValue(), new byte[]{0x00, (byte) deviceCertPacketIndex}, DeviceCommand.CS_GET_DEVICE_CERTFILE.getCmdVer());
    }

    /**
     * Builds the 64-byte public key plus challengeData[0]. The native key generation runs before
     * EcKeyPair is read, and deriveSharedSecret later takes the private key from the same
     * EcKeyPair.
     */
    private CommandFrame buildKeyExchangeCommand(){
        NDKTool.generateKeyPairForCurve();
        //public key followed by the security flag
        byte[] payload = new byte[65];
        System.arraycopy(EcKeyPair.getInstance().getPublicKey(), 0, payload, 0, 64);
        payload[64] = challengeData[0];

        return new CommandFrame(DeviceCommand.CS_KEY_EXCHANGE.getCmdValue(), payload, DeviceCommand.CS_KEY_EXCHANGE.getCmdVer());
    }

    /**
     * First request of the handshake: ProtocolManager's command at index 0 with its
     * default-version payload. Its reply enters handleResponseData through the DC_MODE branch.
     */
    public CommandFrame buildStartCommand(){
        ProtocolManager protocolManager = ProtocolManager.getInstance(MCSApplication.getInstance());
        Command dcModeCommand = protocolManager.getCmdByIndex(0);
        byte[] payload = protocolManager.buildPayload(ProtocolManager.DEFAULT_VERSION);
        return new CommandFrame(dcModeCommand.getCmdValue(), payload, dcModeCommand.getCmdVer());
    }

    private CommandFrame buildRandomSignatureCommand(byte[] bytes){
        return new CommandFrame(DeviceCommand.CS_GET_RANDOM_SIGNATURE.getCmdValue(), bytes, DeviceCommand.CS_GET_RANDOM_SIGNATURE.getCmdVer());
    }

    private CommandFrame buildGetSecFlagCommand(){
        return new CommandFrame(DeviceCommand.CS_GET_SEC_FLAG.getCmdValue(), null, DeviceCommand.CS_GET_SEC_FLAG.getCmdVer());
    }

    private CommandFrame buildVerifyResultCommand(){
        return new CommandFrame(DeviceCommand.CS_VERIFY_RESULT.getCmdValue(), null, DeviceCommand.CS_VERIFY_RESULT.getCmdVer());
    }

    /**
     * Nonce for outgoing frames: bytes 16–27 of sessionSecret followed by the 4 sequence-number
     * bytes. Two frames under one session key share a nonce only when they share a sequence
     * number.
     */
    private byte[] buildCounterNonce(){
        byte[] nonce = new byte[16];
        System.arraycopy(sessionSecret, 16, nonce, 0, 12);

        byte[] count = ByteUtils.intToBytes(sequenceNumber, false);
        System.arraycopy(count, 0, nonce, 12, 4);
        return nonce;
    }

    /**
     * Same layout for incoming frames, with the call id sent by the device in place of the local
     * counter.
     */
    private byte[] buildNonce(byte[] receivedCount){
        byte[] nonce = new byte[16];
        System.arraycopy(sessionSecret, 16, nonce, 0, 12);

        System.arraycopy(receivedCount, 0, nonce, 12, 4);
        return nonce;
    }

    /**
     * Keeps bytes 0, 4, 8 and so on, so a 32-byte HMAC-SHA256 tag becomes 8 bytes. The input
     * length must be a multiple of 4.
     */
    private byte[] extractEveryFourthByte(byte[] bigArray){
        byte[] smallArray = new byte[bigArray.length/4];
        int smallIndex = 0;

        // Loop through the bigArray, taking every 4th byte
        for (int i = 0; i < bigArray.length; i += 4) {
            smallArray[smallIndex] = bigArray[i];
            smallIndex++;
        }

        return smallArray;
    }

    /**
     * Encrypts the command code, version and payload, read from the CommandFrame encoding, and
     * prefixes the ciphertext with the 4 sequence-number bytes used in the nonce. Example: a
     * 5-byte payload gives an 8-byte plaintext.
     */
    private byte[] encryptCommand(byte[] cmdValue, byte[] payload, byte cmdVer) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
        CommandFrame commandFrame = new CommandFrame(cmdValue, payload, cmdVer);
        //4 is length offset, 3 is cmd + version
        byte[] plainCommand = new byte[(payload != null?payload.length:0) + 3];
        System.arraycopy(commandFrame.getSendCmd(), 4, plainCommand,0, plainCommand.length);
        byte[] sessionKey = getSessionKey();
        byte[] nonce = buildCounterNonce();
        byte[] cipherData =  AesCtrCipher.encrypt(sessionKey, nonce, plainCommand);

        byte[] encryptedData = new byte[4 + cipherData.length];
        System.arraycopy(ByteUtils.intToBytes(sequenceNumber,false), 0, encryptedData,0,4);
        System.arraycopy(cipherData, 0, encryptedData, 4, cipherData.length);
        return encryptedData;
    }

    /**
     * The MAC input is a 7-byte header ('{', 'A', a 2-byte length, the CS_CMD code and the CS_CMD
     * version) followed by the encrypted data. The resulting tag is truncated to 8 bytes.
     */
    private byte[] signCommand(byte[] encryptedData){
        byte[] macSourceData = new byte[encryptedData.length + 7];
        macSourceData[0] = '{';
        macSourceData[1] = 'A';
        // The length counts the encrypted data plus 6 plus the 8-byte MAC: 20 encrypted bytes give
        // 34.
        System.arraycopy(ByteUtils.shortToBytes((short) (encryptedData.length + 6 + 8)), 0, macSourceData, 2, 2);
        //encrypted packsge contains command, version, encrypted call id and cipher text, so we just need load command word from CS_CMD command(CS_CMD not be encypted)
        System.arraycopy(DeviceCommand.CS_CMD.getCmdValue(), 0, macSourceData, 4, 2);
        macSourceData[6] = DeviceCommand.CS_CMD.getCmdVer();
        System.arraycopy(encryptedData, 0, macSourceData, 7, encryptedData.length);
        byte[] sessionKey = getSessionKey();
        byte[] mac = HmacUtils.computeHmac(sessionKey, macSourceData);
        return extractEveryFourthByte(mac);
    }

    /**
     * Strips 10 leading and 3 trailing bytes, so a 50-byte reply yields 37 payload bytes.
     */
    private byte[] extractPayload(byte[] data, int dataLen){
        byte[] payload = new byte[dataLen - 13];
        System.arraycopy(data, 10, payload, 0, payload.length);
        return payload;
    }

    /**
     * Stores one device certificate packet. When byte 7 of the reply is 0x01, the reassembled
     * bytes are verified; otherwise the next packet index is requested. Returns true only for a
     * complete, verified certificate, and a failed check reports failure itself, so the caller
     * only has to stop.
     */
    private boolean handleCertificateResponse(byte[] data, int dataLen) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateException{
        byte[] payload = extractPayload(data, dataLen);
        appendReceivedData(payload, payload.length );

        if(data[7] == 0x01){
            peerCertificate = new byte[receivedLength];
            System.arraycopy(receivedData, 0, peerCertificate, 0, receivedLength);
            receivedData = null;

            if(verifyDeviceCertificate()){
                return true;
            }else{
                postAuthResult(new BooleanHolder(false));
                channel.setSecurityMode(3);
            }
        }else{
            deviceCertPacketIndex = deviceCertPacketIndex + 1;
            channel.sendRequest(buildGetDeviceCertCommand(), true);
        }
        return false;
    }

    /**
     * Commands the handshake exchanges without encryption. DC_MODE and DC_MODE_V2 both count
     * because either can start it.
     */
    public boolean isHandshakeCommand(int cmdIndex){
        return cmdIndex == DeviceCommand.CS_KEY_EXCHANGE.getCmdIndex() ||
                cmdIndex == DeviceCommand.DC_MODE_V2.getCmdIndex() ||
                cmdIndex == DeviceCommand.CS_GET_DEVICE_CERTFILE.getCmdIndex() ||
                cmdIndex == DeviceCommand.CS_GET_RANDOM_SIGNATURE.getCmdIndex() ||
                cmdIndex == DeviceCommand.CS_SEND_CERTIFICATE.getCmdIndex() ||
                cmdIndex == DeviceCommand.CS_VERIFY_RESULT.getCmdIndex() ||
                cmdIndex == DeviceCommand.CS_GET_SEC_FLAG.getCmdIndex() ||
                cmdIndex == DeviceCommand.DC_MODE.getCmdIndex();
    }

    /**
     * Only CS_CMD frames carry encrypted content; buildEncryptedCommand builds them and
     * parseEncryptedResponse reads them.
     */
    public boolean isEncryptedCommand(int cmdIndex){
        return cmdIndex == DeviceCommand.CS_CMD.getCmdIndex();
    }

    /**
     * handle response and send next command
     */
    public void handleResponseData(byte [] data, int dataLen, int cmdIndex){
        // Any exception in a step, including an array bounds error on a short reply, ends the
        // handshake as a failure through the catch below.
        try {
            // DC_MODE and DC_MODE_V2 share the code 40 A2 (the version byte tells them apart), so a
            // reply's index, found by code, is DC_MODE's for either start command
            if (cmdIndex == DeviceCommand.DC_MODE_V2.getCmdIndex() || cmdIndex == DeviceCommand.DC_MODE.getCmdIndex()) {
                channel.sendRequest(buildGetSecFlagCommand(), true);
            }else if(cmdIndex == DeviceCommand.CS_GET_SEC_FLAG.getCmdIndex()){
                // Only the low two bits count: 0x07 gives 3 and runs the full handshake, while
                // 0x01 gives 1 and succeeds without keys.
                int secFlag =  (data[7] & 0x03);
                // if not both half encrypted, directly return security success, so we can communicate with DCD
                if( secFlag != 0x03 ){
                    channel.setSecurityMode(2);
                    postAuthResult(new BooleanHolder(true));
                }else{
                    // challengeData is allocated here, so a key exchange or signature reply that
                    // arrives without this step throws and is reported as a failure.
                    challengeData = new byte[18];
                    challengeData[0] = data[7];

                    channel.sendRequest(buildKeyExchangeCommand(), true);
                }
            }else if(cmdIndex == DeviceCommand.CS_KEY_EXCHANGE.getCmdIndex()){
                // The reply carries the device's 64-byte public key at bytes 7–70 and one more
                // byte at 71, which becomes part of the signed challenge.
                challengeData[1] = data[71];
                peerPublicKey = new byte[64];
                System.arraycopy(data, 7, peerPublicKey, 0, 64);

                channel.sendRequest(buildGetDeviceCertCommand(), true);
            }else if(cmdIndex == DeviceCommand.CS_GET_DEVICE_CERTFILE.getCmdIndex()){
                if(handleCertificateResponse(data, dataLen)){
                    sendRandomChallenge();
                }
            }else if(cmdIndex == DeviceCommand.CS_GET_RANDOM_SIGNATURE.getCmdIndex()){
               // The app certificate is sent only after the device's signature over challengeData
               // has verified.
               if(verifyRandomSignature(data, dataLen)){
                   sendCertificate();
               }else{
                   postAuthResult(new BooleanHolder(false));
                   channel.setSecurityMode(3);
               }
            }else if(cmdIndex == DeviceCommand.CS_SEND_CERTIFICATE.getCmdIndex()){
                // An offset and length of zero mean no certificate has been sent since reset, so
                // no verify request goes out.
                if(certOffset == certLength){
                    if(certOffset != 0) {
                        channel.sendRequest(buildVerifyResultCommand(), true);
                    }
                }else{
                    sendCertificate();
                }
            }else if(cmdIndex == DeviceCommand.CS_VERIFY_RESULT.getCmdIndex()){
                // The shared secret is derived and mode 1 set only when the device reports 0x01
                // here.
                if(data[7] == 0x01){
                    deriveSharedSecret();
                    postAuthResult(new BooleanHolder(true));
                }else{
                    postAuthResult(new BooleanHolder(false));
                }
            }
        }
        catch (Exception ex){
            Log.log(Log.LogLevel.ERROR, "CsDeviceManager", "onBleCmdResponseData exception : " + ex.toString());
            channel.setSecurityMode(3);
            postAuthResult(new BooleanHolder(false));
        }
    }

    /**
     * Wraps a command as a CS_CMD frame whose payload is the sequence number, the ciphertext and
     * the 8-byte MAC. Returns null if encryption or the MAC fails, and the counter then stays
     * unchanged.
     */
    public CommandFrame buildEncryptedCommand(byte[] cmdCode, byte[] payload, byte cmdVer){
        byte[] encryptedData;
        byte[] macData;
        try {
            encryptedData = encryptCommand(cmdCode, payload, cmdVer);
            macData = signCommand(encryptedData);

            byte[] data  = new byte[encryptedData.length + macData.length];
            System.arraycopy(encryptedData, 0, data, 0, encryptedData.length);
            System.arraycopy(macData, 0, data, encryptedData.length, macData.length);
            CommandFrame commandFrame = new CommandFrame(DeviceCommand.CS_CMD.getCmdValue(), data, DeviceCommand.CS_CMD.getCmdVer());
            // At Integer.MAX_VALUE the counter is set to 0 and then incremented, so it wraps to 1
            // and never goes negative.
            if(sequenceNumber >= Integer.MAX_VALUE){
                sequenceNumber = 0;
            }
            sequenceNumber ++;
            return commandFrame;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reverses buildEncryptedCommand for incoming frames. Returns null when the frame is too
     * short, the MAC does not match or decryption throws.
     */
    public CommandFrame parseEncryptedResponse(byte[] data, int dataLen){
            // The frame is 7 header bytes, a 4-byte call id, the ciphertext, an 8-byte MAC and 3
            // trailing bytes. A 40-byte frame holds 18 cipher bytes.
            int cipherLen = dataLen - 7 - 4 - 8 - 3;
            if (cipherLen >= 0) {
                try {
                    if (verifyMac(data, dataLen)) {
                        // data.length[7] --> callId[4] --> cipter[cipherlen] --> mac[8] -->
                        // 0 - 3 is callId
                        byte[] callId = new byte[4];
                        System.arraycopy(data, 7, callId, 0, callId.length);

                        // 4 - datalen-1-8 is cipherText
                        byte[] cipherData = new byte[cipherLen];
                        System.arraycopy(data, 11, cipherData, 0, cipherData.length);

                        //decrypt
                        byte[] sessionKey = getSessionKey();
                        byte[] nonce = buildNonce(callId);

                        byte[] plainText = AesCtrCipher.decrypt(sessionKey, nonce, cipherData);

                        // The decrypted bytes are a 2-byte command code, a version byte, then the
                        // payload.
                        byte[] commandCode = new byte[2];
                        System.arraycopy(plainText, 0, commandCode, 0, commandCode.length);
                        byte[] cmdPayload = new byte[plainText.length - 3];
                        System.arraycopy(plainText, 3, cmdPayload, 0, cmdPayload.length);

                        return new CommandFrame(commandCode, cmdPayload, plainText[2]);
                    }
                } catch (Exception ex){
                    Log.log(Log.LogLevel.ERROR, "CsDeviceManager", "parseEncryptedReponse exception : " + ex.toString());
                }
            }
        return null;
    }

    /**
     * Clears handshake progress, and certLength 0 makes the app certificate be reloaded.
     * sessionSecret and the parsed certificates are left as they are.
     */
    public void reset() {
        sequenceNumber = 1;
        certOffset = 0;
        certLength = 0;
        certChunk = null;
        receivedLength = 0;
        receivedData = null;


        deviceCertPacketIndex = 0;
        challengeData = null;
        peerPublicKey = null;
    }

    /**
     * reset must come first because every step relies on offsets and buffers left by the previous
     * handshake.
     */
    public void restartHandshake() {
        reset();
        channel.sendRequest(buildStartCommand(), true);
    }
}
