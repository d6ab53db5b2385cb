/*
 * A radio button whose enabled state is gated by the forceEnabled flag: setEnabled applies the
 * requested state only while the flag is true, and otherwise disables the button.
 * updateEnabledState sets the flag before calling setEnabled, so the new flag decides the outcome.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class ForceDisableRadioButton extends RadioButton {
	private boolean forceEnabled;

	public ForceDisableRadioButton(Context context) {
		super(context);
	}
	
	/**
	 * The flag is stored first so the setEnabled call below is judged against it. For example,
	 * (false, true) still leaves the button disabled.
	 */
	public void updateEnabledState(boolean forceEnable, boolean enable) {
		forceEnabled = forceEnable;
		setEnabled(enable);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		if(forceEnabled) {
			super.setEnabled(enabled);
		} else {
			super.setEnabled(false);
		}
	}
	
	/**
	 * Passes one value as both the flag and the state. True enables the button, while false
	 * disables it and blocks later setEnabled calls from re-enabling it.
	 */
	public void setForceDisable(boolean enable) {
		updateEnabledState(enable, enable);
	}

	public ForceDisableRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ForceDisableRadioButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

}
