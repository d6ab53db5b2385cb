package com.honeywell.his.ha.dc.core.event;

/**
 * Posted on the app bus when a BW Ultra's alarm thresholds have been read; the measurement
 * screen then refreshes its stored values.
 */
public class BwUltraThresholdEvent {
}
