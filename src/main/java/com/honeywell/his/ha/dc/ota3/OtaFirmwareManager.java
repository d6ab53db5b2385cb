/*
 * Loads bundled firmware binaries from raw resources into an in-memory pool and starts an update
 * with an updater picked by key. loadFirmwareImages must run before getFirstVersion,
 * getFirstFirmware, isVersionAtLeast or startUpdate can find any image. Every resource read goes
 * through readRawResource, which also leaves the bytes it read in imageBytes. The "RMBLE" updater
 * is built once in the constructor. The "C2200000" key and every other key get a new updater on
 * each startUpdate call, which replaces the previous one. release sends an error signal to
 * whichever updater startUpdate chose last.
 */
package com.honeywell.his.ha.dc.ota3;

import android.content.Context;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.bletool.BleToolDevice;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.IoUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.ota.OtaHeadInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages the bundled OTA firmware images and starts an update with the
 * updater that matches the firmware key.
 *
 * Images are grouped by key: plain RM images under "RMBLE", the others under
 * the key read from their header. Each group is sorted by name in descending
 * order, and its first entry is used as the current firmware.
 */
public class OtaFirmwareManager {
    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static OtaFirmwareManager instance = null;
    /**
     * Overwritten by each readRawResource call, which returns this field.
     */
    protected byte[] imageBytes;
    /**
     * Maps a firmware key to a List of OtaImage. The value type is Object, so each reader casts it
     * back to List.
     */
    private Map<String, Object> firmwareByKey = new HashMap<>();
    /**
     * Holds updaters by driver name. "RMBLE" is filled in the constructor; "RMBLEBC" and "RMBLEDE"
     * are filled by startUpdate.
     */
    private Map<String, OtaUpdateBase> drivers = new HashMap<>();
    private OtaUpdateBase activeUpdater;
    private final Context context;

    /**
     * The RMBLE updater is bound to a device built from an empty string. startUpdate later hands
     * the real device to begin.
     */
    public OtaFirmwareManager() {
        BleToolDevice device = new BleToolDevice("");
        OtaUpgrader upgrader = new OtaUpgrader(MCSApplication.getInstance().getApplicationContext(), device);
        drivers.put("RMBLE", upgrader);

        context = MCSApplication.getInstance().getApplicationContext();
    }

