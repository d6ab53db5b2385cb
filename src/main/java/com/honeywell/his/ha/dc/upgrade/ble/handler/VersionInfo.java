/*
 * Holds one label string behind a getter and setter.
 */
package com.honeywell.his.ha.dc.upgrade.ble.handler;

public class VersionInfo  {
    private String label;
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
    }
}
