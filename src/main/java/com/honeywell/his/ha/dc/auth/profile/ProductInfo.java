package com.honeywell.his.ha.dc.auth.profile;

import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A product info.
 */
public class ProductInfo {

    /**
     * Product code
     */
    private String productCode;

    /**
     * Product Display name
     */
    private String displayName;

    /**
     * Product Description
     */
    private String description;

    /**
     * Software Version
     */
    private String softwareVersion;

    /**
     * Hardware Version
     */
    private String hardwareVersion;

    /**
     * Upgrade Software image definition File name
     */
    private String fileName;

    /**
     * The setting informaiton of the device.
     */
    private Settings2 settings;

    /**
     * Device name.
     */
    private String name;

    /**
     * Holds only an enabled flag and a label; the TYPE_ constants are not read by any code in this
     * class.
     */
    public static class Settings2 {
        // 基础级设备
        public static int TYPE_BASIC = 1;
        // 高级设备
        public static int TYPE_ADVANCED = 3;
        // 完整设备
        public static int TYPE_FULL = 4;

        // 是否启用
        private boolean enabled = false;
        private String label;

        public boolean getEnabled() {
            return enabled;
        }

        /**
         * Always returns true, whatever configure was given.
         */
        public boolean isAvailable() {
            // 此项暂时不处理
            return true;
        }

        public boolean isVisible() {
            // 此项暂时不处理
            return true;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Only the active argument is stored, as the enabled flag. The other four arguments have
         * no effect.
         */
        public void configure(boolean available, boolean active, boolean spotMeasurement,
                              boolean reviewData, boolean other) {
            this.enabled = active;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    public String getProductCode() {
        return productCode;
    }

    public String getDescription() {
        return description;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getFileName() {
        return fileName;
    }

    public Settings2 getSettings() {
        return settings;
    }

    public String getName() {
        return name;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setReserved(String reserved) {
        return;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSettings(Settings2 settings) {
        this.settings = settings;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    /**
     * Joins the non-empty parts in order, each followed by one space, so a non-empty result keeps
     * a trailing space. For example ("RM", "V1", "02") gives "RM V1 02 ", and ("RM", null, "")
     * gives "RM ".
     */
    public void buildDisplayName(String partOcName, String partOcVer, String partOcSubVer) {
        List<String> list = new ArrayList<>();
        if (!StringUtil.isEmpty(partOcName)) {
            list.add(partOcName);
        }
        if (!StringUtil.isEmpty(partOcVer)) {
            list.add(partOcVer);
        }
        if (!StringUtil.isEmpty(partOcSubVer)) {
            list.add(partOcSubVer);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); ++i) {
            sb.append(list.get(i));
            sb.append(" ");
        }
        // The builder is empty only when all three parts are null or empty; the display name is
        // then "", never null.
        if (sb.length() > 0) {
            this.displayName = sb.toString();
        } else {
            this.displayName = "";
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