    /**
     * Compares against each image's version field, which holds the file name given when the image
     * was added. Duplicates are therefore detected by file name.
     */
    private boolean containsEntry(String version, List<OtaImage> list) {
        for (int i = 0; i < list.size(); i++) {
            OtaImage e = list.get(i);

            if (e.getVersion().equals(version)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies the resource in 256-byte chunks until read returns zero or -1, then closes both
     * streams in finally whether or not reading failed.
     */
    private byte[] readRawResource(int res) {
        InputStream in = null;
        ByteArrayOutputStream buf = null;

        try {
            in = context.getResources().openRawResource(res);
            buf = new ByteArrayOutputStream();

            byte[] buffer = new byte[256];

            int len;
            while ((len = in.read(buffer, 0, buffer.length)) > 0) {
                buf.write(buffer, 0, len);
            }

            imageBytes = buf.toByteArray();
        } catch (IOException e) {
            Log.log(Log.LogLevel.ERROR, "BaseNewOTAFeatureImp", "loadImage  " + e.getMessage());
        } finally {
            IoUtils.close(in);
            IoUtils.close(buf);
        }

        return imageBytes;
    }


    public static OtaFirmwareManager getInstance(){
        if(instance == null) {
            instance = new OtaFirmwareManager();
        }
        return instance;
    }

    /**
     * The first six resources go through header parsing and are grouped by the key read from their
     * header. The last two are grouped under "RMBLE" with a fixed 256-byte header.
     */
    public void loadFirmwareImages() {
        addBinaryFirmware(R.raw.rmbleb_v1_02a_bin, "RMBLEB_V1.02A.bin");
        addBinaryFirmware(R.raw.rmbleb_v1_02b_bin, "RMBLEB_V1.02B.bin");
        addBinaryFirmware(R.raw.rmbleb_v1_04_bin, "RMBLEB_V1.04.bin");
        addBinaryFirmware(R.raw.rmbleb_v2_00a_bin, "RMBLEB_V2.00A.bin");
        addBinaryFirmware(R.raw.rmbleb_v2_00c_bin, "RMBLEB_V2.00C.bin");
        addBinaryFirmware(R.raw.rmbleb_v2_02_bin, "RMBLEB_V2.02.bin");
        addRmbleFirmware(R.raw.microrae_ota_v1_06_bin, "MicroRAE_OTA_V1.06.bin");
        addRmbleFirmware(R.raw.rmble_version_v1_06_bin, "RMBLE_Version_V1.06.bin");
    }

    /**
     * Adds a plain RM (RMBLE) firmware image to the pool.
     *
     * If the image begins with the "*!*@*#" marker, the following six bytes
     * are decoded as its name. The first 256 bytes are treated as the header.
     */
    public void addRmbleFirmware(int res, String fileName) {
        byte[] raw = readRawResource(res);

        // Header: firmware file type marker "*!*@*#"
        byte [] type_bytes =new byte[6];
        byte [] sub = new byte[6];
        // Only the first six bytes are compared with the marker. When they differ, type stays ""
        // and the image gets an empty name.
        System.arraycopy(raw, 0, sub, 0, 6);
        String type = "";

        byte [] markerBytes = { '*', '!', '*', '@', '*', '#' };
        if(Arrays.equals(sub, markerBytes) == true)
        {
            System.arraycopy(raw, 6, type_bytes, 0, 6);
            type = ByteUtils.bytesToString(type_bytes);
        }

        // A new group stores the image without sorting, since it holds one entry. An existing
        // group gets the image only if no entry has the same file name, and the group is then
        // resorted by name.
        List<OtaImage> images = (List)this.firmwareByKey.get("RMBLE");
        OtaImage ota;
        if (images == null) {
            images = new ArrayList<>();

            ota = new OtaImage();
            ota.setLabel("RMBLE");
            ota.setName(type);
            ota.setVersion(fileName);
            ota.setImageData(raw);
            // The header size is fixed at 256 whether or not the marker was found. A 10,256-byte
            // resource therefore gets a 10,000-byte body.
            ota.setBodySize(raw.length - 256);
            ota.setHeaderSize(256);

            ((List)images).add(ota);
            this.firmwareByKey.put("RMBLE", images);
        } else {
            ota = new OtaImage();
            ota.setLabel("RMBLE");
            ota.setName(type);
            ota.setVersion(fileName);
            ota.setImageData(raw);
            ota.setBodySize(raw.length - 256);
            ota.setHeaderSize(256);

            if (!this.containsEntry(fileName, images)) {
                ((List)images).add(ota);
            }
            // 排序存储
            this.sortFirmware(images);
        }
    }

    /**
     * Parses the embedded header of a firmware binary and adds it to the pool,
     * keyed by the key read from that header.
     */
    public void addBinaryFirmware(int res, String fileName) {
        byte[] img = readRawResource(res);

        // parseHeader returns the offset where the body starts. The header's version text becomes
        // the group key, and its formatted version becomes the name used for sorting and for
        // version checks.
        OtaHeadInfo head = new OtaHeadInfo(img);
        int imageOffset = head.parseHeader();
        String ver = head.getVersionText();
        String name = head.formatVersion();

        List<OtaImage> images = (List)this.firmwareByKey.get(ver);
        OtaImage ota;
        if (images == null) {
            images = new ArrayList<>();

            ota = new OtaImage();
            ota.setLabel(ver);
            ota.setName(name);
            ota.setVersion(fileName);
            ota.setImageData(img);
            // The body is whatever follows the parsed header. For example, a 50,000-byte image
            // with offset 128 gives a body of 49,872 bytes.
            ota.setBodySize(img.length - imageOffset);
            ota.setHeaderSize(imageOffset);

            ((List)images).add(ota);
            this.firmwareByKey.put(ver, images);
        } else {
            ota = new OtaImage();
            ota.setLabel(ver);
            ota.setName(name);
            ota.setVersion(fileName);
            ota.setImageData(img);
            ota.setBodySize(img.length - imageOffset);
            ota.setHeaderSize(imageOffset);

            if (!this.containsEntry(fileName, images)) {
                ((List)images).add(ota);
            }
            // 排序存储
            this.sortFirmware(images);
        }
    }

    /**
     * Returns the name of the first image in the sorted group, or "" for a null key, an unknown
     * key or an empty group.
     */
    public String getFirstVersion(String key) {
        if (key != null) {
            List<OtaImage> list = (List)this.firmwareByKey.get(key);
            if (list != null && list.size() > 0) {
                return list.get(0).getName();
            }
        }

        return "";
    }

    /**
     * A group list is stored only after one image has been added to it, so get(0) finds an entry
     * for any key that is present. Null is returned for a null or unknown key.
     */
    public OtaImage getFirstFirmware(String key) {
        if (key != null) {
            List<OtaImage> list = (List)this.firmwareByKey.get(key);
            if (list != null) {
                return list.get(0);
            }
        }

        return null;
    }

    /**
     * A missing or empty value on either side counts as up to date. Otherwise both values are
     * lowercased, every "v" is removed and the strings are compared character by character. For
     * example, "V1.04" against "v1.06" compares "1.04" with "1.06", which is negative, so the
     * result is false.
     */
    public boolean isVersionAtLeast(String currentVer, String key) {
        if (key == null || currentVer == null || key.isEmpty() || currentVer.isEmpty()) {
            return true;
        }

        String serverV = this.getFirstVersion(key);
        serverV = serverV.toLowerCase();
        currentVer = currentVer.toLowerCase();
        serverV = serverV.replace("v", "");
        currentVer = currentVer.replace("v", "");

        int compareRet = currentVer.compareTo(serverV);
        if (compareRet >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sorts the images by name in descending order.
     */
    public List<OtaImage> sortFirmware(List<OtaImage> listToSort) {
        // Returns 1 when rhs's name sorts after lhs's, so larger names come first: "V2.02" is
        // placed before "V1.04", and index 0 holds the highest name.
        Collections.sort(listToSort, new Comparator<OtaImage>() {

            @Override
            public int compare(OtaImage itemlhs, OtaImage itemrhs) {
                String lhs = itemlhs.getName();
                String rhs = itemrhs.getName();

                if (rhs.compareTo(lhs) > 0) {
                    return 1;
                } else if (rhs.equals(lhs)) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        return listToSort;
    }

    /**
     * Does nothing when the key has no image. Otherwise the MTU is stored on the image before the
     * chosen updater receives it.
     */
    public void startUpdate(String key, int mtu, BleToolDevice device){
        OtaImage ota = this.getFirstFirmware(key);
        if(ota == null){
            return;
        }

        ota.setMtu(mtu);

        if(key.equals("RMBLE")) {
            activeUpdater = drivers.get("RMBLE");
        }
        else if(key.equals("C2200000")) {
            // Any earlier updater stored under "RMBLEBC" is unregistered. A new one bound to the
            // given device then takes its place, both as the active updater and in the map.
            OtaUpdater upgrader = (OtaUpdater) drivers.get("RMBLEBC");
            if (upgrader == null) {
                upgrader = new OtaUpdater(MCSApplication.getInstance().getApplicationContext(), device);
            } else {
                upgrader.unregister();
                upgrader = new OtaUpdater(MCSApplication.getInstance().getApplicationContext(), device);
            }
            activeUpdater = upgrader;
            drivers.put("RMBLEBC", upgrader);
        }
        else{
            // Every key other than "RMBLE" and "C2200000" lands here. Any earlier updater stored
            // under "RMBLEDE" is released and replaced by a new one bound to the given device.
            BleOtaUpdater upgrader = (BleOtaUpdater) drivers.get("RMBLEDE");
            if (upgrader == null) {
                upgrader = new BleOtaUpdater(MCSApplication.getInstance().getApplicationContext(), device);
            } else {
                upgrader.release();
                upgrader = new BleOtaUpdater(MCSApplication.getInstance().getApplicationContext(), device);
            }
            activeUpdater = upgrader;
            drivers.put("RMBLEDE", upgrader);
        }

        if(activeUpdater != null){
            activeUpdater.begin(ota, device);
        }
    }

    /**
     * Must only be called after startUpdate has chosen an updater; before that, activeUpdater is
     * null.
     */
    public void release(){
        // Only signals an error to the chosen updater; activeUpdater keeps its value afterwards.
        activeUpdater.onUpdateError();
    }
}
