/*
 * Runs a Bluetooth LE sensor session as a numbered state machine: each call to sendNextCommand
 * sends the request for the current state, and the matching reply parser advances state to the
 * next step. The session only starts once the model-number read sets versionRead; before that,
 * sendNextCommand calls beginSession to request an MTU change. The steps are: start session,
 * sensor info, CF value, optional custom gas, calibration reference index and data, lamp id, data
 * format, parameters, calibration date and bump date. Runtime data is then polled at state 13
 * until a sensor-type mismatch resets state to 2. Parsed values are stored on the device, which is
 * cast to SensorDevice, and results are announced as events through AppManager.
 */
package com.honeywell.his.ha.dc.c.d.device;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.protocol.command.BleCommandSet;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.google.gson.Gson;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.c.event.DeviceRef;
import com.honeywell.his.ha.dc.c.event.FlagHolder;
import com.honeywell.his.ha.dc.c.event.RetryCounter;
import com.honeywell.his.ha.dc.c.event.SensorDataBinder;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceHolder;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceStateEvent;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceStatusEvent;
import com.honeywell.his.ha.dc.c.d.n.event.SensorParameterEvent;
import com.honeywell.his.ha.dc.c.d.n.event.StelEstablishedEvent;
import com.honeywell.his.ha.dc.c.d.n.event.TubeModeExitEvent;
import com.honeywell.his.ha.dc.ble.command.BaseBleCommander;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.SensorFrameParser;
import com.honeywell.his.ha.dc.calibration.runtime.ThreeGpidRuntimeData;
import com.honeywell.his.ha.dc.calibration.runtime.TubeModeData;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.gas.model.ChemicalInfo;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.FileUtil;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.Log.LogLevel;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.util.SystemUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SensorSessionHandler extends BaseBleCommander {
    /**
     * Bytes 4 and 5 of a received frame hold the response code, high byte first.
     */
    private static int codeLowOffset = 5, codeHighOffset = 4;
    /**
     * A frame must be at least this many bytes long, and its first byte must equal frameStartByte.
     */
    private static int minFrameLength = 10, frameStartByte = 123;
    /**
     * A start-session reply succeeds only when the byte at statusOffset equals okStatus.
     */
    private static int okStatus = 1, statusOffset = 7;

    private boolean started = false;
    /**
     * Current step of the session sequence, from 2 to 13. Request methods set it to their own
     * step, and reply parsers move it forward, so a missing reply makes the next sendNextCommand
     * resend the same step.
     */
    private int state = 2;

    /**
     * Kept from the sensor-info reply (state 3) and later compared against runtime data to detect
     * a sensor change.
     */
    protected SensorFrameParser sensorInfo;

    /**
     * Accumulates parameter values keyed by mask bit index; later replies overwrite entries with
     * the same index.
     */
    private Map<Integer, Float> paraValueMap = new HashMap<>();
    private GasCustomRequest gasCustomRequest = new GasCustomRequest();
    private CalReferenceIndexRequest calReferenceIndexRequest = new CalReferenceIndexRequest();
    private CalReferenceDataRequest calReferenceDataRequest = new CalReferenceDataRequest();

    /**
     * Starts true, turns false while runtime frames carry tube-mode data, and goes back to true
     * when such data stops arriving.
     */
    private boolean tubeModeActive = true;
    private BleCommandSet serviceUuidHolder;
    /**
     * Receives the data format at the format step; parameter requests and parsing read the mask
     * and scaling from it.
     */
    private SensorInfo sensorParaInfo;

    enum SessionCommand implements Serializable {
        /**
         * Each constant pairs a two-byte command code. Replies shown in onFrameReceived carry the
         * same low byte and a high byte one larger, e.g. 0x40,0x42 is answered with code 0x4142 =
         * 16706.
         */
        mStartSessionCmd(new byte[]{0x40, (byte) 0xA2}), mGetSensorInfo(new byte[]{0x40, (byte) 0xA1}), mGetCFValue(new byte[]{0x40, 0x5A}),
        mGetLampId(new byte[]{0x20, 0x3F}), mGetSensorDataFormat(new byte[]{0x40, 0x42}),
        mGetSensorParameter(new byte[]{0x40, 0x43}), mGetCalDate(new byte[]{0x20, (byte) 0xA2}), mGetBumpDate(new byte[]{0x22, (byte) 0xA7}),
        mGetRuntime(new byte[]{0x40, (byte) 0xA0}), UNKNOWN(new byte[]{(byte) 0xff, (byte) 0xff});

        private int mCmdIndex;
        private byte[] mCmdValue;

        /**
         * Java enum constructors cannot use the enum's own non-constant static fields, so the
         * counter lives in a nested class.
         */
        private static class CommandIndexCounter {
            private static int nextIndex = 1;
        }

        SessionCommand(byte[] cmdValue) {
            // Indexes follow declaration order starting at 1, so mStartSessionCmd gets 1 and
            // UNKNOWN gets 10.
            mCmdIndex = CommandIndexCounter.nextIndex++;
            mCmdValue = cmdValue;
        }

        public int getCmdIndex() {
            return mCmdIndex;
        }

        public byte[] getCmdValue() {
            return mCmdValue;
        }

        /**
         * Needs at least two bytes. With isToggle the first byte is decremented so a reply code
         * maps back to its request, e.g. 0x23,0xA7 gives mGetBumpDate. A code with no match
         * returns UNKNOWN.
         */
        public static SessionCommand fromValue(byte[] value, boolean isToggle) {
            byte char0 = value[0];
            byte char1 = value[1];
            byte valChar0 = char0;
            if (isToggle) {
                valChar0 = (byte) (char0 - 1);
            }
            for (SessionCommand type : values()) {
                if (valChar0 == type.mCmdValue[0] && char1 == type.mCmdValue[1]) {
                    return type;
                }
            }
            return SessionCommand.UNKNOWN;
        }
    }

    public SensorSessionHandler(Context context, BaseDevice deviceParam) {
        // Commands built by this class are not retried by the base class.
        super(context, deviceParam, new BleCommandSet());
        retryEnabled = false;
        serviceUuidHolder = new BleCommandSet();
        sensorParaInfo = new SensorInfo();
    }

    /**
     * Sets state to the given step and sends the queued command. A new frame is built only when
     * the queue holds a different step, so resending the same step reuses the earlier frame.
     */
    private void sendCommandResult(int code, byte[] cmdValue, byte[] payload, byte cmdVer) {
        Log.log(LogLevel.ERROR, "", "onCharacteristic: " + code);
        state = code;

        if (commandQueue.getIndex() != code) {
            CommandFrame request = new CommandFrame(cmdValue, payload, cmdVer);
            commandQueue.setCommandAndIndex(request, code);
        }

        sendRequest(commandQueue.getCommand(), true);
    }

    // Bit 7 of the mask is ignored.
    private static List<Integer> getSetBitIndexes(short paramMask) {
        int bitIndex;
        List<Integer> list = new ArrayList<>();
        // 65407 is 0xFF7F.
        paramMask = (short) (paramMask & 65407);
        bitIndex = 0;
        while (paramMask != 0) {
            if ((paramMask & 1) == 1) {
                list.add(bitIndex);
            }
            // The 0xffff mask stops a negative short from sign-extending, so the loop ends after
            // at most 16 shifts.
            paramMask = (short) ((paramMask & 0xffff) >>> 1);
            ++bitIndex;
        }
        return list;
    }

    /**
     * Uses receiveLength rather than the array length and drops 7 leading and 3 trailing bytes.
     * For example, receiveLength 18 gives 8 bytes copied from index 7. Returns null for shorter
     * frames.
     */
    private byte[] stripHeader(byte[] frame) {
        if (frame != null && this.receiveLength >= minFrameLength) {
            byte[] payload = new byte[this.receiveLength - 10];
            System.arraycopy(frame, 7, payload, 0, this.receiveLength - 10);
            return payload;
        } else {
            return null;
        }
    }

    private String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * The 23-byte layout is: two bytes of 1, the device id in bytes 2-12, the app version name in
     * bytes 13-19, a zero byte, then the data interval in seconds.
     */
    private byte[] buildStartSessionPayload() {
        byte[] payload = new byte[23];
        payload[0] = 1;
        payload[1] = 1;
        byte[] field = SystemUtil.getInstance(this.context).getDeviceId().getBytes();
        // Longer ids are cut to 11 bytes; shorter ones leave the remaining bytes zero.
        if (field.length >= 11) {
            System.arraycopy(field, 0, payload, 2, 11);
        } else {
            System.arraycopy(field, 0, payload, 2, field.length);
        }

        field = SystemUtil.getInstance(this.context).getVersionName().getBytes();
        if (field.length >= 7) {
            System.arraycopy(field, 0, payload, 13, 7);
        } else {
            System.arraycopy(field, 0, payload, 13, field.length);
        }

        payload[20] = 0;
        // The interval is stored in milliseconds and divided by 1000, so 5000 is sent as 5.
        field = ByteUtils.toBytes((short)(CommunicationPreferences.getInstance(this.context).getDataInterval() / 1000));
        payload[21] = field[0];
        payload[22] = field[1];
        return payload;
    }

    private int readResponseCode(byte[] frame) {
        int value = 0;
        // The length check is strict, so a frame of exactly minFrameLength bytes yields 0, which
        // matches no case in onFrameReceived.
        if (frame != null && frame.length > minFrameLength) {
            value = (frame[codeHighOffset] & 255) << 8 | frame[codeLowOffset] & 255;
        }

        return value;
    }

    /**
     * An empty or missing firmware version counts as absent, which selects BCD date decoding for
     * the calibration date.
     */
    private boolean hasFirmwareVersion() {
        return this.device != null && this.device.getFirmwareVersion() != null && this.device.getFirmwareVersion().toUpperCase().compareTo("") > 0;
    }

    private void handleFirmwareVersion(byte[] frame) {
        // Six bytes starting at CommandFrame.TAIL_SIZE are read as the version text.
        String version = ByteUtils.bytesToString(ByteUtils.subBytes(frame, CommandFrame.TAIL_SIZE, 6));
        device.setFirmwareVersion(version);
        ProtocolManager.getInstance(context).updateMode(version, device);
        saveModelAndFirmware();
        // Setting state 2 makes the next sendNextCommand start a new session.
        state = 2;
        AppManager.getInstance(this.context).post(new DeviceHolder(this.device));
    }

    private void parseCalBumpDate(byte[] frame, boolean isCalDate) {
        int year;
        int month;
        int day;
        int hour;
        int minute;
        String minuteText;
        byte[] payload = this.stripHeader(frame);
        Log.log(LogLevel.INFO, "ThreeGPID", "===parseGetCalAndBumpdate === " + ByteUtils.toHex(payload));
        if (payload != null && payload.length > 6) {
            String dateText = "";
            // Older firmware reports the calibration date in BCD
            if (isCalDate && !this.hasFirmwareVersion()) {
                // Each byte holds two decimal digits, so 0x23 decodes as 3 + 2 * 10 = 23.
                year = (payload[1] & 15) + (payload[1] >>> 4) * 10;
                month = (payload[2] & 15) + (payload[2] >>> 4) * 10;
                day = (payload[3] & 15) + (payload[3] >>> 4) * 10;
                hour = (payload[4] & 15) + (payload[4] >>> 4) * 10;
                minute = (payload[5] & 15) + (payload[5] >>> 4) * 10;
            } else {
                year = payload[1];
                month = payload[2];
                day = payload[3];
                hour = payload[4];
                minute = payload[5];
            }

            // A zero month or day leaves the date text empty.
            if (month != 0 && day != 0) {
                String hourText = this.twoDigits(hour);
                minuteText = this.twoDigits(minute);
                String monthText = DateUtils.monthName(month);
                String dayText = this.twoDigits(day);
                // The year byte counts from 2000. For example, hour 9, minute 5, month 3, day 7
                // and year 24 give "09:05 <month name> 07 2024".
                year += 2000;
                dateText = hourText + ":" + minuteText + " " + monthText + " " + dayText + " " + String.valueOf(year);
            }

            Log.log(LogLevel.INFO, "ThreeGPID", "===parseGetCalAndBumpdate result=== " + dateText);
            boolean passed;
            if (isCalDate) {
                ((SensorDevice) this.device).setCalDateStr(dateText);
                // After the calibration date the bump date comes next (12); after the bump date,
                // runtime polling starts (13).
                this.state = 12;
            } else {
                ((SensorDevice) this.device).setBumpDateStr(dateText);
                this.state = 13;
            }

            if (isCalDate) {
                // The last payload byte reports the result, and zero means passed.
                if (payload[payload.length - 1] != 0) {
                    passed = false;
                } else {
                    passed = true;
                }

                ((SensorDevice) this.device).setCalResult(passed);
            } else {
                if (payload[payload.length - 1] != 0) {
                    passed = false;
                } else {
                    passed = true;
                }

                ((SensorDevice) this.device).setBumpResult(passed);
            }
        }

    }

    private void parseSensorSummary(byte[] frame) {
        // Advances to the lamp-id step only on GET_SUCCESS; otherwise state stays 7 and the
        // summary is requested again.
        if (calReferenceDataRequest.parseResponse(frame) == SensorState.GET_SUCCESS) {
            ChemicalInfo summary = ((SensorDevice) this.device).getSensorSummaryInfo();
            SensorValues values = calReferenceDataRequest.getCalData();
            summary.setValue98(values.getFirst());
            summary.setEv106(values.getSecond());
            summary.setEv117(values.getThird());
            this.state = 8;
        }

    }

    private void parseCalReferenceIndex(byte[] frame) {
        // Advances to state 7 whatever the parse result. The data request is reset and told which
        // gas index to ask for.
        calReferenceIndexRequest.parseResponse(frame);
        calReferenceDataRequest.reset();
        calReferenceDataRequest.setGasIndex(calReferenceIndexRequest.getGasIndex());
        this.state = 7;
    }

    private void parseGetCfValue(byte[] frame) {
        Log.log(LogLevel.INFO, "ThreeGPID", "====parseGetCFValue====" + ByteUtils.toHex(frame));
        byte[] payload = this.stripHeader(frame);
        if (payload != null && payload.length >= 4) {
            // Bytes 0-1 give the CF line index. Bytes 2-3 give the measured gas index with the top
            // bit of byte 2 masked off, since that bit is a flag read below.
            int cfIndex = (payload[0] & 255) << 8 | payload[1] & 255;
            int measGasIndex = (payload[2] & 127) << 8 | payload[3] & 255;
            Log.log(LogLevel.ERROR, "ThreeGPID", "" + cfIndex);
            String cfLine = FileUtil.readRawLine(R.raw.sensummaryinfo, MCSApplication.getInstance().getApplicationContext(), cfIndex);
            // A missing resource line returns without changing state, so the CF value is requested
            // again.
            if (cfLine == null || cfLine.isEmpty()) {
                return;
            }
            // The last character of the line is dropped before use.
            cfLine = cfLine.substring(0, cfLine.length() - 1);
            if (measGasIndex < 9) {
                ((SensorDevice) this.device).setIsobutylene(true);
            } else {
                ((SensorDevice) this.device).setIsobutylene(cfLine.contains("Isobutylene"));
            }

            // Sign extension makes bit 15 of the promoted byte equal its top bit, so this tests
            // the flag masked out above. For example, bytes 80 0C give gas index 12 with the flag
            // set, which leads to the custom-gas request (state 5).
            if ((payload[2] & 0x8000) << 8 != 0) {
                gasCustomRequest.setGasIndex((byte) measGasIndex);
                this.state = 5;
            } else {
                Log.log(LogLevel.ERROR, "ThreeGPID", "measGasIndex == " + measGasIndex);
                // Without the flag, the gas description is read as a JSON line from the same
                // resource, and the custom-gas step is skipped.
                String gasLine = FileUtil.readRawLine(R.raw.sensummaryinfo, MCSApplication.getInstance().getApplicationContext(), measGasIndex);
                if (gasLine == null || gasLine.isEmpty()) {
                    return;
                }
                String gasJson = gasLine.substring(0, gasLine.length() - 1);
                Gson gson = new Gson();
                ((SensorDevice) this.device).setSensorSummaryInfo(gson.fromJson(gasJson, ChemicalInfo.class));
                this.state = 6;
            }
        }

    }

    private void parseGetGasInfo(byte[] frame) {
        // Only the gas name is filled in the new summary; state moves to 6 on success only.
        if (gasCustomRequest.parseResponse(frame) == SensorState.GET_SUCCESS) {
            ChemicalInfo summary = new ChemicalInfo();
            summary.setName(gasCustomRequest.getGasConfig().getGasName());
            ((SensorDevice) this.device).setSensorSummaryInfo(summary);
            this.state = 6;
        }

    }

    private void parseGetLampId(byte[] frame) {
        Log.log(LogLevel.INFO, "ThreeGPID", "====parseGetLampId====" + ByteUtils.toHex(frame));
        byte[] payload = this.stripHeader(frame);
        if (payload != null && payload.length > 0) {
            ((SensorDevice) this.device).setCurrentLampId(payload[0]);
            this.state = 9;
            AppManager.getInstance(MCSApplication.getInstance()).post(new DeviceRef((SensorDevice) this.device));
        }

    }

    private void parseGetSensorFormat(byte[] frame) {
        byte[] payload = this.stripHeader(frame);
        if (payload != null && payload.length >= 8) {
            SensorInfo.DataFormat format = new SensorInfo.DataFormat();
            // The low two bits of byte 0 pick a value width of 1, 2, 4 or 8 bytes, and the top two
            // bits give the range (1 means signed). For example, 0x41 gives width 2, signed.
            format.setDataLen((int) Math.pow(2.0D, (double) (payload[0] & 3)));
            format.setDataRange((payload[0] & 255) >> 6);
            // Byte 1 holds the decimal places in its top three bits and the divide factor in bits
            // 2-4. For example, 0x44 gives 2 and 1.
            format.setDecimalPoint((payload[1] & 255) >>> 5);
            format.setDevideFactor((payload[1] & 28) >>> 2);
            format.setExtraA(payload[2]);
            format.setExtraB(payload[3]);
            format.setDispUnitCode(payload[4]);
            // Only the low 16 bits are kept, so sign extension of byte 6 does not affect the mask.
            format.setParamMask((short) ((payload[6] << 8) | (payload[7] & 255)));
            // The format is stored before state moves to 10, which requestSensorParameter and
            // parseGetSensorParameter rely on.
            if (sensorParaInfo != null) {
                sensorParaInfo.setFormat(format);
                ((SensorDevice) this.device).setSensorParaInfo(this.sensorParaInfo);
            }
            this.state = 10;
        }

    }

    private void parseGetSensorInfoData(byte[] frame) {
        Log.log(LogLevel.INFO, "ThreeGPID", "====parseGetSensorInfoData====" + ByteUtils.toHex(frame));
        byte[] payload = this.stripHeader(frame);
        if (payload != null && payload.length > 0) {
            SensorFrameParser parser = new SensorFrameParser(payload, this.device);
            // State advances to 4 only when the parser accepts the payload.
            if (parser.isParsed()) {
                this.sensorInfo = parser;
                this.state = 4;
            }
        }

    }

    private void parseGetSensorParameter(byte[] frame) {
        Log.log(LogLevel.INFO, "ThreeGPID", "parseGetSensorParameter 111====" + ByteUtils.toHex(frame));
        byte[] payload = this.stripHeader(frame);
        // stripHeader serves here only as a length check; the values are taken from the frame by
        // its length field.
        if (payload != null && payload.length > 0) {
            Log.log(LogLevel.INFO, "ThreeGPID", "parseGetSensorParameter 222====" + ByteUtils.toHex(this.receiveBuffer));
            // The frame's length field minus 6 gives the byte count of the values, which must fit
            // in the frame after TAIL_SIZE.
            int valuesLength = ByteUtils.readLength(frame, CommandFrame.ADDRESS_SIZE, false) - 6;
            if (valuesLength < 0 || valuesLength > frame.length - CommandFrame.TAIL_SIZE) {
                return;
            }
            byte[] values = ByteUtils.subBytes(frame, CommandFrame.TAIL_SIZE, valuesLength);
            if (values == null) {
                return;
            }
            // The format from the previous step must be present. Mask bit indexes become the map
            // keys, in ascending order.
            List<Integer> paramIndexes = getSetBitIndexes(sensorParaInfo.getFormat().getParamMask());
            int dataLen = sensorParaInfo.getFormat().getDataLen();
            int dataRange = sensorParaInfo.getFormat().getDataRange();
            boolean signed = true;
            if (dataRange != 1) {
                signed = false;
            }

            double divisor = Math.pow(10.0D, (double) sensorParaInfo.getFormat().getDevideFactor());
            double scale = Math.pow(10.0D, (double) sensorParaInfo.getFormat().getDecimalPoint());

            // Stops at whichever runs out first, mask bits or whole values in the data.
            for (int i = 0; i < paramIndexes.size() && (i + 1) * dataLen <= values.length; i++) {
                byte[] rawBytes = ByteUtils.subBytes(values, i * dataLen, dataLen);
                float rawValue = (float) ByteUtils.bytesToValue(false, signed, rawBytes);
                // Divides by 10^factor, rounds half up, then divides by 10^decimals. For example,
                // raw 12345 with factor 1 and decimals 2 gives 1234.5, rounded to 1235, then
                // 12.35.
                float value = (float) ((int) Math.floor(rawValue / divisor + 0.5D) / scale);
                this.paraValueMap.put(paramIndexes.get(i), value);
            }

            ((SensorDevice) this.device).setParaValueMap(this.sensorParaInfo.getId(), this.paraValueMap);
            this.state = 11;
            AppManager.getInstance(MCSApplication.getInstance()).post(new SensorParameterEvent());
        }

    }

    private void parseStartSessionReply(byte[] frame) {
        // A short frame, a zero first byte, a wrong start byte or a failed status schedules
        // timeoutTask after 5000 ms and leaves state at 2.
        if (frame.length >= minFrameLength && frame[0] != 0) {
            if (frameStartByte != frame[0]) {
                uiHandler.postDelayed(timeoutTask, 5000L);
                return;
            }

            // On success the pending timeout and counters are cleared and runtime data is dropped.
            // Any sensor info kept from an earlier session is stored on the device before state
            // moves to 3.
            if (frame[statusOffset] == okStatus) {
                uiHandler.removeCallbacks(timeoutTask);
                timeoutCount = 0;
                receiveLength = 0;
                AppManager.getInstance(this.context).post(new DeviceStatusEvent(this.device));
                ((SensorDevice) this.device).setSensorInfoData(this.sensorInfo);
                ((SensorDevice) this.device).setDeviceRuntimeData(null);
                this.state = 3;
            } else {
                uiHandler.postDelayed(timeoutTask, 5000L);
                AppManager.getInstance(this.context).post(new DeviceStateEvent(this.device));
                return;
            }
        } else {
            uiHandler.postDelayed(timeoutTask, 5000L);
        }

    }

    private void requestBumpDate() {
        sendCommandResult(12, SessionCommand.mGetBumpDate.getCmdValue(), new byte[] { 0 }, (byte) 1);
    }

    private void requestCfValue() {
        sendCommandResult(4, SessionCommand.mGetCFValue.getCmdValue(), new byte[] { 0 }, (byte) 1);
    }

    private void requestCalDate() {
        sendCommandResult(11, SessionCommand.mGetCalDate.getCmdValue(), new byte[] { 0 }, (byte) 1);
    }

    private void requestSensorSummary() {
        // These builder-based steps always replace the queued frame through sendResultWithCode.
        sendResultWithCode(7, calReferenceDataRequest.buildFrame(true));
    }

    private void requestCalReferenceIndex() {
        sendResultWithCode(6, calReferenceIndexRequest.buildFrame(true));
    }

    private void requestCustomGas() {
        sendResultWithCode(5, gasCustomRequest.buildFrame(true));
    }

    private void requestLampId() {
        sendCommandResult(8, SessionCommand.mGetLampId.getCmdValue(), null, (byte) 1);
    }

    private void requestSensorParameter() {
        byte[] maskBytes = ByteUtils.toBytes(sensorParaInfo.getFormat().getParamMask());
        // The payload is a zero byte followed by the two parameter-mask bytes from the stored
        // format.
        byte[] payload = new byte[]{0, maskBytes[0], maskBytes[1]};
        sendCommandResult(10, SessionCommand.mGetSensorParameter.getCmdValue(), payload, (byte) 4);
    }

    private void requestStartSession() {
        sendCommandResult(2, SessionCommand.mStartSessionCmd.getCmdValue(), buildStartSessionPayload(), (byte) 2);
    }

    private void requestSensorFormat() {
        sendCommandResult(9, SessionCommand.mGetSensorDataFormat.getCmdValue(), new byte[] { 0 }, (byte) 4);
    }

    private void requestSensorInfo() {
        sendCommandResult(3, SessionCommand.mGetSensorInfo.getCmdValue(), null, (byte) 2);
    }

    /**
     * Unlike the other requests this does not log. Because state stays 13, repeated polls reuse
     * the queued runtime frame.
     */
    private void requestRuntime() {
        byte[] payload = null;
        state = 13;

        if (commandQueue.getIndex() != 13) {
            CommandFrame request = new CommandFrame(SessionCommand.mGetRuntime.getCmdValue(), payload, (byte) 2);
            commandQueue.setCommandAndIndex(request, 13);
        }

        sendRequest(commandQueue.getCommand(), true);
    }

    /**
     * Unlike sendCommandResult, this always replaces the queued command, even for the same step.
     */
    private void sendResultWithCode(int code, CommandFrame request) {
        Log.log(LogLevel.ERROR, "", "onCharacteristic: " + code);
        state = code;
        commandQueue.setCommandAndIndex(request, code);
        sendRequest(commandQueue.getCommand(), true);
    }

    @Override
    protected void onServicesDiscovered() {
        // The reply to this read arrives in handleCharacteristicRead, which lets the session
        // proceed.
        readModelNumber();
    }

    public void beginSession() {
        started = true;
        requestLeMtu();
    }

    @Override
    public void registerNotify() {
        // Notifications are enabled only when both UUIDs, the service and the characteristic are
        // found. notifyPending is cleared in every case.
        String serviceUuId = serviceUuidHolder.getCustomServiceUuid();
        String characteristicUuId = serviceUuidHolder.getCustomNotifyCharacteristicUuid();
        if (serviceUuId != null && characteristicUuId != null) {
            BluetoothGattService service = getLeService().getService(device.getAddress(), UUID.fromString(serviceUuId));
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicUuId));
                if (characteristic != null) {
                    getLeService().setCharacteristicNotification(characteristic, device.getAddress(), true);
                }
            }
        }

        this.notifyPending = false;
    }

    // The MTU change enables notifications (registerNotify); the descriptor write then reads the
    // model again, and that read starts the session.
    protected void requestLeMtu() {
        getLeService().requestMtu(device.getAddress());
    }

    @Override
    protected void onDeviceInfoComplete() {
    }

    public int getState() {
        return state;
    }

    /**
     * Tube-mode phases 1, 2 and 3 each post their own event; other phases post none. When
     * tube-mode data disappears after being seen, TubeModeExitEvent is posted once.
     */
    protected void parseRuntimeData(byte[] frame) {
        Log.log(LogLevel.INFO, "ThreeGPID", "parseRuntimeData orginal data====" + ByteUtils.toHex(frame));
        byte[] payload = this.stripHeader(frame);
        Log.log(LogLevel.INFO, "ThreeGPID", "runtimeData ====" + ByteUtils.toHex(payload));
        if (payload != null && payload.length > 0) {
            ThreeGpidRuntimeData runtimeData = new ThreeGpidRuntimeData((SensorDevice) this.device, payload);
            ((SensorDevice) this.device).setDeviceRuntimeData(runtimeData);
            if (runtimeData.getTubeModeData() != null) {
                this.tubeModeActive = false;
                TubeModeData tubeModeData = runtimeData.getTubeModeData();
                if (tubeModeData.getModePhase() == 1) {
                    AppManager.getInstance(MCSApplication.getInstance()).post(new RetryCounter(tubeModeData.getTubeGas()));
                } else if (tubeModeData.getModePhase() == 2) {
                    AppManager.getInstance(MCSApplication.getInstance()).post(new FlagHolder());
                } else if (tubeModeData.getModePhase() == 3) {
                    AppManager.getInstance(MCSApplication.getInstance()).post(new StelEstablishedEvent());
                }
            } else if (!this.tubeModeActive) {
                AppManager.getInstance(MCSApplication.getInstance()).post(new TubeModeExitEvent());
                this.tubeModeActive = true;
            }

            boolean changed;
            // changed is true exactly while the latest frames carry tube-mode data.
            if (!this.tubeModeActive) {
                changed = true;
            } else {
                changed = false;
            }

            SensorDataBinder binder = new SensorDataBinder(this.device, runtimeData, this.sensorInfo);
            binder.setChanged(changed);
            AppManager.getInstance(MCSApplication.getInstance()).post(binder);
            // A runtime type that differs from the stored sensor info sends the session back to
            // state 2 to reload everything.
            if (this.sensorInfo != null && runtimeData.getSyncTS() != this.sensorInfo.getType()) {
                this.state = 2;
            }
        }

    }

    /**
     * Clearing versionRead means the next sendNextCommand goes back through beginSession and the
     * model read.
     */
    public void resetSession() {
        this.started = false;
        this.tubeModeActive = true;
        this.state = 2;
        this.versionRead = false;
    }

    public void sendNextCommand(boolean sendRuntime) {
        // Until both flags are set, each call restarts the MTU and notification chain instead of
        // sending a command.
        if (started && this.versionRead) {
            switch (state) {
                case 2:
                    requestStartSession();
                    break;
                case 3:
                    requestSensorInfo();
                    break;
                case 4:
                    requestCfValue();
                    break;
                case 5:
                    requestCustomGas();
                    break;
                case 6:
                    requestCalReferenceIndex();
                    break;
                case 7:
                    requestSensorSummary();
                    break;
                case 8:
                    requestLampId();
                    break;
                case 9:
                    requestSensorFormat();
                    break;
                case 10:
                    requestSensorParameter();
                    break;
                case 11:
                    requestCalDate();
                    break;
                case 12:
                    requestBumpDate();
                    break;
                case 13:
                    // With sendRuntime false, case 13 falls through to default and sends nothing.
                    if (sendRuntime) {
                        requestRuntime();
                        break;
                    }
                default:
                    break;
            }

        } else {
            beginSession();
        }
    }

    @Override
    protected boolean isDataCharacteristic(String serviceUUID) {
        return gattUuidProvider.getDataCharacteristicUuid().equals(serviceUUID);
    }

    @Override
    protected boolean isFrameComplete() {
        // A frame is complete when it starts with frameStartByte, ends with 125, and its length
        // field plus 4 equals the bytes received.
        if (this.receiveLength >= minFrameLength) {
            return this.receiveBuffer[0] == frameStartByte && this.receiveBuffer[this.receiveLength - 1] == 125
                    && ByteUtils.readLength(this.receiveBuffer, CommandFrame.ADDRESS_SIZE, false) + 4 == this.receiveLength;
        } else {
            return false;
        }
    }

    @Override
    protected void handleCharacteristicRead(String uuid, byte[] value) {
        if (StringUtil.isEmpty(uuid)) {
            return;
        }

        // the model number characteristic, which readModelNumber reads
        if (uuid.equals(serviceUuidHolder.getModelNumberUuid())) {
            if (value != null && value.length != 0) {
                device.setModelNumber(ByteUtils.bytesToString(value));
            }

            // This is the point where a session begins: the first sendNextCommand after the read
            // sends the start-session request at state 2.
            versionRead = true;
            sendNextCommand(true);
            uiHandler.removeCallbacks(readModelTask);
        }
    }

    // Dispatches on the response command code found at bytes 4-5 of the frame.
    @Override
    protected void onFrameReceived() {
        int responseCode = readResponseCode(this.receiveBuffer);
        // Codes not listed are ignored and leave state unchanged, so the current step is resent
        // later.
        switch (responseCode) {
            case 8483:
                handleFirmwareVersion(this.receiveBuffer);
                break;
            case 8511:
                parseGetLampId(this.receiveBuffer);
                break;
            case 8572:
                parseGetGasInfo(this.receiveBuffer);
                break;
            case 8574:
                parseSensorSummary(this.receiveBuffer);
                break;
            case 8610:
                parseCalBumpDate(this.receiveBuffer, true);
                break;
            case 9127:
                parseCalBumpDate(this.receiveBuffer, false);
                break;
            case 16706:
                parseGetSensorFormat(this.receiveBuffer);
                break;
            case 16707:
                parseGetSensorParameter(this.receiveBuffer);
                break;
            case 16730:
                parseGetCfValue(this.receiveBuffer);
                break;
            case 16760:
                parseCalReferenceIndex(this.receiveBuffer);
                break;
            case 16801:
                parseGetSensorInfoData(this.receiveBuffer);
                break;
            case 16802:
                parseStartSessionReply(this.receiveBuffer);
                break;
            case 16800:
                parseRuntimeData(this.receiveBuffer);
        }

    }

    @Override
    protected void resetFlags() {
        super.resetFlags();
        // Rediscovery leads to onServicesDiscovered, which reads the model number again.
        getLeService().discoverServices(device.getAddress());
    }
}
