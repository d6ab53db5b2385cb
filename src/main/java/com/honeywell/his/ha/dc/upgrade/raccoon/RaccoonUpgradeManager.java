/*
 * Tracks firmware versions for a Raccoon device and relays upgrade requests and progress over the
 * CMAP native channel. requestVersionInfo resets state, then a main-looper Handler sends the RFP
 * version request after 5 s and fires a timeout after 15 s. The CMAP reply reaches handleEventBus
 * through EventBus, which stores the cloud firmware version and asks RmbLedUpgradeJob for
 * RfpFileInfo before the stored VersionListener is called at most once. compareVersions later
 * judges local against fetched versions and records equal-version flags. Starting and stopping an
 * upgrade are plain CMAP notifications, and progress replies become events posted to AppManager on
 * the main thread.
 */
package com.honeywell.his.ha.dc.upgrade.raccoon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.honeywell.cmap.CMAPBridge;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.ble.command.BaseBleCommander;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.d.n.event.TextHolder;
import com.honeywell.his.ha.dc.c.d.n.event.TextPair;
import com.honeywell.his.ha.dc.device.raccoon.DeviceSession;
import com.honeywell.his.ha.dc.device.raccoon.RaccoonDevice;
import com.honeywell.his.ha.dc.c.event.IndexHolder;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.ota.UpgradeController;
import com.honeywell.his.ha.dc.ota2.OtaNoSecureUpgrader;
import com.honeywell.his.ha.dc.lam.upgrade.ResultCallback;
import com.honeywell.his.ha.dc.upgrade.ble.handler.RfpFileInfo;
import com.honeywell.his.ha.dc.upgrade.ble.handler.VersionInfo;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.cmap.CMAPConnector;
import com.honeywell.his.ha.dc.d.eventbus.EventBusUtils;
import com.honeywell.his.ha.dc.update.UpdatePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Upgrade manager for Raccoon devices, driven by CMAP native requests.
 */
public class RaccoonUpgradeManager implements UpgradeController, DeviceConnector.DataListener {

    private Context context;
    private RmbLedUpgradeJob upgradeHelper;
    private RaccoonDevice device;
    private DeviceManager deviceManager;
    private DeviceConnector connector;
    private VersionListener callback;
    private Handler handler;

    /**
     * Optional leading 'V', 'v' or '|' (the bar is inside the character class), then major.minor
     * digits, then any remainder as a tag; "V1.10b" gives 1, 10 and "b".
     */
    private Pattern versionPattern = Pattern.compile("[V|v]?(\\d+)\\.(\\d+)(.*)");

    private String firmwareVersion = "";
    private String deviceVersion = "";
    private String rfpFileName = "";
    /**
     * These start as "1.10" and "1.03", but resetState empties both at the start of every
     * requestVersionInfo cycle.
     */
    private String cloudFwVersion = "1.10";
    private String cloudBleVersion = "1.03";
    /**
     * cloudVersionReady is set by the CMAP version reply and cloudInfoReady by a valid
     * RfpFileInfo; resetState clears both.
     */
    private boolean cloudVersionReady, cloudInfoReady;
    /**
     * Set only by compareVersions when local and remote versions are equal; nothing shown clears
     * these flags, so once true they stay true for this instance.
     */
    private boolean currentMatchFlag;
    private boolean targetMatchFlag;
    
    public RaccoonUpgradeManager(Context ctx, BaseDevice dev) {
        this.context = ctx;
        // The cast means this manager accepts only a RaccoonDevice; any other BaseDevice throws
        // ClassCastException here.
        this.device = (RaccoonDevice) dev;
        this.deviceManager = DeviceManager.getInstance(ctx);
        this.connector = deviceManager.getController(device);
        new OtaNoSecureUpgrader(ctx, device);
        this.firmwareVersion = device.getFirmwareVersion();
        // Timers and postEvent both use this main-looper handler, so scheduled tasks and posted
        // events run on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.upgradeHelper = new RmbLedUpgradeJob(device);
        // Registration is what lets handleEventBus receive CMAP replies; without it a version
        // lookup could only end through the timeout.
        EventBusUtils.registerIfAbsent(this);
    }

