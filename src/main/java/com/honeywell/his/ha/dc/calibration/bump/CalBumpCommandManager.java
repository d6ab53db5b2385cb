/*
 * Runs a reply-driven state machine that either reads a device's sensor setup or writes a
 * calibration configuration, one command at a time. A caller starts a run with startGetConfig or
 * startSetConfig. It then sends whatever selectCurrentCommand returns and passes the device reply
 * to parseResponse, which parses it with that command and lets a per-state transfer method choose
 * the next state and index. A read run goes acknowledgement, sensor summary, four reads per sensor
 * in pendingCommands, then the writes built into queuedCommands. A write run goes acknowledgement,
 * then calibration commands in queuedCommands, which grow as replies arrive. A null command means
 * the run is over.
 */
package com.honeywell.his.ha.dc.calibration.bump;

import android.content.Context;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.BitmaskSetting;
import com.honeywell.his.device.command.ParamList;
import com.honeywell.his.ha.dc.calibration.gas.CalBumpGas;
import com.honeywell.his.ha.dc.c.device.settings.AckCommand;
import com.honeywell.his.ha.dc.c.device.settings.SensorDataFormatItem;
import com.honeywell.his.ha.dc.c.device.settings.SensorIdParam;
import com.honeywell.his.ha.dc.c.device.settings.SensorMultiCalibrationParam;
import com.honeywell.his.ha.dc.c.device.settings.SensorNameParam;
import com.honeywell.his.ha.dc.c.device.settings.SensorParamsParam;
import com.honeywell.his.ha.dc.c.device.settings.SensorSnCommand;
import com.honeywell.his.ha.dc.c.device.settings.SensorSummaryCommand;
import com.honeywell.his.ha.dc.c.device.settings.SensorCalibrationStartCommand;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Get calibration related information through different command combinations
 */
public class CalBumpCommandManager {


    /**
     * command information
     */
    protected AbstractCalCommand currentCommand;
    /**
     * TYPE_GET or TYPE_SET, fixed by the start method; it chooses the branch taken after the
     * acknowledgement reply and the frame flag that CalBumpSession sends.
     */
    protected int mode = TYPE_GET;
    /**
     * command state
     */
    protected int state = CAL_COMMAND_STATUS_IDLE;
    /**
     * Position in pendingCommands while state is CAL_COMMAND_STATUS_SENSOR, and in queuedCommands
     * while it is CAL_COMMAND_STATUS_CALIBRATION_SETUP; -1 means no element, and advanceIndex
     * moves it to 0 on its next success.
     */
    protected int index = 0;
    /**
     * Copied into byte 0 of configBytes by buildConfigBytes, so it has to be set before
     * startSetConfig.
     */
    private byte header;
    /**
     * Written as the first 16 bytes of payload by buildPayload; toFixedBytes needs it to be
     * non-null.
     */
    private String deviceName;
    /**
     * Parsed by getCalCodeBytes as three two-digit decimal fields, so it needs at least six
     * characters.
     */
    private String calCode;
    /**
     * Indexes of the sensors to calibrate
     */
    private Set<Integer> sensorIndexes = new TreeSet<>();

