/*
 * A display row for one parameter, holding a value string, a unit string and a label. It can also
 * carry a ConfigTaskBase source and an index that getDisplayText uses once to put a sensor name
 * before the label.
 */
package com.honeywell.his.device.command;

import com.honeywell.his.ha.dc.sensor.model.SensorInfo;

public class CalParamItem {

    private String value;
    private boolean enabled = true;
    private String unit;
    private String text;
    private Object tag;
    private int index = -1;
    private Object extra;
    private ConfigTaskBase source;
    /**
     * While enabled, the first call looks up the reading at index in source and sets text to its
     * name, or to an empty string, plus a space and the label. Example: name "O2" with label
     * "Span" gives "O2 Span". Clearing enabled stops later calls from adding the prefix again.
     * While enabled, source must be set, or the lookup throws NullPointerException.
     */
    public String getDisplayText() {
        if (enabled) {
            SensorInfo info = source.getSensorReadings().get(index);
            text = (info!=null?info.getName():"")+" "+(text!=null?text:"");
            enabled = false;
        }
        return text;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public int getIndex() {
        return index;
    }

    public Object getTag() {
        return tag;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSource(ConfigTaskBase source) {
        this.source = source;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
