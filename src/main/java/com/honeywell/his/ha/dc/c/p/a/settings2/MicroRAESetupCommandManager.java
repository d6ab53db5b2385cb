/*
 * Runs a configuration session with a gas-sensing instrument as a state machine on status codes.
 * Each reply is parsed by the current command and then dispatched by status, and findCurrentItem
 * uses the same status and currentIndex to pick the next command to send. Status 1 sends the
 * version query and status 2 the sensor summary. Status 3 walks items, the per-sensor reads built
 * from the summary, and status 4 walks activeItems, the sub-module and device settings built once
 * those reads end. Status 6 closes the pass so the next reply returns to idle status 0, and
 * sub-module replies splice radio-specific commands into activeItems.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.app.setup.view.microrae.SettingItem;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.instrument.command.GasSensorType;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ConfigTaskBase;
import com.honeywell.his.device.command.ParamList;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides the wireless commands and the sensor-phase fields below, the lists, status, index and
 * readings this class drives are inherited from ConfigTaskBase.
 */
public class MicroRAESetupCommandManager extends ConfigTaskBase {
    /**
     * Wireless setting commands are created only when a sub-module reply reports type 8, so they
     * stay null on devices without that module; hasWirelessChanges reads five of them.
     */
    private WirelessOffAlarmSetting offAlarmSetting;
    private WirelessRoamingSetting roamingSetting;
    /**
     * Carries the radio power byte from the type-8 reply; getRadioPower decides whether
     * insertWirelessCommands also queues a switch-off, and isStoredPower gates whether that
     * insertion happens at all.
     */
    private RadioPowerSwitch wirelessCommand;
    private WirelessRegionSetting regionSetting;
    private WirelessPanIdSetting panIdSetting;
    private WirelessChannelSetting channelSetting;
    private WirelessInterval intervalSetting;

    /**
     * Unit reads collected in the sensor phase for sensor indexes other than 0 and 1;
     * buildCommandList appends them to the end of activeItems and then empties this list.
     */
    private List<AbstractCalCommand> pendingUnitReads = new ArrayList();
    /**
     * Set when any sensor id read in this pass is an O2 sensor, reset on each fresh summary read,
     * and used to add the zero-calibration setting.
     */
    private boolean hasO2Sensor = false;

    /**
     * No extra task is run for this device.
     */
    @Override
    public void runExtraTask(int cmdIndex) {
    }

    /**
     * The version query is the command sent in status 1 and the sensor summary the one sent in
     * status 2; both objects are reused on every pass.
     */
    public MicroRAESetupCommandManager(BaseDevice device) {
        super(device);
        this.lastItem = new VersionQuery();
        this.rootItem = new SensorSummaryCommand();
    }

