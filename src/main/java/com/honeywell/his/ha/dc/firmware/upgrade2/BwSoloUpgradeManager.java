/*
 * Finds the cloud firmware and BLE versions for one device and relays firmware upgrade progress.
 * It sends requests to the web layer as CMAP notifications and receives the replies through
 * EventBus. A version check begins in requestVersionInfo: it clears the cloud state and caches the
 * device's versions, sends the local .rfp file contents 5 s later, and arms a 15 s timeout. The
 * firmware-version reply sets rfpVersionReceived and calls fetchCloudBleVersion on the
 * RmbleFirmwareUpgrade job, whose result fills the BLE fields. The listener is then called at most
 * once, because notifyCallback and the timeout both clear it. Upgrade progress replies become UI
 * events posted on the main thread, and the is...UpgradeNeeded methods compare the cached local
 * versions with the cloud ones.
 */
package com.honeywell.his.ha.dc.firmware.upgrade2;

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
import com.honeywell.his.ha.dc.c.d.n.event.TextHolder;
import com.honeywell.his.ha.dc.c.d.n.event.TextPair;
import com.honeywell.his.ha.dc.sensor.gas.BWSoloController;
import com.honeywell.his.ha.dc.sensor.gas.BWSoloDevice;
import com.honeywell.his.ha.dc.c.event.IndexHolder;
import com.honeywell.his.ha.dc.ota.UpgradeController;
import com.honeywell.his.ha.dc.lam.upgrade.ResultCallback;
import com.honeywell.his.ha.dc.upgrade.ble.handler.RfpFileInfo;
import com.honeywell.his.ha.dc.upgrade.ble.handler.VersionInfo;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.d.eventbus.EventBusUtils;
import com.honeywell.his.ha.dc.cmap.CMAPConnector;
import com.honeywell.his.ha.dc.update.UpdatePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BwSoloUpgradeManager implements UpgradeController {


    private Context context;
    private DeviceManager deviceManager;
    private Handler mainHandler;
    /**
     * Matches an optional leading V, v or | (the brackets form a character class), then digits, a
     * dot and digits as groups 1 and 2, and any trailing text as group 3. A digit run beyond int
     * range makes Integer.valueOf throw NumberFormatException in compareVersions.
     */
    private Pattern versionPattern = Pattern.compile("[V|v]?(\\d+)\\.(\\d+)(.*)");

    private BWSoloDevice device;
    private DeviceConnector connector;
    private VersionListener upgradeCallback;
    private String firmwareVersion = "";
    private String bleVersion = "";
    private String rfpFileName = "";
    /**
     * These are starting values only. resetState empties both cloud versions on every
     * requestVersionInfo, and the CMAP reply and the RFP file info refill them.
     */
    private String firmwareVersionOfCloud = "1.10";
    private String bleVersionOfCloud = "1.03";
    /**
     * compareVersions sets these on an exact version match, and the is...UpgradeFlagged methods
     * report them. Nothing in this class sets them back to false.
     */
    private boolean firmwareSameAsCloud;
    private boolean bleSameAsCloud;
    /**
     * rfpVersionReceived gates both notifyCallback and the timeout. Only a valid RfpFileInfo sets
     * cloudInfoReceived, and isCloudInfoReady needs both flags.
     */
    private boolean rfpVersionReceived;
    private boolean cloudInfoReceived;
    private RmbleFirmwareUpgrade upgradeJob;

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            requestRfpFwVersion();
        }
    };

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 15 s after scheduleCheck. If no firmware-version reply has arrived, it reports
            // empty cloud versions with the live device firmware and the cached BLE version. It
            // then drops the listener, so a late reply finds no listener and cannot report a
            // second time.
            if (upgradeCallback != null && !rfpVersionReceived) {
                upgradeCallback.onVersionInfo("", "", device.getFirmwareVersion(), bleVersion);
                upgradeCallback = null;
            }
        }
    };

    public BwSoloUpgradeManager(Context context, BaseDevice baseDevice) {
        this.context = context;
        device = (BWSoloDevice) baseDevice;
        deviceManager = DeviceManager.getInstance(context);
        connector = deviceManager.getController(device);
        firmwareVersion = device.getFirmwareVersion();
        upgradeJob = new RmbleFirmwareUpgrade(device);
        mainHandler = new Handler(Looper.getMainLooper());
        EventBusUtils.registerIfAbsent(this);
    }

    /**
     * Runs on the thread that posted the event (POSTING mode), so handleUpgradeResponse routes its
     * UI events through postEvent. Other command names are ignored. For the version reply, the
     * "data" string holds the cloud firmware version.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleEventBus(CMAPBridge.CMAPRequest cmapRequest) {
        String requestCmd = cmapRequest.cmd;
        if (requestCmd.equals("cmd_firmware_getRFPfwVersionResponse")) {
            firmwareVersionOfCloud = cmapRequest.data.getString("data");
            rfpVersionReceived = true;
            fetchCloudBleVersion();
        } else if (requestCmd.equals("cmd_firmware_upgradeFirmwareResponse")) {
            handleUpgradeResponse(cmapRequest.data);
        }
    }

    // Returns false when the local version is unknown (0.0) or newer than the cloud one; an exact match sets the matching flag.
    private boolean compareVersions(String localVersion, String cloudVersion, Boolean isFirmware) {
        int localMajor;
        int localMinor;
        int cloudMajor;
        int cloudMinor;
        String localSuffix;
        String cloudSuffix = "";
        boolean result = true;
        Matcher localMatcher;
        // A missing or non-matching local version becomes 0.0 with an empty suffix, and the check
        // below always turns 0.0 into false.
        if (!StringUtil.isEmpty(localVersion) && (localMatcher = versionPattern.matcher(localVersion)).matches()) {
            localMajor = Integer.valueOf(localMatcher.group(1));
            localMinor = Integer.valueOf(localMatcher.group(2));
            // groupCount() counts the groups in the pattern, so it is always 3 here. Group 3 is
            // the trailing text, which may be empty.
            if (localMatcher.groupCount() > 2) {
                localSuffix = String.valueOf(localMatcher.group(3));
            } else {
                localSuffix = "";
            }
        } else {
            localSuffix = "";
            localMajor = 0;
            localMinor = 0;
        }
        Matcher cloudMatcher;
        if (!StringUtil.isEmpty(cloudVersion) && (cloudMatcher = versionPattern.matcher(cloudVersion)).matches()) {
            cloudMajor = Integer.valueOf(cloudMatcher.group(1));
            cloudMinor = Integer.valueOf(cloudMatcher.group(2));
            if (cloudMatcher.groupCount() > 2) {
                cloudSuffix = String.valueOf(cloudMatcher.group(3));
            }
        } else {
            // An unparseable cloud version becomes 0.0. For example, local "1.03" against cloud
            // 0.0 passes all three clauses below and gives false.
            cloudMajor = 0;
            cloudMinor = 0;
        }
        // Local 0.0 (missing or unparseable) always gives false. With local "1.03" and cloud
        // "1.04" the result is true. With cloud "1.04a" and local "1.04", "a" sorts after "", so
        // the result is true. Equal versions also give true and set the matching flag, which the
        // upgrade screen offers as a reinstall.
        if (localMinor == 0 && localMajor == 0 || cloudMajor <= localMajor
                && (cloudMajor != localMajor || cloudMinor <= localMinor)
                && (cloudMajor != localMajor || cloudMinor != localMinor || cloudSuffix.compareTo(localSuffix) < 0)) {
            result = false;
        } else if (cloudMajor == localMajor && cloudMinor == localMinor && cloudSuffix.compareTo(localSuffix) == 0) {
            if (isFirmware) {
                this.firmwareSameAsCloud = true;
            } else {
                this.bleSameAsCloud = true;
            }
        }
        return result;
    }

    private boolean isCloudInfoReady() {
        return this.rfpVersionReceived && this.cloudInfoReceived;
    }

    /**
     * Takes the first entry that File.listFiles returns, in no defined order. It uses that entry
     * only if it is a regular file whose name ends in .rfp in any letter case, and it keeps the
     * name for the upgrade events. Returns "" when the directory is missing or empty, when the
     * entry doesn't qualify, or when reading throws IOException.
     */
    private String readLocalRfpFile() {
        File[] files;
        String firmwarePath = UpdatePaths.getFirmwarePath("BWSolo");
        File file = new File(firmwarePath);
        if (file.exists() && (files = file.listFiles()) != null && files.length > 0 && files[0].isFile() && files[0].getName().toLowerCase().endsWith(".rfp")) {
            try {
                this.rfpFileName = files[0].getName();
                File file2 = new File(files[0].getAbsolutePath());
                // The buffer is sized to the file length cast to int and filled by one read call.
                // The bytes then go through ByteUtils.decode with false.
                byte[] bytes = new byte[((int) file2.length())];
                FileInputStream fileInputStream = new FileInputStream(file2);
                fileInputStream.read(bytes);
                fileInputStream.close();
                return ByteUtils.decode(bytes, false);
            } catch (IOException e) {
            }
        }
        return "";
    }

    /**
     * Clears the reply flags and cloud versions so that a new check cannot report values from an
     * earlier one. The flags set by compareVersions are left as they are.
     */
    private void resetState() {
        this.cloudInfoReceived = false;
        this.rfpVersionReceived = false;
        this.firmwareVersionOfCloud = "";
        this.bleVersionOfCloud = "";
    }

    /**
     * Hands the event to AppManager on the main looper, because EventBus replies arrive on the
     * posting thread.
     */
    private void postEvent(final Object obj) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(MCSApplication.getInstance()).post(obj);
            }
        });
    }

    @Override
    public void requestVersionInfo(VersionListener versionListener) {
        // The listener must be stored first, because both delayed tasks report through it. A
        // second call replaces the listener and schedules another pair of tasks without removing
        // the first pair.
        this.upgradeCallback = versionListener;
        resetState();
        scheduleCheck();
    }

    @Override
    public void cancelBleUpgrade() {
        this.upgradeJob.cancel();
    }

    @Override
    public void stopUpgrade() {
        // Like startUpgrade, this only sends a command with the device class's common title and
        // changes no local state. Progress returns as cmd_firmware_upgradeFirmwareResponse.
        JSObject request = new JSObject();
        request.put("cmd", "cmd_firmware_cancelUpgradeFirmware");
        request.put("deviceType", this.device.getDeviceClass().getCommonTitle());
        CMAPConnector.getInstance().sendNotify("sbc_native_request", request);
    }

    @Override
    public void startUpgrade() {
        JSObject request = new JSObject();
        request.put("cmd", "cmd_firmware_upgradeFirmware");
        request.put("deviceType", this.device.getDeviceClass().getCommonTitle());
        CMAPConnector.getInstance().sendNotify("sbc_native_request", request);
    }

    /**
     * These are fixed answers: upgrades are supported, possible and ready, with no download URL,
     * release note, progress, skip or auto-upgrade.
     */
    @Override
    public boolean isUpgradeSupported() {
        return true;
    }

    @Override
    public String getDownloadUrl() {
        return "";
    }

    @Override
    public void clearCache() {
    }

    @Override
    public boolean canUpgrade() {
        return true;
    }

    @Override
    public boolean isDeviceReady() {
        return true;
    }

    @Override
    public String getLamVersionOfCloud() {
        // Between resetState and the firmware-version reply this returns "".
        String version = this.firmwareVersionOfCloud;
        String tag = "BWSoloUpgradeManager";
        Log.log(Log.LogLevel.DEBUG, tag, "getFWVersionOfCloud " + this.firmwareVersionOfCloud);
        return version;
    }

    @Override
    public String getBleVersionOfCloud() {
        String version = this.bleVersionOfCloud;
        String tag = "BWSoloUpgradeManager";
        Log.log(Log.LogLevel.DEBUG, tag, "getBLEVersionOfCloud " + this.bleVersionOfCloud);
        return version;
    }

    @Override
    public boolean isLamUpgrading() {
        return false;
    }

    /**
     * Needs both a listener and the firmware-version reply. It sends the cloud versions alongside
     * the live device firmware version and the cached bleVersion, then drops the listener so it
     * reports only once.
     */
    public void notifyCallback() {
        if (this.upgradeCallback != null && this.rfpVersionReceived) {
            this.upgradeCallback.onVersionInfo(this.firmwareVersionOfCloud, this.bleVersionOfCloud, this.device.getFirmwareVersion(), this.bleVersion);
            this.upgradeCallback = null;
        }
    }

    public void handleUpgradeResponse(JSObject response) {
        // The fields are nested under data.data. If currentStep is missing, the switch throws
        // NullPointerException when it unboxes the value.
        String percent = response.getJSObject("data").getString("percent");
        String errorMessage = response.getJSObject("data").getString("errorMessage");
        Integer currentStep = response.getJSObject("data").getInteger("currentStep");
        // Step 2 sends only the file name, and steps 3 and 4 add the step number and percent. Step
        // 5 and steps 6, 7 and 9 post IndexHolder events that differ only in 0 versus 1. Any other
        // step posts nothing.
        switch (currentStep) {
            case 2:
                postEvent(new TextHolder(this.device, this.rfpFileName));
                break;
            case 3:
            case 4:
                postEvent(new TextPair(this.device, 0, this.rfpFileName, currentStep, percent));
                break;
            case 5:
                postEvent(new IndexHolder(this.device, 0, this.rfpFileName, 0, errorMessage));
                break;
            case 6:
            case 7:
            case 9:
                postEvent(new IndexHolder(this.device, 0, this.rfpFileName, 1, errorMessage));
                break;
            default:
                break;
        }
    }

    /**
     * Asks the job for the RFP file info. On a valid result, bleVersion takes the info's firmware
     * version and bleVersionOfCloud takes its BLE version. When this is called from
     * handleEventBus, rfpVersionReceived is already true, so isCloudInfoReady then holds.
     */
    public void fetchCloudBleVersion() {
        this.upgradeJob.resumeUpdate(new ResultCallback<RfpFileInfo>() {
            @Override
            public void onResult(RfpFileInfo rfpFileInfo) {
                // An invalid info leaves cloudInfoReceived false, but still reports.
                if (rfpFileInfo.isValid()) {
                    BwSoloUpgradeManager.this.bleVersion = rfpFileInfo.getFirmwareVersion();
                    BwSoloUpgradeManager.this.bleVersionOfCloud = rfpFileInfo.getBleVersion();
                    BwSoloUpgradeManager.this.cloudInfoReceived = true;
                    if (BwSoloUpgradeManager.this.isCloudInfoReady()) {
                        BwSoloUpgradeManager.this.notifyCallback();
                    }
                } else {
                    BwSoloUpgradeManager.this.notifyCallback();
                }
            }
        });
    }

    @Override
    public void queryBleUpgradeInfo() {
        // Posts an IndexHolder with index 1, the name "ota_bin", the value 1 when the label is
        // non-empty and 0 otherwise, and the label itself. Unlike postEvent, this posts on
        // whatever thread runs the callback.
        this.upgradeJob.startUpdate(new ResultCallback<VersionInfo>() {
            @Override
            public void onResult(VersionInfo versionInfo) {
                IndexHolder indexHolder = new IndexHolder(BwSoloUpgradeManager.this.device, 1, "ota_bin", !StringUtil.isEmpty(versionInfo.getLabel()) ? 1 : 0, versionInfo.getLabel());
                AppManager.getInstance(BwSoloUpgradeManager.this.context).post(indexHolder);
            }
        });
    }

    @Override
    public void refreshDevice() {
        // Switches to the manager's current device only when it is a BWSoloDevice; otherwise the
        // old device stays. upgradeJob keeps the device it was built with.
        BaseDevice currentDevice = this.deviceManager.getCurrentDevice();
        if (currentDevice instanceof BWSoloDevice) {
            this.device = (BWSoloDevice) currentDevice;
            this.connector = this.deviceManager.getController(this.device);
        }
    }

    @Override
    public void reset() {
    }

    public void scheduleCheck() {
        // Caches the BLE version and firmware version that isBleUpgradeNeeded and
        // isLamUpgradeNeeded compare. The cast throws ClassCastException when the controller is
        // not a BWSoloController.
        BaseBleCommander baseBleCommander = (BWSoloController) DeviceManager.getInstance(this.context).getController(this.device);
        this.bleVersion = baseBleCommander.getBleVersion();
        this.firmwareVersion = baseBleCommander.getDevice().getFirmwareVersion();
        // Neither task is removed later, and the timeout does nothing once the reply has set
        // rfpVersionReceived or the listener is gone.
        this.mainHandler.postDelayed(this.checkRunnable, 5000);
        this.mainHandler.postDelayed(this.timeoutRunnable, 15000);
    }

    public void requestRfpFwVersion() {
        JSObject request = new JSObject();
        request.put("cmd", "cmd_firmware_getRFPfwVersion");
        request.put("deviceType", this.device.getDeviceClass().getCommonTitle());
        // Sends the decoded local .rfp contents, or "" when no file was found. The reply returns
        // through handleEventBus.
        request.put("data", readLocalRfpFile());
        CMAPConnector.getInstance().sendNotify("sbc_native_request", request);
    }

    @Override
    public boolean isLamUpgradeFlagged() {
        return this.firmwareSameAsCloud;
    }

    @Override
    public boolean isLamUpgradeNeeded() {
        // An exact match also sets the matching flag as a side effect, so isLamUpgradeFlagged and
        // isBleUpgradeFlagged can become true only after these checks run.
        return compareVersions(this.firmwareVersion, this.firmwareVersionOfCloud, Boolean.valueOf(true));
    }

    @Override
    public boolean isBleUpgradeNeeded() {
        return compareVersions(this.bleVersion, this.bleVersionOfCloud, Boolean.valueOf(false));
    }

    @Override
    public Boolean isUpgradeSkipped() {
        return Boolean.valueOf(false);
    }

    @Override
    public boolean isBleUpgradeFlagged() {
        return this.bleSameAsCloud;
    }

    @Override
    public boolean isBleUpgrading() {
        return false;
    }

    @Override
    public boolean isAutoUpgradeEnabled() {
        return false;
    }

    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public File getLocalFirmwareDir() {
        return new File(UpdatePaths.getFirmwarePath("BWSolo"));
    }

    @Override
    public String getReleaseNote() {
        return "";
    }
}
