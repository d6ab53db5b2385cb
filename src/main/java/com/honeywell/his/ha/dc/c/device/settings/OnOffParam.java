/*
 * Adds a change listing and explicit on and off switches to RadioPowerCommand. It uses the
 * inherited powerOn field as the pending state and a Boolean in params as the baseline.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.device.command.CalParamItem;

import java.util.List;

public class OnOffParam extends RadioPowerCommand{
	@Override
	public List<CalParamItem> getChangedItems() {
		items.clear();
		itemTags.clear();

		// This local shadows the field: the baseline goes into the unit, and this.powerOn goes
		// into the value.
		boolean powerOn = (Boolean) params.get(0);

		CalParamItem deviceSetting = new CalParamItem();
		deviceSetting.setValue(this.powerOn ? "On" : "Off");
		deviceSetting.setUnit(!powerOn ? "Off" : "On");
		deviceSetting.setEnabled(false);
		deviceSetting.setText(MCSApplication.getInstance().getString(R.string.text_on_off));
		items.add(deviceSetting);

		return items;
	}

	@Override
	public void setPowerOn(boolean on) {
		super.setPowerOn(on);
	}

	public boolean isOn() {
		// Returns the baseline from params, not the pending powerOn value.
		return (Boolean)params.get(0);
	}

	public void turnOff() {
		// Marks the command changed even if the power was already off.
		this.powerOn = false;
		changed = true;
	}

	public void turnOn() {
		this.powerOn = true;
		changed = true;
	}
}