    /**
     * Handles one sub-module reply, where params[0] is the module type and params[1] the radio
     * power byte, kept in settings under a per-type key. Most commands are inserted at size()-3,
     * so they land just ahead of the last three entries and keep their own order. The sub-module
     * reads sit at the start of activeItems, so the currentIndex walk reaches these inserts later
     * in the same pass. Unknown types add nothing.
     */
    private void handleSubModuleInfo(ParamList params) {
        int moduleType = ((Integer) params.get(0)).intValue();
        switch (moduleType) {
            case 8:
                this.regionSetting = new WirelessRegionSetting();
                // Type 8 adds seven commands; the byte kept under "wireless" is what
                // insertWirelessCommands copies into its switch commands.
                this.activeItems.add(this.activeItems.size() - 3, this.regionSetting);
                this.panIdSetting = new WirelessPanIdSetting();
                this.activeItems.add(this.activeItems.size() - 3, this.panIdSetting);
                this.channelSetting = new WirelessChannelSetting();
                this.activeItems.add(this.activeItems.size() - 3, this.channelSetting);
                this.intervalSetting = new WirelessInterval();
                this.activeItems.add(this.activeItems.size() - 3, this.intervalSetting);
                this.offAlarmSetting = new WirelessOffAlarmSetting();
                this.activeItems.add(this.activeItems.size() - 3, this.offAlarmSetting);
                this.roamingSetting = new WirelessRoamingSetting();
                this.activeItems.add(this.activeItems.size() - 3, this.roamingSetting);
                this.wirelessCommand = new RadioPowerSwitch();
                this.wirelessCommand.setPowerByte(((Byte) params.get(1)).byteValue());
                this.settings.put("wireless", ((Byte) params.get(1)).byteValue());
                this.activeItems.add(this.activeItems.size() - 3, this.wirelessCommand);
                return;
            case 24:
                RadioPowerSetting wifiPowerSetting = new OnOffOption();
                wifiPowerSetting.setPowerByte(((Byte) params.get(1)).byteValue());
                this.settings.put("Wi-Fi", ((Byte) params.get(1)).byteValue());
                this.activeItems.add(this.activeItems.size() - 3, wifiPowerSetting);
                WifiMacCommand mac = new WifiMacCommand();
                this.activeItems.add(this.activeItems.size() - 3, mac);
                SafetyWifiConfig safetyConfig = new SafetyWifiConfig();
                this.activeItems.add(this.activeItems.size() - 3, safetyConfig);
                WifiConfigCommand wifiConfig = new WifiConfigCommand();
                this.activeItems.add(this.activeItems.size() - 3, wifiConfig);
                // Ten message commands for indexes 0 through 9, each inserted at the same size()-3
                // spot so they stay in ascending order.
                for (int i = 0; i < 10; i++) {
                    MsgCommand msgCommand = new MsgCommand((byte) i);
                    this.activeItems.add(this.activeItems.size() - 3, msgCommand);
                }
                return;
            case 30:
                RadioPowerSetting blePowerSetting = new OnOffStatus();
                blePowerSetting.setPowerByte(((Byte) params.get(1)).byteValue());
                this.settings.put("ble", ((Byte) params.get(1)).byteValue());
                // Unlike the other types, this one appends to the very end of activeItems instead
                // of before the last three entries.
                this.activeItems.add(blePowerSetting);
                return;
            case 31:
                RadioPowerSetting powerSetting = new OnOffCommand();
                powerSetting.setPowerByte(((Byte) params.get(1)).byteValue());
                this.settings.put("gps", ((Byte) params.get(1)).byteValue());
                this.activeItems.add(this.activeItems.size() - 3, powerSetting);
                GpsDutyPeriodCommand gpsPeriod = new GpsDutyPeriodCommand();
                this.activeItems.add(this.activeItems.size() - 3, gpsPeriod);
                return;
            case 40:
                RadioPowerSetting nbIotPowerSetting = new OnOffSetting();
                nbIotPowerSetting.setPowerByte(((Byte) params.get(1)).byteValue());
                this.settings.put("nbIoT", ((Byte) params.get(1)).byteValue());
                this.activeItems.add(this.activeItems.size() - 3, nbIotPowerSetting);
                NbiotBasicInfo basicInfo = new NbiotBasicInfo();
                this.activeItems.add(this.activeItems.size() - 3, basicInfo);
                NbiotConfigSetting configSetting = new NbiotConfigSetting();
                this.activeItems.add(this.activeItems.size() - 3, configSetting);
                return;
            default:
                return;
        }
    }

    // Surrounds the changed wireless settings with commands that switch the radio on and, if it was off, back off.
    private void insertWirelessCommands() {
        // First pass: finds the lowest index holding a changed PanId, channel, interval, off-alarm
        // or roaming setting; the region setting is not counted, and index stays -1 when nothing
        // has changed.
        int index;
        boolean hasChanges = false;
        int scanIndex = 0;
        while (true) {
            if (scanIndex >= this.activeItems.size()) {
                index = -1;
                break;
            } else if ((!(this.activeItems.get(scanIndex) instanceof WirelessPanIdSetting) && !(this.activeItems.get(scanIndex) instanceof WirelessChannelSetting) && !(this.activeItems.get(scanIndex) instanceof WirelessInterval) && !(this.activeItems.get(scanIndex) instanceof WirelessOffAlarmSetting) && !(this.activeItems.get(scanIndex) instanceof WirelessRoamingSetting)) || !this.activeItems.get(scanIndex).isChanged()) {
                scanIndex++;
            } else {
                hasChanges = true;
                index = scanIndex;
                break;
            }
        }
        if (hasChanges && index != -1) {
            // pendingItems receives a copy of activeItems taken before any switch command is
            // inserted.
            this.pendingItems.clear();
            this.pendingItems.addAll(this.activeItems);
            // Example: if the first changed setting sits at 40, the switch-on goes to 40, five MAC
            // refresh commands go to 41 through 45, and the changed setting moves to 46.
            RadioPowerSwitch radioOnSwitch = new RadioPowerSwitch();
            radioOnSwitch.setPowerByte(this.settings.get("wireless").byteValue());
            radioOnSwitch.enableRadio();
            this.activeItems.add(index, radioOnSwitch);
            for (int i = 1; i <= 5; i++) {
                BleMacAddress mac = new BleMacAddress();
                mac.requestRefresh();
                this.activeItems.add(index + i, mac);
            }
            // When the stored power says the radio is off, a switch-off is placed right after the
            // last changed wireless setting. That setting is found by scanning backwards over the
            // now longer list, so the position already counts the six inserted commands.
            if (!this.wirelessCommand.getRadioPower()) {
                int insertIndex = -1;
                int i = this.activeItems.size() - 1;
                while (true) {
                    if (i < 0) {
                        break;
                    } else if ((this.activeItems.get(i) instanceof WirelessPanIdSetting) || (this.activeItems.get(i) instanceof WirelessChannelSetting) || (this.activeItems.get(i) instanceof WirelessInterval) || (this.activeItems.get(i) instanceof WirelessOffAlarmSetting) || (this.activeItems.get(i) instanceof WirelessRoamingSetting)) {
                        if (this.activeItems.get(i).isChanged()) {
                            insertIndex = i + 1;
                            break;
                        }
                    }
                    i--;
                }
                // If no changed setting turns up in the backward scan, no switch-off is added.
                if (insertIndex != -1) {
                    RadioPowerSwitch radioOffSwitch = new RadioPowerSwitch();
                    radioOffSwitch.setPowerByte(this.settings.get("wireless").byteValue());
                    radioOffSwitch.disableRadio();
                    this.activeItems.add(insertIndex, radioOffSwitch);
                }
            }
        }
    }

