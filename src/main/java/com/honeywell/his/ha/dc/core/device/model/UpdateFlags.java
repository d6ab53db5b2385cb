/*
 * A single process-wide flag; volatile, so every thread sees the latest write.
 */
package com.honeywell.his.ha.dc.core.device.model;

/**
 * Whether a BLE-module firmware update (ota/OtaFeatureBase) is running.
 */
public class UpdateFlags {

    public static volatile boolean updating;
}
