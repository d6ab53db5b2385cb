/*
 * Shows a subtitled radio-button group for tube mode by wrapping the caller's TubeModeCallbacks in
 * the RadioButtonCallbacks that RadioButtonBaseLayout expects. The base constructor reads the
 * items and the selected index through that adapter, and each selection is passed back to the
 * caller.
 */
package com.honeywell.his.ha.dc.app.setup.view.multirae;

import android.content.Context;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.c.p.model.ValueEntry;

import java.util.ArrayList;
import java.util.List;

public class MultiRAETubeModeView extends RadioButtonBaseLayout {

    public MultiRAETubeModeView(Context context, final TubeModeCallbacks callbacks, int bgColor, boolean isEnable) {
        // The adapter itself is never null, so the base layout always builds its radio group. A
        // null TubeModeCallbacks drops selections and reports an empty item list with index 0.
        super(context, new RadioButtonCallbacks() {
            @Override
            public void onItemSelected(int position) {
                if (null != callbacks) {
                    callbacks.onItemSelected(position);
                }
            }

            @Override
            public int getSelectedIndex() {
                return null == callbacks ? 0 : callbacks.getSelectedIndex();
            }

            @Override
            public List<ValueEntry> getItems() {
                return null == callbacks ? new ArrayList<ValueEntry>() : callbacks.getItems();
            }
        }, bgColor, isEnable);

        setSubTitleText(R.string.tube_mode);
    }

    public interface TubeModeCallbacks {
        void onItemSelected(int position);

        int getSelectedIndex();

        List<ValueEntry> getItems();
    }
}
