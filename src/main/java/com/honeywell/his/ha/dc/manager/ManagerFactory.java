/*
 * Picks a RecordManager implementation from the device's model name and passes the context, device
 * and flag unchanged to the chosen constructor. MicroRAE, AreaRAE, LAM and the MultiRAE family
 * each map to their own report manager.
 */
package com.honeywell.his.ha.dc.manager;

import android.content.Context;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.report.AreaRAEReportManager;
import com.honeywell.his.ha.dc.calibration.report.LamReportManager;
import com.honeywell.his.ha.dc.calibration.report2.ReportUploadManager;
import com.honeywell.his.ha.dc.calibration.report3.MultiReportManager;

public class ManagerFactory {

    public static RecordManager createManager(Context context, BaseDevice device, boolean flag) {
        // A null device gives null rather than an exception, so callers must check the result.
        if(device == null) {
            return null;
        } else {
            // DeviceType.fromValue maps the model name string to a constant. UNKNOWN throws, while
            // any other constant not listed here reaches default and returns null.
            switch(DeviceType.fromValue(device.getModelName())) {
                case MICRO_RAE:
                    return new ReportUploadManager(context, device, flag);
                case AREA_RAE:
                    return new AreaRAEReportManager(context, device, flag);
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
                    return new MultiReportManager(context, device, flag);
                case LAM:
                    return new LamReportManager(context, device, flag);
                case UNKNOWN:
                    throw new RuntimeException("Unknown device:" + device);
                default:
                    return null;
            }
        }
    }
}
