/*
 * Holds contact and account details for a profile, together with a nested Settings2 object and a
 * display name. The display name is never set directly: buildDisplayName writes it from up to
 * three parts. Settings2 keeps only an enabled flag and a label.
 */
package com.honeywell.his.ha.dc.auth.profile;

import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A product info.
 */
public class ProductInfo {

    /**
     * Company
     */
    private String company;

    /**
     * Product Display name
     */
    private String displayName;

    /**
     * Department
     */
    private String department;

    /**
     * Mobile phone
     */
    private String mobilePhone;

    /**
     * E-mail address
     */
    private String email;

    /**
     * Phone
     */
    private String phone;

    /**
     * The setting informaiton of the device.
     */
    private Settings2 settings;

    /**
     * Account name.
     */
    private String accountName;

    /**
     * Of the flags passed to configure, only active is stored. isAvailable and isVisible return
     * true whatever configure received.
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

        /**
         * Returns the active value from the last configure call, and false until configure has
         * been called.
         */
        public boolean getEnabled() {
            return enabled;
        }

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

        public void configure(boolean available, boolean active, boolean spotMeasurement,
                              boolean reviewData, boolean other) {
            // The available, spotMeasurement, reviewData and other arguments are accepted here but
            // not recorded anywhere.
            this.enabled = active;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    public String getCompany() {
        return company;
    }

    public String getDepartment() {
        return department;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getPhone() {
        return phone;
    }

    public Settings2 getSettings() {
        return settings;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setReserved(String reserved) {
        return;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSettings(Settings2 settings) {
        this.settings = settings;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Builds displayName from the non-empty parts in the order name, version, sub-version, with
     * one space after each part. The result therefore keeps a trailing space: ("Pro", "2", "")
     * gives "Pro 2 ".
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
        // When every part is empty, no text is appended, the builder stays at length zero and
        // displayName becomes "".
        if (sb.length() > 0) {
            this.displayName = sb.toString();
        } else {
            this.displayName = "";
        }
    }

    public void setDepartment(String department) {
        this.department = department;
    }

}
