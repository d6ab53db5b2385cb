/*
 * Declares a named bit position with an alias, which SensorInfo uses as a lookup key.
 */
package com.honeywell.his.ha.dc.c.c.datalog;

/**
 * BitField interface
 */
public interface BitField {

    String getName();

    int getBit();

    String getAliasName();
}
