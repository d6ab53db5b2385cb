/*
 * Drives one setup session with the device as a state machine on the inherited status field.
 * findCurrentItem picks the command to send for the current status, and parseResponse feeds the
 * reply to that command and then to the handler for that status, which sets the next one. The flow
 * is: handshake (1), sensor summary read or write (2), per-sensor queries in items (3), the main
 * queue in activeItems (4), queued writes in resultItems (5), and a closing acknowledgement (6),
 * ending idle (0). buildSensorCommands must run and all of items must answer before
 * buildCommandQueue can run, because the queue depends on subModuleCount and on each sensor's data
 * format. pendingItems keeps a copy of activeItems while temporary wireless on/off commands are
 * inserted, and movePendingToActive puts it back.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SettingItem;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.sensor.ble.BleDeviceInfo;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.protocol.command.SensorType;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.d.n.event.BooleanHolder;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ConfigTaskBase;
import com.honeywell.his.device.command.ParamList;
import com.honeywell.his.ha.dc.c.profile.config.sensor.SensorUnitType;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class LamSetupCommandManager extends ConfigTaskBase {
    /**
     * Created only in the first branch of buildRadioPowerCommand. It holds the radio's current
     * power setting, and insertWirelessCommands reads it to decide whether to switch the radio off
     * again.
     */
    private OnOffParam wirelessCommand;
    /**
     * The next four fields and offAlarmCommand and networkModeCommand are assigned together in
     * that same branch, so hasPendingCommands can read any of them only after it has run.
     */
    private WirelessRegionParam wirelessRegionCommand;
    private PanIdCommand panIdCommand;
    private WirelessChannelCommand channelCommand;
    private WirelessIntervalSetting intervalCommand;

    private WirelessOffAlarmCommand offAlarmCommand;

    private NetworkModeCommand networkModeCommand;


    /**
     * Assigned in buildCommandQueue and read by onRadioStateChanged when extra task 1 runs.
     */
    private SecurityFlagCommand securityFlagCommand;

    public LamSetupCommandManager(BaseDevice bleDevice) {
        super(bleDevice);
        new ArrayList<>();
        // lastItem is the acknowledgement command, reused for both the opening handshake (status
        // 1) and the closing packet (status 6) with different payloads. rootItem is the sensor
        // summary whose reply lists the sensor indexes.
        lastItem = new AckCommand();
        rootItem = new SensorSummaryCommand();
        // Registers with the event bus so that onCsResultEventReceived receives BooleanHolder
        // events.
        AppManager.getInstance(context).registerQuietly(this);
    }

    /**
     * Called for each sub-module info reply read in the main queue. params.get(0) is a module code
     * and params.get(1) a power level. The matching radio commands are built and the level is
     * stored in settings under "wireless", "ble", "gps" or "Wi-Fi".
     */
    private void buildRadioPowerCommand(ParamList params) {
        int cmdindex = (Integer) params.get(0);
        // A code of 0 adds nothing. Codes not listed in the switch fall to default and also add
        // nothing.
        if (cmdindex == 0) {
            return;
        }
        Log.log(Log.Level.ERROR, "mtaggg", "buildRadioPowerCommand: " + cmdindex);
        switch (cmdindex) {
            case 8:
            case 9:
            case 10:
            case 18:
            case 19:
            case 29:
                // Every insert goes at size() - 3, so it lands just before the current last three
                // entries. On a queue built by buildCommandQueue with nothing appended after it,
                // those three are the security flag and the two mesh key commands. Because the
                // list grows by one each time, successive inserts keep the order they are added
                // in. activeItems needs at least three entries, or add throws
                // IndexOutOfBoundsException.
                wirelessRegionCommand = new WirelessRegionParam();
                activeItems.add(activeItems.size() - 3, wirelessRegionCommand);
                panIdCommand = new PanIdCommand();
                activeItems.add(activeItems.size() - 3, panIdCommand);
                channelCommand = new WirelessChannelCommand();
                activeItems.add(activeItems.size() - 3, channelCommand);
                intervalCommand = new WirelessIntervalSetting();
                activeItems.add(activeItems.size() - 3, intervalCommand);
                // The constructor argument 0 here and 1 in the Wi-Fi branch give the two families
                // separate off-alarm commands.
                offAlarmCommand = new WirelessOffAlarmCommand(0);
                activeItems.add(activeItems.size() - 3, offAlarmCommand);
                networkModeCommand = new NetworkModeCommand();
                activeItems.add(activeItems.size() - 3, networkModeCommand);
                wirelessCommand = new OnOffParam();
                wirelessCommand.setPowerLevel((byte) params.get(1));
                settings.put("wireless", (byte) params.get(1));
                activeItems.add(activeItems.size() - 3, wirelessCommand);

                break;

            case 30:
            case 33:
            case 38:
            case 56:
                ToggleCommand toggleCommand = new ToggleCommand();
                toggleCommand.setPowerLevel((byte) params.get(1));
                settings.put("ble", (byte) params.get(1));
                activeItems.add(activeItems.size() - 3, toggleCommand);
                break;
            case 31:
                RadioPowerCommand gpsPowerSetting = new OnOffSetting();

                gpsPowerSetting.setPowerLevel((byte) params.get(1));
                settings.put("gps", (byte) params.get(1));
                activeItems.add(activeItems.size() - 3, gpsPowerSetting);
                break;
            case 24:
            case 25:
            case 37:

                RadioPowerCommand radiopower = new RadioPowerCommand();
                radiopower.setPowerLevel((byte) params.get(1));
                settings.put("Wi-Fi", (byte) params.get(1));
                activeItems.add(activeItems.size() - 3, radiopower);
                WifiMacItem wifiMacItem = new WifiMacItem();
                activeItems.add(activeItems.size() - 3, wifiMacItem);
                SafetyNexWifiCfgCommand wifiNetworkCfgCommand = new SafetyNexWifiCfgCommand();
                activeItems.add(activeItems.size() - 3, wifiNetworkCfgCommand);
                WifiConfigItem wifiConfigItem = new WifiConfigItem();
                activeItems.add(activeItems.size() - 3, wifiConfigItem);
                WirelessOffAlarmCommand wirelessOffAlarmCommand = new WirelessOffAlarmCommand(1);
                activeItems.add(activeItems.size() - 3, wirelessOffAlarmCommand);
                break;
            default:
                break;
        }

    }

    /**
     * Wraps the changed polling commands with a radio-on command and, if the radio is currently
     * off, with a radio-off command after them. The list before the change is first copied to
     * pendingItems, so resetState or a failure restores it and the inserted commands do not
     * outlive the session. Example: activeItems [A, Pan*, B, Chan*, C] (where * means changed)
     * becomes [A, On, Pan*, B, Chan*, C]. If the radio is off, the reverse scan then finds Chan*
     * at position 4 and inserts Off at 5.
     */
    private void insertWirelessCommands() {
        boolean changed = false;
        int index = 0;

        // Finds the first changed polling command, so that the radio is turned on before it is
        // sent.
        for (int i = 0; i < activeItems.size(); i++) {
            if (isPollingCommand(activeItems.get(i)) && activeItems.get(i)
                    .isChanged()) {
                changed = true;
                index = i;
                break;
            }
        }

        // If any commands would normally be sent, move everything to pending and insert ours.
        if (changed && index != -1) {
            pendingItems.clear();
            pendingItems.addAll(activeItems);

            OnOffParam parm = new OnOffParam();
            // The power level comes from the value buildRadioPowerCommand stored under "wireless",
            // so that branch must have run first.
            parm.setPowerLevel(settings.get("wireless"));

            parm.turnOn();

            activeItems.add(index, parm);

            // Unless wireless is enabled, restore it after the last changed command.
            if (!wirelessCommand.isOn()) {

                // The scan runs from the end, so index ends one past the last changed polling
                // command. The else branch resets it to -1 for each entry that does not match.
                for (int i = activeItems.size() - 1; i >= 0; i--) {
                    if (isPollingCommand(activeItems.get(i)) && activeItems
                            .get(i)
                            .isChanged()) {
                        index = i + 1;
                        break;
                    } else {
                        index = -1;
                    }
                }

                if (index != -1) {
                    parm = new OnOffParam();
                    parm.setPowerLevel(settings.get("wireless"));

                    parm.turnOff();

                    activeItems.add(index, parm);
                }
            }
        }
    }

    /**
     * Compares the firmware string character by character after lower-casing it and stripping
     * every "v" and space. For example, "V1.10" becomes "1.10", which is at least "1.06" because
     * '1' > '0' at the third character, while "v 1.05" becomes "1.05", which is not.
     */
    private Boolean isFirmwareAtLeast106() {
        String currentDeviceVersion =
                DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentDevice().getFirmwareVersion();
        String version = currentDeviceVersion.toLowerCase();
        version = version.replace("v", "");
        version = version.replace(" ", "");
        if (version.compareTo("1.06") >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * These are the five settings that insertWirelessCommands brackets with radio on/off commands.
     * OnOffParam itself is not in the set, so an inserted on/off command is never counted as a
     * changed polling command.
     */
    private boolean isPollingCommand(AbstractCalCommand command) {
        return (command instanceof PanIdCommand ||
                command instanceof WirelessChannelCommand ||
                command instanceof WirelessIntervalSetting ||
                command instanceof WirelessOffAlarmCommand ||
                command instanceof NetworkModeCommand);
    }

    /**
     * Callers check hasWirelessSetting first. These fields exist only after the wireless branch of
     * buildRadioPowerCommand has run.
     */
    private boolean hasPendingCommands() {
        return (panIdCommand.isChanged() ||
                channelCommand.isChanged() ||
                intervalCommand.isChanged() ||
                offAlarmCommand.isChanged() ||
                networkModeCommand.isChanged());
    }


    /**
     * Runs as extra task 1. With security on, the controller starts a handshake and the task stays
     * open until onCsResultEventReceived ends it. Otherwise the controller switches to setup mode
     * and the task is closed at once.
     */
    private void onRadioStateChanged() {
        if (securityFlagCommand.getSecurityOn()) {

            ((BleDeviceInfo) DeviceManager.getInstance(context).getController(session)).startHandshake();
        } else {

            ((BleDeviceInfo) DeviceManager.getInstance(context).getController(session)).switchToSetupMode();

            removeId(1);
            finishExtraTasks();
        }

    }

    /**
     * The summary's params are laid out as [count, count sensor indexes, count enabled flags]. For
     * example, [2, 3, 5, true, false] registers sensor 3 as enabled and sensor 5 as disabled. Each
     * sensor gets four queries in items: ID, name, data format and serial number.
     */
    private void buildSensorCommands() {
        ParamList params = rootItem.getParams();
        final byte sensorCount = (Byte) params.get(0);
        sensorReadings.clear();
        SensorInfo sensor;
        SensorIdParam id;
        SensorNameParam name;
        SensorDataFormatItem dataFormat;
        SensorSnCommand snCommand;
        for (int i = 0; i < sensorCount; i++) {
            // The index comes from the reply, so sensorReadings is keyed by device index, not by
            // position.
            int index = (Integer) params.get(i + 1);

            sensor = new SensorInfo();
            sensor.setIndex(index);
            boolean enabled = (Boolean) params.get(i + 1 + sensorCount);
            sensor.setEnable(enabled);
            sensorReadings.put(index, sensor);

            id = new SensorIdParam(index);
            items.add(id);

            name = new SensorNameParam(index);
            items.add(name);

            dataFormat = new SensorDataFormatItem(index);
            items.add(dataFormat);

            snCommand = new SensorSnCommand(index);
            items.add(snCommand);


        }

        // Adds one unit query for each SensorUnitType except UNKNOWN.
        for (int i = 0; i < SensorUnitType.values().length; i++) {
            SensorUnitType type = SensorUnitType.values()[i];
            if (type != SensorUnitType.UNKNOWN) {
                SensorUnitCommand unitCommand = new SensorUnitCommand(type.getType());
                items.add(unitCommand);
            }
        }
        // Sub-module 0 is queried last. Its reply sets subModuleCount, which buildCommandQueue needs.
        SubModuleInfoCommand subModuleInfoCommand = new SubModuleInfoCommand((byte) 0);
        items.add(subModuleInfoCommand);
    }

    /**
     * Built once, after every query in items has answered, because it reads subModuleCount and each
     * sensor's data format.
     */
    private void buildCommandQueue() {
        // 先发送监测单元个数
        for (int i = 1; i <= subModuleCount; i++) {
            // Sub-module 0 was already queried in items, so this loop starts at 1. A count of 0
            // adds none.
            SubModuleInfoCommand item = new SubModuleInfoCommand((byte) i);
            activeItems.add(item);
        }
        ParamList params = rootItem.getParams();
        byte sensorCount = (Byte) params.get(0);
        for (int i = 0; i < sensorCount; i++) {
            int index = (Integer) params.get(i + 1);
            SensorInfo sensor = sensorReadings.get(index);
            if (sensor != null) {
                // Each known sensor gets six commands in this order: parameters, bump data, bump
                // interval, calibration status, auto-range and calibration interval.
                AbstractCalCommand item = new SensorParamsParam(sensor);
                byte[] rec = new byte[3];
                // The 3-byte get request holds the sensor index followed by the two bytes of the
                // format's param mask, in ByteUtils.shortToBytes order (as the other families).
                rec[0] = (byte) index;

                System.arraycopy(ByteUtils.shortToBytes(sensor.getFormat().getParamMask()), 0, rec, 1, 2);
                item.setRequestBytes(rec);

                activeItems.add(item);
                SensorBumpDataCommand bumpDataCommand = new SensorBumpDataCommand(index);
                activeItems.add(bumpDataCommand);
                SensorBumpIntervalSetting bumpIntervalSetting = new SensorBumpIntervalSetting(index);
                activeItems.add(bumpIntervalSetting);
                SensorCalibrationStatus status = new SensorCalibrationStatus(index);
                activeItems.add(status);
                AutoRangeParam autoRangeParam = new AutoRangeParam(index);
                activeItems.add(autoRangeParam);

                SensorCalibrationIntervalSetting setting = new SensorCalibrationIntervalSetting(index);
                activeItems.add(setting);
            }
            if (sensor.getFormat() != null && sensor.getFormat().isParamEnabled()) {
                Log.log(Log.Level.DEBUG, "LamSetupCommandManager", "CalMearGas sensorIndex:" + index);

                // This goes into items, not activeItems. buildCommandQueue runs when currentIndex
                // has just reached items.size(), so these new entries put currentIndex back below
                // the end, and handleSensorResult sends them at status 3 before the main queue
                // starts.
                CalMeasGasCommand calMeasGasCommand = new CalMeasGasCommand(index);
                items.add(calMeasGasCommand);
            }
        }

        ClockInfoCommand clocks = new ClockInfoCommand();
        activeItems.add(clocks);

        DateFormatSetting dateFormat = new DateFormatSetting();
        activeItems.add(dateFormat);

        TimeFormatCommand timeFormat = new TimeFormatCommand();

        activeItems.add(timeFormat);

        LanguageListSetting language = new LanguageListSetting();
        activeItems.add(language);

        LanguageIndexSetting langInfo = new LanguageIndexSetting();
        activeItems.add(langInfo);

        LastRuntimeSetting lastRuntime = new LastRuntimeSetting();

        activeItems.add(lastRuntime);

        AlarmSettingItem alarm = new AlarmSettingItem();
        activeItems.add(alarm);


        SecureBeepCommand beep = new SecureBeepCommand();
        activeItems.add(beep);

        SiteUserCommand siteUserCommand = new SiteUserCommand();

        activeItems.add(siteUserCommand);

        BackLightCommand back = new BackLightCommand();
        activeItems.add(back);

        ConfidenceLedCommand conf = new ConfidenceLedCommand();
        activeItems.add(conf);

        BackColorParam backColor = new BackColorParam();
        activeItems.add(backColor);

        WelcomeMsgCommand msg = new WelcomeMsgCommand();
        activeItems.add(msg);

        SecureLevelCommand secure = new SecureLevelCommand();
        activeItems.add(secure);

        InertModeCommand inertMode = new InertModeCommand();
        activeItems.add(inertMode);

        PumpSpeedCommand pump = new PumpSpeedCommand();
        activeItems.add(pump);

        PumpStallCommand stall = new PumpStallCommand();
        activeItems.add(stall);

        PolicyCommand policy = new PolicyCommand();
        activeItems.add(policy);

        PowerZeroCommand power = new PowerZeroCommand();
        activeItems.add(power);

        AverageTypeParam average = new AverageTypeParam();
        activeItems.add(average);

        // The two power commands are added only when isFirmwareAtLeast106 returns true. Code that
        // looks them up must allow for their absence.
        if (isFirmwareAtLeast106()) {
            ManualPowerParam manual = new ManualPowerParam();
            activeItems.add(manual);
            RequestPowerSetting requestPower = new RequestPowerSetting();
            activeItems.add(requestPower);
        }

        /**** Calibration Parameters ****/
        PinParam pin = new PinParam();
        activeItems.add(pin);

        SensorMultiCalibrationParam multi = new SensorMultiCalibrationParam();
        // The multi-calibration command receives the summary's sensor map so that it can limit
        // which sensors it offers.
        multi.setAllowedItems(((SensorSummaryCommand) rootItem).getSensorMap());
        activeItems.add(multi);

        // The gas library's table info, read before the custom gases as the other families do;
        // the setup screen's gas library row shows it.
        activeItems.add(new GasTableInfoCommand());

        // Adds configuration queries for sub-indexes 0 to 7.
        for (byte j = 0; j < 8; j++) {
            LamConfigCommand lamconfig = new LamConfigCommand(j);
            activeItems.add(lamconfig);
        }
        // BLE MAC Parameters
        BleMacParam mac = new BleMacParam();
        activeItems.add(mac);

        FourFlagsSetting fourFlags = new FourFlagsSetting();

        activeItems.add(fourFlags);

        LogTypeItem logType = new LogTypeItem();

        activeItems.add(logType);

        SensorLogIntervalItem interval = new SensorLogIntervalItem();
        activeItems.add(interval);

        SensorLogMapParam map = new SensorLogMapParam();
        activeItems.add(map);


        RelayOptionSetting relay = new RelayOptionSetting();
        activeItems.add(relay);
        // Add the security flag check
        securityFlagCommand = new SecurityFlagCommand();
        activeItems.add(securityFlagCommand);

        MeshPresharedKeyParam meshpskey = new MeshPresharedKeyParam();
        activeItems.add(meshpskey);

        MeshUserKeyParam meshUserKey = new MeshUserKeyParam();
        activeItems.add(meshUserKey);

    }

    @Override
    public SensorState parseResponse(byte[] data) {
        // Without a current item the reply is not parsed and status is left unchanged.
        SensorState ret = SensorState.IDLE;

        if (null != currentItem) {
            // The current item parses the bytes first, so each handler can read its params before
            // deciding the next status.
            ret = currentItem.parseResponse(data);
        } else {
            return ret;
        }

        // 根据传过来的数据包类型进行相应处理
        switch (status) {
            case 1:
                handleSetupTransfer(ret);
                break;
            case 2:
                handleGetSetStep(ret);
                break;
            case 3:
                handleSensorResult(ret);
                break;
            case 4:
                handleGlanceResult(ret);
                break;
            case 5:
                handleSetNext(ret);
                break;
            case 6:
                resetState(ret);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Reached after the closing acknowledgement. It puts back any list that insertWirelessCommands
     * replaced and returns to idle.
     */
    private void resetState(SensorState ret) {
        movePendingToActive();
        status = 0;
    }

    /**
     * Handles the handshake reply. With stepMode 0 the next step reads the summary, and a changed
     * summary is written next. Otherwise the session looks for work in this order: items, then
     * activeItems, then resultItems, and last the closing packet.
     */
    private void handleSetupTransfer(SensorState ret) {
        Log.log(Log.Level.DEBUG, "LamSetupCommandManager", "transferCMDDCOpen:" + ret + ",type:" + stepMode);
        if (ret == SensorState.GET_SUCCESS || ret == SensorState.SET_SUCCESS) {
            if (stepMode == 0) {
                status = 2;
                return;
            } else if (rootItem.isChanged()) {
                status = 2;
                return;
            }
            // Resetting to -1 makes advanceIndex start its search before the first entry of each
            // list.
            currentIndex = -1;
            if (advanceIndex(items)) {
                status = 3;
            } else if (advanceIndex(activeItems)) {
                // Before the main queue is sent, changed wireless settings are wrapped in radio
                // on/off commands, unless the radio command itself was changed.
                if (hasWirelessSetting() == true) {
                    if (hasPendingCommands() == true && wirelessCommand.isChanged() == false) {
                        insertWirelessCommands();
                    }
                }
                status = 4;
            } else if (resultItems.size() > 0) {
                status = 5;
            } else {
                status = 6;
            }
        } else {
            // Any failed handshake reply ends the session and restores the saved queue.
            movePendingToActive();
            status = 0;
        }
    }

    /**
     * findCurrentItem always sends the head of resultItems at status 5, so removing it on success
     * moves on to the next write. Any other reply leaves status at 5, and the same head is picked
     * again.
     */
    private void handleSetNext(SensorState ret) {
        if (ret == SensorState.SET_SUCCESS) {
            if (resultItems.size() > 0) {
                resultItems.remove(0);
            }
            if (resultItems.size() > 0) {
                status = 5;
            } else {
                status = 6;
            }
        }
    }

    /**
     * GET_SUCCESS means the summary was read. Both lists are rebuilt from scratch, so a second
     * read never duplicates commands. The walk through items then starts at index 0.
     */
    private void handleGetSetStep(SensorState ret) {
        if (ret == SensorState.GET_SUCCESS) {
            items.clear();
            activeItems.clear();
            buildSensorCommands();
            status = 3;

            currentIndex = 0;
        } else if (ret == SensorState.SET_SUCCESS) {
            // After a write, a summary that still reports a change keeps status at 2, so it is
            // sent again.
            if (rootItem.isChanged()) {
                return;
            }

            currentIndex = -1;
            if (advanceIndex(items)) {
                status = 3;
            } else if (advanceIndex(activeItems)) {
                if (hasWirelessSetting() == true) {
                    if (hasPendingCommands() == true && wirelessCommand.isChanged() == false) {
                        insertWirelessCommands();
                    }
                }
                status = 4;
            } else if (resultItems.size() > 0) {
                status = 5;
            } else {
                status = 6;
            }
        } else {
            movePendingToActive();
            status = 0;
        }
    }

    /**
     * Stores each per-sensor reply into the SensorInfo that buildSensorCommands registered, then
     * chooses the next step. Reads move through items one by one. Writes use advanceIndex in the
     * same order as handleSetupTransfer.
     */
    private void handleSensorResult(SensorState ret) {
        if (ret == SensorState.GET_SUCCESS || ret == SensorState.SET_SUCCESS) {
            ParamList params = currentItem.getParams();
            // For unit and sub-module replies this first byte may not be a sensor index. Those
            // branches never read sensor, so a failed lookup does no harm there.
            byte sensorindex = currentItem.getRequestBytes()[0];

            int cmdindex = currentItem.getWriteCommand().getCmdIndex();
            int sensortype;

            // The sensor is looked up by the first request byte, which holds the sensor index.
            // Replies for unknown indexes are ignored.
            SensorInfo sensor = sensorReadings.get((int) sensorindex);
            if (cmdindex == DeviceCommand.SENSOR_ID.getCmdIndex()) {
                byte byte1 = (Byte) params.get(0);
                byte byte2 = (Byte) params.get(1);

                // The ID is little-endian: the low byte is masked to avoid sign extension. For
                // example, byte1 = 0xF0 and byte2 = 0x01 give (1 << 8) | 0xF0 = 0x1F0. The cast to
                // short keeps the low 16 bits.
                sensortype = (((byte2 << 8) | (byte1 & 0xFF)));

                if (sensor != null) {
                    sensor.setID((short) sensortype);
                }

                SensorType.isO2Sensor((short) sensortype);
            } else if (cmdindex == DeviceCommand.SENSOR_NAME.getCmdIndex()) {
                String name = (String) params.get(0);

                if (sensor != null) {
                    sensor.setName(name);
                }
            } else if (cmdindex == DeviceCommand.SENSOR_DATA_FORMAT.getCmdIndex()) {
                // Data Format
                SensorInfo.DataFormat format = new SensorInfo.DataFormat();
                // The param positions 0 to 7 follow the order in which SensorDataFormatItem parses
                // the reply. paramMask is later used in buildCommandQueue's request bytes and
                // isParamEnabled decides CalMeasGas.
                format.setDataLen((Integer) params.get(0));
                format.setDataRange((Integer) params.get(1));
                format.setDecimalPoint((Integer) params.get(2));
                format.setDevideFactor((Integer) params.get(3));
                format.setExtraA((Integer) params.get(4));
                format.setExtraB((Integer) params.get(5));
                format.setDispUnitCode((byte) params.get(6));
                format.setParamMask((Short) params.get(7));

                if (sensor != null) {
                    sensor.setFormat(format);
                }
            } else if (cmdindex == DeviceCommand.SENSOR_UNIT_GET.getCmdIndex()) {

            } else if (cmdindex == DeviceCommand.SENSOR_SN_GET.getCmdIndex()) {
                String sn = (String) params.get(0);

                if (sensor != null) {
                    sensor.setSN(sn);
                }
            } else if (cmdindex == DeviceCommand.GET_SUB_MODULE_INFO.getCmdIndex()) {
                // Only the reply from sub-module 0 arrives in this phase. Its count sets how many
                // SubModuleInfoCommand entries buildCommandQueue adds.
                subModuleCount = (Byte) params.get(0);
                Log.log(Log.Level.DEBUG, "LamSetupCommandManager", "mModelTotal:" + (int) subModuleCount);
            }
            if (ret == SensorState.GET_SUCCESS) {
                currentIndex++;
                // The queue is built only on the first pass past the end of items. The
                // activeItems.size() == 0 check stops it from being rebuilt when the CalMeasGas
                // entries it appended finish.
                if (currentIndex == items.size()) {
                    if (activeItems.size() == 0) {
                        buildCommandQueue();
                    }
                }

                if (currentIndex < items.size()) {
                    status = 3;
                } else if (activeItems.size() > 0) {
                    currentIndex = 0;
                    status = 4;
                } else {
                    currentIndex = 0;
                    status = 6;
                }
            } else {
                if (advanceIndex(items)) {
                    status = 3;
                } else if (advanceIndex(activeItems)) {
                    if (hasWirelessSetting() == true) {
                        if (hasPendingCommands() == true && wirelessCommand.isChanged() == false) {
                            insertWirelessCommands();
                        }
                    }
                    status = 4;
                } else if (resultItems.size() > 0) {
                    status = 5;
                } else {
                    status = 6;
                }
            }
        } else {
            movePendingToActive();
            status = 0;
        }
    }

    /**
     * Handles replies in the main queue. Reads can extend the queue: a sub-module reply adds radio
     * commands, and a glance item reply chains the next glance index. A successful security flag
     * write schedules extra task 1. Afterwards advanceIndex picks the next entry, and if none is
     * left the closing packet is sent.
     */
    private void handleGlanceResult(SensorState ret) {
        if (ret == SensorState.GET_SUCCESS || ret == SensorState.SET_SUCCESS) {
            final ParamList params = currentItem.getParams();
            final int cmdIndex = currentItem.getWriteCommand().getCmdIndex();
            if (ret == SensorState.GET_SUCCESS) {
                if (cmdIndex == DeviceCommand.GET_SUB_MODULE_INFO.getCmdIndex()) {
                    buildRadioPowerCommand(params);
                } else if (cmdIndex == DeviceCommand.GLANCE_ITEM_INFO_GET.getCmdIndex()) {
                    byte bVal = (Byte) params.get(0);
                    GlanceItemInfoCommand glanceItemInfoCommand = (GlanceItemInfoCommand) currentItem;
                    // A flag of 1 means the device returned an item at this index. Index 0 starts
                    // a fresh list, and each hit appends a query for index + 1 unless one already
                    // exists, so the chain stops at the first reply without the flag. Example: the
                    // reply for item 0 gives entries = [item0] and adds GlanceItemInfoCommand(1).
                    if (bVal == 1) {
                        if (glanceItemInfoCommand.getItemIndex() == 0) {
                            entries.clear();
                        }
                        SettingItem entry = new SettingItem();
                        entry.setName(glanceItemInfoCommand.getItemName());
                        entry.setEnabled(glanceItemInfoCommand.getFlag());
                        entry.setIndex(glanceItemInfoCommand.getItemIndex());
                        entries.add(entry);

                        if (createItem(DeviceCommand.GLANCE_ITEM_INFO_GET.getCmdIndex(), (byte) (glanceItemInfoCommand.getItemIndex() + 1)) == null) {
                            GlanceItemInfoCommand c = new GlanceItemInfoCommand((byte) (glanceItemInfoCommand.getItemIndex() + 1));
                            activeItems.add(c);
                        }
                    }
                } else if (cmdIndex == DeviceCommand.SOCKET_INFO_GET.getCmdIndex()) {
                }
            } else {
                if (cmdIndex == DeviceCommand.CS_GET_SEC_FLAG.getCmdIndex()) {
                    setSecFlagChecked(true);
                    // addId(1) queues extra task 1, which runExtraTask routes to
                    // onRadioStateChanged.
                    addId(1);
                }
            }

            if (advanceIndex(activeItems)) {
                status = 4;
            } else {
                status = 6;
            }
        } else if (ret == SensorState.GETTING) {

        } else {
            // On failure, writes already queued are still sent. Only when there are none does the
            // session restore and go idle.
            if (resultItems.size() > 0) {
                status = 5;
            } else {
                movePendingToActive();
                status = 0;
            }
        }
    }


    /**
     * Returns true if the summary, any query or any queued command reports a change, or if any
     * writes are waiting in resultItems.
     */
    @Override
    public boolean hasChanges() {
        boolean ret = false;
        if (rootItem != null && rootItem.isChanged()) {
            return true;
        }
        for (AbstractCalCommand item : items) {
            if (item.isChanged()) {
                return true;
            }
        }
        for (AbstractCalCommand item : activeItems) {
            if (item.isChanged()) {
                return true;
            }
        }
        if (resultItems.size() > 0) {
            ret = true;
        }
        return ret;
    }


    @Override
    protected void movePendingToActive() {
        // The size check matters: without a prior insertWirelessCommands there is nothing saved,
        // and clearing would empty the queue.
        if (pendingItems.size() > 0) {
            activeItems.clear();
            activeItems.addAll(pendingItems);
            pendingItems.clear();
        }
    }

    @Override
    public AbstractCalCommand findItemByCmd(int cmd) {
        for (AbstractCalCommand item : items) {
            if (item.getWriteCommand().getCmdIndex() == cmd) {
                return item;
            }
        }
        for (AbstractCalCommand item : activeItems) {
            if (item.getWriteCommand().getCmdIndex() == cmd) {
                return item;
            }
        }
        return null;
    }

    @Override
    public AbstractCalCommand createItem(int cmdIndex, byte par0) {
        if (cmdIndex == rootItem.getWriteCommand().getCmdIndex()) {
            return rootItem;
        } else {
            AbstractCalCommand item = null;
            for (AbstractCalCommand command : items) {
                byte[] pay = command.getRequestBytes();
                if (command.getWriteCommand().getCmdIndex() == cmdIndex
                        && pay != null && pay.length > 0 && par0 == pay[0]) {
                    return command;
                }
            }
            for (AbstractCalCommand command : activeItems) {
                byte[] pay = command.getRequestBytes();
                if (command.getWriteCommand().getCmdIndex() == cmdIndex
                        && pay != null && pay.length > 0 && par0 == pay[0]) {
                    return command;
                }
            }
            return item;
        }
    }

    @Override
    public AbstractCalCommand createItemWithValues(int cmdIndex, byte par0, byte par1) {
        for (AbstractCalCommand command : activeItems) {
            if (command.getWriteCommand().getCmdIndex() == cmdIndex) {
                byte[] pay = command.getRequestBytes();
                if (pay != null && pay.length > 1 && pay[0] == par0 && pay[1] == par1) {
                    return command;
                }
            }
        }
        return null;
    }

    @Override
    public List<AbstractCalCommand> getItemsByIndex(int cmdIndex) {
        List<AbstractCalCommand> result = new ArrayList<AbstractCalCommand>();
        for (AbstractCalCommand command : items) {
            if (command.getWriteCommand().getCmdIndex() == cmdIndex) {
                result.add(command);
            }
        }
        for (AbstractCalCommand command : activeItems) {
            if (command.getWriteCommand().getCmdIndex() == cmdIndex) {
                result.add(command);
            }
        }
        return result;
    }

    @Override
    public Byte getSetting(String name) {
        return settings.get(name);
    }

    @Override
    public void runExtraTask(int id) {
        switch (id) {
            case 1:
                onRadioStateChanged();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onCsResultEventReceived(BooleanHolder holder) {
        removeId(1);
        finishExtraTasks();
    }

    @Override
    public AbstractCalCommand findCurrentItem() {
        // Each status maps to the command it sends. The handshake and the closing packet share
        // lastItem and differ only in the payload built here: the default protocol version for 1,
        // the current flags for 6. Statuses 3 and 4 rely on the handlers leaving currentIndex
        // inside the list.
        switch (status) {
            case 1:
                byte[] temrec = ProtocolManager.getInstance(context).buildPayload(ProtocolManager.DEFAULT_VERSION);
                lastItem.setRequestBytes(temrec);
                currentItem = lastItem;
                break;
            case 2:
                currentItem = rootItem;
                break;
            case 3:
                currentItem = items.get(currentIndex);
                break;
            case 4:
                currentItem = activeItems.get(currentIndex);
                break;
            case 5:
                currentItem = resultItems.get(0);
                break;
            case 6:
                byte[] rec = ProtocolManager.getInstance(context).buildPayload(ProtocolManager.flags);
                lastItem.setRequestBytes(rec);
                currentItem = lastItem;
                break;
            default:
                currentItem = null;
                break;
        }
        return currentItem;
    }

    @Override
    public int getCount() {
        // Returns stepMode, which handleSetupTransfer uses to choose between reading the summary
        // and skipping ahead.
        return stepMode;
    }

    @Override
    public boolean isReady() {
        // The inert mode command is always added by buildCommandQueue, so it is found once the
        // queue exists.
        InertModeCommand ic = (InertModeCommand) findItemByCmd(DeviceCommand.INERT_MODE_GET.getCmdIndex());
        // Only added for firmware 1.06 and newer
        RequestPowerSetting rps = (RequestPowerSetting) findItemByCmd(DeviceCommand.REQ_POWER_GET.getCmdIndex());
        // Ready when the inert mode setting or, where present, the request power setting has
        // changed.
        return ((ic.isChanged() || (rps != null && rps.isChanged())) ? true : false);
    }

    @Override
    public boolean isIdle() {
        // status returns to 0 after the closing acknowledgement or after a failure.
        return ((status == 0) ? true : false);
    }

    public void setSecFlagChecked(boolean checked) {}
}
