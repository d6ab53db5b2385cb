package com.honeywell.his.ha.dc.instrument.command;

import com.honeywell.his.ha.dc.core.device.CalCommandBase;

public class DefaultInfo implements CalCommandBase {
    @Override
    public String getSerialNumber() {
        return null;
    }

    @Override
    public String getFirmwareVersion() {
        return "";
    }

    @Override
    public String getHardwareVersion() {
        return "";
    }

    @Override
    public String getManufacturer() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getUnit() {
        return null;
    }

    @Override
    public String getPrefix() {
        return "";
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getCalibrationDate() {
        return null;
    }
}
