package com.honeywell.his.ha.dc.c.event;

public class LabelHolder {

    private String value ;

    /**
     * Instantiates a new Label holder.
     *
     * @param value the value
     */
    public LabelHolder(String value) {
        // Stored as given, null included; this class offers no way to change it.
        this.value = value;
    }

    /**
     * Gets value.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

}