    /**
     * Returns false when there is no reading for that socket index, so an unknown sensor counts as
     * a mismatch.
     */
    private boolean matchSensorId(short id, int sensorIndex) {
        SensorInfo sensorInfo = this.sensorReadings.get(Integer.valueOf(sensorIndex));
        if (sensorInfo == null) {
            return false;
        }
        return sensorInfo.getId() == id;
    }

    /**
     * Reads the summary layout: params[0] is the sensor count n, params[1..n] are sensor indexes
     * and params[n+1..2n] their enabled flags. With n = 2, the indexes sit at 1 and 2 and the
     * flags at 3 and 4. Each sensor gets a fresh SensorInfo and four reads queued in items: id,
     * name, data format and serial number.
     */
    private void buildSensorCommands() {
        ParamList params = this.rootItem.getParams();
        byte count = ((Byte) params.get(0)).byteValue();
        // Readings from an earlier pass are dropped, so only sensors in this summary remain.
        this.sensorReadings.clear();
        for (int i = 0; i < count; i++) {
            int sensorIndex = ((Integer) params.get(i + 1)).intValue();
            SensorInfo mSensorInfo = new SensorInfo();
            mSensorInfo.setIndex(sensorIndex);
            mSensorInfo.setEnable(((Boolean) params.get((i + 1) + count)).booleanValue());
            this.sensorReadings.put(Integer.valueOf(sensorIndex), mSensorInfo);
            SensorIdCommand sensorIdCommand = new SensorIdCommand(sensorIndex);
            this.items.add(sensorIdCommand);
            SensorName nameCommand = new SensorName(sensorIndex);
            this.items.add(nameCommand);
            SensorDataFormatCommand dataFormatCommand = new SensorDataFormatCommand(sensorIndex);
            this.items.add(dataFormatCommand);
            SensorSnCommand snCommand = new SensorSnCommand(sensorIndex);
            this.items.add(snCommand);
        }
        // Queued after all sensor reads. Its reply sets subModuleCount, the number of sub-modules that
        // buildCommandList then asks about one by one.
        SubModuleInfo mSubModuleInfo = new SubModuleInfo((byte) 0);
        this.items.add(mSubModuleInfo);
    }

