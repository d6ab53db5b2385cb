/*
 * Runs a gas instrument's read and write configuration session as a state machine keyed by the
 * inherited status field: 1 opens the session, 2 handles the sensor summary, 3 walks the
 * per-sensor command list items, 4 walks the setup command list activeItems, 6 closes, and 0 is
 * idle. Each exchange needs findCurrentItem first, which picks currentItem from status and
 * currentIndex, and then parseResponse, which parses the reply into currentItem and lets a handler
 * move status and index. Replies grow the lists as they arrive: the summary builds the sensor
 * commands, sensor replies fill sensorReadings and add calibration commands, the end of the sensor
 * walk builds the setup list, and sub-module replies insert module-specific commands into it. In
 * write mode the handlers move through the lists with advanceIndex and may insert mesh toggle
 * commands before the setup walk starts.
 */
package com.honeywell.his.ha.dc.c.p.a.settings;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ConfigTaskBase;
import com.honeywell.his.device.command.ParamList;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SettingItem;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.p.a.settings2.VersionQuery;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.ha.dc.command2.GasSensor;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Command manager for AreaRAE instruments
 */
public class AreaRaeSetupCmdManager extends ConfigTaskBase {

    /**
     * Module-specific commands, assigned only in handleSubModuleInfo for the module type that
     * creates them, so each stays null while the instrument reports no such module.
     */
    private DeviceSettings.WirelessDeviceTypeCommand loraCmd;
    /**
     * Created together with the ten remote message slots from a type 24 reply; setEnabled and
     * hasChanges look at it only when it is non-null or enabled.
     */
    private DeviceSettings.ClearRemoteMessagesSetting clearMessagesCmd;
    /**
     * Assigned in buildSetupCommandList and given the collected module names by
     * handleSubModuleInfo for types 24, 34 and 35.
     */
    private DeviceSettings.ModemSelectCommand modemSelectCmd;
    /**
     * Holds the mesh mode from the latest mesh-type sub-module reply; its stored state decides
     * whether mesh commands are inserted and whether an off toggle follows them.
     */
    private DeviceSettings.OptionToggleItem meshCmd;
    /**
     * Read by hasNodeChanged; both are replaced by each mesh-type reply (types 8, 9, 10, 18, 19,
     * 29 or 42).
     */
    private DeviceSettings.MeshPanIdCommand panIdCmd;
    private DeviceSettings.MeshChannelCommand meshChannelCmd;
    private DeviceSettings.MeshRegionCommand meshRegionCmd;
    private DeviceSettings.WirelessIntervalCommand intervalCmd;
    private DeviceSettings.WirelessRadioAlarmCommand radioAlarmCmd;

    /**
     * Create manager for AreaRAE commands
     * @param device target device
     */
    public AreaRaeSetupCmdManager(BaseDevice device) {
        // The same VersionQuery object serves for both the open and the close step;
        // findCurrentItem gives it a different payload for each.
        super(device);
        lastItem = new VersionQuery();
        rootItem = new DeviceSettings.SensorSummaryCommand();
    }

