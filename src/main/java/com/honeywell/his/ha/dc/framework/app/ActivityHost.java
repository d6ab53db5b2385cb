package com.honeywell.his.ha.dc.framework.app;

/**
 * A report's test gas: display name, concentration and unit code.
 */
public interface ActivityHost {
    String getGasDisplayName();

    String getmConc();

    byte getmUnitID();
}
