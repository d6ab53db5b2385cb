/*
 * Runs a multi-step configuration session with a device as a state machine driven by the inherited
 * status: 1 opens the transfer, 2 reads or writes the sensor summary in rootItem, 3 walks the
 * per-sensor queries in items, 4 walks the setting and module queries in activeItems, 6 finishes,
 * and 0 is idle. findCurrentItem supplies the command for the current status. parseResponse lets
 * that command decode the reply and then passes control to a handler that moves currentIndex and
 * status on. Once the per-sensor queries are used up, buildCommandQueue builds the settings queue
 * from the sensor readings, the module count and the gathered extra commands. Module and glance
 * replies can insert more commands into that queue while it runs.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.app.setup.view.microrae.SettingItem;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.c.device.model.GasSensor;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ConfigTaskBase;
import com.honeywell.his.device.command.ParamList;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.c.p.a.settings2.SocketInfoCommand;
import com.honeywell.his.ha.dc.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MultiRaeSetupCommandManager extends ConfigTaskBase {
    /**
     * Holds the gas unit queries gathered from sensor ID replies; buildCommandQueue appends them
     * to the end of activeItems and then empties the list.
     */
    private List<AbstractCalCommand> extraCommands = new ArrayList<>();
    /**
     * Reset to false for every new sensor summary; while true, buildCommandQueue queues a power
     * switch setting right after the module queries.
     */
    private boolean hasExtraModule = false;

    /**
     * lastItem carries the open-transfer payload during status 1, and rootItem is the sensor
     * summary used during status 2.
     */
    public MultiRaeSetupCommandManager(BaseDevice bd) {
        super(bd);
        lastItem = new ByteSetting();
        rootItem = new SensorSummaryCommand();
    }

    /**
     * Parameter 0 is the module code and parameter 1 a power byte, which is both applied to the
     * new setting and stored in settings. GPS and Wi-Fi items go in three places before the end of
     * activeItems, so activeItems must already hold at least three entries. Example: with size
     * 100, the GPS setting goes to index 97 and the duty period to 98 (size 101 minus 3), so both
     * run before the last three entries. The BLE setting is appended at the very end instead.
     */
    private void applySubModuleInfo(ParamList frame) {
        int moduleCode = (int) frame.get(0);
        switch (moduleCode) {
            case 30:
                //ble
                RadioPowerSetting bt = new DisplayOnOffSetting();
                bt.setPower((byte) frame.get(1));
                settings.put("ble", (byte) frame.get(1));
                activeItems.add(bt);
                break;
            case 31:
                //gps
                RadioPowerSetting gps = new OnOffSetting();
                gps.setPower((byte) frame.get(1));
                settings.put("gps", (byte) frame.get(1));
                activeItems.add(activeItems.size()-3, gps);

                GpsDutyPeriodSetting gpsDutyPeriod = new GpsDutyPeriodSetting();
                activeItems.add(activeItems.size()-3, gpsDutyPeriod);
                break;
            case 24:
                //wifi
                RadioPowerSetting wifi = new ToggleSettingCommand();
                wifi.setPower((byte) frame.get(1));
                settings.put("Wi-Fi", (byte) frame.get(1));
                activeItems.add(activeItems.size()-3, wifi);
                WifiMac mac = new WifiMac();
                activeItems.add(activeItems.size()-3, mac);
                SafetyWifiConfig config = new SafetyWifiConfig();
                activeItems.add(activeItems.size()-3, config);
                WifiSecurityConfig securityConfig = new WifiSecurityConfig();
                activeItems.add(activeItems.size()-3, securityConfig);
                // Ten access point queries, numbered 0 to 9, each inserted at size-3 and so kept
                // in ascending order.
                for (int i = 0; i < 10; i++) {
                    MultiRaeSetupCommand wifiApConfig = new MultiRaeSetupCommand((byte) i);
                    activeItems.add(activeItems.size()-3, wifiApConfig);
                }
                break;
            // Code 0 and any unlisted code add nothing.
            case 0:
            default:
                break;
        }

    }

    /**
     * sensorType is used as the key into sensorReadings; the method returns false when no reading
     * is stored under that key or its ID differs.
     */
    private boolean isSensorIdMatch(short sensorID, int sensorType) {
        boolean result = false;

        SensorInfo lastSensorInfo = sensorReadings.get(sensorType);

        if (null == lastSensorInfo) {
            return false;
        }

        if (lastSensorInfo.getId() == sensorID) {
            result = true;
        }

        return result;
    }

    /**
     * Summary parameters are laid out as count n at 0, sensor indexes at 1..n and enable flags at
     * n+1..2n; with n=2 the indexes sit at 1 and 2 and the flags at 3 and 4. Each sensor gets an
     * ID, name, data format and serial query, in that order. Because the count is a signed byte, a
     * value above 127 reads as negative and the loop adds no sensors.
     */
    private void buildSensorCommands() {
        ParamList sensorInfoList = rootItem.getParams();
        byte sensorCounter = (byte) sensorInfoList.get(0);
        sensorReadings.clear();
        for(int i=0;i<sensorCounter;i++) {
            int sensorIndex = (int) sensorInfoList.get(i+1);
            SensorInfo sensorInfo = new SensorInfo();
            sensorInfo.setIndex(sensorIndex);
            boolean enable = (boolean) sensorInfoList.get(i+1+sensorCounter);
            sensorInfo.setEnable(enable);
            sensorReadings.put(sensorIndex, sensorInfo);

            SensorIdSetting sensorId = new SensorIdSetting(sensorIndex);
            items.add(sensorId);

            SensorNameSetting sensorName = new SensorNameSetting(sensorIndex);
            items.add(sensorName);

            SensorDataFormatSetting sensorDataFormat = new SensorDataFormatSetting(sensorIndex);
            items.add(sensorDataFormat);

            SensorSnCommand sensorSn = new SensorSnCommand(sensorIndex);
            items.add(sensorSn);
        }
        // Queried last, so its reply sets subModuleCount (the module total) before buildCommandQueue reads
        // it.
        SubModuleInfoCommand subModuleInfo = new SubModuleInfoCommand((byte) 0);
        items.add(subModuleInfo);
    }

    /**
     * Queue order: module queries, the optional power switch, then for each sensor a parameter
     * query followed by the date/time, bump, calibration and calibration interval queries, then
     * the device-wide settings, the fixed gas slots and finally the extra commands.
     */
    private void buildCommandQueue() {
        ParamList sensorInfoList = rootItem.getParams();

        byte sensorCounter = (byte) sensorInfoList.get(0);
        activeItems.clear();

        // One query per module, numbered 1 to subModuleCount. A count of 0 adds none.
        for (int i =1;i<=subModuleCount;i++){
            SubModuleInfoCommand subModule = new SubModuleInfoCommand((byte)i);
            activeItems.add(subModule);
        }
        if (hasExtraModule) {
            PowerSwitchSetting powerSetting = new PowerSwitchSetting();
            activeItems.add(powerSetting);
        }
        for(int i =0;i<sensorCounter;i++) {
            int sensorIndex = (int) sensorInfoList.get(i+1);

            SensorInfo sensorInfo = sensorReadings.get(sensorIndex);

            // The parameter command is always created, but it is queued only when a reading exists
            // for the sensor.
            AbstractCalCommand sensorParam = new SensorParamCommand(sensorInfo);

            if(null != sensorInfo){
                // The request is the sensor index followed by the first two bytes of the converted
                // format parameter mask, three bytes in all.
                byte sensorValue[] = new byte[3];
                sensorValue[0] = (byte) sensorIndex;
                byte format[] = ByteUtils.toByteArray(sensorInfo.getFormat().getParamMask());
                System.arraycopy(format, 0, sensorValue, 1, 2);
                sensorParam.setRequestBytes(sensorValue);
                activeItems.add(sensorParam);
            }
            // Create commands for getting Sensor setting values and configurations.
            DateTimeCommand dateTime = new DateTimeCommand(sensorIndex);
            activeItems.add(dateTime);

            BumpIntervalCommand bumpInterval = new BumpIntervalCommand(sensorIndex);
            activeItems.add(bumpInterval);

            SensorCalibrationSetting calibrationSetting = new SensorCalibrationSetting(sensorIndex);
            activeItems.add(calibrationSetting);

            SensorCalibrationIntervalSetting calInterval = new SensorCalibrationIntervalSetting(sensorIndex);
            activeItems.add(calInterval);

            // These measurement gas queries go into items, not activeItems. Because the queue is
            // built when currentIndex reaches items.size(), adding here makes currentIndex <
            // items.size() again, and status 3 runs them before the queue.
            if (sensorInfo.getFormat() != null && sensorInfo.getFormat().isParamEnabled()) {
                Log.log(Log.LogLevel.DEBUG, "MultiRAESetupCommandManager", "CalMearGas sensorIndex:" + sensorIndex);
                CalMeasGasSetting measGas = new CalMeasGasSetting(sensorIndex);
                items.add(measGas);
            }
        }

        //Multiple sensor calibration info.
        MultiCalibrationSetting multiCal = new MultiCalibrationSetting();
        // Calibration info is limited to the entries marked enabled in the sensor summary.
        multiCal.setAllowedItems(((SensorSummaryCommand) rootItem).getEnabledMap());
        activeItems.add(multiCal);
        SensorLogMapSetting sensorLogMapSetting = new SensorLogMapSetting();
        activeItems.add(sensorLogMapSetting);
        AlarmInfoSetting alarmInfoSetting = new AlarmInfoSetting();
        activeItems.add(alarmInfoSetting);
        ClockInformation clockInfo = new ClockInformation();
        activeItems.add(clockInfo);
        DateFormatSetting dateFormat = new DateFormatSetting();
        activeItems.add(dateFormat);
        TimeFormatSetting timeFormat = new TimeFormatSetting();
        activeItems.add(timeFormat);
        activeItems.add(new RuntimeCommand());
        activeItems.add(new LcdContrastSetting());
        activeItems.add(new LcdFlipCommand());
        activeItems.add(new TemperatureUnitCommand());
        activeItems.add(new StartModeCommand());
        activeItems.add(new PumpOptionSetting());
        activeItems.add(new SiteUserCommand());
        activeItems.add(new UserRightSetting());
        activeItems.add(new LanguageIndexCommand());
        activeItems.add(new LanguageListCommand());
        activeItems.add(new PasswordSetting());
        activeItems.add(new PowerZeroSetting());
        activeItems.add(new BacklightSetting());
        activeItems.add(new WorkerDownSetting());
        activeItems.add(new SecureBeep());
        activeItems.add(new RunningMode());
        activeItems.add(new PolicySetting());
        activeItems.add(new GlanceItemInfoSetting((byte) 0));
        activeItems.add(new GlanceModeSetting());
        activeItems.add(new GlanceSeqSetting());
        activeItems.add(new ToggleDisplaySetting());
        activeItems.add(new TutorialStatusSetting());
        activeItems.add(new TubeModeSetting());
        activeItems.add(new GasTableInfoCommand());
        // Fixed slot counts: 8 gas configurations and then 10 gas settings and 10 recent-gas
        // records, each numbered from 0.
        for (byte i = 0; i < 8; i++) {
            GasConfigCommand gasConfig = new GasConfigCommand(i);
            activeItems.add(gasConfig);
        }
        for (byte i = 0; i < 10; i++) {
            GasSetting gasSetting = new GasSetting(i);
            activeItems.add(gasSetting);
        }
        for (byte i = 0; i < 10; i++) {
            LastTenGasCommand lastTenGas = new LastTenGasCommand(i);
            activeItems.add(lastTenGas);
        }
        activeItems.add(new BitFlagsSetting());
        activeItems.add(new LogTypeCommand());
        activeItems.add(new SensorLogIntervalCommand());
        activeItems.addAll(extraCommands);
        // Clearing the list keeps a later rebuild from queuing the same gas unit queries twice.
        extraCommands.clear();
    }

    /********************
     ** Response handlers — each called from parseResponse()
     ********************/

    /**
     * Handles a response received after all items were processed: ends the task.
     *
     * @param sensorState
     */
    private void handleFinalResponse(SensorState sensorState) {
        finishExtraTasks();
        status = 0;
    }

    /**
     * Handles the response to the open-transfer command.
     *
     * @param sensorState
     * @param messageType
     * @return true if handled, false if there was an error
     */
    private boolean handleTransferOpen(SensorState sensorState, byte messageType) {
        // The reply type byte sits at TAIL_SIZE. Only type 1 with a success state continues;
        // anything else ends the task with status 0.
        if (messageType == 1) {
            Log.log(Log.LogLevel.DEBUG, "MultiRAESetupCommandManager", "transferCMDDCOpen:" + sensorState + ",type:" + stepMode);
            if (sensorState != SensorState.GET_SUCCESS && sensorState != SensorState.SET_SUCCESS) {
                finishExtraTasks();
                status = 0;
                return false;
            }
            // stepMode 0 always goes to the sensor summary step, as does a pending summary change.
            // Otherwise the session skips straight to the next entry found by advanceIndex, trying
            // items, then activeItems, and finishing with status 6 if neither yields one.
            if (stepMode == 0) {
                status = 2; // step 2
            }
            else if (rootItem.isChanged()) {
                status = 2; // step 2
            }else {
                currentIndex = -1;
                if (advanceIndex(items)) {
                    status = 3;
                }
                else if (advanceIndex(activeItems)) {
                    status = 4;
                }
                else {
                    status = 6;
                }
            }
            return true;
        }
        finishExtraTasks();
        status = 0;
        return false;
    }

    /**
     * Request byte 0 of every per-sensor query is the sensor index, which selects the SensorInfo
     * that the reply updates.
     */
    private void handleSensorGetResponse(SensorState sensorState) {
        if (sensorState == SensorState.GET_SUCCESS || sensorState == SensorState.SET_SUCCESS) {
            ParamList paramList = currentItem.getParams();
            byte sensorIndex = currentItem.getRequestBytes()[0];
            int cmdValue = currentItem.getWriteCommand().getCmdIndex();
            SensorInfo sensorInfo = sensorReadings.get((int) sensorIndex);

            if (cmdValue == CommandCode.SENSOR_ID.getCmdIndex()) {
                byte tempSensorId = (byte) paramList.get(0);
                byte subSensor = (byte) paramList.get(1);

                // The ID is little-endian, with the sensor byte low and the sub-sensor byte high;
                // 0x2A and 0x01 give 0x012A. The 0xFF masks stop sign extension, which would
                // otherwise turn a sensor byte of 0x80 into 0xFF80.
                short sensor = (short) ((tempSensorId & 0xFF) | ((subSensor & 0xFF) << 8));

                if (sensorInfo != null) {
                    sensorInfo.setID(sensor);
                    GasSensor tempGas = GasSensor.fromPRGValue(sensor);

                    // A gas with a calibration reference gets one reference index query and eight
                    // reference gas queries (0 to 7) appended to items, so they run later in this
                    // same step.
                    if (tempGas.hasCalReference()) {
                        CalReferenceIndexSetting refIndex = new CalReferenceIndexSetting(sensorIndex);
                        items.add(refIndex);
                        for (byte i = 0; i < 8; i++) {
                            CalReferenceGasSetting refGas = new CalReferenceGasSetting(sensorIndex, i);
                            items.add(refGas);
                        }
                    }
                }
                // Sensors 0 and 1 get no gas unit query; every other sensor's query waits in
                // extraCommands until the queue is built.
                if (sensorIndex != 0 && sensorIndex != 1) {
                    GasUnitCommand gasUnit = new GasUnitCommand(sensorIndex);
                    extraCommands.add(gasUnit);
                }
            }
            else if (cmdValue == CommandCode.SENSOR_NAME.getCmdIndex()) {
                String name = (String) (paramList.get(0));
                if (sensorInfo != null) {
                    sensorInfo.setName(name);
                }
            }
            else if (cmdValue == CommandCode.SENSOR_DATA_FORMAT.getCmdIndex()){
                SensorInfo.DataFormat tempFormat = new SensorInfo.DataFormat();
                tempFormat.setDataLen((int) paramList.get(0));
                tempFormat.setDataRange((int) paramList.get(1));
                tempFormat.setDecimalPoint((int) paramList.get(2));
                tempFormat.setDevideFactor((int) paramList.get(3));
                tempFormat.setExtraA((int) paramList.get(4));
                tempFormat.setExtraB((int) paramList.get(5));
                tempFormat.setDispUnitCode((byte) paramList.get(6));
                tempFormat.setParamMask((short) paramList.get(7));

                if (sensorInfo != null) {
                    sensorInfo.setFormat(tempFormat);
                }
            }else if (cmdValue == CommandCode.SENSOR_UNIT_GET.getCmdIndex()) {
                Byte id = (byte) paramList.get(0);
                if (sensorInfo != null) {
                    sensorInfo.setUnitID(id);
                }
            }else if (cmdValue == CommandCode.SENSOR_SN_GET.getCmdIndex()) {
                String sn = (String) (paramList.get(0));
                if (sensorInfo != null) {
                    sensorInfo.setSN(sn);
                }
            }
            else if (cmdValue == CommandCode.GET_SUB_MODULE_INFO.getCmdIndex()){
                // Only the index-0 module query is in items, so this reply sets the module total
                // that buildCommandQueue loops over.
                byte moduleTotal = (byte) paramList.get(0);
                subModuleCount = moduleTotal;
                Log.log(Log.LogLevel.DEBUG, "MultiRAESetupCommandManager", "mModelTotal:" + moduleTotal);
            }

            // A read moves straight to the next entry. The queue is built exactly once, when items
            // are used up and activeItems is still empty. Example: two sensors give nine items
            // (four each plus the module query); after the ninth reply currentIndex is 9, the
            // queue is built and status 4 starts at index 0, unless the build appended more items.
            if (sensorState == SensorState.GET_SUCCESS) {
                currentIndex++;
                if (currentIndex == items.size() && activeItems.size() == 0) {
                    buildCommandQueue();
                }
                if (currentIndex < items.size()) {
                    status = 3;
                }
                else if (activeItems.size() > 0) {
                    currentIndex = 0;
                    status = 4;
                }
                else {
                    currentIndex = 0;
                    status = 6;
                }
            }
            else if (advanceIndex(items)) {
                status = 3;
            }
            else if (advanceIndex(activeItems)) {
                status = 4;
            }
            else {
                status = 6;
            }
        }else if (sensorState == SensorState.GETTING){

        }
        else {
            finishExtraTasks();
            status = 0;
        }
    }

    /**
     * A successful read rebuilds both lists from the fresh summary and starts the per-sensor
     * queries at index 0; a successful write moves on to the next entry instead.
     */
    private void handleSensorListResponse(SensorState sensorState) {
        if (sensorState == SensorState.GET_SUCCESS) {
            items.clear();
            activeItems.clear();
            hasExtraModule = false;
            buildSensorCommands();
            //try to get all configuration
            status = 3;//step 3
            //start from first item
            currentIndex = 0;
        }
        else if (sensorState == SensorState.SET_SUCCESS) {
            currentIndex = -1;
            if (advanceIndex(items)) {
                status = 3;
            }
            else if (advanceIndex(activeItems)) {
                status = 4;
            }
            else {
                status = 6;
            }
        }
        else {
            finishExtraTasks();
            status = 0;
        }
    }

    private void handleModuleResponse(SensorState sensorState) {
        if (sensorState == SensorState.GET_SUCCESS || sensorState == SensorState.SET_SUCCESS) {
            ParamList paramList = currentItem.getParams();
            int cmdValue = currentItem.getWriteCommand().getCmdIndex();
            if (sensorState == SensorState.GET_SUCCESS) {
                if (cmdValue == CommandCode.GET_SUB_MODULE_INFO.getCmdIndex()) {
                    applySubModuleInfo(paramList);
                }
                else if (cmdValue == CommandCode.GLANCE_ITEM_INFO_GET.getCmdIndex()) {
                    // A glance result of 1 means the entry exists. Index 0 clears entries so a
                    // re-read starts the list again, and each hit queues the query for the next
                    // index unless createItem finds it already queued. Example: index 0 returns 1
                    // and queues index 1; index 1 returns 0 and the chain stops.
                    byte result = (byte) paramList.get(0);
                    GlanceItemInfoSetting itemInfoSetting = ((GlanceItemInfoSetting) currentItem);
                    if (result == 1) {
                        if (itemInfoSetting.getIndex() == 0) {
                            entries.clear();
                        }
                        SettingItem entry = new SettingItem();
                        entry.setName(itemInfoSetting.getLabel());
                        entry.setEnabled(itemInfoSetting.isHighlighted());
                        entry.setIndex(itemInfoSetting.getIndex());
                        entries.add(entry);
                        if ((createItem(CommandCode.GLANCE_ITEM_INFO_GET.getCmdIndex(), (byte) (itemInfoSetting.getIndex() + 1))) == null) {
                            GlanceItemInfoSetting getInfoQry = new GlanceItemInfoSetting((byte) (itemInfoSetting.getIndex() + 1));
                            activeItems.add(getInfoQry);
                        }
                    }
                }
                else if (cmdValue == CommandCode.SOCKET_INFO_GET.getCmdIndex()) {
                    SocketInfoCommand socketInfo = (SocketInfoCommand) currentItem;
                    // For a socket on port 0, a value that does not match the stored ID of the
                    // sensor at that socket index is reset.
                    if (socketInfo.getSocketPort() == 0) {
                        if (!isSensorIdMatch(socketInfo.getValue(), socketInfo.getSocketIndex())) {
                            Log.log(Log.LogLevel.DEBUG, "MultiRAESetupCommandManager", "correct sensor id value");
                            socketInfo.resetValue();
                        }
                    }
                }
            }
            // Reads and writes alike move on within activeItems only; the per-sensor step is over
            // by now.
            if (advanceIndex(activeItems)) {
                status = 4;
            }
            else {
                status = 6;
            }
        }
        else if (sensorState != SensorState.GETTING) {
            //fatal error
            finishExtraTasks();
            status = 0;
        }
    }

    /********************
     ** Public API
     ********************/

    @Override
    public SensorState parseResponse(byte[] buf) {
        SensorState sensorState = currentItem.parseResponse(buf);

        switch (status) {
            case 1:
                // expects a response from transferCMDDCopen
                if (!handleTransferOpen(sensorState, buf[CommandFrame.TAIL_SIZE])) {
                    return SensorState.GET_FAILED;
                }
                break;

            case 2:
                handleSensorListResponse(sensorState);
                break;

            case 3:
                handleSensorGetResponse(sensorState);
                break;

            case 4:
                handleModuleResponse(sensorState);
                break;

            case 6:
                handleFinalResponse(sensorState);
                break;

            default:
                break;
        }

        return sensorState;
    }

    @Override
    public boolean hasChanges() {
        if (rootItem != null) {
            if (rootItem.isChanged()) {
                return true;
            }
        }
        for (AbstractCalCommand setting : items) {
            if (setting.isChanged()) {
                return true;
            }
        }
        for (AbstractCalCommand setting : activeItems) {
            if (setting.isChanged()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void runExtraTask(int taskIndex) {
    }

    @Override
    public AbstractCalCommand findItemByCmd(int cmd) {
        if (rootItem.getWriteCommand().getCmdIndex() == cmd) {
            return rootItem;
        }
        else {
            for (AbstractCalCommand setting : items) {
                if (setting.getWriteCommand().getCmdIndex() == cmd) {
                    return setting;
                }
            }
            for (AbstractCalCommand setting : activeItems) {
                if (setting.getWriteCommand().getCmdIndex() == cmd) {
                    return setting;
                }
            }
        }
        return null;
    }

    @Override
    public AbstractCalCommand createItem(int cmdIndex, byte sensorNum) {
        for (AbstractCalCommand setting : items) {
            byte[] subType = setting.getRequestBytes();
            if (setting.getWriteCommand().getCmdIndex() == cmdIndex && sensorNum == subType[0]) {
                return setting;
            }
        }

        for (AbstractCalCommand setting : activeItems) {
            byte[] subType = setting.getRequestBytes();
            if (setting.getWriteCommand().getCmdIndex() == cmdIndex && sensorNum == subType[0]) {
                return setting;
            }
        }

        return null;
    }

    @Override
    public AbstractCalCommand createItemWithValues(int cmdIndex, byte sensorNum, byte stage) {
        for (AbstractCalCommand setting : activeItems) {
            if (setting.getWriteCommand().getCmdIndex() == cmdIndex) {
                byte[] subType = setting.getRequestBytes();
                if (subType[0] == sensorNum && subType[1] == stage) {
                    return setting;
                }
            }
        }
        return null;
    }

    @Override
    public List<AbstractCalCommand> getItemsByIndex(int cmdIndex) {
        List<AbstractCalCommand> settings = new ArrayList<AbstractCalCommand>();
        if (rootItem.getWriteCommand().getCmdIndex() == cmdIndex) {
            settings.add(rootItem);
        }
        for (AbstractCalCommand setting : items) {
            if (setting.getWriteCommand().getCmdIndex() == cmdIndex) {
                settings.add(setting);
            }
        }
        for (AbstractCalCommand setting : activeItems) {
            if (setting.getWriteCommand().getCmdIndex() == cmdIndex) {
                settings.add(setting);
            }
        }
        return settings;
    }

    // Supplies the item for the current step.
    @Override
    public AbstractCalCommand findCurrentItem() {
        // Status 1 builds a fresh open payload into lastItem on each call. Statuses 3 and 4 index
        // their list by currentIndex, which the handlers keep in range before choosing those
        // statuses.
        switch (status) {
            case 1:
                // find open command frame
                byte[] cmd = ProtocolManager.getInstance(context).buildPayload(ProtocolManager.DEFAULT_VERSION);
                lastItem.setRequestBytes(cmd);
                currentItem = lastItem;
                break;
            case 2:
                // find device sensor frame
                currentItem = rootItem;
                break;
            case 3:
                // find sensor frame
                currentItem = items.get(currentIndex);
                break;
            case 4:
                // find setting frame
                currentItem = activeItems.get(currentIndex);
                break;
            case 6:
                currentItem = null;
                break;
            default:
                currentItem = null;
                break;
        }
        return currentItem;
    }

    @Override
    public int getCount() {
        // Returns stepMode, the value handleTransferOpen uses to decide whether the summary step
        // runs.
        return stepMode;
    }

    @Override
    public boolean isReady() {
        // Ready only when the policy setting holds a pending change.
        PolicySetting policySetting = ((PolicySetting) findItemByCmd(CommandCode.POLICY_GET.getCmdIndex()));
        if (policySetting.isChanged()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isIdle() {
        // Idle means status 0, which every finishing or failing path sets.
        return status == 0;
    }

}
