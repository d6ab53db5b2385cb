/*
 * Offers a two-option radio for relay wiring, normally closed or normally open. Choosing an option
 * passes its index as a byte to the listener. refresh sets the radio from the listener's
 * getSelected and runs once during construction.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;

import java.util.ArrayList;
import java.util.List;

public class RelayConfigurationView extends BaseLayout implements Refreshable {
	private RadioButtonLayout radioLayout;
	private RelaySelectionListener listener;
	
    public RelayConfigurationView(Context context, RelaySelectionListener listener,int color,boolean enabled) {
        super(context, color, false, enabled);
        this.listener = listener;
        setSubTitleText(R.string.relay_configuration);
        buildRadioLayout();
    }
    
    private void buildRadioLayout() {
        final List<String> radioTexts = new ArrayList();
        radioTexts.add(context.getString(R.string.relay_normally_closed));
        radioTexts.add(context.getString(R.string.relay_normally_open));
        // The order here fixes the indexes: 0 is normally closed and 1 is normally open.
        radioLayout = new RadioButtonLayout(context, radioTexts, enabled);
        radioLayout.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            
            @Override
            public void onSelectionChanged(int which, int index) {
            	listener.onSelected((byte) index);
            }
            
            @Override
            public void onNothingSelected() {
            }
        });
        addView(radioLayout);

        // refresh needs both radioLayout and listener, and both are assigned by the time this runs
        // because the constructor stores the listener first.
        refreshOnCreate();
    }
    
    private void refreshOnCreate() {
        refresh();
    }

    @Override
    public void refresh() {

        radioLayout.setRadioSelectIndex(listener.getSelected());
    }
    
    /**
     * getSelected supplies the index to show, and onSelected receives the index the user chose.
     */
    public interface RelaySelectionListener {
        byte getSelected();
        
        void onSelected(byte selection);
    }
}