    /**
     * Runs once, after the last sensor-phase reply, and depends on what those replies stored:
     * subModuleCount, hasO2Sensor, each sensor's format and name, and pendingUnitReads. The order
     * of additions here is the order in which status 4 reads the settings.
     */
    private void buildCommandList() {
        ParamList params = this.rootItem.getParams();
        byte count = ((Byte) params.get(0)).byteValue();
        this.activeItems.clear();
        // Sub-module 0 was read with the sensor queries, so this reads 1 through subModuleCount.
        for (int i = 1; i <= this.subModuleCount; i++) {
            SubModuleInfo mSubModuleInfo = new SubModuleInfo((byte) i);
            this.activeItems.add(mSubModuleInfo);
        }
        if (this.hasO2Sensor) {
            ZeroCalSetting mZeroCalSetting = new ZeroCalSetting();
            this.activeItems.add(mZeroCalSetting);
        }
        // A sensor with no reading gets no parameter request but still gets the bump and
        // calibration date and interval commands.
        for (int i = 0; i < count; i++) {
            int sensorIndex = ((Integer) params.get(i + 1)).intValue();
            SensorInfo sensorInfo = this.sensorReadings.get(Integer.valueOf(sensorIndex));
            SensorParaCommand parameter = new SensorParaCommand(sensorInfo);
            if (sensorInfo != null) {
                // The request bytes are the sensor index first, then the two bytes of the
                // sensor's parameter mask.
                byte[] requestBytes = new byte[3];
                requestBytes[0] = (byte) sensorIndex;
                System.arraycopy(ByteUtils.toBytes(sensorInfo.getFormat().getParamMask()), 0, requestBytes, 1, 2);
                parameter.setRequestBytes(requestBytes);
                this.activeItems.add(parameter);
            }
            BumpDateTime bumpTime = new BumpDateTime(sensorIndex);
            this.activeItems.add(bumpTime);
            BumpIntervalSetting bumpInterval = new BumpIntervalSetting(sensorIndex);
            this.activeItems.add(bumpInterval);
            CalibrationDateCommand calDate = new CalibrationDateCommand(sensorIndex);
            this.activeItems.add(calDate);
            CalibrationIntervalCommand calInterval = new CalibrationIntervalCommand(sensorIndex);
            this.activeItems.add(calInterval);
            // A sensor whose name matches LEL_7 gets a calibration-gas read added to items, not
            // activeItems. This runs just as currentIndex reaches the end of items, so
            // handleSensorResponse then sees a longer items list and stays in status 3 to send
            // these reads first.
            if (sensorInfo.getName().equals(GasSensorType.LEL_7.getName())) {
                Log.d(Log.LogLevel.DEBUG, "MicroRAESetupCommandManager", "CalMearGas sensorIndex:" + sensorIndex);
                CalibrationGas calMEAR = new CalibrationGas(sensorIndex);
                this.items.add(calMEAR);
            }
        }
        SensorMultiCalibration selectCommand = new SensorMultiCalibration();
        // The calibration selection starts from the enabled map kept by the summary command.
        selectCommand.setCalibrationMap(((SensorSummaryCommand) this.rootItem).getEnabledMap());
        this.activeItems.add(selectCommand);
        SensorLogMask sensorLogMask = new SensorLogMask();
        this.activeItems.add(sensorLogMask);
        AlarmInfoSetting alarmInfoSetting = new AlarmInfoSetting();
        this.activeItems.add(alarmInfoSetting);
        ClockInformationSetting clockInformationSetting = new ClockInformationSetting();
        this.activeItems.add(clockInformationSetting);
        LastRuntimeCommand mLastRuntime = new LastRuntimeCommand();
        this.activeItems.add(mLastRuntime);
        LcdContrastCommand mLcdContrast = new LcdContrastCommand();
        this.activeItems.add(mLcdContrast);
        StartModeSetting mStartMode = new StartModeSetting();
        this.activeItems.add(mStartMode);
        SiteUserCommand mSiteUser = new SiteUserCommand();
        this.activeItems.add(mSiteUser);
        UserRightSetting mUserRight = new UserRightSetting();
        this.activeItems.add(mUserRight);
        PasswordSetting mPassword = new PasswordSetting();
        this.activeItems.add(mPassword);
        EnableSetting mEnableSetting = new EnableSetting();
        this.activeItems.add(mEnableSetting);
        AverageTypeSetting mAverageType = new AverageTypeSetting();
        this.activeItems.add(mAverageType);
        BacklightOption mBacklight = new BacklightOption();
        this.activeItems.add(mBacklight);
        AlarmSettings mAlarm = new AlarmSettings();
        this.activeItems.add(mAlarm);
        SecureBeepSetting mSecureBeep = new SecureBeepSetting();
        this.activeItems.add(mSecureBeep);
        // String.compareTo compares character by character, so these two settings are added only
        // when the firmware string sorts at or after "1.16": "1.16" and "1.20" qualify, and "1.15"
        // does not.
        if ("1.16".compareTo(this.session.getFirmwareVersion()) <= 0) {
            TimeoutSetting mTimeout = new TimeoutSetting();
            this.activeItems.add(mTimeout);
            AlarmAcknowledgeSetting mAlarmAcknowledge = new AlarmAcknowledgeSetting();
            this.activeItems.add(mAlarmAcknowledge);
        }
        PolicyFlags policyFlags = new PolicyFlags();
        this.activeItems.add(policyFlags);
        ConfidenceLedSettings mConfidenceLedSettings = new ConfidenceLedSettings();
        this.activeItems.add(mConfidenceLedSettings);
        GlanceMode mGlanceMode = new GlanceMode();
        this.activeItems.add(mGlanceMode);
        GlanceSequence mGlanceSequence = new GlanceSequence();
        this.activeItems.add(mGlanceSequence);
        BlePinSetting mBlePinSetting = new BlePinSetting();
        this.activeItems.add(mBlePinSetting);
        BleMacAddress bleMacAddress = new BleMacAddress();
        this.activeItems.add(bleMacAddress);
        GasTableInfoCommand mGasTableInfo = new GasTableInfoCommand();
        this.activeItems.add(mGasTableInfo);
        // Eight custom gas slots, 0 through 7.
        byte gasIndex = 0;
        while (gasIndex < 8) {
            CustomGasSettings mCustomGasSettings = new CustomGasSettings(gasIndex);
            this.activeItems.add(mCustomGasSettings);
            gasIndex = (byte) (gasIndex + 1);
        }
        BitFlagsCommand logPattern = new BitFlagsCommand();
        this.activeItems.add(logPattern);
        LogTypeCommand logType = new LogTypeCommand();
        this.activeItems.add(logType);
        SensorLogIntervalCommand sensorLogIntervalCommand = new SensorLogIntervalCommand();
        this.activeItems.add(sensorLogIntervalCommand);
        // Two reads for each socket 0 through 3, with second argument 0 and 4. Only the ones with
        // 0 are checked by isReady and validated against sensor ids in handleItemResponse.
        byte socketIndex = 0;
        while (socketIndex < 4) {
            SocketInfoCommand mSocketInfoCommand = new SocketInfoCommand(socketIndex, (byte) 0);
            this.activeItems.add(mSocketInfoCommand);
            SocketInfoCommand mSocketInfoCommand2 = new SocketInfoCommand(socketIndex, (byte) 4);
            this.activeItems.add(mSocketInfoCommand2);
            socketIndex = (byte) (socketIndex + 1);
        }
        // Only glance item 0 is queued here; handleItemResponse appends each later index while the
        // device reports that it exists.
        GlanceItemInfo mGlanceItemInfo = new GlanceItemInfo((byte) 0);
        this.activeItems.add(mGlanceItemInfo);
        // Unit reads go last, so how many there are shifts which entries the size()-3 inserts in
        // handleSubModuleInfo land before.
        this.activeItems.addAll(this.pendingUnitReads);
        this.pendingUnitReads.clear();
    }

