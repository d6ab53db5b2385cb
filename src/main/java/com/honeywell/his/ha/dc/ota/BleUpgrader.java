/*
 * Fills in the hooks of the OtaFeatureBase upgrade flow for one device family. The base class
 * drives the transfer and calls these hooks. They supply the target version from the device's BLE
 * instrument ID, the packet size from the connector's maximum length, the command and
 * command-builder objects, and a bundled raw firmware resource with its image name. The two
 * response checks sort incoming frames by command index.
 */
package com.honeywell.his.ha.dc.ota;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.core.device.arearae.AreaRaeDevice;
import com.honeywell.his.ha.dc.core.device.arearae.ModuleNameReader;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.ha.dc.command2.EmptyTextProvider;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ModeSetting;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings;

/**
 * 升级处理
 *
 */

public class BleUpgrader extends OtaFeatureBase {


    public BleUpgrader(BaseDevice baseDevice) {
        super(baseDevice, new EmptyTextProvider());

    }

    @Override
    protected String getTargetVersion() {
        return ((AreaRaeDevice) device).getBLEInstruID();
    }

    @Override
    protected int getBleMtu() {

        // The cast assumes the connector is a ModuleNameReader; any other connector throws
        // ClassCastException.
        return ((ModuleNameReader) deviceConnector).getMaxLength();
    }

    @Override
    protected AbstractCalCommand createCommand() {
        return new DeviceSettings.AreaSetCommand();
    }

    @Override
    protected ModeSetting createCommandBuilder() {
        return new DeviceSettings.OtaFirmwareControl();
    }

    /**
     * A frame counts as a head response only when its command index, decoded by
     * CommandType.fromValue, equals the index of packetSender's read command. Null input, or a
     * packetSender that is not yet set, gives false.
     */
    @Override
    protected boolean isHeadResponse(byte[] result) {
        return result != null && packetSender != null
                && CommandType.fromValue(result,true).getCmdIndex() == packetSender.getReadCommand().getCmdIndex();
    }

    @Override
    protected boolean isBodyResponse(byte[] result) {
        return CommandType.fromValue(result,true).getCmdIndex()
                == commandBuilder.getWriteCommand().getCmdIndex();
    }

    @Override
    protected int getResourceId() {
        return R.raw.rmbleb_v1_point_02b;
    }


    @Override
    protected String getImageName() {
        return "RMBLEB_V1.02B";
    }
}