    /**
     * Calibration gas list
     */
    private List<CalBumpGas> gases = new ArrayList<>();
    protected Context context;
    /**
     * Device name, cal code and gas list built by buildPayload; it is carried by the operation-0
     * start command that transferSetup queues.
     */
    private byte[] payload;
    /**
     * Header byte followed by the two-byte sensor map; each SensorCalibrationStartCommand built in
     * this class is given this same array.
     */
    private byte[] configBytes = new byte[3];
    /**
     * Sensor list
     */
    protected HashMap<Integer, SensorInfo> sensorConfigs = new HashMap<>();
    /**
     * Four read commands per sensor, filled by buildSensorCommands and walked while in the sensor
     * state.
     */
    protected List<AbstractCalCommand> pendingCommands = new ArrayList<>();
    /**
     * Commands walked in the calibration-setup state. In a read run these are sensor parameter
     * writes; in a write run they are start commands. transferSetup appends to this list while it
     * is being walked.
     */
    protected List<AbstractCalCommand> queuedCommands = new ArrayList<>();
    /**
     * Set to CAL_COMMAND_STAGE_CALIBRATION_CALIBRATION when the operation-3 command is queued, and
     * back to CAL_COMMAND_STAGE_SETUP once the payload command follows it, so a write run queues
     * the payload command only once.
     */
    protected byte stage = -1;
    /**
     * Acknowledgement command sent first in both modes; selectCurrentCommand gives it a newly
     * built protocol payload each time.
     */
    protected AbstractCalCommand initCommand = new AckCommand();
    /**
     * Summary command whose parsed params give the sensor count, addresses and enable flags used
     * by both build methods.
     */
    protected AbstractCalCommand sensorCommand = new SensorSummaryCommand();
    /**
     * Configuration modes
     */
    protected static final int TYPE_GET = 0x00;
    protected static final int TYPE_SET = 0x01;
    /**
     * Command states
     */
    protected static final int CAL_COMMAND_STATUS_IDLE = 0x00;
    /**
     * States in the order a read run passes through them; a write run skips SENSOR_SUMMARY and,
     * since its pendingCommands is empty, also SENSOR.
     */
    protected static final int CAL_COMMAND_STATUS_SETUP = 0x01;
    protected static final int CAL_COMMAND_STATUS_SENSOR_SUMMARY = 0x02;
    protected static final int CAL_COMMAND_STATUS_SENSOR = 0x03;
    protected static final int CAL_COMMAND_STATUS_CALIBRATION_SETUP = 0x04;
    protected static final int CAL_COMMAND_STATUS_CALIBRATION_START = 0x05;
    /**
     * Calibration stages
     */
    protected static final int CAL_COMMAND_STAGE_SETUP = 0x00;
    protected static final int CAL_COMMAND_STAGE_CALIBRATION_CALIBRATION = 0x03;

    /**
     * The context is used only to reach ProtocolManager when the acknowledgement payload is built.
     */
    public CalBumpCommandManager(Context context) {
        this.context = context;
    }

    /**
     * Handles the summary reply. GET_SUCCESS rebuilds both lists from the parsed summary. With
     * zero sensors there is nothing to read, so the writes are built at once; queuedCommands still
     * holds the multi-calibration command, which makes index 0 valid. SET_SUCCESS walks whatever
     * lists remain, and any other result ends the run.
     */
    private void transferSensorSummary(SensorState result) {

        if (result == SensorState.GET_SUCCESS) {

            pendingCommands.clear();
            queuedCommands.clear();

            buildSensorCommands();

            if (pendingCommands.isEmpty()) {
                buildSensorWriteCommands();
                state = CAL_COMMAND_STATUS_CALIBRATION_SETUP;
            } else {
                state = CAL_COMMAND_STATUS_SENSOR;
            }
            index = 0;


        } else if (result == SensorState.SET_SUCCESS) {
            Log.log(Log.LogLevel.ERROR, "mtagg", "transferCMDSensorSummary: set的时候！！！");
            // Starting from -1 makes advanceIndex land on element 0; a failed call resets index to
            // -1, so the next list also starts at 0.
            index = -1;
            if (advanceIndex(pendingCommands)) {
                state = CAL_COMMAND_STATUS_SENSOR;
            } else if (advanceIndex(queuedCommands)) {
                state = CAL_COMMAND_STATUS_CALIBRATION_SETUP;

            } else {
                state = CAL_COMMAND_STATUS_CALIBRATION_START;
            }
        } else {

            state = CAL_COMMAND_STATUS_IDLE;
        }
    }