    /**
     * Status 6 means the last command has been answered: whatever this reply is,
     * movePendingToActive runs and the manager returns to idle status 0.
     */
    private void resetState(SensorState received) {
        movePendingToActive();
        this.status = 0;
    }

    /**
     * Reply to the version query. In step mode 0 the pass always goes on to read the summary.
     * Otherwise the summary is sent first if it changed; if not, the index is reset to -1 and
     * advanceIndex is tried on items and then activeItems, with status 6 when neither gives a
     * command. A failure reply ends at idle.
     */
    private void handleOpenTransfer(SensorState received) {
        Log.d(Log.LogLevel.DEBUG, "MicroRAESetupCommandManager", "transferCMDDCOpen:" + received + ",type:" + this.stepMode);
        if (received == SensorState.GET_SUCCESS || received == SensorState.SET_SUCCESS) {
            if (this.stepMode == 0) {
                this.status = 2;
            } else if (this.rootItem.isChanged()) {
                this.status = 2;
            } else {
                this.currentIndex = -1;
                if (advanceIndex(this.items)) {
                    this.status = 3;
                } else if (advanceIndex(this.activeItems)) {
                    // Wireless commands are spliced in only when the wireless module is present,
                    // one of the five settings changed and the stored power flag is not set.
                    if (hasWirelessSetting() && hasWirelessChanges() && !this.wirelessCommand.isStoredPower()) {
                        insertWirelessCommands();
                    }
                    this.status = 4;
                } else {
                    this.status = 6;
                }
            }
        } else {
            movePendingToActive();
            this.status = 0;
        }
    }

