/*
 * Drives a firmware upgrade of one connected device from an RFP file as a state machine held in
 * the state field. Each step sends one command frame over the device's DeviceConnector session,
 * and the onData handler for the current state reads the one-byte reply after the frame tail to
 * pick the next state. Bin sections go one by one: a check command carrying the section header,
 * then chunks of at most 512 bytes, then verify (with a get-verify fallback on timeout) and
 * install. Progress and errors are posted to AppManager through a main-looper Handler, which also
 * removes the listener 100 ms after a session ends.
 */
package com.honeywell.his.ha.dc.firmware.upgrade3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.d.n.event.TextPair;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.c.event.IndexHolder;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

import java.util.Locale;

/**
 * Firmware upgrade manager for MicroRAE.
 */
public class MicroRaeFwUpgradeManager implements DeviceConnector.DataListener {
    /**
     * Index into the file's bin sections of the section being sent; advanced by nextSection and
     * reset by initCommonPartState.
     */
    private int sectionIndex = 0;
    /**
     * 0 means idle: startUpgrade runs only then, and cancelUpgrade and onError do nothing then.
     * States 5 and 7 are passing states read only by nextState, never by onData.
     */
    private int state = 0;   //Normal fw upgrade step: 0---> 1---> 3---> 4-- -->6-- -->8
    /**
     * Length of the chunk last sent; the download reply handler adds it to offset, so it must
     * equal what sendFWChunk put in the frame.
     */
    private short chunkLength = 0;
    /**
     * Byte position within the current section of the next chunk; setCurrentSection resets it to 0
     * for each section.
     */
    private int offset = 0;
    /**
     * Set from the install send result and read by onError to report success when the link drops
     * after install.
     */
    private boolean upgradeSuccess = false;
    private Context context;
    private BaseDevice device;
    private RfpFile rfpFile;
    /**
     * Parsed from the start of the current section; its firmwareOffset sets how many bytes the
     * check command carries.
     */
    private RfpFile.FileHeader header;
    /**
     * Reply byte from the check step, mapped to a VersionStatus by callRightFunction.
     */
    private int status;
    private DeviceConnector session;

    /**
     * Fires 10 seconds after the verify command if no verify reply removed it, and falls back to
     * asking for the verify result.
     */
    Runnable sendVerifyCommandTimeout = new Runnable() {
        @Override
        public void run() {
            state = 7;
            nextState();
        }
    };

    public MicroRaeFwUpgradeManager(Context context, BaseDevice device) {
        this.context = context;
        this.device = device;
        // Looked up again in startUpgrade so each upgrade uses the device's current controller.
        session = DeviceManager.getInstance(context).getController(this.device);
    }

    /**
     * The frame holds a 2-byte length, a 4-byte offset and the content at the section's dataOffset
     * plus offset. For a 1300-byte section the first chunk is 512 bytes, giving 512/1300*100 =
     * "39.38"; at offset 1024, 1024+512 passes 1300, so the chunk is 276 bytes and progress reads
     * "100.00".
     */
    private void sendFWChunk(){
        RfpFile.FileSection file = rfpFile.getBinSections().get(sectionIndex);

        if((offset + 512) > file.totalSize){
            chunkLength = (short)(file.totalSize - offset);
        } else {
            chunkLength = 512;
        }
        float totalProgress = (float)(offset+chunkLength)/(float)file.totalSize * 100;
        String progress = String.format(Locale.ENGLISH, "%.2f", totalProgress);
        notifyProgress(new TextPair(device, 0, rfpFile.getFileName(), state, progress));
        byte[] seq = ByteUtils.shortToBytes(chunkLength);
        // This local array shadows the field, hence this.offset for the number.
        byte[] offset = ByteUtils.intToBytes(this.offset);
        byte[] content = ByteUtils.subBytes(rfpFile.data, file.dataOffset+this.offset, chunkLength);
        byte[] data = new byte[seq.length + offset.length + content.length];
        System.arraycopy(seq, 0, data, 0, 2);
        System.arraycopy(offset, 0, data, 2, 4);
        System.arraycopy(content, 0, data, 6, content.length);

        CommandCode cmdObj = CommandCode.FIRMWARE_DOWNLOAD;
        CommandFrame frame = new CommandFrame(cmdObj.getCmdValue(), data, cmdObj.getCmdVer());
        session.sendRequest(frame, true);
    }

