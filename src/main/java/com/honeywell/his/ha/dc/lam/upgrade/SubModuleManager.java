/*
 * Runs a request and reply exchange with the device connector to collect submodule info, then
 * reports it through a ModeListCallback. start sets state 1 and sends the first request. Each
 * onData reply is routed by the current state, and dispatchState sends the next request: 1 is the
 * start ack, 2 is a count-driven series of SubModuleInfoCommand queries, 3 is an on/off query for
 * the submodule with id 9 or 18, and 4 is a final request whose ack ends the run. A bad ack or any
 * connector error ends the run with onFailure and an empty list. State 0 then ignores further
 * data.
 */
package com.honeywell.his.ha.dc.lam.upgrade;

import android.content.Context;

import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ParamList;
import com.honeywell.his.ha.dc.c.device.settings.OnOffParam;
import com.honeywell.his.ha.dc.c.device.settings.SubModuleInfoCommand;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class SubModuleManager implements DeviceConnector.DataListener {
    private static final String TAG = "LamSubModuleManager";
    /**
     * Read from the first info reply, this bounds the query loop in onResponseReceived.
     */
    public byte mTotalCount;
    private ModeListCallback callback;
    private BaseDevice device;
    private DeviceManager appManager;
    private DeviceConnector deviceManager;
    /**
     * 0 means idle. States 1 to 4 select both the request that dispatchState sends and the handler
     * that onData uses for the reply.
     */
    private int state = 0;
    private List<AbstractCalCommand> responses = new ArrayList<>();
    protected AbstractCalCommand currentCommand;
    protected SubModuleInfoCommand currentModule;
    private Context context;

    public SubModuleManager(Context context, BaseDevice device) {
        mTotalCount = 0;
        this.context = context;
        this.device = device;
        appManager = DeviceManager.getInstance(context);
        deviceManager = appManager.getController(device);
        if (deviceManager != null) {
            registerListener();
        }
    }

    /**
     * Clears earlier responses before state 1, so counts and indexes start from zero.
     */
    public void start(ModeListCallback callback) {
        this.callback = callback;
        responses.clear();
        state = 1;
        registerListener();
        dispatchState();
    }

    /**
     * backup is true in state 1 and builds the payload from DEFAULT_VERSION. It is false in state
     * 4 and uses ProtocolManager.flags instead.
     */
    private void requestFirmwareInfo(boolean backup) {
        ProtocolManager pm = ProtocolManager.getInstance(context);
        CommandFrame frame;
        if (backup) {
            frame = new CommandFrame(pm.getCmdValue(), pm.buildPayload(ProtocolManager.DEFAULT_VERSION), pm.getCmdVer());
            deviceManager.sendRequest(frame, true);
        } else {
            frame = new CommandFrame(pm.getCmdValue(), pm.buildPayload(ProtocolManager.flags), pm.getCmdVer());
            deviceManager.sendRequest(frame, true);
        }
    }

    /**
     * Reads the power level from the second param of the first response with id 9 or 18. State
     * stays 3, so the reply goes to onSubModuleResponse. When no such response exists the value
     * stays -1, and the run skips straight to state 4.
     */
    private void sendMultiCommand() {
        OnOffParam onOffParam = new OnOffParam();
        byte value = -1;
        for (AbstractCalCommand command : responses) {
            ParamList params = command.getParams();
            String id = String.valueOf(params.get(0));
            if (id.equals("9")) {
                value = (Byte) params.get(1);
                currentModule = (SubModuleInfoCommand) command;
                break;
            } else if (id.equals("18")) {
                value = (Byte) params.get(1);
                currentModule = (SubModuleInfoCommand) command;
                break;
            }
        }
        if (value > 0) {
            onOffParam.setPowerLevel(value);
            CommandFrame command = onOffParam.buildFrame(true);
            currentCommand = onOffParam;
            deviceManager.sendRequest(command, true);
        } else {
            state = 4;
            dispatchState();
        }
    }

    private void sendCount() {
        // The query index is the number of replies so far: 0 first, then 1, and so on.
        AbstractCalCommand command = new SubModuleInfoCommand((byte) responses.size());
        CommandFrame frame = new CommandFrame(command.getCommandBytes(), command.getRequestBytes());
        currentCommand = command;
        deviceManager.sendRequest(frame, true);
    }

    private void dispatchState() {
        switch (state) {
            case 1:
                requestFirmwareInfo(true);
                break;
            case 2:
                sendCount();
                break;
            case 3:
                sendMultiCommand();
                break;
            case 4:
                requestFirmwareInfo(false);
                break;
            default:
                break;
        }
    }

    private void onAckStart(byte[] bytes, int length) {
        // Only a byte of 1 at index TAIL_SIZE moves on to the query loop.
        byte value = bytes[CommandFrame.TAIL_SIZE];
        Log.log(Log.LogLevel.DEBUG, TAG, "ackValue:" + value);
        if (value == 1) {
            state = 2;
            dispatchState();
        } else {
            notifyFailure();
        }
    }

    /**
     * With mTotalCount 2, sizes 1 and 2 stay in state 2 and ask again, and size 3 moves to state
     * 3. The loop therefore stores mTotalCount + 1 replies, the first included.
     */
    private void onResponseReceived(byte[] bytes, int length) {
        currentCommand.parseResponse(bytes);
        if (responses.size() == 0) {
            mTotalCount = (Byte) currentCommand.getParams().get(0);
        }
        responses.add(currentCommand);
        if (responses.size() <= mTotalCount) {
            state = 2;
        } else {
            state = 3;
        }
        Log.log(Log.LogLevel.DEBUG, TAG,
                "mSubModuleResponseList.size():  " + String.valueOf(responses.size()) + "mTotalCount:  " + (int) mTotalCount);
        dispatchState();
    }

    /**
     * Copies the on/off state onto the stored submodule command, which LamUpgradeManager later
     * reads as its force flag. The OnOffParam reply is also appended to responses.
     */
    private void onSubModuleResponse(byte[] data, int length) {
        currentCommand.parseResponse(data);
        OnOffParam param = (OnOffParam) currentCommand;
        currentModule.setFlag(param.isOn());
        responses.add(currentCommand);
        state = 4;
        dispatchState();
    }

    private void onAckConfirmed(byte[] bytes, int length) {
        byte value = bytes[CommandFrame.TAIL_SIZE];
        Log.log(Log.LogLevel.DEBUG, TAG, "ackValue:" + value);
        // Only an ack value of 2 reports success. Any other value ends the run as a failure, as
        // in onAckStart.
        if (value == 2 && callback != null) {
            callback.onSuccess(responses, "1");
        } else if (value != 2) {
            notifyFailure();
        }
        // Ends the run on every value, so any late data is ignored.
        state = 0;
        unregisterListener();
    }

    private void registerListener() {
        deviceManager.addListener(this);
    }

    /**
     * Serves a bad start ack, a bad final ack and any connector error. State goes to 0 and the
     * listener is removed before the callback runs.
     */
    private void notifyFailure() {
        state = 0;
        unregisterListener();
        callback.onFailure(new ArrayList<>(), "0");
    }

    private void unregisterListener() {
        deviceManager.removeListener(this);
    }

    /**
     * Replies are matched to requests only by state, so each request expects exactly one reply, in
     * order.
     */
    @Override
    public void onData(byte[] data, int length) {
        switch (state) {
            case 1:
                onAckStart(data, length);
                break;
            case 2:
                onResponseReceived(data, length);
                break;
            case 3:
                onSubModuleResponse(data, length);
                break;
            case 4:
                onAckConfirmed(data, length);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(DeviceError.ErrorCode errorCode) {
        notifyFailure();
    }
}