    /**
     * Reply to a per-sensor read in items. The sensor comes from the first request byte and the
     * reply kind from the write code. Each kind fills one part of that sensor's SensorInfo, and
     * nothing is stored when no reading exists for the index.
     */
    private void handleSensorResponse(SensorState received) {
        if (received != SensorState.GET_SUCCESS && received != SensorState.SET_SUCCESS) {
            movePendingToActive();
            this.status = 0;
            return;
        }
        ParamList params = this.currentItem.getParams();
        byte sensorIndex = this.currentItem.getRequestBytes()[0];
        int commandId = this.currentItem.getWriteCommand().getCmdIndex();
        SensorInfo mSensorInfo = this.sensorReadings.get(Integer.valueOf(sensorIndex));
        if (commandId == CommandCode.SENSOR_ID.getCmdIndex()) {
            // Sensor id arrives low byte first
            int lo = ((Byte) params.get(0)).byteValue() & 255;
            byte hi = ((Byte) params.get(1)).byteValue();
            // Example: bytes 0x34 then 0x12 give 0x1234; masking lo stops a byte such as 0x80 from
            // sign-extending over the high part.
            short sensorId = (short) (lo | (hi << 8));
            if (mSensorInfo != null) {
                mSensorInfo.setID(sensorId);
            }
            if (GasSensorType.isO2Sensor(sensorId)) {
                this.hasO2Sensor = true;
            }
            // Sensors 0 and 1 get no unit read; any other sensor gets one queued for the settings
            // phase.
            if (!(sensorIndex == 0 || sensorIndex == 1)) {
                SensorUnitCommand sensorUnitCommand = new SensorUnitCommand(sensorIndex);
                this.pendingUnitReads.add(sensorUnitCommand);
            }
        } else if (commandId == CommandCode.SENSOR_NAME.getCmdIndex()) {
            String sensorName = (String) params.get(0);
            if (mSensorInfo != null) {
                mSensorInfo.setName(sensorName);
            }
        } else {
            if (commandId == CommandCode.SENSOR_DATA_FORMAT.getCmdIndex()) {
                // The eight reply fields map in order onto the format. The last is the parameter
                // mask that buildCommandList puts into each sensor's parameter request.
                SensorInfo.DataFormat format = new SensorInfo.DataFormat();
                format.setDataLen(((Integer) params.get(0)).intValue());
                format.setDataRange(((Integer) params.get(1)).intValue());
                format.setDecimalPoint(((Integer) params.get(2)).intValue());
                format.setDevideFactor(((Integer) params.get(3)).intValue());
                format.setExtraA(((Integer) params.get(4)).intValue());
                format.setExtraB(((Integer) params.get(5)).intValue());
                format.setDispUnitCode(((Byte) params.get(6)).byteValue());
                format.setParamMask(((Short) params.get(7)).shortValue());
                if (mSensorInfo != null) {
                    mSensorInfo.setFormat(format);
                }
            } else if (commandId == CommandCode.SENSOR_UNIT_GET.getCmdIndex()) {
                byte unitId = ((Byte) params.get(0)).byteValue();
                if (mSensorInfo != null) {
                    mSensorInfo.setUnitID(unitId);
                }
            } else if (commandId == CommandCode.SENSOR_SN_GET.getCmdIndex()) {
                String sensorSN = (String) params.get(0);
                if (mSensorInfo != null) {
                    mSensorInfo.setSN(sensorSN);
                }
            } else if (commandId == CommandCode.GET_SUB_MODULE_INFO.getCmdIndex()) {
                // Sub-module 0's reply gives the number of further sub-modules, which is the upper
                // bound of the loop in buildCommandList.
                this.subModuleCount = ((Byte) params.get(0)).byteValue();
                Log.d(Log.LogLevel.DEBUG, "MicroRAESetupCommandManager", "mModelTotal:" + ((int) this.subModuleCount));
            }
        }
        // After a read the index moves on by one. When it first reaches the end of items, with
        // activeItems still empty, the settings list is built, which can also lengthen items.
        // Status then stays 3 while items remain; otherwise activeItems is walked from 0, or the
        // pass ends at 6 when that list is empty.
        if (received == SensorState.GET_SUCCESS) {
            int i = this.currentIndex + 1;
            this.currentIndex = i;
            if (i == this.items.size() && this.activeItems.size() == 0) {
                buildCommandList();
            }
            if (this.currentIndex < this.items.size()) {
                this.status = 3;
            } else if (this.activeItems.size() > 0) {
                this.currentIndex = 0;
                this.status = 4;
            } else {
                this.currentIndex = 0;
                this.status = 6;
            }
        } else if (advanceIndex(this.items)) {
            this.status = 3;
        } else if (advanceIndex(this.activeItems)) {
            if (hasWirelessSetting() && hasWirelessChanges() && !this.wirelessCommand.isStoredPower()) {
                insertWirelessCommands();
            }
            this.status = 4;
        } else {
            this.status = 6;
        }
    }

