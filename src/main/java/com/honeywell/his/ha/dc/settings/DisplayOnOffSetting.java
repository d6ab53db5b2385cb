/*
 * Reuses RadioPowerSetting's handling and changes only the change list, which becomes one display
 * row for the display on/off state.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.device.command.CalParamItem;

import java.util.List;

public class DisplayOnOffSetting extends RadioPowerSetting {

    @Override
    public List<CalParamItem> getChangedItems() {
        // Always returns exactly one row, with no itemTags, whether or not the states differ. The
        // local state is the value and the device state from params is the unit, both as fixed
        // On/Off text.
        items.clear();
        itemTags.clear();
        boolean deviceEnabled = (Boolean) params.get(0);
        CalParamItem item = new CalParamItem();
        String text = enabled ? "On" : "Off";
        String unit = deviceEnabled ? "On" : "Off";
        item.setValue(text);
        item.setUnit(unit);
        item.setText(MCSApplication.getInstance().getString(R.string.display_onoff));
        item.setEnabled(false);
        items.add(item);
        return items;
    }
}
