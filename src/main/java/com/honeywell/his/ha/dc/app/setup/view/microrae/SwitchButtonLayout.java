/*
 * Builds a vertical list of switch rows from a list of checkable items, with one or two switches
 * per row, and keeps every BaseLayout it creates so callers can reach them later. The constructor
 * reads the shared row height and spacing, then setItems estimates a height and consumes the item
 * list from the front. Each item is removed as its switch is made, so the caller's list is empty
 * afterwards. Each switch carries its item's id as its tag, starts at the item's checked state and
 * reports changes to the item's listener.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 带开关的布局
 */
public class SwitchButtonLayout extends ViewEnableLinearLayout {
	/**
	 * Every created item layout in display order, left before right within a row;
	 * getSwitchButtonLayoutList hands out this same list.
	 */
	private List<BaseLayout> switchButtonLayouts = new ArrayList<>();
	/**
	 * Height estimate set by calculateHeight, which counts items and ignores the column count.
	 */
	private int layoutHeight;
	private Context context;
	private int rowHeight;
	private int itemMargin;

	public SwitchButtonLayout(Context context, List<CheckableItem> checkableItemList, int columns, boolean isEnable) {
		super(context, isEnable);
		this.context = context;
		// Each row is one row height tall.
		rowHeight = DimensionCache.getRowHeight();
		itemMargin = DimensionCache.getSpacing();
		setOrientation(VERTICAL);

		setItems(checkableItemList, columns, isEnable);
	}

	/**
	 * Stores the enabled flag before building, because each new BaseLayout takes it from the
	 * inherited enabled field. A null list leaves rows and height unchanged. Items are appended,
	 * so a second call adds rows below the earlier ones.
	 */
	public void setItems(List<CheckableItem> checkableItemList, int columns, boolean isEnable) {
		this.enabled = isEnable;
		if (checkableItemList != null) {
			calculateHeight(checkableItemList);
			addItemRows(checkableItemList, columns);
		}
	}

	private void calculateHeight(List<CheckableItem> checkableItemList) {
		if (checkableItemList == null) {
			layoutHeight = 0;
		}
		// Integer division plus one extra row: 5 items give 5 / 2 + 1 = 3 rows, and 4 items also
		// give 3, so with rowHeight 40 both report 120.
		layoutHeight = rowHeight * (checkableItemList.size() / 2 + 1);
	}

	private void addItemRows(List<CheckableItem> checkableItemList,int columns) {
		LinearLayout linearLayout;
		if (checkableItemList == null) return;
		// Each pass removes one or two items from the head of the list, which is what ends the
		// loop.
		while (checkableItemList.size() > 0) {
			if (columns == 2) {
				// Both cells of a row share this params object. Each has zero width and weight 1
				// against a weight sum of 2, so a switch takes half the row, and a lone last item
				// still takes only the left half.
				LinearLayout.LayoutParams layoutParams = new LayoutParams(0, rowHeight);
				layoutParams.weight = (float) 1.0;
				layoutParams.setMargins(itemMargin, 0, 0, 0);
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				linearLayout = new LinearLayout(context);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setWeightSum(2.0f);
				BaseLayout baseLayout1 = new BaseLayout(context, 0, true, enabled);
				baseLayout1.setTitleColor(R.color.textColorDark);
				baseLayout1.getSwitchButton().setTag(checkableItemList.get(0).getId());
				// The checked state is set before the listener is attached, so building the row
				// reports no change to the item's listener.
				baseLayout1.setChecked(checkableItemList.get(0).isChecked());
				baseLayout1.setSubTitleText(checkableItemList.get(0).getLabel());
				baseLayout1.getSwitchButton().setOnCheckedChangeListener(checkableItemList.get(0).getListener());
				checkableItemList.remove(0);
				linearLayout.addView(baseLayout1,layoutParams);
				switchButtonLayouts.add(baseLayout1);
				// With an odd item count, the last row holds a single switch.
				if (checkableItemList.size() > 0) {
					BaseLayout baseLayout2 = new BaseLayout(context, 0, true, enabled);
					baseLayout2.setTitleColor(R.color.textColorDark);
					baseLayout2.getSwitchButton().setTag( checkableItemList.get(0).getId());
					baseLayout2.setChecked(checkableItemList.get(0).isChecked());
					baseLayout2.setSubTitleText( checkableItemList.get(0).getLabel());
					baseLayout2.getSwitchButton().setOnCheckedChangeListener(checkableItemList.get(0).getListener());
					linearLayout.addView(baseLayout2, layoutParams);
					switchButtonLayouts.add(baseLayout2);
					checkableItemList.remove(0);
				}
				addView(linearLayout);
			} else if (columns == 1){
				LinearLayout.LayoutParams layoutParams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
				layoutParams.setMargins(itemMargin, 0, 0, 0);
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				BaseLayout baseLayout = new BaseLayout(context, 0, true, enabled);
				baseLayout.setTitleColor(R.color.textColorDark);
				baseLayout.getSwitchButton().setTag(checkableItemList.get(0).getId());
				baseLayout.setChecked(checkableItemList.get(0).isChecked());
				baseLayout.setSubTitleText( checkableItemList.get(0).getLabel());
				final SubTitleText subTitleDesText = baseLayout.getSubTitleDesText();
				final android.widget.CompoundButton switchButton = baseLayout.getSwitchButton();
				// The switch gets an id so that the on/off description text can be anchored
				// LEFT_OF it.
				switchButton.setId(R.id.subTitle2);
				RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams1.setMargins(0,0,itemMargin,0);
				layoutParams1.addRule(RelativeLayout.LEFT_OF,switchButton.getId());
				layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
				subTitleDesText.setVisibility(VISIBLE);
				subTitleDesText.setLayoutParams(layoutParams1);
				// The description starts as dstOn or dstOff to match the initial checked state.
				subTitleDesText.setText(checkableItemList.get(0).isChecked() ? R.string.dstOn : R.string.dstOff);
				switchButtonLayouts.add(baseLayout);
				// Captured before the item is removed, because get(0) refers to the next item
				// after the removal.
				final CompoundButton.OnCheckedChangeListener listener = checkableItemList.get(0).getListener();
				// Wraps the item's listener so the description text follows the switch first, and
				// the item's listener is then called with the same arguments.
				baseLayout.getSwitchButton().
						setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								subTitleDesText.setText(isChecked ? R.string.dstOn : R.string.dstOff);
								listener.onCheckedChanged(buttonView,isChecked);
							}
					});
				checkableItemList.remove(0);
				addView(baseLayout);
			}
		}
	}

	/**
	 * Returns the value computed by the last setItems call with a non-null list, and zero before
	 * any such call.
	 */
	public int getLayoutHeight() {
		return layoutHeight;
	}

	public List<BaseLayout> getSwitchButtonLayoutList(){
		return switchButtonLayouts;
	}

}
