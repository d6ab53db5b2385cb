/*
 * Chooses the setup command handler for a connected instrument from its device class. All the
 * MultiRAE classes share one manager, while MICRO_RAE, AREA_RAE and LAM each get their own and the
 * two Raccoon classes share SlotProtocolHandler. UNKNOWN throws a RuntimeException naming the
 * model, and any class not listed returns null, so callers must check the result.
 */
package com.honeywell.his.ha.dc.c.p.device;

import android.content.Context;

import com.honeywell.his.device.command.ConfigTaskBase;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.device.settings.LamSetupCommandManager;
import com.honeywell.his.ha.dc.c.p.a.settings.AreaRaeSetupCmdManager;
import com.honeywell.his.ha.dc.c.p.a.settings2.MicroRAESetupCommandManager;
import com.honeywell.his.ha.dc.device.raccoon.SlotProtocolHandler;
import com.honeywell.his.ha.dc.settings.MultiRaeSetupCommandManager;

public class DeviceFactory {

    /**
     * Each handler receives the instrument in its constructor, and the handler type depends only
     * on getDeviceClass().
     */
    public static ConfigTaskBase createDevice(Context ctx, BaseDevice instrument) {
        switch (instrument.getDeviceClass()) {
            case MICRO_RAE:
                return new MicroRAESetupCommandManager(instrument);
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
                return new MultiRaeSetupCommandManager(instrument);
            case AREA_RAE:
                return new AreaRaeSetupCmdManager(instrument);
            case LAM:
                return new LamSetupCommandManager(instrument);
            case RACCOON_ICON:
            case RACCOON_FLEX:
                return new SlotProtocolHandler(instrument);
            // UNKNOWN throws instead of returning null, which sets it apart from a class this
            // switch does not list.
            case UNKNOWN:
                throw new RuntimeException("Unknown device:" + instrument.getModelName());
            default:
                break;
        }
        // Reached through default by any device class not listed above.
        return null;
    }
}
