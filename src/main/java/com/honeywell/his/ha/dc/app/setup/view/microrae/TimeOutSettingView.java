/*
 * Shows a two-choice radio row, off at index 0 and enable at index 1, bound to a listener that
 * owns the actual state. A user selection tells the listener whether index 1 is now chosen.
 * refresh reads that state back from the listener and selects the matching index.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;

import java.util.ArrayList;
import java.util.List;

public class TimeOutSettingView extends BaseLayout implements Refreshable {
	private TimeOutSettingView.TimeOutListener listener;
	private RadioButtonLayout radioLayout;

	public interface TimeOutListener{
		boolean isSecondOptionChecked();
		void onSecondOptionChanged(boolean checked);
	}

	public TimeOutSettingView(Context context, TimeOutSettingView.TimeOutListener listener, int color, boolean enabled) {
		super(context, color,false, enabled);
		this.listener = listener;
		setBackgroundColor(color);
		initViews();
		// Runs after initViews because refresh writes to radioLayout, which initViews creates.
		refreshState();
	}

	private void initViews() {
		subTitle.setText(R.string.reviewTimeOutSettingTitle);
		List<String> texts = new ArrayList<>();
		texts.add(context.getString(R.string.dstOff));
		texts.add(context.getString(R.string.option_enable));
		radioLayout = new RadioButtonLayout(context, texts, enabled);
		radioLayout.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
			@Override
			public void onNothingSelected() {
			}

			@Override
			public void onSelectionChanged(int previousSelection, int currentSelection) {
				if (listener != null) {
					// Any selection other than index 1 is reported as false.
					listener.onSecondOptionChanged(currentSelection == 1);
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
			// true maps to index 1 and false to index 0, matching the order in which the texts
			// were added.
			radioLayout.setRadioSelectIndex(listener.isSecondOptionChecked() ? 1 : 0);
		}
	}
}
