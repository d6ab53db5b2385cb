/*
 * Picks the concrete DeviceDataSource for a device from its model name. The name is mapped to a
 * DeviceType, and each family gets its own manager built with the same context, device and
 * supportList flag: MICRO_RAE, AREA_RAE, the twelve MultiRAE constants, LAM, and RACCOON_ICON with
 * RACCOON_FLEX.
 */
package com.honeywell.his.ha.dc.device.data.factory;

import android.content.Context;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.areadatalog.AreaDatalogManager;
import com.honeywell.his.ha.dc.c.c.c.decode.MicroRaeDatalogManager;
import com.honeywell.his.ha.dc.c.c.c.trailer.MultiRaeDatalogManager;

public class DeviceViewFactory {
    public static DeviceDataSource create(Context context, BaseDevice device, boolean supportList) {
        // A null device yields null rather than an exception.
        if (device == null) {
            return null;
        }
        DeviceType deviceType = DeviceType.fromValue(device.getModelName());
        switch (deviceType) {
            case MICRO_RAE:
                return new MicroRaeDatalogManager(context, device, supportList);
            case AREA_RAE:
                return new AreaDatalogManager(context, device, supportList);
            case MULTI_RAE:
            case MULTI_RAE_:
            case MULTI_RAE_Benzene:
            case MULTI_RAE_PRO:
            case MultiRAE_LITE_NEW1:
            case MultiRAE_LITE_NEW2:
            case MULTI_RAE_PRO_NEW:
            case MULTI_RAE_NEW:
            case MULTI_RAE_BENZENE_NEW:
            case MULTIRAE_MARINE:
            case MULTIRAE_ECO:
            case MULTIRAE_IAQ:
                return new MultiRaeDatalogManager(context, device, supportList);
            case LAM:
                // Fully qualified because two classes named RaccoonEventLogManager live in
                // different packages; LAM gets the one under sentinel, the Raccoon types the one
                // under eventlog.
                return new com.honeywell.his.ha.dc.c.c.c.sentinel.RaccoonEventLogManager(context, device, supportList);
            case RACCOON_ICON:
            case RACCOON_FLEX:
                return new com.honeywell.his.ha.dc.c.c.c.eventlog.RaccoonEventLogManager(context, device, supportList);
            // UNKNOWN throws, while any type not listed here reaches default and returns null, so
            // callers must handle both outcomes.
            case UNKNOWN:
                throw new RuntimeException("Unknown device:" + device);
            default:
                return null;
        }
    }
}