    // send next section data
    private void nextSection(){
        // Runs once a section is fully sent or the device reports it already holds it; the next
        // section restarts at the check command, and when none remain verification begins.
        sectionIndex++;

        if(hasMoreSection()){
            setCurrentSection();
            state = 3;
        } else {
            state = 6;
        }
        nextState();
    }

    private void unregisterListener() {
        session.removeListener(this);
    }

    //send verify command
    private void sendVerifyCommand(){
        CommandCode cmdObj = CommandCode.FIRMWARE_VERIFY;
        CommandFrame frame = new CommandFrame(cmdObj.getCmdValue(), new byte[]{01}, cmdObj.getCmdVer());
        session.sendRequest(frame, false);
        // verifyingFW removes this timeout when a reply arrives, and onError removes it on
        // failure.
        handler.postDelayed(sendVerifyCommandTimeout, 10*1000);
    }

    //send version query command
    private void sendVersionQuery(){
        // Its reply is read by responseForMess while state is 1.
        ProtocolManager mgr = ProtocolManager.getInstance(context);
        CommandFrame frame = new CommandFrame(mgr.getCmdValue(), mgr.buildPayload(ProtocolManager.DEFAULT_VERSION), mgr.getCmdVer());
        session.sendRequest(frame, true);
        notifyProgress(new TextPair(device, 0, rfpFile.getFileName(), 1, "0.2"));
    }

    //send check command
    private void sendCheckCommand(){
        // Sends a 2-byte length and the first header.firmwareOffset bytes of the current section;
        // the reply carries the VersionStatus byte read by responseForVersion.
        RfpFile.FileSection file = rfpFile.getBinSections().get(sectionIndex);
        // chunkLength is borrowed here and recomputed by the first sendFWChunk.
        chunkLength = (short) header.firmwareOffset;
        byte[] lengthData = ByteUtils.shortToBytes(chunkLength);
        byte[] content = ByteUtils.subBytes(rfpFile.data, file.dataOffset, chunkLength);
        byte[] data = new byte[lengthData.length + content.length];
        System.arraycopy(lengthData, 0, data,0, 2);
        System.arraycopy(content, 0,data,2,content.length);

        CommandCode cmdObj = CommandCode.FIRMWARE_CHECK;
        CommandFrame frame = new CommandFrame(cmdObj.getCmdValue(), data, cmdObj.getCmdVer());
        session.sendRequest(frame, true);
        notifyProgress(new TextPair(device, 0, rfpFile.getFileName(), 3, "0.4"));
    }

    //load file
    private boolean loadFile(String filePath){
        // An empty path leaves the previously loaded file and header in place and only rechecks
        // that file.
        if(!StringUtil.isEmpty(filePath)){
            rfpFile = new RfpFile(filePath);
            header = new RfpFile.FileHeader();
        }

        return rfpFile.isValid();
    }

    //send install command
    private void sendInstallCommand(){
        CommandCode cmdObj = CommandCode.FIRMWARE_INSTALL;
        CommandFrame frame = new CommandFrame(cmdObj.getCmdValue(), new byte[]{01}, cmdObj.getCmdVer());
        // The send result, not a device reply, sets upgradeSuccess.
        boolean flag = session.sendRequest(frame, true);
        if(flag){
            upgradeSuccess = true;
        } else{
            upgradeSuccess = false;
        }
    }

