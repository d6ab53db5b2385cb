/*
 * Lets the user choose between two power modes, negative and positive, shown as radio buttons. A
 * chosen position goes to the callback, and refresh selects the button at the index the callback's
 * getType returns.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import android.content.Context;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;

import java.util.ArrayList;
import java.util.List;

public class LamManualPowerView extends BaseLayout implements Refreshable {

    private RadioButtonLayout radioLayout;

    private PowerModeCallback callback;

    /**
     * Position 0 is negative and 1 is positive, following the list order in setupRadioButtons.
     * refresh passes getType straight to setRadioSelectIndex.
     */
    public interface PowerModeCallback {
        void onPowerModeSelected(int position);
        int getType();
    }

    public LamManualPowerView(Context context,
                          PowerModeCallback callback,
                          int color,
                          boolean enabled) {
        super(context,color,false, enabled);
        // Assigned before setupRadioButtons and initValues, because refresh calls callback.getType
        // straight away.
        this.callback = callback;
        setSubTitleText(R.string.setting_lam_manual_power_des);
        setupRadioButtons();
        initValues();

    }

    private void setupRadioButtons() {
        List<String> powerSettings = new ArrayList<>();
        powerSettings.add(context.getString(R.string.setting_power_negetive));
        powerSettings.add(context.getString(R.string.setting_power_positive));
        radioLayout = new RadioButtonLayout(context, powerSettings, 1, enabled);
        radioLayout.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onSelectionChanged(int parent, int position) {
                // The position follows the order of powerSettings.
                callback.onPowerModeSelected(position);
            }

            @Override
            public void onNothingSelected(){

            }
        });
        addView(radioLayout);
    }

    private void initValues() {
        refresh();
    }


    @Override
    public void refresh() {
        radioLayout.setRadioSelectIndex(callback.getType());
    }

}
