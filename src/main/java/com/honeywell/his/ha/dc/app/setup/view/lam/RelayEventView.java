/*
 * Shows a radio group that chooses which event drives one relay, identified by index, and keeps it
 * in step with a RelayCallback. refresh reads the relay's state byte and selects that button. A
 * selection change writes the button index back as the new state. The three options carry bind
 * objects 1, 3 and 4.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import com.honeywell.his.ha.dc.R;
import android.content.Context;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RelayEventView extends BaseLayout implements Refreshable {
    protected RadioButtonLayout radioLayout;
    /**
     * Must be non-null and assigned before initViews, since the first refresh reads it.
     */
    protected LAMRelayConfigurationView.RelayCallback configuration;

    /**
     * Passed unchanged to every getRelayState and setRelayState call, so one view only touches its
     * own relay.
     */
    protected int index;

    public RelayEventView(Context context, int index, LAMRelayConfigurationView.RelayCallback configuration, int color, boolean isUIEnabled) {
        super(context, color, false, isUIEnabled);

        setSubTitleText(R.string.relay_event);

        this.configuration = configuration;
        this.index = index;
        initViews();
    }

    private void refreshData() {
        refresh();
    }

    @Override
    public void refresh() {

        Log.d(Log.LogLevel.ERROR, "mtagg", "resetData: mIndex = " + index);
        // The state byte is used directly as a button index: 0 selects the first option and 2 the
        // third.
        byte state = configuration.getRelayState(index);

        radioLayout.setRadioSelectIndex(state);

    }

    public void initViews() {

        List<String> contents = new ArrayList<>();
        List<Integer> bindObjs = new ArrayList<>();

        contents.add(context.getString(R.string.relay_event_fail));
        bindObjs.add(1);

        contents.add(context.getString(R.string.relay_event_high));
        bindObjs.add(3);

        contents.add(context.getString(R.string.relay_event_low));
        bindObjs.add(4);

        // Options are added as fail, high, low, and this order fixes which button index maps to
        // each.
        radioLayout = new RadioButtonLayout(context, contents, enabled);
        radioLayout.setBindObjs(bindObjs);
        radioLayout.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onNothingSelected() {

            }

            @Override
            public void onSelectionChanged(int oldSelectButtonIndex, int currentSelectButtonIndex) {

                Log.d(Log.LogLevel.ERROR, "mtagg", "onNewRadioButtonSelected:  mIndex = " + index + " currentSelectButtonIndex = " + currentSelectButtonIndex);

                configuration.setRelayState(index, (byte) currentSelectButtonIndex);
            }

        });

        addView(radioLayout);

        // Runs last so that the radio layout exists when refresh selects the stored state.
        refreshData();
    }

}
