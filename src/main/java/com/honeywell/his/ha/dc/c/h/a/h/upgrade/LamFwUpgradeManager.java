/*
 * Runs a firmware upgrade of one device over a DeviceConnector as a state machine. startUpgrade
 * loads the image, and dispatchState sends the command for the current state. Each reply that
 * arrives through onData is routed by that same state to a handler, which picks the next state and
 * dispatches again. For each bin section it sends a check command carrying the section header,
 * then 200-byte data blocks, then a verify command; after the last section it sends install.
 * Progress and results go to AppManager through a main-looper handler, and the listener is removed
 * 100 ms after returning to idle.
 */
package com.honeywell.his.ha.dc.c.h.a.h.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.c.d.n.event.TextPair;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.c.event.IndexHolder;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.firmware.upgrade3.UpgradeError;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.List;
import java.util.Locale;

/**
 * LAM Firmware Upgrade Manager
 */
public class LamFwUpgradeManager implements DeviceConnector.DataListener {
    /**
     * Context
     */
    private Context context;
    /**
     * Device Task
     */
    private BaseDevice device;
    /**
     * Bin Section Index
     */
    private int sectionIndex = 0;
    /**
     * FOTA Image Information
     */
    private FirmwareImage image;
    /**
     * FOTA Image Header Information
     */
    private FirmwareImage.FirmwareHeader header;
    /**
     * State
     */
    private int state = 0;
    /**
     * State values shared by dispatchState, which decides what to send, and onData, which decides
     * how to read the next reply; while idle, both do nothing.
     */
    private static final int FOTA_IDLE = 0;
    private static final int FOTA_SEND_SN = 1;
    private static final int FOTA_START_WRITE = 3;
    private static final int FOTA_DATA_WRITING = 4;
    private static final int FOTA_DATA_WRITE_FINISHED = 5;
    private static final int FOTA_VERIFY_START = 6;
    private static final int FOTA_VERIFY_RESULT_RECEIVED = 7;
    private static final int FOTA_INSTALL_START = 8;

    /**
     * Fetched in the constructor and again on each startUpgrade, so a new upgrade uses the
     * controller that DeviceManager returns at that moment.
     */
    private DeviceConnector commandChannel;
    /**
     * Current Download Block Size
     */
    private short blockSize = 0;

    /**
     * Sum of all section lengths, set by computeTotalSize; it is the denominator of the percentage
     * in sendDataBlock.
     */
    private long totalSize = 0;
    /**
     * Firmware Data Offset to be Downloaded
     */
    private int sentOffset = 0;
    /**
     * Bytes sent so far, for progress calculation
     */
    private int bytesWritten = 0;
    /**
     * Indicates whether the install command was sent
     */
    private boolean installSucceeded = false;

    /**
     * Only fetches the channel; the listener is not added until startUpgrade has a usable image.
     */
    public LamFwUpgradeManager(Context context, BaseDevice device) {
        this.context = context;
        this.device = device;
        commandChannel = DeviceManager.getInstance(context).getController(device);
    }

    /**
     * Armed by sendVerifyCommand for 10 seconds. If no verify reply cancels it first, it switches
     * to the state that asks for the verify result with an explicit get command, and that reply is
     * then handled by onInstallAck.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            state = FOTA_VERIFY_RESULT_RECEIVED;
            dispatchState();
        }
    };

    /**
     * Sends one block starting at sentOffset, at most 200 bytes long; for a 450-byte section the
     * blocks start at 0, 200 and 400, and the last is 50 bytes. The frame body is a 2-byte length,
     * a 4-byte offset, then the bytes. blockSize is kept so that onDataWritten can advance
     * sentOffset once the device acks this offset.
     */
    private void sendDataBlock() {
        FirmwareImage.FirmwareSection section = image.getBinSections().get(sectionIndex);
        if (sentOffset + 200 > section.length) {
            this.blockSize = (short) (section.length - sentOffset);
        } else {
            this.blockSize = 200;
        }
        // Progress counts bytes as they are sent, before any ack; for example, 200 of 1000 total
        // gives "20.00".
        bytesWritten += blockSize;

        String progressRate = String.format(Locale.ENGLISH, "%.2f",
                (float) bytesWritten / (float) totalSize * 100);


        postToUi(new TextPair(device, 0, image.getFileName() + "--" + sectionIndex,
                state, progressRate));

        byte[] dataLength = ByteUtils.shortToBytes(blockSize);
        byte[] dataOffset = ByteUtils.intToBytes(sentOffset);
        byte[] dataBody = ByteUtils.subBytes(section.data, sentOffset, blockSize);

        byte[] dataContent = new byte[dataLength.length + dataOffset.length + dataBody.length];
        System.arraycopy(dataLength, 0, dataContent, 0, 2);
        System.arraycopy(dataOffset, 0, dataContent, 2, 4);
        System.arraycopy(dataBody, 0, dataContent, 6, dataBody.length);
        CommandFrame dataWriteCmd = new CommandFrame(DeviceCommand.FIRMWARE_DOWNLOAD.getCmdValue(), dataContent,
                DeviceCommand.FIRMWARE_DOWNLOAD.getCmdVer());

        commandChannel.sendRequest(dataWriteCmd, true);
    }

