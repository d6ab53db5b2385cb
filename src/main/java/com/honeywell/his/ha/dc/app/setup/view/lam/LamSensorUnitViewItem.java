/*
 * Shows one unit row: a title from the unit item's name and a drop-down of its units, centred in
 * the widened title bar. A spinner choice goes to ItemListener.onUnitSelected, and refresh sets
 * the spinner from getSelectedIndex.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SpinnerEditText;
import com.honeywell.his.ha.dc.c.profile.config.sensor.SensorUnitType;

public class LamSensorUnitViewItem extends BaseLayout implements Refreshable{
    
    public static interface ItemListener {
        public void onUnitSelected(int position);

        public int getSelectedIndex();
    }
    
    private SpinnerEditText spinner;
    private SensorUnitType.UnitItem unitItem;
    private ItemListener listener;
    
    public LamSensorUnitViewItem(Context context, ItemListener itemListener, SensorUnitType.UnitItem item, int selected, int color, boolean isEnable) {
        super(context, color, false, false,false,isEnable);
        this.unitItem = item;
        this.listener = itemListener;
        this.buildLayout(selected);
        this.initState();
    }

    /**
     * Create the main layout.
     */
    private void buildLayout(int selected) {
        this.setSubTitleText(unitItem.getName());
        this.setTitleColor(R.color.white);
        
        //drop-down list on the center
        spinner = new SpinnerEditText(this.context, unitItem.getUnits());
        // This first selection is replaced straight away by initState when the listener is set.
        spinner.setSelected(selected);
        
        //add spinner between top and bottom of layout
        RelativeLayout.LayoutParams spinnerLayout = new RelativeLayout.LayoutParams(layoutWidth, rowHeight - verticalInset*2);
        // The subtitle view is given the id lam_sensor_spinner.
        this.getSubTitleText().setId(R.id.lam_sensor_spinner);
        spinnerLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        spinnerLayout.setMargins(marginStart, 0, 0, 0);
        ViewGroup.LayoutParams titleLayout = getTitleRelativeLayout().getLayoutParams();
        // The title bar is widened to the full width, so that centring the spinner in it uses the
        // whole row.
        titleLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.getTitleRelativeLayout().setLayoutParams(titleLayout);
        this.getTitleRelativeLayout().addView(spinner, spinnerLayout);
        spinner.setItemSelectListener(new SpinnerEditText.ItemSelectListener(){
            @Override
            public void onItemChosen(int row, int position) {
                if (listener != null) {
                    // Forwards row to the listener; position is not passed on.
                    listener.onUnitSelected(row);
                }
            }           
        });
                      
    }
    
    /**
     * Load state.
     */
    private void initState() {
        this.refresh();
    }

    @Override
    public void refresh() {
        // Without a listener, the spinner keeps its current selection.
        if(this.listener != null) {
            this.spinner.setSelected(this.listener.getSelectedIndex());
        }
        
    }



}
