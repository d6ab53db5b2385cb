/*
 * Builds a horizontal row of two equal-width edit fields with a gray dash label between them.
 * Sizes come from DimensionCache row height, spacing and vertical inset. The left field is an
 * EditTextWithDate and the right one a BlackBorderEditText. The getters expose both fields, and
 * setData fills them from a two-element list.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class FromToEditText extends ViewEnableLinearLayout {
	private Context context;
	private int height, margin, padding;
	private EditTextWithDate blackBorderEditTextLeft;
	private BlackBorderEditText blackBorderEditTextRight;

	public FromToEditText(Context context, boolean enabled) {
		super(context, enabled);
		setOrientation(LinearLayout.HORIZONTAL);
		this.context = context;
		height = DimensionCache.getRowHeight();
		margin = DimensionCache.getSpacing();
		padding = DimensionCache.getVerticalInset();

		// Width 0 with weight 1 on both fields splits the width the dash does not use evenly
		// between them. The height is the row height minus the inset top and bottom, so a row of
		// 48 with an inset of 6 gives 36, and the margins then add that inset back above and
		// below.
		LinearLayout.LayoutParams edtParams = new LinearLayout.LayoutParams(0, height - padding * 2);
		edtParams.weight = 1;
		edtParams.setMargins(margin, padding, margin, padding);

		LinearLayout.LayoutParams dashParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dashParams.gravity = Gravity.CENTER_VERTICAL;

		blackBorderEditTextLeft = new EditTextWithDate(this.context);
		blackBorderEditTextLeft.setGravity(Gravity.CENTER);

		TextView dashTextView = new TextView(this.context);
		dashTextView.setText("\u2014");
		dashTextView.setTextColor(Color.GRAY);

		blackBorderEditTextRight = new BlackBorderEditText(this.context);
		blackBorderEditTextRight.setGravity(Gravity.CENTER);

		// Both fields get the same params object, so they share size, weight and margins.
		addView(blackBorderEditTextLeft, edtParams);
		addView(dashTextView, dashParams);
		addView(blackBorderEditTextRight, edtParams);
	}

	public EditTextWithDate getBlackBorderEditTextLeft() {
		return blackBorderEditTextLeft;
	}

	public BlackBorderEditText getBlackBorderEditTextRight() {
		return blackBorderEditTextRight;
	}

	/**
	 * Only the field reference changes; the child already added to the layout stays in place, and
	 * from then on getBlackBorderEditTextLeft and setData act on the new object.
	 */
	public void setBlackBorderEditTextLeft(EditTextWithDate blackBorderEditTextLeft) {
		this.blackBorderEditTextLeft = blackBorderEditTextLeft;
	}

	public void setBlackBorderEditTextRight(BlackBorderEditText blackBorderEditTextRight) {
		this.blackBorderEditTextRight = blackBorderEditTextRight;
	}

	/**
	 * Index 0 fills the left field and index 1 the right one. A list with fewer than two entries
	 * throws IndexOutOfBoundsException, and any extra entries are ignored.
	 */
	public void setData(List<String> data) {
		blackBorderEditTextLeft.setText(data.get(0));
		blackBorderEditTextRight.setText(data.get(1));
	}
}