    //send get verify command
    private void sendGetVerifyCommand(){
        // Used only from the verify timeout; the reply goes to responseForFWInfo.
        CommandCode cmdObj = CommandCode.FIRMWARE_GET_VERIFY;
        CommandFrame frame = new CommandFrame(cmdObj.getCmdValue(), new byte[]{01}, cmdObj.getCmdVer());
        session.sendRequest(frame, true);
    }

    private boolean hasMoreSection(){
        return sectionIndex < rfpFile.getBinSections().size();
    }

    /**
     * Offset and chunk length are reset per section by setCurrentSection, not here.
     */
    private void initCommonPartState(){
        sectionIndex = 0;
        upgradeSuccess = false;
    }

    /**
     * State 0 matches no case, so setting it before calling this ends the chain.
     */
    private void nextState(){
        switch(state){
            case 1: //Send version command
                sendVersionQuery();
                break;
            case 3: //set fw upgrade info
                sendCheckCommand();
                break;
            case 4: //download fw
                sendFWChunk();
                break;
            case 5:
                nextSection();
                break;
            case 6: // send verify command
                sendVerifyCommand();
                break;
            case 7:  //send  get verify command
                sendGetVerifyCommand();
                break;
            case 8:
                sendInstallCommand();
                break;
        }
    }

    private void responseForVersion(byte[] data, int len){
        status = data[CommandFrame.TAIL_SIZE];
        callRightFunction(data, len);
    }

    /**
     * Reply to the version query: 1 moves on to the check command, any other value ends the
     * session without a progress event.
     */
    private void responseForMess(byte[] data, int len){
        byte ackValue = data[CommandFrame.TAIL_SIZE];
        Log.log(Log.LogLevel.DEBUG, "MicroRAEFWUpgradeManager", "ackValue:" + ackValue);
        if(ackValue == 1){
            state = 3;
            nextState();
        } else {
            nextSessionState();
        }
    }

    /**
     * Any reply to install counts as success; state is already 0 when the event is built, so the
     * event carries 0.
     */
    private void gotoFW(byte[] data, int len){
        nextSessionState();
        notifyProgress(new IndexHolder(device, 0, rfpFile.getFileName(), state, UpgradeError.UPGRADE_SUCCESS.getReason()));
    }

    /**
     * Reply to get-verify: 1 leads to install, otherwise state 0 makes nextState send nothing.
     */
    private void responseForFWInfo(byte[] data, int len){
        byte ack = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE);

