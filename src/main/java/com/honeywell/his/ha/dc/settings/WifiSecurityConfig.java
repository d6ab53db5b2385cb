/*
 * Mirrors the device's WiFi settings as twelve fields. It decodes them from a GET reply and
 * encodes the edited fields into a 153-byte SET payload. parseResponse fills both the fields and
 * params, where params holds the last read or written values at fixed indices 0 to 11. Each setter
 * then calls refreshDirtyState, which sets changed by comparing all twelve fields with params.
 * getChangedItems builds one row for each differing field and records its params index in
 * itemTags, which revertItem uses to restore that field. A GET reply must be parsed before any
 * setter, getChangedItems or SET frame is used, because these read params and the fields.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * WiFi配置命令（WIFI_CFG_GET / WIFI_CFG_SET）的DC实现
 */
public class WifiSecurityConfig extends AbstractCalCommand {

    private boolean enabled;
    /**
     * The address fields hold four bytes in wire order and are compared by content through
     * bytesEqual.
     */
    private byte[] ipAddress;
    private byte[] subnetMask;
    private byte[] gateway;
    private byte[] dnsServer;
    private int localPort;
    /**
     * Stored and sent as a 16-bit value, but shown as a set of numbered bits by bitmaskToList.
     */
    private int remotePort;
    /**
     * The raw device value, looked up through SecurityMode.getMode.
     */
    private int securityMode;
    /**
     * The key's byte count on the wire: half the hex text length under WEP, otherwise the string
     * length.
     */
    private int keyLength;
    /**
     * Under WEP this is hex text with two characters per byte; in other modes it is the key text
     * itself.
     */
    private String key;
    private String ssid;
    private String password;

    public WifiSecurityConfig() {
        writeCommand = CommandCode.WIFI_CFG_GET;
        readCommand = CommandCode.WIFI_CFG_SET;
        // 153 bytes: 1 enable byte, 4×4 address bytes, 2+2 port bytes, 1 mode byte, 1 key-length
        // byte, 64 key bytes, 33 SSID bytes and 33 password bytes.
        payload = new byte[153];
    }

    @Override
    public CommandFrame buildFrame(boolean isReadCommand) {
        // True sends the GET code with requestBytes as the body; false encodes the current fields
        // into payload.
        if (isReadCommand) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // Zeroing first means that the unused tails of the key, SSID and password areas are 0
            // and not bytes left from an earlier build.
            clearBuffer();
            payload[0] = (byte) (enabled ? 1 : 0);
            int pos = 1;
            // Each address array needs at least 4 bytes. They land at offsets 1, 5, 9 and 13,
            // which are the offsets that parseResponse reads after TAIL_SIZE.
            System.arraycopy(ipAddress, 0, payload, pos, 4);
            pos += 4;
            System.arraycopy(subnetMask, 0, payload, pos, 4);
            pos += 4;
            System.arraycopy(gateway, 0, payload, pos, 4);
            pos += 4;
            System.arraycopy(dnsServer, 0, payload, pos, 4);
            pos += 4;
            // Ports are narrowed to short at offsets 17 and 19, so any bits above the low 16 are
            // dropped.
            System.arraycopy(ByteUtils.shortToBytes((short) localPort), 0, payload, pos, 2);
            pos += 2;
            System.arraycopy(ByteUtils.shortToBytes((short) remotePort), 0, payload, pos, 2);
            pos += 2;
            // Mode and key length are cut to one byte each, at offsets 21 and 22.
            payload[pos++] = (byte) securityMode;
            payload[pos++] = (byte) keyLength;
            byte[] keyBytes;
            // A WEP key is sent as raw bytes decoded from its hex text, so "0A1B" becomes 0x0A
            // 0x1B; other modes send the key string's bytes in the platform default charset.
            if (SecurityMode.getMode(securityMode) == SecurityMode.WEP) {
                keyBytes = hexToBytes(key);
            } else {
                keyBytes = key.getBytes();
            }
            System.arraycopy(keyBytes, 0, payload, pos, keyBytes.length);
            // The key area is a fixed 64 bytes from offset 23, so the SSID always starts at 87
            // whatever the key's length.
            pos += 0x40;
            byte[] ssidByte = ssid.getBytes();
            System.arraycopy(ssidByte, 0, payload, pos, ssidByte.length);
            // The SSID area is 33 bytes, which puts the password at offset 120 and ends the
            // payload at 153.
            pos += 0x21;
            byte[] passwordByte = password.getBytes();
            System.arraycopy(passwordByte, 0, payload, pos, passwordByte.length);

            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    /**
     * Parses each pair of hex digits into one byte; "FF10" gives 0xFF and 0x10. The string must
     * have an even length.
     */
    private byte[] hexToBytes(String hexString) {
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length(); i += 2) {
            int val = Integer.valueOf(hexString.substring(i, i + 2), 16);
            bytes[i / 2] = (byte) val;
        }
        return bytes;
    }