    /**
     * Reached when a section's verify passes. It moves to the next section and restarts at its
     * check command, or moves to installing when no section is left.
     */
    private void advanceSection() {
        sectionIndex++;
        if (hasMoreSections()) {
            prepareSection();
            state = FOTA_START_WRITE;
        } else {
            state = FOTA_INSTALL_START;
        }
        dispatchState();
    }

    private void releaseChannel() {
        commandChannel.removeListener(this);
    }

    /**
     * The timeout is removed again in onVerifyResult and onError.
     */
    private void sendVerifyCommand() {
        CommandFrame verifyCmd = new CommandFrame(DeviceCommand.FIRMWARE_VERIFY.getCmdValue(), new byte[]{0x01},
                DeviceCommand.FIRMWARE_VERIFY.getCmdVer());
        commandChannel.sendRequest(verifyCmd, false);
        handler.postDelayed(timeoutRunnable, 10000);
    }

    private void sendGetInfoCommand() {
        ProtocolManager protocolManager = ProtocolManager.getInstance(context);
        CommandFrame getInfoCommand = new CommandFrame(protocolManager.getCmdValue(),
                protocolManager.buildPayload(ProtocolManager.flags),
                protocolManager.getCmdVer());
        commandChannel.sendRequest(getInfoCommand, true);
    }

    /**
     * First command of an upgrade; its reply is handled by onPrepareAck.
     */
    private void sendPrepareCommand() {
        ProtocolManager protocolManager = ProtocolManager.getInstance(context);
        CommandFrame dataRequest = new CommandFrame(protocolManager.getCmdValue(),
                protocolManager.buildPayload(ProtocolManager.DEFAULT_VERSION),
                protocolManager.getCmdVer());
        commandChannel.sendRequest(dataRequest, true);
        postToUi(new TextPair(device, 0, image.getFileName() + "--" + sectionIndex, FOTA_SEND_SN,
                "0.01"));

    }

    /**
     * A null section list leaves the total at 0.
     */
    private void computeTotalSize() {
        List<FirmwareImage.FirmwareSection> sectionList = image.getBinSections();
        totalSize = 0;
        if (sectionList != null) {
            for (int i = 0; i < sectionList.size(); i++) {
                totalSize += sectionList.get(i).length;
            }
        }
    }

    /**
     * Sends the first header.totalLength bytes of the current section, prefixed with that length
     * as 2 bytes. The header must already have been parsed from this section by prepareSection.
     * header.totalLength is narrowed to short for both the length field and the copy count. The
     * reply goes to onWriteStart, which starts data blocks at offset 0, so these header bytes are
     * sent again in the first block.
     */
    private void sendCheckCommand() {
        FirmwareImage.FirmwareSection section = image.getBinSections().get(sectionIndex);
        blockSize = (short) header.totalLength;
        byte[] dataLen = ByteUtils.shortToBytes((short) header.totalLength);
        byte[] dataBody = ByteUtils.subBytes(section.data, 0, blockSize);
        byte[] dataContent = new byte[dataLen.length + dataBody.length];

        System.arraycopy(dataLen, 0, dataContent, 0, 2);
        System.arraycopy(dataBody, 0, dataContent, 2, dataBody.length);
        CommandFrame checkCmd = new CommandFrame(DeviceCommand.FIRMWARE_CHECK.getCmdValue(), dataContent,
                DeviceCommand.FIRMWARE_CHECK.getCmdVer());
        commandChannel.sendRequest(checkCmd, true);
        if (sectionIndex == 0) {
            postToUi(new TextPair(device, 0, image.getFileName() + "--" + sectionIndex, FOTA_START_WRITE, "0.02"));
        }
    }

    /**
     * With an empty path, image and header keep whatever an earlier call set; validity is decided
     * by FirmwareImage.
     */
    private boolean loadFirmwareFile(String path) {
        if (!StringUtil.isEmpty(path)) {
            image = new FirmwareImage(path);
            header = new FirmwareImage.FirmwareHeader();
        }
        return image.isValid();
    }

