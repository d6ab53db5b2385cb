/*
 * Drives a firmware upgrade of one device as a state machine that sends each binary section of a
 * firmware image over a DeviceConnector and moves on as the device replies. start loads the image,
 * registers this object as the connector's data listener and sends a prepare frame. From then on,
 * onData routes each reply by the current state to a handler, which sets the next state and calls
 * runState to send the matching frame. Each section goes through a check frame, acknowledged data
 * blocks of up to 200 bytes and a verify step; after the last section an install frame is sent.
 */
package com.honeywell.his.ha.dc.c.h.firmware.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.c.d.n.event.TextPair;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.c.event.DeviceListener;
import com.honeywell.his.ha.dc.c.event.IndexHolder;
import com.honeywell.his.ha.dc.firmware.upgrade3.UpgradeError;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

import java.util.List;
import java.util.Locale;

public class MeshUpgradeManager implements
        DeviceConnector.DataListener {

    /**
     * Header parsed from the current section by prepareSection; its totalLength sets how many
     * bytes the check frame carries.
     */
    private FirmwareImage.FirmwareVersion imageVersion;
    private FirmwareImage image;
    private BaseDevice device;
    private Context context;
    private int sectionIndex = 0;
    /**
     * Holds one of the UPGRADE_STATUS values; runState picks the frame to send from it and onData
     * picks the reply handler, so each transition sets it before calling runState.
     */
    private int state = 0;
    /**
     * Length of the last block sent; onDataWritten adds it to offset when the ack arrives, so it
     * must still hold the value sendFirmwareData used.
     */
    private short blockSize = 0;
    private long totalSize = 0;
    /**
     * Position within the current section of the block awaiting acknowledgement; prepareSection
     * resets it to zero for each section.
     */
    private int offset = 0;
    /**
     * Bytes sent across all sections, used only for the progress percentage against totalSize.
     */
    private int writtenSize = 0;
    private DeviceConnector connector;
    /**
     * Set once the install frame was sent, so onError then reports success instead of failure.
     */
    private boolean installed = false;

    /**
     * Fallback armed by requestVerify: if no verify reply arrives within 10 seconds, it switches
     * to the query state and asks for the result; onVerifyResponse and onError cancel it.
     */
    Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            state = UPGRADE_STATUS_QUERY;
            runState();
        }
    };

    /**
     * Runs on the main thread; message 1, sent 100 ms after a return to idle, removes this object
     * from the connector's listeners.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    releaseChannel();
                    break;
            }

        }

    };

    /**
     * The connector is looked up again in start, so each run uses the controller current at that
     * time.
     */
    public MeshUpgradeManager(Context context, BaseDevice device) {

        this.context = context;
        this.device = device;
        connector = DeviceManager.getInstance(context).getController(device);
    }

    /**
     * State values shared by runState and onData; there is no value 2.
     */
    static final int UPGRADE_STATUS_IDLE = 0;

    static final int UPGRADE_STATUS_PREPARE = 1;

    static final int UPGRADE_STATUS_CHECK = 3;

    static final int UPGRADE_STATUS_UPGRADE = 4;

    static final int UPGRADE_STATUS_SUBSECTION = 5;

    static final int UPGRADE_STATUS_VERIFY = 6;

    static final int UPGRADE_STATUS_QUERY = 7;

    static final int UPGRADE_STATUS_INSTALL = 8;

    static final int UPGRADE_STATUS_END = 9;

    /**
     * Largest data block per download frame in bytes; the last block of a section may be shorter.
     */
    static final int MAX_BLOCK_SIZE = 200;

    static final String TAG = "LAMMeshUpgradeManager";

    /**
     * Goes through the main-thread handler, so AppManager receives events on that thread whatever
     * thread delivered the reply.
     */
    private void postEvent(Object event) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                AppManager.getInstance(context).post(event);
            }
        });
    }

    /**
     * Block length is the smaller of MAX_BLOCK_SIZE and what remains: a 450-byte section is sent
     * as 200 bytes at offset 0, 200 at 200 and 50 at 400.
     */
    private void sendFirmwareData() {
        FirmwareImage.FirmwareSection section = image.getBinSections().get(sectionIndex);
        if (offset + MAX_BLOCK_SIZE > section.originalSize) {
            blockSize = (short) (section.originalSize - offset);
        } else {
            blockSize = MAX_BLOCK_SIZE;
        }
        writtenSize += blockSize;
        // With totalSize 1000 and writtenSize 200 this gives 200 / 1000 * 100, formatted as
        // "20.00".
        String percent = String.format(Locale.ENGLISH, "%.2f", (float) (writtenSize)
                / totalSize * 100);
        postEvent(new TextPair(device, 0, image.getFileName() + "--" + sectionIndex,
                state, percent));
        byte[] sizeBuffer = ByteUtils.toShortBytes(blockSize);
        byte[] offsetBuffer = ByteUtils.toIntBytes(offset);
        byte[] bsPayload = ByteUtils.subBytes(section.data, offset, blockSize);

        // payload: 2-byte block size, 4-byte offset, block data
        byte[] finalBuffer = new byte[sizeBuffer.length + offsetBuffer.length + bsPayload.length];
        System.arraycopy(sizeBuffer, 0, finalBuffer, 0, 2);
        System.arraycopy(offsetBuffer, 0, finalBuffer, 2, 4);
        System.arraycopy(bsPayload, 0, finalBuffer, 6,
                bsPayload.length);

        DeviceCommand command = DeviceCommand.FIRMWARE_DOWNLOAD;
        CommandFrame request = new CommandFrame(command.getCmdValue(), finalBuffer, command.getCmdVer());
        connector.sendRequest(request, true);
    }

    private void advanceSection() {
        sectionIndex++;

        if (hasMoreSections()) {
            prepareSection();
            state = UPGRADE_STATUS_CHECK;
        } else {
            state = UPGRADE_STATUS_INSTALL;
        }
        runState();
    }

    private void releaseChannel() {
        connector.removeListener(this);
    }

    /**
     * Sent without waiting for an ack; a reply reaches onVerifyResponse while the state is VERIFY,
     * otherwise timeoutTask queries after 10 seconds.
     */
    private void requestVerify() {
        DeviceCommand command = DeviceCommand.FIRMWARE_VERIFY;
        CommandFrame request = new CommandFrame(command.getCmdValue(), new byte[]{0x01},
                command.getCmdVer());
        connector.sendRequest(request, false);
        // no ack, just request verify and wait for query.
        handler.postDelayed(timeoutTask, 10000);
    }

    /**
     * Used only by cancel; its payload comes from ProtocolManager.flags.
     */
    private void sendStartCommand() {
        ProtocolManager protocolManager  =  ProtocolManager.getInstance(context);
        byte[] payload = protocolManager.buildPayload(ProtocolManager.flags);

        CommandFrame request = new CommandFrame(protocolManager.getCmdValue(), payload, protocolManager.getCmdVer());
        connector.sendRequest(request, true);
    }

    /**
     * First frame of a run; its reply goes to onPrepareAck. A fixed "0.01" progress is posted
     * before any data.
     */
    private void sendPrepareCommand() {
        ProtocolManager protocolManager  =  ProtocolManager.getInstance(context);
        byte[] payload = protocolManager.buildPayload(ProtocolManager.DEFAULT_VERSION);
        CommandFrame request = new CommandFrame(protocolManager.getCmdValue(), payload, protocolManager.getCmdVer());
        connector.sendRequest(request, true);

        postEvent(new TextPair(device, 0, image.getFileName() + "--" + sectionIndex,
                state, "0.01"));
    }

    private void computeTotalSize() {
        List<FirmwareImage.FirmwareSection> sections = image.getBinSections();
        totalSize = 0;
        if (sections != null) {
            for (int i = 0; i < sections.size(); i++) {
                totalSize += sections.get(i).originalSize;
            }
        }
    }

    /**
     * Sends the header length followed by that many leading bytes of the section; sendFirmwareData
     * recomputes blockSize before the first data block. The fixed "0.02" progress is posted only
     * for section 0.
     */
    private void sendCheckCommand() {
        FirmwareImage.FirmwareSection section = image.getBinSections().get(sectionIndex);
        blockSize = (short) (imageVersion.totalLength);

        byte[] shortPayload = ByteUtils.toShortBytes(blockSize);
        byte[] dataPayload = ByteUtils.subBytes(section.data, 0, blockSize);

        // buffer short plus data
        byte[] payload = new byte[shortPayload.length + dataPayload.length];
        System.arraycopy(shortPayload, 0, payload, 0, 2);
        System.arraycopy(dataPayload, 0, payload, 2, dataPayload.length);
        DeviceCommand command = DeviceCommand.FIRMWARE_CHECK;
        CommandFrame request = new CommandFrame(command.getCmdValue(), payload, command.getCmdVer());
        connector.sendRequest(request, true);

        if (sectionIndex == 0) {
            postEvent(new TextPair(device, 0, image.getFileName() + "--" + sectionIndex,
                    state, "0.02"));
        }
    }

    /**
     * An empty name keeps the image from an earlier call, and the validity check then applies to
     * that image.
     */
    private boolean loadImage(String fileName) {
        if (!StringUtil.isEmpty(fileName)) {
            image = new FirmwareImage(fileName);
            imageVersion = new FirmwareImage.FirmwareVersion();
        }
        return image.isValid();
    }

    /**
     * installed follows the result of sendRequest, so a failed send leaves later errors reported
     * as failures.
     */
    private void sendInstallCommand() {
        DeviceCommand command = DeviceCommand.FIRMWARE_INSTALL;
        CommandFrame request = new CommandFrame(command.getCmdValue(), new byte[]{0x01},
                command.getCmdVer());
        if (connector.sendRequest(request, true)) {
            installed = true;
        } else {
            installed = false;
        }
    }

    /**
     * Sent after timeoutTask fired; the reply goes to onCheckResponse because the state is then
     * QUERY.
     */
    private void sendVerifyQuery() {
        DeviceCommand command = DeviceCommand.FIRMWARE_GET_VERIFY;
        CommandFrame request = new CommandFrame(command.getCmdValue(), new byte[]{0x01},
                command.getCmdVer());
        connector.sendRequest(request, true);
    }

    private boolean hasMoreSections() {
        return sectionIndex < image.getBinSections().size();
    }

    private void resetProgress() {
        sectionIndex = 0;
        writtenSize = 0;
        installed = false;
        computeTotalSize();
    }

    /**
     * Goes idle first, so later replies and errors are ignored, then posts a DeviceListener event
     * directly rather than through the handler.
     */
    private void finishUpgrade() {
        resetToIdle();
        AppManager.getInstance(context).post(new DeviceListener(device));
    }

    /**
     * Only an ack whose offset equals offset moves on; otherwise offset and state stay put and
     * runState sends the same block again. Once offset reaches the section length, verification
     * starts instead of another block.
     */
    private void onDataWritten(byte[] data, int len) {
        int ackOffset = ByteUtils.getInt(data, CommandFrame.TAIL_SIZE, false);
        if (ackOffset == offset) {
            FirmwareImage.FirmwareSection section = image.getBinSections().get(sectionIndex);

            offset += blockSize;

            if (offset >= section.originalSize) {
                state = UPGRADE_STATUS_VERIFY;
                Log.log(Log.LogLevel.ERROR, TAG, "Enter Verify " + offset + " "
                        + section.originalSize);
            }
        } else {
            Log.log(Log.LogLevel.ERROR, TAG, "Rewrite firmware");
        }
        runState();
    }

    /**
     * 0x01 moves to the next section; any other value goes idle without an error event.
     */
    private void onCheckResponse(byte[] data, int len) {
        byte ack = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE);
        if (ack == 0x01) {
            advanceSection();
        } else {
            resetToIdle();
        }
    }

    /**
     * The timeout is cancelled first so it cannot send a query after this reply. On failure the
     * verify error is posted and the run ends; the runState call then sends nothing because the
     * state is idle.
     */
    private void onVerifyResponse(byte[] data, int len) {
        handler.removeCallbacks(timeoutTask);
        byte ack = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE);
        Log.log(Log.LogLevel.DEBUG, TAG, "Verify " + ack);
        if (ack == (byte) 0x01) {
            advanceSection();
        } else {
            postEvent(new IndexHolder(device, 0, image.getFileName(),
                    3, UpgradeError.UPGRADE_VERIFY_ERR
                    .getReason()));
            resetToIdle();
            runState();
        }
    }

    /**
     * Prepares a firmware section for upgrade operations.
     *
     */
    private void prepareSection() {
        // 512 is only a starting value; sendCheckCommand and sendFirmwareData set blockSize before
        // it is used.
        offset = 0;
        blockSize = 512;
        FirmwareImage.FirmwareSection section = image.getBinSections().get(sectionIndex);
        imageVersion.parse(section.data);
    }

    /**
     * The reply's content is not examined; any reply in CHECK starts the data transfer at the
     * current offset.
     */
    private void onStartAck(byte[] data, int len) {
        state = UPGRADE_STATUS_UPGRADE;
        runState();
    }


    /**
     * Reads the single byte after the frame tail; 0x01 leads to the check of section 0, any other
     * value ends the run without an event.
     */
    private void onPrepareAck(byte[] data, int len) {
        byte ackValue = data[CommandFrame.TAIL_SIZE];
        Log.log(Log.LogLevel.DEBUG, TAG, "ackValue:" + ackValue);
        if (ackValue == 0x01) {
            state = UPGRADE_STATUS_CHECK;
            runState();
        } else {
            resetToIdle();
        }
    }

    /**
     * runState runs before the success event is queued, so finishUpgrade's DeviceListener event is
     * posted first.
     */
    private void onInstallSuccess(byte[] data, int len) {
        state = UPGRADE_STATUS_END;
        runState();
        postEvent(new IndexHolder(device, 0, image.getFileName(), 0,
                UpgradeError.UPGRADE_SUCCESS.getReason()));
    }

    private void registerChannel() {
        connector.addListener(this);
    }

    /**
     * IDLE and values not listed send nothing.
     */
    private void runState() {
        switch (state) {
            case UPGRADE_STATUS_IDLE:
                break;
            case UPGRADE_STATUS_PREPARE:
                sendPrepareCommand();
                break;
            case UPGRADE_STATUS_CHECK:
                sendCheckCommand();
                break;
            case UPGRADE_STATUS_UPGRADE:
                sendFirmwareData();
                break;
            case UPGRADE_STATUS_SUBSECTION:
                advanceSection();
                break;
            case UPGRADE_STATUS_VERIFY:
                requestVerify();
                break;
            case UPGRADE_STATUS_QUERY:
                sendVerifyQuery();
                break;
            case UPGRADE_STATUS_INSTALL:
                Log.logDebug(TAG, "nextAction: UPGRADE_STATUS_INSTALL");
                sendInstallCommand();
                break;
            case UPGRADE_STATUS_END:
                finishUpgrade();
                break;
        }
    }

    /**
     * Ignored unless idle. An invalid image, or a valid one without sections, posts an error event
     * and leaves the state idle with no listener registered.
     */
    public void start(String filePath) {
        if (state == UPGRADE_STATUS_IDLE) {
            connector = DeviceManager.getInstance(context).getController(device);
            if (loadImage(filePath)) {
                resetProgress();
                if (hasMoreSections()) {
                    prepareSection();
                    state = UPGRADE_STATUS_PREPARE;
                    registerChannel();
                    runState();
                } else {
                    postEvent(new IndexHolder(device, 0, image.getFileName(),
                            UPGRADE_STATUS_IDLE,
                            UpgradeError.RFP_FILE_NO_BIN_ERR.getReason()));
                }
            } else {
                postEvent(new IndexHolder(device, 0, image.getFileName(),
                        UPGRADE_STATUS_IDLE,
                        UpgradeError.RFP_FILE_CHECK_ERR.getReason()));
            }
        }
    }

    /**
     * Disconnects and then sends the start command; the state itself is not changed here.
     */
    public void cancel() {
        if (state != UPGRADE_STATUS_IDLE) {
            connector.disconnect();
            sendStartCommand();
        }
    }

    /**
     * Replies in END or SUBSECTION are ignored. A reply in CHECK is handled by onStartAck and one
     * in QUERY by onCheckResponse.
     */
    @Override
    public void onData(byte[] data, int len) {
        switch (state) {
            case UPGRADE_STATUS_IDLE:
                break;
            case UPGRADE_STATUS_PREPARE:
                onPrepareAck(data, len);
                break;
            case UPGRADE_STATUS_CHECK:
                onStartAck(data, len);
                break;
            case UPGRADE_STATUS_UPGRADE:
                onDataWritten(data, len);
                break;
            case UPGRADE_STATUS_VERIFY:
                onVerifyResponse(data, len);
                break;
            case UPGRADE_STATUS_QUERY:
                onCheckResponse(data, len);
                break;
            case UPGRADE_STATUS_INSTALL:
                onInstallSuccess(data, len);
                break;
        }
    }

    /**
     * Ends an active run: the timeout is cancelled, the state goes idle and a success or failure
     * event is posted depending on installed.
     */
    @Override
    public void onError(DeviceError.ErrorCode code) {
        if (state != UPGRADE_STATUS_IDLE) {
            handler.removeCallbacks(timeoutTask);
            resetToIdle();
            if (installed) {
                postEvent(new IndexHolder(device, 0, image.getFileName(), 0,
                        "Upgrade Succeeded!"));
            } else {
                postEvent(new IndexHolder(device, 0, image.getFileName(),
                        UPGRADE_STATUS_UPGRADE, code.getReason()));
            }
            handler.sendEmptyMessageDelayed(1, 100);
        }
    }

    /**
     * Replies arriving before the delayed listener removal are ignored because the state is
     * already idle.
     */
    private void resetToIdle() {
        state = UPGRADE_STATUS_IDLE;
        handler.sendEmptyMessageDelayed(1, 100);
    }

}
