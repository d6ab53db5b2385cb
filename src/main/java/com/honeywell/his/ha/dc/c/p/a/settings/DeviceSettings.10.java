package com.honeywell.his.ha.dc.c.p.a.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.util.ByteUtils;
import java.util.List;

public class DeviceSettings {

    /**
     * One static list shared by every command in this class. Each parseResponse clears and refills
     * it, so it holds device values only for whichever command parsed last. Each command casts
     * entries back to the type it stored (Byte, Integer or Boolean), so its setters and
     * getChangeItems expect that command's own read response to have been parsed first.
     */
    private static ActivityTracker store;

    public static class AreaSetCommand extends AbstractCalCommand {

        @Override
        public CommandFrame createFrame(boolean on) {
            // The on flag is ignored here. The frame always uses protocol command index 4 with
            // whatever payload is set.
            writeCommand = ProtocolManager.getInstance(MCSApplication.getInstance()).getCmdByIndex(4);
            return new CommandFrame(writeCommand.getCmdValue(), payload, writeCommand.getCmdVer());
        }

        @Override
        public SensorState parseResponse(byte[] response) {
            // Only the byte at offset TAIL_SIZE is kept, and the result is always SET_SUCCESS
            // whatever that byte holds.
            byte state = response[CommandFrame.TAIL_SIZE];
            store.clear();
            store.add(state);
            return this.state = SensorState.SET_SUCCESS;
        }
    }

    public static class RelayOptionCommand extends AbstractCalCommand {

        private byte option;
        /**
         * Returns null for any option other than 0 or 1, and getChangeItems passes that null on as
         * a label.
         */
        private String optionName(byte option) {
            switch (option) {
                case 0:
                    return MCSApplication.getInstance().getString(2131755864);
                case 1:
                    return MCSApplication.getInstance().getString(2131755867);
            }

            return null;
        }

        private void updateChanged() {
            // Entry 0 must be the Byte stored by parseResponse, so this is only valid after a read
            // response.
            changed = option!= (Byte)store.get(0);
        }

        public byte getOption() {
            return option;
        }

        public void setOption(byte option) {
            this.option = option;
            updateChanged();
        }

        public RelayOptionCommand() {
            this.writeCommand = CommandType.RELAY_OPT_SET;
            this.readCommand = CommandType.RELAY_OPT_GET;
            this.payload = new byte[1];
        }

