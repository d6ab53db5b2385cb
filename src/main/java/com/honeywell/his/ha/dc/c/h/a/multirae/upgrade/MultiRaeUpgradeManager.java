package com.honeywell.his.ha.dc.c.h.a.multirae.upgrade;

import android.content.Context;

import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.multirae.sensor.DeviceInfo;
import com.honeywell.his.ha.dc.multirae.sensor.MultiRaeDataManager;
import com.honeywell.his.ha.dc.c.event.IndexHolder;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.ota.UpgradeController;
import com.honeywell.his.ha.dc.ota2.OtaNoSecureUpgrader;
import com.honeywell.his.ha.dc.lam.upgrade.ResultCallback;
import com.honeywell.his.ha.dc.upgrade.ble.handler.RfpFileInfo;
import com.honeywell.his.ha.dc.upgrade.ble.handler.VersionInfo;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.update.UpdatePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Upgrade manager for MultiRAE LAM and BLE firmware.
 */
public class MultiRaeUpgradeManager implements UpgradeController, DeviceConnector.DataListener {

    private Context context;
    private MultiRaeFwUpgradeManager upgradeHelper;
    private DeviceInfo device;
    private DeviceManager deviceManager;
    private DeviceConnector deviceSession;
    private RfpFileInfo firmwareInfo;
    private VersionListener callback;
    private MultiRaeBleUpgrader bleUpgrader;

    /**
     * Optional leading V, v or | (the brackets form a character class), then numeric major and
     * minor; everything after the minor is kept as a text tag, so "V1.03b" gives 1, 3 and "b".
     */
    private Pattern versionPattern = Pattern.compile("[V|v]?(\\d+)\\.(\\d+)(.*)");

    private String firmwareVersion = "";
    private String deviceBleVersion = "";
    private String cloudFwVersion = "1.10";
    private String cloudBleVersion = "1.03";
    private List<String> pendingFileNames = new ArrayList<>();
    private boolean currentMatchFlag;
    private int currentVersionCode = 0;
    private int targetVersionCode = 1;
    private boolean targetMatchFlag;
    
    public MultiRaeUpgradeManager(Context ctx, BaseDevice dev) {
        this.context = ctx;
        this.device = (DeviceInfo) dev;
        this.deviceManager = DeviceManager.getInstance(ctx);
        this.deviceSession = deviceManager.getController(device);
        this.upgradeHelper = new MultiRaeFwUpgradeManager(ctx, device);
        new OtaNoSecureUpgrader(ctx, device);
        // Read once here. isLamUpgradeNeeded compares this snapshot, while finishUpgradeCheck
        // reports the device's value at report time.
        this.firmwareVersion = device.getFirmwareVersion();
        this.bleUpgrader = new MultiRaeBleUpgrader(device);
    }