    /**
     * Handles replies in the calibration-setup state. Because any command this method appends is
     * added before advanceIndex runs, the new command is the next one walked. GETTING and SETTING
     * leave state and index unchanged, so the same command is selected again.
     */
    private void transferSetup(SensorState currentState) {

        if (currentState == SensorState.GET_SUCCESS || currentState == SensorState.SET_SUCCESS) {
            int id = currentCommand.getWriteCommand().getCmdIndex();

            if (currentState == SensorState.GET_SUCCESS && id == DeviceCommand.SENSOR_CALIBRATION_START.getCmdIndex()) {
                Log.log(Log.LogLevel.ERROR, "mtag", "transferCMDSetup: SENSOR_CALIBRATION_START  进来！！！");

                // The cast relies on every command with this command index being a
                // SensorCalibrationStartCommand.
                SensorCalibrationStartCommand startCommand = (SensorCalibrationStartCommand) currentCommand;
                if (startCommand.getOperation() == 0 || startCommand.getOperation() == 3) {
                    short timeOut = startCommand.getTimeOut();
                    Log.log(Log.LogLevel.ERROR, "mtag", "transferCMDSetup: CALIBRATION_OPERATION_START || CALIBRATION_OPERATION_PREPARE:  timeOut = " + timeOut);
                    if (timeOut >= 0) {
                        // Blocks the calling thread for timeOut seconds, so 5 gives 5000 ms and 0
                        // queues the poll at once; if the sleep is interrupted, no poll is queued
                        // and the walk moves on.
                        try {
                            // wait for the device's timeout, then poll the calibration state
                            Thread.sleep(timeOut * 1000);
                            SensorCalibrationStartCommand pollCommand = new SensorCalibrationStartCommand((byte) 1, configBytes, null);
                            queuedCommands.add(pollCommand);
                        } catch (InterruptedException e) {
                        }
                    } else {
                        // A negative timeout queues nothing, so the walk simply advances.
                        Log.log(Log.LogLevel.ERROR, "CalBumpCommandManager", " TIME OUT < 0!");
                    }
                } else if (startCommand.getOperation() == 1) {
                    byte deviceState = startCommand.getState();
                    Log.log(Log.LogLevel.ERROR, "mtag", "transferCMDSetup: CALIBRATION_OPERATION_GET  state = " + deviceState);
                    if (deviceState == 1) {
                        // Only the first poll that reports device state 1 after the operation-3
                        // command queues the payload command; stage then goes back to setup.
                        if (stage == CAL_COMMAND_STAGE_CALIBRATION_CALIBRATION) {
                            SensorCalibrationStartCommand payloadCommand = new SensorCalibrationStartCommand((byte) 0, configBytes, payload);
                            queuedCommands.add(payloadCommand);
                            stage = CAL_COMMAND_STAGE_SETUP;
                        }
                    } else {
                        Log.log(Log.LogLevel.ERROR, "CalBumpCommandManager", "CALIBRATION_OPERATION_GET not PASS,  state = " + deviceState);
                    }

                }
            }


            // Write-run trace, assuming GET_SUCCESS replies: operation 3, then poll 1, then
            // payload 0, then poll 1. After the last poll advanceIndex finds no element, state
            // becomes CALIBRATION_START, and selectCurrentCommand returns null.
            if (advanceIndex(queuedCommands)) {
                state = CAL_COMMAND_STATUS_CALIBRATION_SETUP;
            } else {
                state = CAL_COMMAND_STATUS_CALIBRATION_START;
            }
        } else if (currentState == SensorState.GETTING || currentState == SensorState.SETTING) {

        } else {

            state = CAL_COMMAND_STATUS_IDLE;
        }

    }

    /**
     * Queues an operation-3 start command built on configBytes, and marks the stage so the next
     * poll that reports device state 1 adds the payload command.
     */
    private void queueCalibrationEnd() {
        SensorCalibrationStartCommand endCommand = new SensorCalibrationStartCommand((byte) 3, configBytes, null);
        queuedCommands.add(endCommand);

        stage = CAL_COMMAND_STAGE_CALIBRATION_CALIBRATION;
    }

    /**
     * Reads summary params laid out as the count, then that many addresses, then that many enable
     * flags; with a count of 2, addresses are at 1 and 2 and flags at 3 and 4. Each sensor gets a
     * SensorInfo keyed by its address and four reads, queued as ID, name, data format, serial
     * number, which transferSensor uses to fill that SensorInfo.
     */
    private void buildSensorCommands() {

        ParamList params = sensorCommand.getParams();
        int sensorCount = (Byte) params.get(0);
        sensorConfigs.clear();
        for (int i = 0; i < sensorCount; i++) {
            int addr = (Integer) params.get(i + 1);

            SensorInfo info = new SensorInfo();
            info.setIndex(addr);
            info.setEnable((Boolean) params.get(i + sensorCount + 1));
            sensorConfigs.put(addr, info);


            SensorIdParam idCmd = new SensorIdParam(addr);
            pendingCommands.add(idCmd);

            SensorNameParam nameCmd = new SensorNameParam(addr);
            pendingCommands.add(nameCmd);

            SensorDataFormatItem formatCmd = new SensorDataFormatItem(addr);
            pendingCommands.add(formatCmd);

            SensorSnCommand snCommand = new SensorSnCommand(addr);
            pendingCommands.add(snCommand);
        }
    }

