/*
 * Shows a single on/off setting as one change row, built from the inherited enabled flag and the
 * device value held in params.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;

import java.util.List;

public class ToggleSettingCommand extends RadioPowerSetting {

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        boolean deviceEnabled = (boolean) params.get(0);
        // One row is returned whether or not the value changed. Its unit shows the device state,
        // editing is turned off, and no itemTags entry is added.
        CalParamItem item = new CalParamItem();
        item.setValue(enabled ? "On" : "Off");
        item.setUnit(deviceEnabled == false ? "Off" : "On");
        item.setEnabled(false);
        item.setText(MCSApplication.getInstance().getString(
                R.string.new_parameter_time_zone_adjustment_mode));
        items.add(item);
        return items;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
    }
}