    /**
     * Evaluate local vs. cloud version
     */
    private boolean compareVersions(String localVer, String remoteVer, int metadata) {
        // Returns false when the local version parses as 0.0 or the remote is older, and true
        // otherwise, equal versions included. Empty or unmatched input parses as 0.0. Example:
        // local 1.10 against remote 1.9 gives false, because minors compare as numbers.
        int localMajor = 0;
        int localMinor = 0;
        String localTag = "";
        boolean needsUpgrade;

        if (!StringUtil.isEmpty(localVer)) {
            Matcher localMatcher = versionPattern.matcher(localVer);
            if (localMatcher.matches()) {
                // A digit run beyond int range makes Integer.valueOf throw NumberFormatException.
                localMajor = Integer.valueOf(localMatcher.group(1));
                localMinor = Integer.valueOf(localMatcher.group(2));
                // groupCount() counts the pattern's groups, so it is 3 for every match; group 3 is
                // empty when nothing follows the minor.
                if (localMatcher.groupCount() > 2) {
                    localTag = String.valueOf(localMatcher.group(3));
                }
            }
        }

        int remoteMajor = 0;
        int remoteMinor = 0;
        String remoteTag = "";

        if (!StringUtil.isEmpty(remoteVer)) {
            Matcher remoteMatcher = versionPattern.matcher(remoteVer);
            if (remoteMatcher.matches()) {
                remoteMajor = Integer.valueOf(remoteMatcher.group(1));
                remoteMinor = Integer.valueOf(remoteMatcher.group(2));
                if (remoteMatcher.groupCount() > 2) {
                    remoteTag = String.valueOf(remoteMatcher.group(3));
                }
            }
        }

        // Local version is 0.0 or the remote version is older
        if ((localMinor == 0 && localMajor == 0) ||
                (remoteMajor <= localMajor && (remoteMajor != localMajor || remoteMinor <= localMinor) &&
                        (remoteMajor != localMajor || remoteMinor != localMinor || remoteTag.compareTo(localTag) < 0))) {
            // Tags compare as strings: with local "1.03b", a remote "1.03a" lands here but "1.03c"
            // does not.
            needsUpgrade = false;
        } else {
            needsUpgrade = true;
            // Versions are equal
            if (remoteMajor == localMajor && remoteMinor == localMinor && remoteTag.compareTo(localTag) == 0) {
                // Equal versions land in this branch, so they still return true. metadata picks
                // which flag records the match: currentVersionCode from isLamUpgradeNeeded,
                // targetVersionCode from isBleUpgradeNeeded. Nothing in this class resets either
                // flag.
                if (metadata == currentVersionCode) {
                    currentMatchFlag = true;
                }

                if (metadata == targetVersionCode) {
                    targetMatchFlag = true;
                }
            }
        }

        return needsUpgrade;
    }

    /**
     * Reset version state
     */
    private void clearVersionInfo() {
        // This drops the built-in defaults "1.10" and "1.03"; the match flags stay set.
        cloudBleVersion = "";
        cloudFwVersion = "";
        pendingFileNames.clear();
    }

    /**
     * Report the collected versions to the listener
     */
    public void finishUpgradeCheck() {
        // firmwareInfo must already be set; only the resumeUpdate callback in requestCloudVersions
        // assigns it.
        cloudBleVersion = firmwareInfo.getBleVersion();
        if (callback != null) {
            callback.onVersionInfo(cloudFwVersion, cloudBleVersion,
                    device.getFirmwareVersion(), deviceBleVersion);
            // Cleared so that one requestVersionInfo call reports at most once.
            callback = null;
        }
    }

    /**
     * Fetch the available firmware versions
     */
    public void requestCloudVersions() {
        // Without an available helper version, cloudFwVersion keeps the "" set by
        // clearVersionInfo.
        if (upgradeHelper.loadFirmware()) {
            cloudFwVersion = upgradeHelper.getVersion();
        }
        bleUpgrader.resumeUpdate(new ResultCallback<RfpFileInfo>() {
            @Override
            public void onResult(RfpFileInfo result) {
                firmwareInfo = result;
                finishUpgradeCheck();
            }
        });
    }

    /**
     * Query remote version number
     */
    @Override
    public String getLamVersionOfCloud() {
        Log.d(Log.LogLevel.DEBUG, "MultiRAEUpgradeManager", "getFWVersionOfCloud " + cloudFwVersion);
        return cloudFwVersion;
    }

    /**
     * Check whether BLE module requires an update
     */
    @Override
    public boolean isBleUpgradeNeeded() {
        return compareVersions(deviceBleVersion, cloudBleVersion, targetVersionCode);
    }

    /**
     * Cancel the BLE upgrader
     */
    @Override
    public void cancelBleUpgrade() {
        bleUpgrader.cancel();
    }

    /**
     * Determine if main board firmware update is necessary
     */
    @Override
    public boolean isLamUpgradeNeeded() {
        return compareVersions(firmwareVersion, cloudFwVersion, currentVersionCode);
    }

    /**
     * Examine if the firmware upgrade procedure is bypassed
     */
    @Override
    public Boolean isUpgradeSkipped() {
        return false;
    }

    /**
     * Start sending the pending firmware files
     */
    @Override
    public void startUpgrade() {
        if (upgradeHelper != null) {
            upgradeHelper.start(pendingFileNames);
        }
    }

    @Override
    public void onData(byte[] data, int dataLength) {
        // Not implemented
    }

