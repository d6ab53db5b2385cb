package com.honeywell.his.ha.dc.c.p.a.settings;

import android.app.Application;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.arearae.AreaRAELoraView;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.c.device.settings.NetworkModeCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;

import java.util.ArrayList;
import java.util.List;

// Nested setting commands that build request frames and parse device responses for the settings screens.
public class DeviceSettings {

    /**
     * Single reference slot shared by every nested command. Each GET or SET reply clears it and
     * stores exactly one value at index 0. Every cast on store.get(0) therefore assumes the last
     * reply came from the same command type. A boxed Integer read through a byte cast throws
     * ClassCastException, and an empty store fails on get(0).
     */
    private static CalReferenceParsedInfo store;

    /**
     * Always returns one row, changed or not, showing the pending flag as value and the stored
     * flag as unit.
     */
    public static class ChimeSetting extends BaseSetting{
        @Override
        public List<CalParamItem> getChangeItems() {
            items.clear();
            itemTags.clear();
            // The stored reference must be a Boolean here.
            boolean chime = (boolean)store.get(0);
            CalParamItem itemEnable = new CalParamItem();
            itemEnable.setValue(on ? "On" : "Off");
            itemEnable.setUnit(chime ? "On" : "Off");
            itemEnable.setEnabled(false);
            itemEnable.setText(MCSApplication.getInstance().getString(R.string.sensor_chime));
            items.add(itemEnable);
            return items;
        }

        @Override
        public void setOn(boolean value) {
            super.setOn(value);
        }
    }

    public static class AreaSetCommand extends AbstractCalCommand{
        @Override
        public CommandFrame buildFrame(boolean read) {
            // The read flag is ignored: every frame uses the command at protocol index 4 with the
            // current payload.
            readCommand = ProtocolManager.getInstance(MCSApplication.getInstance()).getCmdByIndex(4);
            return new CommandFrame((readCommand.getCmdValue()),payload,readCommand.getCmdVer());
        }

        @Override
        public SensorState parseResponse(byte[] receivedBytes) {
            // The area is the single byte at offset TAIL_SIZE. Any reply is reported as
            // SET_SUCCESS.
            byte area = receivedBytes[CommandFrame.TAIL_SIZE];
            store.clear();
            store.add(area);
            state = SensorState.SET_SUCCESS;
            return state;
        }
    }

    /**
     * Reads and writes the wireless device type. writeCommand holds the GET type and readCommand
     * the SET type, so read frames go out under the GET command.
     */
    public static class WirelessDeviceTypeCommand extends AbstractCalCommand{
        private int deviceType;
        protected byte mode = 0;

        public WirelessDeviceTypeCommand() {
            writeCommand = CommandType.WIRELESS_DEVICE_TYPE_GET;
            readCommand = CommandType.WIRELESS_DEVICE_TYPE_SET;
            payload = new byte[2];
        }

        private void updateChanged(){
            int deviceTypeLocal = (int)store.get(0);
            changed = deviceType!=deviceTypeLocal;
        }

