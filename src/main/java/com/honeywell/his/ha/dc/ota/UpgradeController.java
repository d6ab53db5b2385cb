/*
 * Defines the contract callers use to run firmware upgrades for both LAM and BLE firmware. It
 * covers version queries, checks for whether an upgrade is needed or flagged, starting, stopping
 * and cancelling an upgrade, and polling progress.
 */
package com.honeywell.his.ha.dc.ota;

import java.io.File;

/**
 * 升级控制接口
 */

public interface UpgradeController{

    boolean isLamUpgradeNeeded();

    boolean isUpgradeSupported();

    boolean canUpgrade();

    boolean isAutoUpgradeEnabled();

    boolean isDeviceReady();

    void requestVersionInfo(VersionListener listener);

    String getDownloadUrl();

    void cancelBleUpgrade();

    boolean isLamUpgrading();

    boolean isBleUpgrading();

    void reset();

    Boolean isUpgradeSkipped();

    void clearCache();

    void startUpgrade();

    String getReleaseNote();

    int getProgress();


    String getLamVersionOfCloud();
    boolean isBleUpgradeNeeded();
    String getBleVersionOfCloud();
 void refreshDevice();
 void queryBleUpgradeInfo();

 boolean isBleUpgradeFlagged();
 boolean isLamUpgradeFlagged();

    void stopUpgrade();

    File getLocalFirmwareDir();

    /**
     * Delivers the device and cloud versions for both firmware kinds in a single call.
     */
    interface VersionListener{
        void onVersionInfo(final String fwVersion, final String fwVerOfCloud, final String bleVerOfDevice, final String bleVerOfCloud);
    }

}
