/*
 * Builds a single on/off item on every call from the inherited radioPower field against the
 * Boolean baseline at params index 0, whether or not they differ. It uses the OTA active label as
 * its text.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.device.command.CalParamItem;

import java.util.List;

public class OnOffStatus extends RadioPowerSetting {

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        boolean oldRadioPower = (Boolean) params.get(0);

        CalParamItem changedItem = new CalParamItem();
        changedItem.setValue(radioPower ? "On" : "Off");
        changedItem.setUnit(!oldRadioPower ? "Off" : "On");
        changedItem.setEnabled(false);
        changedItem.setText(MCSApplication.getInstance().getString(R.string.cal_settings_otaactive));
        items.add(changedItem);

        return items;
    }
}
