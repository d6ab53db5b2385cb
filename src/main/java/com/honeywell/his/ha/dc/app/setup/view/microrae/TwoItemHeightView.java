/*
 * Builds a settings row twice the normal row height. It has a title at the top left, a
 * describe-and-edit box centered in the title area, and a unit line under the title that stays
 * hidden until a non-empty unit is set. Enabling affects only the inner edit text, and the
 * force-disable flag overrides any request to enable it.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.List;

public class TwoItemHeightView extends BaseLayout {
	protected DescribeEditText describeEditText;
	private boolean forceDisable;
	private TextView unitText;

	public TwoItemHeightView(Context context, int color, boolean enabled) {
		super(context, color, false, enabled);
		this.context = context;
		// For example, with rowHeight 40 and margin 8, the title area is 88 tall.
		titleParams.height = rowHeight * 2 + (int)context.getResources().getDimension(R.dimen.margin);

		int textSize = context.getResources().getDimensionPixelSize(R.dimen.smallMediumFont);
		// Converted to sp because the one-argument TextView.setTextSize reads its value in sp.
		int textSizeSp = DensityUtil.pxToSp(context, textSize);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
		// The title area is widened to the full row so the edit box can be centered across it.
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		titleLayout.requestLayout();

		describeEditText = new DescribeEditText(context);
		// This id lets the subtitle be placed LEFT_OF the edit box.
		describeEditText.setId(R.id.subTitle2);
		// The box height leaves verticalInset above and below. In the example above with verticalInset
		// 10, the box is 88 - 20 = 68.
		RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams( layoutWidth, titleParams.height - verticalInset * 2);
		editParams.setMargins(0,verticalInset, 0, verticalInset);
		editParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleLayout.addView(describeEditText, editParams);

		subTitle.setId(R.id.subTitle);
		RelativeLayout.LayoutParams subTitleParam = (RelativeLayout.LayoutParams) subTitle.getLayoutParams();
		// The subtitle moves from vertical center to the top, two insets down, which leaves room
		// for the unit text placed BELOW it.
		subTitleParam.removeRule(RelativeLayout.CENTER_VERTICAL);
		subTitleParam.setMargins(marginStart, verticalInset * 2, 0, 0);
		subTitleParam.addRule(RelativeLayout.LEFT_OF, describeEditText.getId());

		unitText = new TextView(context);
		// The unit height is the double row minus both insets; with rowHeight 40 and verticalInset
		// 10 that is 60.
		RelativeLayout.LayoutParams unitParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight * 2 - verticalInset * 2);
		unitParams.addRule(RelativeLayout.BELOW, subTitle.getId());
		unitParams.setMargins(marginStart, 0, 0, 0);
		unitText.setTextColor(Color.BLACK);
		unitText.setTextSize(textSizeSp);
		// Stays hidden until setTitleUnit receives non-empty text.
		unitText.setVisibility(View.GONE);
		titleLayout.addView(unitText, unitParams);
	}

	public BlackBorderEditText getEditText() {
		return describeEditText.editText;
	}

	public boolean isForceDisable() {
		return forceDisable;
	}

	public void setContent(String text) {
		describeEditText.setEditText(text);
	}

	public void setContentDes(String text) {
		describeEditText.setDescribeText(text);
	}

	/**
	 * Only the inner edit text changes. The view's own enabled state and the enabled field are
	 * left as they are, so the stored value survives a force-disable.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		Log.d(Log.LogLevel.ERROR, "mtag", "setEnabled: mSubTitleText = " + subTitle.getText() + " mIfForceDisable = " + forceDisable + " enabled = " + enabled);
		// Force-disable wins, and the edit text stays disabled even when enabled is true.
		if (forceDisable) {
			describeEditText.getBlackBorderEditText().setEnabled(false);
		} else {
			describeEditText.getBlackBorderEditText().setEnabled(enabled);
		}
	}

	/**
	 * Reapplies the stored enabled value so the new flag takes effect at once; clearing the flag
	 * restores the stored state.
	 */
	public void setIfForceDisable(boolean ifForceDisable) {
		this.forceDisable = ifForceDisable;
		Log.d(Log.LogLevel.ERROR, "mtag", "setIfForceDisable:  mIfForceDisable = " + forceDisable + " mIsEnable = " + enabled);
		setEnabled(enabled);
	}

	/**
	 * Needs at least three entries: title, content and description. A fourth entry becomes the
	 * unit only when the size is exactly 4.
	 */
	public void setTexts(List<String> t) {
		setSubTitleText(t.get(0));
		setContent(t.get(1));
		setContentDes(t.get(2));
		if (t.size() == 4) {
			setTitleUnit(t.get(3));
		}
	}

	public void setTitleUnit(String text) {
		// Empty text is ignored, so a unit shown earlier stays visible with its old text.
		if (!StringUtil.isEmpty(text)) {
			unitText.setVisibility(View.VISIBLE);
			unitText.setText(text);
		}
	}

	public void setContent(int textId) {
		setContent(context.getString(textId));
	}

	public void setContentDes(int textId) {
		setContentDes(context.getString(textId));
	}

	public void setTitleUnit(int textId) {
		setTitleUnit(context.getString(textId));
	}
}
