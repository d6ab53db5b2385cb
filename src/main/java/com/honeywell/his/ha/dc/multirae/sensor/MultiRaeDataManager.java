/*
 * Runs the Bluetooth LE conversation with a gas detector: it discovers services, registers
 * notifications, reads the model, firmware, manufacturer and data characteristics, then opens a
 * session and polls sensor configuration and runtime readings. Progress is held in the integer
 * field state, and two paths drive it: pollDevice, called repeatedly, sends the request for the
 * current state, and onFrameReceived routes each complete reply to a handler that stores results
 * and moves state on. Sensor setup runs as a chain of queued commands (summary, per-sensor
 * details, gas settings, gas config table) whose results land in the shared DeviceInfo sensor map.
 * Results reach the rest of the app as events posted through AppManager, and timeouts are
 * scheduled as delayed retry tasks on uiHandler that the matching reply cancels.
 */
package com.honeywell.his.ha.dc.multirae.sensor;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.util.SystemUtil;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseBleCommander;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.ble.command.SensorFrameParser;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.protocol.command.BleCommandSet;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceHolder;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceStatusEvent;
import com.honeywell.his.ha.dc.c.d.n.event.ReadyDevice;
import com.honeywell.his.ha.dc.c.d.n.event.SensorParameterEvent;
import com.honeywell.his.ha.dc.c.d.n.event.TubeModeExitEvent;
import com.honeywell.his.ha.dc.calibration.runtime.TubeModeData;
import com.honeywell.his.ha.dc.c.event.AddressDisplay;
import com.honeywell.his.ha.dc.c.event.AddressLabel;
import com.honeywell.his.ha.dc.c.event.FlagHolder;
import com.honeywell.his.ha.dc.c.event.PendingState;
import com.honeywell.his.ha.dc.c.event.SensorDataBinder;
import com.honeywell.his.ha.dc.c.event.RetryCounter;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ParamList;
import com.honeywell.his.ha.dc.settings.CalMeasGasSetting;
import com.honeywell.his.ha.dc.settings.DateSetting;
import com.honeywell.his.ha.dc.settings.GasConfigCommand;
import com.honeywell.his.ha.dc.settings.SensorDataFormatSetting;
import com.honeywell.his.ha.dc.settings.SensorIdSetting;
import com.honeywell.his.ha.dc.settings.SensorNameSetting;
import com.honeywell.his.ha.dc.settings.SensorParamCommand;
import com.honeywell.his.ha.dc.settings.SensorSummaryCommand;
import com.honeywell.his.ha.dc.settings.TubeModeSetting;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.framework.app.AppManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MultiRaeDataManager extends BaseBleCommander {

    /**
     * Byte offsets and limits of a received frame: the command code is big-endian in bytes 4 and
     * 5, byte 0 must equal the header value, byte 7 carries the status, and frames shorter than 10
     * bytes are rejected.
     */
    private static int cmdLowByteIndex = 5;
    private static int cmdHighByteIndex = 4;
    private static int minPacketLength = 10;
    private static int expectedHeaderByte = 0x7b;
    private static int statusOkValue = 0x01;
    private static int statusByteIndex = 7;
    /**
     * Number of gas config requests made in state 8 before sensor sync is treated as finished.
     */
    private static int maxSensorCount = 8;

    /**
     * True once the tube mode status is known, either from the model check in stopSession or from
     * a tube mode reply; while false, pollDevice does nothing and the sendCommand override refuses
     * to send.
     */
    private boolean tubeEnabled;
    private BaseBleCommander.RetryRunnable modelRetryTask;
    private BaseBleCommander.RetryRunnable firmwareRetryTask;
    private BaseBleCommander.RetryRunnable manufacturerRetryTask;
    private BaseBleCommander.RetryRunnable notifyRegisterTask;
    private BaseBleCommander.RetryRunnable bleInfoRetryTask;
    /**
     * Which notification registerNotify subscribes to next; steps 0 to 4 each pick a
     * characteristic, and any higher value ends registration.
     */
    private int notifyStep;

    private TubeModeSetting tubeController = new TubeModeSetting();
    /**
     * Queue of per-sensor commands that is drained front-first by sendNextQueued, one command per
     * successful reply.
     */
    private List<AbstractCalCommand> pendingCommands = new ArrayList<>();
    private int runtimeRetryCount;
    protected SensorFrameParser sensorInfo;
    /**
     * Gas config commands sent in state 8; the list size gives the index of the next request and
     * is passed whole to computeCFRelativeFields.
     */
    private List<GasConfigCommand> sensorCommandList = new ArrayList<>();
    private AbstractCalCommand currentCommand;
    /**
     * Protocol step: 1 start session, 2 sensor summary, 3 per-sensor details, 4 cal and measure
     * gas settings, 5 get sensor info, 6 runtime polling, 7 tube mode query, 8 gas config table.
     */
    private int state;
    /**
     * Set while a sensor summary sync is running; pollDevice counts the polls that see it set and
     * gives up after more than 6.
     */
    private boolean sensorInfoPending = false;
    private String bleVersion;
    private boolean reconnecting;
    /**
     * Set by stopSession so that the first OK status reply after a new session is followed by the
     * tube mode check instead of the sensor summary.
     */
    private boolean needsInitialQuery;
    /**
     * Counts start-session sends since the last OK status reply; pollDevice posts a PendingState
     * event on the poll where it equals 3.
     */
    private int commandRetryCount;
    /**
     * While false, received frames go straight to the registered data listeners instead of this
     * state machine; pollDevice sets it.
     */
    private boolean started = false;
    /**
     * True while no tube mode data is being reported; parseRuntimeData uses the change to post the
     * tube exit event exactly once.
     */
    private boolean tubeNotified = true;
    private int sensorInfoTimeoutCount = 0;
    private BleCommandSet uuidTable = new BleCommandSet();

    /**
     * Retry tasks must exist before any read or notification step can schedule them, so they are
     * created here before the object is registered with AppManager.
     */
    public MultiRaeDataManager(Context appContext, DeviceInfo deviceInfo) {
        super(appContext, deviceInfo, new BleCommandSet());
        initRetryTasks();
        AppManager.getInstance(context).registerQuietly(this);
    }

    /**
     * Sends the gas config request whose index is the current list size, so after the list is
     * cleared calls request indexes 0, 1, 2 and so on. The command is both made current and
     * appended before sending, so the reply is parsed by the right object and the next call gets
     * the next index.
     */
    private void startSensorRequest() {
        state = 8;
        GasConfigCommand command = new GasConfigCommand((byte)sensorCommandList.size());
        currentCommand = command;
        sensorCommandList.add(command);
        dispatchCommand(command.buildFrame(true), true);
    }

    /**
     * Turns the sensor summary reply into the state 3 work queue. The sensor map is cleared and
     * rebuilt, and each enabled sensor gets six commands in a fixed order: data format,
     * parameters, cal date, bump date, ID and name. For example params [2, 0, 3, true, false] add
     * only sensor 0 with six commands; sensor 3 is skipped. If the current command is not a
     * summary, the queue is left empty and the caller finishes the sync at once.
     */
    private void buildSensorCommands() {
        pendingCommands.clear();
        AbstractCalCommand cmd = currentCommand;
        if (cmd instanceof SensorSummaryCommand) {
            ParamList params = currentCommand.getParams();
            byte sensorCount = (byte) params.get(0);

            ((DeviceInfo) device).getSensorParaInfoMap().clear();

            // params: [count, index_1..index_n, enabled_1..enabled_n]
            for (int i = 0; i < sensorCount; i++) {
                boolean enabled = (boolean) params.get(i + sensorCount + 1);
                if (enabled) {
                    int sensorIndex = (int) params.get(i + 1);
                    SensorInfo sensorBase = new RelativeFactorSensor();

                    sensorBase.setIndex(sensorIndex);
                    sensorBase.setEnable(enabled);
                    ((DeviceInfo) device).addSensorParaInfoMap(sensorIndex, sensorBase);
                    SensorDataFormatSetting formatCmd = new SensorDataFormatSetting(sensorIndex);
                    pendingCommands.add(formatCmd);

                    SensorParamCommand paramCmd = new SensorParamCommand(sensorBase);
                    pendingCommands.add(paramCmd);

                    DateSetting calDateCmd = new DateSetting(sensorIndex, true);
                    pendingCommands.add(calDateCmd);

                    DateSetting bumpDateCmd = new DateSetting(sensorIndex, false);
                    pendingCommands.add(bumpDateCmd);

                    SensorIdSetting sensorIdCmd = new SensorIdSetting(sensorIndex);
                    pendingCommands.add(sensorIdCmd);

                    SensorNameSetting sensorNameCmd = new SensorNameSetting(sensorIndex);
                    pendingCommands.add(sensorNameCmd);
                }
            }
        }
    }

    /**
     * Runs after all gas config replies are stored; only sensors whose data format has the
     * parameter flag set get their relative fields computed from the collected gas config list.
     */
    private void updateRelativeFields() {
        for (SensorInfo sensor : ((DeviceInfo) device).getSensorParaInfoMap().values()) {
            RelativeFactorSensor rfs = (RelativeFactorSensor) sensor;
            if (rfs.getFormat().isParamEnabled()) {
                rfs.computeCFRelativeFields(sensorCommandList);
            }
        }
    }

    /**
     * Ends a sensor sync successfully: state 5 makes the next poll request sensor info, and the
     * posted SensorParameterEvent tells listeners the sensor map is complete.
     */
    private void finishSensorSync() {
        sensorInfoPending = false;
        state = 5;
        sensorInfoTimeoutCount = 0;
        AppManager.getInstance(MCSApplication.getInstance()).post(new SensorParameterEvent());
    }

    /**
     * Drops 7 leading and 3 trailing bytes, measured on receiveLength rather than the array
     * length. With receiveLength 25 the result is the 15 bytes at offsets 7 to 21; at exactly 10
     * it is empty, and below 10 it is null. Callers treat both as no payload.
     */
    private byte[] stripPacketHeader(byte[] payloadWithOverhead) {
        if (payloadWithOverhead != null && receiveLength >= minPacketLength) {
            byte[] stripped = new byte[(receiveLength - 10)];
            System.arraycopy(payloadWithOverhead, 7, stripped, 0, receiveLength - 10);
            return stripped;
        }
        return null;
    }

    /**
     * Builds the 23-byte start session payload: two leading bytes of 1, the device ID in bytes 2
     * to 12 and the app version name in bytes 13 to 19, each cut to fit and left zero-padded when
     * shorter, a zero at byte 20, and the data interval in seconds as a two-byte short in bytes 21
     * and 22 (for example 5000 ms gives 5). The strings use the platform default charset.
     */
    private byte[] buildSessionStartPayload() {
        byte[] payload = new byte[23];
        payload[0] = 0x01;
        payload[1] = 0x01;

        byte[] deviceIdBytes = SystemUtil.getInstance(context).getDeviceId().getBytes();
        if (deviceIdBytes.length >= 11) {
            System.arraycopy(deviceIdBytes, 0, payload, 2, 11);
        } else {
            System.arraycopy(deviceIdBytes, 0, payload, 2, deviceIdBytes.length);
        }

        byte[] versionBytes = SystemUtil.getInstance(context).getVersionName().getBytes();
        if (versionBytes.length >= 7) {
            System.arraycopy(versionBytes, 0, payload, 13, 7);
        } else {
            System.arraycopy(versionBytes, 0, payload, 13, versionBytes.length);
        }

        payload[20] = 0x00;
        byte[] intervalBytes = ByteUtils.toBytes((short)(CommunicationPreferences.getInstance(context).getDataInterval() / 1000));
        payload[21] = intervalBytes[0];
        payload[22] = intervalBytes[1];
        return payload;
    }

    /**
     * Returns null when no sensor with that index is in the map; storeCommandResult relies on this
     * to detect a reply for an unknown sensor.
     */
    private RelativeFactorSensor getSensorByIndex(int idx) {
        return (RelativeFactorSensor) ((DeviceInfo) device).getSensorParaInfoMap().get(idx);
    }

    /**
     * Queues a cal and measure gas read only for sensors whose data format has the parameter flag
     * set; this runs after the state 3 queue is empty, so the formats have already been stored.
     */
    private void queueCalMeasGasCommands() {
        for (Map.Entry<Integer, SensorInfo> e : ((DeviceInfo) device).getSensorParaInfoMap().entrySet()) {
            int idx = e.getKey();
            if (((RelativeFactorSensor) e.getValue()).getFormat().isParamEnabled()) {
                CalMeasGasSetting cmd = new CalMeasGasSetting(idx);
                pendingCommands.add(cmd);
            }
        }
    }

    /**
     * Combines bytes 4 and 5 big-endian, so bytes 0x01 and 0x02 give 258. Null input or input of
     * 10 bytes or fewer gives 0, which matches no case in onFrameReceived.
     */
    private int parseCommandCode(byte[] data) {
        return (data == null || data.length <= minPacketLength)
                ? 0
                : (((data[cmdHighByteIndex] & 0xFF) << 8) | (data[cmdLowByteIndex] & 0xFF));
    }

    /**
     * States 2, 3, 4 and 8 are waiting for a reply to a queued command, so onFrameReceived hands
     * their frames to handleCommandResponse.
     */
    private boolean isBusyState() {
        return state == 2 || state == 3 || state == 4 || state == 8;
    }

    /**
     * Parses the reply with the current command and moves the sync forward; any result other than
     * a get or set success drops back to state 1 and clears the queue, so the next poll restarts
     * from the session. The order is 2 summary, 3 per-sensor details, 4 cal and measure gas, 8 gas
     * config table, and finally 5. Any step whose queue is empty skips ahead to the finish. With
     * no current command the frame is ignored and IDLE is returned.
     */
    private SensorState handleCommandResponse(byte[] response) {
        if (currentCommand == null) {
            return SensorState.IDLE;
        }
        SensorState result = currentCommand.parseResponse(response);
        if (result == SensorState.GET_SUCCESS || result == SensorState.SET_SUCCESS) {
            switch (state) {
                case 8:
                    // The size check comes after the reply to the newest request, so with a limit
                    // of 8 requests 0 to 7 are sent before the sync finishes.
                    if (sensorCommandList.size() < maxSensorCount) {
                        startSensorRequest();
                        break;
                    }
                    updateRelativeFields();
                    finishSensorSync();
                    break;
                case 2:
                    state = 3;
                    buildSensorCommands();
                    if (pendingCommands.size() > 0) {
                        sendNextQueued(3);
                        break;
                    }
                    finishSensorSync();
                    break;
                case 3:
                    // The reply must be stored before the next queued command replaces
                    // currentCommand, because storeCommandResult reads its parameters from that
                    // field.
                    storeCommandResult();
                    if (pendingCommands.size() > 0) {
                        sendNextQueued(3);
                        break;
                    }
                    queueCalMeasGasCommands();
                    if (pendingCommands.size() > 0) {
                        sendNextQueued(4);
                        break;
                    }
                    finishSensorSync();
                    break;
                case 4:
                    storeCommandResult();
                    if (pendingCommands.size() > 0) {
                        sendNextQueued(4);
                        break;
                    }
                    // The gas config list is cleared so the state 8 requests start again at index
                    // 0.
                    sensorCommandList.clear();
                    startSensorRequest();
                    break;
            }
        } else {
            state = 1;
            resetState();
        }
        return result;
    }

    /**
     * Keeps the parser only when it reports success; state 6 then lets forced polls request
     * runtime data, and the parser is later compared with runtime frames in parseRuntimeData.
     */
    private void parseSensorInfo(byte[] data) {
        Log.log(Log.LogLevel.INFO, "MultiRAE", "====parseGetSensorInfoData===="
                + ByteUtils.toHexString(data));
        byte[] payload = stripPacketHeader(data);
        if (payload != null && payload.length > 0) {
            SensorFrameParser parser = new SensorFrameParser(payload, device);
            if (parser.isParsed()) {
                sensorInfo = parser;
                state = 6;
            }
        }
    }

    /**
     * A short frame, a zero first byte or a wrong header schedules the timeout task in 5 seconds
     * instead of acting on the frame; a good header whose status byte is not OK does nothing. An
     * OK status cancels the timeout and resets the receive counters. Inside a new session it then
     * either reports the device ready or asks for the tube mode first. Otherwise it sets state 2
     * so the next poll starts the sensor summary.
     */
    private void handleStatusResponse(byte[] data) {
        if (data.length < minPacketLength || data[0] == 0) {
            uiHandler.postDelayed(timeoutTask, 5000L);
            return;
        }
        if (expectedHeaderByte != data[0]) {
            uiHandler.postDelayed(timeoutTask, 5000L);
        } else if (data[statusByteIndex] == statusOkValue) {
            uiHandler.removeCallbacks(timeoutTask);
            timeoutCount = 0;
            receiveLength = 0;
            AppManager.getInstance(context).post(new DeviceStatusEvent(device));
            ((DeviceInfo) device).setSensorInfoData(sensorInfo);
            ((DeviceInfo) device).setDeviceRuntimeData(null);
            if (needsInitialQuery) {
                needsInitialQuery = false;
                if (tubeEnabled) {
                    postEvent(new ReadyDevice(device));
                } else {
                    sendTubeModeGet();
                }
            } else {
                state = 2;
            }
            commandRetryCount = 0;
        }
    }

    /**
     * tubeEnabled is set whatever the reply contains, since it marks that the tube status is now
     * known; the device's tube flag comes from whether the parsed setting differs from its
     * default. State 1 makes the next poll open the session.
     */
    private void handleTubeEnableResponse(byte[] response) {
        tubeController.parseResponse(response);
        tubeEnabled = true;
        ((DeviceInfo) device).setTubeEnable(tubeController.isNotDefault());
        state = 1;
        postEvent(new ReadyDevice(device));
    }

    /**
     * Copies the reply of the current command into the matching sensor, chosen by command index.
     * Parameter reads carry their sensor on the command object, while the other commands have the
     * sensor index in the first request byte. If that sensor is not in the map, the whole sync is
     * reset.
     */
    private void storeCommandResult() {
        ParamList params = currentCommand.getParams();
        int cmdIdx = currentCommand.getWriteCommand().getCmdIndex();
        int sensorIdx;
        if (cmdIdx == CommandCode.SENSOR_PARA_GET.getCmdIndex()) {
            sensorIdx = ((SensorParamCommand) currentCommand).getSensor().getIndex();
        } else {
            sensorIdx = currentCommand.getRequestBytes()[0];
        }

        RelativeFactorSensor sensor = getSensorByIndex(sensorIdx);
        if (sensor == null) {
            resetState();
            return;
        }

        if (cmdIdx == CommandCode.SENSOR_ID.getCmdIndex()) {
            // ID bytes arrive low first: lo 0x12 and hi 0x03 give ID 0x0312 (786), sub sensor 3
            // and main part 18.
            byte lo = (byte) params.get(0);
            byte hi = (byte) params.get(1);
            sensor.setID((short) (((hi & 0xFF) << 8) | (lo & 0xFF)));
            sensor.setSubSensorId(hi & 0xFF);
            sensor.setSensorIdMainPart(lo & 0xFF);
        } else if (cmdIdx == CommandCode.SENSOR_NAME.getCmdIndex()) {
            sensor.setName((String) params.get(0));
        } else if (cmdIdx == CommandCode.SENSOR_DATA_FORMAT.getCmdIndex()) {
            SensorInfo.DataFormat fmt = new SensorInfo.DataFormat();
            fmt.setDataLen((int) currentCommand.getParams().get(0));
            fmt.setDataRange((int) currentCommand.getParams().get(1));
            fmt.setDecimalPoint((int) currentCommand.getParams().get(2));
            fmt.setDevideFactor((int) currentCommand.getParams().get(3));
            fmt.setExtraA((int) currentCommand.getParams().get(4));
            fmt.setExtraB((int) currentCommand.getParams().get(5));
            fmt.setDispUnitCode((byte) currentCommand.getParams().get(6));
            fmt.setParamMask((short) currentCommand.getParams().get(7));
            sensor.setFormat(fmt);
        } else if (cmdIdx == CommandCode.SENSOR_PARA_GET.getCmdIndex()) {
            ((DeviceInfo) device).getParaValueMap().put(sensorIdx,
                    (Map) currentCommand.getParams().get(0));
        } else if (cmdIdx == CommandCode.CAL_DATE.getCmdIndex()) {
            sensor.setCalDateStr((String) currentCommand.getParams().get(0));
            sensor.setCalResult((boolean) currentCommand.getParams().get(1));
        } else if (cmdIdx == CommandCode.BUMP_DATE.getCmdIndex()) {
            sensor.setBumpDateStr((String) currentCommand.getParams().get(0));
            sensor.setBumpResult((boolean) currentCommand.getParams().get(1));
        } else if (cmdIdx == CommandCode.CAL_MEAS_GAS_GET.getCmdIndex()) {
            sensor.setSupportedIGT((byte) currentCommand.getParams().get(0));
            sensor.setCalGasType((byte) currentCommand.getParams().get(1));
            sensor.setCalGasIndex((short) currentCommand.getParams().get(2));
            sensor.setMeasGasType((byte) currentCommand.getParams().get(3));
            sensor.setMeasGasIndex((short) currentCommand.getParams().get(4));
        }
    }

    /**
     * The retry is scheduled before the read, so it fires after 5 seconds unless
     * handleCharacteristicRead cancels it when the manufacturer name arrives.
     */
    final void requestManufacturer() {
        uiHandler.postDelayed(manufacturerRetryTask, 5000L);
        readCharacteristic(uuidTable.getDeviceInfoServiceUuid(), uuidTable.getManufacturerNameUuid());
    }

    /**
     * Same pattern as requestManufacturer; this read starts the device information chain that
     * registerNotify begins when it finishes.
     */
    final void requestModel() {
        uiHandler.postDelayed(modelRetryTask, 5000L);
        readCharacteristic(uuidTable.getDeviceInfoServiceUuid(), uuidTable.getModelNumberUuid());
    }

    /**
     * Every start session attempt counts toward commandRetryCount, which only an OK status reply
     * resets.
     */
    private void sendStartSession() {
        commandRetryCount++;
        sendCommand(1,
                MultiRaeCommand.mStartSessionCmd.getCmdValue(),
                buildSessionStartPayload(), (byte) 2);
    }

    private void sendGetSensorInfo() {
        sendCommand(5,
                MultiRaeCommand.mGetSensorInfo.getCmdValue(),
                null, (byte) 2);
    }

    /**
     * State 7 makes onFrameReceived treat the next frame as the tube mode reply while tubeEnabled
     * is still false.
     */
    private void sendTubeModeGet() {
        state = 7;
        commandQueue.setCommandAndIndex(tubeController.buildFrame(true),
                CommandCode.TUBE_MODE_GET.getCmdIndex());
        dispatchCommand(commandQueue.getCommand(), true);
    }

    /**
     * A new runtime frame is built only when the queued index is not 6; each send counts toward
     * runtimeRetryCount, and pollDevice resets to state 1 after 5 sends without a parsed reply.
     */
    private void sendGetRuntime(){
        state = 6;
        if(commandQueue.getIndex() != 6){
            CommandFrame frame = new CommandFrame(MultiRaeCommand.mGetRuntime.getCmdValue(), null, (byte) 2);
            commandQueue.setCommandAndIndex(frame, 6);
        }
        dispatchCommand(commandQueue.getCommand(), true);
        runtimeRetryCount++;
    }

    /**
     * The queue index is set to the target state, but dispatchCommand then overwrites it with the
     * index looked up from the frame's command byte.
     */
    private void sendCommand(int nextState, byte[] cmdValue, byte[] payload,
                             byte actionType) {
        state = nextState;
        CommandFrame command = new CommandFrame(cmdValue, payload, actionType);
        commandQueue.setCommandAndIndex(command, nextState);
        dispatchCommand(commandQueue.getCommand(), true);
    }

    /**
     * Returns to state 1 and clears the sync bookkeeping, so the next poll opens a new session.
     */
    private void resetState() {
        state = 1;
        sensorInfoPending = false;
        sensorInfoTimeoutCount = 0;
        pendingCommands.clear();
    }

    /**
     * Records the frame's command index so isFrameComplete can match the reply. It calls the base
     * class send directly, so unlike sendRequest it bypasses the tube-enabled check in this
     * class's sendCommand override.
     */
    private boolean dispatchCommand(CommandFrame command, boolean continueSend) {
        commandQueue.setCommandAndIndex(command, CommandCode.fromValue(command.getCMDByte(), false)
                .getCmdIndex());
        return super.sendCommand(command, mtu, continueSend);
    }

    /**
     * Takes the head of the queue as the current command; parameter reads first build their get
     * request, and every command is then sent as a read frame.
     */
    private void sendNextQueued(int nextState) {
        state = nextState;
        currentCommand = pendingCommands.remove(0);
        if (currentCommand.getWriteCommand().getCmdIndex()
                == CommandCode.SENSOR_PARA_GET.getCmdIndex()) {
            ((SensorParamCommand) currentCommand).buildGetRequest();
        }
        dispatchCommand(currentCommand.buildFrame(true), true);
    }

    /**
     * Only the MTU is requested here; the later steps are driven by other callbacks.
     */
    @Override
    protected void onServicesDiscovered() {
        getLeService().requestMtu(device.getAddress());
    }

    /**
     * Skipped once the data characteristic has been read; otherwise the read is retried every 5
     * seconds through bleInfoRetryTask until handleCharacteristicRead sets readDone.
     */
    @Override
    protected void onDeviceInfoComplete() {
        if (!readDone) {
            uiHandler.postDelayed(bleInfoRetryTask, 5000L);
            readCharacteristic(uuidTable.getMainServiceUuid(), uuidTable.getDataCharacteristicUuid());
        }
    }

    /**
     * Subscribes to one notification per call and advances notifyStep. The next step comes either
     * from onDescriptorWritten or from the 5-second retry, and the pending retry is removed first
     * so only one is ever queued. A missing service or characteristic just moves on to the next
     * step. Once steps 0 to 4 are done, the default branch resets the step and clears
     * notifyPending, and the call then falls through to requestModel. Step 4 subscribes to the
     * same characteristic as step 1 a second time.
     */
    @Override
    public void registerNotify() {
        uiHandler.removeCallbacks(notifyRegisterTask);
        retryCount = 0;
        String serviceUuid = null;
        String charUuid = null;
        switch (notifyStep) {
            case 0:
                serviceUuid = uuidTable.getCustomServiceUuid();
                charUuid = uuidTable.getCustomNotifyCharacteristicUuid();
                break;
            case 1:
                serviceUuid = uuidTable.getMainServiceUuid();
                charUuid = uuidTable.getFfc1CharacteristicUuid();
                break;
            case 2:
                serviceUuid = uuidTable.getMainServiceUuid();
                charUuid = uuidTable.getFfc2CharacteristicUuid();
                break;
            case 3:
                serviceUuid = uuidTable.getMainServiceUuid();
                charUuid = uuidTable.getFfc4CharacteristicUuid();
                break;
            case 4:
                serviceUuid = uuidTable.getMainServiceUuid();
                charUuid = uuidTable.getFfc1CharacteristicUuid();
                break;
            default:
                resetSendState();
                notifyPending = false;
                break;
        }

        if (notifyPending) {
            if (serviceUuid != null && charUuid != null) {
                BluetoothGattService service = getLeService().getService(device.getAddress(),
                        UUID.fromString(serviceUuid));
                if (service != null) {
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(
                            UUID.fromString(charUuid));
                    if (characteristic != null) {
                        Log.log(Log.LogLevel.ERROR, "kkkk",
                                "registerNotifyCharacteristic: " + charUuid);
                        getLeService().setCharacteristicNotification(characteristic,
                                device.getAddress(), true);
                    }
                }
            }
            notifyStep++;
            uiHandler.postDelayed(notifyRegisterTask, 5000L);
            return;
        }
        requestModel();
    }

    protected void releaseGattDevice() {
        getLeService().disconnectAndClose(device.getAddress());
    }

    /**
     * Stops only the polling flow; with started false, later frames go to the data listeners.
     */
    public void stopSensorSync() {
        started = false;
        state = 1;
    }

    /**
     * Goes through this class's sendCommand override, so it returns false without sending while
     * tubeEnabled is false.
     */
    @Override
    public boolean sendRequest(CommandFrame command, boolean continueSend) {
        commandQueue.setCommandAndIndex(command, CommandCode.fromValue(command.getCMDByte(), false)
                .getCmdIndex());
        return sendCommand(command, mtu, continueSend);
    }

    /**
     * Each task repeats one step of the connection sequence; it is posted with a 5-second delay
     * before the step and removed when the step's reply arrives.
     */
    protected void initRetryTasks() {
        notifyRegisterTask = new BaseBleCommander.RetryRunnable() {
            @Override
            protected void performRetry() {
                registerNotify();
            }
        };
        modelRetryTask = new BaseBleCommander.RetryRunnable() {
            @Override
            protected void performRetry() {
                requestModel();
            }
        };
        firmwareRetryTask = new BaseBleCommander.RetryRunnable() {
            @Override
            protected void performRetry() {
                readFirmwareRevision();
            }
        };
        manufacturerRetryTask = new BaseBleCommander.RetryRunnable() {
            @Override
            protected void performRetry() {
                requestManufacturer();
            }
        };
        bleInfoRetryTask = new BaseBleCommander.RetryRunnable() {
            @Override
            protected void performRetry() {
                onDeviceInfoComplete();
            }
        };
    }

    public boolean isTubeEnabled() {
        return tubeEnabled;
    }

    /**
     * Unless a reconnect is in progress, models that need no tube status query count as
     * tube-enabled at once, and the others must query it after the first OK status reply.
     */
    @Override
    public void stopSession() {
        super.stopSession();
        if (!reconnecting) {
            tubeEnabled = !DeviceType.isMultiRAEWhichNeedGetTubeEnableStatus(device.getModelName());
            needsInitialQuery = true;
        }
    }

    @Override
    public String getBleVersion() {
        return bleVersion;
    }

    /**
     * Parses the runtime payload and stores it on the device. While tube mode data is present it
     * posts a phase event (FlagHolder for phase 2, otherwise RetryCounter with the tube gas) and
     * still posts the sensor data marked as changed. Without tube data it posts the exit event
     * once. It then checks that the frame still fits the known sensors: with && binding tighter
     * than ||, a sync value that differs from the parser's type, or any mismatch in sensor count,
     * drops to state 1 without posting data.
     */
    protected void parseRuntimeData(byte[] response) {
        Log.log(Log.LogLevel.INFO, "MultiRAE", "parseRuntimeData orginal data===="
                + ByteUtils.toHexString(response));
        byte[] payload = stripPacketHeader(response);
        Log.log(Log.LogLevel.INFO, "MultiRAE", "runtimeData ====" + ByteUtils.toHexString(
                payload));
        if (payload == null || payload.length <= 0) return;
        // Any non-empty runtime payload counts as a reply, so the runtime retry counter starts
        // again.
        runtimeRetryCount = 0;
        MultiRaeRuntimeData runtimeData = new MultiRaeRuntimeData((DeviceInfo) device, payload);
        ((DeviceInfo) device).setDeviceRuntimeData(runtimeData);

        if (runtimeData.getTubeModeData() != null) {
            tubeNotified = false;
            TubeModeData tubeData = runtimeData.getTubeModeData();
            if (tubeData.getModePhase() == 2) {
                AppManager.getInstance(MCSApplication.getInstance()).post(new FlagHolder());
            } else {
                AppManager.getInstance(MCSApplication.getInstance()).post(
                        new RetryCounter(tubeData.getTubeGas()));
            }
        } else {
            if (!tubeNotified) {
                AppManager.getInstance(MCSApplication.getInstance()).post(
                        new TubeModeExitEvent());
                tubeNotified = true;
            }
            if (sensorInfo != null && runtimeData.getSyncTS() != sensorInfo.getType()
                    || ((DeviceInfo) device).getSensorParaInfoMap().size() != runtimeData.getSensorMap().length) {
                state = 1;
                return;
            }
        }

        SensorDataBinder sensorData = new SensorDataBinder(device, runtimeData, sensorInfo);
        // True only while tube mode data is present, since tubeNotified is cleared above only in
        // that case.
        sensorData.setChanged(!tubeNotified);
        AppManager.getInstance(MCSApplication.getInstance()).post(sensorData);
    }

    /**
     * Every send through this override is refused while tubeEnabled is false.
     */
    @Override
    public boolean sendCommand(CommandFrame cmd, int maxLength, boolean continueSend) {
        if (isTubeEnabled()) {
            commandQueue.setCommandAndIndex(cmd,
                    CommandCode.fromValue(cmd.getCMDByte(), false).getCmdIndex());
            return super.sendCommand(cmd, maxLength, continueSend);
        }
        return false;
    }

    /**
     * Matches events by device address only; a reconnect flag set here makes stopSession,
     * resetFlags and resetOnReconnect keep the session state, and handleCharacteristicRead reports
     * the device ready instead of opening a session.
     */
    @com.squareup.otto.Subscribe
    public void onReadyToReconnectDeviceEventReceived(AddressLabel event) {
        if (event != null && event.getAddress() != null && device != null
                && event.getAddress().equals(device.getAddress())) {
            reconnecting = true;
        }
    }

    /**
     * Clears the reconnect flag for this device so the next disconnect resets the session
     * normally.
     */
    @com.squareup.otto.Subscribe
    public void onReconnectDeviceTimeoutEventReceived(AddressDisplay event) {
        if (event != null && event.getAddress() != null && device != null
                && event.getAddress().equals(device.getAddress())) {
            reconnecting = false;
        }
    }

    /**
     * Does nothing during a reconnect; otherwise it forces the version reads and tube status check
     * to run again and drops any queued sensor commands.
     */
    public void resetOnReconnect() {
        if (!reconnecting) {
            stopSession();
            versionRead = false;
            started = false;
            tubeNotified = true;
            pendingCommands.clear();
        }
    }

    /**
     * Called repeatedly to drive the state machine. Nothing is sent until the version has been
     * read and the tube status is known. A sensor sync still pending after more than 6 polls, or 5
     * runtime sends without a reply, drops back to state 1. States 3, 4, 7 and 8 send nothing
     * because they wait for replies, and state 6 sends a runtime request only when force is true.
     */
    public void pollDevice(boolean force) {
        started = true;
        if (!versionRead || !tubeEnabled) {
            return;
        }

        if (sensorInfoPending) {
            sensorInfoTimeoutCount++;
            if (sensorInfoTimeoutCount <= 6) {
                return;
            }
            Log.log(Log.LogLevel.INFO, "MultiraeDataManager", "mGetSesnorInfoProcessTime > 6");
            state = 1;
            sensorInfoTimeoutCount = 0;
            sensorInfoPending = false;
        }

        if (runtimeRetryCount >= 5) {
            runtimeRetryCount = 0;
            state = 1;
        }

        if (commandRetryCount == 3) {
            postEvent(new PendingState());
            Log.log(Log.LogLevel.ERROR, logTag, "发送DeviceBusyEvent");
        }

        switch (state) {
            case 1:
                sendStartSession();
                break;
            case 2:
                // Marks the sync as pending so the poll timeout above can abandon it if the
                // summary chain stalls.
                sensorInfoPending = true;
                state = 2;
                currentCommand = new SensorSummaryCommand();
                dispatchCommand(currentCommand.buildFrame(true), true);
                break;
            case 5:
                sendGetSensorInfo();
                break;
            case 6:
                if (force) {
                    sendGetRuntime();
                }
                break;
        }
    }

    @Override
    protected boolean isDataCharacteristic(String uuid) {
        return gattUuidProvider.getDataCharacteristicUuid().equals(uuid);
    }

    /**
     * A frame counts as complete when the command in its header, looked up with the reply
     * adjustment, has the index of the command last queued.
     */
    @Override
    protected boolean isFrameComplete() {
        return CommandCode.fromValue(frameHeader, true).getCmdIndex() == commandQueue.getIndex();
    }

    /**
     * The notification step returns to 0 as well, so the next registerNotify run starts from the
     * first characteristic.
     */
    @Override
    protected void resetSendState() {
        super.resetSendState();
        notifyStep = 0;
    }

    /**
     * Handles each read in the device information chain: model, then firmware, then manufacturer,
     * then the data characteristic. Each step cancels its retry task, resets the retry count and
     * starts the next read. String values are cut at the first zero byte, while the data
     * characteristic uses the raw value. Empty UUIDs or values are ignored, so their retry tasks
     * fire again.
     */
    @Override
    public void handleCharacteristicRead(String uuid, byte[] value) {
        if (!StringUtil.isEmpty(uuid) && value != null && value.length != 0) {
            int nullPos = ByteUtils.indexOf(value, (byte) 0);
            byte[] parsed = nullPos != -1 ? ByteUtils.subBytes(value, 0, nullPos) : value;
            BleCommandSet uuidSet = new BleCommandSet();
            if (uuid.equals(uuidSet.getModelNumberUuid())) {
                uiHandler.removeCallbacks(modelRetryTask);
                device.setModelNumber(ByteUtils.toAsciiString(parsed));
                resetRetryCount();
                readFirmwareRevision();
                AppManager.getInstance(context).post(new DeviceHolder(device));
            } else {
                if (uuid.equals(uuidSet.getFirmwareRevisionUuid())) {
                    uiHandler.removeCallbacks(firmwareRetryTask);
                    device.setFirmwareVersion(ByteUtils.toAsciiString(parsed));
                    // The firmware string is passed to ProtocolManager, then saved with the model
                    // before the manufacturer read starts.
                    ProtocolManager.getInstance(context).updateMode(ByteUtils.toAsciiString(
                            parsed), device);
                    resetRetryCount();
                    saveModelAndFirmware();
                    requestManufacturer();
                } else {
                    if (uuid.equals(uuidSet.getManufacturerNameUuid())) {
                        uiHandler.removeCallbacks(manufacturerRetryTask);
                        device.setManufacturerName(new String(parsed));
                        resetRetryCount();
                        onDeviceInfoComplete();
                    } else if (uuid.equals(uuidSet.getDataCharacteristicUuid())) {
                        uiHandler.removeCallbacks(bleInfoRetryTask);
                        resetRetryCount();
                        readDone = true;
                        // Only 10- or 11-byte values are decoded: bytes 0 to 3 give the instrument
                        // and module IDs and bytes 4 to 9 the BLE version. Other lengths still
                        // mark the version as read.
                        if (value.length == 11 || value.length == 10) {
                            byte[] instruIdBytes = new byte[4];
                            System.arraycopy(value, 0, instruIdBytes, 0, 4);
                            ((DeviceInfo) device).setBLEInstruID(ByteUtils.formatBytes(
                                    instruIdBytes, "", true));
                            byte[] versionBytes = new byte[6];
                            System.arraycopy(value, 4, versionBytes, 0, 6);
                            String bleVersionStr = ByteUtils.toVersionString(versionBytes);
                            ((DeviceInfo) device).setBLEVersion(bleVersionStr);
                            ((DeviceInfo) device).setBleModuleID(ByteUtils.toModuleId(
                                    instruIdBytes, false));
                            bleVersion = bleVersionStr;
                        }
                        versionRead = true;
                        // After a reconnect the session is not reopened here; state 1 lets the
                        // next poll start it and the device is reported ready at once.
                        if (reconnecting) {
                            state = 1;
                            reconnecting = false;
                            postEvent(new ReadyDevice(device));
                        } else {
                            sendStartSession();
                        }
                    }
                }
            }
        }
    }

    public void disconnectDevice() {
        releaseGattDevice();
    }

    /**
     * The checks run in priority order: the first status reply of a new session, then the tube
     * mode reply in state 7, then raw forwarding to listeners when polling has not started, then
     * replies to queued commands in busy states, and finally routing by command code.
     */
    @Override
    protected void onFrameReceived() {
        if (needsInitialQuery && parseCommandCode(receiveBuffer) == 16802) {
            handleStatusResponse(receiveBuffer);
        } else if (state == 7 && !tubeEnabled) {
            handleTubeEnableResponse(receiveBuffer);
        } else if (!started) {
            // Locks on this object while listeners receive the raw buffer and its valid length.
            synchronized (this) {
                for (DeviceConnector.DataListener listener : callbacks) {
                    listener.onData(receiveBuffer, receiveLength);
                }
            }
        } else if (isBusyState()) {
            handleCommandResponse(receiveBuffer);
        } else {
            switch (parseCommandCode(receiveBuffer)) {
                case 16800:
                    parseRuntimeData(receiveBuffer);
                    break;
                case 16801:
                    parseSensorInfo(receiveBuffer);
                    break;
                case 16802:
                    handleStatusResponse(receiveBuffer);
                    break;
            }
        }
    }

    @Override
    protected void onDescriptorWritten() {
        registerNotify();
    }

    /**
     * Service discovery starts again on every reset, and the session state is cleared unless a
     * reconnect is in progress.
     */
    @Override
    protected void resetFlags() {
        super.resetFlags();
        getLeService().discoverServices(device.getAddress());
        if (!reconnecting) {
            stopSession();
        }
    }

    /**
     * Command codes for session start, sensor info and runtime requests, with UNKNOWN as the
     * fallback of fromValue.
     */
    static enum MultiRaeCommand implements Serializable {
        mStartSessionCmd(new byte[]{0x40, (byte) 0xA2}),
        mGetSensorInfo(new byte[]{0x40, (byte) 0xA1}),
        mGetRuntime(new byte[]{0x40, (byte) 0xA0}),
        UNKNOWN(new byte[]{-1, -1});


        /**
         * Field initializers run before the constructor body, so the constants get indexes 1, 2, 3
         * and 4 in declaration order.
         */
        private int mCmdIndex = CommandIndexCounter.nextIndex;

        private byte[] mCmdValue;

        /**
         * An enum constructor may not read non-constant static fields of its own enum, so the
         * counter is kept in a nested holder class.
         */
        private MultiRaeCommand(byte[] commandValue) {
            ++CommandIndexCounter.nextIndex;
            this.mCmdValue = commandValue;
        }

        /**
         * Matches on the first two bytes, so the input needs at least two. With applyAdjustment
         * the first byte is lowered by one before matching, so a reply beginning 0x41, 0xA0 maps
         * to mGetRuntime. No match returns UNKNOWN.
         */
        public static MultiRaeCommand fromValue(byte[] commandValue,
                                                          boolean applyAdjustment) {
            byte firstByte = commandValue[0];
            if (applyAdjustment) {
                firstByte = (byte)(commandValue[0] - 1);
            }

            MultiRaeCommand[] commands;
            int length = (commands = values()).length;

            for(int number = 0; number < length; ++number) {
                MultiRaeCommand command = commands[number];
                if (firstByte == command.mCmdValue[0] && commandValue[1] == command.mCmdValue[1]) {
                    return command;
                }
            }

            return UNKNOWN;
        }

        public int getCmdIndex() {
            return this.mCmdIndex;
        }

        public byte[] getCmdValue() {
            return this.mCmdValue;
        }

        private static class CommandIndexCounter {
            private static int nextIndex = 1;
        }
    }
}
