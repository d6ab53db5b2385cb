/*
 * Maps one boolean setting onto a two-option radio group under the warning-configuration subtitle.
 * Option 0 (disable all alarms) stands for true and option 1 (off) stands for false. A selection
 * writes the boolean through OperationModeCallbacks.setChecked, and refresh reads isChecked to
 * pick the matching option.
 */
package com.honeywell.his.ha.dc.app.setup.view.multirae;

import android.content.Context;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;

import java.util.ArrayList;
import java.util.List;

public class OperationModeView extends BaseLayout implements Refreshable {

	private RadioButtonLayout radioGroup;

	private OperationModeCallbacks listener;

	public interface OperationModeCallbacks {
		boolean isChecked();

		void setChecked(boolean isChecked);
	}

	public OperationModeView(Context context,
			final OperationModeCallbacks callbacks, int bgColor, boolean isEnable) {
		super(context, bgColor, false, isEnable);

		// The listener must be stored before initView and syncState run, because refresh reads it
		// at once and the selection callback reads it on every tap.
		this.listener = callbacks;
		setBackgroundColor(bgColor);

		initView();
		syncState();
	}

	private void initView() {
		subTitle.setText(R.string.warning_configuration);
		List<String> items = new ArrayList<String>();
		items.add(context.getString(R.string.disable_all_alarms));
		items.add(context.getString(R.string.OFF));
		radioGroup = new RadioButtonLayout(context, items, enabled);
		radioGroup
				.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {

					@Override
					public void onSelectionChanged(int oldIndex, int position) {
						// The first option means "checked"
						if (listener != null) {
							listener.setChecked(position == 0);
						}
					}

					@Override
					public void onNothingSelected() {

					}
				});
		addView(radioGroup);
	}

	private void syncState() {
		refresh();
	}

	@Override
	public void refresh() {
		if (listener != null) {
			// true selects index 0 and false selects index 1, the reverse of the mapping in
			// onSelectionChanged, so a value written by a tap reads back to the same button.
			radioGroup.setRadioSelectIndex(listener.isChecked() ? 0 : 1);
		}
	}
}
