/*
 * Offers the start-up mode as a two-option radio group and keeps it in sync with a ModeListener.
 * Index 0 is the any-gas option and index 1 the retail-length option, in the order they are added.
 * A selection change sends its new index to the listener, and refresh, also run at construction,
 * selects the listener's current mode.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;

import java.util.ArrayList;
import java.util.List;

public class StartUpModeView extends BaseLayout implements Refreshable {


    public interface ModeListener {
        int getMode();
        void onModeChanged(int newMode);
    }

    private RadioButtonLayout radioLayout;
    private ModeListener listener;

    public StartUpModeView(Context context, ModeListener listener, int color, boolean enabled) {
        super(context, color, false, enabled);
        this.listener = listener;

        setSubTitleText(R.string.startup_mode);
        initRadioButtons();
        initData();
    }

    private void initRadioButtons() {
        List<String> allRadioButtons = new ArrayList<>();
        allRadioButtons.add(context.getString(R.string.any_gas));
        allRadioButtons.add(context.getString(R.string.retail_length));

        radioLayout = new RadioButtonLayout(context, allRadioButtons, enabled);
        radioLayout.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onSelectionChanged(int oldValue, int newValue) {
                if(listener != null) {
                    // Only the new index is passed on, and the old value is dropped.
                    listener.onModeChanged(newValue);
                }
            }

            @Override
            public void onNothingSelected() {}
        });
        addView(radioLayout);
    }

    private void initData() {
        refresh();
    }

    @Override
    public void refresh() {
        if(listener != null){
            // The listener's mode is used directly as the radio index, so it must be 0 or 1 to
            // match a button.
            radioLayout.setRadioSelectIndex(listener.getMode());
        }
    }
}
