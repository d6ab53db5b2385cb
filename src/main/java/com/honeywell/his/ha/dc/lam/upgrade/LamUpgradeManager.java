/*
 * Works out whether LAM firmware, BLE and submodule mesh updates are available for one device, and
 * hands the chosen files to the workers that apply them. requestVersionInfo starts a
 * SubModuleManager exchange. Success and failure both flow into parseCommandModes, which records
 * the submodule type, flag and name, clears and rescans the local .rfp files for the newest
 * versions, and reads the device BLE version. It then asks the BleUpgradeHandler for file info,
 * whose callback fills cloudBleVersion and reports the versions to the listener. The
 * upgrade-needed checks, match flags and file paths read fields filled by that chain, so they only
 * mean something after it has finished. isUpdateAvailable compares versions and also sets the
 * match flags as a side effect.
 */
package com.honeywell.his.ha.dc.lam.upgrade;

import android.content.Context;

import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ParamList;
import com.honeywell.his.ha.dc.c.device.settings.SubModuleInfoCommand;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.sensor.ble.BleDeviceInfo;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.c.event.IndexHolder;
import com.honeywell.his.ha.dc.ota.UpgradeController;
import com.honeywell.his.ha.dc.upgrade.ble.handler.BleUpgradeHandler;
import com.honeywell.his.ha.dc.upgrade.ble.handler.RfpFileInfo;
import com.honeywell.his.ha.dc.upgrade.ble.handler.VersionInfo;
import com.honeywell.his.ha.dc.c.h.a.h.upgrade.LamFwUpgradeManager;
import com.honeywell.his.ha.dc.c.h.firmware.upgrade.FirmwareImage;
import com.honeywell.his.ha.dc.c.h.firmware.upgrade.MeshUpgradeManager;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.update.UpdatePaths;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LamUpgradeManager implements UpgradeController, DeviceConnector.DataListener {

    private Context context;
    private BaseDevice device;
    private DeviceManager deviceManager;
    private DeviceConnector connector;
    private LamFwUpgradeManager lamWorker;
    private MeshUpgradeManager rfpWorker;
    private BleUpgradeHandler cloudService;

    private VersionListener callback;

    private RfpFileInfo cloudInfo;
    /**
     * The class [V|v] matches V, v or a bar. isUpdateAvailable removes every V before matching, so
     * in practice this prefix takes no part. Group 3 takes any trailing text and may be empty.
     */
    private Pattern versionPattern = Pattern.compile("[V|v]?(\\d+)\\.(\\d+)(.*)");
    private String firmwareVersion = "";
    private String deviceVersion = "";
    private String fileName = "";
    /**
     * Set by parseCommandModes to 1 for a response whose first param is 9 and to 2 for 18.
     * findFwFile uses it to pick the mesh directory.
     */
    private int moduleType = 0; // 0:无子模块
    /**
     * These defaults last only until parseCommandModes calls resetVersions, which blanks them
     * before the rescan.
     */
    private String cloudFwVersion = "1.10";
    private String cloudBleVersion = "1.03";
    private String localFwVersion = "1.00";
    private boolean forceUpdate = false;
    private String lamFilePath = "";
    private String fwFilePath = "";

    /**
     * Set only by isUpdateAvailable when two versions are exactly equal for the given kind.
     * Nothing here clears them, so once true they stay true for this object.
     */
    private boolean matchesFwKind;
    private boolean matchesLamKind;
    private boolean matchesBleKind;

    /**
     * These values tell isUpdateAvailable which match flag to set.
     */
    private int KIND_LAM = 0;
    private int KIND_BLE = 1;
    private int KIND_FW = 2;

    /**
     * firmwareVersion is read once here and read again in parseCommandModes.
     */
    public LamUpgradeManager(Context context, BaseDevice device) {
        this.context = context;
        this.device = device;
        deviceManager = DeviceManager.getInstance(context);
        connector = deviceManager.getController(device);
        lamWorker = new LamFwUpgradeManager(context, device);
        rfpWorker = new MeshUpgradeManager(context, device);
        firmwareVersion = device.getFirmwareVersion();
        cloudService = new BleUpgradeHandler(device);
    }


    @Override
    public void queryBleUpgradeInfo() {
        cloudService.startUpdate(new ResultCallback<VersionInfo>() {
            @Override
            public void onResult(VersionInfo versionInfo) {
                // The fourth argument is 0 when the returned label is empty and 1 otherwise.
                IndexHolder holder = new IndexHolder(device,
                        1,
                        "ota_bin",
                        StringUtil.isEmpty(versionInfo.getLabel()) ? 0 : 1,
                        versionInfo.getLabel());
                AppManager.getInstance(context).post(holder);
            }
        });
    }

    @Override
    public String getBleVersionOfCloud() {
        Log.log(Log.LogLevel.DEBUG, "LamUpgradeManager", "getBLEVersionOfCloud " + cloudBleVersion);
        return cloudBleVersion;
    }

    /**
     * 判定是否有可更新版本。
     *
     * @param lastVersion 上一版本。
     * @param newVersion  可能存在的新版本。
     * @param kind        检查是哪个模块的版本：LAM,BLE,RFP
     * @return 是否有新版。
     */
    private boolean isUpdateAvailable(String lastVersion, String newVersion, int kind) {
        // Normalises the version by uppercasing and removing every V and space. For example, "v1.2
        // b" becomes "1.2B".
        String lsv = lastVersion.toUpperCase();
        lsv = lsv.replace("V", "");
        lsv = lsv.replace(" ", "");
        int ls1 = 0, ls2 = 0;
        String ls3 = "";
        // A blank or non-matching string leaves 0, 0 and an empty suffix. A digit run too long for
        // an int makes Integer.valueOf throw.
        if (!StringUtil.isEmpty(lsv)) {
            Matcher matcher = versionPattern.matcher(lsv);
            if (matcher.matches()) {
                ls1 = Integer.valueOf(matcher.group(1));
                ls2 = Integer.valueOf(matcher.group(2));
                // The pattern has three groups, so the suffix is always read. It is empty when
                // nothing follows the minor number.
                if (matcher.groupCount() > 2) {
                    ls3 = String.valueOf(matcher.group(3));
                }
            }
        }

        String nsv = newVersion.toUpperCase();
        nsv = nsv.replace("V", "");
        nsv = nsv.replace(" ", "");
        int ns1 = 0, ns2 = 0;
        String ns3 = "";
        if (!StringUtil.isEmpty(nsv)) {
            Matcher matcher = versionPattern.matcher(nsv);
            if (matcher.matches()) {
                ns1 = Integer.valueOf(matcher.group(1));
                ns2 = Integer.valueOf(matcher.group(2));
                if (matcher.groupCount() > 2) {
                    ns3 = String.valueOf(matcher.group(3));
                }
            }
        }
        boolean result = false;
        // A last version that parsed as 0.0, because it was empty or did not match, leaves the
        // result false. Minor numbers compare as numbers: last 1.10 against new 1.2 gives 2 < 10,
        // so false. With equal major and minor the suffixes compare as strings, and the >= makes
        // an identical version count as available.
        if (ls2 != 0 || ls1 != 0) {
            result = ns1 > ls1
                    || (ns1 == ls1 && ns2 > ls2)
                    || (ns1 == ls1 && ns2 == ls2 && ns3.compareTo(ls3) >= 0);
            if (ns1 == ls1 && ns2 == ls2 && ns3.compareTo(ls3) == 0) {
                if (kind == KIND_LAM) {
                    matchesLamKind = true;
                }
                if (kind == KIND_BLE) {
                    matchesBleKind = true;
                }
                if (kind == KIND_FW) {
                    matchesFwKind = true;
                }
            }
        }
        return result;
    }

    /**
     * Takes the first response whose first param prints as 9 or 18. An empty list, which is what a
     * failed exchange delivers, sets moduleType to 0. A non-empty list with neither id leaves
     * moduleType and the flag as they were.
     */
    private void parseCommandModes(List<AbstractCalCommand> responses) {
        if (responses.size() != 0) {
            for (int i = 0; i < responses.size(); i++) {
                AbstractCalCommand command = responses.get(i);
                ParamList params = command.getParams();
                String id = String.valueOf(params.get(0));
                if (id.equals("9")) {
                    moduleType = 1;
                    // Assumes any response with this id is a SubModuleInfoCommand; another type
                    // would throw ClassCastException.
                    SubModuleInfoCommand smc = (SubModuleInfoCommand) command;
                    forceUpdate = smc.getFlag();
                    fileName = smc.getName();
                    break;
                } else if (id.equals("18")) {
                    moduleType = 2;
                    SubModuleInfoCommand smc = (SubModuleInfoCommand) command;
                    forceUpdate = smc.getFlag();
                    fileName = smc.getName();
                    break;
                }
            }
        } else {
            moduleType = 0;
        }
        // resetVersions must run before the scans, because findLamFile and findFwFile write
        // cloudFwVersion and localFwVersion as they pick files.
        resetVersions();
        File lamFile = findLamFile();
        if (lamFile != null) {
            lamFilePath = lamFile.getAbsolutePath();
        }
        File fwFile = findFwFile(moduleType);
        if (fwFile != null) {
            fwFilePath = fwFile.getAbsolutePath();
        } else {
            localFwVersion = "";
        }
        // deviceVersion takes the controller's getBleVersion() value. This is the value later
        // compared as the device BLE version.
        BleDeviceInfo info = (BleDeviceInfo) DeviceManager.getInstance(context).getController(device);
        deviceVersion = info.getBleVersion();
        firmwareVersion = device.getFirmwareVersion();
        // This call comes last so that its callback reports deviceVersion and cloudFwVersion
        // already set by the steps above.
        loadFwInfo();
    }

    /**
     * 查找local的RFP文件，取版本最新的一个。
     *
     * @return 找到的文件或null。
     */
    private File findFwFile(int type) {
        // The first .rfp file sets the baseline. A later file replaces it whenever
        // isUpdateAvailable is true, which includes an equal version, so among ties the last file
        // listed wins; File.listFiles gives no set order.
        File result = null;
        // moduleType 0 means no submodule, so no mesh file is searched and fwFilePath stays empty.
        if (type == 0) {
            return null;
        }
        String path = UpdatePaths.getMeshPath(type);
        File dir = new File(path);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                String topVersion = "";
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isFile()) {
                        String name = file.getName();
                        if (name.toLowerCase().endsWith(".rfp")) {
                            FirmwareImage image = new FirmwareImage(file.getAbsolutePath());
                            if (topVersion == null || topVersion.equals("")) {
                                topVersion = image.getVersion().getVersionText();
                                localFwVersion = topVersion;
                                result = file;
                            } else if (image.getVersion().getVersionText() != null && isUpdateAvailable(topVersion, image.getVersion().getVersionText(), KIND_FW)) {
                                topVersion = image.getVersion().getVersionText();
                                localFwVersion = topVersion;
                                result = file;
                            }

                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Uses the same newest-wins scan over the LAM firmware directory, reading each version from
     * the image header. The winner's version goes into cloudFwVersion, which isLamUpgradeNeeded
     * compares with the device firmware. Files sharing a version set matchesLamKind.
     */
    private File findLamFile() {
        String path = UpdatePaths.getFirmwarePath("LAM");
        File dir = new File(path);
        File result = null;
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                String topVersion = "";
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isFile()) {
                        String name = file.getName();
                        if (name.toLowerCase().endsWith(".rfp")) {
                            com.honeywell.his.ha.dc.c.h.a.h.upgrade.FirmwareImage image = new com.honeywell.his.ha.dc.c.h.a.h.upgrade.FirmwareImage(file.getAbsolutePath());
                            if (topVersion == null || topVersion.equals("")) {
                                topVersion = image.getHeader().getVersion();
                                cloudFwVersion = topVersion;
                                result = file;
                            } else if (image.getHeader().getVersion() != null && isUpdateAvailable(topVersion, image.getHeader().getVersion(), KIND_LAM)) {
                                topVersion = image.getHeader().getVersion();
                                cloudFwVersion = topVersion;
                                result = file;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * Clears only versions and paths. moduleType, fileName, forceUpdate and the match flags are
     * kept.
     */
    private void resetVersions() {
        cloudBleVersion = "";
        cloudFwVersion = "";
        localFwVersion = "";
        fwFilePath = "";
        lamFilePath = "";
    }

    @Override
    public boolean isLamUpgradeNeeded() {
        // For example, device 1.05 against file 1.10 gives minor 10 > 5, so true. An empty device
        // version gives false.
        return isUpdateAvailable(firmwareVersion, cloudFwVersion, KIND_LAM);
    }

    @Override
    public boolean isBleUpgradeNeeded() {
        // deviceVersion is empty until parseCommandModes runs, which gives 0.0 and therefore
        // false.
        return isUpdateAvailable(deviceVersion, cloudBleVersion, KIND_BLE);
    }

    @Override
    public boolean isAutoUpgradeEnabled() {
        // Treats the submodule name as the last version and the newest local mesh version as the
        // new one. A name that does not parse as digits.digits yields false.
        return isUpdateAvailable(getReleaseNote(), getDownloadUrl(), KIND_FW);
    }

    @Override
    public String getReleaseNote() {
        return fileName;
    }

    @Override
    public String getLamVersionOfCloud() {
        Log.log(Log.LogLevel.DEBUG, "LamUpgradeManager", "getFWVersionOfCloud " + cloudFwVersion);
        return cloudFwVersion;
    }

    @Override
    public boolean isDeviceReady() {
        // deviceVersion is empty before parseCommandModes runs, so this is false until version
        // info has been requested and parsed.
        return !"".equals(firmwareVersion)
                && ProtocolManager.getInstance(context).getMode() != ProtocolManager.MODE_V1
                && !deviceVersion.equals("")
                && !deviceVersion.equals("1.00")
                && !deviceVersion.equals("1.02");
    }

    @Override
    public boolean isUpgradeSupported() {
        return true;
    }

    @Override
    public File getLocalFirmwareDir() {
        return new File(UpdatePaths.getFirmwarePath("LAM"));
    }

    @Override
    public boolean canUpgrade() {
        return true;
    }

    /**
     * Returns the newest local mesh file version. It is empty when moduleType is 0 or no .rfp file
     * exists.
     */
    @Override
    public String getDownloadUrl() {
        Log.log(Log.LogLevel.DEBUG, "LamUpgradeManager", "getFWVersionOfCloud " + localFwVersion);
        return localFwVersion;
    }

    @Override
    public void cancelBleUpgrade() {
        if (cloudService != null) {
            cloudService.cancel();
        }
    }

    /**
     * lamFilePath comes from findLamFile and is empty until a parse finds a LAM file.
     */
    @Override
    public void startUpgrade() {
        if (lamWorker != null) {
            lamWorker.startUpgrade(lamFilePath);
        }
    }

    /**
     * Starts the mesh worker with the file chosen by findFwFile, which is empty when no submodule
     * or mesh file was found.
     */
    @Override
    public void reset() {
        if (rfpWorker != null) {
            rfpWorker.start(fwFilePath);
        }

    }

    /**
     * Returns the submodule type, 0, 1 or 2.
     */
    @Override
    public int getProgress() {
        return moduleType;
    }

    @Override
    public void clearCache() {
        if (rfpWorker != null) {
            rfpWorker.cancel();
        }
    }

    @Override
    public void stopUpgrade() {
        if (lamWorker != null) {
            lamWorker.cancelUpgrade();
        }
    }

    /**
     * Returns the on/off state that SubModuleManager copied onto the submodule command.
     */
    @Override
    public Boolean isUpgradeSkipped() {
        return forceUpdate;
    }

    public void loadFwInfo() {
        // The callback stores the info and then calls onFwInfoReady, so the version report waits
        // for this reply.
        cloudService.resumeUpdate(new ResultCallback<RfpFileInfo>() {
            @Override
            public void onResult(RfpFileInfo rfpFileInfo) {
                cloudInfo = rfpFileInfo;
                onFwInfoReady();
            }
        });
    }

    @Override
    public void onData(byte[] bytes, int length) {

    }

    @Override
    public void onError(DeviceError.ErrorCode errorCode) {

    }

    /**
     * Each call replaces the stored listener and builds a fresh SubModuleManager. Both outcomes go
     * through parseCommandModes, and a failure arrives there as an empty list.
     */
    @Override
    public void requestVersionInfo(VersionListener callback) {
        this.callback = callback;
        SubModuleManager manager = new SubModuleManager(context, device);
        manager.start(new ModeListCallback() {
            @Override
            public void onSuccess(List<AbstractCalCommand> commandList, String pollingMode) {
                Log.log(Log.LogLevel.DEBUG, "LamUpgradeManager", "getCommandModeList ====  " + commandList);
                parseCommandModes(commandList);
            }

            @Override
            public void onFailure(List<AbstractCalCommand> commandList, String pollingMode) {
                parseCommandModes(commandList);
            }
        });

    }

    /**
     * True once any two compared mesh versions were exactly equal, whether during the file scan or
     * in isAutoUpgradeEnabled.
     */
    @Override
    public boolean isLamUpgrading() {
        return matchesFwKind;
    }

    @Override
    public boolean isBleUpgrading() {
        return moduleType != 0;
    }

    @Override
    public boolean isBleUpgradeFlagged() {
        return matchesBleKind;
    }

    @Override
    public boolean isLamUpgradeFlagged() {
        return matchesLamKind;
    }

    /**
     * Only the device and connector are swapped here. The workers and BLE handler keep the device
     * they were built with.
     */
    @Override
    public void refreshDevice() {
        device = deviceManager.getCurrentDevice();
        connector = deviceManager.getController(device);
    }

    /**
     * Clearing the listener after it is called limits each requestVersionInfo to one report. The
     * firmware version reported is read fresh from the device.
     */
    public void onFwInfoReady() {
        cloudBleVersion = cloudInfo.getBleVersion();
        if (callback != null) {
            callback.onVersionInfo(cloudFwVersion, cloudBleVersion, device.getFirmwareVersion(), deviceVersion);
            callback = null;
        }
    }
}
