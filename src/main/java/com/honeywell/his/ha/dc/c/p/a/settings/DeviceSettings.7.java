package com.honeywell.his.ha.dc.c.p.a.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One static store is shared by every nested class here. Each parseResponse clears it, so a
 * response for one class replaces the snapshot another class reads by index.
 */
public class DeviceSettings {
    private static ActivityTracker store;

    public static class ChimeSetting extends BaseSetting {
        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            // Entry 0 must be a Boolean. The list item shows the local state as its value and the
            // stored state as its unit.
            boolean chimeOnOff = (boolean) store.get(0);

            CalParamItem chimeItem = new CalParamItem();
            chimeItem.setValue(on ? "On" : "Off");
            chimeItem.setUnit(chimeOnOff ? "On" : "Off");
            chimeItem.setEnabled(false);
            chimeItem.setText(MCSApplication.getInstance().getString(2131755635));
            items.add(chimeItem);

            return items;
        }

        @Override
        public void setOn(boolean on) {
            super.setOn(on);
        }
    }

    public static class AreaSetCommand extends AbstractCalCommand {

        @Override
        public CommandFrame buildFrame(boolean getRequest) {
            // The frame is built from the protocol entry at index 4, with whatever payload the
            // base class holds.
            readCommand = ProtocolManager.getInstance(MCSApplication.getInstance()).getCmdByIndex(4);

            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }

        @Override
        public SensorState parseResponse(byte[] data) {
            // The area code is the first byte after CommandFrame.TAIL_SIZE. It becomes the only
            // store entry, and the result is always SET_SUCCESS.
            byte areaCode = data[CommandFrame.TAIL_SIZE];
            store.clear();
            store.add(areaCode);
            state = SensorState.SET_SUCCESS;
            return state;
        }
    }

    public static class WifiConfig extends AbstractCalCommand {
        public String getSsid() {
            return ssid;
        }

        /**
         * Device values run 0 to 4 in declaration order, so getModeNames lists names in
         * device-value order.
         */
        public enum SecurityMode {
            Disable(0, "Disable"),
            WEP(1, "WEP"),
            WPA_personal(2, "WPA personal"),
            WPA2_personal(3, "WPA2 personal"),
            WPA_WPA2_mixed(4, "WPA/WPA2 mixed");


            int mDeviceValue;

            public int getDeviceValue() {
                return mDeviceValue;
            }

            public String getModeName() {
                return mModeName;
            }

            String mModeName;

            SecurityMode(int deviceValue, String modeName) {
                mDeviceValue = deviceValue;
                mModeName = modeName;
            }

            /**
             * Returns null when no name matches. Callers that dereference the result need one of
             * the five names exactly as spelled.
             */
            public static SecurityMode getMode(String mName) {
                SecurityMode[] modes = SecurityMode.values();
                for (int i = 0; i < modes.length; i++) {
                    if (modes[i].mModeName.equals(mName)) {
                        return modes[i];
                    }
                }
                return null;
            }

            /**
             * Returns null for a value outside 0 to 4.
             */
            public static SecurityMode getMode(int deviceValue) {
                SecurityMode[] modes = SecurityMode.values();
                for (int i = 0; i < modes.length; i++) {
                    if (modes[i].mDeviceValue == deviceValue) {
                        return modes[i];
                    }
                }
                return null;
            }

            public static List<String> getModeNames() {
                List<String> modeNames = new ArrayList<>();
                SecurityMode[] modes = SecurityMode.values();
                for (int i = 0; i < modes.length; i++) {
                    modeNames.add(modes[i].mModeName);
                }
                return modeNames;
            }

            public void setDeviceValue(int deviceValue) {
                this.mDeviceValue = deviceValue;
            }

            public void setModeName(String mModeName) {
                this.mModeName = mModeName;
            }
        }

        private boolean enabled;
        private byte[] ipAddress;
        private byte[] netmask;
        private byte[] gateway;
        private byte[] dnsServer;
        private int channel;
        private int channelMask;
        private int securityMode;
        private int keyLength;
        private String key;
        private String ssid;
        private String passphrase;

        public WifiConfig() {
            writeCommand = CommandType.WIFI_CFG_GET;
            readCommand = CommandType.WIFI_CFG_SET;
            // 153 bytes: enabled (1), ip, netmask, gateway and dns (4 each), channel and mask (2
            // each), mode (1), key length (1), key (64), ssid (33), passphrase (33).
            payload = new byte[153];
        }

        /**
         * Each item pairs the local value with the stored one. itemTags records the store index of
         * each item, so restoreItem can map list position back to a field.
         */
        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            // The store must hold the 12 entries in the order parseResponse adds them; each cast
            // relies on that.
            boolean enabled1 = (boolean) store.get(0);
            byte[] ipAddress1 = (byte[]) store.get(1);
            byte[] subnets1 = (byte[]) store.get(2);
            byte[] gateways1 = (byte[]) store.get(3);
            byte[] dnsServers1 = (byte[]) store.get(4);
            int channel1 = (int) store.get(5);
            int channelMask1 = (int) store.get(6);
            ((Integer) store.get(7)).intValue();
            ((Integer) store.get(8)).intValue();
            String key1 = (String) store.get(9);
            String ssid1 = (String) store.get(10);
            String passphrase1 = (String) store.get(11);

            // security mode, key length and key are not listed here
            if (enabled != enabled1) {
                CalParamItem item = buildItem(enabled ? MCSApplication.getInstance().getString(2131756294) :
                                MCSApplication.getInstance().getString(2131756296),
                        enabled1 ? MCSApplication.getInstance().getString(2131756294) :
                                MCSApplication.getInstance().getString(2131756296), 2131756295);
                items.add(item);
                itemTags.add(indexTag(0));
            }

            // Both arrays must be non-null. isSameBytes reads their lengths.
            if (!isSameBytes(this.ipAddress, ipAddress1)) {
                CalParamItem item = buildItem(ByteUtils.formatAddress(this.ipAddress), ByteUtils.formatAddress(ipAddress1), 2131756183);
                items.add(item);
                itemTags.add(indexTag(1));
            }

            if (!isSameBytes(netmask, subnets1)) {
                CalParamItem item = buildItem(ByteUtils.formatAddress(netmask), ByteUtils.formatAddress(subnets1), 2131756195);
                items.add(item);
                itemTags.add(indexTag(2));
            }

            if (!isSameBytes(gateway, gateways1)) {
                CalParamItem item = buildItem(ByteUtils.formatAddress(gateway), ByteUtils.formatAddress(gateways1), 2131755507);
                items.add(item);
                itemTags.add(indexTag(3));
            }

            if (!isSameBytes(dnsServer, dnsServers1)) {
                CalParamItem item = buildItem(ByteUtils.formatAddress(dnsServer), ByteUtils.formatAddress(dnsServers1), 2131756124);
                items.add(item);
                itemTags.add(indexTag(4));
            }

            if (channel != channel1) {
                CalParamItem item = buildItem(channel, channel1, 2131756125);
                items.add(item);
                itemTags.add(indexTag(5));
            }

            if (channelMask != channelMask1) {
                CalParamItem item = buildItem(channelsToString(channelMask),
                        channelsToString(channelMask1), 2131756074);
                items.add(item);
                itemTags.add(indexTag(6));
            }

            // ssid and passphrase must be non-null here and in setChanged.
            if (!ssid.equals(ssid1)) {
                CalParamItem item = buildItem(ssid, ssid1, 2131756169);
                items.add(item);
                itemTags.add(indexTag(10));
            }

            if (!passphrase.equals(passphrase1)) {
                CalParamItem item = buildItem(passphrase, passphrase1, 2131755666);
                items.add(item);
                itemTags.add(indexTag(11));
            }

            return items;
        }

        private CalParamItem buildItem(int mValue, int mValue1, int mText) {
            return buildItem(String.valueOf(mValue), String.valueOf(mValue1), mText);
        }

        // lists the numbers (1-based) of the channels whose bits are set in the mask
        private String channelsToString(int mChannel) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < 11; i++) {
                boolean hasChannel = ((1 << i) & mChannel) > 0;
                if (hasChannel) {
                    if (sb.length() != 0)
                        sb.append(",");
                    sb.append(String.valueOf(i + 1));
                }
            }
            return sb.toString();
        }

        /**
         * Value is the local setting and unit is the stored one, matching the other items in this
         * class.
         */
        private CalParamItem buildItem(String mValue, String mValue1, int mText) {
            CalParamItem item = new CalParamItem();
            item.setValue(String.valueOf(mValue));
            item.setUnit(String.valueOf(mValue1));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(mText));
            return item;
        }

        private Object[] indexTag(int index) {
            return new Object[]{index};
        }

        /**
         * Arrays are equal when their lengths and every byte match. Two empty arrays are equal.
         */
        private boolean isSameBytes(byte[] bytes, byte[] bytes1) {
            if (bytes.length != bytes1.length) {
                return false;
            }
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] != bytes1[i]) {
                    return false;
                }
            }
            return true;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public byte[] getIpAddress() {
            return ipAddress;
        }

        public byte[] getNetmask() {
            return netmask;
        }

        public byte[] getGateway() {
            return gateway;
        }

        public byte[] getDnsServer() {
            return dnsServer;
        }

        public int getChannel() {
            return channel;
        }

        public String getSecurityModeName() {
            // The stored mode must be a known device value, because getMode returns null
            // otherwise.
            return SecurityMode.getMode(((Integer) store.get(7)).intValue()).mModeName;
        }

        public String getLocalSecurityModeName() {
            return SecurityMode.getMode(securityMode).mModeName;
        }

        public String getKey2() {
            return key;
        }

        public String getStoredSsid() {
            return (String) store.get(9);
        }

        public boolean hasChanged() {
            // Compares only the security mode and the key with their stored entries.
            return !(securityMode == (int) store.get(7) && key.equals((String) store.get(9)));
        }

        public void applyStoredSsid() {
            setKey((String) store.get(9));
        }

        public void applyStoredSecurityMode() {
            setSecurityMode((int) store.get(7));
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
            setChanged();
        }

        /**
         * Needs the store filled by a read-back and all local fields set. Every setter that ends
         * here relies on both.
         */
        private void setChanged() {
            boolean enabled1 = (boolean) store.get(0);
            byte[] ipAddress1 = (byte[]) store.get(1);
            byte[] subnets1 = (byte[]) store.get(2);
            byte[] gateways1 = (byte[]) store.get(3);
            byte[] dnsServers1 = (byte[]) store.get(4);
            int channel1 = (int) store.get(5);
            int channelMask1 = (int) store.get(6);
            int mSecurityMode = (int) store.get(7);
            int mKeyLength = (int) store.get(8);
            String key1 = (String) store.get(9);
            String ssid1 = (String) store.get(10);
            String passphrase1 = (String) store.get(11);
            // changed when any local value differs from the stored one
            changed = !(enabled == enabled1
                    && isSameBytes(ipAddress, ipAddress1)
                    && isSameBytes(netmask, subnets1)
                    && isSameBytes(gateway, gateways1)
                    && isSameBytes(dnsServer, dnsServers1)
                    && channel == channel1
                    && channelMask == channelMask1
                    && securityMode == mSecurityMode
                    && keyLength == mKeyLength
                    && key.equals(key1)
                    && ssid.equals(ssid1)
                    && passphrase.equals(passphrase1)
            );
        }

        public void setEnabled(boolean enable) {
            enabled = enable;
            setChanged();
        }

        public void setGateway(byte[] gateway) {

            this.gateway = gateway;
            setChanged();
        }

        public void setIpAddress(byte[] ip) {
            ipAddress = ip;
            setChanged();
        }

        public void setNetmask(byte[] subnets) {

            this.netmask = subnets;
            setChanged();
        }

        public void setPassphrase(String passphrase) {
            this.passphrase = passphrase;
            setChanged();
        }

        public void setDnsServer(byte[] gateways) {

            this.dnsServer = gateways;
            setChanged();
        }

        public void setChannel(int channelMax) {
            this.channel = channelMax;
            setChanged();
        }

        public void setChannelMask(int channelMask) {
            this.channelMask = channelMask;
            setChanged();
        }

        /**
         * keyLength is recomputed from the current key, so key must be set before the mode. A WEP
         * key counts hex digit pairs: 10 hex characters give a length of 5.
         */
        public void setSecurityMode(int securityMode) {
            this.securityMode = securityMode;
            if (SecurityMode.getMode(securityMode) == SecurityMode.WEP) {
                setKeyLength(key.length() / 2);
            } else {
                setKeyLength(key.length());
            }
        }

        public void setSecurityModeByName(String modeName) {
            // Throws if the name matches no mode, because getMode returns null.
            setSecurityMode(SecurityMode.getMode(modeName).mDeviceValue);
        }

        public void setKeyLength(int keyLength) {

            this.keyLength = keyLength;
            setChanged();
        }

        /**
         * The key length depends on the current mode. Changing the mode later recomputes it
         * through setSecurityMode.
         */
        public void setKey(String key) {

            this.key = key;
            if (SecurityMode.getMode(securityMode) == SecurityMode.WEP) {
                setKeyLength(key.length() / 2);
            } else {
                setKeyLength(key.length());
            }
        }

        @Override
        public CommandFrame buildFrame(boolean getRequest) {

            if (getRequest) {
                // A get request sends receivedBytes, not the settings payload.
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else {
                // Zeroing first leaves a zero after any shorter key, ssid or passphrase, which
                // trimEnd on the read side stops at.
                clearBytes();

                payload[0] = (byte) (enabled ? 1 : 0);

                // Each address array needs at least 4 bytes or arraycopy throws.
                System.arraycopy(ipAddress, 0, payload, 1, 4);
                System.arraycopy(netmask, 0, payload, 5, 4);
                System.arraycopy(gateway, 0, payload, 9, 4);
                System.arraycopy(dnsServer, 0, payload, 13, 4);

                // channel and channelMask are cut to 16 bits.
                System.arraycopy(ByteUtils.shortToBytes((short) channel), 0, payload, 17, 2);
                System.arraycopy(ByteUtils.shortToBytes((short) channelMask), 0, payload, 19, 2);

                payload[21] = (byte) securityMode;
                payload[22] = (byte) keyLength;

                // a WEP key is kept as hex text
                byte[] keyByte;
                if (SecurityMode.getMode(securityMode) == SecurityMode.WEP) {
                    keyByte = hexToBytes(key);
                } else {
                    keyByte = key.getBytes();
                }

                // The key bytes must fit the 64 bytes before offset 87, or they run into the ssid
                // field or throw.
                System.arraycopy(keyByte, 0, payload, 23, keyByte.length);

                // The ssid and passphrase bytes must fit their 33-byte fields. A longer passphrase
                // would overrun the 153-byte payload and throw. Both use the platform default
                // charset.
                byte[] sBytes = ssid.getBytes();
                System.arraycopy(sBytes, 0, payload, 87, sBytes.length);

                byte[] pBytes = passphrase.getBytes();
                System.arraycopy(pBytes, 0, payload, 120, pBytes.length);
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        /**
         * Expects an even number of hex digits, two per byte. An odd count makes the last
         * substring run past the end and throw.
         */
        private byte[] hexToBytes(String hexText) {

            byte[] bytes = new byte[hexText.length() / 2];

            for (int i = 0; i < hexText.length(); i += 2) {
                Integer integer = Integer.valueOf(hexText.substring(i, (i + 2)), 16);
                bytes[i / 2] = integer.byteValue();
            }

            return bytes;
        }

        private void clearBytes() {
            for (int i = 0; i < payload.length; i++) {
                payload[i] = (byte) 0;
            }
        }

        @Override
        public SensorState parseResponse(byte[] frame) {
            // The command type sits after the header. A match with the get command means this
            // frame carries settings. Any other type counts as confirmation of a write.
            CommandType type = CommandType.fromValue(ByteUtils.subBytes(frame, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
            if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
                // read back
                byte[] data = frame;

                store.clear();

                // The field offsets match the payload layout in buildFrame, shifted by
                // CommandFrame.TAIL_SIZE.
                int offset = CommandFrame.TAIL_SIZE;
                enabled = data[offset] == 1;

                ipAddress = ByteUtils.subBytes(data, offset + 1, 4);

                netmask = ByteUtils.subBytes(data, offset + 5, 4);

                gateway = ByteUtils.subBytes(data, offset + 9, 4);

                dnsServer = ByteUtils.subBytes(data, offset + 13, 4);

                channel = ByteUtils.readShort(data, offset + 17, false);
                channelMask = ByteUtils.readShort(data, offset + 19, false);

                // Signed byte, so values above 127 come out negative. getMode then finds no mode
                // for them.
                securityMode = data[offset + 21];

                keyLength = data[offset + 22];

                byte[] keyBytes = ByteUtils.subBytes(data, offset + 23, 64);
                // Clamps the reported length to 0..64. A negative or oversized length byte still
                // yields a usable key, while keyLength keeps the raw value.
                int keyCopyLength = Math.max(0, Math.min(keyLength, keyBytes.length));
                byte[] keyBytes1 = new byte[keyCopyLength];

                System.arraycopy(keyBytes, 0, keyBytes1, 0, keyCopyLength);

                if (SecurityMode.getMode(securityMode) == SecurityMode.WEP) {
                    // WEP keys are held as two upper-case hex digits per byte, matching hexToBytes
                    // on the write side.
                    key = bytesToHex(keyBytes1);
                } else {
                    key = ByteUtils.bytesToString(keyBytes1);
                }

                // Each 33-byte field is cut at its first zero byte.
                ssid = ByteUtils.bytesToString(trimEnd(ByteUtils.subBytes(data, offset + 87, 33)));
                passphrase = ByteUtils.bytesToString(trimEnd(ByteUtils.subBytes(data, offset + 120, 33)));

                // The add order fixes the store indexes used in getChangedItems, setChanged and
                // restoreItem.
                store.add(enabled);
                store.add(ipAddress);
                store.add(netmask);
                store.add(gateway);
                store.add(dnsServer);
                store.add(channel);
                store.add(channelMask);
                store.add(securityMode);
                store.add(keyLength);
                store.add(key);
                store.add(ssid);
                store.add(passphrase);

                state = SensorState.GET_SUCCESS;

            } else {
                // After a write, the local values become the new stored baseline, so nothing
                // counts as changed.
                changed = false;
                // write
                store.clear();
                store.add(enabled);
                store.add(ipAddress);
                store.add(netmask);
                store.add(gateway);
                store.add(dnsServer);
                store.add(channel);
                store.add(channelMask);
                store.add(securityMode);
                store.add(keyLength);
                store.add(key);
                store.add(ssid);
                store.add(passphrase);

                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        // cuts the bytes off at the first zero byte
        private byte[] trimEnd(byte[] bytes) {
            int i = 0;
            while (i < bytes.length) {
                if (bytes[i] == 0x00)
                    break;
                i++;
            }

            byte[] bytes1 = new byte[i];
            System.arraycopy(bytes, 0, bytes1, 0, i);

            return bytes1;
        }

        private String bytesToHex(byte[] bytes) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xff keeps negative bytes positive: -1 gives "FF". A single digit
                // gets a leading zero, so 0x0A gives "0A".
                String s = String.format(Locale.ENGLISH, "%X", 0xff & bytes[i]);
                if (s.length() == 1) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(s);
            }
            return stringBuilder.toString();
        }


        /**
         * restore the item at the given index to its stored value.
         *
         * @param index the index in the list of changed items.
         */
        @Override
        public void restoreItem(int index) {

            // The tag is the store index saved by getChangedItems. Each setter below calls
            // setChanged again, which re-evaluates the flag.
            int indexTag = (int) itemTags.get(index)[0];
            switch (indexTag) {
                case 0:
                    setEnabled((boolean) store.get(0));
                    break;
                case 1:
                    setIpAddress((byte[]) store.get(1));
                    break;
                case 2:
                    setNetmask((byte[]) store.get(2));
                    break;
                case 3:
                    setGateway((byte[]) store.get(3));
                    break;
                case 4:
                    setDnsServer((byte[]) store.get(4));
                    break;
                case 5:
                    setChannel((int) store.get(5));
                    break;
                case 6:
                    setChannelMask((int) store.get(6));
                    break;
                case 7:
                    setSecurityMode((int) store.get(7));
                    break;
                case 8:
                    setKeyLength((int) store.get(8));
                    break;
                case 9:
                    setKey((String) store.get(9));
                    break;
                case 10:
                    setSsid((String) store.get(10));
                    break;
                case 11:
                    setPassphrase((String) store.get(11));
                    break;
                default:
                    break;
            }

        }
    }

    // reads the Wi-Fi MAC address
    public static class WifiMac extends AbstractCalCommand {

        private String macAddress;

        public WifiMac() {
            writeCommand = CommandType.WIFI_MAC_GET;
        }

        @Override
        public CommandFrame buildFrame(boolean getRequest) {
            if (getRequest) {
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else {
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] frame) {
            CommandType type = CommandType.fromValue(ByteUtils.subBytes(frame, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
            if (type.getCmdIndex() == writeCommand.getCmdIndex()) {
                // read back
                byte[] data = frame;
                store.clear();
                // The 12 bytes after CommandFrame.TAIL_SIZE are read as text with the platform
                // default charset.
                byte[] wifiBytes = ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE, 12);
                store.add(new String(wifiBytes));

                macAddress = new String(wifiBytes);
                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                // write
                store.clear();
                // Puts the last read MAC address back as the only store entry.
                store.add(macAddress);
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        public String getMacAddress() {
            return macAddress;
        }
    }
}