        @Override
        public CommandFrame buildFrame(boolean read) {
            if(read){
                // Read frames carry the current receivedBytes as their payload.
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes,writeCommand.getCmdVer());
            }else {
                // Payload layout: mode byte first, then the device type truncated to a byte.
                payload[0]=mode;
                payload[1]=(byte) deviceType;
                return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangeItems() {
            items.clear();
            itemTags.clear();
            int deviceTypeLocal = (int)store.get(0);
            // A row appears only when the pending type differs from the reference; with no change
            // the list is empty.
            if(deviceType!=deviceTypeLocal){
                CalParamItem yourAreaItem =new CalParamItem();
                // Labels come from NetworkModeCommand.Mode rather than DeviceType.
                yourAreaItem.setValue(NetworkModeCommand.Mode.fromValue((int)deviceType).getTextForUi());
                yourAreaItem.setUnit(NetworkModeCommand.Mode.fromValue((int)deviceTypeLocal).getTextForUi());
                yourAreaItem.setEnabled(false);
                yourAreaItem.setText(MCSApplication.getInstance().getString(R.string.sensor_network_mode));
                items.add(yourAreaItem);
            }
            return items;
        }

        @Override
        public SensorState parseResponse(byte[] receivedBytes) {
            byte[] cmd = ByteUtils.subBytes(receivedBytes,CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            CommandType setmd = CommandType.fromValue(cmd,true);
            // A reply whose command index matches the GET type refreshes both the field and the
            // reference. Any other reply is treated as the SET acknowledgement: the local value
            // becomes the new reference and changed is cleared.
            if(setmd.getCmdIndex() == writeCommand.getCmdIndex() ){
                store.clear();
                // Java bytes are signed, so a received byte of 200 is stored as -56, not 200.
                deviceType = receivedBytes[CommandFrame.TAIL_SIZE];
                store.add(deviceType);
                state =SensorState.GET_SUCCESS;
            }else {
                changed = false;
                store.clear();
                store.add((int)deviceType);
                state = SensorState.SET_SUCCESS;
            }
            return  state;
        }

        @Override
        public void loadReference(int refIndex) {
            // Resetting to the reference makes updateChanged set changed to false.
            int localDeviceType = (int)store.get(0);
            setDeviceType2(localDeviceType);
        }

        public int getDeviceType2() {
            return deviceType;
        }

        /**
         * Builds picker entries in enum declaration order, skipping UNKNOWN and any type whose UI
         * text is empty.
         */
        public List<AreaRAELoraView.SensorItem> getSelectableTypes(){
            List<AreaRAELoraView.SensorItem> list = new ArrayList<>();
            DeviceType[] deviceTypes = DeviceType.values();
            for(int i =0;i<deviceTypes.length;i++){
                DeviceType typeItem = deviceTypes[i];
                if(!(typeItem==DeviceType.UNKNOWN)&&!StringUtil.isEmpty(typeItem.getTextForUi())){
                    AreaRAELoraView.SensorItem item = new AreaRAELoraView.SensorItem();
                    item.setSensorId(typeItem.getDeviceType());
                    item.setSensorName(typeItem.getTextForUi());
                    list.add(item);
                }
            }
            return list;
        }

        public void setDeviceType2(int deviceType) {
            this.deviceType = deviceType;
            updateChanged();
        }

        public void setMode(byte i) {
            mode = i;
        }

        /**
         * Wire codes for the device type. Unmatched codes resolve to UNKNOWN with code -1. The
         * setters below change the shared enum constant for the whole process.
         */
        public enum DeviceType{
            RTR(2, "RTR","Router","Router"),
            STD(4, "STD","Standard Device","STD"),
            RTR_ClosedLoop(5, "RTR ClosedLoop","RTR mode for closed loop network","Close Loop"),
            UNKNOWN(-1, "","Invalid value",""),;
            private int mDeviceType;
            private String mName;
            private String mDescription;
            private String mTextForUi;
            DeviceType(int deviceType, String name, String description, String textForUi){
                this.mDeviceType = deviceType;
                this.mName = name;
                this.mDescription = description;
                this.mTextForUi = textForUi;
            }

            /**
             * Linear scan; returns UNKNOWN instead of null when nothing matches.
             */
            public static DeviceType fromValue(int value){
                DeviceType[]  enumItems =  values();
                for(int i = 0; i<enumItems.length; i++){
                    DeviceType item = enumItems[i];
                    if(item.getDeviceType()==value){
                        return item;
                    }
                }
                return UNKNOWN;
            }

            public String getDescription() {
                return mDescription;
            }

            public int getDeviceType() {
                return mDeviceType;
            }

            public String getName() {
                return mName;
            }

            public String getTextForUi() {
                return mTextForUi;
            }

            public void setDescription(String description) {
                this.mDescription = description;
            }

            public void setDeviceType(int deviceType) {
                this.mDeviceType = deviceType;
            }

            public void setName(String name) {
                this.mName = name;
            }

            public void setTextForUi(String textForUi) {
                this.mTextForUi = textForUi;
            }
        }
    }

    public static class WirelessRadioAlarmCommand extends AbstractCalCommand{
        private boolean alarmOn;
        public WirelessRadioAlarmCommand(int mode) {
            writeCommand = CommandType.WIRELESS_RADIO_ALARM_GET;
            readCommand = CommandType.WIRELESS_RADIO_ALARM_SET;
            payload = new byte[1];
        }

        @Override
        public CommandFrame buildFrame(boolean read) {
            if(read){
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes,writeCommand.getCmdVer());
            }else {
                // Encoded as 1 for on and 0 for off.
                payload[0]=(byte) (alarmOn?1:0);
                return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangeItems() {
            items.clear();
            itemTags.clear();
            boolean alarmOnLocal = (boolean)store.get(0);
            if(alarmOn!=alarmOnLocal){
                CalParamItem yourAreaItem =new CalParamItem();
                yourAreaItem.setValue( MCSApplication.getInstance().getString(alarmOn?R.string.sensor_open: R.string.sensor_close));
                yourAreaItem.setUnit( MCSApplication.getInstance().getString(alarmOnLocal?R.string.sensor_open: R.string.sensor_close));
                yourAreaItem.setEnabled(false);
                yourAreaItem.setText(MCSApplication.getInstance().getString(R.string.sensor_radio_alarm));
                items.add(yourAreaItem);
            }
            return items;
        }

        @Override
        public SensorState parseResponse(byte[] receivedBytes) {
            byte[] cmd = ByteUtils.subBytes(receivedBytes,CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            CommandType setmd = CommandType.fromValue(cmd,true);
            if(setmd.getCmdIndex() == writeCommand.getCmdIndex() ){
                store.clear();
                // Only exactly 1 counts as on; any other value, 2 included, reads as off.
                alarmOn =  receivedBytes[CommandFrame.TAIL_SIZE] ==1;
                store.add(alarmOn);
                state =SensorState.GET_SUCCESS;
            }else {
                changed = false;
                store.clear();
                store.add(alarmOn);
                state = SensorState.SET_SUCCESS;
            }
            return  state;
        }

        @Override
        public void loadReference(int refIndex) {
            boolean alarmOnLocal = (boolean)store.get(0);
            setAlarmOn(alarmOnLocal);
        }

        public boolean getAlarmOn() {
            return alarmOn;
        }

        /**
         * Requires the reference to be loaded, since changed is computed against the stored
         * Boolean.
         */
        public void setAlarmOn(boolean alarmOn) {
            this.alarmOn = alarmOn;
            boolean alarmOnLocal = (boolean)store.get(0);
            changed = alarmOn!=alarmOnLocal;
        }
    }

    public static class WirelessIntervalCommand extends AbstractCalCommand{
        private int interval;
        public WirelessIntervalCommand(){
            writeCommand = CommandType.WIRELESS_INTERVAL_GET;
            readCommand = CommandType.WIRELESS_INTERVAL_SET;
            payload = new byte[2];
        }

        @Override
        public CommandFrame buildFrame(boolean read) {
            if(read){
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes,writeCommand.getCmdVer());
            }else {
                // The interval is cast to short before encoding, so 70000 is sent as 4464 and
                // 40000 as -25536. Byte order follows ByteUtils.shortToBytes.
                byte[] intervalBytes = ByteUtils.shortToBytes((short) interval);
                System.arraycopy(intervalBytes,0,payload,0,2);
                return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangeItems() {
            items.clear();
            itemTags.clear();
            int intervalLocal = (int)store.get(0);
            if(interval!=intervalLocal){
                CalParamItem yourAreaItem =new CalParamItem();
                yourAreaItem.setValue(String.valueOf(interval));
                yourAreaItem.setUnit(String.valueOf(intervalLocal));
                yourAreaItem.setEnabled(false);
                yourAreaItem.setText(MCSApplication.getInstance().getString(R.string.sensor_reporting_interval));
                items.add(yourAreaItem);
            }
            return items;
        }

        @Override
        public SensorState parseResponse(byte[] receivedBytes) {
            byte[] cmd = ByteUtils.subBytes(receivedBytes,CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            CommandType setmd = CommandType.fromValue(cmd,true);
            if(setmd.getCmdIndex() == writeCommand.getCmdIndex() ){
                store.clear();
                // Width and byte order of the decoded interval follow ByteUtils.bytesToInt from
                // TAIL_SIZE.
                interval =  ByteUtils.bytesToInt(receivedBytes,CommandFrame.TAIL_SIZE,false);
                store.add(interval);
                state =SensorState.GET_SUCCESS;
            }else {
                changed = false;
                store.clear();
                store.add((int)interval);
                state = SensorState.SET_SUCCESS;
            }
            return  state;
        }

        @Override
        public void loadReference(int refIndex) {
            int intervalLocal = (int)store.get(0);
            setInterval(intervalLocal);

        }

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
            int intervalLocal = (int)store.get(0);
            changed = interval!=intervalLocal;
        }
    }

    public static class MeshChannelCommand extends AbstractCalCommand{
        private int channel;
        public MeshChannelCommand(){
            writeCommand = CommandType.MESH_CHANNEL_GET;
            readCommand = CommandType.MESH_CHANNEL_SET;
            payload = new byte[1];
        }

        @Override
        public CommandFrame buildFrame(boolean read) {
            if(read){
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes,writeCommand.getCmdVer());
            }else {
                // Only the low byte is sent, so a channel of 300 goes out as 44.
                payload[0]=(byte)channel;
                return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangeItems() {
            items.clear();
            itemTags.clear();
            int channelLocal = (int)store.get(0);
            if(channel!=channelLocal){
                CalParamItem yourAreaItem =new CalParamItem();
                yourAreaItem.setValue(String.valueOf(channel));
                yourAreaItem.setUnit(String.valueOf(channelLocal));
                yourAreaItem.setEnabled(false);
                yourAreaItem.setText(MCSApplication.getInstance().getString(R.string.sensor_mesh_channel));
                items.add(yourAreaItem);
            }
            return items;
        }

        @Override
        public SensorState parseResponse(byte[] receivedBytes) {
            byte[] cmd = ByteUtils.subBytes(receivedBytes,CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            CommandType setmd = CommandType.fromValue(cmd,true);
            if(setmd.getCmdIndex() == writeCommand.getCmdIndex() ){
                store.clear();
                // Signed byte: a channel of 200 reads back as -56. Comparing that against a set
                // value of 200 reports changed.
                channel =  receivedBytes[CommandFrame.TAIL_SIZE];
                store.add(channel);
                state =SensorState.GET_SUCCESS;
            }else {
                changed = false;
                store.clear();
                store.add(channel);
                state = SensorState.SET_SUCCESS;
            }
            return  state;
        }

        @Override
        public void loadReference(int refIndex) {
            int channelLocal = (int)store.get(0);
            setChannel(channelLocal);
        }

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
            int channelLocal = (int)store.get(0);
            changed = channel!=channelLocal;
        }
    }

    public static class GasTableSetCommand extends AbstractCalCommand {
        private byte workingType;
        public GasTableSetCommand(){
            writeCommand = CommandType.ISM_WORKING_TYPE_GET;
            readCommand = CommandType.ISM_WORKING_TYPE_SET;
            payload = new byte[1];
        }

        @Override
        public CommandFrame buildFrame(boolean read) {
            if(read){
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes,writeCommand.getCmdVer());
            }else {
                payload[0] =workingType;
                return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangeItems() {
            items.clear();
            itemTags.clear();
            // parseResponse stores a Byte here, so this cast must stay byte to match.
            byte workingTypeLocal = (byte)store.get(0);
            CalParamItem itemEnable = new CalParamItem();
            // A row is added even when the working type is unchanged.
            itemEnable.setValue(getWorkingTypeText(workingType));
            itemEnable.setUnit(getWorkingTypeText(workingTypeLocal));
            itemEnable.setEnabled(false);
            itemEnable.setText(MCSApplication.getInstance().getString(R.string.sensor_working_type));
            items.add(itemEnable);
            return items;
        }

        @Override
        public SensorState parseResponse(byte[] receivedBytes) {
            byte[] cmd = ByteUtils.subBytes(receivedBytes,CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            CommandType setmd = CommandType.fromValue(cmd,true);
            if(setmd.getCmdIndex() == writeCommand.getCmdIndex() ){
                byte workingTypeLocal = receivedBytes[CommandFrame.TAIL_SIZE];
                store.clear();
                workingType = workingTypeLocal;
                store.add(workingType);
                state =SensorState.GET_SUCCESS;
            }else {
                changed = false;
                store.clear();
                store.add(workingType);
                state = SensorState.SET_SUCCESS;
            }
            return  state;
        }

        @Override
        public void loadReference(int refIndex) {
            byte workingTypeLocal = (byte)store.get(0);
            setWorkingType(workingTypeLocal);
        }

        public byte getWorkingType() {
            return workingType;
        }

        /**
         * 0 maps to the normal label; any other value maps to performance.
         */
        public String getWorkingTypeText(int working){
            Application application = MCSApplication.getInstance();
           return working==0? application.getString(R.string.sensor_normal) : application.getString(R.string.sensor_performance);
        }

        public void setWorkingType(byte workingType) {
            int workingTypeLocal = (byte)store.get(0);
            this.workingType = workingType;
            changed = workingType!=workingTypeLocal;
        }
    }

    /**
     * Reads a unit byte plus a calibration value. Only the value is compared and kept as the
     * reference.
     */
    public static class CalibrationGetCommand extends AbstractCalCommand {
        private byte unit;
        private int value;
        public CalibrationGetCommand(){
            readCommand = CommandType.ISM_UNIT_SET;
            writeCommand = CommandType.ISM_UNIT_GET;
            payload = new byte[2];
        }

        @Override
        public CommandFrame buildFrame(boolean read) {
            if(read){
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes,writeCommand.getCmdVer());
            }else {
                payload[0] =unit;
                // The value is truncated to one byte, so 300 is sent as 44.
                payload[1]=(byte) value;
                return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangeItems() {
            items.clear();
            itemTags.clear();
            int calibrationLocal = (int) store.get(0);
            CalParamItem itemEnable = new CalParamItem();
            itemEnable.setValue(String.valueOf(value));
            itemEnable.setUnit(String.valueOf(calibrationLocal));
            itemEnable.setEnabled(false);
            itemEnable.setText(MCSApplication.getInstance().getString(R.string.sensor_calibration_get));
            items.add(itemEnable);
            return items;
        }

        @Override
        public SensorState parseResponse(byte[] receivedBytes) {
            byte[] cmd = ByteUtils.subBytes(receivedBytes,CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            CommandType setmd = CommandType.fromValue(cmd,true);
            if(setmd.getCmdIndex() == writeCommand.getCmdIndex() ){
                store.clear();
                // The unit is the byte at TAIL_SIZE and the value is decoded starting one byte
                // later. The unit is kept in the field only.
                byte unit =  ByteUtils.getByte(receivedBytes,CommandFrame.TAIL_SIZE);
                int value = ByteUtils.getInt(receivedBytes,CommandFrame.TAIL_SIZE+1);
                this.unit = unit;
                this.value = value;
                store.add(this.value);
                state =SensorState.GET_SUCCESS;
            }else {
                changed = false;
                store.clear();
                store.add(this.value);
                state = SensorState.SET_SUCCESS;
            }
            return  state;
        }

        @Override
        public void loadReference(int refIndex) {
             // Restores only the value; unit keeps whatever was last read.
             value = (int) store.get(0);
             changed = false;
        }

        public int getValue() {
            return value;
        }

        public void setValue(String value) {
            // Integer.valueOf throws NumberFormatException for non-numeric or null input, before
            // any field changes.
            int newValCode = Integer.valueOf(value);
            int dbValCode = (int) store.get(0);
            this.value = Integer.valueOf(value);
            changed = newValCode != dbValCode;
        }
    }

    /**
     * Keeps the value as a decimal string while the reference is stored as a Short. No payload is
     * allocated here; the write path builds it.
     */
    public static class GasCalibrationCommand extends AbstractCalCommand {
        private String network;
        public GasCalibrationCommand(){
            readCommand = CommandType.ISM_NETWORK_SET;
            writeCommand = CommandType.ISM_NETWORK_GET;
        }

        @Override
        public CommandFrame buildFrame(boolean read) {
            if(read){
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes,writeCommand.getCmdVer());
            }else {
                // Short.parseShort throws NumberFormatException for text outside -32768..32767,
                // such as "40000". It also throws while network is still null, before any GET
                // reply or setNetwork call.
                short value = Short.parseShort(network);
                // Each write replaces payload with a freshly encoded array.
                payload = ByteUtils.shortToBytes(value);
                return new CommandFrame(readCommand.getCmdValue(), payload,readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangeItems() {
            items.clear();
            itemTags.clear();
            short networkLocal = (short) store.get(0);
            CalParamItem itemEnable = new CalParamItem();
            itemEnable.setValue(network);
            itemEnable.setUnit(String.valueOf(networkLocal));
            itemEnable.setEnabled(false);
            itemEnable.setText(MCSApplication.getInstance().getString(R.string.sensor_network_quality));
            items.add(itemEnable);
            return items;
        }

        @Override
        public SensorState parseResponse(byte[] receivedBytes) {
            byte[] cmd = ByteUtils.subBytes(receivedBytes,CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
            CommandType setmd = CommandType.fromValue(cmd,true);
            if(setmd.getCmdIndex() == writeCommand.getCmdIndex() ){
                store.clear();
                short networkLocal =  ByteUtils.bytesToShort(receivedBytes,CommandFrame.TAIL_SIZE,false);
                this.network = String.valueOf(networkLocal);
                store.add(networkLocal);
                state =SensorState.GET_SUCCESS;
            }else {
                changed = false;
                store.clear();
                // The reference is re-parsed from the string so it stays a Short, matching the
                // casts that read it.
                store.add(Short.valueOf(network));
                state = SensorState.SET_SUCCESS;
            }
            return  state;
        }

        @Override
        public void loadReference(int refIndex) {
            short networkLocal = (short) store.get(0);
            setNetwork(String.valueOf(networkLocal));
        }

        public String getNetwork() {
            return network;
        }

        public void setNetwork(String network) {
            // Both sides are compared as numbers, not strings, so "007" against a stored 7 is not
            // changed. Parsing happens first, so an unparsable string throws before the field is
            // touched.
            int newNetworkCode = Short.valueOf(network);
            int dbNetworkCode = (short) store.get(0);
            this.network = network;
            changed = newNetworkCode != dbNetworkCode;
        }
    }
}