    /**
     * installSucceeded records only whether sendRequest accepted the request; onError reads it to
     * report success when the link drops after install.
     */
    private void sendInstallCommand() {
        CommandFrame installCmd = new CommandFrame(DeviceCommand.FIRMWARE_INSTALL.getCmdValue(), new byte[]{0x01},
                DeviceCommand.FIRMWARE_INSTALL.getCmdVer());
        if (commandChannel.sendRequest(installCmd, true)) {
            installSucceeded = true;
        } else {
            installSucceeded = false;
        }
    }

    /**
     * Sent only after the verify timeout fires; its reply is handled by onInstallAck.
     */
    private void sendGetVerifyResult() {
        CommandFrame getVerifyCommand = new CommandFrame(DeviceCommand.FIRMWARE_GET_VERIFY.getCmdValue(),
                new byte[]{0x01}, DeviceCommand.FIRMWARE_GET_VERIFY.getCmdVer());
        commandChannel.sendRequest(getVerifyCommand, true);
    }


    private boolean hasMoreSections() {
        return sectionIndex < image.getBinSections().size();
    }

    /**
     * Must run after loadFirmwareFile, because computeTotalSize reads the newly loaded image.
     */
    private void resetProgress() {
        sectionIndex = 0;
        bytesWritten = 0;
        installSucceeded = false;
        computeTotalSize();
    }

    /**
     * Idle and any unlisted value send nothing, so dispatchState right after resetToIdle has no
     * effect.
     */
    private void dispatchState() {
        switch (state) {
            case FOTA_SEND_SN:
                sendPrepareCommand();
                break;
            case FOTA_START_WRITE:
                sendCheckCommand();
                break;
            case FOTA_DATA_WRITING:
                sendDataBlock();
                break;
            case FOTA_DATA_WRITE_FINISHED:
                advanceSection();
                break;
            case FOTA_VERIFY_START:
                sendVerifyCommand();
                break;
            case FOTA_VERIFY_RESULT_RECEIVED:
                sendGetVerifyResult();
                break;
            case FOTA_INSTALL_START:
                sendInstallCommand();
                break;
            default:
                break;
        }
    }



    /**
     * Any reply to the check command starts data writing; its content is not examined.
     */
    private void onWriteStart(byte[] payload, int length) {
        state = FOTA_DATA_WRITING;
        dispatchState();
    }


    /**
     * Only ack value 0x01 moves on to the check command; any other value returns to idle without
     * posting an error.
     */
    private void onPrepareAck(byte[] payload, int length) {
        byte ackValue = payload[CommandFrame.TAIL_SIZE];
        Log.print(Log.LogLevel.DEBUG, "LAMFWUpgradeManager", "ackValue:" + ackValue);
        if (ackValue == 0x01) {
            state = FOTA_START_WRITE;
            dispatchState();
        } else {
            resetToIdle();
        }
    }


    /**
     * Any reply while installing is taken as success. resetToIdle runs first, so the state posted
     * is FOTA_IDLE.
     */
    private void onUpgradeSucceeded(byte[] payload, int length) {
        resetToIdle();
        postToUi(new IndexHolder(device, 0, image.getFileName(), state,
                UpgradeError.UPGRADE_SUCCESS.getReason()));
    }

    /**
     * Handles the reply to the get-verify-result command sent after the timeout; 0x01 counts as
     * passed, the same as in onVerifyResult.
     */
    private void onInstallAck(byte[] payload, int length) {
        byte result = ByteUtils.getByte(payload, CommandFrame.TAIL_SIZE);
        if (result == 0x01) {
            advanceSection();
        } else {
            postToUi(new IndexHolder(device, 0, image.getFileName(), FOTA_START_WRITE,
                    UpgradeError.UPGRADE_VERIFY_ERR.getReason()));
            resetToIdle();
        }
    }

    /**
     * The device echoes an offset. Only when it equals sentOffset does sentOffset move on;
     * otherwise the state stays DATA_WRITING and dispatchState resends the block at the same
     * offset. Example: a 450-byte section, sentOffset 400, blockSize 50. An ack of 400 makes
     * sentOffset 450, which reaches the length, so the verify command goes next.
     */
    private void onDataWritten(byte[] payload, int length) {
        int ack = ByteUtils.bytesToInt(payload, CommandFrame.TAIL_SIZE, false);
        if (ack == sentOffset) {
            FirmwareImage.FirmwareSection section = image.getBinSections().get(sectionIndex);
            sentOffset += blockSize;
            if (sentOffset >= section.length) {
                state = FOTA_VERIFY_START;
                Log.print(Log.LogLevel.ERROR, "LAMFWUpgradeManager",
                        "Enter Verify " + sentOffset + " " + section.length);
            }
        } else {
            Log.print(Log.LogLevel.ERROR, "LAMFWUpgradeManager", "Rewrite firmware");
        }
        dispatchState();
    }

