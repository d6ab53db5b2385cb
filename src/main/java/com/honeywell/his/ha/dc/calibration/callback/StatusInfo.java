/*
 * Holds a label and a validity flag through plain accessors. The label is null and valid is false
 * until they are set.
 */
package com.honeywell.his.ha.dc.calibration.callback;

public class StatusInfo {

    private String label;
    private boolean valid;

    public String getLabel() {
        return this.label;
    }

    public boolean isValid() {
        return this.valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