    /**
     * Builds one parameter write per sensor whose SensorInfo exists, with a three-byte request:
     * the address, then the two-byte parameter mask from its data format. It ends with one
     * multi-calibration command limited to the summary's sensor map. Addresses missing from
     * sensorConfigs get no write.
     */
    private void buildSensorWriteCommands() {

        ParamList params = sensorCommand.getParams();
        int sensorCount = (Byte) params.get(0);

        queuedCommands.clear();
        for (int i = 0; i < sensorCount; i++) {
            int addr = (Integer) params.get(i + 1);
            SensorInfo info = sensorConfigs.get(addr);
            AbstractCalCommand cmd = new SensorParamsParam(info);
            if (info != null) {
                byte[] data = new byte[3];
                data[0] = (byte) addr;
                System.arraycopy(ByteUtils.shortToBytes(info.getFormat().getParamMask()), 0, data, 1, 2);
                cmd.setRequestBytes(data);
                queuedCommands.add(cmd);
            }

        }

        BitmaskSetting multiCalCmd = new SensorMultiCalibrationParam();
        multiCalCmd.setAllowedItems(((SensorSummaryCommand) sensorCommand).getSensorMap());
        queuedCommands.add(multiCalCmd);
    }

    /**
     * Clears both lists so a write run starts from only the operation-3 command. configBytes is
     * filled before that command is built on it, and the payload is built now, so deviceName,
     * calCode and a non-empty gases list must already be set.
     */
    private void prepareConfiguration() {
        pendingCommands.clear();
        queuedCommands.clear();
        buildConfigBytes();
        buildPayload();
        queueCalibrationEnd();
    }

    /**
     * Any reply received in CALIBRATION_START ends the run.
     */
    private void transferIdle(SensorState result) {
        state = CAL_COMMAND_STATUS_IDLE;
    }

    /**
     * Handles the acknowledgement reply. A read run moves to the summary. A write run walks
     * pendingCommands and then queuedCommands from element 0; if both are empty it goes to
     * CALIBRATION_START, which selects no command. Any failure ends the run.
     */
    private void transferDcOpen(SensorState result) {

        Log.log(Log.LogLevel.DEBUG, "CalBumpCommandManager", "transferCMDDCOpen:" + result + ",type:" + mode);
        if (result == SensorState.GET_SUCCESS || result == SensorState.SET_SUCCESS) {
            if (mode == TYPE_GET) {
                // 得到summary 然后开始获取各个传感器的参数，值
                Log.log(Log.LogLevel.ERROR, "mtag", "transferCMDDCOpen: mCurrentType = SETUP_TYPE_GET");
                state = CAL_COMMAND_STATUS_SENSOR_SUMMARY;
            } else {

                index = -1;
                if (advanceIndex(pendingCommands)) {
                    Log.log(Log.LogLevel.ERROR, "mtagg", "transferCMDDCOpen: 会进来这里吗？？？");
                    state = CAL_COMMAND_STATUS_SENSOR;
                } else if (advanceIndex(queuedCommands)) {
                    Log.log(Log.LogLevel.ERROR, "mtagg", "transferCMDDCOpen: CAL_COMMAND_STATUS_SETUP走这里吧？？？");
                    state = CAL_COMMAND_STATUS_CALIBRATION_SETUP;
                } else {
                    state = CAL_COMMAND_STATUS_CALIBRATION_START;
                }
            }
        } else {
            state = CAL_COMMAND_STATUS_IDLE;
        }

    }