    /**
     * Cancels the timeout first, so it cannot ask for a result after a reply has arrived. 0x01
     * passes the section; anything else posts a verify error and returns to idle.
     */
    private void onVerifyResult(byte[] payload, int length) {
        handler.removeCallbacks(timeoutRunnable);
        byte verifyResult = ByteUtils.getByte(payload, CommandFrame.TAIL_SIZE);
        Log.print(Log.LogLevel.DEBUG, "LAMFWUpgradeManager", "Verify " + verifyResult);
        if (verifyResult == 0x01) {
            advanceSection();
        } else {
            postToUi(new IndexHolder(device, 0, image.getFileName(), FOTA_START_WRITE,
                    UpgradeError.UPGRADE_VERIFY_ERR.getReason()));
            resetToIdle();
            dispatchState();
        }
    }

    /**
     * Resets sentOffset to 0 for the section at sectionIndex and parses that section's header.
     * blockSize is overwritten by sendCheckCommand and sendDataBlock before it is used. Callers
     * check hasMoreSections first, so the index is in range.
     */
    private void prepareSection() {
        sentOffset = 0;
        blockSize = 512;
        FirmwareImage.FirmwareSection section = image.getBinSections().get(sectionIndex);
        header.parseHeader(section.data);
    }

    private void registerListener() {
        commandChannel.addListener(this);
    }

    /**
     * The listener is not removed at once but 100 ms later, through handler message 1.
     */
    private void resetToIdle() {
        state = FOTA_IDLE;
        handler.sendEmptyMessageDelayed(1, 100);
    }

    /**
     * Does nothing unless idle, so a second call during an upgrade is ignored. The listener is
     * added only once the image has loaded and has at least one section, just before the first
     * command goes out.
     */
    public void startUpgrade(String filePath) {
        if (state == FOTA_IDLE) {
            commandChannel = DeviceManager.getInstance(context).getController(device);
            if (!loadFirmwareFile(filePath)) {
                postToUi(new IndexHolder(device, 0, image.getFileName(), FOTA_IDLE,
                        UpgradeError.RFP_FILE_CHECK_ERR.getReason()));
                return;
            }
            resetProgress();
            if (hasMoreSections()) {
                prepareSection();
                state = FOTA_SEND_SN;
                registerListener();
                dispatchState();
            } else {
                postToUi(new IndexHolder(device, 0, image.getFileName(), FOTA_IDLE,
                        UpgradeError.RFP_FILE_NO_BIN_ERR.getReason()));
            }
        }
    }

    /**
     * Leaves state as it is; afterwards it sends a get-info command through the same channel.
     */
    public void cancelUpgrade() {
        if (state != FOTA_IDLE) {
            commandChannel.disconnect();
            sendGetInfoCommand();
        }
    }

    /**
     * Dispatches on the state at arrival, which is the state whose command was sent last.
     */
    @Override
    public void onData(byte[] payload, int length) {
        switch (state) {
            case FOTA_SEND_SN:
                onPrepareAck(payload, length);
                break;
            case FOTA_START_WRITE:
                onWriteStart(payload, length);
                break;
            case FOTA_DATA_WRITING:
                onDataWritten(payload, length);
                break;
            case FOTA_VERIFY_START:
                onVerifyResult(payload, length);
                break;
            case FOTA_INSTALL_START:
                onUpgradeSucceeded(payload, length);
                break;
            case FOTA_VERIFY_RESULT_RECEIVED:
                onInstallAck(payload, length);
                break;
            default:
                break;
        }
    }

    /**
     * Ignored while idle. Cancels any pending verify timeout and returns to idle. If the install
     * request had been accepted, the drop is reported as success; otherwise the error's reason is
     * reported with FOTA_DATA_WRITING.
     */
    @Override
    public void onError(DeviceError.ErrorCode errorCode) {
        if (state != FOTA_IDLE) {
            handler.removeCallbacks(timeoutRunnable);
            resetToIdle();
            if (installSucceeded) {
                postToUi(new IndexHolder(device, 0, image.getFileName(), FOTA_IDLE,
                        "Upgrade Succeeded!"));
            } else {
                postToUi(new IndexHolder(device, 0, image.getFileName(), FOTA_DATA_WRITING,
                        errorCode.getReason()));
            }
            handler.sendEmptyMessageDelayed(1, 100);
        }
    }

    /**
     * Bound to the main looper, so releaseChannel, the verify timeout and postToUi deliveries all
     * run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    releaseChannel();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hands the event to AppManager from the main thread rather than the caller's thread.
     */
    private void postToUi(Object data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(context).post(data);
            }
        });
    }
}
