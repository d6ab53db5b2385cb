/*
 * Reuses everything from RadioPowerSetting except the changed-items row, which shows On or Off for
 * the local flag against the device flag under the on-and-off label; setEnabled only delegates to
 * the parent.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.device.command.CalParamItem;

import java.util.List;

public class OnOffSetting extends RadioPowerSetting {
    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        // params index 0 must hold a Boolean from an earlier reply.
        boolean deviceEnabled = (Boolean) params.get(0);
        CalParamItem item = new CalParamItem();
        item.setValue(enabled?"On":"Off");
        item.setUnit(!deviceEnabled?"Off":"On");
        item.setEnabled(false);
        item.setText(MCSApplication.getInstance().getString(R.string.common_on_and_off));

        items.add(item);

        return items;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
}
