/*
 * An ImageView whose setEnabled only toggles clickability and does not call the superclass. Each
 * constructor passes false, so the image starts not clickable.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GlanceModeListItemImageView extends ImageView {

	public GlanceModeListItemImageView(Context context) {
		super(context);
		setEnabled(false);
	}

	@Override
	public void setEnabled(boolean enabled) {
		setClickable(enabled);
	}

	public GlanceModeListItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEnabled(false);
	}

	public GlanceModeListItemImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setEnabled(false);
	}

}
