package com.honeywell.his.ha.dc.c.p.a.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.app.setup.manager.arearae.DefaultAreaRAEGasManager;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.device.command.DateSetting;
import com.honeywell.his.ha.dc.c.profile.config.gasinfo.GasInfoEntry;
import com.honeywell.his.ha.dc.c.profile.config.gasinfo.GasInfoType;
import com.honeywell.his.ha.dc.c.profile.config.gasinfo.GasType;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceSettings {

    private static CalReferenceParsedInfo store;


    /**
     * The item value shows the local on flag and its unit shows the boolean at params position 0.
     * The item is display-only.
     */
    public static class SettingBase extends OnOffCommand {
        @Override
        public List<CalParamItem> getParamItems() {
            items.clear();
            itemTags.clear();

            boolean type = (boolean) params.get(0);
            CalParamItem item = new CalParamItem();
            item.setValue(on ? "On" : "Off");
            item.setUnit(type ? "On" : "Off");
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(2131755635));
            items.add(item);

            return items;
        }

        @Override
        public void setOn(boolean on) {
            super.setOn(on);
        }
    }


    /**
     * After a read, params holds the sensor count n at position 0, the sensor bit positions in
     * ascending order at 1..n, and the device-reported enable states at n+1..2n. sensorMap holds
     * the state shown to the user for each sensor, which may differ from the device until it is
     * written.
     */
    public static class SensorSummaryCommand extends AbstractCalCommand {

        private Map<Integer, Boolean> sensorMap = new HashMap<>();
        private short sensorMask;

        public SensorSummaryCommand() {
            writeCommand = CommandType.SENSOR_SUMMARY;
            readCommand = CommandType.SENSOR_ENABLE_SET;
            payload = new byte[2];
        }

        public short getSensorMask() {
            return sensorMask;
        }

        public Map<Integer, Boolean> getSensorMap() {
            return sensorMap;
        }

        /**
         * Indices missing from the last read mask are only logged and leave changed untouched.
         */
        public void setSensorState(Integer sensorIndex, boolean state) {
            if (sensorMap.containsKey(sensorIndex)) {
                sensorMap.put(sensorIndex, state);
                updateAllState();
            }
            else {
                Log.d(Log.LogLevel.DEBUG, "SensorSummaryCommand", " mSensorMap do not containsKey: " + sensorIndex);
            }
        }


        /**
         * Lists only sensors whose shown state differs from the device; the value is the shown
         * state and the unit is the device state. itemTags stays parallel to items so applyItem
         * can address a tag by the item's position.
         */
        @Override
        public List<CalParamItem> getParamItems() {
            items.clear();
            itemTags.clear();

            byte sunSensorNum = (byte) params.get(0);
            for (int i = 0; i < sunSensorNum; ) {
                int sensorIndex = (int) params.get(i + 1);

                boolean showState = sensorMap.get(sensorIndex);
                boolean state = (boolean) params.get(i + sunSensorNum + 1);
                if (showState != state) {
                    CalParamItem item = new CalParamItem();

                    String valueString = MCSApplication.getInstance().getString(showState ? 2131755409 : 2131755376);
                    String unitString =  MCSApplication.getInstance().getString(state     ? 2131755409 : 2131755376);
                    item.setValue(valueString);
                    item.setUnit(unitString);
                    item.setIndex(sensorIndex);
                    item.setEnabled(true);
                    items.add(item);

                    Object[] itemTag = new Object[]{sensorIndex, state};
                    itemTags.add(itemTag);
                }
                i++;
            }

            return items;
        }

        @Override
        public CommandFrame buildFrame(boolean isRead) {
            if (isRead) {
                return new CommandFrame(
                        writeCommand.getCmdValue(),
                        receivedBytes,
                        writeCommand.getCmdVer());
            }
            else {
                return buildSetRequest();
            }
        }

        /**
         * Only the first sensor whose shown state differs from the device is sent, one sensor per
         * frame. The payload is its bit position and 1 or 0. Returns null once every sensor
         * matches.
         */
        private CommandFrame buildSetRequest() {
            byte sunSensorNum = (byte) params.get(0);
            for (int i = 0; i < sunSensorNum; ) {
                int sensorIndex = (int) params.get(i + 1);
                boolean currentState = sensorMap.get(sensorIndex);
                boolean state = (boolean) params.get(i + sunSensorNum + 1);
                if (state != currentState) {
                    payload[0] = (byte)sensorIndex;
                    payload[1] = (byte)(currentState ? 1 : 0);
                    return new CommandFrame(
                            readCommand.getCmdValue(),
                            payload,
                            readCommand.getCmdVer());
                }

                i++;
            }

            // no sensor differs from the device state
            return null;
        }


        @Override
        public SensorState parseResponse(byte[] buffer) {
            // Replies matching writeCommand are read results; any other command index is taken as
            // a set acknowledgement. Read requests go out under writeCommand and set requests
            // under readCommand.
            int cmdIndex = CommandType.fromValue(ByteUtils.subBytes(buffer, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
            if (cmdIndex == writeCommand.getCmdIndex()) {
                //取值命令
                params.clear();
                sensorMap.clear();
                changed = false;

                // placeholder at index 0, replaced by the sensor count below
                byte sunSensorNumValue = buffer[CommandFrame.TAIL_SIZE];
                int index = CommandFrame.TAIL_SIZE+1;
                params.add(sunSensorNumValue);

                sensorMask = ByteUtils.toShort(buffer, index, false);
                index += 2;

                byte sunSensorNum = 0;

                // one entry per sensor bit set in the mask
                for (int i = 0; i < 16; i++) {
                    // Example: mask 0x0005 has bits 0 and 2 set, giving a count of 2 and params
                    // [2, 0, 2].
                    if ((sensorMask & (1 << i)) > 0) {
                        sunSensorNum++;
                        params.add((int)i);
                    }
                }
                params.set(0, sunSensorNum);

                // The state word follows the two mask bytes. Each sensor's enable flag is read at
                // its own bit position, not at its ordinal among the listed sensors.
                short sensorState = ByteUtils.toShort(buffer, index, false);
                for (int i = 0; i < sunSensorNum; ) {
                    int sensorIndex = (int) params.get(i+1);
                    boolean enable = (sensorState & (1 << sensorIndex)) > 0;

                    params.add(enable);
                    i++;
                }

                // Seeding sensorMap from the device states leaves nothing pending after a read,
                // which matches changed = false above.
                for (int i = 0; i < sunSensorNum; ) {
                    int sensorIndex = (int) params.get(i+1);
                    boolean enable = (boolean)params.get(i+sunSensorNum+1);
                    sensorMap.put(sensorIndex, enable);
                    i++;
                }

                return state = SensorState.GET_SUCCESS;
            }
            else {
                // A set acknowledgement copies the shown state of the same first differing sensor
                // into params, so each build and parse round moves on to the next differing
                // sensor.
                byte sunSensorNum = (byte) params.get(0);
                for (int i = 0; i < sunSensorNum; ) {
                    int sensorIndex = (int) params.get(i + 1);
                    boolean currentState = sensorMap.get(sensorIndex);
                    boolean state = (boolean) params.get(i + sunSensorNum + 1);
                    if (state != currentState) {
                        //将设置值修正为真实值
                        params.set(i + sunSensorNum + 1, sensorMap.get(sensorIndex));

                        updateAllState();
                        break;
                    }

                    i++;
                }

                return state = SensorState.SET_SUCCESS;
            }
        }


        /**
         * Puts the tag's device state back into sensorMap, so applying an item returns that sensor
         * to what the device reported.
         */
        @Override
        public void applyItem(int index) {
            Object[] itemTag = itemTags.get(index);

            int sensorNum = (int)itemTag[0];
            boolean state = (boolean)itemTag[1];

            sensorMap.put(sensorNum, state);
            updateAllState();
        }

        /**
         * Decides changed by comparing each sensorMap entry with its device state in params.
         * indexOf matches only the Integer index entries, since the count is a Byte and the states
         * are Booleans. That position plus the sensor count lands on the sensor's state: with two
         * sensors, an index at position 1 maps to its state at position 3.
         */
        private void updateAllState() {
            for (Integer key : sensorMap.keySet()) {
                int i = params.indexOf(key);
                if ((boolean)params.get(i+sensorMap.size()) != sensorMap.get(key)) {
                    changed = true;
                    return;
                }
            }

            changed = false;
        }

        /**
         * One "1" or "0" per sensor in mask order, taken from the shown states.
         */
        @Override
        public String[] getOptions() {
            byte sunSensorNum = (byte) params.get(0);
            String[] ret = new String[sunSensorNum];

            for (int i = 0; i < sunSensorNum; ) {
                int sensorIndex = (int) params.get(i+1);
                boolean state = sensorMap.get(sensorIndex);
                ret[i] = state ? "1" : "0";
                i++;
            }

            return ret;
        }

        /**
         * values are positional, in the same order as getOptions. -1 leaves a sensor unchanged, 1
         * turns it on and any other number turns it off. An exception, such as from a short array,
         * ends the loop with earlier entries kept and changed not recomputed.
         */
        @Override
        public void setOptions(String[] values) {
            try {
                byte sunSensorNum = (byte) params.get(0);
                for (int i = 0; i < sunSensorNum; ) {
                    int sensorIndex = (int) params.get(i + 1);

                    int sensorValue = Integer.parseInt(values[i]);
                    if (sensorValue != -1) {
                        sensorMap.put(sensorIndex, (sensorValue == 1));
                    }

                    i++;
                }

                updateAllState();
            }
            catch (Exception e) {
                // malformed values are ignored
            }
        }
    }

    public static class ClockInfoCommand extends DateSetting {

        public ClockInfoCommand() {
            super(CommandType.CLOCK_INFORMATION_SET, CommandType.CLOCK_INFORMATION_GET);
        }

        @Override
        public int parseCmdIndex(byte cmdCodes[]) {
            return CommandType.fromValue(cmdCodes, true).getCmdIndex();
        }
    }


    /**
     * gasRecord is one instance reused across reads, so label, index and table keep earlier values
     * when a reply leaves them unset.
     */
    public static class LastTenGasCommand extends AbstractCalCommand {
        private GasInfoEntry gasRecord = new GasInfoEntry();
        private byte index;

        /**
         * index is sent as the single request byte and is also stored as the record's gas type
         * code.
         */
        public LastTenGasCommand(byte index) {
            this.index = index;

            writeCommand = CommandType.LAST_TEN_GAS_GET;
            receivedBytes = new byte[1];
        }

        /**
         * Returns null when the library has no entry or the lookup throws a NullPointerException.
         */
        private String getNameByGasType(GasInfoType gasInfoType, short value){
            String gasName = null;
            try {
                DefaultAreaRAEGasManager.AreaRAEGasInfo gasInfo = DefaultAreaRAEGasManager.getInstance().getGasInfo(gasInfoType.getIndex(), value);
                if (gasInfo != null) {
                    gasName = gasInfo.getName();
                }
            }
            catch (NullPointerException ex) {

            }
            return gasName;
        }

        @Override
        public CommandFrame buildFrame(boolean isRead) {
            receivedBytes[0] = index;
            return new CommandFrame(
                    writeCommand.getCmdValue(),
                    receivedBytes,
                    writeCommand.getCmdVer());
        }

        @Override
        public SensorState parseResponse(byte[] buffer) {
            int cmdIndex = CommandType.fromValue(ByteUtils.subBytes(buffer, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
            if (cmdIndex == writeCommand.getCmdIndex()) {
                // The reply carries a type byte followed by a 16-bit library index.
                byte gasTpye = ByteUtils.getByte(buffer, CommandFrame.TAIL_SIZE);
                short gasValue = ByteUtils.toShort(buffer, CommandFrame.TAIL_SIZE + 1, false);
                gasRecord.setLibIndex(gasValue);
                gasRecord.setGasTypeCode(index);

                GasInfoType gasType = GasInfoType.getMode(gasTpye);
                if (gasType != null) {
                    gasRecord.setGasLabel(gasType.getTypeName());

                    String gasName = getNameByGasType(gasType, gasValue);
                    gasRecord.setGasName(gasName);

                    GasType gas = GasType.getGas(gasName);
                    if (gas != null)
                    {
                        int gasChoice = gas.getGasIndex();
                        gasRecord.setGasIndex(gasChoice);
                        String gasTable = gas.getmFormula();
                        gasRecord.setGasTable(gasTable);
                    }
                }

                params.clear();
                params.add(gasRecord);

                state = SensorState.GET_SUCCESS;
            }
            else {
                params.clear();
                changed = false;
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        public GasInfoEntry getGasRecord() {
            return gasRecord;
        }
    }


    /**
     * params holds the device's mode at position 0 and its gas value at position 1. The mode and
     * gasValue fields are the pending values being edited, and changed is true whenever the two
     * differ.
     */
    public static class MyGasCommand extends AbstractCalCommand {
        private byte channel;
        private byte mode;
        private short gasValue;
        private GasInfoEntry gasInfo;
        private String customName;

        public MyGasCommand(byte channel) {
            this.channel = channel;

            writeCommand = CommandType.MY_GAS_GET;
            readCommand = CommandType.MY_GAS_SET;

            receivedBytes = new byte[1];
            payload = new byte[4];
        }

        public void setMode(int index){
            this.mode = (byte) index;
            checkChanged();
        }

        public void setCustomName(String gasName) {
            this.customName = gasName;
        }

        /**
         * The int is truncated to a short, so 70000 is stored as 4464.
         */
        public void setGasValue(int gasValue) {
            this.gasValue = (short)gasValue;
            checkChanged();
        }

        /**
         * Needs params filled by a read first; with empty params the get calls throw.
         */
        private void checkChanged() {
            byte mode = (byte)params.get(0);
            short gasValue = (short)params.get(1);
            changed = ((mode == this.mode) && (gasValue == this.gasValue)) ? false : true;
        }

        private String getNameByGasType(GasInfoType gasInfoType, short value){
            String gasName = null;
            try {
                DefaultAreaRAEGasManager.AreaRAEGasInfo gasInfo = DefaultAreaRAEGasManager.getInstance().getGasInfo(gasInfoType.getIndex(), value);
                if (gasInfo != null) {
                    gasName = gasInfo.getName();
                }
            }
            catch (NullPointerException ex) {

            }
            return gasName;
        }

        private int getShowValueByGasType(GasInfoType gasInfoType, short value){
            try {
                return DefaultAreaRAEGasManager.getInstance().getGasChoice(gasInfoType.getIndex(), value);
            }
            catch (NullPointerException ex) {

            }

            return 0;
        }

        public GasInfoEntry getGasInfo() {
            return gasInfo;
        }

        public void refreshGasInfo() {
            // A new GasInfoEntry replaces the old one on every call, so references taken earlier
            // from getGasInfo are not updated.
            gasInfo = new GasInfoEntry();
            gasInfo.setGasTypeCode(channel);
            gasInfo.setLibIndex(gasValue);

            GasInfoType gasType = GasInfoType.getMode(mode);
            if (gasType != null) {
                String showModeType = gasType.getTypeName();
                gasInfo.setGasLabel(showModeType);

                // CUSTOM entries use customName, a 1-based index of gasValue + 1 and an empty
                // table. Other types resolve name, index and table from the gas library.
                if (showModeType.equals("CUSTOM")) {
                    String gasName = customName;
                    gasInfo.setGasName(gasName);

                    gasInfo.setGasIndex(gasValue + 1);
                    gasInfo.setGasTable("");
                }
                else {
                    String gasName = getNameByGasType(gasType, gasValue);
                    gasInfo.setGasName(gasName);

                    GasType gas = GasType.getGas(gasName);
                    if (gas != null) {
                        int gasChoice = gas.getGasIndex();
                        gasInfo.setGasIndex(gasChoice);
                        String gasTable = gas.getmFormula();
                        gasInfo.setGasTable(gasTable);
                    }
                }
            }
        }

        /**
         * The value shows the pending fields through gasInfo and the unit shows the device values
         * in params. refreshGasInfo must have run, and both modes must resolve through
         * GasInfoType.getMode.
         */
        @Override
        public List<CalParamItem> getParamItems() {
            items.clear();
            itemTags.clear();

            byte mode = (byte)params.get(0);
            short gasValue = (short)params.get(1);

            // The lookup returns 0 on failure, so a failed lookup shows 1. The +1 makes the choice
            // 1-based.
            int showValue = getShowValueByGasType(GasInfoType.getMode(mode), gasValue) + 1;
            String showCh = MCSApplication.getInstance().getString(2131755543) + (channel + 1) + " ";
            String showName = getNameByGasType(GasInfoType.getMode(mode), gasValue);
            String showValueBefore = GasInfoType.getMode(this.mode).getTypeName() + "/" + gasInfo.getGasIndex() + "/" + gasInfo.getGasName();
            String showValueAfter = GasInfoType.getMode(mode).getTypeName() + "/" + showValue + "/" + showName;
            CalParamItem item = new CalParamItem();
            item.setValue(showValueBefore);
            item.setUnit(showValueAfter);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(2131755822) + " " + showCh);
            items.add(item);

            // The tag holds the device values, so applyItem resets the pending mode and value to
            // them, and checkChanged then clears changed.
            Object[] itemTag = new Object[]{mode, gasValue};
            itemTags.add(itemTag);

            return items;
        }

        @Override
        public CommandFrame buildFrame(boolean isRead) {
            if (isRead) {
                receivedBytes[0] = channel;
                return new CommandFrame(
                        writeCommand.getCmdValue(),
                        receivedBytes,
                        writeCommand.getCmdVer());
            }
            else {
                // The set payload is channel, mode, then the two bytes from
                // ByteUtils.shortToBytes.
                payload[0] = channel;
                payload[1] = mode;
                System.arraycopy(ByteUtils.shortToBytes(gasValue), 0, payload, 2, 2);
                return new CommandFrame(
                        readCommand.getCmdValue(),
                        payload,
                        readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] buffer) {
            int cmdIndex = CommandType.fromValue(ByteUtils.subBytes(buffer, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
            if (cmdIndex == writeCommand.getCmdIndex()) {
                byte mode = ByteUtils.getByte(buffer, CommandFrame.TAIL_SIZE);
                short gasValue = ByteUtils.toShort(buffer, CommandFrame.TAIL_SIZE + 1, false);

                // The device values become both the pending fields and the baseline in params, so
                // nothing is pending after a read.
                this.mode = mode;
                this.gasValue = gasValue;

                refreshGasInfo();

                params.clear();
                params.add(mode);
                params.add(gasValue);

                state = SensorState.GET_SUCCESS;
            }
            else {
                params.clear();
                changed = false;

                refreshGasInfo();
                params.add(mode);
                params.add(gasValue);

                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        @Override
        public void applyItem(int index) {
            // this command always shows a single item
            Object[] itemTag = itemTags.get(0);

            byte mode = (byte) itemTag[0];
            short gasValue = (short)itemTag[1];
            setMode(mode);
            setGasValue(gasValue);

            refreshGasInfo();
        }
    }


    public static class AreaSetCommand extends AbstractCalCommand {

        @Override
        public CommandFrame buildFrame(boolean isRead) {
            // readCommand is looked up again from ProtocolManager on every build.
            readCommand = ProtocolManager.getInstance(MCSApplication.getInstance()).getCmdByIndex(4);
            return new CommandFrame(
                    readCommand.getCmdValue(),
                    payload,
                    readCommand.getCmdVer());
        }

        /**
         * Any reply counts as a set success. The single event byte at TAIL_SIZE is kept at params
         * position 0.
         */
        @Override
        public SensorState parseResponse(byte[] buffer) {
            byte event = buffer[CommandFrame.TAIL_SIZE];

            params.clear();
            params.add(event);
            return state = SensorState.SET_SUCCESS;
        }

    }
}
