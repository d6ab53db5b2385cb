/*
 * Carries a device and its progress map from the React Native side to bus subscribers; both are
 * stored as given, so later changes to the map show through.
 */
package com.honeywell.his.ha.dc.core.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

import java.util.HashMap;

/**
 * Posted on the app bus with the firmware upgrade progress that the React Native page reports for
 * a device (which may be null).
 */
public class UpgradeProgressEvent {
    public final BaseDevice device;
    public final HashMap<String, Object> progress;

    public UpgradeProgressEvent(BaseDevice device, HashMap<String, Object> progress) {
        this.device = device;
        this.progress = progress;
    }
}
