package com.honeywell.his.ha.dc.c.d.device;

import com.honeywell.his.ha.dc.core.product.SensorNames;

public class NullSensorNames implements SensorNames {

    @Override
    public String getSensorName() {
        return null;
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
        return null;
    }

    @Override
    public String getMeasGasName() {
        return null;
    }

    @Override
    public String getLampName() {
        return null;
    }

    @Override
    public String getModelName() {
        return null;
    }
}
