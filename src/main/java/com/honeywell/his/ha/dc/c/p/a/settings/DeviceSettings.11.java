package com.honeywell.his.ha.dc.c.p.a.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.ha.dc.c.j.settings.AlertMode;
import com.honeywell.his.ha.dc.c.j.settings.DateFormat;
import com.honeywell.his.ha.dc.c.j.settings.StartupMode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.util.ByteUtils;
import java.util.List;
import java.util.Locale;

/**
 * Each setting pairs a get and a set command. store keeps the last values confirmed by the device,
 * which back the changed flag, the change rows and reverts.
 */
public class DeviceSettings {
    private static CommandStore store;

    public static class StartModeSetting extends AbstractCalCommand {
        private int mode;

        public StartModeSetting() {
            writeCommand = CommandType.START_MODE_GET;
            readCommand = CommandType.START_MODE_SET;

            payload = new byte[1];
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int value) {
            this.mode = value;
            // Pending changes are flagged by comparing against the device value held in store slot
            // 0.
            int selected = (int) (Integer) store.get(0);
            changed = (mode != selected);
        }

        @Override
        public CommandFrame buildFrame(boolean query) {
            if (query) {
                // A query sends receivedBytes under writeCommand. A set sends the one-byte payload
                // under readCommand.
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else {
                payload[0] = (byte) mode;
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] packet) {
            byte[] idBytes = ByteUtils.subBytes(
                    packet,
                    CommandFrame.HEADER_SIZE,
                    CommandFrame.ADDRESS_SIZE);

            CommandType value = CommandType.fromValue(idBytes, true);
            if (value.getCmdIndex() == writeCommand.getCmdIndex()) {
                // A GET reply replaces the stored baseline with the device value. setMode and
                // getChangedItems compare against it.
                store.clear();
                // getByte returns a byte, and widening it to int keeps the sign. A device byte of
                // 0x80 becomes mode -128, which still compares as nonzero in getChangedItems.
                mode = ByteUtils.getByte(packet, CommandFrame.TAIL_SIZE);
                int d = mode;
                store.add(d);

                state = SensorState.GET_SUCCESS;
            }
            else {
                changed = false;
                store.clear();
                store.add(mode);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            // shown is the device value and goes in the unit field, while the value field holds
            // the pending mode. One row is returned even when they match.
            int shown = (int) (Integer) store.get(0);
            {
                CalParamItem item = new CalParamItem();
                String tip = MCSApplication.getInstance().getString(2131756182);
                item.setText(tip);

                {
                    // Any mode other than 0 shows the second label.
                    int ch = mode == 0 ? 2131755863 : 2131755449;
                    String str = MCSApplication.getInstance().getString(ch);
                    item.setValue(str);
                }

                {
                    int ch = shown == 0 ? 2131755863 : 2131755449;
                    String str = MCSApplication.getInstance().getString(ch);
                    item.setUnit(str);
                }

                item.setEnabled(false);
                items.add(item);
            }

            return items;
        }

        @Override
        public void revertItem(int pos) {
            // Only one row exists, so pos is ignored and the device value is restored. changed
            // becomes false.
            int d = (int) (Integer) store.get(0);
            setMode(d);
        }

        @Override
        public String[] getOptions() {
            StartupMode cm = StartupMode.fromValue((byte) mode);
            return new String[]{
                    cm.getKey()
            };
        }

        @Override
        public void setOptions(String[] options) {
            // Any exception, such as an unknown key or an empty array, is dropped and the mode
            // stays as it was.
            try {
                StartupMode cm = StartupMode.fromKey(options[0]);
                // The raw value is narrowed to a byte before widening back to int, so values above
                // 127 arrive negative.
                setMode(cm.getRawValue().byteValue());

            } catch (Exception ex) {
            }
        }
    }

    public static class UserModeSetting extends AbstractCalCommand {
        private int mode;

        public UserModeSetting() {
            writeCommand = CommandType.USER_MODE_GET;
            readCommand = CommandType.USER_MODE_SET;

            payload = new byte[1];
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int value) {
            this.mode = value;
            int selected = (int) (Integer) store.get(0);
            changed = (mode != selected);
        }

        @Override
        public CommandFrame buildFrame(boolean query) {
            if (query) {
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else {
                // the mode is sent in the high bit of the byte
                if (mode == 0) {
                    payload[0] = 0;
                } else if (mode == 1) {
                    payload[0] = (byte) 0x80;
                }
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] packet) {
            byte[] idBytes = ByteUtils.subBytes(
                    packet,
                    CommandFrame.HEADER_SIZE,
                    CommandFrame.ADDRESS_SIZE);

            CommandType value = CommandType.fromValue(idBytes, true);
            if (value.getCmdIndex() == writeCommand.getCmdIndex()) {
                store.clear();
                // Any nonzero byte reads back as mode 1, so the 0x80 that buildFrame sends for
                // mode 1 round-trips to 1.
                int mode = ByteUtils.getByte(packet, CommandFrame.TAIL_SIZE) == 0 ? 0 : 1;
                this.mode = mode;
                store.add(mode);
                state = SensorState.GET_SUCCESS;
            }
            else {
                changed = false;
                store.clear();
                store.add(mode);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            int shown = (int) (Integer) store.get(0);

            {
                CalParamItem item = new CalParamItem();
                String tip = MCSApplication.getInstance().getString(2131756300);
                item.setText(tip);

                {
                    int ch = mode == 0 ? 2131755059 : 2131755122;
                    String str = MCSApplication.getInstance().getString(ch);
                    item.setValue(str);
                }

                {
                    int ch = shown == 0 ? 2131755059 : 2131755122;
                    String str = MCSApplication.getInstance().getString(ch);
                    item.setUnit(str);
                }

                item.setEnabled(false);
                items.add(item);
            }

            return items;
        }

        @Override
        public void revertItem(int pos) {
            int d = (int) (Integer) store.get(0);
            setMode(d);
        }
    }

    public static class ComfortBeepSetting extends AbstractCalCommand {
        private boolean enabled;

        public ComfortBeepSetting() {
            writeCommand = CommandType.COMFORT_BEEP_GET;
            readCommand = CommandType.COMFORT_BEEP_SET;

            payload = new byte[1];
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean value) {
            this.enabled = value;
            boolean selected = (boolean) (Boolean) store.get(0);
            changed = (enabled != selected);
        }

        @Override
        public CommandFrame buildFrame(boolean query) {
            if (query) {
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else {
                // Sent as 0x01 for on and 0x00 for off, matching the == 1 test in parseResponse.
                payload[0] = enabled ? (byte) 0x01 : (byte) 0x00;
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] packet) {
            byte[] idBytes = ByteUtils.subBytes(
                    packet,
                    CommandFrame.HEADER_SIZE,
                    CommandFrame.ADDRESS_SIZE);

            CommandType value = CommandType.fromValue(idBytes, true);
            if (value.getCmdIndex() == writeCommand.getCmdIndex()) {
                store.clear();
                // Only a byte of exactly 1 counts as enabled. 0x02 or 0xFF read as off.
                boolean enabled = ByteUtils.getByte(packet, CommandFrame.TAIL_SIZE) == 1;
                this.enabled = enabled;
                store.add(enabled);
                state = SensorState.GET_SUCCESS;
            }
            else {
                changed = false;
                store.clear();
                store.add(enabled);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            boolean shown = (boolean) (Boolean) store.get(0);

            {
                CalParamItem item = new CalParamItem();
                String tip = MCSApplication.getInstance().getString(2131755263);
                item.setText(tip);

                {
                    String str = enabled ? "On" : "Off";
                    item.setValue(str);
                }

                {
                    String str = shown ? "On" : "Off";
                    item.setUnit(str);
                }

                item.setEnabled(false);
                items.add(item);
            }

            return items;
        }

        @Override
        public void revertItem(int pos) {
            boolean d = (boolean) (Boolean) store.get(0);
            setEnabled(d);
        }
    }

    /**
     * The on state and the setter logic come from SettingBase. This class only builds the display
     * row.
     */
    public static class ChimeSetting extends SettingBase {
        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            boolean shown = (boolean) (Boolean) store.get(0);

            {
                CalParamItem item = new CalParamItem();
                String tip = MCSApplication.getInstance().getString(2131755635);
                item.setText(tip);

                {
                    String str = on ? "On" : "Off";
                    item.setValue(str);
                }

                {
                    String str = shown ? "On" : "Off";
                    item.setUnit(str);
                }

                item.setEnabled(false);
                items.add(item);
            }

            return items;
        }

        @Override
        public void setOn(boolean b) {
            super.setOn(b);
        }
    }

    public static class ActionSetting extends AbstractCalCommand {
        private byte dateFormat;
        private byte alertMode;

        public ActionSetting() {
            readCommand = CommandType.ALARM_INFO_SET;
            writeCommand = CommandType.ALARM_INFO_GET;

            payload = new byte[2];
        }

        public byte getDateFormat() {
            return dateFormat;
        }

        public byte getAlertMode() {
            return alertMode;
        }

        public void setDateFormat(byte value) {
            dateFormat = value;
            updateChanged();
        }

        public void setAlertMode(byte value) {
            alertMode = value;
            updateChanged();
        }

        private void updateChanged() {
            // Store slot 0 holds the date format and slot 1 the alert mode, both boxed Byte.
            // parseResponse must add them in that order.
            byte fmt = (byte) (Byte) store.get(0);
            byte alertMode = (byte) (Byte) store.get(1);

            // Changed while either field differs from the device value.
            if (dateFormat == fmt && this.alertMode == alertMode) {
                changed = false;
            }
            else {
                changed = true;
            }
        }

        @Override
        public CommandFrame buildFrame(boolean query) {
            if (query) {
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else {
                // Byte 0 is the date format and byte 1 the alert mode, read back from TAIL_SIZE
                // and TAIL_SIZE + 1.
                payload[0] = dateFormat;
                payload[1] = alertMode;
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] packet) {
            byte[] idBytes = ByteUtils.subBytes(
                    packet,
                    CommandFrame.HEADER_SIZE,
                    CommandFrame.ADDRESS_SIZE);

            CommandType value = CommandType.fromValue(idBytes, true);
            if (value.getCmdIndex() == writeCommand.getCmdIndex()) {
                store.clear();
                byte fmt = ByteUtils.getByte(packet, CommandFrame.TAIL_SIZE);
                byte alertMode = ByteUtils.getByte(packet, CommandFrame.TAIL_SIZE + 1);

                store.add(fmt);
                store.add(alertMode);

                this.dateFormat = fmt;
                this.alertMode = alertMode;

                state = SensorState.GET_SUCCESS;
            }
            else {
                changed = false;
                store.clear();
                store.add(dateFormat);
                store.add(alertMode);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public void revertItem(int pos) {
            // itemTags is filled in step with items by getChangedItems, so pos indexes both lists.
            // Call getChangedItems before revertItem.
            Object[] arr = itemTags.get(pos);
            int posTag = (int) arr[0];
            byte value = (byte) arr[1];
            switch (posTag) {
                case 0:
                    setDateFormat(value);
                    break;
                case 1:
                    setAlertMode(value);
                    break;
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            byte fmt = (byte) (Byte) store.get(0);
            byte alertMode = (byte) (Byte) store.get(1);

            if (dateFormat != fmt)
            {
                CalParamItem item = new CalParamItem();
                String tip = MCSApplication.getInstance().getString(2131755066);
                item.setText(tip);

                {
                    // A date format of 0 uses the first label and any other value the second.
                    int ch = dateFormat == 0 ? 2131755112 : 2131755650;
                    String str = MCSApplication.getInstance().getString(ch);
                    item.setValue(str);
                }

                {
                    int ch = fmt == 0 ? 2131755112 : 2131755650;
                    String str = MCSApplication.getInstance().getString(ch);
                    item.setUnit(str);
                }

                item.setEnabled(false);
                items.add(item);
                Object[] tag = new Object[]{
                        0,
                        fmt
                };

                // The tag is {field index, device value}. revertItem switches on the index: 0 is
                // date format, 1 is alert mode.
                itemTags.add(tag);
            }

            if (this.alertMode != alertMode)
            {
                CalParamItem item = new CalParamItem();
                String tip = MCSApplication.getInstance().getString(2131755187);
                item.setText(tip);

                {
                    String str = getAlertModeName(this.alertMode);
                    item.setValue(str);
                }

                {
                    String str = getAlertModeName(alertMode);
                    item.setUnit(str);
                }

                item.setEnabled(false);
                items.add(item);
                Object[] tag = new Object[]{
                        1,
                        alertMode
                };

                itemTags.add(tag);
            }

            return items;
        }

        private String getAlertModeName(byte alertMode) {
            switch (alertMode) {
                case 0:
                    return MCSApplication.getInstance().getString(2131755074);
                case 1:
                    return MCSApplication.getInstance().getString(2131755663);
                case 2:
                    return MCSApplication.getInstance().getString(2131755188);
                case 3:
                    return MCSApplication.getInstance().getString(2131755073);
            }

            // Alert modes outside 0-3 have no name, and the item shows null.
            return null;
        }

        @Override
        public void setOptions(String[] options) {
            try {
                // Anything but exactly two options is ignored. An unknown key or other exception
                // is dropped and the previous values stay.
                if (options != null && options.length == 2) {
                    DateFormat fmt = DateFormat.fromKey(options[0]);
                    AlertMode alertMode = AlertMode.fromKey(options[1]);

                    dateFormat = fmt.getRawValue();
                    this.alertMode = alertMode.getRawValue();
                    updateChanged();
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public String[] getOptions() {
            DateFormat fmt = DateFormat.fromValue(dateFormat);
            AlertMode alertMode = AlertMode.fromValue(this.alertMode);
            return new String[]{
                    fmt.getKey(),
                    alertMode.getKey()
            };
        }
    }

    public static class AreaSetCommand extends AbstractCalCommand {
        @Override
        public CommandFrame buildFrame(boolean query) {
            // always sent as a set command, whatever is asked for
            readCommand = ProtocolManager.getInstance(MCSApplication.getInstance())
                    .getCmdByIndex(4);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }

        @Override
        public SensorState parseResponse(byte[] packet) {
            // Indexes the packet directly, so a packet no longer than TAIL_SIZE throws. Any status
            // byte is recorded and reported as SET_SUCCESS.
            byte status = packet[CommandFrame.TAIL_SIZE];
            store.clear();
            store.add(status);
            state = SensorState.SET_SUCCESS;
            return state;
        }
    }

    public static class PasswordSetting extends AbstractCalCommand {
        private String password;

        public PasswordSetting() {
            writeCommand = CommandType.PASSWORD_GET;
            readCommand = CommandType.PASSWORD_SET;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String value) {
            // Parsing comes before the assignment, so a non-numeric or out-of-range value such as
            // "40000" throws NumberFormatException and leaves password unchanged.
            final short newPwd = Short.valueOf(value);
            final short shown = (short) (Short) store.get(0);
            this.password = value;
            changed = newPwd != shown;
        }

        @Override
        public CommandFrame buildFrame(boolean query) {
            if (query) {
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else {
                // The four-digit string goes on the wire as a two-byte short.
                payload = ByteUtils.shortToBytes(Short.parseShort(password));
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] packet) {
            byte[] idBytes = ByteUtils.subBytes(
                    packet,
                    CommandFrame.HEADER_SIZE,
                    CommandFrame.ADDRESS_SIZE);

            CommandType cmd = CommandType.fromValue(idBytes, true);
            int index = cmd.getCmdIndex();
            if (index == writeCommand.getCmdIndex()) {
                store.clear();
                short shortHigher = ByteUtils.bytesToShort(packet, CommandFrame.TAIL_SIZE, false);
                // Pads to four digits, so 42 becomes "0042". setPassword and getChangedItems parse
                // it back to the same number.
                password = String.format(Locale.ENGLISH, "%04d", shortHigher);
                store.add(shortHigher);
                state = SensorState.GET_SUCCESS;
            }
            else {
                changed = false;
                store.clear();
                // The stored baseline is the number just sent, parsed from password.
                store.add(Short.valueOf(password));
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            short shown = (short) (Short) store.get(0);
            // Compares numerically, so "0042" and a stored 42 count as equal.
            if (Integer.valueOf(password) != shown) {
                CalParamItem item = new CalParamItem();
                item.setValue(password);
                String y = String.format(Locale.ENGLISH, "%04d", shown);
                item.setUnit(y);
                item.setEnabled(false);

                String tip = MCSApplication.getInstance().getString(2131755904);
                item.setText(tip);

                items.add(item);
                // Only the device value is tagged. revertItem formats it back to four digits and
                // runs it through setPassword.
                Object[] tag = new Object[]{
                        shown
                };

                itemTags.add(tag);
            }

            return items;
        }

        @Override
        public void revertItem(int pos) {
            Object[] arr = itemTags.get(pos);
            short value = (short) arr[0];
            String s = String.format(Locale.ENGLISH, "%04d", value);
            setPassword(s);
        }
    }

    public static class SiteUserSetting extends AbstractCalCommand {
        private String site;
        private String user;

        public SiteUserSetting() {
            writeCommand = CommandType.SITE_USER_GET;
            readCommand = CommandType.SITE_USER_SET;
            // Frame layout is 8 site bytes, a ',' at index 8, then 8 user bytes: 17 in all.
            payload = new byte[17];
            // separator between the site and the user
            payload[8] = ',';
        }

        public String getSite() {
            return site;
        }

        public String getUser() {
            return user;
        }

        public void setSite(String value) {
            this.site = value;
            updateChanged();
        }

        public void setUser(String value) {
            this.user = value;
            updateChanged();
        }

        public void updateChanged() {
            String site = (String) store.get(0);
            String user = (String) store.get(1);
            // Both site and user must be non-null before either setter runs, which in practice
            // means a GET response has been parsed.
            changed = !this.site.equals(site) || !this.user.equals(user);
        }

        @Override
        public CommandFrame buildFrame(boolean query) {
            if (query) {
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else {
                // Exactly 8 bytes are copied into slots 0-7. Site must encode to at least 8 bytes
                // in the platform default charset or arraycopy throws, and any bytes past 8 are
                // dropped.
                System.arraycopy(site.getBytes(), 0, payload, 0, 8);
                // User fills slots 9-16, after the ',' at index 8. The same at-least-8-bytes rule
                // applies.
                System.arraycopy(user.getBytes(), 0, payload, 9, 8);
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] packet) {
            byte[] idBytes = ByteUtils.subBytes(
                    packet,
                    CommandFrame.HEADER_SIZE,
                    CommandFrame.ADDRESS_SIZE);

            CommandType value = CommandType.fromValue(idBytes, true);
            if (value.getCmdIndex() == writeCommand.getCmdIndex()) {
                store.clear();
                site = ByteUtils.bytesToString(
                        ByteUtils.subBytes(
                                packet,
                                CommandFrame.TAIL_SIZE,
                                8));
                user = ByteUtils.bytesToString(ByteUtils.subBytes(
                        packet,
                        CommandFrame.TAIL_SIZE + 9,
                        8));

                // The store gets its own String copies, separate from the fields the setters
                // replace.
                store.add(new String(site));
                store.add(new String(user));
                state = SensorState.GET_SUCCESS;
            }
            else {
                changed = false;
                store.clear();
                store.add(new String(site));
                store.add(new String(user));
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();
            String site = (String) store.get(0);
            String user = (String) store.get(1);
            // Site and user each get a row and tag only when they differ from the device value.
            if (!this.site.equals(site)) {
                CalParamItem item = new CalParamItem();
                item.setValue(this.site);
                item.setUnit(site);

                String tip = MCSApplication.getInstance().getString(2131756143);
                item.setText(tip);
                item.setEnabled(false);

                items.add(item);
                Object[] tag = new Object[]{
                        0,
                        site
                };

                itemTags.add(tag);
            }

            if (!this.user.equals(user)) {
                CalParamItem item = new CalParamItem();
                item.setValue(this.user);
                item.setUnit(user);

                String tip = MCSApplication.getInstance().getString(2131756299);
                item.setText(tip);
                item.setEnabled(false);

                items.add(item);
                Object[] tag = new Object[]{
                        1,
                        user
                };

                itemTags.add(tag);
            }

            return items;
        }

        @Override
        public void revertItem(int pos) {
            // Tag index 0 restores the site and 1 the user. pos must come from the last
            // getChangedItems call.
            Object[] arr = itemTags.get(pos);
            int pos1 = (int) arr[0];
            String value = (String) arr[1];
            switch (pos1) {
                case 0:
                    setSite(value);
                    break;
                case 1:
                    setUser(value);
                    break;
            }
        }

        @Override
        public String[] getOptions() {
            return new String[]{
                    site,
                    user
            };
        }

        @Override
        public void setOptions(String[] options) {
            try {
                site = options[0];
                user = options[1];
                // Both fields are replaced before changed is recomputed against the stored device
                // values.
                updateChanged();
            } catch (Exception ex) {
            }
        }
    }
}