    /**
     * 清空临时数据
     */
    private void clearBuffer() {
        for (int i = 0; i < payload.length; i++) {
            payload[i] = 0;
        }
    }

    /**
     * Returns the bytes before the first zero, so {0x41,0x42,0,0x43} gives {0x41,0x42}. A leading
     * zero gives an empty array, and with no zero the same array is returned.
     */
    private byte[] trimAtZero(byte[] fromBytes) {
        for (int i = 0; i < fromBytes.length; i++) {
            byte b = fromBytes[i];
            if (b == 0) {
                byte[] newBytes = new byte[i];
                System.arraycopy(fromBytes, 0, newBytes, 0, i);
                return newBytes;
            }
        }
        return fromBytes;
    }

    /**
     * Formats each byte as two uppercase hex digits. The formatter treats a negative byte as
     * unsigned, so (byte)0xFF gives "FF" and 0x0A gives "A", padded to "0A". This reverses
     * hexToBytes, so a WEP key read and then written keeps its bytes.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = String.format(Locale.ENGLISH, "%X", bytes[i]);
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    /**
     * 更新CalParamItem列表信息，其中只列出与读取的参数不同的项目。
     *
     * @return 与读取的参数不同的项目
     */
    @Override
    public List<CalParamItem> getChangedItems() {
        // Each row's tag holds its params index, so revertItem can map a row back to its read
        // value; items and itemTags must keep the same length and order.
        items.clear();
        itemTags.clear();
        // Assumes that parseResponse has filled all twelve params indices with these exact types.
        boolean deviceEnabled = (boolean) params.get(0);
        byte[] deviceIpAddress = (byte[]) params.get(1);
        byte[] deviceSubnetMask = (byte[]) params.get(2);
        byte[] deviceGateway = (byte[]) params.get(3);
        byte[] deviceDnsServer = (byte[]) params.get(4);
        int deviceLocalPort = (int) params.get(5);
        int deviceRemotePort = (int) params.get(6);
        int deviceSecurityMode = (int) params.get(7);
        int deviceKeyLength = (int) params.get(8);
        String deviceKey = (String) params.get(9);
        String deviceSsid = (String) params.get(10);
        String devicePassword = (String) params.get(11);

        if (enabled != deviceEnabled) {
            // Every row passes the edited value first and the read value second, which createItem
            // puts into the value and unit slots.
            items.add(createItem(
                    MCSApplication.getInstance().getString(enabled ? R.string.enable : R.string.disable),
                    MCSApplication.getInstance().getString(deviceEnabled ? R.string.enable : R.string.disable),
                    R.string.active));
            itemTags.add(indexArgs(0));

        }
        if (!bytesEqual(ipAddress, deviceIpAddress)) {
            items.add(createItem(ByteUtils.toIpString(ipAddress), ByteUtils.toIpString(deviceIpAddress), R.string.ip_address));
            itemTags.add(indexArgs(1));
        }
        if (!bytesEqual(subnetMask, deviceSubnetMask)) {
            items.add(createItem(ByteUtils.toIpString(subnetMask), ByteUtils.toIpString(deviceSubnetMask), R.string.subnet_mask));
            itemTags.add(indexArgs(2));
        }
        if (!bytesEqual(gateway, deviceGateway)) {
            items.add(createItem(ByteUtils.toIpString(gateway), ByteUtils.toIpString(deviceGateway), R.string.gateway));
            itemTags.add(indexArgs(3));
        }
        if (!bytesEqual(dnsServer, deviceDnsServer)) {
            items.add(createItem(ByteUtils.toIpString(dnsServer), ByteUtils.toIpString(deviceDnsServer), R.string.dns_server));
            itemTags.add(indexArgs(4));
        }
        if (localPort != deviceLocalPort) {
            items.add(createItemFromInts(localPort, deviceLocalPort, R.string.local_port));
            itemTags.add(indexArgs(5));
        }
        if (remotePort != deviceRemotePort) {
            // The remote port is shown as its set bits, so a value of 5 shows as "1,3" on both
            // sides.
            items.add(createItem(bitmaskToList(remotePort), bitmaskToList(deviceRemotePort), R.string.remote_port_binary));
            itemTags.add(indexArgs(6));
        }
        // Key length has no row: setSecurityMode and setKey recompute it, so their reverts restore it.
        if (securityMode != deviceSecurityMode) {
            // The mode row shows display names. A mode value with no matching constant gives null
            // from getMode.
            items.add(createItem(SecurityMode.getMode(securityMode).getModeName(), SecurityMode.getMode(deviceSecurityMode).getModeName(), R.string.securityMode));
            itemTags.add(indexArgs(7));
        }
        // Key, SSID and password are compared with equals, so the edited strings must be non-null
        // here.
        if (!key.equals(deviceKey)) {
            items.add(createItem(key, deviceKey, R.string.securityKey));
            itemTags.add(indexArgs(9));
        }
        if (!ssid.equals(deviceSsid)) {
            items.add(createItem(ssid, deviceSsid, R.string.ssid));
            itemTags.add(indexArgs(10));
        }
        if (!password.equals(devicePassword)) {
            items.add(createItem(password, devicePassword, R.string.password));
            itemTags.add(indexArgs(11));
        }
        return items;
    }