    /**
     * Stores one read result in the SensorInfo whose address is the first request byte, choosing
     * the field by command index; a result for an unknown address is parsed but dropped.
     */
    private void transferSensor(SensorState result) {

        if (result == SensorState.GET_SUCCESS || result == SensorState.SET_SUCCESS) {
            SensorInfo info;
            ParamList cmdList = currentCommand.getParams();
            byte sensorIndex = currentCommand.getRequestBytes()[0];
            int id = currentCommand.getWriteCommand().getCmdIndex();
            info = sensorConfigs.get((int) sensorIndex);

            // 下面每个命令都对应去get set 对应的 传感器参数
            if (id == DeviceCommand.SENSOR_ID.getCmdIndex()) {
                byte idLow = (Byte) cmdList.get(0);
                byte idHigh = (Byte) cmdList.get(1);
                // idLow is masked so it is not sign-extended: a low byte of 0x80 and a high byte
                // of 0x01 give 0x0180, which is 384 rather than a negative value.
                short sensorId = (short) ((idHigh << 8) | (idLow & 0xFF));

                if (info != null) {
                    info.setID(sensorId);
                }

            } else if (id == DeviceCommand.SENSOR_NAME.getCmdIndex()) {
                String name = (String) cmdList.get(0);
                if (info != null) {
                    info.setName(name);
                }
            } else if (id == DeviceCommand.SENSOR_DATA_FORMAT.getCmdIndex()) {
                // Format params arrive in this fixed order; the parameter mask at position 7 is
                // later sent by buildSensorWriteCommands.
                SensorInfo.DataFormat format = new SensorInfo.DataFormat();
                format.setDataLen((Integer) cmdList.get(0));
                format.setDataRange((Integer) cmdList.get(1));
                format.setDecimalPoint((Integer) cmdList.get(2));
                format.setDevideFactor((Integer) cmdList.get(3));
                format.setExtraA((Integer) cmdList.get(4));
                format.setExtraB((Integer) cmdList.get(5));
                format.setDispUnitCode((Byte) cmdList.get(6));
                format.setParamMask((Short) cmdList.get(7));
                if (info != null) {
                    info.setFormat(format);
                }
            } else if(id == DeviceCommand.SENSOR_SN_GET.getCmdIndex()){
                String sn = (String) cmdList.get(0);
                if (info != null) {
                    info.setSN(sn);
                }
            }

            // Each read reply moves index forward by one. When index reaches the end of
            // pendingCommands and no writes exist yet, the writes are built. With two sensors, the
            // eighth reply makes index 8; the writes are then built and the walk restarts at 0 in
            // calibration setup.
            if (result == SensorState.GET_SUCCESS) {
                index++;
                if (index == pendingCommands.size() && queuedCommands.size() == 0) {
                    buildSensorWriteCommands();
                }
                if (index < pendingCommands.size()) {
                    state = CAL_COMMAND_STATUS_SENSOR;
                } else if (queuedCommands.size() > 0) {
                    index = 0;
                    state = CAL_COMMAND_STATUS_CALIBRATION_SETUP;
                } else {
                    index = 0;
                    state = CAL_COMMAND_STATUS_CALIBRATION_START;
                }
            } else {
                // A write reply walks on with advanceIndex, falling through to queuedCommands and
                // then to CALIBRATION_START.
                Log.log(Log.LogLevel.ERROR, "mtagg", "transferCMDSensor: mCurCommandIndex = " + index);
                if (advanceIndex(pendingCommands)) {
                    state = CAL_COMMAND_STATUS_SENSOR;
                } else if (advanceIndex(queuedCommands)) {
                    state = CAL_COMMAND_STATUS_CALIBRATION_SETUP;
                } else {
                    state = CAL_COMMAND_STATUS_CALIBRATION_START;
                }
            }
        } else {
            state = CAL_COMMAND_STATUS_IDLE;
        }

    }

    /**
     * Sets bit n for each sensor index n, so indexes {0, 2} give 1 + 4 = 5; adding equals OR here
     * because a Set holds no duplicates.
     */
    public short getSensorMap() {
        short sensorMap = 0;
        for (Integer addr : sensorIndexes) {
            int bit = 1 << addr;
            sensorMap += bit;
        }
        Log.log(Log.LogLevel.ERROR, "mtag", "getCaliSensorMap: s=" + sensorMap);
        return sensorMap;
    }

    /**
     * Splits the first six characters of calCode into three decimal pairs, so "010203" becomes {1,
     * 2, 3}; a non-numeric pair throws NumberFormatException, and a shorter code throws from
     * substring.
     */
    public byte[] getCalCodeBytes() {
        byte[] calCodeBytes = new byte[3];

        calCodeBytes[0] = Byte.valueOf(calCode.substring(0, 2));
        calCodeBytes[1] = Byte.valueOf(calCode.substring(2, 4));
        calCodeBytes[2] = Byte.valueOf(calCode.substring(4, 6));

        return calCodeBytes;
    }

