/*
 * Plugs BLE-specific pieces into OtaFeatureBase. A BleCommandSet is passed in at construction. The
 * target version is the device's BLE instrument ID, and the MTU is the connector's maximum length.
 * It also supplies the ack and firmware-control command objects and the bundled raw image with its
 * name. Incoming bytes count as head or body responses when their decoded command index matches
 * the sender's read command or the builder's write command.
 */
package com.honeywell.his.ha.dc.upgrade.ble.handler;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.sensor.ble.BleDevice;
import com.honeywell.his.ha.dc.sensor.ble.BleDeviceInfo;
import com.honeywell.his.ha.dc.protocol.command.BleCommandSet;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ModeSetting;
import com.honeywell.his.ha.dc.c.device.settings.AckCommand;
import com.honeywell.his.ha.dc.c.device.settings.OtaFwControlCommand;
import com.honeywell.his.ha.dc.ota.OtaFeatureBase;

/**
 * OTA upgrade handler for the BLE module.
 */
public class BleUpgradeHandler extends OtaFeatureBase {
    public BleUpgradeHandler(BaseDevice instrument) {
        super(instrument, new BleCommandSet());
    }

    @Override
    protected String getTargetVersion() {
        return ((BleDevice)device).getBLEInstruID();
    }

    @Override
    protected int getBleMtu() {
        return  ((BleDeviceInfo)deviceConnector).getMaxLength();
    }
    @Override
    protected AbstractCalCommand createCommand() {
        return new AckCommand();
    }

    @Override
    protected ModeSetting createCommandBuilder() {
        return new OtaFwControlCommand();
    }

    @Override
    protected boolean isHeadResponse(byte[] value) {
        // A head response needs both a non-null value and a packetSender. Then the command index
        // decoded from the bytes must equal the index of packetSender's read command.
        return value != null && packetSender != null
                && (DeviceCommand.fromValue(value, true).getCmdIndex() == packetSender.getReadCommand().getCmdIndex());
    }

    @Override
    protected boolean isBodyResponse(byte[] value) {
        // Matches the decoded command index against commandBuilder's write command rather than the
        // sender's read command.
        return (DeviceCommand.fromValue(value, true).getCmdIndex() == commandBuilder.getWriteCommand().getCmdIndex());
    }

    @Override
    protected int getResourceId() {
        return R.raw.rmbleb_v104;
    }

    @Override
    protected String getImageName() {
        return "RMBLEB_V1.04";
    }
}
