/*
 * Holds one BLE module's state: name, type and icon derived from its name, module id and version
 * filled in by the connection manager's reads, signal strength, connection flags and the usable
 * MTU payload. Most members are plain accessors; setDeviceName is the only one that derives
 * several fields at once, and the BaseDevice overrides report no upgrade controller, product id 0
 * and no chart support.
 */
package com.honeywell.his.ha.dc.app.bletool;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.ota.UpgradeController;

public class BleToolDevice extends BaseDevice {
    /**
     * Either the fixed RMBLE or eight hex digits from the data characteristic, set by
     * BleConnectionManager.parseDeviceInfo.
     */
    private String bleModuleId;         // module id info
    private String bleVersion;          // module version info
    private short  mRSSI;               // Signal strength
    private int deviceIcon;
    private boolean isConnect;
    private boolean isPaired;
    private boolean isBleTool;
    private String deviceType;
    private String deviceName;
    private String address;
    /**
     * Usable payload in bytes, already reduced by the 3-byte ATT header, e.g. 20 for the default
     * MTU of 23.
     */
    private int mtuSize;

    public BleToolDevice(String uniqueId) {
        super(uniqueId);
    }

    @Override
    protected UpgradeController buildUpgradeManager() {
        return null;
    }

    @Override
    public String getAddress() {
        return address;
    }

    public String getBleModuleId() {
        return bleModuleId;
    }

    public String getBleVersion() {
        return bleVersion;
    }

    public int getDeviceIcon() {
        return deviceIcon;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getMtuSize() {
        return mtuSize;
    }

    public short getmRSSI() {
        return mRSSI;
    }

    public boolean isBleTool() {
        return isBleTool;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public boolean isPaired() {
        return isPaired;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    public void setBleModuleId(String bleModuleId) {
        this.bleModuleId = bleModuleId;
    }

    public void setBleTool(boolean bleTool) {
        isBleTool = bleTool;
    }

    public void setBleVersion(String bleVersion) {
        this.bleVersion = bleVersion;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    public void setDeviceIcon(int deviceIcon) {
        this.deviceIcon = deviceIcon;
    }

    /**
     * Splits the name only when DeviceType recognizes it: the text before the type's separator
     * becomes the device type and the text after it the name, with any further parts dropped;
     * String.split treats the separator as a regular expression. A known name without the
     * separator keeps the whole name with an empty type, and an unknown name also gets the default
     * icon. This overwrites deviceType and deviceIcon, so set those afterwards to override them.
     */
    public void setDeviceName(String deviceName) {
        DeviceType deivceFullType = DeviceType.fromValue(deviceName);
        if (deivceFullType != DeviceType.UNKNOWN) {
            String[] nameParts = deviceName.split(deivceFullType.getSeparateString());
            if (nameParts.length > 1) {
                this.deviceName = nameParts[1];
                this.setDeviceType(nameParts[0]);
            } else {
                this.deviceName = deviceName;
                this.setDeviceType("");
            }
            this.setDeviceIcon(deivceFullType.getIconID());
        } else {
            this.deviceName = deviceName;
            this.setDeviceType("");
            // default icon resource
            this.setDeviceIcon(R.mipmap.help_black);
        }
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setMtuSize(int mtuSize) {
        this.mtuSize = mtuSize;
    }

    public void setPaired(boolean paired) {
        isPaired = paired;
    }

    public void setmRSSI(short mRSSI) {
        this.mRSSI = mRSSI;
    }

    @Override
    public int getProductId() {
        return 0;
    }

    @Override
    public boolean supportChart() {
        return false;
    }

    @Override
    public String toString() {
        return "BleToolDevice{" +
                "bleModuleId='" + bleModuleId + '\'' +
                ", bleVersion='" + bleVersion + '\'' +
                ", mRSSI=" + mRSSI +
                ", address='" + address + '\'' +
                ", isConnect=" + isConnect +
                ", isPaired=" + isPaired +
                ", isBleTool=" + isBleTool +
                ", deviceIcon=" + deviceIcon +
                ", mtuSize=" + mtuSize +
                ", deviceName='" + deviceName + '\'' +
                ", deviceType='" + deviceType + '\'' +
                '}';
    }
}