    /**
     * Reply to the summary command. A read restarts discovery: both lists and the O2 flag are
     * cleared, the per-sensor reads are rebuilt and sending starts at items[0]. A write moves on
     * as the version-query handler does, and anything else ends at idle.
     */
    private void handleSummaryResponse(SensorState received) {
        if (received == SensorState.GET_SUCCESS) {
            this.items.clear();
            this.activeItems.clear();
            this.hasO2Sensor = false;
            buildSensorCommands();
            this.status = 3;
            this.currentIndex = 0;
        } else if (received == SensorState.SET_SUCCESS) {
            this.currentIndex = -1;
            if (advanceIndex(this.items)) {
                this.status = 3;
            } else if (advanceIndex(this.activeItems)) {
                if (hasWirelessSetting() && hasWirelessChanges() && !this.wirelessCommand.isStoredPower()) {
                    insertWirelessCommands();
                }
                this.status = 4;
            } else {
                this.status = 6;
            }
        } else {
            movePendingToActive();
            this.status = 0;
        }
    }

    /**
     * Reply to a command in activeItems. Sub-module, glance-item and socket reads get extra
     * handling, and every success then advances the walk. GETTING leaves status unchanged, so the
     * same command's next reply is handled here again; any other failure ends at idle.
     */
    private void handleItemResponse(SensorState received) {
        if (received == SensorState.GET_SUCCESS || received == SensorState.SET_SUCCESS) {
            ParamList params = this.currentItem.getParams();
            int commandId = this.currentItem.getWriteCommand().getCmdIndex();
            if (received == SensorState.GET_SUCCESS) {
                if (commandId == CommandCode.GET_SUB_MODULE_INFO.getCmdIndex()) {
                    handleSubModuleInfo(params);
                } else {
                    if (commandId == CommandCode.GLANCE_ITEM_INFO_GET.getCmdIndex()) {
                        byte exist = ((Byte) params.get(0)).byteValue();
                        GlanceItemInfo glance = (GlanceItemInfo) this.currentItem;
                        // A glance item exists only when the first reply byte is 1; reading index
                        // 0 restarts the entries list.
                        if (exist == 1) {
                            if (glance.getItemIndex() == 0) {
                                this.entries.clear();
                            }
                            SettingItem item = new SettingItem();
                            item.setEnabled(glance.isEnabled());
                            item.setName(glance.getItemName());
                            item.setIndex(glance.getItemIndex());
                            this.entries.add(item);
                            // createItem returns null when no command yet exists for the next
                            // glance index, so a new one is appended; on a repeat pass the
                            // existing command is found and nothing is duplicated. The chain stops
                            // at the first index whose reply is not 1.
                            AbstractCalCommand nextGlanceCommand = createItem(CommandCode.GLANCE_ITEM_INFO_GET.getCmdIndex(), (byte) (glance.getItemIndex() + 1));
                            if (nextGlanceCommand == null) {
                                GlanceItemInfo next = new GlanceItemInfo((byte) (glance.getItemIndex() + 1));
                                this.activeItems.add(next);
                            }
                        }
                    } else if (commandId == CommandCode.SOCKET_INFO_GET.getCmdIndex()) {
                        SocketInfoCommand socketInfoCommand = (SocketInfoCommand) this.currentItem;
                        // With second byte 0, the value is checked as a sensor id against the
                        // reading at that socket index; a mismatch, including a missing reading,
                        // resets the value.
                        if (socketInfoCommand.getSocketPort() == 0 && !matchSensorId(socketInfoCommand.getValue(), socketInfoCommand.getSocketIndex())) {
                            Log.d(Log.LogLevel.DEBUG, "MicroRAESetupCommandManager", "correct sensor id value");
                            socketInfoCommand.resetValue();
                        }
                    }
                }
            }
            if (advanceIndex(this.activeItems)) {
                this.status = 4;
            } else {
                this.status = 6;
            }
        } else if (received != SensorState.GETTING) {
            movePendingToActive();
            this.status = 0;
        }
    }

    /**
     * True when any of the five wireless settings, region excluded, has changed; these fields are
     * set only by a type-8 sub-module reply.
     */
    private boolean hasWirelessChanges() {
        return this.panIdSetting.isChanged() || this.channelSetting.isChanged() || this.intervalSetting.isChanged() || this.offAlarmSetting.isChanged() || this.roamingSetting.isChanged();
    }

    @Override
    public SensorState parseResponse(byte[] packet) {
        // The current command parses the packet first, so every handler reads currentItem's
        // already parsed params; in status 0 or 5 the reply is parsed but causes no transition.
        SensorState received = this.currentItem.parseResponse(packet);
        switch (this.status) {
            case 1:
                handleOpenTransfer(received);
                break;
            case 2:
                handleSummaryResponse(received);
                break;
            case 3:
                handleSensorResponse(received);
                break;
            case 4:
                handleItemResponse(received);
                break;
            case 6:
                resetState(received);
                break;
        }
        return received;
    }

