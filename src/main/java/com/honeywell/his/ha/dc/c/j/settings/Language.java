/*
 * Maps the device's numeric language codes to localized display names, keeping each code both as a
 * string key and as a byte value. fromKey resolves a string key and fromValue resolves a byte, and
 * each returns UNKNOWN when nothing matches. getValue returns the byte boxed as an Object. The
 * display names are read from the application's string resources once, when the enum is first
 * initialized, so they stay in whatever language was in effect at that moment.
 */
package com.honeywell.his.ha.dc.c.j.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.StringUtil;

public enum Language {
    /**
     * The key string and the byte always carry the same number, for example "4" and 4 for CHINESE.
     */
    ENGLISH("0", MCSApplication.getInstance().getString(R.string.language_english), (byte) 0),
    SPANISH("1", MCSApplication.getInstance().getString(R.string.language_spanish), (byte) 1),
    FRENCH("2", MCSApplication.getInstance().getString(R.string.language_french), (byte) 2),
    GERMAN("3", MCSApplication.getInstance().getString(R.string.language_german), (byte) 3),
    CHINESE("4", MCSApplication.getInstance().getString(R.string.language_chinese), (byte) 4),
    ITALIAN("5", MCSApplication.getInstance().getString(R.string.language_italian), (byte) 5),
    RUSSIAN("6", MCSApplication.getInstance().getString(R.string.language_russian), (byte) 6),
    PORTUGUESE("7", MCSApplication.getInstance().getString(R.string.language_portuguese), (byte) 7),
    KOREAN("8", MCSApplication.getInstance().getString(R.string.language_korean), (byte) 8),
    DUTCH("9", MCSApplication.getInstance().getString(R.string.language_dutch), (byte) 9),
    JAPANESE("10", MCSApplication.getInstance().getString(R.string.language_japanese), (byte) 10),
    ARABIC("11", MCSApplication.getInstance().getString(R.string.language_arabic), (byte) 11),
    SWEDISH("12", MCSApplication.getInstance().getString(R.string.language_swedish), (byte) 12),
    NORWEGIAN("13", MCSApplication.getInstance().getString(R.string.language_norwegian), (byte) 13),
    DANISH("14", MCSApplication.getInstance().getString(R.string.language_danish), (byte) 14),
    INDONESIAN("15", MCSApplication.getInstance().getString(R.string.language_indonesian), (byte) 15),
    POLISH("16", MCSApplication.getInstance().getString(R.string.language_polish), (byte) 16),
    CZECH("17", MCSApplication.getInstance().getString(R.string.language_czech), (byte) 17),
    TURKISH("18", MCSApplication.getInstance().getString(R.string.language_turkish), (byte) 18),
    /**
     * Code -1 with an empty display name; fromValue((byte) -1) returns this constant itself.
     */
    UNKNOWN("-1", "", (byte) -1);


    private String mKey;
    private String mDispName;
    private byte mValue;

    Language(String key, String dispName, byte value) {
        mKey = key;
        mDispName = dispName;
        mValue = value;
    }

    public static Language fromKey(String key) {
        // Null or empty keys return UNKNOWN at once, without scanning.
        if (StringUtil.isEmpty(key)) {
            return UNKNOWN;
        }

        Language[] resArr = values();
        for (int i = 0; i < resArr.length; ++i) {
            if (resArr[i].getKey().equals(key)) {
                return resArr[i];
            }
        }

        return UNKNOWN;
    }

    public static Language fromValue(byte value) {
        Language[] resArr = values();
        for (int i = 0; i < resArr.length; ++i) {
            // The Byte is unboxed here, so the comparison is numeric: fromValue((byte) 4) returns
            // CHINESE, and any byte above 18 falls through to UNKNOWN.
            if (resArr[i].getByteValue() == value) {
                return resArr[i];
            }
        }

        return UNKNOWN;
    }

    public String getDispName() {
        return mDispName;
    }

    public String getKey() {
        return mKey;
    }

    public Object getValue() {
        return getByteValue();
    }

    public Byte getByteValue() {
        return mValue;
    }
}
