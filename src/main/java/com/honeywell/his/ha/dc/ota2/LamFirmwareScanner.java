/*
 * Chooses one of two upgrade back ends from the protocol mode given at construction. Mode 0 uses
 * OtaNoSecureUpgrader with firmware found in a local folder; any other mode uses BleUpgrader.
 * Every public method branches on the same mode, so only the upgrader built for that mode is used,
 * and the other field stays null. In mode 0, queryBleVersion first picks the newest local .bin
 * file and then reports its version together with the device's current versions.
 */
package com.honeywell.his.ha.dc.ota2;

import android.content.Context;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.core.device.arearae.AreaRaeDevice;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ota.BleUpgrader;
import com.honeywell.his.ha.dc.lam.upgrade.ResultCallback;
import com.honeywell.his.ha.dc.upgrade.ble.handler.RfpFileInfo;
import com.honeywell.his.ha.dc.upgrade.ble.handler.VersionInfo;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.update.UpdatePaths;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LamFirmwareScanner   {

    private BaseDevice mDevice;
    private Context mContext;
    /**
     * A value of 0 selects the non-secure OTA path; every other value selects BleUpgrader.
     */
    private int mMode;

    private Pattern versionPattern = Pattern.compile("");

    /**
     * Holds the version of the newest local file picked by findLatestFirmware. It stays null until
     * a file is picked, and queryBleVersion reports it exactly as stored.
     */
    private String mDirtyLamVersion;

    private BleUpgrader mBleUpgrader;

    private OtaNoSecureUpgrader mOTANoSecureUpgrader;

    public LamFirmwareScanner(Context context, BaseDevice device, int deviceStatus) {

        mContext = context;
        mDevice = device;
        mMode = deviceStatus;

        if (mMode == 0) {
            mOTANoSecureUpgrader = new OtaNoSecureUpgrader(context, device);
            mOTANoSecureUpgrader.setDevice(device);
        } else {

            mBleUpgrader = new BleUpgrader(device);
        }
    }

    /**
     * Compares major, then minor, then tag string order, taking groups 1 to 3 of a versionPattern
     * match. An input that is empty or does not match counts as 0.0 with an empty tag. For
     * example, 1.10 against 1.12 returns true, while 1.10 against 1.10 with equal tags returns
     * false.
     */
    private boolean isNewerVersion(String currVersion, String dstVersion) {
        boolean ret = true;
        int maj1 = 0, min1 = 0;
        int maj2 = 0, min2 = 0;
        String tag1 = "";
        String tag2 = "";

        Matcher matcher1;
        if (!StringUtil.isEmpty(currVersion) && (matcher1 = versionPattern.matcher(currVersion)).matches()) {
            maj1 = Integer.valueOf(matcher1.group(1));
            min1 = Integer.valueOf(matcher1.group(2));
            if (matcher1.groupCount() > 2)
                tag1 = String.valueOf(matcher1.group(3));
        }

        Matcher matcher2;

        if (!StringUtil.isEmpty(dstVersion) && (matcher2 = versionPattern.matcher(dstVersion)).matches()) {
            maj2 = Integer.valueOf(matcher2.group(1));
            min2 = Integer.valueOf(matcher2.group(2));
            if (matcher2.groupCount() > 2) {
                tag2 = String.valueOf(matcher2.group(3));
            }
        }

        // 当前版本为 0.0 时不视为新版本; 否则比较主版本、次版本、标签
        if ((min1 == 0 && maj1 == 0)
                || maj2 <= maj1 && (maj2 != maj1 || min2 <= min1)
                && (maj2 != maj1 || min2 != min1 || tag2.compareTo(tag1) <= 0))
            ret = false;

        return ret;
    }

    /**
     * Each regular file whose name ends in .bin, in any case, and whose version is non-empty
     * replaces the current pick when it is the first such file or newer per isNewerVersion. The
     * firmware path and mDirtyLamVersion are updated together. A missing folder or a null listing
     * leaves both unchanged.
     */
    private void findLatestFirmware() {

        String folder = UpdatePaths.getOtaPath("MicroRAE");
        File findFile = new File(folder);
        if (findFile.exists()) {
            File[] allFiles = findFile.listFiles();
            if (allFiles != null) {
                String latestVersion = "";
                for (int i = 0; i < allFiles.length; i++) {
                    File tFile = allFiles[i];
                    if (tFile.isFile() && tFile.getName().toLowerCase().endsWith(".bin")) {
                        String tmpLatestVersion = getFwVersion(tFile);
                        if (!tmpLatestVersion.equals("")) {
                            if (latestVersion.equals("") || isNewerVersion(latestVersion, tmpLatestVersion)) {
                                mOTANoSecureUpgrader.setFirmwarePath(tFile.getAbsolutePath());
                                mDirtyLamVersion = tmpLatestVersion;
                                latestVersion = tmpLatestVersion;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the leading bytes and converts the result buffer with ByteUtils.bytesToVersion. Read
     * errors are ignored, and the conversion still runs.
     */
    private String getFwVersion(File file) {
        byte[] result = new byte[6];
        byte[] otaHeadBytes = new byte[6];
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            fileInputStream.read(otaHeadBytes, 0, 6);
            if (Arrays.equals(otaHeadBytes,new byte[]{})) {
                fileInputStream.read(result, 0, 6);
            }
            fileInputStream.close();
        } catch (Exception e) {
        }
        return ByteUtils.bytesToVersion(result);
    }


    public void cancelUpgrade() {
        if (mMode == 0) {
            mOTANoSecureUpgrader.stop();
        } else {
            mBleUpgrader.requestCancel();
        }
    }



    /**
     * In mode 0 the callback receives a result marked valid, carrying the controller's BLE
     * version, the local file version and the device's BLE instrument ID. A null callback still
     * triggers the folder scan. Other modes pass the callback to BleUpgrader.resumeUpdate.
     */
    public void queryBleVersion(ResultCallback<RfpFileInfo> resultCallback) {
        if (mMode == 0) {
            findLatestFirmware();
            if(resultCallback!=null) {
                RfpFileInfo fileInfo = new RfpFileInfo();
                fileInfo.setValid(true);
                fileInfo.setFirmwareVersion(DeviceManager.getInstance(mContext).getController(mDevice).getBleVersion());
                fileInfo.setBleVersion(mDirtyLamVersion);
                fileInfo.setSignature(((AreaRaeDevice)DeviceManager.getInstance(mContext).getController(mDevice).getDevice()).getBLEInstruID());
                resultCallback.onResult(fileInfo);
            }

        } else {
            mBleUpgrader.resumeUpdate(resultCallback);
        }
    }

    /**
     * In mode 0 the callback is never used; only BleUpgrader receives it.
     */
    public void queryLamVersion(ResultCallback<VersionInfo> versionInfoResultCallback) {
        if (mMode == 0) {
            mOTANoSecureUpgrader.start();
        } else {
            mBleUpgrader.startUpdate(versionInfoResultCallback);
        }
    }
}
