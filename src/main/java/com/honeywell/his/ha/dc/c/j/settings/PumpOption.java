/*
 * Maps the pump setting between a string key, a byte value and a localized display name. UNKNOWN
 * is the fallback for any key or byte that matches neither HIGH nor LOW.
 */
package com.honeywell.his.ha.dc.c.j.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.StringUtil;

public enum PumpOption
{
	/**
	 * Display names are fetched through the application instance while the enum class initializes,
	 * so they are resolved once, and the application must exist before first use.
	 */
	HIGH(
		"0",
		MCSApplication.getInstance()
			.getString(R.string.dc_settings_high),
		(byte) 0),
	LOW(
		"1",
		MCSApplication.getInstance()
			.getString(R.string.dc_settings_low),
		(byte) 1),
	UNKNOWN(
		"-1",
		"",
		(byte) -1),;

	private String mKey;
	private String mDispName;
	private byte mValue;

	PumpOption(String key, String dispName, byte value) {
		this.mKey = key;
		this.mDispName = dispName;
		this.mValue = value;
	}

	public static PumpOption fromKey(String key) {
		if (StringUtil.isEmpty(key)) {
			return UNKNOWN;
		}
		PumpOption[] values = PumpOption.values();
		for (int i = 0; i < values.length; i++) {
			PumpOption item = values[i];
			if (item.getKey().equals(key)) {
				return item;
			}
		}
		return UNKNOWN;
	}

	public static PumpOption fromValue(byte value) {
		PumpOption[] values = PumpOption.values();
		for (int i = 0; i < values.length; i++) {
			PumpOption item = values[i];
			// fromValue((byte) 1) yields LOW; -1 matches UNKNOWN directly, and any other byte
			// falls through to it as well.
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
