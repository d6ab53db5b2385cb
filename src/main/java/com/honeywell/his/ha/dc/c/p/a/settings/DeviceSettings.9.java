package com.honeywell.his.ha.dc.c.p.a.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.device.command.DateSetting;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceSettings {
    /**
     * Values last read from or written to the device, shared by the settings below.
     */
    private static CalReferenceParsedInfo store;


    public static class ClockInfoCommand extends DateSetting {

        public ClockInfoCommand() {
            super(CommandType.CLOCK_INFORMATION_SET, CommandType.CLOCK_INFORMATION_GET);
        }

        @Override
        public int parseCmdIndex(byte[] data) {
            return CommandType.fromValue(data, true).getCmdIndex();
        }
    }

    public static class AreaSetCommand extends AbstractCalCommand {

        @Override
        public CommandFrame buildFrame(boolean isGet) {
            // Get and set both send the command at index 0x04 in the protocol table. readCommand
            // is replaced on every call.
            readCommand = ProtocolManager.getInstance(MCSApplication.getInstance()).getCmdByIndex(0x04);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }

        @Override
        public SensorState parseResponse(byte[] data) {
            byte status = data[CommandFrame.TAIL_SIZE];
            // Any status value is reported as SET_SUCCESS. The store now holds a Byte, so a toggle
            // setting reading it before its own parseResponse fails its Boolean cast.
            store.clear();
            store.add(status);
            return state = SensorState.SET_SUCCESS;
        }
    }

    public static class DisplayToggleItem extends BaseSetting {
        @Override
        public List<CalParamItem> getParamItems() {
            items.clear();
            itemTags.clear();

            boolean stored = (Boolean) store.get(0);

            CalParamItem item = new CalParamItem();
            // The item's value is the pending state and its unit the state last read or written.
            // The item is shown read-only. The other toggle items below follow the same pattern
            // with a different label.
            String on = this.on ? "On" : "Off";
            String off = stored ? "On" : "Off";
            item.setValue(on);
            item.setUnit(off);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.IDS_SYSTEM_DISPLAY));
            items.add(item);

            return items;
        }


    }

    public static class SoundToggleItem extends BaseSetting {
        @Override
        public List<CalParamItem> getParamItems() {
            items.clear();
            itemTags.clear();

            boolean stored = (Boolean) store.get(0);
            CalParamItem item = new CalParamItem();
            String on = this.on ? "On" : "Off";
            String off = stored ? "On" : "Off";
            item.setValue(on);
            item.setUnit(off);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.IDS_SYSTEM_SOUNDS));
            items.add(item);

            return items;
        }

        @Override
        public void setOn(boolean on) {
            super.setOn(on);
        }
    }

    public static class AlertToggleItem extends BaseSetting {
        @Override
        public List<CalParamItem> getParamItems() {
            items.clear();
            itemTags.clear();

            boolean stored = (Boolean) store.get(0);
            CalParamItem item = new CalParamItem();
            String on = this.on ? "On" : "Off";
            String off = stored ? "On" : "Off";
            item.setValue(on);
            item.setUnit(off);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.IDS_SYSTEM_ALERT));
            items.add(item);

            return items;
        }

        @Override
        public void setOn(boolean on) {
            super.setOn(on);
        }
    }

    public static class OptionToggleItem extends BaseSetting {
        @Override
        public List<CalParamItem> getParamItems() {
            items.clear();
            itemTags.clear();

            boolean stored = (Boolean) store.get(0);
            CalParamItem item = new CalParamItem();
            String on = this.on ? "On" : "Off";
            String off = stored ? "On" : "Off";
            item.setValue(on);
            item.setUnit(off);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.IDS_WLAN_OPTIONS));
            items.add(item);

            return items;
        }

        @Override
        public void setOn(boolean on) {
            super.setOn(on);
        }

        /**
         * Reads element 0 of the shared store, which must be a Boolean at this point.
         */
        public boolean readStoredState() {
            return (Boolean) store.get(0);
        }

        /**
         * Unlike setOn, marks the setting changed even when it already matches the stored state.
         */
        public void turnOff() {
            this.on = false;
            this.changed = true;
        }

        public void turnOn() {
            this.on = true;
            this.changed = true;
        }
    }

    public static class PowerToggleItem extends BaseSetting {
        @Override
        public List<CalParamItem> getParamItems() {
            items.clear();
            itemTags.clear();

            boolean stored = (Boolean) store.get(0);

            CalParamItem item = new CalParamItem();
            String on = this.on ? "On" : "Off";
            String off = stored ? "On" : "Off";
            item.setValue(on);
            item.setUnit(off);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.IDS_DEVICE_INFO_POWER_ON));
            items.add(item);

            return items;
        }


        @Override
        public void setOn(boolean on) {
            super.setOn(on);
        }
    }

    public static class ChimeSetting extends BaseSetting {
        @Override
        public List<CalParamItem> getParamItems() {
            items.clear();
            itemTags.clear();
            boolean stored = (Boolean) store.get(0);
            CalParamItem item = new CalParamItem();
            String on = this.on ? "On" : "Off";
            String off = stored ? "On" : "Off";
            item.setValue(on);
            item.setUnit(off);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.IDS_SYSTEM_CHIME));
            items.add(item);
            return items;
        }

        @Override
        public void setOn(boolean on) {
            super.setOn(on);
        }

    }

    public static class BaseSetting extends AbstractCalCommand {
        protected byte mode = 0;
        protected boolean on;

        public BaseSetting() {
            // In these classes writeCommand holds the GET command and readCommand the SET command.
            // buildFrame and parseResponse rely on that pairing.
            this.readCommand = CommandType.RADIO_POWER_SET;
            this.writeCommand = CommandType.RADIO_POWER_GET;
            this.receivedBytes = new byte[1];
            this.payload = new byte[2];
        }


        @Override
        public CommandFrame buildFrame(boolean isGet) {
            if (isGet) {
                // The GET request carries only the mode byte. The SET payload is the mode byte
                // followed by 1 or 0.
                receivedBytes[0] = mode;
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else {
                payload[0] = mode;
                payload[1] = on ? (byte) 0x01 : (byte) 0x00;
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] data) {
            int index = CommandFrame.HEADER_SIZE;
            byte[] tmp = ByteUtils.subBytes(data, index, CommandFrame.ADDRESS_SIZE);
            CommandType type = CommandType.fromValue(tmp, true);
            // A response carrying the GET command reloads the baseline from the device. Any other
            // response is taken as the acknowledgement of a set, and the pending value becomes the
            // baseline.
            if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
                store.clear();
                int dataIndex = CommandFrame.TAIL_SIZE;
                byte status = ByteUtils.readByte(data, dataIndex);
                // The byte is signed, so only 0x01 to 0x7F read as on.
                on = status > 0;
                store.add(on);
                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                store.clear();
                store.add(on);
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        @Override
        public void revert(int index) {
            // Ignores index and restores the baseline, which also leaves changed false.
            boolean state = (Boolean) store.get(0);
            setOn(state);
        }

        public boolean isOn() {
            return on;
        }

        public void setMode(byte mode) {
            this.mode = mode;
        }

        public void setOn(boolean on) {
            this.on = on;
            // Element 0 of the store must be a Boolean. After AreaSetCommand, ModemSelectCommand
            // or the other non-toggle commands it holds another type and the cast fails.
            boolean stored = (Boolean) store.get(0);
            if (this.on != stored) {
                changed = true;
            } else {
                changed = false;
            }
        }
    }

    public static class ModemSelectCommand extends AbstractCalCommand {

        private byte value;
        private Map<String, Byte> valueNames;

        public ModemSelectCommand() {
            this.readCommand = CommandType.PRIMARY_MODEM_SET;
            this.writeCommand = CommandType.PRIMARY_MODEM_GET;
            this.payload = new byte[1];
        }

        private void updateChanged() {
            // Element 0 of the store must be a Byte, as left by this class's parseResponse.
            byte stored = (Byte) store.get(0);
            changed = value != stored;
        }

        /**
         * Returns the first key mapped to value in map iteration order, or null when none matches.
         * setValueNames must be called before this.
         */
        private String findName(byte value) {
            Set<String> keys = valueNames.keySet();
            String name = null;
            for (String key : keys) {
                if (valueNames.get(key) == value) {
                    name = key;
                    break;
                }
            }
            return name;
        }

        @Override
        public CommandFrame buildFrame(boolean isGet) {
            if (isGet) {
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else {
                payload[0] = value;
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getParamItems() {
            items.clear();
            itemTags.clear();

            byte stored = (Byte) store.get(0);
            byte read = value;
            // An item appears only when the pending value differs from the stored one, so the list
            // is empty when nothing changed.
            if (read != stored) {
                CalParamItem item = new CalParamItem();
                String readName = findName(read);
                String sotreName = findName(stored);
                item.setValue(readName);
                item.setUnit(sotreName);
                item.setEnabled(false);
                item.setText(MCSApplication.getInstance().getString(R.string.IDS_PRIMARY_MODEM));
                items.add(item);
                // The tag keeps the stored value for revert.
                Object[] tag = new Object[1];
                tag[0] = stored;
                itemTags.add(tag);
            }
            return items;
        }

        @Override
        public SensorState parseResponse(byte[] data) {
            int index = CommandFrame.HEADER_SIZE;
            byte[] tmp = ByteUtils.subBytes(data, index, CommandFrame.ADDRESS_SIZE);
            CommandType type = CommandType.fromValue(tmp, true);
            if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
                store.clear();
                int dataIndex = CommandFrame.TAIL_SIZE;
                byte value = ByteUtils.readByte(data, dataIndex);
                store.add(value);
                // After a GET, the device byte is both the baseline and the pending value.
                this.value = value;
                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                store.clear();
                store.add(this.value);
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        @Override
        public void revert(int index) {
            // Takes the tag written by getParamItems and ignores index. Revert needs a prior
            // getParamItems call that produced an item.
            Object value = itemTags.get(0)[0];
            setValue((Byte) value);
        }

        public byte getValue() {
            return value;
        }

        public void setValueNames(Map<String, Byte> valueNames) {
            this.valueNames = valueNames;
        }

        public void setValue(byte value) {
            this.value = value;
            updateChanged();
        }
    }

    public static class SubModuleInfoCommand extends AbstractCalCommand {
        private byte num;
        private byte tmp;
        private int value;

        public SubModuleInfoCommand(byte num) {
            // The GET payload is the single num byte. No SET command is assigned here.
            writeCommand = CommandType.GET_SUB_MODULE_INFO;
            receivedBytes = new byte[1];
            receivedBytes[0] = num;
            this.num = num;
        }

        @Override
        public CommandFrame buildFrame(boolean isGet) {
            if (isGet) {
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else {
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] data) {
            int index = CommandFrame.HEADER_SIZE;
            byte[] tmp = ByteUtils.subBytes(data, index, CommandFrame.ADDRESS_SIZE);
            CommandType type = CommandType.fromValue(tmp, true);
            if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
                store.clear();
                // For num 0 the reply is one byte. Otherwise it is a length-prefixed string
                // followed by an int. Either way the store ends up as the value then num, so
                // element 0 is a Byte for num 0 and an Integer otherwise.
                if (num == 0) {
                    index = CommandFrame.TAIL_SIZE;
                    this.tmp = ByteUtils.readByte(data, index);
                    store.add(this.tmp);
                    store.add(num);
                } else {
                    // a length-prefixed string precedes the value
                    index = CommandFrame.TAIL_SIZE;
                    int strLen = ByteUtils.readByte(data, index);
                    // The int starts right after the length byte and the string. With strLen 5 it
                    // is read at TAIL_SIZE + 6. The length comes from a signed byte, so the offset
                    // only lands past the string for lengths 0 to 127.
                    index = CommandFrame.TAIL_SIZE + strLen + 1;
                    this.value = ByteUtils.readInt(data, index, false);
                    store.add(value);
                    store.add(num);
                }
                this.state = SensorState.GET_SUCCESS;
            } else {
                // Other replies leave the store untouched.
                changed = false;
                this.state = SensorState.SET_SUCCESS;
            }
            return state;
        }
    }

    public static class GasNameCommand extends AbstractCalCommand {

        private byte id;

        private boolean enabled;
        private String name;
        private byte tmp;

        public GasNameCommand(byte id) {
            this.id = id;
            // The GET payload is the single item id byte.
            writeCommand = CommandType.GLANCE_ITEM_INFO_GET;
            receivedBytes = new byte[1];
            receivedBytes[0] = id;
        }


        @Override
        public CommandFrame buildFrame(boolean isGet) {
            if (isGet) {
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else {
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] data) {
            int index = CommandFrame.HEADER_SIZE;
            byte[] tmp = ByteUtils.subBytes(data, index, CommandFrame.ADDRESS_SIZE);
            CommandType type = CommandType.fromValue(tmp, true);
            if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
                store.clear();
                index = CommandFrame.TAIL_SIZE;
                this.tmp = ByteUtils.readByte(data, index);
                store.add(this.tmp);
                // The enabled flag and name are parsed only when the first byte is 1. Otherwise
                // the store holds just that byte, and enabled and name keep their earlier values.
                if (this.tmp == 1) {
                    index = CommandFrame.TAIL_SIZE + 1;
                    this.enabled = ByteUtils.readByte(data, index) == 1;
                    // name is a zero-terminated string in a 40-byte field
                    index = CommandFrame.TAIL_SIZE + 2;
                    byte[] strBytes = ByteUtils.subBytes(data, index, 40);
                    int eos = 0;
                    for (int i = 0; i < strBytes.length; i++) {
                        if (strBytes[i] == 0) {
                            eos = i;
                            break;
                        }
                    }
                    // Copies up to and including the first zero byte. For "CO" followed by zero,
                    // eos is 2 and three bytes are kept. When the field has no zero byte, or
                    // starts with one, eos stays 0 and only the first byte is kept.
                    byte[] _strBytes = new byte[eos + 1];
                    System.arraycopy(strBytes, 0, _strBytes, 0, _strBytes.length);
                    this.name = ByteUtils.bytesToString(_strBytes);
                    // The store order is flag, enabled, name.
                    store.add(enabled);
                    store.add(name);
                }
                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        public byte getItemId() {
            return id;
        }

        public String getItemName() {
            return this.name;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class GlanceSequenceCommand extends AbstractCalCommand {

        private List<Byte> sequenceBytes = new ArrayList<>();

        public GlanceSequenceCommand() {
            this.readCommand = CommandType.GLANCE_SEQ_SET;
            this.writeCommand = CommandType.GLANCE_SEQ_GET;
            this.receivedBytes = new byte[2];
            this.receivedBytes[0] = 0x00;
            this.receivedBytes[1] = 0x28;
        }

        @Override
        public CommandFrame buildFrame(boolean isGet) {
            if (isGet) {
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else {
                payload = new byte[sequenceBytes.size() + 3];
                byte[] sequence = new byte[sequenceBytes.size()];
                for (int i = 0; i < sequenceBytes.size(); i++) {
                    sequence[i] = sequenceBytes.get(i);
                }
                // The set payload is 0x00, the entry count plus one for the terminator, the
                // entries, then 0xFF. For the sequence 3, 1, 2 this is 00 04 03 01 02 FF, six
                // bytes.
                payload[0] = 0x00;
                payload[1] = (byte) (sequenceBytes.size() + 1);
                System.arraycopy(sequence, 0, payload, 2, sequence.length);
                payload[payload.length - 1] = (byte) 0xFF;
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getParamItems() {
            items.clear();
            itemTags.clear();

            CalParamItem item = new CalParamItem();
            List<Byte> sequence = new ArrayList<>(sequenceBytes);
            item.setExtra(sequence);
            items.add(item);

            return items;
        }

        @Override
        public SensorState parseResponse(byte[] data) {
            int index = CommandFrame.HEADER_SIZE;
            byte[] tmp = ByteUtils.subBytes(data, index, CommandFrame.ADDRESS_SIZE);
            CommandType type = CommandType.fromValue(tmp, true);

            if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
                store.clear();
                sequenceBytes.clear();
                index = CommandFrame.TAIL_SIZE;
                byte count = ByteUtils.readByte(data, index);
                index += 1;
                // the sequence ends at the first 0xFF
                int innerIndex = 0;
                for (int i = index; i < data.length; i++) {
                    if (data[i] == (byte) 0xFF) {
                        innerIndex = i;
                        break;
                    }
                }
                byte[] sequenceBytes;
                // When no 0xFF follows the count byte, innerIndex stays 0 and the sequence is read
                // as empty. The same happens when 0xFF comes first.
                if (innerIndex > index) {
                    sequenceBytes = ByteUtils.subBytes(data, index, innerIndex - index);
                } else {
                    sequenceBytes = new byte[0];
                }

                for (int i = 0; i < sequenceBytes.length; i++) {
                    this.sequenceBytes.add(sequenceBytes[i]);
                }

                // The store holds a copy, so later edits to sequenceBytes do not move the
                // baseline. The copy also lets setSequence clear sequenceBytes while revert passes
                // the stored list.
                List<Byte> sequence = new ArrayList<>();
                sequence.addAll(this.sequenceBytes);
                store.add(sequence);

                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                store.clear();
                // On a set acknowledgement the pending sequence becomes the new baseline.
                List<Byte> sequence = new ArrayList<>(sequenceBytes);
                store.add(sequence);
                state = SensorState.SET_SUCCESS;
            }
            return state;
        }

        @Override
        public void revert(int index) {
            List<Byte> sequence = (List<Byte>) store.get(0);
            this.setSequence(sequence);
        }

        @Override
        public void setOptions(String[] options) {
            try {
                List<Byte> sequence = new ArrayList<>();
                for (int i = 0; i < options.length; i++) {
                    byte b = Byte.parseByte(options[i]);
                    sequence.add(b);
                }
                // Runs only after every option parses. A non-numeric value, or one outside -128 to
                // 127, leaves both the sequence and changed as they were.
                setSequence(sequence);
            } catch (Exception e) {
                // ignore.
            }
        }

        @Override
        public String[] getOptions() {
            int size = sequenceBytes.size();
            String[] options = new String[size];
            for (int i = 0; i < size; i++) {
                byte value = sequenceBytes.get(i);
                // Bytes are written as signed decimals, so a byte above 0x7F appears negative.
                // setOptions reads the same form back.
                options[i] = String.valueOf(value);
            }
            return options;
        }

        /**
         * Returns the live list. Editing it directly does not update changed.
         */
        public List<Byte> getSequence() {
            return sequenceBytes;
        }

        public void setSequence(List<Byte> sequence) {
            // The list is cleared before copying, so passing the list returned by getSequence
            // leaves the sequence empty.
            sequenceBytes.clear();
            sequenceBytes.addAll(sequence);
            // Element 0 of the store must be a List<Byte>, as left by this class's parseResponse.
            List<Byte> stored = (List<Byte>) store.get(0);
            if (sequenceBytes.size() != stored.size()) {
                changed = true;
            } else {
                for (int i = 0; i < sequenceBytes.size(); i++) {
                    byte left = sequenceBytes.get(i);
                    byte right = stored.get(i);
                    if (left != right) {
                        changed = true;
                        return;
                    }
                }
                changed = false;
            }
        }
    }

    public static class GasSettingCommand extends AbstractCalCommand {

        private boolean on;

        public GasSettingCommand() {
            this.readCommand = CommandType.GLANCE_MODE_SET;
            this.writeCommand = CommandType.GLANCE_MODE_GET;
            this.payload = new byte[1];
        }

        @Override
        public CommandFrame buildFrame(boolean isGet) {
            if (isGet) {
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else {
                payload[0] = on ? (byte) 0x01 : (byte) 0x00;
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getParamItems() {
            items.clear();
            itemTags.clear();

            boolean status = (Boolean) store.get(0);
            CalParamItem item = new CalParamItem();
            String on = this.on ? "On" : "Off";
            String off = status ? "On" : "Off";
            item.setValue(on);
            item.setUnit(off);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.IDS_GLANCE_SETTING));
            items.add(item);
            return items;
        }

        @Override
        public SensorState parseResponse(byte[] data) {
            int index = CommandFrame.HEADER_SIZE;
            byte[] tmp = ByteUtils.subBytes(data, index, CommandFrame.ADDRESS_SIZE);
            CommandType type = CommandType.fromValue(tmp, true);
            if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
                store.clear();
                int dataIndex = CommandFrame.TAIL_SIZE;
                byte status = ByteUtils.readByte(data, dataIndex);
                // Only 1 counts as on, unlike BaseSetting, where any positive byte does.
                on = status == 1;
                store.add(on);
                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                store.clear();
                store.add(on);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public void revert(int index) {
            // Restoring the stored state also clears changed.
            boolean status = (Boolean) store.get(0);
            this.setOn(status);
        }

        @Override
        public void setOptions(String[] options) {
            try {
                // Any nonzero first option turns the setting on. A missing or non-numeric first
                // option is ignored and leaves the state as it was.
                byte b = Byte.parseByte(options[0]);
                setOn(b != 0);
            } catch (Exception e) {
                // ignore.
            }
        }

        @Override
        public String[] getOptions() {
            // Uses the same 1 or 0 form that setOptions parses back.
            String[] options = {on ? "1" : "0"};
            return options;
        }

        public boolean isOn() {
            return on;
        }

        public void setOn(boolean on) {
            this.on = on;

            // Element 0 of the store must be a Boolean left by this class's parseResponse.
            boolean status = (Boolean) store.get(0);
            changed = (this.on != status);
        }
    }


}