        @Override
        public CommandFrame createFrame(boolean on) {
            // true builds the read request, resending receivedBytes as payload. false writes the
            // local option.
            if (on) {
                return new CommandFrame(readCommand.getCmdValue(), receivedBytes, readCommand.getCmdVer());
            } else {
                payload[0] = option;
                return new CommandFrame(writeCommand.getCmdValue(), payload, writeCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangeItems() {
            items.clear();
            itemTags.clear();

            String value1 = null, value2 = null;
            // Yields an empty list when local and device values match, else exactly one item.
            byte current = (Byte)store.get(0);
            byte temp = option;
            if (temp != current) {
                CalParamItem item = new CalParamItem();
                value1 = optionName(temp);
                value2 = optionName(current);
                item.setLocalValue(value1);
                item.setDeviceValue(value2);
                item.setSelected(false);
                item.setTitle(MCSApplication.getInstance().getString(2131756014));
                items.add(item);

                // The tag keeps the device value so revertItem can restore it.
                Object[] tags = new Object[]{current};
                itemTags.add(tags);
            }

            return items;
        }

        @Override
        public void revertItem(int itemIndex) {
            // Always tag 0, since there is at most one item. getChangeItems must have found a
            // pending change first, or itemTags is empty.
            Object [] tags = itemTags.get(0);
            setOption((byte)tags[0]);
        }

        @Override
        public SensorState parseResponse(byte[] response) {
            // Read and write replies are told apart by decoding the command id at HEADER_SIZE
            // (ADDRESS_SIZE bytes) and comparing its index with the read command. Every other
            // reply is taken as a write acknowledgement.
            boolean isGetAction = CommandType
                    .fromValue(ByteUtils.subArray(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex() == readCommand.getCmdIndex();
            if (isGetAction) {
                store.clear();

                byte value = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE);
                store.add(value);
                option = value;
                state = SensorState.GET_SUCCESS;
            } else {
                // A write acknowledgement makes the local value the new device value, so changed
                // is cleared and store mirrors option.
                changed = false;
                store.clear();
                store.add(option);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }
    }

    public static class AverageTypeCommand extends AbstractCalCommand {

        private int averageType;

        public AverageTypeCommand() {
            this.writeCommand = CommandType.AVERAGE_TYPE_SET;
            this.readCommand = CommandType.AVERAGE_TYPE_GET;
            this.payload = new byte[1];
        }

        @Override
        public CommandFrame createFrame(boolean on) {
            if (on) {
                return new CommandFrame(readCommand.getCmdValue(), receivedBytes, readCommand.getCmdVer());
            } else {
                // Narrowed to one byte. Only 0, 1 and 2 have labels in getChangeItems.
                payload[0] = (byte) averageType;
                return new CommandFrame(writeCommand.getCmdValue(), payload, writeCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangeItems() {
            items.clear();
            itemTags.clear();

            // Always returns one item, even when local and device values agree. A value outside
            // 0..2 leaves that side of the item unset.
            int current = (Integer)store.get(0);

            CalParamItem item = new CalParamItem();
            switch (averageType) {
                case 0:
                    item.setLocalValue(MCSApplication.getInstance().getString(2131755778));
                    break;
                case 1:
                    item.setLocalValue(MCSApplication.getInstance().getString(2131756247));
                    break;
                case 2:
                    item.setLocalValue(MCSApplication.getInstance().getString(2131755844));
                    break;
            }
            switch (current) {
                case 0:
                    item.setDeviceValue(MCSApplication.getInstance().getString(2131755778));
                    break;
                case 1:
                    item.setDeviceValue(MCSApplication.getInstance().getString(2131756247));
                    break;
                case 2:
                    item.setDeviceValue(MCSApplication.getInstance().getString(2131755844));
                    break;
            }
            item.setSelected(false);
            item.setTitle(MCSApplication.getInstance().getString(2131755114));
            items.add(item);

            return items;
        }

        @Override
        public void revertItem(int itemIndex) {
            setAverageType((Integer)store.get(0));
        }

        @Override
        public SensorState parseResponse(byte[] response) {
            boolean isGetAction = CommandType
                    .fromValue(ByteUtils.subArray(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex() == readCommand.getCmdIndex();
            if (isGetAction) {
                store.clear();

                averageType = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE);
                // Boxed as a sign-extended Integer, so device byte 0xFF is stored as -1. It must
                // stay Integer because getChangeItems, revertItem and setAverageType cast entry 0
                // that way.
                store.add((int) (byte) averageType);
                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                store.clear();
                // averageType is an int, so this also boxes as Integer and keeps the store type
                // consistent.
                store.add(averageType);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        public int getAverageType() {
            return averageType;
        }

        public void setAverageType(int averageType) {
            this.averageType = averageType;
            int old = (int)store.get(0);
            changed = this.averageType != old;
        }

        @Override
        public String[] getOptions() {
            String [] options = new String[1];
            options[0] = String.valueOf(averageType);
            return options;
        }

        @Override
        public void setOptions(String[] options) {
            // Non-numeric text or an empty array is swallowed and leaves averageType unchanged.
            try {
                setAverageType(Integer.parseInt(options[0]));
            } catch (Exception e) {
            }
        }
    }

    public static class PowerZeroCommand extends AbstractCalCommand {
        private boolean enabled;

        public PowerZeroCommand() {
            this.writeCommand = CommandType.POWER_ZERO_SET;
            this.readCommand = CommandType.POWER_ZERO_GET;
            this.payload = new byte[1];
        }

        @Override
        public CommandFrame createFrame(boolean bo) {
            if (bo) {
                return new CommandFrame(readCommand.getCmdValue(), receivedBytes, readCommand.getCmdVer());
            } else {
                payload[0] = (byte) (enabled?1:0);
                return new CommandFrame(writeCommand.getCmdValue(), payload, writeCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangeItems() {
            items.clear();
            itemTags.clear();

            CalParamItem item = new CalParamItem();
            // Entry 0 is the Boolean stored by parseResponse.
            boolean old = (boolean)store.get(0);
            item.setLocalValue(enabled?"Enable":"Disable");
            item.setDeviceValue(old?"Enable":"Disable");
            item.setSelected(false);
            item.setTitle(MCSApplication.getInstance().getResources().getString(2131756340));
            items.add(item);

            return items;
        }

        @Override
        public void revertItem(int index) {
            setEnabled((boolean)store.get(0));
        }

        @Override
        public SensorState parseResponse(byte[] response) {
            boolean isGetAction = CommandType
                    .fromValue(ByteUtils.subArray(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex() == readCommand.getCmdIndex();
            if (isGetAction) {
                store.clear();

                byte value = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE);
                // Only exactly 1 reads as enabled. 2 or 0xFF reads as disabled.
                enabled = value == (byte)1;
                store.add(enabled);
                ByteUtils.getByte(response, CommandFrame.TAIL_SIZE);
                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                store.clear();
                store.add(enabled);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public String[] getOptions() {
            String [] options = new String[1];
            options[0] = enabled?"1":"0";
            return options;
        }

        @Override
        public void setOptions(String[] options) {
            try {
                // Only "1" enables. "0", "2" or any other number disables, and unparsable text
                // changes nothing.
                setEnabled(Integer.parseInt(options[0])==1?true:false);
            } catch (Exception e) {

            }
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            boolean old = (boolean)store.get(0);
            changed = this.enabled != old;
        }
    }

    public static class SecureInPlaceCommand extends AbstractCalCommand {

        private int mode;
        /**
         * Returns null for modes outside 0..3.
         */
        private String modeName(int mode) {
            switch (mode) {
                case 0:
                    return MCSApplication.getInstance().getString(2131756023);
                case 1:
                    return MCSApplication.getInstance().getString(2131756075);
                case 2:
                    return MCSApplication.getInstance().getString(2131755945);
                case 3:
                    return MCSApplication.getInstance().getString(2131755072);
            }

            return null;
        }

        public void updateChanged() {
            changed = mode!=(Integer) store.get(0);
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
            updateChanged();
        }

        public SecureInPlaceCommand() {
            this.writeCommand = CommandType.SECURE_IN_PLACE_SET;
            this.readCommand = CommandType.SECURE_IN_PLACE_GET;
            this.payload = new byte[1];
        }

        @Override
        public CommandFrame createFrame(boolean on) {
            if (on) {
                return new CommandFrame(readCommand.getCmdValue(), receivedBytes, readCommand.getCmdVer());
            } else {
                // modes 0..2 are sent as a single bit, mode 3 as no bit set
                if (mode<=2) {
                    // Worked: mode 0 sends 0x01, 1 sends 0x02, 2 sends 0x04, and 3 sends 0x00.
                    payload[0] = (byte) (1<<mode);
                } else if (mode == 3) {
                    payload[0] = 0;
                }

                return new CommandFrame(writeCommand.getCmdValue(), payload, writeCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangeItems() {
            items.clear();
            itemTags.clear();

            String value1 = null, value2 = null;
            int current = (Integer) store.get(0);
            int temp = mode;
            if (temp != current) {
                CalParamItem item = new CalParamItem();
                value1 = modeName(temp);
                value2 = modeName(current);
                item.setLocalValue(value1);
                item.setDeviceValue(value2);
                item.setSelected(false);
                item.setTitle(MCSApplication.getInstance().getString(2131756084));
                items.add(item);

                Object[] tags = new Object[]{current};
                itemTags.add(tags);
            }

            return items;
        }

        @Override
        public void revertItem(int itemIndex) {
            Object [] tags = itemTags.get(0);
            setMode((int)tags[0]);
        }

        @Override
        public SensorState parseResponse(byte[] response) {
            boolean isGetAction = CommandType
                    .fromValue(ByteUtils.subArray(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex() == readCommand.getCmdIndex();

            int index = -1;
            byte mode;
            if (isGetAction) {
                store.clear();

                mode = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE);
                // Scans bits 0..2, and the highest set bit wins: 0x05 gives 2 and 0x03 gives 1.
                // Bits above 2 are ignored. A byte with none of them set gives mode 3, mirroring
                // createFrame.
                for (int i=0;i<=2;i++) {
                    if (((mode>>i)&0x1) == 1) {
                        index = i;
                    }
                }

                if (index == -1) {
                    index = 3;
                }

                // Stored as Integer to match the casts in updateChanged and getChangeItems.
                store.add(index);
                this.mode = index;
                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                store.clear();
                store.add(this.mode);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }
    }

    public static class PolicyCommand extends AbstractCalCommand {

        private boolean firstFlag;
        private boolean secondFlag;
        private boolean thirdFlag;
        private boolean fourthFlag;

        /**
         * payload[0] encodes firstFlag and secondFlag, and payload[1] encodes thirdFlag and
         * fourthFlag. store keeps four Booleans in first-to-fourth order.
         */
        public PolicyCommand() {
            this.readCommand = CommandType.POLICY_GET;
            this.writeCommand = CommandType.POLICY_SET;
            this.payload = new byte[2];
        }

        public void setSecondFlag(boolean secondFlag) {
            this.secondFlag = secondFlag;
            updateChanged();
        }

        public void setFirstFlag(boolean firstFlag) {
            this.firstFlag = firstFlag;
            updateChanged();
        }

        @Override
        public CommandFrame createFrame(boolean on) {
            if (on) {
                return new CommandFrame(readCommand.getCmdValue(), receivedBytes, readCommand.getCmdVer());
            } else {
                // bit 0 holds the flag, bit 1 is set when the paired flag is off
                byte data1 = (byte)(firstFlag?1:0);
                if (!secondFlag) {
                    data1 += 2;
                }
                // Example: first on and second off gives 1 + 2 = 3. Both off gives 2. Both on
                // gives 1.
                payload[0] = data1;
                data1 = (byte) (thirdFlag?1:0);
                if (!fourthFlag) {
                    data1 += 2;
                }
                payload[1] = data1;

                return new CommandFrame(writeCommand.getCmdValue(), payload, writeCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangeItems() {
            items.clear();
            itemTags.clear();

            // Each flag that differs from store adds its own item, so the list holds 0 to 4
            // entries in flag order.
            boolean flagA = false, flagB = false;

            boolean current = (boolean)store.get(0);
                flagA = firstFlag;

            if (flagA!=current) {
                CalParamItem item = new CalParamItem();
                item.setLocalValue(flagA?"Enable":"Disable");
                item.setDeviceValue(current?"Enable":"Disable");
                item.setSelected(false);
                item.setTitle(MCSApplication.getInstance().getString(2131755821));
                items.add(item);

                // The tag is {flag index, device value}. revertItem switches on the index, so it
                // must match the store slot.
                Object[] tags = new Object[]{0, current};
                itemTags.add(tags);
            }

            current = (boolean)store.get(1);
                flagB = secondFlag;

            if (flagB!=current) {
                CalParamItem item = new CalParamItem();
                item.setLocalValue(flagB?MCSApplication.getInstance().getString(2131755217):MCSApplication.getInstance().getString(2131755219));
                item.setDeviceValue(current?MCSApplication.getInstance().getString(2131755217):MCSApplication.getInstance().getString(2131755219));
                item.setSelected(false);
                item.setTitle(MCSApplication.getInstance().getString(2131755821));
                items.add(item);

                Object[] tags = new Object[]{1, current};
                itemTags.add(tags);
            }

            current = (boolean)store.get(2);
                flagA = thirdFlag;

            if (flagA!=current) {
                CalParamItem item = new CalParamItem();
                item.setLocalValue(flagA?"Enable":"Disable");
                item.setDeviceValue(current?"Enable":"Disable");
                item.setSelected(false);
                item.setTitle(MCSApplication.getInstance().getString(2131755820));
                items.add(item);

                Object[] tags = new Object[]{2, current};
                itemTags.add(tags);
            }

            current = (boolean)store.get(3);
                flagB = fourthFlag;

            if (flagB!=current) {
                CalParamItem item = new CalParamItem();
                item.setLocalValue(flagB?MCSApplication.getInstance().getString(2131755217):MCSApplication.getInstance().getString(2131755219));
                item.setDeviceValue(current?MCSApplication.getInstance().getString(2131755217):MCSApplication.getInstance().getString(2131755219));
                item.setSelected(false);
                item.setTitle(MCSApplication.getInstance().getString(2131755820));
                items.add(item);

                Object[] tags = new Object[]{3, current};
                itemTags.add(tags);
            }

            return items;
        }

        @Override
        public void revertItem(int itemIndex) {
            // itemIndex is the position in the list from the latest getChangeItems, not the flag
            // number.
            Object [] tags = itemTags.get(itemIndex);
            int index = (Integer)tags[0];
            boolean value = (Boolean)tags[1];
            switch (index) {
                case 0:
                    setFirstFlag(value);
                    break;

                case 1:
                    setSecondFlag(value);
                    break;

                case 2:
                    setThirdFlag(value);
                    break;

                case 3:
                    setFourthFlag(value);
                    break;
            }
        }

        @Override
        public SensorState parseResponse(byte[] response) {
            boolean isGetAction = CommandType
                    .fromValue(ByteUtils.subArray(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex() == readCommand.getCmdIndex();
            if (isGetAction) {
                store.clear();

                byte value = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE);

                boolean [] flags = new boolean[4];

                flags[0] = (value&0x01)>0;
                // Bit 1 is inverted. Byte 0x03 gives first true and second false, and 0x00 gives
                // first false and second true.
                flags[1] = (value&0x02)==0;
                store.add(flags[0]);
                store.add(flags[1]);

                firstFlag = flags[0];
                secondFlag = flags[1];

                // The byte at TAIL_SIZE+1 holds the third and fourth flags in the same layout, so
                // a read reply carries two data bytes.
                value = (byte)ByteUtils.getByte(response, CommandFrame.TAIL_SIZE+1);

                flags[2] = (value&0x01)>0;
                flags[3] = (value&0x02)==0;
                store.add(flags[2]);
                store.add(flags[3]);

                thirdFlag = flags[2];
                fourthFlag = flags[3];

                value = (byte) ByteUtils.getByte(response, CommandFrame.TAIL_SIZE);

                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                store.clear();
                store.add(firstFlag);
                store.add(secondFlag);
                store.add(thirdFlag);
                store.add(fourthFlag);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        public void updateChanged() {
            // changed is true when any of the four flags differs from the device copy in store.
            if (firstFlag!=(boolean)store.get(0) || secondFlag!=(boolean)store.get(1) || thirdFlag!=(boolean)store.get(2) || fourthFlag!=(boolean)store.get(3)) {
                changed = true;
            } else {
                changed = false;
            }
        }

        public boolean getFourthFlag() {
            return fourthFlag;
        }

        public void setFourthFlag(boolean fourthFlag) {
            this.fourthFlag = fourthFlag;
            updateChanged();
        }

        public boolean getThirdFlag() {
            return thirdFlag;
        }

        public void setThirdFlag(boolean thirdFlag) {
            this.thirdFlag = thirdFlag;
            updateChanged();
        }

        public boolean getSecondFlag() {
            return secondFlag;
        }

        public boolean getFirstFlag() {
            return firstFlag;
        }

        @Override
        public String[] getOptions() {
            String [] options = new String[4];
            options[0] = firstFlag?"1":"0";
            options[1] = secondFlag?"1":"0";
            options[2] = thirdFlag?"1":"0";
            options[3] = fourthFlag?"1":"0";
            return options;
        }

        @Override
        public void setOptions(String[] options) {
            try {
                // Any nonzero number sets a flag. Text outside the byte range throws, and the
                // catch then leaves earlier flags assigned with changed not recomputed.
                firstFlag = Byte.parseByte(options[0])==0?false:true;
                secondFlag = Byte.parseByte(options[1])==0?false:true;
                thirdFlag = Byte.parseByte(options[2])==0?false:true;
                fourthFlag = Byte.parseByte(options[3])==0?false:true;
                updateChanged();
            } catch (Exception e) {
            }
        }
    }

    public static class ChimeSetting extends BaseSetting {

        @Override
        public List<CalParamItem> getChangeItems() {
            items.clear();
            itemTags.clear();

            // Always one item, comparing the on field with Boolean entry 0 of store.
            boolean current = (boolean)store.get(0);

            CalParamItem item = new CalParamItem();
            item.setLocalValue(on?"On":"Off");
            item.setDeviceValue(current?"On":"Off");
            item.setSelected(false);
            item.setTitle(MCSApplication.getInstance().getString(2131755635));
            items.add(item);

            return items;
        }

        @Override
        public void setOn(boolean on) {
            super.setOn(on);
        }
    }
}