    private CalParamItem createItemFromInts(int value, int deviceValue, int nameId) {
        return createItem(String.valueOf(value), String.valueOf(deviceValue), nameId);
    }

    /**
     * String.valueOf turns a null value or unit into the text "null".
     */
    private CalParamItem createItem(String value, String unit, int nameId) {
        CalParamItem item = new CalParamItem();
        item.setValue(String.valueOf(value));
        item.setUnit(String.valueOf(unit));
        item.setEnabled(false);
        item.setText(MCSApplication.getInstance().getString(nameId));
        return item;
    }

    /**
     * itemTags stores Object arrays, so the params index is wrapped; revertItem reads element 0.
     */
    private Object[] indexArgs(int index) {
        return new Object[]{index};
    }

    /**
     * 将位掩码转换为以逗号分隔的编号（第0位对应1，共检查11位）
     */
    private String bitmaskToList(int mask) {
        // For example, 0x405 has bits 0, 2 and 10 set and gives "1,3,11". Bits above 10 are
        // ignored, and 0 gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            if ((1 << i & mask) > 0) {
                if (builder.length() != 0) {
                    builder.append(",");
                }
                builder.append(String.valueOf(i + 1));
            }
        }
        return builder.toString();
    }

    @Override
    public SensorState parseResponse(byte[] recvBytes) {
        byte[] cmdValue;
        cmdValue = ByteUtils.subBytes(recvBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        // The command code at HEADER_SIZE decides the branch; any code other than writeCommand's
        // is handled as a SET acknowledgement.
        if (CommandCode.fromValue(cmdValue, true).getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // Only a byte of exactly 1 counts as enabled.
            enabled = recvBytes[CommandFrame.TAIL_SIZE] == 0x01;
            ipAddress = ByteUtils.subBytes(recvBytes, CommandFrame.TAIL_SIZE + 1, 4);
            subnetMask = ByteUtils.subBytes(recvBytes, CommandFrame.TAIL_SIZE + 5, 4);
            gateway = ByteUtils.subBytes(recvBytes, CommandFrame.TAIL_SIZE + 9, 4);
            dnsServer = ByteUtils.subBytes(recvBytes, CommandFrame.TAIL_SIZE + 13, 4);
            localPort = ByteUtils.readShort(recvBytes, CommandFrame.TAIL_SIZE + 17, false);
            remotePort = ByteUtils.readShort(recvBytes, CommandFrame.TAIL_SIZE + 19, false);
            // Mode and key length are read as signed bytes, so a byte of 0x80 or more becomes a
            // negative int.
            securityMode = recvBytes[CommandFrame.TAIL_SIZE + 21];
            keyLength = recvBytes[CommandFrame.TAIL_SIZE + 22];
            byte[] keyByte = ByteUtils.subBytes(recvBytes, CommandFrame.TAIL_SIZE + 23, 64);
            // Limits the declared length to 0 to 64 bytes: a key length of 13 copies 13 bytes and
            // a negative one copies none.
            int keyCopyLength = Math.max(0, Math.min(keyLength, keyByte.length));
            byte[] realKeyByte = new byte[keyCopyLength];
            System.arraycopy(keyByte, 0, realKeyByte, 0, realKeyByte.length);
            // WEP keys become hex text, so 5 key bytes give 10 characters; other modes decode the
            // bytes as a string through ByteUtils.
            if (SecurityMode.getMode(securityMode) == SecurityMode.WEP) {
                key = bytesToHex(realKeyByte);
            } else {
                key = ByteUtils.bytesToString(realKeyByte);
            }
            // SSID and password are cut at the first zero byte of their 33-byte areas before they
            // are converted.
            ssid = ByteUtils.bytesToString(trimAtZero(ByteUtils.subBytes(recvBytes, CommandFrame.TAIL_SIZE + 87, 33)));
            password = ByteUtils.bytesToString(trimAtZero(ByteUtils.subBytes(recvBytes, CommandFrame.TAIL_SIZE + 120, 33)));
            // This order defines params indices 0 to 11, which getChangedItems, revertItem and
            // refreshDirtyState all use.
            params.add(enabled);
            params.add(ipAddress);
            params.add(subnetMask);
            params.add(gateway);
            params.add(dnsServer);
            params.add(localPort);
            params.add(remotePort);
            params.add(securityMode);
            params.add(keyLength);
            params.add(key);
            params.add(ssid);
            params.add(password);
            state = SensorState.GET_SUCCESS;
        } else {
            // The fields now become the reference values, so later dirty checks and change rows
            // compare against what was just written.
            changed = false;
            params.clear();
            params.add(enabled);
            params.add(ipAddress);
            params.add(subnetMask);
            params.add(gateway);
            params.add(dnsServer);
            params.add(localPort);
            params.add(remotePort);
            params.add(securityMode);
            params.add(keyLength);
            params.add(key);
            params.add(ssid);
            params.add(password);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    private boolean bytesEqual(byte[] left, byte[] right) {
        if (left.length != right.length) {
            return false;
        }
        for (int i = 0; i < left.length; i++) {
            byte b = left[i];
            byte b1 = right[i];
            if (b != b1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 将指定项目恢复为params中保存的读取值
     *
     * @param itemIndex 需要恢复的项目在itemTags中的index
     */
    @Override
    public void revertItem(int itemIndex) {
        // Maps the row position back to its params index through itemTags before the matching
        // field is restored.
        int index = (int) itemTags.get(itemIndex)[0];
        switch (index) {
            case 0:
                setEnabled((Boolean) params.get(0));
                break;
            case 1:
                setIpAddress((byte[]) params.get(1));
                break;
            case 2:
                setSubnetMask((byte[]) params.get(2));
                break;
            case 3:
                setGateway((byte[]) params.get(3));
                break;
            case 4:
                setDnsServer((byte[]) params.get(4));
                break;
            case 5:
                setLocalPort((Integer) params.get(5));
                break;
            case 6:
                setRemotePort((Integer) params.get(6));
                break;
            case 7:
                // Restoring the mode or the key also recomputes keyLength from the current key,
                // not from params index 8.
                setSecurityMode((int) params.get(7));
                break;
            case 8:
                setKeyLength((int) params.get(8));
                break;
            case 9:
                setKey((String) params.get(9));
                break;
            case 10:
                setSsid((String) params.get(10));
                break;
            case 11:
                setPassword((String) params.get(11));
                break;
            default:
                break;
        }
    }

    /**
     * Like the other setters, this replaces one field and then re-derives changed from all twelve
     * fields.
     */
    public void setSsid(String ssid) {
        this.ssid = ssid;
        refreshDirtyState();
    }

    /**
     * changed becomes true as soon as any field differs from its params value; arrays are compared
     * by content and strings with equals.
     */
    private void refreshDirtyState() {
        boolean deviceEnabled = (boolean) params.get(0);
        byte[] deviceIpAddress = (byte[]) params.get(1);
        byte[] deviceSubnetMask = (byte[]) params.get(2);
        byte[] deviceGateway = (byte[]) params.get(3);
        byte[] deviceDnsServer = (byte[]) params.get(4);
        int deviceLocalPort = (int) params.get(5);
        int deviceRemotePort = (int) params.get(6);
        int deviceSecurityMode = (int) params.get(7);
        int deviceKeyLength = (int) params.get(8);
        String deviceKey = (String) params.get(9);
        String deviceSsid = (String) params.get(10);
        String devicePassword = (String) params.get(11);

        if (enabled == deviceEnabled && bytesEqual(ipAddress, deviceIpAddress)
                && bytesEqual(subnetMask, deviceSubnetMask) && bytesEqual(gateway, deviceGateway)
                && bytesEqual(dnsServer, deviceDnsServer) && localPort == deviceLocalPort
                && remotePort == deviceRemotePort && securityMode == deviceSecurityMode
                && keyLength == deviceKeyLength && key.equals(deviceKey) && ssid.equals(deviceSsid)
                && password.equals(devicePassword)) {
            changed = false;
        } else {
            changed = true;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refreshDirtyState();
    }

    public void setIpAddress(byte[] ipAddress) {
        this.ipAddress = ipAddress;
        refreshDirtyState();
    }

    public void setSubnetMask(byte[] subnetMask) {
        this.subnetMask = subnetMask;
        refreshDirtyState();
    }

    public void setGateway(byte[] gateway) {
        this.gateway = gateway;
        refreshDirtyState();
    }

    public void setDnsServer(byte[] dnsServer) {
        this.dnsServer = dnsServer;
        refreshDirtyState();
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
        refreshDirtyState();
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
        refreshDirtyState();
    }

    public void setKey(String key) {
        this.key = key;
        if (SecurityMode.getMode(securityMode) == SecurityMode.WEP) {
            // Under WEP a 10-character hex key gives keyLength 5, otherwise "secret" gives 6. The
            // mode in force when this is called decides which rule applies.
            setKeyLength(this.key.length() / 2);
        } else {
            setKeyLength(this.key.length());
        }
    }

    public void setKeyLength(int keyLength) {
        this.keyLength = keyLength;
        refreshDirtyState();
    }

    public void setSecurityMode(int securityMode) {
        this.securityMode = securityMode;
        // Changing the mode reinterprets the current key text. Moving "0A1B2C3D4E" from WEP to
        // WPA2 personal changes keyLength from 5 to 10 without touching key. An unknown mode
        // counts as non-WEP.
        if (SecurityMode.getMode(securityMode) == SecurityMode.WEP) {
            setKeyLength(key.length() / 2);
        } else {
            setKeyLength(key.length());
        }
    }

    public void setPassword(String password) {
        this.password = password;
        refreshDirtyState();
    }

    /**
     * Maps the device's security mode values 0 to 4 to display names; each lookup scans values()
     * in declaration order.
     */
    public enum SecurityMode {
        Disable(0x00, "Disable"),
        WEP(0x01, "WEP"),
        WPA_personal(0x02, "WPA personal"),
        WPA2_personal(0x03, "WPA2 personal"),
        WPA_WPA2_mixed(0x04, "WPA/WPA2 mixed");

        int mDeviceValue;
        String mModeName;

        SecurityMode(int deviceValue, String modeName) {
            this.mDeviceValue = deviceValue;
            this.mModeName = modeName;
        }

        /**
         * Returns null when no constant has that value.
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

        /**
         * Names come out in declaration order, so a name's list position equals its device value
         * for these five constants.
         */
        public static List<String> getModeNames() {
            List<String> result = new ArrayList<>();
            SecurityMode[] modes = values();
            for (int i = 0; i < modes.length; i++) {
                result.add(modes[i].mModeName);
            }
            return result;
        }

        /**
         * Matches the display name exactly and with case, so "WPA2 personal" matches and "wpa2
         * personal" returns null.
         */
        public static SecurityMode getMode(String modeName) {
            SecurityMode[] modes = SecurityMode.values();
            for (int i = 0; i < modes.length; i++) {
                if (modes[i].mModeName.equals(modeName)) {
                    return modes[i];
                }
            }
            return null;
        }

        public int getDeviceValue() {
            return mDeviceValue;
        }

        /**
         * These setters change the constant itself, and every use of that enum constant sees the
         * change.
         */
        public void setDeviceValue(int mDeviceValue) {
            this.mDeviceValue = mDeviceValue;
        }

        public String getModeName() {
            return mModeName;
        }

        public void setModeName(String mModeName) {
            this.mModeName = mModeName;
        }
    }
}
