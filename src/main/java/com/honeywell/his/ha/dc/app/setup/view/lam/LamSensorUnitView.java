/*
 * Builds one LamSensorUnitViewItem per unit type from SensorUnitType.getUnitItems, each tied to
 * its position i in that list. A choice in row i calls setUnitAt(i, position), and the row reads
 * getUnitAt(i) to select its entry. refresh reloads every row from the listener.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import android.content.Context;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.c.profile.config.sensor.SensorUnitType;

import java.util.ArrayList;
import java.util.List;

public class LamSensorUnitView extends BaseLayout implements Refreshable {

    public static interface UnitListener {
        public void setUnitAt(int index, int unit);

        public int getUnitAt(int index);
    }

    private UnitListener listener;
    private List<LamSensorUnitViewItem> items = new ArrayList<LamSensorUnitViewItem>();

    public LamSensorUnitView(Context context, UnitListener listener, int color, boolean isEnabled) {
        super(context, color,false,false,false,isEnabled);

        this.setSubTitleText(R.string.key538_title);

        this.listener = listener;
        this.createItems();
        this.initState();
    }

    /**
     * Create SensorUnitViewItems.
     */
    private void createItems() {
        // Without a listener or a unit list no rows are built, and refresh then has nothing to
        // update.
        if (listener != null) {
            final List<SensorUnitType.UnitItem> itemList = SensorUnitType.getUnitItems();
            if (itemList != null) {
                for (int i = 0; i < itemList.size(); i++) {
                    // Each row keeps its own copy of i, so its callbacks always address the same
                    // listener position.
                    final int index = i;
                    LamSensorUnitViewItem item = new LamSensorUnitViewItem(context,new LamSensorUnitViewItem.ItemListener() {
                         @Override
                        public void onUnitSelected(int position) {
                             if (listener != null) {
                                listener.setUnitAt(index, position);
                            }
                        }
                        
                        @Override
                        public int getSelectedIndex() {
                            if (listener != null) {
                                return listener.getUnitAt(index);
                            }
                            return 0;
                        }}, itemList.get(i), listener.getUnitAt(i), this.color, enabled );
                                     
                    items.add(item);
                    this.addView(item);
                }
            }
        }
    }

    /**
     * Load state.
     */
    private void initState() {
        this.refresh();
    }

    @Override
    public void refresh() {
        // Each row reads its selection again from the listener.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).refresh();
        }
    }

}
