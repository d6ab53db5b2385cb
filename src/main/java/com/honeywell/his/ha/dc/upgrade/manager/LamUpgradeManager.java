/*
 * Tracks the firmware (LAM) and BLE versions of one instrument and compares them against the
 * newest image files found in local folders. It starts or stops upgrades through two helpers.
 * requestVersionInfo scans .rfp and .bin files into the cloud fields and paths, attaches itself as
 * data listener and queues main-thread message 1. Frames arrive through onData into
 * handleBleResponse, which walks sub-module entries by index looking for the BLE version. Message
 * 1 then detaches the listener and reports all four versions. checkVersion is shared by the scans
 * and the upgrade-needed queries, and it sets the flagged fields as a side effect.
 */
package com.honeywell.his.ha.dc.upgrade.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.c.event.DeviceError;
import com.honeywell.his.ha.dc.ota2.OtaNoSecureUpgrader;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.d.protocol.ProtocolManager;
import com.honeywell.his.ha.dc.firmware.upgrade3.MicroRaeFwUpgradeManager;
import com.honeywell.his.ha.dc.firmware.upgrade3.RfpFile;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.ota.UpgradeController;
import com.honeywell.his.ha.dc.update.UpdatePaths;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Upgrade manager for the MicroRAE LAM and BLE firmware.
 * Each of these managers is per instrument.
 */


