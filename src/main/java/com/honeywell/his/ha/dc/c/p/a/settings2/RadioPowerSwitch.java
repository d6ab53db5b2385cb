/*
 * Radio power switch that always lists itself as one changed item, showing the new and stored
 * state as On or Off. It also lets callers force the radio on or off.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.device.command.CalParamItem;

import java.util.List;

public class RadioPowerSwitch extends RadioPowerSetting{
    @Override
    public List<CalParamItem> getChangedItems(){
        items.clear();
        itemTags.clear();

        // The stored value goes in the unit field, so the row shows new against old even when they
        // match.
        boolean oldValue = (boolean) params.get(0);
        CalParamItem item = new CalParamItem();
        item.setValue(radioPower?"On":"Off");
        item.setUnit(oldValue?"On":"Off");
        item.setEnabled(false);
        item.setText(MCSApplication.getInstance().getString(R.string.radioPowerSwitch));
        items.add(item);

        return items;
    }

    @Override
    public void setRadioPower(boolean power){
        super.setRadioPower(power);
    }

    public boolean isStoredPower(){
        return (boolean)params.get(0);
    }
    public void disableRadio(){
        radioPower = false;
        // Sets changed directly instead of comparing with the stored value, so the set is marked
        // as pending even when the state already matches.
        super.changed = true;
    }
    public void enableRadio(){
        radioPower = true;
        super.changed = true;
    }
}
