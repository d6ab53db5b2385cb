/*
 * Presents an off/on radio pair under a description subtitle and maps the second choice to beep
 * on. refresh selects the radio from listener.isBeepOn and runs once at construction.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;

import java.util.ArrayList;
import java.util.List;

/******************************************************
 * ComfortBeepView.java
 * public class ComfortBeepView extends BaseLayout implements Refreshable
 *
 *
 *******************************************************/
public class ComfortBeepView extends BaseLayout implements Refreshable{

	private RadioButtonLayout radioLayout;
	private BeepListener listener;

	public interface BeepListener{

		boolean isBeepOn();

		void onBeepChanged(boolean isOn);

	}

	public ComfortBeepView(Context context, BeepListener l, int color, boolean enabled){
		super(context, color, false, enabled);
		listener = l;
		setBackgroundColor(color);
		initRadios();
		initState();
	}

	private void initRadios() {
		subTitle.setText(R.string.ui_comfort_description);
		List<String> Labels = new ArrayList<>();
		Labels.add(context.getString(R.string.ui_off));
		Labels.add(context.getString(R.string.ui_on));

		radioLayout = new RadioButtonLayout(context, Labels, enabled);
		radioLayout.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
			@Override
			public void onSelectionChanged(int fromIndex, int toIndex) {
				if(listener != null){
					// Labels are added as off then on, so index 1 means on. Both changes are
					// reported, and clearing the selection does nothing.
					listener.onBeepChanged(toIndex == 1);
				}
			}

			@Override
			public void onNothingSelected() {

			}
		});

		addView(radioLayout);
	}

	private void initState() {
		refresh();
	}

	@Override
	public void refresh() {

		if(listener != null){
			// Without a listener the radios keep whatever default RadioButtonLayout gives.
			radioLayout.setRadioSelectIndex(listener.isBeepOn() ? 1 : 0);
		}

	}
}
