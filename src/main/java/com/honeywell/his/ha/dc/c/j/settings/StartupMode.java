/*
 * Maps the startup mode between a string key, a byte value and a localized display name. Lookups
 * by key or by byte return UNKNOWN for anything other than NORMAL or FAST.
 */
package com.honeywell.his.ha.dc.c.j.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.StringUtil;

public enum StartupMode
{
	/**
	 * The getString calls run when the enum class initializes, so the display names are fixed at
	 * first use, and the application instance must already exist then.
	 */
	NORMAL(
		"0"
		, MCSApplication.getInstance().getString(R.string.dc_settings_normal)
			, (byte) 0), FAST(
				"1"
				, MCSApplication.getInstance().getString(R.string.dc_settings_fast)
					, (byte) 1), UNKNOWN(
						"-1"
						, ""
							, (byte) -1),;

	private String mKey;
	private String mDispName;
	private byte mValue;

	StartupMode(String key, String dispName, byte value) {
		this.mKey = key;
		this.mDispName = dispName;
		this.mValue = value;
	}

	public static StartupMode fromKey(String key) {
		// Keys that StringUtil.isEmpty accepts return UNKNOWN without scanning.
		if (StringUtil.isEmpty(key)) {
			return UNKNOWN;
		}
		StartupMode[] values = StartupMode.values();
		for (int i = 0; i < values.length; i++) {
			StartupMode item = values[i];
			if (item.getKey().equals(key)) {
				return item;
			}
		}
		return UNKNOWN;
	}

	public static StartupMode fromValue(byte value) {
		StartupMode[] values = StartupMode.values();
		for (int i = 0; i < values.length; i++) {
			StartupMode item = values[i];
			// fromValue((byte) 0) yields NORMAL, and an unmatched byte such as 5 ends at UNKNOWN.
			if (item.getByteValue().byteValue() == value) {
				return item;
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
