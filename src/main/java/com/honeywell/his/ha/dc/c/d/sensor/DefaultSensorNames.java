package com.honeywell.his.ha.dc.c.d.sensor;

import com.honeywell.his.ha.dc.core.product.SensorNames;

public class DefaultSensorNames implements SensorNames {

    @Override
    public String getSensorName() {
        return "";
    }

    @Override
    public String getGasName() {
        return "";
    }

    @Override
    public String getGasTypeName() {
        return "";
    }

    @Override
    public String getUnitName() {
        return "";
    }

    @Override
    public String getDisplayName() {
        return "";
    }

    @Override
    public String getCalGasName() {
        return "";
    }

    @Override
    public String getMeasGasName() {
        return "";
    }

    @Override
    public String getLampName() {
        return "";
    }

    @Override
    public String getModelName() {
        return "";
    }
}
