package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.device.command.CalParamItem;

import java.util.List;

/**
 * The type Alternative on off setting.
 */
public class AltOnOffSetting extends RadioPowerCommand {
    /**
     * Gets the changed items.
     *
     * @return the list
     */
    @Override
    public List<CalParamItem> getChangedItems() {
        // Always returns one item comparing powerOn with the baseline in params at index 0.
        // itemTags stays empty.
        items.clear();
        itemTags.clear();

        boolean cmdParam = (boolean) params.get(0);
        CalParamItem item = new CalParamItem();
        String value = powerOn ? "On" : "Off";
        String unit = cmdParam ? "On" : "Off";
        item.setValue(value);
        item.setUnit(unit);
        item.setEnabled(false);
        item.setText(MCSApplication.getInstance().getString(R.string.AMC_002_33));
        items.add(item);
        return items;
    }

    /**
     * Sets power on.
     *
     * @param powerOn the power on
     */
    @Override
    public void setPowerOn(boolean powerOn) {
        // Delegates unchanged to the parent.
        super.setPowerOn(powerOn);
    }
}
