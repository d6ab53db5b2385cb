/*
 * Builds update directory paths as strings under the storage root's DeviceConfigurator/upgrade
 * folder, with separate subfolders for mesh, OTA and firmware targets named by device.
 */
package com.honeywell.his.ha.dc.update;

import com.honeywell.his.ha.dc.c.l.metric.StoragePaths;

/**
 * Update targets as directory paths
 */
public class UpdatePaths {

    public static String getUpgradeDir() {
        return StoragePaths.getStorageRoot().getPath() + "/DeviceConfigurator/upgrade";
    }

    public static String getMeshPath(int meshDeviceType) {

        // Type 1 selects the RM900A folder; every other value, including 0 or a negative one,
        // selects RM2400.
        return (meshDeviceType == 1) ?
            UpdatePaths.getUpgradeDir() + "/Mesh//RM900A" :
            UpdatePaths.getUpgradeDir() + "/Mesh//RM2400";
    }

    public static String getOtaPath(String DeviceName) {
        return UpdatePaths.getUpgradeDir() + "/OTAUpgrade/" + DeviceName;
    }

    public static String getFirmwarePath(String DeviceName) {
        return UpdatePaths.getUpgradeDir() + "/FirmwareUpgrade/" + DeviceName;
    }
}
