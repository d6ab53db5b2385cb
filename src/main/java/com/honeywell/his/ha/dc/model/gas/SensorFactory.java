/*
 * Chooses a SensorService implementation from a device's model name. One device type gets the
 * CalibrationController in this controller package, and two others get the one in
 * calibration.control. A null device or any other type gets null. Both implementations are built
 * with the application instance, the device and the callback.
 */
package com.honeywell.his.ha.dc.model.gas;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.app.remote_cal.controller.RemoteCalCallback;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.m.d.calibration.CalibrationController;

public class SensorFactory {
    public static SensorService createSensor(BaseDevice device, RemoteCalCallback listener) {
        if (null == device) {
            return null;
        }
        switch (DeviceType.fromValue(device.getModelName())) {
            case LAM:
                return new CalibrationController(MCSApplication.getInstance(), device, listener);
            case RACCOON_ICON:
            case RACCOON_FLEX:
                return new com.honeywell.his.ha.dc.calibration.control.CalibrationController(MCSApplication.getInstance(), device, listener);
        }
        return null;
    }
}
