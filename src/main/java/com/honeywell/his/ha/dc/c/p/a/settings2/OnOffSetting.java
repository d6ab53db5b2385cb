/*
 * Presents the inherited radio power flag as On/Off. getChangedItems lists one item only when the
 * pending flag differs from the baseline at params index 0, and it adds no tag. Setting the flag
 * is left entirely to the parent class.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.device.command.CalParamItem;

import java.util.List;

public class OnOffSetting extends RadioPowerSetting {

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        boolean oldValue = (boolean) params.get(0);
        // A read must already have filled params before this comparison runs.
        boolean radioPower = this.radioPower;
        if (oldValue != radioPower) {
            CalParamItem item = new CalParamItem();
            item.setValue(radioPower ? "On" : "Off");
            item.setUnit(oldValue ? "On" : "Off");
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.on_title));
            items.add(item);
        }
        return items;
    }


    @Override
    public void setRadioPower(boolean radioPower) {
        super.setRadioPower(radioPower);
    }
}
