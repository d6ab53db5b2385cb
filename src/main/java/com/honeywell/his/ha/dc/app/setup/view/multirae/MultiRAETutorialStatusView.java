/*
 * Shows a subtitled radio-button group for tutorial status. It adapts TutorialStatusCallbacks to
 * the base layout's RadioButtonCallbacks, so items, the selected index and each selection pass
 * between the caller and RadioButtonBaseLayout. Refreshable is met by the inherited refresh, which
 * reselects the index the caller reports.
 */
package com.honeywell.his.ha.dc.app.setup.view.multirae;

import android.content.Context;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.c.p.model.ValueEntry;

import java.util.ArrayList;
import java.util.List;

public class MultiRAETutorialStatusView extends RadioButtonBaseLayout implements
        Refreshable {

    public MultiRAETutorialStatusView(Context context,
                                      final TutorialStatusCallbacks callbacks, int bgColor, boolean isEnable) {
        // A null callbacks object is absorbed here: selections are dropped, the index is 0 and the
        // item list is empty. The base layout still builds a group, just with no buttons.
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
                return null == callbacks ? new ArrayList<ValueEntry>()
                        : callbacks.getItems();
            }
        }, bgColor, isEnable);

        setSubTitleText(R.string.tutorial_status);
    }

    public interface TutorialStatusCallbacks {
        void onItemSelected(int position);

        int getSelectedIndex();

        List<ValueEntry> getItems();
    }
}
