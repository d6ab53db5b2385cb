/*
 * A TextView that can be pinned enabled. While forceEnabled is true, every setEnabled call enables
 * the view; otherwise the requested state is applied.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ForceEnableTextView extends TextView {
	private boolean forceEnabled;
	
	public ForceEnableTextView(Context context) {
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
	 * The flag is set first. True enables the view and locks it on, while false disables it and
	 * lets later setEnabled calls decide again.
	 */
	public void setForceEnable(boolean isEnable) {
		forceEnabled = isEnable;
		setEnabled(isEnable);
	}

	public ForceEnableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ForceEnableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