    @Override
    public void onError(DeviceError.ErrorCode errorCode) {
        // Not implemented
    }

    /**
     * Initiate version lookup cycle
     */
    @Override
    public void requestVersionInfo(VersionListener versionCallback) {
        // Order matters: the callback is stored and the cloud values cleared before the
        // asynchronous request starts, so the report carries this cycle's values.
        this.callback = versionCallback;
        clearVersionInfo();
        // The controller for this device must be a MultiRaeDataManager, or the cast throws
        // ClassCastException.
        deviceBleVersion = ((MultiRaeDataManager) DeviceManager.getInstance(context)
                .getController(device)).getBleVersion();
        requestCloudVersions();
    }

    /**
     * Retrieve remote BLE version
     */
    @Override
    public String getBleVersionOfCloud() {
        Log.d(Log.LogLevel.DEBUG, "MultiRAEUpgradeManager", "getBLEVersionOfCloud " + cloudBleVersion);
        return cloudBleVersion;
    }

    /**
     * Switch to the currently selected device if it is a MultiRAE
     */
    @Override
    public void refreshDevice() {
        // Only device and deviceSession follow the switch; upgradeHelper, bleUpgrader and
        // firmwareVersion stay bound to the device given to the constructor. A selection that is
        // not a DeviceInfo leaves everything unchanged.
        BaseDevice current = deviceManager.getCurrentDevice();
        if (current instanceof DeviceInfo) {
            device = (DeviceInfo) current;
            deviceSession = deviceManager.getController(device);
        }
    }

    /**
     * Fetch BLE firmware info and post the result
     */
    @Override
    public void queryBleUpgradeInfo() {
        bleUpgrader.startUpdate(new ResultCallback<VersionInfo>() {
            @Override
            public void onResult(VersionInfo result) {
                // A non-empty label marks the upgrade as needed (1), an empty one as not needed
                // (0).
                final boolean needed = !StringUtil.isEmpty(result.getLabel());
                IndexHolder notice = new IndexHolder(device, 1,
                        "ota_bin",
                        needed ? 1 : 0,
                        result.getLabel());
                AppManager.getInstance(context).post(notice);
            }
        });
    }

    @Override
    public boolean isBleUpgradeFlagged() {
        return targetMatchFlag;
    }

    /**
     * Whether BLE is being upgraded; always false
     */
    @Override
    public boolean isBleUpgrading() {
        return false;
    }

    @Override
    public boolean isLamUpgradeFlagged() {
        return currentMatchFlag;
    }

    /**
     * Whether LAM firmware is being upgraded; always false
     */
    @Override
    public boolean isLamUpgrading() {
        return false;
    }

    /**
     * Cease firmware delivery
     */
    @Override
    public void stopUpgrade() {
        if (upgradeHelper != null) {
            upgradeHelper.cancel();
        }
    }

    /**
     * Determine if automatic update mechanism is active
     */
    @Override
    public boolean isAutoUpgradeEnabled() {
        return false;
    }

    /**
     * Whether upgrading is supported
     */
    @Override
    public boolean isUpgradeSupported() {
        return true;
    }

    /**
     * Whether the firmware can be upgraded
     */
    @Override
    public boolean canUpgrade() {
        return true;
    }

    /**
     * Whether the device is ready
     */
    @Override
    public boolean isDeviceReady() {
        return true;
    }

    /**
     * Release notes; none available
     */
    @Override
    public String getReleaseNote() {
        return "";
    }

    /**
     * Retrieve firmware download location
     */
    @Override
    public String getDownloadUrl() {
        return "";
    }

    /**
     * Obtain firmware storage path
     */
    @Override
    public File getLocalFirmwareDir() {
        return new File(UpdatePaths.getFirmwarePath("MultiRAE"));
    }

    /**
     * Progress tracking (not applicable)
     */
    @Override
    public int getProgress() {
        return 0;
    }

    /**
     * Reset upgrade state (no-op)
     */
    @Override
    public void reset() {
        // Not implemented
    }

    /**
     * Purge cached data (no-op)
     */
    @Override
    public void clearCache() {
        // Not implemented
    }
}
