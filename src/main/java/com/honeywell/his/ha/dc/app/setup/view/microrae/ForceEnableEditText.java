/*
 * An EditText that can be pinned enabled. While forceEnabled is true, every setEnabled call
 * enables the field whatever its argument; otherwise the argument is applied as given.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ForceEnableEditText extends EditText{
	
	protected boolean forceEnabled;
	
	public ForceEnableEditText(Context context) {
		super(context);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		if(forceEnabled) {
			super.setEnabled(true);
		} else {
			super.setEnabled(enabled);
		}
	}
	
	/**
	 * The flag is set before the call. True enables the field and keeps it on, while false returns
	 * control to setEnabled and leaves the field disabled.
	 */
	public void setForceEnable(boolean isEnable) {
		forceEnabled = isEnable;
		setEnabled(isEnable);
	}

	public ForceEnableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public ForceEnableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
