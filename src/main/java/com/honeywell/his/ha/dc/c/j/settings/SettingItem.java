/*
 * Holds a row label, which defaults to the error-description string unless the three-argument
 * constructor supplies one, plus static row and offset counters shared by all instances.
 */
package com.honeywell.his.ha.dc.c.j.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;

public class SettingItem {
	
	private String label = MCSApplication.getInstance().getString(R.string.error_description);
	
	public String getLabel() {
		return label;
	}
	
	public SettingItem(int index, int value, String label) {
		
		this.label = label;
		
	}

    public SettingItem(int index, int value) {
    }

	public static int baseIndex = 0;
	public static int numberOfRows = 1;
	public static int offset = 0;
	public static int repeatCount = 1;
	
}