    /**
     * Evaluate local vs. cloud version
     */
    private boolean compareVersions(String localVer, String remoteVer, boolean isCurrentFw) {
        int localMajor = 0;
        int localMinor = 0;
        String localTag = "";
        boolean needsUpgrade;

        // An empty or non-matching string leaves 0.0 with an empty tag, and a local 0.0 always
        // yields false.
        if (!StringUtil.isEmpty(localVer)) {
            Matcher localMatcher = versionPattern.matcher(localVer);
            if (localMatcher.matches()) {
                localMajor = Integer.valueOf(localMatcher.group(1));
                localMinor = Integer.valueOf(localMatcher.group(2));
                // The pattern defines exactly three groups, so this test always passes and the tag
                // is whatever follows major.minor, possibly "".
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
            // Reached when local is 0.0 or remote is lower; local "1.10" against remote "1.09"
            // takes this path because majors match and 9 <= 10 with differing minors, and local
            // "1.10b" against "1.10a" does too because "a" sorts before "b".
            needsUpgrade = false;
        } else {
            // Higher remote versions land here ("1.10" against "1.11"), and so do equal versions,
            // since equal tags make compareTo return 0, not below 0.
            needsUpgrade = true;
            // Versions are equal
            if (remoteMajor == localMajor && remoteMinor == localMinor && remoteTag.compareTo(localTag) == 0) {
                // "V1.10" against "1.10" counts as equal and needing an upgrade; the flag recorded
                // depends on whether the caller compares main firmware or BLE.
                if (isCurrentFw) {
                    currentMatchFlag = true;
                } else {
                    targetMatchFlag = true;
                }
            }
        }

        return needsUpgrade;
    }

    /**
     * Check version data availability
     */
    private boolean isReady() {
        // Both parts of the cloud data must have arrived before onCloudVersionFetched reports on a
        // valid result.
        return cloudVersionReady && cloudInfoReady;
    }

    /**
     * Read the first .rfp firmware file as a string
     */
    private String readRfpFile() {
        // Keep this path choice in step with getLocalFirmwareDir. The model comes from the
        // current controller, not from this.device.
        String defaultPath = UpdatePaths.getFirmwarePath("BWIcon");
        String rfpPath = defaultPath;

        // The model name decides between the BWFlex and BWIcon firmware folders.
        if (DeviceType.isRaccoonFlex(DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentController().getModelName())) {
            rfpPath = UpdatePaths.getFirmwarePath("BWFlex");
        }

        File fwDirectory = new File(rfpPath);
        if (fwDirectory.exists()) {
            // Only the first entry returned by listFiles is examined; if it is a directory or not
            // named .rfp, the method returns "" without looking at the others.
            File[] fileList = fwDirectory.listFiles();
            if (fileList != null && fileList.length > 0) {
                File fwFile = fileList[0];
                if (fwFile.isFile() && fwFile.getName().toLowerCase().endsWith(".rfp")) {
                    try {
                        // rfpFileName is set before reading, so progress events carry this name
                        // even if the read then fails.
                        rfpFileName = fwFile.getName();
                        File binFile = new File(fwFile.getAbsolutePath());
                        byte[] binData = new byte[(int) binFile.length()];
                        FileInputStream inputStream = new FileInputStream(binFile);
                        inputStream.read(binData);
                        inputStream.close();
                        // The file bytes are turned into the string sent as the request's data
                        // field; a missing folder, empty folder or IOException gives "".
                        return ByteUtils.bytesToString(binData, false);
                    } catch (IOException e) {
                        return "";
                    }
                }
            }
        }

        return "";
    }

    /**
     * Reset version state
     */
    private void resetState() {
        // The match flags, deviceVersion and rfpFileName are left as they are.
        cloudInfoReady = false;
        cloudVersionReady = false;
        cloudBleVersion = "";
        cloudFwVersion = "";
    }

    /**
     * Submit event to AppManager on UI thread
     */
    private void postEvent(final Object event) {
        // EventBus delivers on the poster's thread (ThreadMode.POSTING), so events are handed to
        // the main looper before they are posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(MCSApplication.getInstance()).post(event);
            }
        });
    }

    /**
     * Parse upgrade progress from a CMAP response
     */
    public void handleUpgradeProgress(JSObject jsObject) {
        // The reply's "data" object carries percent, errorMessage and currentStep; progress is
        // passed on as the string it arrives as.
        String progressValue = jsObject.getJSObject("data").getString("percent");
        String statusMsg = jsObject.getJSObject("data").getString("errorMessage");

        Integer operationCode = jsObject.getJSObject("data").getInteger("currentStep");

        // currentStep is unboxed here, so a reply without it throws NullPointerException; steps 1,
        // 8 and any other value post nothing.
        switch (operationCode) {
            case 2:
                // Step 2 posts only the file name.
                postEvent(new TextHolder(device, rfpFileName));
                break;

            case 3:
            case 4:
                // Steps 3 and 4 carry the step number itself along with the percent string.
                postEvent(new TextPair(device, 0, rfpFileName, operationCode, progressValue));
                break;

            case 5:
                // Step 5 posts the message with 0, while steps 6, 7 and 9 post it with 1.
                postEvent(new IndexHolder(device, 0, rfpFileName, 0, statusMsg));
                break;

            case 6:
            case 7:
            case 9:
                postEvent(new IndexHolder(device, 0, rfpFileName, 1, statusMsg));
                break;
        }
    }

    /**
     * Handle cloud version data availability
     */
    public void onCloudVersionFetched() {
        // Runs right after handleEventBus sets cloudVersionReady, so on a valid result isReady
        // depends only on cloudInfoReady.
        upgradeHelper.resumeUpdate(new ResultCallback<RfpFileInfo>() {
            @Override
            public void onResult(RfpFileInfo result) {
                // An invalid result does not set cloudInfoReady, but still reports.
                if (result.isValid()) {
                    // A valid result replaces the session BLE version stored in deviceVersion with
                    // the file's firmware version, which isBleUpgradeNeeded then compares with
                    // cloudBleVersion.
                    deviceVersion = result.getFirmwareVersion();
                    cloudBleVersion = result.getBleVersion();
                    cloudInfoReady = true;
                    if (isReady()) {
                        notifyCallback();
                    }
                } else {
                    notifyCallback();
                }
            }
        });
    }

    /**
     * Invoke callback if ready
     */
    public void notifyCallback() {
        // Clearing callback after the call limits each listener to one report, whether it comes
        // from here or from timeoutTask.
        if (callback != null && cloudVersionReady) {
            callback.onVersionInfo(cloudFwVersion, cloudBleVersion,
                    device.getFirmwareVersion(), deviceVersion);
            callback = null;
        }
    }

    /**
     * Schedule the version request and its timeout
     */
    public void scheduleVersionCheck() {
        // The controller must be a DeviceSession or the cast throws ClassCastException.
        BaseBleCommander bleSession = (DeviceSession) DeviceManager.getInstance(context)
                .getController(device);
        // Until an RfpFileInfo result overwrites it, deviceVersion holds the session's BLE
        // version, and that is what the timeout reports as the device version.
        deviceVersion = bleSession.getBleVersion();
        firmwareVersion = bleSession.getDevice().getFirmwareVersion();
        // A reply arriving between 5 s and 15 s gets reported; if none has arrived by 15 s, the
        // listener receives empty cloud versions.
        handler.postDelayed(refreshTask, 5 * 1000);
        handler.postDelayed(timeoutTask, 15 * 1000);
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Runs 5 s after scheduleVersionCheck on the main thread.
            requestRfpVersion();
        }
    };

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Once the CMAP reply has set cloudVersionReady, the timeout stays silent, so the
            // report then depends on resumeUpdate calling back.
            if (callback != null && !cloudVersionReady) {
                callback.onVersionInfo("", "", device.getFirmwareVersion(), deviceVersion);
                callback = null;
            }
        }
    };

    /**
     * Dispatch firmware version request via CMAP
     */
    public void requestRfpVersion() {
        JSObject jsObject = new JSObject();
        jsObject.put("cmd", "cmd_firmware_getRFPfwVersion");
        // deviceType is the device class's common title; startUpgrade and stopUpgrade send it the
        // same way.
        jsObject.put("deviceType", device.getDeviceClass().getCommonTitle());
        jsObject.put("data", readRfpFile());
        // The answer returns as cmd_firmware_getRFPfwVersionResponse and is handled in
        // handleEventBus.
        CMAPConnector.getInstance().sendNotify("sbc_native_request", jsObject);
    }

    /**
     * Retrieve remote FW version from cloud
     */
    @Override
    public String getLamVersionOfCloud() {
        Log.d(Log.LogLevel.DEBUG, "RaccoonUpgradeManager", "getFWVersionOfCloud " + cloudFwVersion);
        return cloudFwVersion;
    }

    /**
     * Check whether BLE module requires an update
     */
    @Override
    public boolean isBleUpgradeNeeded() {
        // deviceVersion is the session BLE version or, after a valid RfpFileInfo, its firmware
        // version; equality sets targetMatchFlag.
        return compareVersions(deviceVersion, cloudBleVersion, false);
    }

    /**
     * Receive CMAP response events from EventBus
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleEventBus(CMAPBridge.CMAPRequest cmdData) {
        String cmd = cmdData.cmd;
        if (cmd.equals("cmd_firmware_getRFPfwVersionResponse")) {
            // The cloud firmware version sits under data.data of the request; commands other than
            // these two are ignored.
            cloudFwVersion = cmdData.data.getString("data");
            cloudVersionReady = true;
            onCloudVersionFetched();
        } else if (cmd.equals("cmd_firmware_upgradeFirmwareResponse")) {
            handleUpgradeProgress(cmdData.data);
        }
    }

    /**
     * Cancel the BLE upgrade (currently no-op)
     */
    @Override
    public void cancelBleUpgrade() {
        // Not implemented
    }

    /**
     * Determine if main board firmware update is necessary
     */
    @Override
    public boolean isLamUpgradeNeeded() {
        // firmwareVersion comes from the constructor and is refreshed from the session in
        // scheduleVersionCheck; equality sets currentMatchFlag.
        return compareVersions(firmwareVersion, cloudFwVersion, true);
    }

    /**
     * Examine if the firmware upgrade procedure is bypassed
     */
    @Override
    public Boolean isUpgradeSkipped() {
        return false;
    }

    /**
     * Ask CMAP to start the firmware upgrade
     */
    @Override
    public void startUpgrade() {
        JSObject jsObject = new JSObject();
        // Only the command and device type are sent; progress returns as
        // cmd_firmware_upgradeFirmwareResponse and goes to handleUpgradeProgress.
        jsObject.put("cmd", "cmd_firmware_upgradeFirmware");
        jsObject.put("deviceType", device.getDeviceClass().getCommonTitle());
        CMAPConnector.getInstance().sendNotify("sbc_native_request", jsObject);
    }

    @Override
    public void onData(byte[] data, int length) {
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
        // Any earlier listener is replaced, and state is reset before scheduling so ready flags
        // from a previous cycle cannot trigger an early report.
        this.callback = versionCallback;
        resetState();
        scheduleVersionCheck();
    }

    /**
     * Retrieve remote BLE version
     */
    @Override
    public String getBleVersionOfCloud() {
        Log.d(Log.LogLevel.DEBUG, "RaccoonUpgradeManager", "getBLEVersionOfCloud " + cloudBleVersion);
        return "123";
    }

    /**
     * Switch to the currently selected device if it is a Raccoon device
     */
    @Override
    public void refreshDevice() {
        // upgradeHelper stays bound to the device passed to the constructor; a selection that is
        // not a RaccoonDevice changes nothing.
        BaseDevice current = deviceManager.getCurrentDevice();
        if (current instanceof RaccoonDevice) {
            device = (RaccoonDevice) current;
            connector = deviceManager.getController(device);
        }
    }

    /**
     * Fetch BLE firmware info and post the result
     */
    @Override
    public void queryBleUpgradeInfo() {
        upgradeHelper.startUpdate(new ResultCallback<VersionInfo>() {
            @Override
            public void onResult(VersionInfo result) {
                // A non-empty label posts 1 and an empty one posts 0, with the label itself as the
                // text.
                final boolean needed = !StringUtil.isEmpty(result.getLabel());
                IndexHolder notice = new IndexHolder(device, 1,
                        "ota_bin",
                        needed ? 1 : 0,
                        result.getLabel());
                // Posted on whatever thread the callback runs, not through postEvent.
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
     * Ask CMAP to cancel the firmware upgrade
     */
    @Override
    public void stopUpgrade() {
        JSObject jsObject = new JSObject();
        // Uses the same channel and device type as startUpgrade; any resulting progress still
        // comes through handleUpgradeProgress.
        jsObject.put("cmd", "cmd_firmware_cancelUpgradeFirmware");
        jsObject.put("deviceType", device.getDeviceClass().getCommonTitle());
        CMAPConnector.getInstance().sendNotify("sbc_native_request", jsObject);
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
        String defaultPath = UpdatePaths.getFirmwarePath("BWIcon");
        String rfpPath = defaultPath;

        // Same folder choice as readRfpFile, so the returned directory is the one the RFP file is
        // read from.
        if (DeviceType.isRaccoonFlex(DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentController().getModelName())) {
            rfpPath = UpdatePaths.getFirmwarePath("BWFlex");
        }

        return new File(rfpPath);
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