        if(ack == 1){
            state = 8;
        } else {
            nextSessionState();
        }
        nextState();
    }

    private void responseForDownloadFWChunk(byte[] data, int len){
        // The device echoes the offset it wrote; only on a match does offset advance, otherwise
        // nextState resends the same chunk. While state stays 4 the next chunk follows; reaching
        // totalSize switches to state 5 and the next section.
        int off = ByteUtils.toInt(data, CommandFrame.TAIL_SIZE, false);
        if(off == offset){
            RfpFile.FileSection file = rfpFile.getBinSections().get(sectionIndex);
            offset += chunkLength;
            if(offset >= file.totalSize){
                state = 5;
                Log.log(Log.LogLevel.ERROR, "MicroRAEFWUpgradeManager", "Enter Verify " + offset + " " + file.totalSize);
            }
        } else {
            Log.log(Log.LogLevel.ERROR, "MicroRAEFWUpgradeManager", "Rewrite firmware");
        }
        nextState();
    }

    private void verifyingFW(byte[] data, int len){
        // This local shadows the status field. 1 goes to install; otherwise a verify error is
        // posted and the session ends; the timeout is removed either way.
        byte status = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE);
        Log.log(Log.LogLevel.DEBUG, "MicroRAEFWUpgradeManager", "Verify " + status);
        if(status == 1){
            state = 8;
        } else {
            notifyProgress(new IndexHolder(device, 0, rfpFile.getFileName(), 3, UpgradeError.UPGRADE_VERIFY_ERR.getReason()));
            nextSessionState();
        }
        nextState();
        handler.removeCallbacks(sendVerifyCommandTimeout);
    }

    /**
     * Must run before each section's check command, which reads header.firmwareOffset, and before
     * its first chunk, which starts at offset 0.
     */
    private void setCurrentSection(){
        offset = 0;
        chunkLength = 512;
        RfpFile.FileSection file = rfpFile.getBinSections().get(sectionIndex);
        header.parse(rfpFile.data, file.dataOffset);
    }

    private void registerListener(){
        session.addListener(this);
    }

    private void nextSessionState(){
        // State goes to 0 at once so later replies are ignored and a new startUpgrade is allowed,
        // while listener removal waits 100 ms.
        state = 0;
        handler.sendEmptyMessageDelayed(1, 100);
    }

    /**
     * Only message 1 is handled: it removes this manager as a listener.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message message){
            if(message.what == 1){
                unregisterListener();
            }
        }
    };

    /**
     * Events reach AppManager from the main looper whatever thread the reply came in on.
     */
    private void notifyProgress(final Object event){
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(context).post(event);
            }
        });
    }

    public void callRightFunction(byte[] data, int len){
        // HasInFlash skips downloading this section; NewVersion, InFlash_NotRight and Right start
        // its download from offset 0; an unknown byte or any other value cancels.
        VersionStatus result = VersionStatus.getResultByValues(status);
        if(result == null){
            cancelUpgrade();
            return;
        }
        switch(result){
            case HasInFlash:
                state = 5;
                nextState();
                break;
            case NewVersion:
            case InFlash_NotRight:
            case Right:
                state = 4;
                nextState();
                break;
            default:
                cancelUpgrade();
                break;
        }
    }

    /**
     * Each reply is routed by the state set before its request went out; replies in state 0 or 5
     * are dropped.
     */
    @Override
    public void onData(byte[] data, int len) {
        switch(state){
            case 1:
                responseForMess(data, len);
                break;
            case 3:
                responseForVersion(data, len);
                break;
            case 4:
                responseForDownloadFWChunk(data, len);
                break;
            case 6:
                verifyingFW(data, len);
                break;
            case 7:
                responseForFWInfo(data, len);
                break;
            case 8:
                gotoFW(data, len);
                break;
        }
    }

    @Override
    public void onError(final DeviceError.ErrorCode code) {
        // Ignored when idle. Otherwise the verify timeout is cleared, the session ends, and either
        // success, if the install command went out, or the error reason with code 4 is posted.
        if(state != 0){
            handler.removeCallbacks(sendVerifyCommandTimeout);
            nextSessionState();
            if(upgradeSuccess){
                notifyProgress(new IndexHolder(device, 0, rfpFile.getFileName(), 0, "Upgrade Succeeded!"));
            } else {
                notifyProgress(new IndexHolder(device, 0, rfpFile.getFileName(), 4, code.getReason()));
            }
            handler.sendEmptyMessageDelayed(1, 100);
        }
    }

    public void startUpgrade(final String fwFilePath) {
        // Ignored unless idle. A file that fails its check or has no bin sections is reported
        // without sending anything; otherwise the listener is registered before the first command
        // so its reply is not missed.
        if(state == 0){
            session = DeviceManager.getInstance(context).getController(this.device);
            boolean valid = loadFile(fwFilePath);
            if(!valid){
                notifyProgress(new IndexHolder(device, 0, rfpFile.getFileName(), 0, UpgradeError.RFP_FILE_CHECK_ERR.getReason()));
            } else {
                initCommonPartState();
                if(hasMoreSection()) {
                    setCurrentSection();
                    state = 1;
                    registerListener();
                    nextState();
                } else {
                    notifyProgress(new IndexHolder(device, 0, rfpFile.getFileName(), 0, UpgradeError.RFP_FILE_NO_BIN_ERR.getReason()));
                }
            }
        }
    }

    public void cancelUpgrade() {
        // Only disconnects while an upgrade is active; state is not changed here.
        if(state != 0){
            session.disconnect();
        }
    }
}
