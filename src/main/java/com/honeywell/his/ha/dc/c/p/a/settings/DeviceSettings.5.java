package com.honeywell.his.ha.dc.c.p.a.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.c.j.settings.LogStartType;
import com.honeywell.his.ha.dc.c.j.settings.MemoryFullAction;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.device.command.DateSetting;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettings {

    // values last read from or written to the device, compared against the pending ones
    private static ValueStore store;

    public static class ChimeSetting extends BaseSetting {

        @Override
        public void setOn(boolean on) {
            super.setOn(on);
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            // Slot 0 must hold a Boolean here, or this cast fails. One item is returned whether or
            // not the value differs.
            boolean remainOn = (boolean) store.get(0);

            CalParamItem item = new CalParamItem();
            item.setNewValue(on ? "On" : "Off");
            item.setOldValue(remainOn ? "On" : "Off");
            item.setIndexed(false);
            item.setTitle(MCSApplication.getInstance().getString(R.string.settings_device_chime));
            items.add(item);

            return items;
        }
    }

    /**
     * Time setting
     */
    public static class ClockInfoCommand extends DateSetting {
        public ClockInfoCommand() {
            super(CommandType.CLOCK_INFORMATION_SET, CommandType.CLOCK_INFORMATION_GET);
        }

        /**
         * Reads the command index from the reply bytes, using the same lookup flag as the parsers
         * below.
         */
        @Override
        public int parseCmdIndex(byte[] data) {
            return CommandType.fromValue(data, true).getCmdIndex();
        }
    }

    /**
     * area set
     */
    public static class AreaSetCommand extends AbstractCalCommand {

        @Override
        public CommandFrame buildFrame(boolean packSetResp) {
            // The command type is looked up from ProtocolManager each time a frame is built rather
            // than fixed in a constructor.
            readCommand = ProtocolManager.getInstance(MCSApplication.getInstance()).getCommandType(4);
            return new CommandFrame(readCommand.getCmdValue(), payload,
                    readCommand.getCmdVer());
        }

        @Override
        public SensorState parseResponse(byte[] cmdData) {
            // Reply payload data starts at CommandFrame.TAIL_SIZE in cmdData. Every parser in this
            // file reads from that offset.
            byte areaOption = cmdData[CommandFrame.TAIL_SIZE];

            // The command index is not checked, so any reply counts as a successful set and
            // replaces the store with one Byte.
            store.clear();
            store.add(areaOption);

            state = SensorState.SET_SUCCESS;
            return state;
        }
    }

    /**
     * Sensor log map setting
     */
    public static class SensorLogMapSetting extends AbstractCalCommand {

        private short bits;
        private short mask;

        /**
         * mask limits which bit indices setBit may change. setOptions and parseResponse do not
         * consult it.
         */
        public SensorLogMapSetting(short mask) {
            readCommand = CommandType.SENSOR_LOGMAP_SET;
            writeCommand = CommandType.SENSOR_LOGMAP_GET;

            this.mask = mask;

        }

        private void updateChanged() {
            // Slot 0 must hold a Short, as stored by parseResponse.
            int byteStored = (short) (store.get(0));
            if (byteStored != bits) {
                changed = true;
            } else {
                changed = false;
            }
        }

        private boolean isMasked(int offset) {
            return ((mask & (1 << offset)) != 0);
        }

        @Override
        public CommandFrame buildFrame(boolean packPullRequest) {
            CommandFrame frame;
            // A pull request sends receivedBytes under writeCommand. Otherwise the two bytes of
            // bits go out under readCommand.
            if (packPullRequest) {
                frame = new CommandFrame(writeCommand.getCmdValue(), receivedBytes,
                        writeCommand.getCmdVer());
            } else {
                payload = ByteUtils.shortToBytes(bits);
                frame = new CommandFrame(readCommand.getCmdValue(), payload,
                        readCommand.getCmdVer());
            }

            return frame;
        }

        @Override
        public SensorState parseResponse(byte[] cmdData) {
            // The command index comes from the ADDRESS_SIZE bytes that follow the header.
            int cmdIndex = CommandType
                    .fromValue(
                            ByteUtils.subBytes(cmdData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE),
                            true).getCmdIndex();

            // Only a reply to writeCommand loads device bits. Any other reply is taken as a set
            // acknowledgement, and the pending bits become the stored baseline.
            if (cmdIndex == writeCommand.getCmdIndex()) {// get reply

                store.clear();
                bits = ByteUtils.bytesToShort(cmdData, CommandFrame.TAIL_SIZE,
                        false);
                store.add(bits);

                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;

                store.clear();
                store.add(bits);

                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            // One item is produced per differing bit. For example, stored 0x0005 and pending
            // 0x0004 differ only in bit 0, giving a single item with index 0, new Off and old On.
            short remainBits = (short) (store.get(0));

            if (bits == remainBits) {
                return items;
            }

            for (int i = 0; i < 16; i++) {
                int remain = (remainBits & (1 << i));
                int newByte = (bits & (1 << i));

                if (remain == newByte) {
                    continue;
                }

                CalParamItem item = new CalParamItem();
                item.setIndexed(true);
                item.setIndex(i);

                item.setNewValue(MCSApplication.getInstance().getString(
                        newByte == 0 ? R.string.settings_common_off : R.string.settings_common_on));

                item.setOldValue(MCSApplication.getInstance().getString(
                        remain == 0 ? R.string.settings_common_off : R.string.settings_common_on));

                items.add(item);

                // The tag keeps the bit index so restoreItem can find the bit again.
                Object[] tags = {i};
                itemTags.add(tags);
            }

            return items;
        }

        @Override
        public void restoreItem(int position) {
            // Only differing bits are listed, so flipping the bit returns it to the stored value.
            // setBit ignores the call for bits outside mask.
            int index = (int) itemTags.get(position)[0];
            setBit(index, !isBitSet(index));
        }

        @Override
        public String[] getOptions() {
            return new String[]{String.valueOf(bits)};
        }

        /**
         * Options are index/value pairs, and any value other than 1 clears the bit. An odd count
         * throws inside the loop. The catch keeps the pairs already applied and skips
         * updateChanged.
         */
        @Override
        public void setOptions(String[] options) {
            try {
                int i = 0;
                while (i < options.length) {
                    int index = Integer.parseInt(options[i++]);
                    int value = Integer.parseInt(options[i++]) == 1 ? 1 : 0;
                    // Only the low byte of bits survives either branch. For example, bits 0x0003
                    // with index 2 set gives newBit 0x04, bitInt 0x03 and bits 0x0007. An index of
                    // 8 or more makes newBit 0.
                    byte newBit = (byte) (1 << index);
                    byte mask = (byte) (~newBit);
                    int bitInt = (int) (bits & 0x000000FF);
                    if (value == 1) {
                        bits = (short) (newBit | bitInt);
                    } else {
                        bits = (short) (mask & bitInt);
                    }
                }

                updateChanged();
            } catch (Exception e) {
            }
        }

        public boolean isBitSet(int index) {
            return (bits & (1 << index)) > 0;
        }

        public void setBit(int index, boolean set) {
            if (!isMasked(index)) {
                return;
            }

            // For example, with index 3 set and bits 0x0001, maskExcept gives 0xFFF7, and (0xFFF7
            // & 0x0001) | 0x0008 = 0x0009.
            bits = (short) ((maskExcept(index) & bits) | (set ? (1 << index) : (0 << index)));

            int byteStored = (short) (store.get(0));

            if (byteStored != bits) {
                changed = true;
            } else {
                changed = false;
            }
        }

        /**
         * Returns all 16 bits except index. An index outside 0..15 yields 0xFFFF.
         */
        private short maskExcept(int index) {
            int mask = 0;
            for (int i = 0; i < 16; i++) {
                if (i != index) {
                    mask |= (1 << i);
                }
            }
            return (short) mask;
        }

    }

    /**
     * sensor loginterval setting
     */
    public static class SensorLogIntervalSetting extends AbstractCalCommand {

        private short interval;

        public SensorLogIntervalSetting() {
            readCommand = CommandType.SENSOR_LOG_INTERVAL_SET;
            writeCommand = CommandType.SENSOR_LOG_INTERVAL_GET;

            // Fixed two-byte payload that buildFrame overwrites in place on every set.
            payload = new byte[2];
        }

        @Override
        public CommandFrame buildFrame(boolean packPullRequest) {
            CommandFrame frame;
            if (packPullRequest) {
                frame = new CommandFrame(writeCommand.getCmdValue(), receivedBytes,
                        writeCommand.getCmdVer());
            } else {
                System.arraycopy(ByteUtils.shortToBytes(interval), 0, payload, 0, 2);
                frame = new CommandFrame(readCommand.getCmdValue(), payload,
                        readCommand.getCmdVer());
            }

            return frame;
        }

        @Override
        public SensorState parseResponse(byte[] cmdData) {
            int cmdIndex = CommandType
                    .fromValue(
                            ByteUtils.subBytes(cmdData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE),
                            true).getCmdIndex();

            if (cmdIndex == writeCommand.getCmdIndex()) {// get reply
                store.clear();

                // The stored Short is the baseline that getChangedItems and setInterval compare
                // against.
                interval = ByteUtils.bytesToShort(cmdData, CommandFrame.TAIL_SIZE, false);

                store.add(interval);

                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;

                store.clear();
                store.add(interval);

                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            short remainInterval = (short) (store.get(0));

            if (remainInterval != interval) {
                CalParamItem item = new CalParamItem();
                item.setTitle(MCSApplication.getInstance().getString(
                        R.string.settings_sensor_interval));
                item.setIndexed(false);
                item.setNewValue(interval + "");
                item.setOldValue(remainInterval + "");

                items.add(item);

                // The tag carries the stored interval so restoreItem can put it back through
                // setInterval, which recomputes changed.
                Object[] tags = {0, remainInterval};
                itemTags.add(tags);
            }

            return items;
        }

        @Override
        public void restoreItem(int position) {
            Object[] tags = itemTags.get(position);
            int index = (int) tags[0];
            if (index == 0) {
                setInterval((short) tags[1]);
            }
        }

        public short getInterval() {
            return interval;
        }

        /**
         * Recomputes changed against the stored value, so setting the stored value again clears
         * the pending change.
         */
        public void setInterval(short interval) {
            this.interval = interval;

            short remainInterval = (short) (store.get(0));

            if (remainInterval != interval) {
                changed = true;
            } else {
                changed = false;
            }
        }

    }

    /**
     * LogType setting
     */
    public static class LogTypeSetting extends AbstractCalCommand {

        private byte firstType;
        private byte secondType;

        public LogTypeSetting() {
            readCommand = CommandType.LOG_TYPE_SET;
            writeCommand = CommandType.LOG_TYPE_GET;

            payload = new byte[2];
        }

        /**
         * Expects two Bytes in the store, the first type then the second, in the order
         * parseResponse adds them.
         */
        private void updateChanged() {
            byte firstSaved = (byte) (store.get(0));
            byte secondSaved = (byte) (store.get(1));

            if (firstSaved != firstType || secondSaved != secondType) {
                changed = true;
            } else {
                changed = false;
            }
        }

        @Override
        public CommandFrame buildFrame(boolean packPullRequest) {
            CommandFrame frame;
            if (packPullRequest) {
                frame = new CommandFrame(writeCommand.getCmdValue(), receivedBytes,
                        writeCommand.getCmdVer());
            } else {
                payload[0] = firstType;
                payload[1] = secondType;

                frame = new CommandFrame(readCommand.getCmdValue(), payload,
                        readCommand.getCmdVer());
            }

            return frame;
        }

        @Override
        public SensorState parseResponse(byte[] cmdData) {
            int cmdIndex = CommandType
                    .fromValue(
                            ByteUtils.subBytes(cmdData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE),
                            true).getCmdIndex();

            if (cmdIndex == writeCommand.getCmdIndex()) {// get reply
                store.clear();

                firstType = ByteUtils.getByte(cmdData, CommandFrame.TAIL_SIZE);
                secondType = ByteUtils.getByte(cmdData, CommandFrame.TAIL_SIZE + 1);

                store.add(firstType);
                store.add(secondType);

                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;

                store.clear();
                store.add(firstType);
                store.add(secondType);

                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public List<CalParamItem> getChangedItems() {

            items.clear();
            itemTags.clear();

            byte firstSaved = (byte) (store.get(0));

            // Display only: 0 shows the FIFO label and any nonzero value shows the other label.
            // The raw byte is kept in the tag.
            if (firstSaved != firstType) {
                CalParamItem item = new CalParamItem();
                item.setTitle(MCSApplication.getInstance().getString(
                        R.string.settings_device_first_logtype));
                item.setIndexed(false);
                item.setOldValue(MCSApplication.getInstance().getString(
                        firstSaved == 0 ? R.string.settings_common_fifo
                                : R.string.settings_common_ftp));
                item.setNewValue(MCSApplication.getInstance().getString(
                        firstType == 0 ? R.string.settings_common_fifo
                                : R.string.settings_common_ftp));

                items.add(item);
                Object[] tags = {0, firstSaved};
                itemTags.add(tags);
            }

            byte secondSaved = (byte) (store.get(1));
            if (secondSaved != secondType) {
                CalParamItem item = new CalParamItem();
                item.setTitle(MCSApplication.getInstance().getString(
                        R.string.settings_device_second_logtype));
                item.setIndexed(false);

                item.setOldValue(MCSApplication.getInstance().getString(
                        secondSaved == 0 ? R.string.settings_common_alarm_once
                                : R.string.settings_common_alarm_everytime));

                item.setNewValue(MCSApplication.getInstance().getString(
                        secondType == 0 ? R.string.settings_common_alarm_once
                                : R.string.settings_common_alarm_everytime));

                items.add(item);
                // The first item uses tag 0 and this one uses 1, matching the cases in
                // restoreItem.
                Object[] tags = {1, secondSaved};
                itemTags.add(tags);
            }

            return items;
        }

        @Override
        public void restoreItem(int position) {
            Object[] tags = itemTags.get(position);
            int index = (int) tags[0];
            switch (index) {
                case 0:
                    setFirstType((byte) tags[1]);
                    break;
                case 1:
                    setSecondType((byte) tags[1]);
                    break;
                default:
                    break;
            }
        }

        public byte getFirstType() {
            return firstType;
        }

        public byte getSecondType() {
            return secondType;
        }

        public void setFirstType(byte firstType) {
            this.firstType = firstType;
            updateChanged();
        }

        public void setSecondType(byte secondType) {
            this.secondType = secondType;
            updateChanged();
        }

        @Override
        public String[] getOptions() {
            return new String[]{
                    LogStartType.fromValue((byte) firstType).getKey(),
                    MemoryFullAction.fromValue((byte) secondType).getKey()
            };
        }

        /**
         * Only NumberFormatException is caught. A short options array, or whatever fromKey raises,
         * reaches the caller. firstType is assigned before secondType, so a failure on the second
         * key leaves the first updated and changed stale.
         */
        @Override
        public void setOptions(String[] options) {
            try {
                firstType = LogStartType.fromKey(options[0]).getValue();
                secondType = MemoryFullAction.fromKey(options[1]).getValue();
                updateChanged();
            } catch (NumberFormatException nfe) {
            }
        }
    }

    /**
     * data type setting
     */
    public static class DataTypeSetting extends AbstractCalCommand {
        /**
         * The four flags map to bits 0..3 of the single payload byte.
         */
        private boolean bit0Set, bit1Set, bit2Set, bit3Set;

        public DataTypeSetting() {
            readCommand = CommandType.DATA_TYPE_SET;
            writeCommand = CommandType.DATA_TYPE_GET;

            payload = new byte[1];
        }

        private void updateChanged() {
            byte dataTypeSaved = (byte) (store.get(0));

            // Stored bits above bit 3 play no part in the comparison.
            boolean bit0 = (dataTypeSaved & 1) > 0;
            boolean bit1 = (dataTypeSaved & 2) > 0;
            boolean bit2 = (dataTypeSaved & 4) > 0;
            boolean bit3 = (dataTypeSaved & 8) > 0;

            if (bit0Set != bit0 || bit1Set != bit1 || bit2Set != bit2 || bit3Set != bit3) {
                changed = true;
            } else {
                changed = false;
            }
        }

        /**
         * For example, bit0 and bit2 set gives 1 | 4 = 0x05.
         */
        private byte packFlags() {
            byte bitSet = 0;
            if (getBit0Set()) {
                bitSet = 1;
            }

            if (getBit1Set()) {
                bitSet |= 2;
            }

            if (getBit2Set()) {
                bitSet |= 4;
            }

            if (getBit3Set()) {
                bitSet |= 8;
            }

            return bitSet;
        }

        public void setBit1Set(boolean bit1Set) {
            this.bit1Set = bit1Set;
            updateChanged();
        }

        public void setBit2Set(boolean bit2Set) {
            this.bit2Set = bit2Set;
            updateChanged();
        }

        public void setBit0Set(boolean bit0Set) {
            this.bit0Set = bit0Set;
            updateChanged();
        }

        public void setBit3Set(boolean bit3Set) {
            this.bit3Set = bit3Set;
            updateChanged();
        }

        @Override
        public CommandFrame buildFrame(boolean packPullRequest) {
            CommandFrame frame;
            if (packPullRequest) {
                frame = new CommandFrame(writeCommand.getCmdValue(), receivedBytes,
                        writeCommand.getCmdVer());
            } else {
                payload[0] = packFlags();

                frame = new CommandFrame(readCommand.getCmdValue(), payload,
                        readCommand.getCmdVer());
            }

            return frame;
        }

        @Override
        public SensorState parseResponse(byte[] cmdData) {
            int cmdIndex = CommandType
                    .fromValue(
                            ByteUtils.subBytes(cmdData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE),
                            true).getCmdIndex();

            if (cmdIndex == writeCommand.getCmdIndex()) {// get reply

                store.clear();

                byte bitSet = ByteUtils.getByte(cmdData, CommandFrame.TAIL_SIZE);

                bit0Set = readBit(bitSet, 0);
                bit1Set = readBit(bitSet, 1);
                bit2Set = readBit(bitSet, 2);
                bit3Set = readBit(bitSet, 3);

                // The raw device byte is stored, upper bits included.
                store.add(bitSet);

                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;

                store.clear();
                // After a set, the baseline is rebuilt from the flags that were sent, not read
                // back from the device.
                store.add(packFlags());

                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public List<CalParamItem> getChangedItems() {

            items.clear();
            itemTags.clear();

            byte flagStored = (byte) (store.get(0));

            boolean bit0Stored = readBit(flagStored, 0);
            boolean bit1Stored = readBit(flagStored, 1);
            boolean bit2Stored = readBit(flagStored, 2);
            boolean bit3Stored = readBit(flagStored, 3);

            if (bit0Stored != bit0Set) {
                CalParamItem item = new CalParamItem();
                item.setIndexed(false);
                item.setTitle(MCSApplication.getInstance().getString(R.string.settings_device_bit0));
                item.setOldValue(MCSApplication.getInstance().getString(
                        bit0Stored ? R.string.settings_common_on : R.string.settings_common_off));
                item.setNewValue(MCSApplication.getInstance().getString(
                        bit0Set ? R.string.settings_common_on : R.string.settings_common_off));
                items.add(item);

                // The tag holds the stored flag so restoreItem can write it back through the
                // setter.
                Object[] tags = {0, bit0Stored};
                itemTags.add(tags);
            }

            if (bit1Stored != bit1Set) {
                CalParamItem item = new CalParamItem();
                item.setIndexed(false);
                item.setTitle(MCSApplication.getInstance().getString(R.string.settings_device_bit1));
                item.setOldValue(MCSApplication.getInstance().getString(
                        bit1Stored ? R.string.settings_common_on : R.string.settings_common_off));
                item.setNewValue(MCSApplication.getInstance().getString(
                        bit1Set ? R.string.settings_common_on : R.string.settings_common_off));
                items.add(item);

                Object[] tags = {1, bit1Stored};
                itemTags.add(tags);
            }

            if (bit2Stored != bit2Set) {
                CalParamItem item = new CalParamItem();
                item.setIndexed(false);
                item.setTitle(MCSApplication.getInstance().getString(R.string.settings_device_bit2));
                item.setOldValue(MCSApplication.getInstance().getString(
                        bit2Stored ? R.string.settings_common_on : R.string.settings_common_off));
                item.setNewValue(MCSApplication.getInstance().getString(
                        bit2Set ? R.string.settings_common_on : R.string.settings_common_off));

                items.add(item);

                Object[] tags = {2, bit2Stored};
                itemTags.add(tags);
            }

            if (bit3Stored != bit3Set) {
                CalParamItem item = new CalParamItem();
                item.setIndexed(false);
                item.setTitle(MCSApplication.getInstance().getString(R.string.settings_device_bit3));
                item.setOldValue(MCSApplication.getInstance().getString(
                        bit3Stored ? R.string.settings_common_on : R.string.settings_common_off));
                item.setNewValue(MCSApplication.getInstance().getString(
                        bit3Set ? R.string.settings_common_on : R.string.settings_common_off));

                items.add(item);

                Object[] tags = {3, bit3Stored};
                itemTags.add(tags);
            }

            return items;
        }

        @Override
        public void restoreItem(int position) {
            Object[] tags = itemTags.get(position);
            int index = (int) tags[0];
            switch (index) {
                case 0:
                    setBit0Set((boolean) tags[1]);
                    break;
                case 1:
                    setBit1Set((boolean) tags[1]);
                    break;
                case 2:
                    setBit2Set((boolean) tags[1]);
                    break;
                case 3:
                    setBit3Set((boolean) tags[1]);
                    break;

                default:
                    break;
            }
        }

        @Override
        public String[] getOptions() {
            return new String[]{
                    bit0Set ? "1" : "0",
                    bit1Set ? "1" : "0",
                    bit2Set ? "1" : "0",
                    bit3Set ? "1" : "0",
            };
        }

        /**
         * Expects four strings, "1" for on and anything else numeric for off. A short array throws
         * and is not caught. A bad number keeps the flags already parsed and skips updateChanged.
         */
        @Override
        public void setOptions(String[] options) {
            try {
                bit0Set = Integer.parseInt(options[0]) == 1;
                bit1Set = Integer.parseInt(options[1]) == 1;
                bit2Set = Integer.parseInt(options[2]) == 1;
                bit3Set = Integer.parseInt(options[3]) == 1;
                updateChanged();
            } catch (NumberFormatException nfe) {
            }
        }

        public boolean getBit1Set() {
            return bit1Set;
        }

        public boolean getBit2Set() {
            return bit2Set;
        }

        public boolean getBit0Set() {
            return bit0Set;
        }

        public boolean getBit3Set() {
            return bit3Set;
        }

        private boolean readBit(byte byteVal, int bitIndex) {
            return (byteVal & (1 << bitIndex)) > 0;
        }

    }

    /**
     * Clears the remote messages and resets them to their defaults
     */
    public static class ClearRemoteMessagesSetting extends AbstractCalCommand {
        /**
         * Each entry is reset to its defaults in place once the clear is acknowledged.
         */
        List<RemoteMessageCommand> remoteMessages;

        public ClearRemoteMessagesSetting(List<RemoteMessageCommand> remoteMessages) {
            readCommand = CommandType.CLEAR_REMOTE_MSG;
            writeCommand = CommandType.CLEAR_REMOTE_MSG;
            this.remoteMessages = remoteMessages;
        }

        /**
         * Always reports one confirm item, built in a new list, so items and itemTags are left
         * untouched.
         */
        @Override
        public List<CalParamItem> getChangedItems() {
            List<CalParamItem> tmp = new ArrayList<>();

            CalParamItem item = new CalParamItem();
            item.setTitle(MCSApplication.getInstance().getString(R.string.settings_device_clear_rmsg));
            item.setIndexed(false);
            item.setOldValue(MCSApplication.getInstance().getString(R.string.settings_clear_cancel));
            item.setNewValue(MCSApplication.getInstance().getString(R.string.settings_clear_ok));

            tmp.add(item);

            return tmp;
        }

        /**
         * The same frame is built whatever the flag, using payload as it currently stands.
         */
        @Override
        public CommandFrame buildFrame(boolean packSetRequest) {
            return new CommandFrame(readCommand.getCmdValue(), payload,
                    readCommand.getCmdVer());
        }

        @Override
        public SensorState parseResponse(byte[] cmdData) {
            int cmdIndex = CommandType
                    .fromValue(
                            ByteUtils.subBytes(cmdData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE),
                            true).getCmdIndex();

            // Only a reply to this command clears the store and resets the messages. Otherwise
            // state is returned as it was.
            if (cmdIndex == readCommand.getCmdIndex()) {
                store.clear();

                changed = false;
                state = SensorState.SET_SUCCESS;

                for (int i = 0; i < remoteMessages.size(); i++) {
                    remoteMessages.get(i).resetDefault();
                }
            }

            return state;
        }

        /**
         * No other member here sets changed to true, so callers use this to mark the clear as
         * pending.
         */
        public void setChanged(boolean changed) {
            this.changed = changed;
        }
    }
}
