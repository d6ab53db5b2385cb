/*
 * Holds a device's Wi-Fi and network settings as editable fields beside a saved snapshot in
 * params, encodes them into a fixed 153-byte write payload and decodes read replies. parseResponse
 * fills the fields and params from a read reply, using params indexes 0..11 in a fixed order. On
 * any other command index it instead copies the current fields into params as the new saved
 * values. The setters change a field and then recompute the changed flag against params, so a
 * response must fill params before any setter runs. getChangedItems and revertItem share itemTags,
 * which maps each listed item's position to its params index.
 */
package com.honeywell.his.device.command;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class WifiSecurityConfig extends CommandSetting {
    private boolean enabled;
    /**
     * Four address bytes in wire order, compared with the saved copy through ByteUtils.bytesEqual;
     * the subnet mask, gateway and DNS server fields below use the same form.
     */
    private byte[] ipAddress;
    private byte[] subnetMask;
    private byte[] gateway;
    private byte[] dnsServer;
    private int port;
    /**
     * Bit i set means channel i + 1 is allowed; only the low 11 bits are shown by
     * bitMask2Channels.
     */
    private int channelMask;
    /**
     * Raw device value of the security mode, the number that SecurityMode.getMode(int) looks up.
     */
    private int securityMode;
    /**
     * Key length in bytes as sent on the wire, which for WEP is half the length of the hex key
     * text.
     */
    private int keyLength;
    /**
     * For WEP this holds hex text, two characters per key byte; for other modes it holds the key
     * text itself.
     */
    private String key;
    private String ssid;
    private String password;

    /**
     * Maps each device mode value to the name shown to the user; the order of the constants is the
     * order getModeNames returns.
     */
    public enum SecurityMode {
        Disable(0, "Disable"),
        WEP(1, "WEP"),
        WPA_personal(2, "WPA personal"),
        WPA2_personal(3, "WPA2 personal"),
        WPA_WPA2_mixed(4, "WPA/WPA2 mixed");
        int mDeviceValue;
        String mModeName;

        SecurityMode(int deviceValue, String modeName) {
            mDeviceValue = deviceValue;
            mModeName = modeName;
        }

        /**
         * Linear search over the constants; an unknown value such as 7 gives null, and callers
         * that read mModeName from the result would then throw.
         */
        public static SecurityMode getMode(int deviceValue) {
            for (int i = 0; i < values().length; i++) {
                if (values()[i].mDeviceValue == deviceValue) {
                    return values()[i];
                }
            }
            return null;
        }

        public static List<String> getModeNames() {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < values().length; i++) {
                names.add(values()[i].mModeName);
            }

            return names;
        }

        /**
         * Matches the display name exactly and case-sensitively, so "wpa personal" gives null.
         */
        public static SecurityMode getMode(String name) {
            for (int i = 0; i < values().length; i++) {
                if (values()[i].mModeName.equals(name)) {
                    return values()[i];
                }
            }
            return null;
        }

        public int getDeviceValue() {
            return mDeviceValue;
        }

        public String getModeName() {
            return mModeName;
        }

        /**
         * These setters change the enum constant itself, so the new value is seen everywhere that
         * constant is used.
         */
        public void setDeviceValue(int deviceValue) {
            this.mDeviceValue = deviceValue;
        }

        public void setModeName(String modeName) {
            this.mModeName = modeName;
        }
    }

    public WifiSecurityConfig(Command readCommand, Command writeCommand) {
        this.readCommand = readCommand;
        this.writeCommand = writeCommand;
        // 0xFF - 0x66 = 153 bytes: enabled, four 4-byte addresses, port, channels, mode, key
        // length, then a 64-byte key, a 33-byte SSID and a 33-byte password (23 + 64 + 33 + 33 =
        // 153).
        payload = new byte[(0xFF) - 0x66];
    }

    /**
     * Cuts a fixed-width, zero-padded field at its first zero byte, e.g. {0x41, 0x42, 0, 0x43}
     * becomes {0x41, 0x42}; with no zero the whole array is copied.
     */
    private byte[] trimAtNull(byte[] origin) {
        int endIndex = origin.length;
        for (int i = 0; i < origin.length; i++) {
            if (origin[i] == 0) {
                endIndex = i;
                break;
            }
        }
        byte[] dst = new byte[endIndex];
        System.arraycopy(origin, 0, dst, 0, endIndex);
        return dst;
    }

    /**
     * Turns each pair of hex digits into one byte, e.g. "0A1F" gives {0x0A, 0x1F}; the text needs
     * an even number of digits, and Integer.valueOf throws NumberFormatException on a pair that is
     * not hex.
     */
    private byte[] hexStringToBytes(String hexString) {
        byte[] data = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length(); i = i + 2) {
            int value = Integer.valueOf(hexString.substring(i, i + 2), 16);
            data[i / 2] = (byte) value;
        }
        return data;
    }

    private String bytesToHex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // For a Byte argument Formatter prints negative values unsigned, so -1 becomes "FF"
            // rather than a sign.
            String num = String.format(Locale.ENGLISH, "%X", data[i]);
            // Pads single digits so each byte takes two characters, e.g. 0x0A gives "A" and is
            // padded to "0A"; this keeps the output readable by hexStringToBytes.
            if (num.length() == 1) {
                builder.append("0");
            }
            builder.append(num);
        }
        return builder.toString();
    }

    private CalParamItem createItem(String currentVal, String savedVal, int textId) {
        CalParamItem item = new CalParamItem();
        item.setValue(String.valueOf(currentVal));
        // The saved value goes into the unit slot, so each item carries the current value and the
        // saved one side by side.
        item.setUnit(String.valueOf(savedVal));
        item.setEnabled(false);
        item.setText(MCSApplication.getInstance().getString(textId));
        return item;
    }

    private CalParamItem createItem(int currentVal, int savedVal, int textId) {
        return createItem(String.valueOf(currentVal), String.valueOf(savedVal), textId);
    }

    /**
     * Zeroes the whole payload so that a shorter key, SSID or password leaves no bytes from a
     * previous build in its field.
     */
    private void clearBuffer() {
        for (int i = 0; i < payload.length; i++) {
            payload[i] = 0;
        }
    }

    /**
     * Wraps a params index so that revertItem can read it back from itemTags as element 0.
     */
    private Object[] indexArgs(int index) {
        return new Object[]{index};
    }

    // Lists the channels (1..11) whose bits are set in the mask
    private String bitMask2Channels(int channelFlag) {
        // Example: a mask of 5 (binary 101) gives "1,3"; a mask of 0 gives an empty string.
        StringBuilder channels = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            // The shift binds tighter than &, so this tests bit i of channelFlag.
            if ((channelFlag & 1 << i) > 0) {
                if (channels.length() != 0) {
                    channels.append(",");
                }
                channels.append(String.valueOf(i + 1));
            }
        }
        return channels.toString();
    }

    /**
     * Sets changed when any of the twelve current fields differs from its saved copy in params;
     * this reads params indexes 0..11 and so needs a response to have filled them.
     */
    private void refreshChangedFlag() {
        boolean oldEnabled = params.get(0);
        byte[] oldIpAddress = params.get(1);
        byte[] oldSubnetMask = params.get(2);
        byte[] oldGateway = params.get(3);
        byte[] oldDnsServer = params.get(4);
        int oldPort = params.get(5);
        int oldChannelMask = params.get(6);
        // These locals hold the saved values and shadow the fields of the same name, so the
        // comparisons below use this. for the current values.
        int securityMode = params.get(7);
        int keyLength = params.get(8);
        String key = params.get(9);
        String ssid = params.get(10);
        String password = params.get(11);
        if (enabled != oldEnabled ||
                !ByteUtils.bytesEqual(ipAddress, oldIpAddress) ||
                !ByteUtils.bytesEqual(subnetMask, oldSubnetMask) ||
                !ByteUtils.bytesEqual(gateway, oldGateway) ||
                !ByteUtils.bytesEqual(dnsServer, oldDnsServer) ||
                port != oldPort ||
                channelMask != oldChannelMask ||
                securityMode != this.securityMode ||
                keyLength != this.keyLength ||
                !this.key.equals(key) ||
                !this.ssid.equals(ssid) ||
                !this.password.equals(password)) {
            changed = true;
        } else {
            changed = false;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public byte[] getIpAddress() {
        return ipAddress;
    }

    public byte[] getGateway() {
        return gateway;
    }

    public byte[] getSubnetMask() {
        return subnetMask;
    }

    public byte[] getDnsServer() {
        return dnsServer;
    }

    public int getPort() {
        return port;
    }

    public int getChannelMask() {
        return channelMask;
    }

    public String getSsid() {
        return ssid;
    }

    public void setChannelMask(int channelMask) {
        this.channelMask = channelMask;
        refreshChangedFlag();
    }

    public void setKeyLength(int keyLength) {
        this.keyLength = keyLength;
        refreshChangedFlag();
    }

    public String getKey() {
        return key;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public String getModeName() {
        return SecurityMode.getMode(securityMode).mModeName;
    }

    /**
     * Reads the saved mode rather than the current one, so it shows what the device last reported
     * or accepted.
     */
    public String getPendingModeName() {
        return SecurityMode.getMode((Integer) params.get(7)).mModeName;
    }

    public String getPendingKey() {
        return (String) params.get(9);
    }

    /**
     * Recomputes the key length because the same key text means half as many bytes under WEP; for
     * example "0A1B2C3D4E" gives 5 under WEP and 10 otherwise. setKeyLength also refreshes the
     * changed flag.
     */
    public void setSecurityMode(int securityMode) {
        this.securityMode = securityMode;
        if (SecurityMode.getMode(securityMode) == SecurityMode.WEP) {
            setKeyLength(key.length() / 2);
        } else {
            setKeyLength(key.length());
        }
    }

    public void setSecurityModeByName(String name) {
        // An unknown name makes getMode return null, and reading mDeviceValue from it throws.
        setSecurityMode(SecurityMode.getMode(name).mDeviceValue);
    }

    /**
     * Under WEP "0A1B2C3D4E" gives key length 5; under any other mode "secret12" gives 8.
     */
    public void setKey(String key) {
        this.key = key;
        // A WEP key is kept as a hex string, two characters per byte
        if (SecurityMode.getMode(securityMode) == SecurityMode.WEP) {
            setKeyLength(this.key.length() / 2);
        } else {
            setKeyLength(this.key.length());
        }
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
        refreshChangedFlag();
    }

    /**
     * Only the security mode and key are compared here; the other fields are tracked through the
     * changed flag and getChangedItems.
     */
    public boolean hasPendingChanges() {
        int savedSecurityMode = params.get(7);
        String savedKey = params.get(9);
        if (this.securityMode != savedSecurityMode || !this.key.equals(savedKey)) {
            return true;
        }
        return false;
    }

    /**
     * Copies the saved key from params back into the current field; going through setKey
     * recomputes keyLength for the current mode.
     */
    public void commitKey() {
        setKey(params.get(9));
    }

    /**
     * Copies the saved mode from params back into the current field; the key length is then
     * recomputed from the current key.
     */
    public void commitSecurityMode() {
        setSecurityMode(params.get(7));
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refreshChangedFlag();
    }

    public void setIpAddress(byte[] ipAddress) {
        this.ipAddress = ipAddress;
        refreshChangedFlag();
    }

    public void setGateway(byte[] gateway) {
        this.gateway = gateway;
        refreshChangedFlag();
    }

    public void setSubnetMask(byte[] subnetMask) {
        this.subnetMask = subnetMask;
        refreshChangedFlag();
    }

    public void setDnsServer(byte[] dnsServer) {
        this.dnsServer = dnsServer;
        refreshChangedFlag();
    }

    public void setPort(int port) {
        this.port = port;
        refreshChangedFlag();
    }

    public void setPassword(String password) {
        this.password = password;
        refreshChangedFlag();
    }

    @Override
    public CommandFrame buildFrame(boolean readMode) {
        if (readMode) {
            // Read requests send requestBytes, not the buffer built for writes.
            return new CommandFrame(readCommand.getCmdValue(), requestBytes, readCommand.getCmdVer());
        } else {
            // Each step writes at a fixed offset: the address fields sit at 1, 5, 9 and 13, the
            // port at 17 and the channels at 19.
            clearBuffer();
            payload[0] = (byte) (enabled ? 1 : 0);
            System.arraycopy(ipAddress, 0, payload, 1, 4);
            System.arraycopy(subnetMask, 0, payload, 5, 4);
            System.arraycopy(gateway, 0, payload, 9, 4);
            System.arraycopy(dnsServer, 0, payload, 13, 4);
            // The port is cast to short, so only its low 16 bits are sent; the channel mask below
            // is cast the same way.
            System.arraycopy(ByteUtils.shortToBytes((short) port), 0, payload, 17, 2);
            System.arraycopy(ByteUtils.shortToBytes((short) channelMask), 0, payload, 19, 2);
            payload[21] = (byte) securityMode;
            payload[22] = (byte) keyLength;
            byte[] keyBytes;
            // A WEP key is held as hex text, so it is turned back into raw bytes here; other modes
            // send the text bytes as they are.
            if (SecurityMode.getMode(securityMode) == SecurityMode.WEP) {
                keyBytes = hexStringToBytes(key);
            } else {
                keyBytes = key.getBytes();
            }
            // The key area spans bytes 23..86, the SSID starts at 87 (23 + 64) and the password at
            // 120 (23 + 64 + 33).
            System.arraycopy(keyBytes, 0, payload, 23, keyBytes.length);

            byte[] ssidBytes = ssid.getBytes();
            System.arraycopy(ssidBytes, 0, payload, 23 + 64, ssidBytes.length);

            byte[] passwordBytes = password.getBytes();
            System.arraycopy(passwordBytes, 0, payload, 23 + 64 + 33, passwordBytes.length);
            return new CommandFrame(writeCommand.getCmdValue(), payload, writeCommand.getCmdVer());
        }
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        // Takes ADDRESS_SIZE bytes that follow the header to find which command this reply
        // answers.
        byte[] buf = ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        int index = parseCmdIndex(buf);
        // A reply to the read command loads the device values into both the fields and params; any
        // other index is treated as a write acknowledgment.
        if (index == readCommand.getCmdIndex()) {
            params.clear();
            // The settings data starts at offset CommandFrame.TAIL_SIZE, with the same layout that
            // buildFrame writes into the payload.
            enabled = data[CommandFrame.TAIL_SIZE] == 1;
            ipAddress = ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE + 1, 4);
            subnetMask = ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE + 5, 4);
            gateway = ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE + 9, 4);
            dnsServer = ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE + 13, 4);
            port = ByteUtils.bytesToInt(data, CommandFrame.TAIL_SIZE + 17, false);
            channelMask = ByteUtils.bytesToInt(data, CommandFrame.TAIL_SIZE + 19, false);
            // Both bytes are read signed, so values of 0x80 and above become negative ints.
            securityMode = data[CommandFrame.TAIL_SIZE + 21];
            keyLength = data[CommandFrame.TAIL_SIZE + 22];

            byte[] keyBuffer = ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE + 23, 64);
            // Clamps the reported length to the 64-byte key area, e.g. 80 becomes 64 and a
            // negative value such as -56 becomes 0.
            keyLength = Math.max(0, Math.min(keyLength, keyBuffer.length));
            byte[] key = new byte[keyLength];
            System.arraycopy(keyBuffer, 0, key, 0, keyLength);
            if (SecurityMode.getMode(securityMode) == SecurityMode.WEP) {
                // Converting WEP keys to hex makes them round-trip through hexStringToBytes in
                // buildFrame.
                this.key = bytesToHex(key);
            } else {
                this.key = ByteUtils.bytesToString(key);
            }

            // The SSID and password are fixed 33-byte fields padded with zeros, so they are cut at
            // the first zero before becoming strings.
            ssid = ByteUtils.bytesToString(trimAtNull(ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE + 23 + 64, 33)));
            password = ByteUtils.bytesToString(trimAtNull(ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE + 23 + 64 + 33, 33)));

            // The order of these adds defines params indexes 0..11, which the comparison, item and
            // revert methods read by position.
            params.add(enabled);
            params.add(ipAddress);
            params.add(subnetMask);
            params.add(gateway);
            params.add(dnsServer);
            params.add(port);
            params.add(channelMask);
            params.add(securityMode);
            params.add(keyLength);
            params.add(this.key);
            params.add(ssid);
            params.add(password);

            state = SensorState.GET_SUCCESS;
        } else {
            // After a write is acknowledged, the current values become the saved snapshot, so
            // nothing is reported as changed any more.
            changed = false;

            params.clear();
            params.add(enabled);
            params.add(ipAddress);
            params.add(subnetMask);
            params.add(gateway);
            params.add(dnsServer);
            params.add(port);
            params.add(channelMask);
            params.add(securityMode);
            params.add(keyLength);
            // No local named key is in scope in this branch, so this adds the field.
            params.add(key);
            params.add(ssid);
            params.add(password);

            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        // Rebuilds both lists from scratch; items and itemTags stay parallel, e.g. if only port
        // and SSID differ, items has two entries tagged 5 and 10.
        items.clear();
        itemTags.clear();
        boolean savedEnabled = params.get(0);
        byte[] savedIpAddress = params.get(1);
        byte[] savedSubnetMask = params.get(2);
        byte[] savedGateway = params.get(3);
        byte[] savedDnsServer = params.get(4);
        int savedPort = params.get(5);
        int savedChannelMask = params.get(6);
        int savedSecurityMode = params.get(7);
        int savedKeyLen = params.get(8);
        String savedKey = params.get(9);
        String savedSsid = params.get(10);
        String savedPassword = params.get(11);
        // Security mode, key length and key get no item here; hasPendingChanges covers the mode
        // and the key.
        if (enabled != savedEnabled) {
            int currentTextId = enabled ? R.string.wifi_enabled : R.string.wifi_disabled;
            int savedTextId = savedEnabled ? R.string.wifi_enabled : R.string.wifi_disabled;
            items.add(createItem(MCSApplication.getInstance().getString(currentTextId),
                    MCSApplication.getInstance().getString(savedTextId),
                    R.string.wifi));
            itemTags.add(indexArgs(0));
        }
        if (!ByteUtils.bytesEqual(ipAddress, savedIpAddress)) {
            items.add(createItem(ByteUtils.toIpString(ipAddress),
                    ByteUtils.toIpString(savedIpAddress),
                    R.string.ip_address));
            itemTags.add(indexArgs(1));
        }
        if (!ByteUtils.bytesEqual(subnetMask, savedSubnetMask)) {
            items.add(createItem(ByteUtils.toIpString(subnetMask),
                    ByteUtils.toIpString(savedSubnetMask),
                    R.string.subnet_mask));
            itemTags.add(indexArgs(2));
        }
        if (!ByteUtils.bytesEqual(gateway, savedGateway)) {
            items.add(createItem(ByteUtils.toIpString(gateway),
                    ByteUtils.toIpString(savedGateway),
                    R.string.gateway));
            itemTags.add(indexArgs(3));
        }
        if (!ByteUtils.bytesEqual(dnsServer, savedDnsServer)) {
            items.add(createItem(ByteUtils.toIpString(dnsServer),
                    ByteUtils.toIpString(savedDnsServer),
                    R.string.dns_server));
            itemTags.add(indexArgs(4));
        }
        if (port != savedPort) {
            items.add(createItem(port,
                    savedPort,
                    R.string.server_port));
            itemTags.add(indexArgs(5));
        }
        if (channelMask != savedChannelMask) {
            // Both masks are shown as channel lists, e.g. 5 versus 7 gives "1,3" against "1,2,3".
            items.add(createItem(bitMask2Channels(channelMask),
                    bitMask2Channels(savedChannelMask),
                    R.string.wifi_channels));
            itemTags.add(indexArgs(6));
        }
        if (!ssid.equals(savedSsid)) {
            items.add(createItem(ssid,
                    savedSsid,
                    R.string.ssid));
            itemTags.add(indexArgs(10));
        }
        if (!password.equals(savedPassword)) {
            items.add(createItem(password,
                    savedPassword,
                    R.string.passphrase));
            itemTags.add(indexArgs(11));
        }
        return items;
    }

    // Restores one field from the saved values; tags follow the order in which the values are saved
    @Override
    public void revertItem(int position) {
        switch ((int) itemTags.get(position)[0]) {
            case 0:
                setEnabled(params.get(0));
                break;
            case 1:
                setIpAddress(params.get(1));
                break;
            case 2:
                setSubnetMask(params.get(2));
                break;
            case 3:
                setGateway(params.get(3));
                break;
            case 4:
                setDnsServer(params.get(4));
                break;
            case 5:
                setPort(params.get(5));
                break;
            case 6:
                setChannelMask(params.get(6));
                break;
            case 7:
                // getChangedItems never tags 7, 8 or 9, so these cases run only if itemTags holds
                // such an index from elsewhere.
                setSecurityMode(params.get(7));
                break;
            case 8:
                setKeyLength(params.get(8));
                break;
            case 9:
                setKey(params.get(9));
                break;
            case 10:
                setSsid(params.get(10));
                break;
            case 11:
                setPassword(params.get(11));
                break;
        }
    }
}
