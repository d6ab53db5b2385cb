/*
 * Reuses RadioPowerSetting and changes only how a pending change is shown: one item on every call,
 * with the current on/off state as value and the baseline at params index 0 as unit, under the
 * radio power label. setRadioPower is overridden only to call the parent.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.device.command.CalParamItem;

import java.util.List;

public class OnOffOption extends RadioPowerSetting {

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        boolean oldRadioPower = (Boolean) params.get(0);

        CalParamItem changedItem = new CalParamItem();
        changedItem.setValue(radioPower ? "On" : "Off");
        changedItem.setUnit(!oldRadioPower ? "Off" : "On");
        changedItem.setEnabled(false);
        changedItem.setText(MCSApplication.getInstance().getString(R.string.cal_settings_radio_power));
        items.add(changedItem);

        return items;
    }

    @Override
    public void setRadioPower(boolean radioPower) {
        super.setRadioPower(radioPower);
    }
}
