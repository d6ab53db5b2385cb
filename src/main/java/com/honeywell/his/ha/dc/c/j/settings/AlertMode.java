/*
 * Maps alert output combinations among three forms: a string key, a localized display name and a
 * byte value. fromKey and fromValue scan the constants in declaration order and fall back to
 * UNKNOWN when nothing matches, so callers never get null back.
 */
package com.honeywell.his.ha.dc.c.j.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.StringUtil;

public enum AlertMode {
    /**
     * Display names are read once, when the enum class first loads, through
     * MCSApplication.getInstance(), so the application must be available by then and the text
     * stays in the locale active at that moment.
     */
    ALL_ON("0", MCSApplication.getInstance().getString(R.string.all_on), (byte) 0),
    LIGHT_ONLY("1", MCSApplication.getInstance().getString(R.string.light_only), (byte) 1),
    VIBRATOR_ONLY("2", MCSApplication.getInstance().getString(R.string.vibrator_only), (byte) 2),
    BUZZER_ONLY("3", MCSApplication.getInstance().getString(R.string.buzzer_only), (byte) 3),

    BUZZER_AND_LIGHT("4", MCSApplication.getInstance().getString(R.string.buzzer_and_light), (byte) 4),
    BUZZER_AND_VIBRATOR("5", MCSApplication.getInstance().getString(R.string.buzzer_and_vibrator), (byte) 5),
    VIBRATOR_AND_LIGHT("6", MCSApplication.getInstance().getString(R.string.vibrator_and_light), (byte) 6),

    ALL_OFF("7", MCSApplication.getInstance().getString(R.string.all_off), (byte) 7),
    /**
     * Sentinel that both lookups return on no match; its own key "-1" and byte -1 also resolve to
     * it.
     */
    UNKNOWN("-1", "", (byte) -1);

    private String mKey;
    private String mDispName;
    private byte mValue;

    AlertMode(String key, String dispName, byte value) {
        this.mKey = key;
        this.mDispName = dispName;
        this.mValue = value;
    }

    public static AlertMode fromKey(String key) {
        AlertMode item = UNKNOWN;
        if (StringUtil.isEmpty(key)) {
            return item;
        }

        for (AlertMode e : AlertMode.values()) {
            if (e.getKey().equals(key)) {
                item = e;
                break;
            }
        }

        return item;
    }

    public static AlertMode fromValue(byte value) {
        AlertMode item = UNKNOWN;

        for (AlertMode i : AlertMode.values()) {
            // getByteValue() returns a boxed Byte, which unboxes here so the comparison is
            // numeric; for example (byte) 5 yields BUZZER_AND_VIBRATOR and (byte) 9 yields
            // UNKNOWN.
            if (i.getByteValue() == value) {
                item = i;
                break;
            }
        }

        return item;
    }

    public String getDispName() {
        return mDispName;
    }

    public String getKey() {
        return this.mKey;
    }

    public Object getValue() {
        return getByteValue();
    }

    public Byte getByteValue() {
        return this.mValue;
    }
}