    /**
     * Handle sub-module info response
     *
     * @param params parsed parameters for the sub-module info
     */
    private void handleSubModuleInfo(ParamList params) {
        // Element 0 of the reply is the module type and element 1 is the mode byte that the
        // created toggles and the settings map receive.
        int type = (int) params.get(0);
        switch (type) {
            case 8:
            case 9:
            case 10:
            case 18:
            case 19:
            case 29: {
                DeviceSettings.MeshRegionCommand regionCmd = new DeviceSettings.MeshRegionCommand();
                // Each insert goes three places from the end, ahead of the LastTenGasCommand(8),
                // LastTenGasCommand(9) and GasNameCommand(0) that end the list at that point, and
                // successive inserts keep their call order. For example, with 100 entries the
                // region command goes to 97, the PAN id command to 98, the channel command to 99
                // and the mesh toggle to 100.
                activeItems.add(activeItems.size()-3,regionCmd);
                panIdCmd = new DeviceSettings.MeshPanIdCommand();
                // panIdCmd and meshChannelCmd are reassigned by either mesh module type, so
                // hasNodeChanged checks the commands from the most recent such reply.
                activeItems.add(activeItems.size()-3,panIdCmd);
                meshChannelCmd = new DeviceSettings.MeshChannelCommand();
                activeItems.add(activeItems.size()-3,meshChannelCmd);
                meshCmd = new DeviceSettings.OptionToggleItem();
                meshCmd.setMode((byte) params.get(1));
                settings.put("mesh", (byte) params.get(1));
                activeItems.add(activeItems.size()-3,meshCmd);
                break;
            }
            // A Wi-Fi type module adds a power toggle, MAC and config commands, then ten remote
            // message commands for slots 0 to 9 in that order.
            case 24: {
                DeviceSettings.BaseSetting powerCmd = new DeviceSettings.PowerToggleItem();
                powerCmd.setMode((byte) params.get(1));
                settings.put("Wi-Fi", (byte) params.get(1));
                activeItems.add(activeItems.size()-3,powerCmd);
                DeviceSettings.WifiMac wfCmd = new DeviceSettings.WifiMac();
                activeItems.add(activeItems.size()-3,wfCmd);
                DeviceSettings.WifiConfig wifiCmd = new DeviceSettings.WifiConfig();
                activeItems.add(activeItems.size()-3,wifiCmd);

                // The same ten commands are kept in this list so that clearMessagesCmd can treat
                // them as one group.
                List<DeviceSettings.RemoteMessageCommand> remoteMessageCmds = new ArrayList<>();
                for (int i=0; i<10; i++) {
                    DeviceSettings.RemoteMessageCommand remCmd = new DeviceSettings.RemoteMessageCommand((byte) i);
                    activeItems.add(activeItems.size()-3,remCmd);
                    remoteMessageCmds.add(remCmd);
                }
                // The remote message commands start unmarked. setEnabled later sets the change
                // flag on clearMessagesCmd, which groups all ten slots 0..9.
                enabled = false;
                clearMessagesCmd = new DeviceSettings.ClearRemoteMessagesSetting(remoteMessageCmds);

                // modemSelectCmd is assigned in buildSetupCommandList, which also creates the
                // sub-module queries that lead here, so it is set by this point. It receives the
                // module names collected in settings so far.
                modemSelectCmd.setValueNames(settings);
                break;
            }
            // These module types are only recorded in settings under "ble"; no command is added
            // for them.
            case 30:
            case 33:
            case 38:
            case 41:
                settings.put("ble", (byte) params.get(1));
                break;
            case 31: {
                DeviceSettings.BaseSetting gpsSetting = new DeviceSettings.AlertToggleItem();
                gpsSetting.setMode((byte) params.get(1));
                settings.put("gps", (byte) params.get(1));
                activeItems.add(activeItems.size()-3,gpsSetting);
                break;
            }
            // Types 34 and 35 add an ISM toggle and three calibration and gas table commands, then
            // pass the names gathered so far to modemSelectCmd again.
            case 34:
            case 35: {
                DeviceSettings.BaseSetting ismSetting = new DeviceSettings.ChimeSetting();
                ismSetting.setMode((byte) params.get(1));
                settings.put("ISM", (byte) params.get(1));
                activeItems.add(activeItems.size() - 3, ismSetting);
                DeviceSettings.GasCalibrationCommand calCommand = new DeviceSettings.GasCalibrationCommand();
                activeItems.add(activeItems.size() - 3, calCommand);
                DeviceSettings.CalibrationGetCommand getCommand = new DeviceSettings.CalibrationGetCommand();
                activeItems.add(activeItems.size() - 3, getCommand);
                DeviceSettings.GasTableSetCommand setCommand = new DeviceSettings.GasTableSetCommand();
                activeItems.add(activeItems.size() - 3, setCommand);
                modemSelectCmd.setValueNames(settings);
                break;
            }
            // Type 42 adds the mesh network commands, an interval command, a radio alarm command
            // built with 2, a device type command and a sound toggle, all carrying the reply's
            // mode byte where set.
            case 42: {
                meshRegionCmd = new DeviceSettings.MeshRegionCommand();
                activeItems.add(activeItems.size()-3,meshRegionCmd);
                panIdCmd = new DeviceSettings.MeshPanIdCommand();
                activeItems.add(activeItems.size()-3,panIdCmd);
                meshChannelCmd = new DeviceSettings.MeshChannelCommand();
                activeItems.add(activeItems.size()-3,meshChannelCmd);
                intervalCmd = new DeviceSettings.WirelessIntervalCommand();
                activeItems.add(activeItems.size()-3,intervalCmd);
                radioAlarmCmd = new DeviceSettings.WirelessRadioAlarmCommand(2);
                activeItems.add(activeItems.size()-3,radioAlarmCmd);

                loraCmd = new DeviceSettings.WirelessDeviceTypeCommand();
                loraCmd.setMode((byte) params.get(1));
                activeItems.add(activeItems.size()-3,loraCmd);
                DeviceSettings.BaseSetting loraSetting = new DeviceSettings.SoundToggleItem();
                loraSetting.setMode((byte) params.get(1));
                settings.put("lora", (byte) params.get(1));
                activeItems.add(activeItems.size()-3,loraSetting);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Insert mesh settings if needed
     */
    private void insertMeshCommands() {
        // Finds the first PAN id or channel command marked changed; if there is none, the list is
        // left as it is.
        int insertIndex = -1;
        boolean insertRequired = false;
        int i;
        for (i = 0; i < activeItems.size(); i++) {
            if (activeItems.get(i) instanceof DeviceSettings.MeshPanIdCommand ||
                activeItems.get(i) instanceof DeviceSettings.MeshChannelCommand) {
                if (activeItems.get(i).isChanged()) {
                    insertRequired = true;
                    insertIndex = i;
                    break;
                }
            }
        }
        if (insertRequired && insertIndex != -1) {
            // The copy in pendingItems is taken before anything is inserted, so it holds the setup
            // list without the mesh on and off commands.
            pendingItems.clear();
            pendingItems.addAll(activeItems);
            // The mode comes from the "mesh" entry that a mesh-type sub-module reply put into
            // settings.
            DeviceSettings.OptionToggleItem opt = new DeviceSettings.OptionToggleItem();
            opt.setMode(settings.get("mesh").byteValue());
            opt.turnOn();
            activeItems.add(insertIndex, opt);
            // Five delayed BLE MAC commands follow the on toggle. If the first changed mesh
            // command was at index 40, the toggle goes to 40, the five MAC commands to 41 to 45,
            // and that mesh command moves to 46.
            for (i = 1; i <= 5; i++) {
                DeviceSettings.BleMacCommand bleCmd = new DeviceSettings.BleMacCommand();
                bleCmd.enableDelay();
                activeItems.add(insertIndex+i, bleCmd);
            }
            // When the stored mesh state is off, mesh is turned off again right after the last
            // changed PAN id or channel command, found by scanning backwards through the list that
            // already holds the inserts. Continuing the example, a changed channel command at 47
            // puts the off toggle at 48.
            if (!meshCmd.isOn()) {
                int closeIndex = -1;
                for (i = activeItems.size()-1; i >= 0; i--) {
                    if (activeItems.get(i) instanceof DeviceSettings.MeshPanIdCommand ||
                        activeItems.get(i) instanceof DeviceSettings.MeshChannelCommand) {
                        if (activeItems.get(i).isChanged()) {
                            closeIndex = i+1;
                            break;
                        }
                    }
                }
                if (closeIndex != -1) {
                    DeviceSettings.OptionToggleItem toggle = new DeviceSettings.OptionToggleItem();
                    toggle.setMode(settings.get("mesh").byteValue());
                    toggle.turnOff();
                    activeItems.add(closeIndex, toggle);
                }
            }
        }
    }

    /**
     * Determine if mesh node changed
     *
     * @return true if mesh node changed, otherwise false
     */
    private boolean hasNodeChanged() {
        // True when either the PAN id or the channel command carries a pending change.
        return panIdCmd.isChanged() || meshChannelCmd.isChanged();
    }

    /**
     * Build sensor commands for items
     */
    private void buildSensorCommands() {
        // The summary reply lays out its values as the sensor count n, then n sensor indexes, then
        // n enable flags. With n equal to 2, elements 1 and 2 are indexes and elements 3 and 4 are
        // the matching flags.
        ParamList params = rootItem.getParams();
        byte sensorCount = (Byte)params.get(0);
        int i, idx;
        sensorReadings.clear();
        // Each sensor gets an entry in sensorReadings and four query commands: id, name, data
        // format and serial number. A count of 0 leaves only the sub-module query, so items then
        // holds one command.
        for ( i = 0; i < sensorCount; i++ ) {
            idx = (int)params.get(1+i);
            SensorInfo si = new SensorInfo();
            si.setIndex(idx);
            si.setEnable((boolean) params.get(1+i+sensorCount));
            sensorReadings.put(idx, si);
            DeviceSettings.SensorId sensorIdCmd = new DeviceSettings.SensorId(idx);
            items.add(sensorIdCmd);
            DeviceSettings.SensorName sensorName = new DeviceSettings.SensorName(idx);
            items.add(sensorName);
            DeviceSettings.SensorDataFormat sensorDataFormat = new DeviceSettings.SensorDataFormat(idx);
            items.add(sensorDataFormat);
            DeviceSettings.SensorSerial sensorSerial = new DeviceSettings.SensorSerial(idx);
            items.add(sensorSerial);
        }
        // This is queried last in the sensor walk. Its reply sets subModuleCount to the module count, which
        // buildSetupCommandList uses to add one query per module.
        DeviceSettings.SubModuleInfoCommand subModuleQuery = new DeviceSettings.SubModuleInfoCommand((byte)0);
        items.add(subModuleQuery);
    }

    /**
     * Build the list of setup commands for this instrument.
     */
    private void buildSetupCommandList() {
        byte i;

        // The setup list starts from a display command that shares the sensorReadings map filled
        // during the sensor walk.
        activeItems.clear();
        activeItems.add(new DeviceSettings.SensorDisplayCommand(sensorReadings));
        // There is one query for each module index from 1 to subModuleCount. With a count of 0 no module is
        // queried.
        for (i = 1; i<=subModuleCount; i++){
            DeviceSettings.SubModuleInfoCommand si = new DeviceSettings.SubModuleInfoCommand(i);
            activeItems.add(si);
        }
        // The sensor indexes are read again from the summary reply in the same order as in
        // buildSensorCommands.
        ParamList params = rootItem.getParams();
        byte sensorCount = (byte)params.get(0);
        int j;
        for (i = 0; i < sensorCount; i++) {
            j = (int)params.get(1+i);

            // The SensorInfo holds the id, name, format and serial number that the sensor walk
            // stored. Its format supplies the parameter mask used in the request bytes.
            SensorInfo si = sensorReadings.get(j);
            if (si != null) {
                AbstractCalCommand paramCmd = new DeviceSettings.SensorParaCommand(si);
                // The request bytes are set to the sensor index followed by the first two bytes
                // that ByteUtils.toBytes returns for the format code. createItem and the response
                // handlers read element 0 as the sensor index.
                byte[] requestBytes = new byte[3];
                requestBytes[0] = (byte)j;
                System.arraycopy(ByteUtils.toBytes(si.getFormat().getParamMask()), 0, requestBytes, 1, 2);
                paramCmd.setRequestBytes(requestBytes);
                activeItems.add(paramCmd);

                AbstractCalCommand sd = new DeviceSettings.SensorBumpDataCommand(j);
                activeItems.add(sd);
                sd = new DeviceSettings.SensorBumpIntervalCommand(j);
                activeItems.add(sd);
                sd = new DeviceSettings.SensorCalibrationCommand(j);
                activeItems.add(sd);
                sd = new DeviceSettings.AutoRangeCommand(j);
                activeItems.add(sd);
                sd = new DeviceSettings.SensorCalibrationIntervalCommand(j);
                activeItems.add(sd);

                // The three-point calibration command is added only for sensors whose id, stored
                // from the SENSOR_ID reply, is a PID sensor.
                if (GasSensor.isPidSensor((short)si.getId())) {
                    sd = new DeviceSettings.CalTypeThreePoint((byte)j);
                    activeItems.add(sd);
                }
            }
            if (si.getFormat() != null && si.getFormat().isParamEnabled()) {
                // Load CalMeasGas data if it follows sensor parameter data
                Log.d(Log.LogLevel.DEBUG, "AreaRAESetupCmdManager", "CalMearGas sensorIndex:" + j);
                // This is appended to items, not activeItems. Because the setup list is built just
                // as the sensor walk reaches the end of items, these additions let the sensor walk
                // continue with them.
                DeviceSettings.CalMeasGasCommand calMeas = new DeviceSettings.CalMeasGasCommand(j);
                items.add(calMeas);
            }

        }

        // The multi-calibration command is limited to the sensors in the summary's sensor map.
        DeviceSettings.SensorMultiCalibrationCommand msc = new DeviceSettings.SensorMultiCalibrationCommand();
        msc.setEnabledFilter(((DeviceSettings.SensorSummaryCommand)rootItem).getSensorMap());

        activeItems.add(msc);

        DeviceSettings.ClockInfoCommand setupClockInfo = new DeviceSettings.ClockInfoCommand();
        activeItems.add(setupClockInfo);

        DeviceSettings.DateFormatSetting dateFormatItem = new DeviceSettings.DateFormatSetting();
        activeItems.add(dateFormatItem);
        DeviceSettings.TimeFormatSetting timeFormatItem = new DeviceSettings.TimeFormatSetting();
        activeItems.add(timeFormatItem);
        DeviceSettings.LanguageListSetting languageItem = new DeviceSettings.LanguageListSetting();
        activeItems.add(languageItem);
        DeviceSettings.LanguageIndexSetting languageIndexItem = new DeviceSettings.LanguageIndexSetting();
        activeItems.add(languageIndexItem);
        DeviceSettings.LcdContrastSetting lcdContrastItem = new DeviceSettings.LcdContrastSetting();
        activeItems.add(lcdContrastItem);
        DeviceSettings.ActionSetting actionSettingsItem = new DeviceSettings.ActionSetting();
        activeItems.add(actionSettingsItem);
        DeviceSettings.ComfortBeepSetting comfortBeepItem = new DeviceSettings.ComfortBeepSetting();
        activeItems.add(comfortBeepItem);

        DeviceSettings.StartModeSetting startModeItem = new DeviceSettings.StartModeSetting();
        activeItems.add(startModeItem);
        DeviceSettings.UserModeSetting userModeItem = new DeviceSettings.UserModeSetting();
        activeItems.add(userModeItem);
        DeviceSettings.SiteUserSetting siteUserItem = new DeviceSettings.SiteUserSetting();
        activeItems.add(siteUserItem);

        DeviceSettings.PasswordSetting passwordItem = new DeviceSettings.PasswordSetting();
        activeItems.add(passwordItem);
        DeviceSettings.PolicyCommand policyCommand = new DeviceSettings.PolicyCommand();
        activeItems.add(policyCommand);
        DeviceSettings.AverageTypeCommand averageTypeItem = new DeviceSettings.AverageTypeCommand();
        activeItems.add(averageTypeItem);
        DeviceSettings.PowerZeroCommand powerZeroItem = new DeviceSettings.PowerZeroCommand();
        activeItems.add(powerZeroItem);
        DeviceSettings.SecureInPlaceCommand secureInPlaceItem = new DeviceSettings.SecureInPlaceCommand();

        activeItems.add(secureInPlaceItem);
        DeviceSettings.RelayOptionCommand relayOptionCommand = new DeviceSettings.RelayOptionCommand();
        activeItems.add(relayOptionCommand);
        DeviceSettings.GasSettingCommand gasSettingCommand = new DeviceSettings.GasSettingCommand();
        activeItems.add(gasSettingCommand);
        DeviceSettings.GlanceSequenceCommand glanceSequenceCommand = new DeviceSettings.GlanceSequenceCommand();
        activeItems.add(glanceSequenceCommand);

        // The modem command is created here so that sub-module replies, which arrive later in the
        // setup walk, can give it value names.
        modemSelectCmd = new DeviceSettings.ModemSelectCommand();
        activeItems.add(modemSelectCmd);

        DeviceSettings.BlePinCommand blePinCmd = new DeviceSettings.BlePinCommand();
        activeItems.add(blePinCmd);
        DeviceSettings.BleMacCommand bleMacCmd = new DeviceSettings.BleMacCommand();
        activeItems.add(bleMacCmd);

        DeviceSettings.DataTypeSetting dataTypeSetting = new DeviceSettings.DataTypeSetting();
        activeItems.add(dataTypeSetting);
        DeviceSettings.LogTypeSetting logTypeSetting = new DeviceSettings.LogTypeSetting();
        activeItems.add(logTypeSetting);
        DeviceSettings.SensorLogIntervalSetting logIntervalSetting = new DeviceSettings.SensorLogIntervalSetting();
        activeItems.add(logIntervalSetting);
        DeviceSettings.SensorLogMapSetting logMapSetting = new DeviceSettings.SensorLogMapSetting(((DeviceSettings.SensorSummaryCommand)rootItem).getSensorMask());
        activeItems.add(logMapSetting);

        DeviceSettings.GasTableInfoCommand gasTableInfoCommand = new DeviceSettings.GasTableInfoCommand();
        activeItems.add(gasTableInfoCommand);

        // Eight custom gas, ten user gas and ten last-gas commands follow, by index 0 to 7 and 0
        // to 9.
        for ( i = 0; i<8;i++){
            DeviceSettings.CustomGasCommand customGasCommand = new DeviceSettings.CustomGasCommand(i);
            activeItems.add(customGasCommand);
        }
        for (i = 0; i<10; i++){
            DeviceSettings.MyGasCommand myGasCommand = new DeviceSettings.MyGasCommand(i);
            activeItems.add(myGasCommand);
        }
        for (i = 0; i<10; i++){
            DeviceSettings.LastTenGasCommand lastTenGasCommand = new DeviceSettings.LastTenGasCommand(i);
            activeItems.add(lastTenGasCommand);
        }

        // The gas name chain starts at item 0. handleGlanceItemResponse appends the next item
        // while the instrument reports more names.
        DeviceSettings.GasNameCommand gn = new DeviceSettings.GasNameCommand((byte)0);
        activeItems.add(gn);

    }

    /**
     * Finish the configuration after the close command
     *
     * @param rt of response parser
     */
    private void movePendingToActive(SensorState rt) {
        // Used for the close reply: whatever the reply state, the session ends and the manager
        // becomes idle.
        movePendingToActive();
        status = 0;
    }

    /**
     * Handle the DC open response
     *
     * @param rt of response parser
     */
    private void handleDcOpenResponse(SensorState rt) {
        Log.d(Log.LogLevel.DEBUG, "AreaRAESetupCmdManager", "transferCMDDCOpen:" + rt + ",type:" + stepMode);
        // Any state other than a get or set success abandons the session through
        // movePendingToActive and goes idle.
        if (rt == SensorState.GET_SUCCESS || rt == SensorState.SET_SUCCESS) {
            // stepMode 0 is a read, which starts by fetching the sensor summary.
            if (stepMode == 0) {
                Log.d(Log.LogLevel.ERROR, "mtag", "transferCMDDCOpen: mCurrentType = SETUP_TYPE_GET");
                status = 2;
            } else if (rootItem.isChanged()) {
                status = 2;
            } else {
                // currentIndex starts at -1 so that advanceIndex begins its search at the first
                // entry, trying the sensor list first, then the setup list, then the close step.
                currentIndex = -1;
                if (advanceIndex(items)) {
                    Log.d(Log.LogLevel.ERROR, "mtagg", "transferCMDDCOpen: 会进来这里吗？？？");
                    status = 3;
                } else if (advanceIndex(activeItems)) {
                    // Mesh commands are inserted only as the walk enters the setup list.
                    // hasMeshSetting() is evaluated first, and && stops there when it is false,
                    // before hasNodeChanged() reads panIdCmd and meshChannelCmd.
                    if (hasMeshSetting() && hasNodeChanged() && !meshCmd.readStoredState()) {
                        insertMeshCommands();
                    }
                    status = 4;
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
     * Process the next item from the list of sensors, or proceed
     *   if all sensors update or the update failed for any sensor
     *
     * @param rt of response parser
     */
    private void handleSensorResponse(SensorState rt) {
        // Get and set successes both pass through the reply decoding below; only a get then moves
        // on by one item, while a set uses advanceIndex.
        if (rt == SensorState.GET_SUCCESS || rt == SensorState.SET_SUCCESS) {
            boolean getSuccess = rt == SensorState.GET_SUCCESS;
            ParamList params = currentItem.getParams();
            if (currentItem.getRequestBytes() != null) {
                if (currentItem.getRequestBytes().length >= 1) {
                    // Byte 0 of the request is the sensor index used to look up the SensorInfo.
                    // For the sub-module query in items it is 0, and that branch does not use the
                    // SensorInfo.
                    byte sensorIndex = currentItem.getRequestBytes()[0];
                    SensorInfo si;
                    int cmdIndex = currentItem.getWriteCommand().getCmdIndex();
                    si = sensorReadings.get((int) sensorIndex);
                    if (cmdIndex == CommandType.SENSOR_ID.getCmdIndex()) {
                        byte lowByte = (byte)params.get(0);
                        byte highByte = (byte)params.get(1);
                        // The id is little-endian. With low byte 0x9A and high byte 0x12 the
                        // result is 0x129A. The 0xff mask stops the negative low byte from
                        // sign-extending over the high byte.
                        short sensorId = (short)((highByte << 8) | (lowByte&0xff));
                        if (si != null) {
                            si.setID(sensorId);
                            GasSensor gs = GasSensor.fromPRGValue(sensorId);
                            // Sensors with a calibration reference get one reference index query
                            // and eight reference queries, 0 to 7, appended to items, so the same
                            // sensor walk reaches them later.
                            if (gs.hasCalReference()) {
                                DeviceSettings.CalReferenceIndex cri = new DeviceSettings.CalReferenceIndex(sensorIndex);
                                items.add(cri);
                                for (short i = 0; i < 8; i++) {
                                    DeviceSettings.CalReference sri = new DeviceSettings.CalReference(sensorIndex,(byte)i);
                                    items.add(sri);
                                }
                            }
                            // HF and HCl sensors get a cross-calibration command built from the
                            // raw id bytes.
                            if (gs.isHf() || gs.isHCl()) {
                                DeviceSettings.SensorCrossCalibration scr = new DeviceSettings.SensorCrossCalibration(sensorIndex, lowByte, highByte);
                                items.add(scr);
                            }
                        }

                    } else if (cmdIndex == CommandType.SENSOR_NAME.getCmdIndex()) {
                        String name = (String)params.get(0);
                        if (si != null) {
                            si.setName(name);
                        }
                    } else if (cmdIndex == CommandType.SENSOR_DATA_FORMAT.getCmdIndex()) {
                        SensorInfo.DataFormat df = new SensorInfo.DataFormat();
                        df.setDataLen((int)params.get(0));
                        df.setDataRange((int)params.get(1));
                        df.setDecimalPoint((int)params.get(2));
                        df.setDevideFactor((int)params.get(3));
                        df.setExtraA((int)params.get(4));
                        df.setExtraB((int)params.get(5));
                        df.setDispUnitCode((byte)params.get(6));
                        df.setParamMask((short)params.get(7));
                        if (si != null) {
                            si.setFormat(df);
                        }
                    } else if (cmdIndex == CommandType.SENSOR_SN_GET.getCmdIndex()) {
                        String snNumber = (String)params.get(0);
                        if (si != null) {
                            si.setSN(snNumber);
                        }

                    } else if (cmdIndex == CommandType.GET_SUB_MODULE_INFO.getCmdIndex()) {
                        // Only the reply to the query in items, index 0, arrives here. Module
                        // queries 1 to n in the setup list are handled by
                        // handleGlanceItemResponse.
                        this.subModuleCount = (byte) params.get(0);
                        Log.d(Log.LogLevel.DEBUG, "AreaRAESetupCmdManager", "mModelTotal:" + this.subModuleCount);
                    }
                }
            }
            // A read simply steps to the next item. For two sensors items holds 9 commands. After
            // the ninth reply currentIndex is 9, the setup list is built, and if one sensor adds a
            // CalMeasGas command items grows to 10, so status stays 3 and index 9 runs next.
            if (getSuccess) {
                currentIndex++;
                if (currentIndex == items.size()  && activeItems.size() == 0) {
                    buildSetupCommandList();
                }
                // Once the sensor list is done, the setup list starts at index 0 if it has
                // entries, and otherwise the session closes.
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
                Log.d(Log.LogLevel.ERROR, "mtagg", "transferCMDSensor: mCurCommandIndex = " + currentIndex);

                if(currentIndex == ((DeviceSettings.SensorSummaryCommand) rootItem).getSensorMap().size()-1) {
                    items.get(currentIndex);
                }

                // A write moves to the next entry that advanceIndex picks, checks the mesh
                // condition when the walk enters the setup list, and closes when neither list has
                // an entry left.
                if (advanceIndex(items)) {
                    status = 3;
                } else if (advanceIndex(activeItems)) {
                    if (hasMeshSetting() && hasNodeChanged() && !meshCmd.readStoredState()) {
                        insertMeshCommands();
                    }
                    status = 4;
                } else {
                    status = 6;
                }
            }
        } else if (rt == SensorState.GETTING || rt == SensorState.SETTING){
        } else {
            // GETTING and SETTING leave status and index as they are, so the same command stays
            // current. Any other state abandons the session.
            movePendingToActive();
            status = 0;
        }
    }

    /**
     * Process the sensor summary response, build sensor commands list
     *   if this is a get, and proceed to sensor commands if this is a
     *   set and all sensors updated
     *
     * @param rt of response parser
     */
    private void handleSensorSummaryResponse(SensorState rt) {
        // A read of the summary rebuilds both lists from scratch, so a repeated read does not keep
        // commands from an earlier session.
        if (rt == SensorState.GET_SUCCESS) {
            items.clear();
            activeItems.clear();
            buildSensorCommands();
            status = 3;
            currentIndex = 0;
        } else if (rt == SensorState.SET_SUCCESS) {
            Log.d(Log.LogLevel.ERROR, "mtagg", "transferCMDSensorSummary: set的时候！！！");
            // While the summary still shows a change, status stays 2 and the next findCurrentItem
            // returns the summary again.
            if (rootItem.isChanged()) {
                return;
            } else {
                currentIndex = -1;
            }
            if (advanceIndex(items)) {
                status = 3;
            } else if (advanceIndex(activeItems)) {
                if (hasMeshSetting() && hasNodeChanged() && !meshCmd.readStoredState()) {
                    insertMeshCommands();
                }
                status = 4;
            } else {
                status = 6;
            }
        } else {
            movePendingToActive();
            status = 0;
        }
    }

    /**
     * Handle a response to a command of the setup command list
     *
     * @param rt of response parser
     */
    private void handleGlanceItemResponse(SensorState rt) {
        // Sub-module and gas name replies are acted on only for gets. Both gets and sets then move
        // through the setup list with advanceIndex.
        if (rt == SensorState.GET_SUCCESS || rt == SensorState.SET_SUCCESS) {
            ParamList params = currentItem.getParams();

            int cmdIndex = currentItem.getWriteCommand().getCmdIndex();
            if (rt == SensorState.GET_SUCCESS) {
                if (cmdIndex == CommandType.GET_SUB_MODULE_INFO.getCmdIndex()) {
                    handleSubModuleInfo(params);
                } else if (cmdIndex == CommandType.GLANCE_ITEM_INFO_GET.getCmdIndex()) {

                    // Element 0 equal to 1 means one more gas name item was returned; any other
                    // value stops the chain because no next command is added.
                    byte number = (byte) params.get(0);
                    if (number == 1) {
                        DeviceSettings.GasNameCommand item = (DeviceSettings.GasNameCommand) currentItem;
                        // Item 0 marks a fresh pass, so the collected entries are cleared before
                        // the first one is added.
                        if (item.getItemId() == 0) {
                            entries.clear();
                        }
                        SettingItem entry = new SettingItem();
                        entry.setEnabled(item.isEnabled());
                        entry.setName(item.getItemName());
                        entry.setIndex(item.getItemId());
                        entries.add(entry);

                        // createItem only looks up an existing command with the next id. If none
                        // exists, a new one is appended at the end, so replies with 1 for items 0
                        // and 1 add commands 1 and 2, and the walk then reaches them.
                        AbstractCalCommand nextItem = createItem(CommandType.GLANCE_ITEM_INFO_GET.getCmdIndex(), (byte) (item.getItemId() + 1));
                        if (nextItem == null) {
                            DeviceSettings.GasNameCommand setupGasNameCommand;
                            setupGasNameCommand = new DeviceSettings.GasNameCommand((byte) (item.getItemId() + 1));
                            activeItems.add(setupGasNameCommand);
                        }
                    }
                }
            }
            if (advanceIndex(activeItems)) {
                status = 4;
            } else {
                status = 6;
            }
        } else if (rt == SensorState.GETTING || rt == SensorState.SETTING) {
        } else {
            // GETTING and SETTING keep the current command. Other states end the session.
            movePendingToActive();
            status = 0;
        }
    }

    /**
     * Parse a received response. This also manages the command list
     *   and updates the status, when appropriate
     *
     * @param serialData data packet of response to parse
     */
    @Override
    public SensorState parseResponse(byte[] serialData) {
        // The reply is parsed into currentItem before any handler runs, so findCurrentItem must
        // have set currentItem for the present status.
        SensorState rt = currentItem.parseResponse(serialData);
        switch (status) {
            case 1: // DC open
                Log.d(Log.LogLevel.ERROR, "mtag", "parseBleCmdResponseData: SETUP_COMMAND_STATUS_DC_OPEN");

                handleDcOpenResponse(rt);
                break;
            case 2: // sensor summary

                handleSensorSummaryResponse(rt);
                break;
            case 3: // sensor commands

                handleSensorResponse(rt);
                break;
            case 4: // setup command list
                handleGlanceItemResponse(rt);
                break;
            case 6: // close
                // The close reply resets status to 0 whatever its state; control then reaches the
                // default break.
                movePendingToActive(rt);
            default:
                break;
        }
        return rt;
    }


    @Override
    public void stopConfiguration() {
        // Only the status is reset; the command lists and indexes are kept.
        status = 0;
    }

    /*
     * Checks whether the summary or any command
     * has a changed value
     * @return true if it has changed, false otherwise
     */
    @Override
    public boolean hasChanges() {
        // Checks the summary first, then the sensor list, then the setup list, and returns at the
        // first changed command.
        if (rootItem != null && rootItem.isChanged()) {
            Log.d(Log.LogLevel.ERROR, "mtagg", "valueHasChanged: mSensorSummary.getValueChanged() = true");
            return true;
        }
        for (AbstractCalCommand command : items) {
            if (command.isChanged()) {
                Log.d(Log.LogLevel.ERROR, "mtagg", "valueHasChanged: mSensorCMDList mode.getValueChanged() = " + command);
                return true;
            }
        }
        // Besides checking, this inserts clearMessagesCmd three places from the end of the setup
        // list once enabled is set. The contains check keeps it from being inserted twice.
        if (enabled && activeItems.size() >= 3 && !activeItems.contains(clearMessagesCmd)) {
            activeItems.add(activeItems.size() - 3, clearMessagesCmd);
        }
        for (AbstractCalCommand command : activeItems) {
            if (command.isChanged()) {
                Log.d(Log.LogLevel.ERROR, "mtagg", "valueHasChanged: mSetupCMDList mode.getValueChanged() = " + command);
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount(){
        // Reports the step mode, where 0 means a read session.
        return stepMode;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // clearMessagesCmd exists only after a Wi-Fi type module reply. Before that, only the base
        // flag changes.
        super.setEnabled(enabled);
            if (clearMessagesCmd != null)
                clearMessagesCmd.setChanged(enabled);
    }

    @Override
    public boolean isReady() {
        // Each lookup returns the first command with that command index. The result is true as
        // soon as the relay option, BLE PIN or policy command is changed.
        DeviceSettings.RelayOptionCommand relayOptionCommand = (DeviceSettings.RelayOptionCommand) findItemByCmd(CommandType.RELAY_OPT_GET.getCmdIndex());
        if (relayOptionCommand.isChanged()){
            return true;
        }

        DeviceSettings.BlePinCommand blePinCommand = (DeviceSettings.BlePinCommand) findItemByCmd(CommandType.BLE_PIN_GET.getCmdIndex());
        if (blePinCommand.isChanged()){
            return true;
        }

        DeviceSettings.PolicyCommand policyCommand = (DeviceSettings.PolicyCommand) findItemByCmd(CommandType.POLICY_GET.getCmdIndex());
        if (policyCommand.isChanged()){
            return true;
        }
        return false;
    }

    @Override
    public boolean isIdle() {
        // The manager is idle only in status 0, which start-up code, failures, the close reply and
        // stopConfiguration leave behind.
        return status == 0;
    }

    @Override
    public void runExtraTask(int taskId) {
    }

    @Override
    public List<AbstractCalCommand> getItemsByIndex(int cmd) {
        // Lookup by index is not supported here and returns null.
        return null;
    }

    @Override
    public AbstractCalCommand findItemByCmd(int cmd) {
        // Searches the summary, then the sensor list, then the setup list. Where several commands
        // share a command index, such as the per-sensor queries, the first one in that order is
        // returned.
        if(rootItem.getWriteCommand().getCmdIndex() == cmd) {
            return rootItem;
        }
        for (AbstractCalCommand item: items){
            if (item.getWriteCommand().getCmdIndex() == cmd){
                return item;
            }
        }
        for (AbstractCalCommand item: activeItems){
            if (item.getWriteCommand().getCmdIndex() == cmd){
                return item;
            }
        }
        return null;
    }

    /**
     * This only looks commands up and never creates one. Entries whose request bytes are null are
     * skipped, and null is returned when nothing matches.
     */
    @Override
    public AbstractCalCommand createItem(int cmd, byte index) {

        for (AbstractCalCommand item: items){
            byte[] data = item.getRequestBytes();
            if (data != null && item.getWriteCommand().getCmdIndex() == cmd && index == data[0]){
                return item;
            }
        }
        for (AbstractCalCommand item: activeItems){
            byte[] data = item.getRequestBytes();
            if (data != null && item.getWriteCommand().getCmdIndex() == cmd && index == data[0]){
                return item;
            }
        }
        return null;
    }

    /**
     * This matches on the command index and the first two request bytes. It searches activeItems
     * before items, the reverse of createItem.
     */
    @Override
    public AbstractCalCommand createItemWithValues(int cmdIndex, byte index, byte parameter) {
        byte[] data;
        // Commands with a matching index must have at least two request bytes, since bytes 0 and 1
        // are compared with index and parameter.
        for (AbstractCalCommand item: activeItems){
            if(item.getWriteCommand().getCmdIndex() == cmdIndex){
                data = item.getRequestBytes();
                if (data[0] == index && data[1] == parameter){
                    return item;
                }
            }
        }
        for (AbstractCalCommand item: items){
            if(item.getWriteCommand().getCmdIndex() == cmdIndex){
                data = item.getRequestBytes();
                if (data[0] == index && data[1] == parameter){
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public AbstractCalCommand findCurrentItem() {
        // Status 5 and every other value not listed give no current item.
        switch (status) {
            case 1: // DC open
                // The open and close steps both use lastItem; only the payload built by
                // ProtocolManager differs, the default version here and flags at close.
                byte[] payload = ProtocolManager.getInstance(context).buildPayload(ProtocolManager.DEFAULT_VERSION);
                lastItem.setPayload(payload);
                currentItem = lastItem;
                break;
            case 2: // sensor summary
                currentItem = rootItem;
                break;
            case 3: // sensor commands
                // currentIndex must be within the list that the status selects; the handlers reset
                // it to 0, or advance it, each time status changes to 3 or 4.
                currentItem = items.get(currentIndex);
                break;
            case 4: // setup command list
                currentItem = activeItems.get(currentIndex);
                break;
            case 6: // close
                byte[] postFix = ProtocolManager.getInstance(context).buildPayload(ProtocolManager.flags);
                lastItem.setPayload(postFix);
                currentItem = lastItem;
                break;

            default:
                currentItem = null;
                break;
        }
        return currentItem;
    }

}
