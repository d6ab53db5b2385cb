/*
 * Chooses the EventLogManager implementation from the DeviceType that the device's model name maps
 * to. LAM gets a LamEventLogManager, RACCOON_ICON and RACCOON_FLEX get a RaccoonEventLogManager,
 * and parsingMode is passed through unchanged.
 */
package com.honeywell.his.ha.dc.eventlog;

import android.content.Context;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.eventlog2.EventLogManager;
import com.honeywell.his.ha.dc.eventlog.lam.LamEventLogManager;
import com.honeywell.his.ha.dc.c.g.b.eventlog.RaccoonEventLogManager;

public class EventLogManagerFactory {
    public static EventLogManager createEventLogManager(Context context,
                                                        BaseDevice device,
                                                        boolean parsingMode) {
        // A null device returns null, and so does any type without its own case. Only UNKNOWN
        // throws, with the device in the message, so callers must handle both null and a
        // RuntimeException.
        if (device == null)
            return null;

        DeviceType type = DeviceType.fromValue(device.getModelName());

        switch (type) {
            case LAM:
                return new LamEventLogManager(context, device, parsingMode);
            case RACCOON_ICON:
            case RACCOON_FLEX:
                return new RaccoonEventLogManager(context, device, parsingMode);
            case UNKNOWN:
                throw new RuntimeException("Unknown device:" + device);
            default:
                return null;
        }
    }
}
