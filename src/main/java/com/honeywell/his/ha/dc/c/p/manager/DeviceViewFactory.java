/*
 * Chooses the review screen for a device from its device class. AREA_RAE, MICRO_RAE and LAM each
 * get their own page, and all twelve MultiRAE variants share MultiRaeReviewPage.
 */
package com.honeywell.his.ha.dc.c.p.manager;

import android.content.Context;

import com.honeywell.his.ha.dc.app.setup.manager.arearae.AreaRaeReviewScreen;
import com.honeywell.his.ha.dc.app.setup.manager.multirae.MultiRaeReviewPage;
import com.honeywell.his.ha.dc.app.setup.manager.review.SetupReviewPage;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.review.setup.DeviceReviewPage;
import com.honeywell.his.device.command.ConfigTaskBase;

public class DeviceViewFactory {
    
    public static SetupItem create(Context context, ConfigTaskBase task, BaseDevice device) {
        switch (device.getDeviceClass()) {
            case UNKNOWN:
                // An UNKNOWN class throws with the model name, which aborts callers such as the
                // DeviceConfigController constructor.
                throw new RuntimeException("Unknown device:" + device.getModelName());
            case AREA_RAE:
                return new AreaRaeReviewScreen(context, task);
            case MICRO_RAE:
                return new DeviceReviewPage(context, task);
            case LAM:
                return new SetupReviewPage(context, task);
            case MultiRAE_LITE_NEW1:
            case MultiRAE_LITE_NEW2:
            case MULTI_RAE:
            case MULTI_RAE_PRO:
            case MULTI_RAE_Benzene:
            case MULTI_RAE_:
            case MULTI_RAE_PRO_NEW:
            case MULTI_RAE_BENZENE_NEW:
            case MULTI_RAE_NEW:
            case MULTIRAE_MARINE:
            case MULTIRAE_IAQ:
            case MULTIRAE_ECO:
                return new MultiRaeReviewPage(context, task);
        }
        // Any class not listed in the switch returns null, so callers may receive no screen.
        return null;
    }
}