public class LamUpgradeManager implements UpgradeController,
        DeviceConnector.DataListener {
    /**
     * Used with cloudBlePath, the chosen .bin file: queryBleUpgradeInfo starts it and
     * cancelBleUpgrade stops it.
     */
    private OtaNoSecureUpgrader fwHelper;
    /**
     * Used with cloudFwPath, the chosen .rfp file: startUpgrade starts it and stopUpgrade cancels
     * it.
     */
    private MicroRaeFwUpgradeManager bleHelper;

    /**
     * Connector this object registers on as data listener; refreshDevice replaces it with the
     * current device's controller.
     */
    private DeviceConnector deviceConnection;

    private Context context;
    private DeviceManager deviceManager;

    private BaseDevice device;

    /**
     * Accepts an optional prefix character (V, v or |), then major and minor digit groups and any
     * suffix as build; "V1.04b" gives 1, 4 and "b", and "1.10" gives 1, 10 and "".
     */
    private Pattern versionPattern = Pattern.compile("[V|v]?(\\d+)\\.(\\d+)(.*)");

    /**
     * Set true by checkVersion only when a firmware comparison finds equal major, minor and build;
     * nothing in this class sets it back to false.
     */
    private boolean hasFwUpdate;

    /**
     * Same as hasFwUpdate for BLE comparisons, including those made while findBinFile ranks .bin
     * files.
     */
    private boolean hasBleUpdate;

    private String firmwareVersion = "";
    private String bleVersion = "";

    // Cloud versions, replaced by the versions of the newest local image files.
    private String cloudFwVersion = "1.10";
    private String cloudBleVersion = "1.03";
    /**
     * Stay empty until a scan finds a matching file; the helpers receive whatever value is here
     * when an upgrade is started.
     */
    private String cloudFwPath = "";
    private String cloudBlePath = "";

    /**
     * Passed as the type argument of checkVersion to choose which flag an exact match sets.
     */
    private int fwType = 0;
    private int bleType = 1;

    /**
     * Filled from the first GET_SUB_MODULE_INFO reply; subModuleIndex 0 means the count has not
     * been read yet, and 1 up to the count are item requests.
     */
    private int subModuleCount;
    private byte subModuleIndex;

    /**
     * Replaced on each requestVersionInfo and called from the main thread by message 1.
     */
    private UpgradeController.VersionListener listener;

    /**
     * Message 1 runs on the main thread: it detaches the data listener, then reports both
     * version pairs.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Detaching before reporting stops later frames from reaching handleBleResponse.
                // Each queued message 1 reports again, so a listener can be called more than once
                // per request.
                detachListener();

                if (listener != null) {
                    listener.onVersionInfo(cloudFwVersion, cloudBleVersion, firmwareVersion, bleVersion);
                }
            }
        }
    };

    /**
     * Both helpers are bound to the same device. bleVersion stays empty until requestVersionInfo
     * or the sub-module walk fills it.
     */
    public LamUpgradeManager(Context context, BaseDevice device) {
        this.context = context;
        this.device = device;
        deviceManager = DeviceManager.getInstance(context);
        deviceConnection = deviceManager.getController(device);

        bleHelper = new MicroRaeFwUpgradeManager(context, device);
        fwHelper = new OtaNoSecureUpgrader(context, device);

        firmwareVersion = device.getFirmwareVersion();
    }

    /**
     * Returns true when the current version is higher than 0.0 and the new one is higher by major,
     * then minor, or equal in both with a build string that compares greater or equal. Empty or
     * unmatched strings count as 0.0 with an empty build. So "" as current gives false, and "1.03"
     * against "1.04" gives true.
     */
    private boolean checkVersion(String oldVersion, String newVersion, int type) {
        int majorCurrent = 0, minorCurrent = 0;
        int majorCloud = 0, minorCloud = 0;

        String buildCurrent = "";
        String buildCloud = "";
        boolean upgrade = false;

        if (!StringUtil.isEmpty(oldVersion)) {
            Matcher matcher = versionPattern.matcher(oldVersion);
            if (matcher.matches()) {
                majorCurrent = Integer.valueOf(matcher.group(1));
                minorCurrent = Integer.valueOf(matcher.group(2));

                // The pattern has three groups, so this always holds on a match; group 3 may be an
                // empty string.
                if (matcher.groupCount() > 2) {
                    buildCurrent = String.valueOf(matcher.group(3));
                }
            }
        }

        if (!StringUtil.isEmpty(newVersion)) {
            Matcher matcher = versionPattern.matcher(newVersion);
            if (matcher.matches()) {
                majorCloud = Integer.valueOf(matcher.group(1));
                minorCloud = Integer.valueOf(matcher.group(2));

                if (matcher.groupCount() > 2) {
                    buildCloud = String.valueOf(matcher.group(3));
                }

            }
        }

        // For current "1.04" and new "1.04", the builds "" and "" compare equal, so the result is
        // true. A current of 0.0 blocks any upgrade, whatever the new version.
        if ((minorCurrent != 0 || majorCurrent != 0)
                && ((majorCloud > majorCurrent) || ((majorCloud == majorCurrent) && (minorCloud > minorCurrent))
                || ((majorCloud == majorCurrent) && (minorCloud == minorCurrent) && (buildCloud.compareTo(buildCurrent) >= 0)))) {

            // Only an exact match on major, minor and build sets a flag; a strictly newer version
            // returns true without flagging.
            if ((majorCloud == majorCurrent) && (minorCloud == minorCurrent) && (buildCloud.compareTo(buildCurrent) == 0)) {
                if (type == fwType) {
                    this.hasFwUpdate = true;
                }

                if (type == bleType) {
                    this.hasBleUpdate = true;
                }
            }

            upgrade = true;
        }

        return upgrade;
    }

    /**
     * Scans the MicroRAE OTA folder for .bin files and keeps the one with the highest embedded
     * version, storing that version in cloudBleVersion. It returns null if the folder is missing
     * or no file yields a non-empty version.
     */
    private File findBinFile() {
        File newFile = null;

        String path = UpdatePaths.getOtaPath("MicroRAE");
        File fileAll = new File(path);
        if (fileAll.exists()) {
            File[] files = fileAll.listFiles();

            if (files != null) {
                String bestVersion = "";
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isFile() && file.getName().toLowerCase().endsWith(".bin")) {
                        String version = readBinVersion(file);

                        // The first file with a version is taken outright. A later one replaces it
                        // when checkVersion says equal or newer, so on a tie the later file in
                        // listing order wins. If the best version parses as 0.0, checkVersion
                        // rejects every later file.
                        if (!version.equals("")
                                && (bestVersion.equals("") || checkVersion(bestVersion, version, bleType))) {
                            cloudBleVersion = version;
                            newFile = file;
                            bestVersion = version;
                        }
                    }
                }
            }
        }

        return newFile;
    }

    /**
     * Scans the MicroRAE firmware folder for .rfp files whose header offsets include this device's
     * product ID and keeps the highest header version. That version goes into cloudFwVersion, and
     * null is returned when none match.
     */
    private File findRfpFile() {
        File newFile = null;

        String path = UpdatePaths.getFirmwarePath("MicroRAE");
        File fileAll = new File(path);

        if (fileAll.exists()) {
            File[] files = fileAll.listFiles();

            if (files != null) {
                String fwVer = "";
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isFile() && file.getName().toLowerCase().endsWith(".rfp")) {
                        RfpFile rfpFileItem = new RfpFile(file.getAbsolutePath());

                        // We will compare the firmware version only when the product Ids are the same
                        boolean validItem = rfpFileItem.getHeader().getOffsets().contains(device.getProductId());

                        // An empty or null fwVer takes any matching file. If that file's header
                        // version is null, fwVer becomes null and the next matching file replaces
                        // it unconditionally.
                        if (validItem && ((fwVer == null || fwVer.equals("") || (rfpFileItem.getHeader().getVersion() != null &&
                                checkVersion(fwVer, rfpFileItem.getHeader().getVersion(), fwType))))) {
                            fwVer = rfpFileItem.getHeader().getVersion();
                            newFile = file;
                            cloudFwVersion = fwVer;
                        }
                    }
                }
            }
        }

        return newFile;
    }

    /**
     * Decodes the command index from the address bytes after the header. A reply to
     * ProtocolManager's first command starts the sub-module walk on return code 0x01 and otherwise
     * just queues the report. Sub-module replies are read as a count when the index is 0, then as
     * items. For example, a count of 3 with items 0x10 then 0x1E requests indexes 0, 1 and 2 and
     * stops at 2.
     */
    private void handleBleResponse(byte[] value, int status) {
        byte[] moduleId = ByteUtils.subBytes(value, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);

        if (CommandCode.fromValue(moduleId, true).getCmdIndex() ==
                ProtocolManager.getInstance(context).getCmdByIndex(0).getCmdIndex()) {
                byte responseCode = value[CommandFrame.TAIL_SIZE - 1];
                byte returnCode = value[CommandFrame.TAIL_SIZE];


                // The walk continues from the current subModuleIndex, which requestVersionInfo
                // resets to 0, so the first reply is taken as the count.
                if (returnCode == 0x01) { // success, query the sub-modules next
                    requestSubModuleInfo();
                } else { // other status
                    handler.sendEmptyMessageDelayed(1, 100);
                }
        } else if (CommandCode.fromValue(moduleId, true).getCmdIndex() ==
                CommandCode.GET_SUB_MODULE_INFO.getCmdIndex()) {
            if (this.subModuleIndex == 0) {
                // Read unsigned, so counts from 0 to 255 come through intact.
                this.subModuleCount = ByteUtils.readUnsignedByte(value, CommandFrame.TAIL_SIZE);
                this.subModuleIndex = 0x01;

                requestSubModuleInfo();
            } else if (this.subModuleIndex > 0) {
                if (this.subModuleIndex <= this.subModuleCount) {
                    int moduleId1 = ByteUtils.readValue(value, CommandFrame.TAIL_SIZE + 2, false);

                    // 0x1E is the sub-module item that carries the BLE version
                    if (moduleId1 == 0x1E) {
                        byte[] bleVersionBytes = ByteUtils.subBytes(value, CommandFrame.TAIL_SIZE + 6, 20);
                        bleVersion = ByteUtils.toAsciiString(bleVersionBytes);
                        Log.log(Log.LogLevel.ERROR, "LamUpgradeManager", "BLE Ver:" + bleVersion);

                        // Refreshes the firmware version from the current device so the report
                        // pairs it with the BLE version just read.
                        firmwareVersion = deviceManager.getCurrentDevice().getFirmwareVersion();

                        // We have gotten the version info, let's finish the version callback first before sending acknowledgement.
                        handler.sendEmptyMessageDelayed(1, 100);

                        // The report above waits at least 100 ms, so this command is sent before
                        // the listener is called; subModuleIndex is left as is and no further item
                        // is requested.
                        sendUpgradeCommand(false);
                    } else {
                        this.subModuleIndex += 1;
                        requestSubModuleInfo();
                    }
                } else {
                    // finish
                    sendUpgradeCommand(false);
                    // Reached when every index up to the count has been tried without finding item
                    // 0x1E, so bleVersion keeps its previous value.
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        }
    }

    /**
     * Reads the first six bytes and, only if they equal the marker, the next six as the version.
     * Otherwise, or on any exception, versionBytes keeps whatever it held, and the result is
     * whatever toVersionString makes of those bytes.
     */
    private String readBinVersion(File file) {
        byte[] versionBytes = new byte[6];
        byte[] versionMark = new byte[6];

        try
        {
            FileInputStream inputStream = new FileInputStream(file);
            inputStream.read(versionMark, 0, 6);

            byte[] validMark = {0x2A, 0x21, 0x2A, 0x40, 0x2A, 0x23}; // *!*@*#
            if (Arrays.equals(versionMark, validMark)) {
                inputStream.read(versionBytes, 0, 6);
            }
            inputStream.close();
        } catch (Exception e){
        }

        return ByteUtils.toVersionString(versionBytes);
    }

    /**
     * Runs before every scan, so a scan that finds no file leaves the cloud version empty and the
     * initial defaults do not survive the first request.
     */
    private void clearVersions() {
        cloudBleVersion = "";
        cloudFwVersion = "";
        cloudFwPath = "";
        cloudBlePath = "";
    }

    @Override
    public String getLamVersionOfCloud() {
        Log.log(Log.LogLevel.DEBUG, "LamUpgradeManager", "getFWVersionOfCloud " + cloudFwVersion);
        return cloudFwVersion;
    }

    @Override
    public String getBleVersionOfCloud() {
        Log.log(Log.LogLevel.DEBUG, "LamUpgradeManager", "getBLEVersionOfCloud " + cloudBleVersion);
        return cloudBleVersion;
    }

    @Override
    public boolean isLamUpgradeNeeded() {
        // An empty cloud version parses as 0.0 and never beats a non-zero current version, so this
        // is false when no .rfp file matched; an equal version returns true and sets hasFwUpdate.
        return checkVersion(firmwareVersion, cloudFwVersion, fwType);
    }

    @Override
    public boolean isLamUpgradeFlagged() {
        return hasFwUpdate;
    }

    @Override
    public boolean isLamUpgrading() {
        return false;
    }

    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public boolean isBleUpgradeNeeded() {
        // Same comparison for BLE; it can also set hasBleUpdate when the versions are equal.
        return checkVersion(bleVersion, cloudBleVersion, bleType);
    }

    @Override
    public boolean isBleUpgradeFlagged() {
        return hasBleUpdate;
    }

    @Override
    public File getLocalFirmwareDir() {
        String path = UpdatePaths.getFirmwarePath("MicroRAE");
        return new File(path);
    }

    @Override
    public String getReleaseNote() {
        return "";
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
    public boolean isBleUpgrading() {
        return false;
    }

    @Override
    public boolean canUpgrade() {
        return true;
    }

    /**
     * Besides the version checks, the protocol mode must not be MODE_V1; before
     * requestVersionInfo, bleVersion is empty, so this returns false.
     */
    @Override
    public boolean isDeviceReady() {
        // Both versions must be known and the BLE version must not be 1.00 or 1.02
        return !firmwareVersion.equals("")
                && ProtocolManager.getInstance(context).getMode() != ProtocolManager.MODE_V1
                && !bleVersion.equals("") && !bleVersion.equals("1.00") && !bleVersion.equals("1.02");
    }

    @Override
    public boolean isUpgradeSupported() {
        // always return true for all the instruments
        return true;
    }

    @Override
    public boolean isAutoUpgradeEnabled() {
        return false;
    }

    @Override
    public Boolean isUpgradeSkipped() {
        return Boolean.FALSE;
    }

    @Override
    public void stopUpgrade() {
        // Cancels only the .rfp upgrade run; the .bin run is stopped through cancelBleUpgrade.
        if (bleHelper != null) {
            bleHelper.cancelUpgrade();
        }
    }

    @Override
    public void queryBleUpgradeInfo() {
        // Rebinds the helper to the current device; cloudBlePath is empty unless
        // requestVersionInfo has already found a .bin file.
        fwHelper.setDevice(device);
        fwHelper.setFirmwarePath(cloudBlePath);

        fwHelper.start();
    }

    @Override
    public void cancelBleUpgrade() {
        fwHelper.stop();
    }

    @Override
    public void startUpgrade() {
        // cloudFwPath is empty unless requestVersionInfo has already found a matching .rfp file.
        if (bleHelper != null) {
            bleHelper.startUpgrade(cloudFwPath);
        }
    }

    /**
     * Order matters: clear, scan local files, attach the listener, reset the sub-module walk,
     * rebind the current device, then schedule the report. The report detaches the listener.
     */
    @Override
    public void requestVersionInfo(UpgradeController.VersionListener listener) {
        clearVersions();
        this.listener = listener;

        File rfpFile = findRfpFile();
        if (rfpFile != null) {
            cloudFwPath = rfpFile.getAbsolutePath();
        }

        File fwFile = findBinFile();
        if (fwFile != null) {
            cloudBlePath = fwFile.getAbsolutePath();
        }

        // Attaches to deviceConnection, while the BLE version below is read from the current
        // device's controller; they are the same connector only if refreshDevice has been called
        // since the current device changed.
        deviceConnection.addListener(this);

        // Makes the next sub-module reply be read as the item count.
        subModuleIndex = 0x00;

        DeviceConnector delegate = deviceManager.getController(
                deviceManager.getCurrentDevice());
        bleVersion = delegate.getBleVersion();
        device = deviceManager.getCurrentDevice();
        firmwareVersion = deviceManager.getCurrentDevice().getFirmwareVersion();

        // When this message runs, the listener is detached, so the sub-module walk sees only
        // replies that arrive before it.
        handler.sendEmptyMessageDelayed(1, 100);
    }

    @Override
    public void refreshDevice() {
        // The listener registration does not move with the connector. If this runs while attached,
        // detachListener removes the listener from the new connector and it stays on the old one.
        device = deviceManager.getCurrentDevice();
        deviceConnection = deviceManager.getController(device);
    }

    private void detachListener() {
        deviceConnection.removeListener(this);
    }

    /**
     * Both branches frame ProtocolManager's command value and command version. The true branch
     * sends a DEFAULT_VERSION payload with true, and the false branch sends a flags payload with
     * false. Every call in this class passes false.
     */
    private void sendUpgradeCommand(boolean cmdSuccess) {
        byte[] data;
        final ProtocolManager manager =
                ProtocolManager.getInstance(MCSApplication.getInstance().getApplicationContext());

        if (cmdSuccess) {
            data = manager.buildPayload(ProtocolManager.DEFAULT_VERSION);

            CommandFrame frame = new CommandFrame(
                    ProtocolManager.getInstance(context).getCmdValue(),
                    data, manager.getCmdVer());
            deviceConnection.sendRequest(frame, true);
        } else {
            data = manager.buildPayload(ProtocolManager.flags);

            CommandFrame frame = new CommandFrame(
                    ProtocolManager.getInstance(context).getCmdValue(),
                    data, manager.getCmdVer());
            deviceConnection.sendRequest(frame, false);
        }
    }

    private void requestSubModuleInfo() {
        // Index 0 asks for the sub-module count, and 1 up to the count ask for one item each.
        byte[] data = {subModuleIndex};

        CommandFrame frame = new CommandFrame(CommandCode.GET_SUB_MODULE_INFO.getCmdValue(),
                data, CommandCode.GET_SUB_MODULE_INFO.getCmdVer());
        deviceConnection.sendRequest(frame, true);
    }

    @Override
    public void onData(byte[] value, int status) {
        // Every frame from the connector goes through the same response parser; the status
        // argument is not read there.
        handleBleResponse(value, status);
    }


    @Override
    public void onError(DeviceError.ErrorCode errorCode) {
        // Any device error queues the report, so the listener still receives whatever versions are
        // known, and the listener is detached.
        handler.sendEmptyMessageDelayed(1, 100);
    }
}
