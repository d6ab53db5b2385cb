/*
 * Shows a secure-mode title above a radio group of four entries whose codes 0 to 3 match their
 * positions. A choice the user makes is passed straight to Listener.setMode. refresh reads
 * Listener.getMode and selects that position, so the listener is the only store of the mode. The
 * constructor builds the radio and then refreshes once, so the first display already shows the
 * listener's mode.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import android.content.Context;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.c.p.model.ValueEntry;

import java.util.ArrayList;
import java.util.List;

public class SecureInPlaceView extends BaseLayout implements Refreshable{

    private Listener listener;

    private RadioButtonLayout modeRadio;
    /**
     * getMode's result is used directly as a radio position, so a mode of 2 selects the third
     * entry.
     */
    public interface Listener{
        void setMode(int mode);
        int getMode();
    }

    public SecureInPlaceView(Context context, Listener listener,int color, boolean enabled) {
        super(context, color, false, enabled);
        this.listener = listener;
        this.setSubTitleText(R.string.lam_secure_mode);

        // The radio must exist before refreshOnCreate reads it. listener is dereferenced without a null
        // check here and in both callbacks, so it must be non-null.
        buildRadio();

        refreshOnCreate();
    }

    private ValueEntry createItem( String name,int code, boolean selected){
        ValueEntry item = new ValueEntry();
        item.setName(name);
        item.setCode(code);
        item.setSelected(selected);

        return  item;
    }
    /**
     * Every entry starts unselected. The selection shown on screen comes only from refresh.
     */
    private void buildRadio(){

        List<ValueEntry> items = new ArrayList<>();

        items.add(createItem(context.getString( R.string.lio_toggle_disabled), 0,false));
        items.add(createItem( context.getString(R.string.lam_storedtest), 1,false));
        items.add(createItem( context.getString(R.string.lam_alarm), 2,false));
        items.add(createItem( context.getString(R.string.lam_enable), 3,false));
        modeRadio = new RadioButtonLayout(context, items,enabled,4);
        modeRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onSelectionChanged(int viewIndex, int value) {
                // No mode is kept here, so each later refresh rereads it from the listener.
                listener.setMode(value);
            }


            @Override
            public void onNothingSelected() {

            }
        });

        addView(modeRadio);
    }

    private void refreshOnCreate(){
        refresh();
    }

    @Override
    public void refresh() {
        modeRadio.setRadioSelectIndex(listener.getMode());
    }
}
