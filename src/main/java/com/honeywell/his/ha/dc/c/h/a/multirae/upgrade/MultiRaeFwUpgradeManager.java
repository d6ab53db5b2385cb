/*
 * Runs a MultiRAE firmware upgrade over a DeviceConnector as a step-driven state machine.
 * loadFirmware finds .rfp files and parses them, and start then sends a version request. onData
 * routes each reply by the current step to a handler, which sets the next step and calls
 * dispatchStep to send that step's command. For each bin section the flow is: check with the
 * layout record, stream 512-byte blocks, verify, then move to the next section; after the last
 * section it sends install. Progress and results reach AppManager as events posted on the main
 * thread, and the listener is removed 100 ms after the flow returns to idle.
 */
package com.honeywell.his.ha.dc.c.h.a.multirae.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.c.d.n.event.TextPair;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.c.event.IndexHolder;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.firmware.upgrade3.UpgradeError;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.update.UpdatePaths;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MultiRaeFwUpgradeManager implements DeviceConnector.DataListener {
    // Upgrade state machine steps
    private static final int STEP_IDLE = 0;
    private static final int STEP_SENT_VERSION = 1;
    private static final int STEP_SENT_START = 3;
    private static final int STEP_SENT_BLOCK_INFO = 4;
    private static final int STEP_SENT_FINISH = 5;
    private static final int STEP_VERIFY = 6;
    private static final int STEP_GET_VERIFY = 7;
    private static final int STEP_INSTALLED = 8;

    private DeviceConnector connection;
    private BaseDevice device;
    /**
     * The only state that onData reads; STEP_IDLE means no upgrade is running, and it is the only
     * step in which start does anything.
     */
    private int step = STEP_IDLE;
    private Context context;

    private FirmwareFile firmware;
    private FirmwareFile.VersionInfo versionInfo;

    /**
     * Index into the firmware's bin sections; hasMoreFiles compares it with their count.
     */
    private int fileIndex = 0;

    /**
     * Size of the block last sent; onDataAck adds it to offset when the device echoes the matching
     * offset.
     */
    private short blockLength = 0;
    /**
     * Sum of all bin section sizes; bytesSent grows across sections, so progress covers the whole
     * upgrade.
     */
    private long totalSize = 0;
    private int offset = 0;
    private int bytesSent = 0;

    /**
     * Set only by whether the install request was sent; onError uses it to report success rather
     * than failure.
     */
    private boolean installed = false;

    /**
     * Fired 10 s after a verify command when no verify reply has come; it switches to asking the
     * device for the verify result.
     */
    Runnable verifyTimeout = new Runnable() {
        @Override
        public void run() {
            step = STEP_GET_VERIFY;
            dispatchStep();
        }
    };

    /**
     * Message 1 detaches this listener; resetToIdle sends it with a delay.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                releaseChannel();
            }
        }
    };

    public MultiRaeFwUpgradeManager(Context context, BaseDevice device){
        this.context = context;
        this.device = device;
        this.connection = DeviceManager.getInstance(context).getController(device);
    }

    private void registerCallback() {
        connection.addListener(this);
    }

    /**
     * Setting idle at once stops onData routing; removing the listener waits 100 ms.
     */
    private void resetToIdle(){
        step = STEP_IDLE;
        handler.sendEmptyMessageDelayed(1,100);
    }

    /**
     * Replies in STEP_IDLE or STEP_SENT_FINISH fall through and are ignored.
     */
    @Override
    public void onData(byte[] data, int length) {
        switch (step){
            case STEP_SENT_VERSION:
                onInfoAck(data,length);
                break;
            case STEP_SENT_START:
                onStartAck(data,length);
                break;
            case STEP_SENT_BLOCK_INFO:
                onDataAck(data,length);
                break;
            case STEP_VERIFY:
                onVerifyAck(data, length);
                break;
            case STEP_GET_VERIFY:
                onFileDone(data, length);
                break;
            case STEP_INSTALLED:
                onUpgradeSuccess(data,length);
                break;
        }
    }

    /**
     * When an error ends a running upgrade after install was sent, it is reported as success;
     * otherwise it is reported with code 4 and the connector's reason.
     */
    @Override
    public void onError(DeviceError.ErrorCode error) {
        if(step != STEP_IDLE){
            handler.removeCallbacks(verifyTimeout);
            resetToIdle();
            if(installed){
                postEvent(new IndexHolder(device,0,firmware.getFileName(),0,"Upgrade Succeeded!"));
            }else {
                postEvent(new IndexHolder(device,0,firmware.getFileName(),4,error.getReason()));
            }
            handler.sendEmptyMessageDelayed(1,100);
        }
    }

    /**
     * Always posts through the main handler, so AppManager receives events on the main thread.
     */
    private void postEvent(final Object event){
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(context).post(event);
            }
        });
    }

    /**
     * Block length is min(512, size - offset), e.g. size 1300 at offset 1024 gives 276. Progress
     * is bytesSent/totalSize*100 to two decimals, e.g. 512 of 2048 gives "25.00".
     */
    private void sendFirmwareBlock(){
        FirmwareFile.FileSection binSection = firmware.getBinSections().get(fileIndex);
        if(offset+ 512 >binSection.size){
            blockLength = (short)(binSection.size-offset);
        }else {
            blockLength = 512;
        }
        bytesSent += blockLength;
        String progress = String.format(Locale.ENGLISH,"%.2f",(float)bytesSent/(float) totalSize*100.f);
        postEvent(new TextPair(device,0,firmware.getFileName(),step,progress));


        byte[] lengthBytes = ByteUtils.shortToBytes(blockLength);
        byte[] offsetBytes = ByteUtils.intToBytes(offset);
        byte[] data = ByteUtils.subBytes(binSection.data, offset, blockLength);
        // Payload: 2-byte block length, 4-byte offset, then the block bytes.
        byte[] payload = new byte[lengthBytes.length + offsetBytes.length + data.length];
        System.arraycopy(lengthBytes,0,payload,0,2);
        System.arraycopy(offsetBytes,0,payload,2,4);
        System.arraycopy(data,0,payload,6, data.length);

        CommandCode firmwareDownload = CommandCode.FIRMWARE_DOWNLOAD;
        CommandFrame command = new CommandFrame(firmwareDownload.getCmdValue(),payload, firmwareDownload.getCmdVer());
        connection.sendCommand(command,60,true);
    }

    private void enterVerifyStep(){
        step = STEP_VERIFY;
        dispatchStep();
    }

    private void releaseChannel() {
        connection.removeListener(this);
    }

    /**
     * Arms verifyTimeout; onVerifyAck removes it when a reply comes first.
     */
    private void sendVerifyCommand(){
        CommandCode firmwareVerify = CommandCode.FIRMWARE_VERIFY;
        CommandFrame command = new CommandFrame(firmwareVerify.getCmdValue(),new byte[]{1}, firmwareVerify.getCmdVer());
        connection.sendRequest(command,false);
        handler.postDelayed(verifyTimeout,10000);
    }

    private void sendInfoRequest(){
        ProtocolManager manager = ProtocolManager.getInstance(context);
        byte[] payload = manager.buildPayload(ProtocolManager.DEFAULT_VERSION);

        CommandFrame command = new CommandFrame(manager.getCmdValue(),payload,manager.getCmdVer());
        connection.sendRequest(command,true);
        postEvent(new TextPair(device,0,firmware.getFileName(),STEP_SENT_VERSION,"0.01"));
    }

    private void computeTotalSize(){
        List<FirmwareFile.FileSection> binSections = firmware.getBinSections();
        totalSize = 0;
        if(binSections!=null){
            for(int i =0;i<binSections.size();i++){
                totalSize+=binSections.get(i).size;
            }
        }
    }

    /**
     * Sends a 2-byte length followed by the first totalLength bytes of the section (its layout
     * record), e.g. totalLength 42 gives a 44-byte payload. The start progress event is posted for
     * the first section only.
     */
    private void sendCheckCommand(){
        FirmwareFile.FileSection binSection = firmware.getBinSections().get(fileIndex);
        blockLength = (short) versionInfo.totalLength;
        byte[] length = ByteUtils.shortToBytes(blockLength);
        byte[] data = ByteUtils.subBytes(binSection.data, 0, blockLength);
        byte[] payload = new byte[length.length + data.length];
        System.arraycopy(length,0,payload,0,2);
        System.arraycopy(data,0,payload,2, data.length);

        CommandCode firmwareCheck = CommandCode.FIRMWARE_CHECK;
        CommandFrame command = new CommandFrame(firmwareCheck.getCmdValue(),payload, firmwareCheck.getCmdVer());
        connection.sendCommand(command,100,false);

        if(fileIndex==0){
            postEvent(new TextPair(device,0,firmware.getFileName(),STEP_SENT_START,"0.01"));
        }
    }

    /**
     * filePaths is not read; the check relies only on the firmware that loadFirmware built.
     */
    private boolean isFileValid(List<String> filePaths){
        return firmware!=null && firmware.isValid();
    }

    private void sendInstallCommand() {
        CommandCode firmwareInstall = CommandCode.FIRMWARE_INSTALL;
        CommandFrame command = new CommandFrame(firmwareInstall.getCmdValue(),new byte[]{1}, firmwareInstall.getCmdVer());
        if(connection.sendRequest(command,true)){
            installed = true;
        }else {
            installed = false;
        }
    }

    /**
     * Collects regular files whose names end in ".rfp" in any letter case; a missing or unlistable
     * directory gives an empty list.
     */
    private List<String> findRfpFiles(){
        String path = UpdatePaths.getFirmwarePath("MultiRAE");
        List<String> paths = new ArrayList<String>();

        File rfp = new File(path);
        if (rfp.exists()) {
            File[] files = rfp.listFiles();
            if (files != null) {
                for (int j = 0; j < files.length; ++j) {
                    File file = files[j];
                    if (file.isFile() && file.getName().toLowerCase().endsWith(".rfp")) {
                        paths.add(file.getAbsolutePath());
                    }
                }
            }
        }
        return paths;
    }

    private void sendGetVerifyCommand() {
        CommandCode firmwareVerify = CommandCode.FIRMWARE_GET_VERIFY;
        CommandFrame command = new CommandFrame(firmwareVerify.getCmdValue(),new byte[]{1}, firmwareVerify.getCmdVer());
        connection.sendRequest(command,true);
    }

    private boolean hasMoreFiles(){
        return fileIndex<firmware.getBinSections().size();
    }

    /**
     * offset is not cleared here; prepareFile does that for each section.
     */
    private void resetState(){
        fileIndex = 0;
        installed = false;
        bytesSent = 0;
        computeTotalSize();
    }

    /**
     * Sends the command for the current step; the start step waits 500 ms before the check
     * command, and STEP_SENT_FINISH goes straight on to verify.
     */
    private void dispatchStep(){
        switch (step){
            case STEP_SENT_VERSION:
                sendInfoRequest();
                break;
            case STEP_SENT_START:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCheckCommand();
                    }
                },500);
                break;
            case STEP_SENT_BLOCK_INFO:
                sendFirmwareBlock();
                break;
            case STEP_SENT_FINISH:
                enterVerifyStep();
                break;
            case STEP_VERIFY:
                sendVerifyCommand();
                break;
            case STEP_GET_VERIFY:
                sendGetVerifyCommand();
                break;
            case STEP_INSTALLED:
                sendInstallCommand();
                break;
        }
    }

    /**
     * The ack byte sits at TAIL_SIZE; 1 leads to the start step after 500 ms, and dispatchStep
     * adds another 500 ms, so the check command goes out about 1 s after the ack.
     */
    private void onInfoAck(byte[] data, int length){
        byte ackValue = data[CommandFrame.TAIL_SIZE];
        Log.d(Log.LogLevel.DEBUG,"MultiRAEFWUpgradeManager","ackValue:"+ackValue);
        if(ackValue==1){
            step = STEP_SENT_START;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchStep();
                }
            },500);
        }else{
            postEvent(new IndexHolder(device,0,firmware.getFileName(),STEP_SENT_VERSION, UpgradeError.DC_OPEN_FAIL.getReason()));
            resetToIdle();
        }
    }

    /**
     * Any reply in this step counts as acceptance; its contents are not read.
     */
    private void onStartAck(byte[] data, int length){
        step = STEP_SENT_BLOCK_INFO;
        dispatchStep();
    }

    /**
     * The device echoes the offset of the block it received. A match advances offset, and a
     * mismatch leaves it, so the same block is sent again. E.g. with size 1300 the acks come at 0,
     * 512 and 1024; after the third, offset is 1300, which moves to finish and so to verify.
     */
    private void onDataAck(byte[] data, int length){
        int newOffset = ByteUtils.readInt(data, CommandFrame.TAIL_SIZE,false);
        if(newOffset==offset){
            FirmwareFile.FileSection binSection = firmware.getBinSections().get(fileIndex);
            offset += blockLength;
            if(offset>=binSection.size){
                step=STEP_SENT_FINISH;
                Log.d(Log.LogLevel.ERROR,"MultiRAEFWUpgradeManager","Enter Verify "+offset+" "+binSection.size);
            }
        }else{
            //TODO 重发？
            Log.d(Log.LogLevel.ERROR,"MultiRAEFWUpgradeManager","Rewrite firmware");
        }
        dispatchStep();
    }

    /**
     * 1 moves on to the next section or to install; any other value reports a verify error and
     * returns to idle, in which case dispatchStep sends nothing.
     */
    private void onVerifyAck(byte[] data, int length){
        byte ackValue = ByteUtils.readByte(data, CommandFrame.TAIL_SIZE);
        Log.d(Log.LogLevel.DEBUG,"MultiRAEFWUpgradeManager","Verify "+ackValue);
        if(ackValue ==  1){
            fileIndex++;
            if(hasMoreFiles()){
                prepareFile();
                step = STEP_SENT_START;
            }else{
                step = STEP_INSTALLED;
            }
        }else{
            postEvent(new IndexHolder(device,0,firmware.getFileName(),STEP_SENT_START, UpgradeError.UPGRADE_VERIFY_ERR.getReason()));
            resetToIdle();
        }
        dispatchStep();
        handler.removeCallbacks(verifyTimeout);
    }

    /**
     * Same success path as onVerifyAck, but a failed result returns to idle without posting an
     * event.
     */
    private void onFileDone(byte[] data, int length) {
        byte verifyResult = ByteUtils.readByte(data, CommandFrame.TAIL_SIZE);
        if(verifyResult==1){
            fileIndex++;
            if(hasMoreFiles()){
                prepareFile();
                step = STEP_SENT_START;
            }else{
                step = STEP_INSTALLED;
            }
        }else {
            resetToIdle();
        }
        dispatchStep();
    }

    /**
     * Any reply after install is taken as success.
     */
    private void onUpgradeSuccess(byte[] data, int length) {
        resetToIdle();
        postEvent(new IndexHolder(device,0,firmware.getFileName(),step, UpgradeError.UPGRADE_SUCCESS.getReason()));
    }

    /**
     * Unlike FirmwareFile's constructor, this reads the layout from offset 0 of the section's own
     * data.
     */
    private void prepareFile(){
        offset = 0;
        blockLength = 512;
        FirmwareFile.FileSection binSection = firmware.getBinSections().get(fileIndex);
        versionInfo.parseLayout(binSection.data, 0);
    }

    /**
     * The listener is registered before the first dispatch, so the first reply is caught; the
     * connection is fetched again in case the controller changed.
     */
    public void start(final List<String> filePaths){
        if(step == STEP_IDLE){
            connection = DeviceManager.getInstance(context).getController(device);
            boolean valid = isFileValid(filePaths);
            if(!valid){
                postEvent(new IndexHolder(device,0,firmware!=null ? firmware.getFileName() : "",0, UpgradeError.RFP_FILE_CHECK_ERR.getReason()));
                return;
            }
            resetState();
            if(hasMoreFiles()){
                prepareFile();
                step = STEP_SENT_VERSION;
                registerCallback();
                dispatchStep();
            }else{
                postEvent(new IndexHolder(device,0,firmware.getFileName(),0, UpgradeError.RFP_FILE_NO_BIN_ERR.getReason()));
            }
        }

    }

    public void cancel(){
        if(step != STEP_IDLE){
            connection.disconnect();
        }
    }

    /**
     * Must succeed before start or getVersion. versionInfo is a fresh instance that prepareFile
     * fills for each section.
     */
    public boolean loadFirmware(){
        List<String> paths = findRfpFiles();
        if(paths!=null && paths.size()>0){
            firmware = new FirmwareFile(paths);
            versionInfo = new FirmwareFile.VersionInfo();
            return true;
        }else {
            return false;
        }
    }

    /**
     * Returns the version parsed when the firmware was loaded, from the first bin section.
     */
    public String getVersion(){
        return firmware.getVersionInfo().getVersionText();
    }

}