    /**
     * In gas list, 22 bytes for each gas data
     * gas data format:
     * Gas Name : 16 byte <Max Length 16>
     * Gas Unit : 1 byte
     * Decimal Point : 1 byte
     * Gas Concentration :4 byte
     * <p>
     * The first byte holds the gas count; its highest bit is set when the last gas is a balance gas.
     *
     * @return the bytes of gas list
     */
    public byte[] getGasListBytes() {

        // Needs at least one gas, because the last gas is read for the balance flag; two gases
        // with a balance gas last give a count byte of 0x82 and 45 bytes in all.
        byte[] datas = new byte[1 + gases.size() * 22];


        byte[] records = new byte[gases.size() * 22];

        byte length = (byte) gases.size();
        if (gases.get(gases.size() - 1).isBalanceGas()) {
            length = (byte) (length | 0b10000000);
        }
        datas[0] = length;
        for (int i = 0; i < gases.size(); i++) {
            CalBumpGas gas = gases.get(i);
            byte[] name = toFixedBytes(gas.getGasName());

            // Within each record the name fills bytes 0 to 15, the unit goes in byte 16, the
            // decimal point in 17 and the concentration in 18 to 21; name.length is always 16.
            System.arraycopy(name, 0, records, i * 22, name.length);
            records[i * 22 + name.length] = (byte) gas.getGasUnit();

            // The concentration text is split at the point and rejoined as an integer, so "12.5"
            // gives a decimal point of 1 and a value of 125.
            String[] concParts = gas.getGasConc().split("\\.");
            int decimalPoint = 0;
            if (concParts.length > 1) {
                decimalPoint = concParts[1].length();

                Log.log(Log.LogLevel.ERROR, "mtagg", "getGasListByte: length = " + decimalPoint);
            }
            records[i * 22 + name.length + 1] = (byte) decimalPoint;
            StringBuilder digits = new StringBuilder();
            for (int j = 0; j < concParts.length; j++) {
                digits.append(concParts[j]);
            }
            byte[] concBytes = ByteUtils.intToBytes(Integer.valueOf(digits.toString()));
            System.arraycopy(concBytes, 0, records, i * 22 + name.length + 2, 4);
        }
        System.arraycopy(records, 0, datas, 1, records.length);
        return datas;
    }

    /**
     * Moves index to the next element of cmds and returns true if there is one; otherwise it sets
     * index to -1 and returns false. Both mode branches behave the same. From -1, an empty list
     * fails and a one-element list lands on 0.
     */
    protected boolean advanceIndex(List<AbstractCalCommand> cmds) {
        boolean more = false;
        if (mode == TYPE_GET) {
            if (index + 1 <= cmds.size() - 1) {
                more = true;
                index++;
            }
        } else {
            if (index + 1 <= cmds.size() - 1) {
                more = true;
                index++;
            }
        }
        if (!more) {
            index = -1;
        }
        return more;
    }

    /**
     * Maps the state to the command to send and stores it for parseResponse. IDLE,
     * CALIBRATION_START and unknown states give null, which the session treats as the end of the
     * run. The list states need index to be within their list.
     */
    public AbstractCalCommand selectCurrentCommand() {
        switch (state) {
            case CalBumpCommandManager.CAL_COMMAND_STATUS_IDLE:
                currentCommand = null;
                break;
            case CalBumpCommandManager.CAL_COMMAND_STATUS_SETUP:
                // A new protocol payload is built each time this state is selected.
                byte[] openPayload = ProtocolManager.getInstance(context).buildPayload(ProtocolManager.DEFAULT_VERSION);
                initCommand.setPayload(openPayload);
                currentCommand = initCommand;
                break;
            case CalBumpCommandManager.CAL_COMMAND_STATUS_SENSOR_SUMMARY:
                currentCommand = sensorCommand;
                break;
            case CalBumpCommandManager.CAL_COMMAND_STATUS_SENSOR:
                currentCommand = pendingCommands.get(index);
                break;
            case CalBumpCommandManager.CAL_COMMAND_STATUS_CALIBRATION_SETUP:
                currentCommand = queuedCommands.get(index);
                break;
            case CalBumpCommandManager.CAL_COMMAND_STATUS_CALIBRATION_START:
                currentCommand = null;
                break;
            default:
                currentCommand = null;
                break;
        }
        return currentCommand;
    }


