/*
 * Shows temperature unit choices as a radio group labelled with the strings from
 * TemperatureUnitCallbacks.getUnits. Tapping a unit reports its position through onUnitSelected.
 * refresh, like construction, reselects getSelectedIndex, and the subtitle is set last, after the
 * group exists.
 */
package com.honeywell.his.ha.dc.app.setup.view.multirae;

import android.content.Context;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;

import java.util.List;

public class TemperatureUnitView extends BaseLayout implements Refreshable {

    private RadioButtonLayout radioGroup;

    private TemperatureUnitCallbacks listener;

    public interface TemperatureUnitCallbacks {
        List<String> getUnits();

        void onUnitSelected(int position);

        int getSelectedIndex();
    }

    public TemperatureUnitView(Context context, final TemperatureUnitCallbacks callbacks, int bgColor,
                               boolean isEnable) {
        super(context, bgColor, false, false, false, isEnable);
        this.listener = callbacks;
        initView();
        syncState();

        setSubTitleText(R.string.temperature_unit_settings_title);
    }

    private void initView() {
        // With null callbacks no group is built, and syncState skips the selection for the same
        // reason.
        if (listener != null) {
            List<String> items = listener.getUnits();
            radioGroup = new RadioButtonLayout(context, items, enabled);
            radioGroup.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {

                @Override
                public void onSelectionChanged(int oldIndex, int position) {
                    listener.onUnitSelected(position);
                }

                @Override
                public void onNothingSelected() {

                }
            });
            // The index is set here before the group is added, and again by syncState straight
            // after initView; both calls read the same callback value.
            radioGroup.setRadioSelectIndex(listener.getSelectedIndex());
            addView(radioGroup);
        }
    }

    private void syncState() {
        if (listener != null) {
            radioGroup.setRadioSelectIndex(listener.getSelectedIndex());
        }
    }

    @Override
    public void refresh() {
        syncState();
    }
}
