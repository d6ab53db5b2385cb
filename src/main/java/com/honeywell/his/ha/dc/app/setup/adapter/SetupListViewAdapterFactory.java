/*
 * Picks the setup adapter subclass for the connected device by turning its model name into a
 * DeviceType, and returns null when the controller or its device info is null or the type has no
 * adapter.
 */
package com.honeywell.his.ha.dc.app.setup.adapter;

import android.app.Activity;

import com.honeywell.his.ha.dc.app.setup.adapter.arearae.AreaRAESetupListViewAdapter;
import com.honeywell.his.ha.dc.app.setup.adapter.lam.LAMSetupListViewAdapter;
import com.honeywell.his.ha.dc.app.setup.adapter.mircrorae.MicroRAESetupListViewAdapter;
import com.honeywell.his.ha.dc.app.setup.adapter.multirae.MultiRAESetupListViewAdapter;
import com.honeywell.his.ha.dc.app.setup.adapter.raccoon.RaccoonSetupListViewAdapter;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;

public class SetupListViewAdapterFactory {
    /**
     * Several types share one adapter: both Raccoon variants use RaccoonSetupListViewAdapter and
     * each listed MultiRAE variant uses MultiRAESetupListViewAdapter, so callers must handle a
     * null result.
     */
    public static SetupListViewAdapter create(Activity context, DeviceConfigController info) {
        if (info != null && info.getDeviceInfo() != null) {
            String name = info.getDeviceInfo().getModelName();
            DeviceType type = DeviceType.fromValue(name);
            switch (type) {
                case MICRO_RAE:
                    return new MicroRAESetupListViewAdapter(context, info);
                case AREA_RAE:
                    return new AreaRAESetupListViewAdapter(context, info);
                case LAM:
                    return new LAMSetupListViewAdapter(context, info);
                    case RACCOON_FLEX:
                case RACCOON_ICON:
                    return new RaccoonSetupListViewAdapter(context, info);
                case MULTI_RAE:
                case MULTI_RAE_:
                case MULTI_RAE_Benzene:
                case MULTI_RAE_PRO:
                case MULTI_RAE_NEW:
                case MULTI_RAE_BENZENE_NEW:
                case MULTI_RAE_PRO_NEW:
                case MultiRAE_LITE_NEW1:
                case MultiRAE_LITE_NEW2:
                case MULTIRAE_MARINE:
                case MULTIRAE_ECO:
                case MULTIRAE_IAQ:
                    return new MultiRAESetupListViewAdapter(context, info);
                default:
                    // Types not listed fall through to the null return.
                    break;
            }
        }
        return null;
    }
}