    /**
     * Returns the field itself, which buildSensorCommands clears at the next successful summary
     * reply.
     */
    public HashMap<Integer, SensorInfo> getSensorConfigs() {
        return sensorConfigs;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Always gives exactly 16 bytes: longer text is cut at 16 bytes and shorter text is padded
     * with zeros, using the platform default charset.
     */
    public byte[] toFixedBytes(String str) {
        byte[] result = new byte[16];
        byte[] bytes;
        bytes = str.getBytes();
        if (bytes.length > 16) {
            System.arraycopy(bytes, 0, result, 0, 16);
        } else {
            System.arraycopy(bytes, 0, result, 0, bytes.length);
        }
        return result;
    }

    /**
     * Places the name at bytes 0 to 15, the three cal code bytes at 16 to 18 and the gas list from
     * 19; with two gases that comes to 16 + 3 + 45 = 64 bytes.
     */
    public void buildPayload() {
        byte[] nameBytes = toFixedBytes(deviceName);
        byte[] calCodeBytes = getCalCodeBytes();
        byte[] gasListBytes = getGasListBytes();
        payload = new byte[nameBytes.length + calCodeBytes.length + gasListBytes.length];
        System.arraycopy(nameBytes, 0, payload, 0, nameBytes.length);

        System.arraycopy(calCodeBytes, 0, payload, 16, calCodeBytes.length);
        System.arraycopy(gasListBytes, 0, payload, 16 + calCodeBytes.length, gasListBytes.length);
    }

    /**
     * Writes the header into byte 0 and the sensor map into bytes 1 and 2 of configBytes, in
     * place.
     */
    public void buildConfigBytes() {
        configBytes[0] = header;
        byte[] sensorMapBytes = ByteUtils.shortToBytes(getSensorMap());
        System.arraycopy(sensorMapBytes, 0, configBytes, 1, 2);
    }

    /**
     * Needs an earlier non-null selectCurrentCommand, because the reply is parsed by
     * currentCommand. The parsed result drives the transfer method for the current state and is
     * returned so the caller can decide whether to go on.
     */
    public SensorState parseResponse(byte[] response) {

        SensorState result = currentCommand.parseResponse(response);

        switch (state) {
            case CAL_COMMAND_STATUS_IDLE:
                break;
            case CAL_COMMAND_STATUS_SETUP:
                Log.log(Log.LogLevel.ERROR, "mtag", "parseBleCmdResponseData: SETUP_COMMAND_STATUS_DC_OPEN");
                transferDcOpen(result);
                break;
            case CAL_COMMAND_STATUS_SENSOR_SUMMARY:
                transferSensorSummary(result);
                break;
            case CAL_COMMAND_STATUS_SENSOR:
                transferSensor(result);
                break;
            case CAL_COMMAND_STATUS_CALIBRATION_SETUP:
                transferSetup(result);
                break;
            case CAL_COMMAND_STATUS_CALIBRATION_START:
                transferIdle(result);
                break;
            default:
                break;
        }

        return result;
    }

    public void setHeader(byte header) {
        this.header = header;
    }

    public void setCalCode(String calCode) {
        this.calCode = calCode;
    }

    public void setGases(List<CalBumpGas> gases) {
        this.gases = gases;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setSensorIndexes(Set<Integer> sensorIndexes) {
        this.sensorIndexes = sensorIndexes;
    }

    /**
     * Ignored unless the state is idle, so a running exchange is not restarted; the next
     * selectCurrentCommand then returns the acknowledgement command.
     */
    public void startGetConfig() {
        if (state == CAL_COMMAND_STATUS_IDLE) {
            mode = TYPE_GET;
            state = CAL_COMMAND_STATUS_SETUP;
        }
    }

    /**
     * Also acts only when idle; it builds the configuration at once, so header, sensor indexes,
     * device name, cal code and gases must be set first.
     */
    public void startSetConfig() {
        if (state == CAL_COMMAND_STATUS_IDLE) {
            mode = TYPE_SET;
            state = CAL_COMMAND_STATUS_SETUP;
            prepareConfiguration();
        }
    }

    /**
     * Only resets state; the lists, index and stage keep their values.
     */
    public void stopConfiguration() {
        Log.log(Log.LogLevel.ERROR, "mtagg", "stopConfiguration: CAL_COMMAND_STATUS_IDLE");
        state = CAL_COMMAND_STATUS_IDLE;
    }
}
