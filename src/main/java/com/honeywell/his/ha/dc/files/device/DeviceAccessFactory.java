/*
 * Builds the file-access implementation for a connected instrument, chosen by the model name in
 * its BaseDevice; every branch passes the same context, device and settingType to its constructor.
 */
package com.honeywell.his.ha.dc.files.device;

import android.content.Context;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;

public class DeviceAccessFactory {

    /**
     * Throws for UNKNOWN but returns null for any type not listed below, so callers must handle
     * both.
     */
    public static DeviceAccess createDevice(Context context, BaseDevice baseDevice, int settingType) {
        DeviceAccess deviceObj = null;

        // The model name string alone decides which implementation is built.
        DeviceType deviceType = DeviceType.fromValue(baseDevice.getModelName());

        switch (deviceType) {
            case AREA_RAE:
                    // Fully qualified names are needed because two classes named
                    // DataLogFileManager and two named LogFileManager, from different packages,
                    // are built here.
                    deviceObj = new com.honeywell.his.ha.dc.datalog.file.DataLogFileManager(context, baseDevice, settingType);
                break;
            // MULTI_RAE_PRO and the eleven cases after it all build the LogFileManager of the
            // log.multi package.
            case MULTI_RAE_PRO:
            // All of these model variants share the MultiRaeDevice implementation.
            case MULTI_RAE:
            case MULTI_RAE_:
            case MULTI_RAE_Benzene:
            case MultiRAE_LITE_NEW1:
            case MULTI_RAE_PRO_NEW:
            case MULTI_RAE_NEW:
            case MultiRAE_LITE_NEW2:
            case MULTI_RAE_BENZENE_NEW:
            case MULTIRAE_MARINE:
            case MULTIRAE_ECO:
            case MULTIRAE_IAQ:
                deviceObj = new com.honeywell.his.ha.dc.core.files.device.log.multi.LogFileManager(context, baseDevice, settingType);
                break;
            case MICRO_RAE:
                deviceObj = new com.honeywell.his.ha.dc.c.b.b.d.datalog.DataLogFileManager(context, baseDevice, settingType);
                break;
            case LAM:
                deviceObj = new com.honeywell.his.ha.dc.logfile.LogFileManager(context, baseDevice, settingType);
                break;
            case UNKNOWN:
                // A model that DeviceType resolves as UNKNOWN aborts with the model name in the
                // message instead of returning null.
                throw new RuntimeException("Unknown device:" + baseDevice.getModelName());
            // Types with no case fall through here, and the method returns null.
            default:
                break;
        }

        return deviceObj;
    }
}
