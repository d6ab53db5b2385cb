/*
 * Lists the supported instrument families and maps an advertised BLE name to one of them by a
 * case-insensitive prefix match on each entry's common title. Each entry also carries a split
 * regex that separates the serial number from the name, plus icon, alarm-icon and detail-icon
 * resource ids. Most String helpers resolve the name with fromValue and then test the resulting
 * constant against fixed groups, so declaration order decides their results. ModelAliasMap
 * rewrites short new-style prefixes to long-form names.
 */
package com.honeywell.his.ha.dc.ble.command;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public enum DeviceType {

    MICRO_RAE("MicroRAE", "MicroRAE-", "-", R.mipmap.micro_rae, R.mipmap.micro_rae_alarm, R.mipmap.micro_rae_detail),
    AREA_RAE("AreaRAE", "AreaRAE ", "-", R.mipmap.area_rae, R.mipmap.area_rae, R.mipmap.area_rae),
    LAM("RigRat", "RigRat-", "-", R.mipmap.lam, R.mipmap.lam, R.mipmap.lam),
    /**
     * The '+' variants come before the plain ones because a THREEGPID5 name also starts with
     * THREEGPID1's title. In the reverse order it would resolve to THREEGPID1. Their separators
     * escape '+' because split treats them as regex.
     */
    THREEGPID5("MiniRAE Lite +", "MiniRAE Lite +", "MiniRAE Lite \\+-", R.mipmap.mini_rae_lite, R.mipmap.mini_rae_lite, R.mipmap.mini_rae_lite),
    THREEGPID6("MiniRAE 3000 +", "MiniRAE 3000 +", "MiniRAE 3000 \\+-", R.mipmap.mini_rae_3000_plus, R.mipmap.mini_rae_3000_plus, R.mipmap.mini_rae_3000_plus),
    THREEGPID7("ppbRAE 3000 +", "ppbRAE 3000 +", "ppbRAE 3000 \\+-", R.mipmap.ppb_rae_3000, R.mipmap.ppb_rae_3000, R.mipmap.ppb_rae_3000),
    THREEGPID8("UltraRAE 3000 +", "UltraRAE 3000 +", "UltraRAE 3000 \\+-", R.mipmap.ultra_rae_3000_plus, R.mipmap.ultra_rae_3000_plus, R.mipmap.ultra_rae_3000_plus),
    THREEGPID1("MiniRAE Lite", "MiniRAE Lite", "MiniRAE Lite-", R.mipmap.mini_rae_lite, R.mipmap.mini_rae_lite, R.mipmap.mini_rae_lite),
    THREEGPID2("MiniRAE 3000", "MiniRAE 3000", "MiniRAE 3000-", R.mipmap.mini_rae_3000_plus, R.mipmap.mini_rae_3000_plus, R.mipmap.mini_rae_3000_plus),
    THREEGPID3("ppbRAE 3000", "ppbRAE 3000", "ppbRAE 3000-", R.mipmap.ppb_rae_3000, R.mipmap.ppb_rae_3000, R.mipmap.ppb_rae_3000),
    THREEGPID4("UltraRAE 3000", "UltraRAE 3000", "UltraRAE 3000-", R.mipmap.ultra_rae_3000_plus, R.mipmap.ultra_rae_3000_plus, R.mipmap.ultra_rae_3000_plus),
    MULTI_RAE_PRO("MultiRAE Pro", "MultiRAE Pro", "MultiRAE Pro-", R.mipmap.multi_rae_pro, R.mipmap.multi_rae_pro, R.mipmap.multi_rae_pro),
    MULTI_RAE_Benzene("MultiRAE Ben", "MultiRAE Ben", "-", R.mipmap.multi_rae_benzene, R.mipmap.multi_rae_benzene, R.mipmap.multi_rae_benzene),
    MULTI_RAE("MultiRAE Lite", "MultiRAE Lite", "MultiRAE Lite-", R.mipmap.multi_rae_lite, R.mipmap.multi_rae_lite, R.mipmap.multi_rae_lite),

    BW_Ultra("BW-Ultra", "BW Ultra", "BW Ultra-", R.mipmap.bw_ultra, R.mipmap.bw_ultra, R.mipmap.bw_ultra),
    RACCOON_ICON("BW-Icon", "BW-Icon", "BW-Icon-", R.mipmap.bw_icon, R.mipmap.bw_icon, R.mipmap.bw_icon),
    RACCOON_FLEX("BW-Flex", "BW-Flex", "BW-Flex-", R.mipmap.bw_flex, R.mipmap.bw_flex, R.mipmap.bw_flex),
    /**
     * Declared after MULTI_RAE_PRO, MULTI_RAE_Benzene and MULTI_RAE, whose titles all start with
     * this title, so it only catches names that none of those matched.
     */
    MULTI_RAE_("MultiRAE", "MultiRAE","-", R.mipmap.multi_rae_lite, R.mipmap.multi_rae_lite, R.mipmap.multi_rae_lite),
    BW_SOLO("BW-Solo", "BW-Solo", "BW-Solo-", R.mipmap.clydesdale, R.mipmap.clydesdale, R.mipmap.clydesdale),

    /**
     * None of these short prefixes is a prefix of another ("MRL-" does not prefix "MRLD-"), so
     * their order among themselves does not change matching.
     */
    MultiRAE_LITE_NEW1("MRL-", "MRL-", "MRL-", R.mipmap.multi_rae_lite, R.mipmap.multi_rae_lite, R.mipmap.multi_rae_lite),
    MultiRAE_LITE_NEW2("MRLD-", "MRLD-", "MRLD-", R.mipmap.multi_rae_lite, R.mipmap.multi_rae_lite, R.mipmap.multi_rae_lite),
    MULTI_RAE_PRO_NEW("MRP-", "MRP-", "MRP-", R.mipmap.multi_rae_pro, R.mipmap.multi_rae_pro, R.mipmap.multi_rae_pro),
    MULTI_RAE_NEW("MR-", "MR-", "MR-", R.mipmap.multi_rae_lite, R.mipmap.multi_rae_lite, R.mipmap.multi_rae_lite),
    MULTI_RAE_BENZENE_NEW("MRB-", "MRB-", "MRB-", R.mipmap.multi_rae_benzene, R.mipmap.multi_rae_benzene, R.mipmap.multi_rae_benzene),
    MULTIRAE_MARINE("MRM-","MRM-","MRM-",R.mipmap.multi_rae_lite, R.mipmap.multi_rae_lite, R.mipmap.multi_rae_lite),
    MULTIRAE_ECO("MRE-","MRE-","MRE-",R.mipmap.multi_rae_lite, R.mipmap.multi_rae_lite, R.mipmap.multi_rae_lite),
    MULTIRAE_IAQ("MRI-","MRI-","MRI-",R.mipmap.multi_rae_lite, R.mipmap.multi_rae_lite, R.mipmap.multi_rae_lite),
    /**
     * Uses the one-argument constructor, so its title and separator are null and its icon ids stay
     * 0.
     */
    UNKNOWN("Unknown"),;

    private String mValue;
    private String mCommonTitle;
    /**
     * This regex is passed to String.split. With its backslashes removed, it is the literal text
     * that is searched for in the name.
     */
    private String mSeparateString;
    private int mIconID = 0;
    private int mAlarmIconID = 0;
    private int mDetailIconID = 0;

    DeviceType(String value, String commonTitle, String separateString, int iconID, int alarmIconID, int detailIconID) {
        mValue = value;
        mCommonTitle = commonTitle;
        mSeparateString = separateString;
        mIconID = iconID;
        mAlarmIconID = alarmIconID;
        mDetailIconID = detailIconID;
    }

    DeviceType(String value) {
        mValue = value;
    }

    /**
     * Scans values() in declaration order and lowercases both sides at each step. It returns
     * UNKNOWN for null or empty input, and also on reaching UNKNOWN, which is declared last, so
     * UNKNOWN's null title is never lowercased. Example: "mrp-0042" fails every earlier title and
     * matches "MRP-", giving MULTI_RAE_PRO_NEW.
     */
    public static DeviceType fromValue(String v) {
        if (StringUtil.isEmpty(v)) {
            return UNKNOWN;
        }
        for (DeviceType c : DeviceType.values()) {
            if (UNKNOWN.equals(c)) {
                return UNKNOWN;
            }
            if (v.toLowerCase().startsWith(c.mCommonTitle.toLowerCase())) {
                return c;
            }
        }
        return UNKNOWN;
    }

    public int getAlarmIconID() {
        return mAlarmIconID;
    }

    public String getCommonTitle() {
        return mCommonTitle;
    }

    public int getDetailIconID() {
        return mDetailIconID;
    }

    public String getDeviceModel() {
        return mValue;
    }

    public int getIconID() {
        return mIconID;
    }

    public String getSeparateString() {
        return mSeparateString;
    }

    public String getValue() {
        return mValue;
    }

    public static boolean deviceSupportMeasurement(String model) {
        return deviceSupportMeasurement(fromValue(model));
    }

    public static boolean isLAM(String deviceName) {
        return isLAM(fromValue(deviceName));
    }


    public static boolean isRaccoonFlex(String deviceName) {
        return isRaccoonFlex(fromValue(deviceName));
    }

    public static boolean isRaccoonIcon(String deviceName) {
        return isRaccoonIcon(fromValue(deviceName));
    }

    /**
     * False for unresolved names, the MultiRAE family, LAM and AreaRAE. Every other resolved type,
     * including BW_Ultra, returns true.
     */
    public static boolean supportUploadDatalog(String deviceName) {
        DeviceType type = fromValue(deviceName);
        return !(type == UNKNOWN || DeviceType.isMultiRAE(type) || DeviceType.isLAM(type) || DeviceType.isAreaRAE(type));
    }


    /**
     * Unlike most checks here, this is a case-sensitive substring test on the raw name, not a
     * fromValue lookup.
     */
    public static boolean isSupportSpecificMode(String deviceName) {
        return deviceName != null && deviceName.contains("UltraRAE");
    }

    public boolean isIcapDevice() {
        return this == RACCOON_ICON || this == RACCOON_FLEX;
    }

    /**
     * Gives the same result as the instance method for the resolved type: true only for
     * RACCOON_ICON and RACCOON_FLEX.
     */
    public static boolean isIcapDevice(String deviceName) {
        return isRaccoon(fromValue(deviceName));
    }

    public static boolean isMultiRAELite(String deviceName) {
        return isMultiRAELite(fromValue(deviceName));
    }

    /**
     * Looks up the matched entry's common title in ModelAliasMap and replaces every occurrence of
     * that title in the name. Example: "MRP-1234" gives the key "MRP-", which is swapped for its
     * alias while "1234" is kept. Names with no alias come back unchanged, including unresolved
     * ones, whose null key HashMap simply does not find.
     */
    public static String transferMultiRAEModelName(String oldModelName) {
        String key = fromValue(oldModelName).getCommonTitle();
        String value = DeviceType.ModelAliasMap.aliases.get(key);
        if (null != value) {
            return oldModelName.replace(key, value);
        }
        return oldModelName;
    }

    public static boolean is3GPID(String modelName) {
        return is3GPID(fromValue(modelName));
    }

    public static boolean isMultiRAE(String modelName) {
        return isMultiRAE(fromValue(modelName));
    }

    /**
     * Case-insensitive substring match against the eight THREEGPID values, so the model text may
     * appear anywhere in the name. is3GPID(String) instead requires it as a prefix.
     */
    public static boolean isThreeGPIDDevice(String modelName) {
        if (modelName == null)
            return false;
        return modelName.toLowerCase().contains(THREEGPID1.getValue().toLowerCase())
                || modelName.toLowerCase().contains(THREEGPID2.getValue().toLowerCase())
                || modelName.toLowerCase().contains(THREEGPID3.getValue().toLowerCase())
                || modelName.toLowerCase().contains(THREEGPID4.getValue().toLowerCase())
                || modelName.toLowerCase().contains(THREEGPID5.getValue().toLowerCase())
                || modelName.toLowerCase().contains(THREEGPID6.getValue().toLowerCase())
                || modelName.toLowerCase().contains(THREEGPID7.getValue().toLowerCase())
                || modelName.toLowerCase().contains(THREEGPID8.getValue().toLowerCase());

    }

    public static boolean isMicroRAE(String deviceName) {
        return fromValue(deviceName) == MICRO_RAE;
    }

    /**
     * Any resolved type except BW_Ultra counts as valid.
     */
    public static boolean isValidDevice(String deviceName) {
        return (fromValue(deviceName) != UNKNOWN) && (fromValue(deviceName) != BW_Ultra);
    }

    public static boolean isAreaRAE(String deviceName) {
        return isAreaRAE(fromValue(deviceName));
    }

    public static boolean isBWSolo(String deviceName) {
        return fromValue(deviceName) == BW_SOLO;
    }

    public static boolean isBWUltra(String deviceName) {
        return fromValue(deviceName) == BW_Ultra;
    }

    public static boolean isDeviceNeedPassword(String deviceName) {
        return isLAM(deviceName);
    }

    /**
     * Applies the same split rule as BaseDevice.getFromModelName, but returns "" wherever that
     * method would leave the serial unchanged. Example: "MRP-1234" splits on "MRP-" into ["",
     * "1234"] and returns "1234".
     */
    public static String getSerialNum(String deviceName) {
        if (StringUtil.isEmpty(deviceName)){
            return "";
        }
        DeviceType mDeviceClass = fromValue(deviceName);
        if (mDeviceClass != DeviceType.UNKNOWN && deviceName.contains(mDeviceClass.getSeparateString().replace("\\", ""))) {
            String[] array = deviceName.split(mDeviceClass.getSeparateString());
            if (array.length > 1) {
                return array[1];
            } else if (array.length == 1) {
                return array[0];
            }
        }
        return "";
    }

    /**
     * True for LAM, the 3GPID group and the MultiRAE family.
     */
    public static boolean pinIsFromDevice(String deviceName) {
        return isLAM(deviceName) || is3GPID(deviceName) || isMultiRAE(deviceName);
    }

    public static boolean isLAM(DeviceType model) {
        return model == LAM;
    }

    public static boolean isRaccoonFlex(DeviceType model) {
        return model == RACCOON_FLEX;
    }

    public static boolean isRaccoonIcon(DeviceType model) {
        return model == RACCOON_ICON;
    }

    public static boolean isRaccoon(String deviceName) {
        return isRaccoon(fromValue(deviceName));
    }

    public static boolean isRaccoon(DeviceType model) {
        return model == RACCOON_ICON || model == RACCOON_FLEX;

    }

    /**
     * Covers the long-title MultiRAE entries and all short-prefix ones, twelve constants in total.
     */
    public static boolean isMultiRAE(DeviceType model) {
        return model == MULTI_RAE || model == MULTI_RAE_PRO || model == MULTI_RAE_
                || model == MULTI_RAE_Benzene|| model == MultiRAE_LITE_NEW1
                || model == MultiRAE_LITE_NEW2 || model == MULTI_RAE_PRO_NEW
                || model == MULTI_RAE_NEW || model == MULTI_RAE_BENZENE_NEW
                || model == MULTIRAE_MARINE || model == MULTIRAE_ECO
                || model == MULTIRAE_IAQ;
    }

    public static boolean is3GPID(DeviceType model) {
        return model == THREEGPID1 || model == THREEGPID2 ||
                model == THREEGPID3 || model == THREEGPID4 ||
                model == THREEGPID5 || model == THREEGPID6 ||
                model == THREEGPID7 || model == THREEGPID8;
    }

    public static boolean deviceSupportMeasurement(DeviceType model) {
        return isMultiRAE(model) || is3GPID(model);
    }

    /**
     * Only MULTI_RAE_, MULTI_RAE_PRO and their short-prefix counterparts qualify. Lite, Benzene,
     * Marine, Eco and IAQ do not.
     */
    public static boolean isMultiRAEWhichNeedGetTubeEnableStatus(String deviceName) {
        DeviceType deviceType=fromValue(deviceName);
        return deviceType==MULTI_RAE_|| deviceType==MULTI_RAE_PRO || deviceType==MULTI_RAE_NEW || deviceType==MULTI_RAE_PRO_NEW  ;
    }

    public static boolean isAreaRAE(DeviceType model) {
        return model == AREA_RAE;
    }

    /**
     * Lite covers the long title and both the MRL- and MRLD- prefixes.
     */
    public static boolean isMultiRAELite(DeviceType model) {
        return model == MULTI_RAE || model == MultiRAE_LITE_NEW1
                || model == MultiRAE_LITE_NEW2;
    }

    // Maps short model prefixes to their full MultiRAE display prefixes
    public static class ModelAliasMap {
        /**
         * Keys equal the common titles of the short-prefix entries, which
         * transferMultiRAEModelName looks up. MRL- and MRLD- share one value.
         */
        private static Map<String, String> aliases = new HashMap<>();

        static {
            aliases.put("MRL-", "MultiRAE Lite-");
            aliases.put("MRLD-", "MultiRAE Lite-");
            aliases.put("MRP-", "MultiRAE Pro-");
            aliases.put("MR-", "MultiRAE-");
            aliases.put("MRB-","MultiRAE Benzene-");
            aliases.put("MRM-","MultiRAE Marine-");
            aliases.put("MRE-","MultiRAE Eco-");
            aliases.put("MRI-","MultiRAE IAQ-");
        }
    }

    /**
     * Returns the matched common title, e.g. "MRP-" for "MRP-1234", or "" for empty or unresolved
     * names.
     */
    public static String getShowInfoDeviceName(String deviceName) {
        if(StringUtil.isEmpty(deviceName)) {
            return "";
        }

        DeviceType mDeviceClass = fromValue(deviceName);
        if (mDeviceClass != DeviceType.UNKNOWN) {
            return mDeviceClass.getCommonTitle();
        }
        return "";
    }

}
