/*
 * Adapts OtaFeatureBase to a MultiRAE device. It supplies the bundled BLE image resource and its
 * name, a NullSensor, the command objects that carry reads and writes, and the rules for matching
 * replies. A reply is matched only on the command index decoded from its bytes, compared with the
 * read command of packetSender or the write command of commandBuilder.
 */
package com.honeywell.his.ha.dc.c.h.a.multirae.upgrade;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ModeSetting;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.c.device.model.NullSensor;
import com.honeywell.his.ha.dc.multirae.sensor.DeviceInfo;
import com.honeywell.his.ha.dc.multirae.sensor.MultiRaeDataManager;
import com.honeywell.his.ha.dc.ota.OtaFeatureBase;
import com.honeywell.his.ha.dc.settings.ByteSetting;
import com.honeywell.his.ha.dc.settings.OtaFirmwareControl;

public class MultiRaeBleUpgrader extends OtaFeatureBase{

    /**
     * Passes a NullSensor, so the base class always gets a sensor object without a real one.
     */
    public MultiRaeBleUpgrader(BaseDevice device) {
        super(device, new NullSensor());
    }

    @Override
    protected int getResourceId() {
        return R.raw.rmbled_e_v2_point_02;
    }

    @Override
    protected String getImageName(){
        return "RMBLED_E_V2.02";
    }

    @Override
    protected boolean isHeadResponse(byte[] data) {
        CommandCode cmdHead = CommandCode.fromValue(data,true);
        return cmdHead.getCmdIndex()==packetSender.getReadCommand().getCmdIndex();
    }

    @Override
    protected boolean isBodyResponse(byte[] data) {
        CommandCode cmdBody = CommandCode.fromValue(data, true);
        return cmdBody.getCmdIndex()==commandBuilder.getWriteCommand().getCmdIndex();
    }

    /**
     * The target version is the device's BLE instrument ID; a device that is not a DeviceInfo
     * throws ClassCastException here.
     */
    @Override
    protected String getTargetVersion() {
        return ((DeviceInfo)device).getBLEInstruID();
    }

    /**
     * The packet size comes from the connector's maximum length, so deviceConnector must be a
     * MultiRaeDataManager.
     */
    @Override
    protected int getBleMtu() {
        return ((MultiRaeDataManager)deviceConnector).getMaxLength();
    }

    @Override
    protected AbstractCalCommand createCommand() {
        return new ByteSetting();
    }

    @Override
    protected ModeSetting createCommandBuilder() {
    	return new OtaFirmwareControl();
    }
}
