/*
 * Shows a two-choice radio row for the user mode, with network at index 0 and technician at index
 * 1, whose state lives in a listener. A user selection passes the chosen index to the listener.
 * refresh reads the mode back and selects it, so mode values serve directly as radio indexes.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;

import java.util.ArrayList;
import java.util.List;

public class UserModeView extends BaseLayout implements Refreshable {
	private UserModeView.ModeListener listener;
    private RadioButtonLayout radioLayout;

    public interface ModeListener {
        void onModeSelected(int position);
        int getMode();
    }

    public UserModeView(Context context, UserModeView.ModeListener listener, int color, boolean enabled) {
        super(context, color,false, enabled);
        this.listener = listener;
	    setSubTitleText(R.string.technicalPositionListViewUserMode);
	    initViews();
	    // Runs after initViews because refresh writes to radioLayout, which initViews creates.
	    refreshState();
    }

	private void initViews() {
		List<String> texts = new ArrayList<>();
		texts.add(context.getString(R.string.networkLabel));
		texts.add(context.getString(R.string.technicianLabel));
		radioLayout = new RadioButtonLayout(context, texts, enabled);
		radioLayout.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
			@Override
			public void onNothingSelected() {
			}

			@Override
			public void onSelectionChanged(int previousSelection, int currentSelection) {
				if (listener != null) {
					// The raw index is passed on, in the order the texts were added.
					listener.onModeSelected(currentSelection);
				}

			}
		});
		addView(radioLayout);
	}

	private void refreshState() {
		refresh();
	}

	@Override
	public void refresh() {
		if (listener != null) {
			radioLayout.setRadioSelectIndex(listener.getMode());
		}
	}
}
