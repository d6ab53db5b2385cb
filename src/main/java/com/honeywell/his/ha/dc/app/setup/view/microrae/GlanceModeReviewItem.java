/*
 * Shows a review item with two stacked lists: the summary layout holds the "up" values and the
 * change layout holds the "down" values. Each side lists its main values under a header and its
 * pending values under a footer. The constructor copies the four lists, builds both containers,
 * and attaches the confirm listener to the change layout's right text. Confirming copies the down
 * lists into the up lists, rebuilds the up display, notifies the callback and hides the clicked
 * view.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GlanceModeReviewItem extends ReviewItem {

	/**
	 * May be null; the confirm listener checks it before calling onChanged.
	 */
	protected ReviewItem.ChangeListener callback;

	/**
	 * The lists are private copies, so later changes to the caller's lists do not reach this view,
	 * and confirm never modifies them. A null argument list makes addAll throw
	 * NullPointerException.
	 */
	private final List<String> upValues = new ArrayList<String>();
	private final List<String> upPendingValues = new ArrayList<String>();
	private final List<String> downValues = new ArrayList<String>();
	private final List<String> downPendingValues = new ArrayList<String>();

	private int padding;

	private SubTitleText upTitleView, downTitleView;
	private ViewEnableLinearLayout upContainer, downContainer;
	private TextView upHeader, upFooter, downHeader, downFooter;
	
	private int upSubTitleId = R.string.glance_included;
	private int downSubTitleId = R.string.available_items;

	public GlanceModeReviewItem(Context context,
			List<String> upValues, List<String> upPendingValues,
			List<String> downValues, List<String> downPendingValues,
			ReviewItem.ChangeListener callback) {
		super(context, null, null);
		DimensionCache.getRowHeight();
		DimensionCache.getLayoutWidth();

		padding = DimensionCache.getSpacing();

		this.callback = callback;

		this.upValues.addAll(upValues);
		this.upPendingValues.addAll(upPendingValues);
		this.downValues.addAll(downValues);
		this.downPendingValues.addAll(downPendingValues);

		initViews();

		// confirmClickListener is a field initializer, set after super returns and before this
		// body runs, so it is not null here.
		changeLayout.getRightText().setOnClickListener(confirmClickListener);
	}

	/**
	 * Rebuild the display of the Up List values.
	 */
	private void rebuildUpList() {
		// Clearing first keeps repeated rebuilds from stacking rows. upHeader and upFooter are
		// re-pointed to the new views, which setUpSubTitle and setDownSubTitle then update.
		upContainer.removeAllViews();

		upHeader = new TextView(context);
		upHeader.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		upHeader.setTextColor(Color.BLACK);
		upHeader.setText(upSubTitleId);
		upContainer.addView(upHeader);

		for (int i = 0; i < upValues.size(); i++) {
			final TextView value = new TextView(context);
			value.setTextColor(Color.BLACK);
			value.setText(upValues.get(i));
			upContainer.addView(value);
		}

		upFooter = new TextView(context);
		upFooter.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		upFooter.setTextColor(Color.BLACK);
		upFooter.setText(downSubTitleId);
		upContainer.addView(upFooter);

		for (int i = 0; i < upPendingValues.size(); i++) {
			final TextView value = new TextView(context);
			value.setTextColor(Color.BLACK);
			value.setText(upPendingValues.get(i));
			upContainer.addView(value);
		}
	}

	/**
	 * Rebuild the display of the Down List values.
	 */
	private void rebuildDownList() {
		// Same layout as the up side: the header uses upSubTitleId and the footer uses
		// downSubTitleId, so both sides carry the same labels.
		downContainer.removeAllViews();

		downHeader = new TextView(context);
		downHeader.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		downHeader.setTextColor(Color.BLACK);
		downHeader.setText(upSubTitleId);
		downContainer.addView(downHeader);

		for (int i = 0; i < downValues.size(); i++) {
			final TextView value = new TextView(context);
			value.setTextColor(Color.BLACK);
			value.setText(downValues.get(i));
			downContainer.addView(value);
		}

		downFooter = new TextView(context);
		downFooter.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		downFooter.setTextColor(Color.BLACK);
		downFooter.setText(downSubTitleId);
		downContainer.addView(downFooter);

		for (int i = 0; i < downPendingValues.size(); i++) {
			final TextView value = new TextView(context);
			value.setTextColor(Color.BLACK);
			value.setText(downPendingValues.get(i));
			downContainer.addView(value);
		}
	}

	private void initViews() {
		// Up List Label
		upTitleView = summaryLayout.getSubTitleText();

		// Must follow the upTitleView assignment, because setItemName writes to it.
		setItemName(R.string.glance_mode);

		// Up List Field
		upContainer = new ViewEnableLinearLayout(context, enabled);
		// Indents each list by twice the spacing, for example 16 when the spacing is 8.
		upContainer.setPadding(padding * 2, 0, 0, 0);
		upContainer.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, upTitleView.getId());
		summaryLayout.addView(upContainer, params);

		// Down List Label
		downTitleView = changeLayout.getSubTitleText();

		// Down List Field
		downContainer = new ViewEnableLinearLayout(context, enabled);
		downContainer.setPadding(padding * 2, 0, 0, 0);
		downContainer.setOrientation(LinearLayout.VERTICAL);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, downTitleView.getId());
		changeLayout.addView(downContainer, params);

		// These calls create the header and footer views that setUpSubTitle and setDownSubTitle
		// dereference, so those setters must not be called before initViews runs.
		rebuildUpList();
		rebuildDownList();
	}
	
	View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The down lists are left untouched, so after confirming both sides show the same
			// values. The callback runs after the rebuild, so it sees the updated display.
			upValues.clear();
			upValues.addAll(downValues);

			upPendingValues.clear();
			upPendingValues.addAll(downPendingValues);

			rebuildUpList();

			if (callback != null) {
				callback.onChanged();
			}

			// Hiding the clicked right text stops a second confirm until some other code shows it
			// again.
			v.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Stores the id so later rebuilds use it, and also relabels both current footers immediately.
	 */
	public void setDownSubTitle(int resId) {
		downSubTitleId = resId;

		upFooter.setText(resId);
		downFooter.setText(downSubTitleId);
	}

	public void setItemName(int resId) {
		upTitleView.setText(resId);
	}

	/**
	 * Stores the id for later rebuilds, and also relabels both current headers immediately.
	 */
	public void setUpSubTitle(int resId) {
		upSubTitleId = resId;

		upHeader.setText(resId);
		downHeader.setText(upSubTitleId);
	}

}
