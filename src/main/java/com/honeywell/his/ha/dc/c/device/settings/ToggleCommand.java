/*
 * Builds the single confirmation row for an on/off power toggle. Its value comes from the
 * inherited powerOn flag and its unit from the Boolean first entry of params, under the toggle
 * label. No itemTags entry is added.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.device.command.CalParamItem;

import java.util.List;

public class ToggleCommand extends RadioPowerCommand {

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        boolean setPowerOn = (boolean)params.get(0);

        CalParamItem item = new CalParamItem();
        item.setValue(powerOn ? "On" : "Off");
        item.setUnit(setPowerOn ? "On" : "Off");
        item.setEnabled(false);
        item.setText(MCSApplication.getInstance().getString(R.string.toggle));
        items.add(item);
        return items;
    }
}
