package com.honeywell.his.ha.dc.command2;

import com.honeywell.his.ha.dc.core.device.DeviceFactory2;

/**
 * Provider that returns an empty string for every text.
 */
public class EmptyTextProvider implements DeviceFactory2 {
    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public String getSummary() {
        return "";
    }

    @Override
    public String getDetail() {
        return "";
    }

    @Override
    public String getHint() {
        return "";
    }

    @Override
    public String getMessage() {
        return "";
    }

    @Override
    public String getNote() {
        return "";
    }

    public String getHeader() {
        return "";
    }

    public String getFooter() {
        return "";
    }

    public String getCaption() {
        return "";
    }

    public String getTag() {
        return "";
    }
}
