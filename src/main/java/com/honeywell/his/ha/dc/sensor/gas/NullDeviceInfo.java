package com.honeywell.his.ha.dc.sensor.gas;

import com.honeywell.his.ha.dc.core.device.DeviceFactory2;

public class NullDeviceInfo implements DeviceFactory2 {

    @Override
    public String runtimeCharUuid() {
        return "";
    }

    @Override
    public String readCharUuid() {
        return "";
    }

    @Override
    public String alarmCharUuid() {
        return "";
    }

    @Override
    public String sessionCharUuid() {
        return "";
    }

    @Override
    public String sessionServiceUuid() {
        return "";
    }

    @Override
    public String writeCharUuid() {
        return "";
    }

    @Override
    public String serviceUuid() {
        return "";
    }

    @Override
    public String dataCharUuid() {
        return "";
    }

    @Override
    public String statusCharUuid() {
        return "";
    }
}
