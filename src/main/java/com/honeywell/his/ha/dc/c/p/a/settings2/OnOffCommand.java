/*
 * Reuses RadioPowerSetting's query and write handling and changes only how a pending on/off change
 * is reported: one disabled item showing the new and original states as On or Off.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.MCSApplication;

import java.util.List;

public class OnOffCommand extends RadioPowerSetting {

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        // params.get(0) must be a Boolean. itemTags is left empty here, so there is no tag to
        // revert by.
        boolean oldRadioPower = (boolean)params.get(0);
        CalParamItem item = new CalParamItem();
        item.setValue(this.radioPower ? "On" : "Off");
        item.setUnit(oldRadioPower ? "On" : "Off");
        item.setEnabled(false);
        item.setText(MCSApplication.getInstance().getString(R.string.gps_on_off));
        items.add(item);
        return items;
    }

    @Override
    public void setRadioPower(boolean radioPower) {
        super.setRadioPower(radioPower);
    }
}