    @Override
    public List<AbstractCalCommand> getItemsByIndex(int cmdIndex) {
        return null;
    }

    @Override
    public boolean hasChanges() {
        // Checks the summary command, then items, then activeItems, and returns at the first
        // change found.
        if (this.rootItem != null && this.rootItem.isChanged()) {
            return true;
        }
        for (AbstractCalCommand command : this.items) {
            if (command.isChanged()) {
                return true;
            }
        }
        for (AbstractCalCommand command : this.activeItems) {
            if (command.isChanged()) {
                return true;
            }
        }
        return false;
    }

    /**
     * cmdIndex is ignored: this always appends a serial-number command for the given sensor to the
     * end of activeItems and returns it.
     */
    public AbstractCalCommand addSensorCommand(int cmdIndex, byte sensorIndex) {
        SensorSnCommand sensorSnCommand = new SensorSnCommand(sensorIndex);
        this.activeItems.add(sensorSnCommand);
        return sensorSnCommand;
    }

    @Override
    public AbstractCalCommand findItemByCmd(int cmdIndex) {
        if (this.rootItem.getWriteCommand().getCmdIndex() == cmdIndex) {
            return this.rootItem;
        }
        for (AbstractCalCommand item : this.activeItems) {
            if (item.getWriteCommand().getCmdIndex() == cmdIndex) {
                return item;
            }
        }
        return null;
    }

    @Override
    public AbstractCalCommand createItem(int cmdIndex, byte extraByte) {
        for (AbstractCalCommand command : this.items) {
            byte[] bytes = command.getRequestBytes();
            if (command.getWriteCommand().getCmdIndex() == cmdIndex && extraByte == bytes[0]) {
                return command;
            }
        }
        for (AbstractCalCommand command : this.activeItems) {
            byte[] bytes = command.getRequestBytes();
            if (command.getWriteCommand().getCmdIndex() == cmdIndex && extraByte == bytes[0]) {
                return command;
            }
        }
        return null;
    }

    @Override
    public AbstractCalCommand createItemWithValues(int cmdIndex, byte extraByte, byte extraByte2) {
        // Matches on the first two request bytes, and only among activeItems.
        for (AbstractCalCommand command : this.activeItems) {
            if (command.getWriteCommand().getCmdIndex() == cmdIndex) {
                byte[] bytes = command.getRequestBytes();
                if (bytes[0] == extraByte && bytes[1] == extraByte2) {
                    return command;
                }
            }
        }
        return null;
    }

    @Override
    public AbstractCalCommand findCurrentItem() {
        switch (this.status) {
            case 1:
                byte[] versionPayload = ProtocolManager.getInstance(this.context).buildPayload(ProtocolManager.DEFAULT_VERSION);
                this.lastItem.setPayload(versionPayload);
                this.currentItem = this.lastItem;
                break;
            case 2:
                this.currentItem = this.rootItem;
                break;
            case 3:
                this.currentItem = this.items.get(this.currentIndex);
                break;
            case 4:
                this.currentItem = this.activeItems.get(this.currentIndex);
                break;
            case 5:
            default:
                this.currentItem = null;
                break;
            case 6:
                this.currentItem = null;
                break;
        }
        return this.currentItem;
    }

    @Override
    public int getCount() {
        return this.stepMode;
    }

    @Override
    public boolean isReady() {
        for (Integer num : getSensorReadings().keySet()) {
            int index = num.intValue();
            SensorSnCommand mSensorSnCommand = (SensorSnCommand) createItem(CommandCode.SENSOR_SN_GET.getCmdIndex(), (byte) index);
            if (mSensorSnCommand.isChanged()) {
                return true;
            }
        }
        PolicyFlags mPolicyFlags = (PolicyFlags) findItemByCmd(CommandCode.POLICY_GET.getCmdIndex());
        if (mPolicyFlags.isChanged()) {
            return true;
        }
        BlePinSetting mBlePinSetting = (BlePinSetting) findItemByCmd(CommandCode.BLE_PIN_GET.getCmdIndex());
        if (mBlePinSetting.isChanged()) {
            return true;
        }
        byte i = 0;
        while (i < 4) {
            SocketInfoCommand mSocketInfoCommand = (SocketInfoCommand) createItemWithValues(CommandCode.SOCKET_INFO_GET.getCmdIndex(), i, (byte) 0);
            if (mSocketInfoCommand.isChanged()) {
                return true;
            }
            i = (byte) (i + 1);
        }
        return false;
    }

    @Override
    public boolean isIdle() {
        return this.status == 0;
    }
}
