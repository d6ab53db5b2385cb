/*
 * Represents a BLE device that both constructors classify as DeviceType.LAM. It builds its
 * firmware upgrade controller as a LamUpgradeManager bound to the application instance and always
 * allows charts. It also carries an instrument id and a version string through plain accessors.
 */
package com.honeywell.his.ha.dc.sensor.ble;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.ota.UpgradeController;
import com.honeywell.his.ha.dc.lam.upgrade.LamUpgradeManager;

import java.io.Serializable;

public class BleDevice extends BaseDevice implements Serializable {

    private String mBLEInstruID;
    private String mBLEVersion;

    public BleDevice() {
        super(null);
        this.mDeviceClass = DeviceType.LAM;
    }

    public BleDevice(String name) {
        super(name);
        this.mDeviceClass = DeviceType.LAM;
        // Only this constructor sets the model number to an empty string; the no-argument one
        // leaves whatever BaseDevice assigned.
        this.mModelNumber = "";
    }

    @Override
    protected UpgradeController buildUpgradeManager() {
        return new LamUpgradeManager(MCSApplication.getInstance(), this);
    }

    @Override
    public int getProductId() {
        // Always returns a fixed -1 rather than a looked-up id.
        return -1;
    }

    public String getBLEInstruID() {
        return mBLEInstruID;
    }

    public String getBLEVersion() {
        return mBLEVersion;
    }

    @Override
    public boolean supportChart() {
        return true;
    }

    public void setBLEInstruID(String BLEInstruID) {
        this.mBLEInstruID = BLEInstruID;
    }

    public void setBLEVersion(String BLEVersion) {
        this.mBLEVersion = BLEVersion;
    }

}
