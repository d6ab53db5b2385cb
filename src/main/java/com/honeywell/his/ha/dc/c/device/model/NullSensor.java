package com.honeywell.his.ha.dc.c.device.model;

import com.honeywell.his.ha.dc.core.device.DeviceFactory2;

/**
 * Implementation that returns an empty string for every text.
 */

public class NullSensor implements DeviceFactory2 {

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getValueText() {
        return "";
    }

    @Override
    public String getUnitText() {
        return "";
    }

    @Override
    public String getStatusText() {
        return "";
    }

    @Override
    public String getDetailText() {
        return "";
    }

    @Override
    public String getSummaryText() {
        return "";
    }

    @Override
    public String getHintText() {
        return "";
    }

    @Override
    public String getFooterText() {
        return "";
    }

    public String getDisplayLabel() {
        return "";
    }

    public String getDisplayUnit() {
        return "";
    }

    public String getDisplayNote() {
        return "";
    }

    public String getDisplayTag() {
        return "";
    }

}
