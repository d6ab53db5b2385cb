/*
 * Exposes read-only alarm and span limits as floats.
 */
package com.honeywell.his.ha.dc.protocol.command;

public interface Threshold {

    float getAlarmMax();

    float getSpanHigherLimit();

    float getSpanLowerLimitPercentOfRange();

}
