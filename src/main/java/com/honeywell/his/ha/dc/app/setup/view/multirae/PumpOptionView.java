/*
 * Presents the pump option as a two-choice radio group, freeflow and regular, under a subtitle.
 * Button positions and type bytes coincide, 0 for freeflow and 1 for regular. A selection is
 * forwarded as the byte of its position through onTypeSelected, and refresh selects the index
 * equal to getSelectedType.
 */
package com.honeywell.his.ha.dc.app.setup.view.multirae;

import android.content.Context;
import android.widget.LinearLayout;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;

import java.util.ArrayList;
import java.util.List;

public class PumpOptionView extends BaseLayout implements Refreshable {

	private PumpOptionCallbacks listener;

	private RadioButtonLayout radioGroup;

	public static interface PumpOptionCallbacks {
		public byte getSelectedType();

		public void onTypeSelected(byte type);
	}

	public PumpOptionView(Context context, final PumpOptionCallbacks callbacks,
			int bgColor, boolean isEnable) {
		super(context, bgColor, false, isEnable);
		setBackgroundColor(bgColor);
		setOrientation(LinearLayout.VERTICAL);
		// listener is set before initView because initView ends by calling syncState, which reads
		// it.
		listener = callbacks;
		setSubTitleText(R.string.pump_option_settings_title);
		initView();
	}

	@Override
	public void refresh() {
		if (listener != null) {
			// The type byte is used directly as the button index, so this depends on types keeping
			// the same order as the items.
			radioGroup.setRadioSelectIndex(listener.getSelectedType());
		}
	}

	public void initView() {
		List<String> items = new ArrayList<String>();
		List<Integer> types = new ArrayList<Integer>();

		items.add(context.getString(R.string.freeflow));
		types.add(0);

		items.add(context.getString(R.string.regular));
		types.add(1);

		radioGroup = new RadioButtonLayout(context, items,
				2, enabled);
		// types is built in the same order as items, so the value bound at each index equals that
		// index. For example, regular is at position 1 with type 1.
		radioGroup.setBindObjs(types);
		addView(radioGroup);
		radioGroup
				.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
					@Override
					public void onSelectionChanged(int oldIndex, int position) {
						if (listener != null) {
							listener.onTypeSelected((byte) position);
						}
					}

					@Override
					public void onNothingSelected() {

					}
				});
		syncState();
	}

	protected void syncState() {
		refresh();
	}
}
