/*
 * Picks the configurator subclass for a device's class, so callers can export and import without
 * knowing the model.
 */
package com.honeywell.his.ha.dc.configurator;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.history.view.MicroRaeConfigLoader;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;

public class ConfiguratorFactory {
    public static BaseConfigurator create(DeviceConfigController controller, BaseDevice device) {
        BaseConfigurator loader = null;

        // Returns null when either argument is null.
        if (device == null || controller == null) {
            return loader;
        }

        switch (device.getDeviceClass()) {
            case MICRO_RAE:
                loader = new MicroRaeConfigLoader(controller, device);
                break;
            case MULTI_RAE:
            case MULTI_RAE_Benzene:
            case MULTI_RAE_PRO:
            case MultiRAE_LITE_NEW1:
            case MultiRAE_LITE_NEW2:
            case MULTI_RAE_:
            case MULTI_RAE_PRO_NEW:
            case MULTI_RAE_NEW:
            case MULTI_RAE_BENZENE_NEW:
            case MULTIRAE_MARINE:
            case MULTIRAE_ECO:
            case MULTIRAE_IAQ:
                loader = new MultiRaeDeviceConfigurator(controller, device);
                break;
            case AREA_RAE:
                loader = new AreaRaeConfigurator(controller, device);
                break;
            case LAM:
                loader = new LamDeviceConfigurator(controller, device);
                break;
            // An UNKNOWN class throws, while any class not listed falls to default and returns
            // null.
            case UNKNOWN:
                throw new RuntimeException("Unknown device:" + device.getModelName());
            default:
                break;
        }

        return loader;
    }
}
