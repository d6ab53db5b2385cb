/*
 * Implements UpgradeController by combining a LamFirmwareScanner for BLE queries, a
 * FirmwareUpgradeManager that reads local firmware files and runs the upgrade, and a connector
 * data listener. requestVersionInfo is the entry point. It picks the newest local firmware file,
 * registers as a listener and asks the scanner for versions. When a valid result or a connector
 * error arrives, a main-looper message unregisters the listener and reports all four versions. The
 * need checks and startUpgrade use the values that requestVersionInfo stored.
 */
package com.honeywell.his.ha.dc.ota2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.event.IndexHolder;
import com.honeywell.his.ha.dc.c.event.DeviceError.ErrorCode;
import com.honeywell.his.ha.dc.ota.UpgradeController;
import com.honeywell.his.ha.dc.lam.upgrade.ResultCallback;
import com.honeywell.his.ha.dc.upgrade.ble.handler.RfpFileInfo;
import com.honeywell.his.ha.dc.upgrade.ble.handler.VersionInfo;
import com.honeywell.his.ha.dc.firmware.upgrade.FirmwareFile;
import com.honeywell.his.ha.dc.firmware.upgrade.FirmwareUpgradeManager;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.update.UpdatePaths;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LamUpgradeManager implements UpgradeController, DeviceConnector.DataListener {
    private UpgradeController.VersionListener listener;
    private DeviceManager deviceManager;
    private FirmwareUpgradeManager downloader;
    private DeviceConnector connector;
    /**
     * Set by isUpgradeNeeded when the versions are equal in major, minor and tag. Nothing in this
     * class clears it, and the is...Flagged methods return it.
     */
    private boolean bleForced;
    private boolean lamForced;
    private BaseDevice device;
    private Context context;
    private LamFirmwareScanner scanner;
    private Pattern versionPattern = Pattern.compile("");
    private String deviceFirmwareVersion = "";
    private String cloudBleVersion = "";
    /**
     * These are defaults until requestVersionInfo runs. cloudLamVersion then comes from the newest
     * local file, and cloudBleVersionCode from the scanner result.
     */
    private String cloudLamVersion = "1.10";
    private String cloudBleVersionCode = "1.03";
    private String localFilePath = "";
    /**
     * Message 1 is sent 100 ms after a valid scanner result or a connector error. Each such
     * message removes this object as a connector listener before it notifies the listener.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                refreshRegistration();
                if (listener != null) {
                    listener.onVersionInfo(cloudLamVersion, cloudBleVersionCode, deviceFirmwareVersion, cloudBleVersion);
                }
            }
        }
    };

    public LamUpgradeManager(Context context, BaseDevice device) {
        this.context = context;
        this.device = device;
        deviceManager = DeviceManager.getInstance(context);
        this.connector = deviceManager.getController(device);
        downloader = new FirmwareUpgradeManager(context, device);
        // A protocol type of 0 makes the scanner use the non-secure OTA path; any other value
        // makes it use BleUpgrader.
        scanner = new LamFirmwareScanner(context, device, connector.getProtocolType());
        this.deviceFirmwareVersion = device.getFirmwareVersion();
    }

    /**
     * Unlike the scanner's check, an equal tag still counts as needed and sets the LAM or BLE
     * forced flag chosen by isLam. For example, origin 1.10 and target 1.10 with equal tags
     * returns true and sets the flag. Origin 1.12 with target 1.10 returns false, and an origin of
     * 0.0 also returns false.
     */
    private boolean isUpgradeNeeded(String originVersion, String targetVersion, Boolean isLam) {
        boolean ret = true;
        int maj1 = 0, min1 = 0;
        int maj2 = 0, min2 = 0;
        String tag1 = "";
        String tag2 = "";

        Matcher matcher1;
        if (!StringUtil.isEmpty(originVersion) && (matcher1 = versionPattern.matcher(originVersion)).matches()) {
            maj1 = Integer.valueOf(matcher1.group(1));
            min1 = Integer.valueOf(matcher1.group(2));
            if (matcher1.groupCount() > 2)
                tag1 = String.valueOf(matcher1.group(3));
        }

        Matcher matcher2;

        if (!StringUtil.isEmpty(targetVersion) && (matcher2 = versionPattern.matcher(targetVersion)).matches()) {
            maj2 = Integer.valueOf(matcher2.group(1));
            min2 = Integer.valueOf(matcher2.group(2));
            if (matcher2.groupCount() > 2) {
                tag2 = String.valueOf(matcher2.group(3));
            }
        }

        // 当前版本为 0.0 或目标版本较旧时不升级; 版本相同时记录强制升级标志
        if ((min1 == 0 && maj1 == 0)
                || maj2 <= maj1 && (maj2 != maj1 || min2 <= min1)
                && (maj2 != maj1 || min2 != min1 || tag2.compareTo(tag1) < 0)) {
            ret = false;
        } else if (maj2 == maj1 && min2 == min1 && tag2.compareTo(tag1) == 0) {
            if (isLam)
                this.lamForced = true;
            else
                this.bleForced = true;
        }

        return ret;
    }

    /**
     * Keeps the file whose FirmwareFile version wins under isUpgradeNeeded and copies that version
     * into cloudLamVersion. It returns null when nothing qualifies. Each comparison passes isLam
     * as true, so two files with equal versions also set lamForced.
     */
    private File findLocalFirmwareFile() {
        File latestFile = null;
        String folder = UpdatePaths.getFirmwarePath("");
        File findFile = new File(folder);
        if (findFile.exists()) {
            File[] allFiles = findFile.listFiles();
            if (allFiles != null) {
                String latestVersion = "";
                for (int i = 0; i < allFiles.length; i++) {
                    File tFile = allFiles[i];
                    if (tFile.isFile() && tFile.getName().toLowerCase().endsWith("")) {
                        FirmwareFile firmwareFile = downloader.getFirmwareFile(tFile.getAbsolutePath());
                        if (latestVersion == null || latestVersion.equals("") || firmwareFile.getVersionInfo().getVersion() != null && isUpgradeNeeded(latestVersion, firmwareFile.getVersionInfo().getVersion(), Boolean.TRUE)) {
                            latestVersion = firmwareFile.getVersionInfo().getVersion();
                            cloudLamVersion = latestVersion;
                            latestFile = tFile;
                        }
                    }
                }
            }
        }
        return latestFile;
    }

    /**
     * Undoes the addListener call made in requestVersionInfo.
     */
    private void refreshRegistration() {
        this.connector.removeListener(this);
    }

    @Override
    public String getLamVersionOfCloud() {
        Log.log(Log.LogLevel.DEBUG, "LamUpgradeManager",
                "getFWVersionOfCloud " + cloudLamVersion);
        return cloudLamVersion;
    }

    @Override
    public boolean isBleUpgradeNeeded() {
        // The origin is the firmware version from the scanner result and the target is that
        // result's BLE version.
        return isUpgradeNeeded(this.cloudBleVersion, cloudBleVersionCode, Boolean.FALSE);
    }

    @Override
    public void cancelBleUpgrade() {
        scanner.cancelUpgrade();
    }

    @Override
    public boolean isLamUpgradeNeeded() {
        // The device version comes from the constructor and is refreshed in requestVersionInfo.
        // cloudLamVersion is the newest local file version once a file has been found.
        return isUpgradeNeeded(this.deviceFirmwareVersion, cloudLamVersion, Boolean.TRUE);
    }

    @Override
    public Boolean isUpgradeSkipped() {
        return Boolean.FALSE;
    }

    /**
     * localFilePath is set only when requestVersionInfo finds a local file.
     */
    @Override
    public void startUpgrade() {
        if (downloader != null) {
            downloader.startUpgrade(localFilePath);
        }
    }

    /**
     * The local scan runs first, so cloudLamVersion is set before any report. The listener is
     * added before the scanner query, so a connector error can still produce a report. An invalid
     * scanner result schedules nothing.
     */
    @Override
    public void requestVersionInfo(VersionListener listener) {
        Log.logDebug("LamUpgradeManager", "getDeviceVersionInfo ");
        this.listener = listener;

        File latestFile = findLocalFirmwareFile();
        if (latestFile != null) {
            this.localFilePath = latestFile.getAbsolutePath();
        }

        this.connector.addListener(this);
        this.device = deviceManager.getCurrentDevice();
        this.deviceFirmwareVersion = deviceManager.getCurrentDevice().getFirmwareVersion();
        scanner.queryBleVersion(new ResultCallback<RfpFileInfo>() {
            @Override
            public void onResult(RfpFileInfo rfpFileInfo) {
                if (rfpFileInfo.isValid()) {
                    LamUpgradeManager.this.cloudBleVersion = rfpFileInfo.getFirmwareVersion();
                    LamUpgradeManager.this.cloudBleVersionCode = rfpFileInfo.getBleVersion();
                    LamUpgradeManager.this.handler.sendEmptyMessageDelayed(1, 100L);
                }
            }
        });
    }

    @Override
    public void onData(byte[] bytes, int i) {

    }

    /**
     * A connector error sends the same report as a scanner result, using whatever versions are
     * stored at that moment.
     */
    @Override
    public void onError(ErrorCode errorCode) {
        this.handler.sendEmptyMessageDelayed(1, 100L);
    }

    @Override
    public boolean isUpgradeSupported() {
        return true;
    }

    @Override
    public boolean isLamUpgrading() {
        return false;
    }

    @Override
    public boolean isBleUpgrading() {
        return false;
    }

    @Override
    public boolean canUpgrade() {
        return true;
    }

    @Override
    public boolean isAutoUpgradeEnabled() {
        return false;
    }

    @Override
    public boolean isDeviceReady() {
        return true;
    }

    @Override
    public String getDownloadUrl() {
        return "";
    }

    @Override
    public void reset() {
    }

    @Override
    public void clearCache() {
    }

    @Override
    public String getReleaseNote() {
        return "";
    }

    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public String getBleVersionOfCloud() {
        Log.log(Log.LogLevel.DEBUG, "LamUpgradeManager",
                "getBLEVersionOfCloud " + cloudBleVersionCode);

        return this.cloudBleVersionCode;
    }

    /**
     * Call this before requestVersionInfo when the active device changes, because
     * requestVersionInfo registers on the stored connector.
     */
    @Override
    public void refreshDevice() {
        this.device = deviceManager.getCurrentDevice();
        this.connector = deviceManager.getController(this.device);
    }

    /**
     * When a VersionInfo arrives, an IndexHolder is posted to AppManager for the stored device.
     * Its flag is 1 when the label is non-empty and 0 otherwise. In protocol mode 0 the scanner
     * ignores the callback, so nothing is posted.
     */
    @Override
    public void queryBleUpgradeInfo() {
        this.scanner.queryLamVersion(new ResultCallback<VersionInfo>() {
            @Override
            public void onResult(VersionInfo versionInfo) {
                IndexHolder indexHolder = new IndexHolder(LamUpgradeManager.this.device, 1, "",
                        (!StringUtil.isEmpty(versionInfo.getLabel()) ? 1 : 0), versionInfo.getLabel());
                AppManager.getInstance(context).post(indexHolder);
            }
        });
    }

    @Override
    public boolean isBleUpgradeFlagged() {
        return this.bleForced;
    }

    @Override
    public boolean isLamUpgradeFlagged() {
        return this.lamForced;
    }

    /**
     * This cancels the FirmwareUpgradeManager, whereas cancelBleUpgrade goes through the scanner.
     */
    @Override
    public void stopUpgrade() {
        if (downloader != null) {
            downloader.cancelUpgrade();
        }
    }

    @Override
    public File getLocalFirmwareDir() {
        return new File(UpdatePaths.getFirmwarePath(""));
    }
}
