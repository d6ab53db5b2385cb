/*
 * Shared base for the callback-driven radio-button settings rows. Items come from
 * RadioButtonCallbacks.getItems once, while the view is built; selections go to onItemSelected,
 * and refresh reselects getSelectedIndex. Later changes to the item list are not picked up by this
 * view, but the selection can be resynced at any time through refresh.
 */
package com.honeywell.his.ha.dc.app.setup.view.multirae;

import android.content.Context;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.c.p.model.ValueEntry;

import java.util.List;

public class RadioButtonBaseLayout extends BaseLayout implements Refreshable {

    private RadioButtonLayout radioGroup;

    private RadioButtonCallbacks listener;

    public interface RadioButtonCallbacks {
        void onItemSelected(int position);

        int getSelectedIndex();

        List<ValueEntry> getItems();
    }

    public RadioButtonBaseLayout(Context context, RadioButtonCallbacks callbacks, int bgColor, boolean isEnable) {
        super(context, bgColor, false, false, false, isEnable);

        this.listener = callbacks;
        initView();
        syncState();
    }

    private void initView() {
        // With null callbacks no radio group is created or added. refresh checks the same
        // listener, so radioGroup is never used while it is null.
        if (listener != null) {
            List<ValueEntry> items = listener.getItems();
            radioGroup = new RadioButtonLayout(context, items, 4, 2, enabled);
            radioGroup.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {

                @Override
                public void onSelectionChanged(int oldIndex, int position) {
                    listener.onItemSelected(position);
                }

                @Override
                public void onNothingSelected() {

                }
            });
            addView(radioGroup);
        }
    }

    private void syncState() {
        refresh();
    }

    @Override
    public void refresh() {
        if (listener != null) {
            radioGroup.setRadioSelectIndex(listener.getSelectedIndex());
        }
    }
}
