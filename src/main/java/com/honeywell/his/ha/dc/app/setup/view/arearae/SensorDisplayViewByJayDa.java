/*
 * Fills a switch list with eight fixed sensor entries each time refresh runs. All eight are built
 * with ids 0 to 7, the third argument true and the shared checkListener. They are then sorted by
 * sensorOrder and passed to switchList together with this view's enabled flag.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import android.widget.CompoundButton;

import com.honeywell.his.ha.dc.app.setup.view.microrae.CheckableItem;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SwitchButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ViewEnableLinearLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SensorDisplayViewByJayDa extends ViewEnableLinearLayout implements Refreshable {
    private SwitchButtonLayout switchList;
    private CompoundButton.OnCheckedChangeListener checkListener;

    private List<CheckableItem> sensors;
    Comparator<CheckableItem> sensorOrder;

    @Override
    public void refresh() {
        // Both the child views and the backing list are cleared first, so repeated refreshes don't
        // stack duplicate entries.
        switchList.removeAllViews();
        sensors.clear();
        // Ids follow insertion order. Each item keeps its id through the sort below, so after
        // sorting an id need not equal the item's position.
        sensors.add(new CheckableItem(0,"H2S",true,checkListener));
        sensors.add(new CheckableItem(1,"LEL",true,checkListener));
        sensors.add(new CheckableItem(2,"CO",true,checkListener));
        sensors.add(new CheckableItem(3,"ETO",true,checkListener));
        sensors.add(new CheckableItem(4,"H2",true,checkListener));
        sensors.add(new CheckableItem(5,"NO",true,checkListener));
        sensors.add(new CheckableItem(6,"Gamma",true,checkListener));
        sensors.add(new CheckableItem(7,"Weather Sensor",true,checkListener));
        // The displayed order is whatever sensorOrder defines, not the insertion order above.
        Collections.sort(sensors, sensorOrder);
        switchList.setItems(sensors, 1, enabled);
    }

    protected SensorDisplayViewByJayDa() {
        super(null, false);
    }
}
