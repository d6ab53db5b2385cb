/*
 * Shows a fixed card of gas library facts: a title plus four label/value rows, filled once at
 * construction from a GasInfo. When info is null, the value cells are blank. loadDimensions runs
 * before buildItems, because the row heights, margins and text size are read while the views are
 * built. refresh is empty, so the rows keep their construction-time text.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GasLibraryInfoView extends ViewEnableLinearLayout implements Refreshable {
	private int backgroundColor;
	protected int leftMargin, topMargin, textStyle, rowHeight;
	private LinearLayout contentLayout;
	protected LinearLayout.LayoutParams itemParams;
	private SubTitleText titleView;
	private GasInfo info;
	
	/**
	 * In buildItems the version row is filled from getDate, the date row from getTime, and the
	 * count row from getValue.
	 */
	public interface GasInfo {
		int getValue();
		String getName();
		String getDate();
		String getTime();
	}

	public GasLibraryInfoView(Context context, GasInfo info, int backgroundColor, boolean enabled) {
		super(context, enabled);
		this.info = info;
		this.backgroundColor = backgroundColor;

		setBackgroundColor(backgroundColor);

		loadDimensions();

		buildItems();

		initState();
	}
	
	/**
	 * With weightSum 5 split 2:3 over zero-width cells, a 500-pixel row gives the dark label 200
	 * and the gray value 300.
	 */
	private View createRow(String strTitle, String strContent) {
		LinearLayout row =  new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setWeightSum(5);
		
		TextView txtTitle = new SubTitleText(context, textStyle);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 2;
		txtTitle.setGravity(Gravity.CENTER_VERTICAL);
		txtTitle.setTextColor(context.getResources().getColor(R.color.text_dark));
		txtTitle.setText(strTitle);
		row.addView(txtTitle, params);
		
		TextView txtContent = new SubTitleText(context, textStyle);
		params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 3;
		txtContent.setTextColor(context.getResources().getColor(R.color.text_gray));
		txtContent.setText(strContent);
		txtContent.setGravity(Gravity.CENTER_VERTICAL);
		row.addView(txtContent, params);
		
		return row;
	}
	
	private void buildItems() {
		setOrientation(LinearLayout.VERTICAL);
		
		// Room for the title plus four rows, e.g. rowHeight 40 gives 200.
		itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				rowHeight * (1 + 4));
		// content
		contentLayout = new LinearLayout(this.context);
		// The title and the four rows stack top to bottom in this inner layout, which is then
		// added with the fixed five-row height.
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only the left margin indents the title; the rows below add topMargin as well.
		params.setMargins(leftMargin, 0, 0, 0);
		titleView = new SubTitleText(context, textStyle);
		titleView.setId(R.id.setup_subtitle_text);
		titleView.setText(R.string.gas_table);

		contentLayout.addView(titleView, params);

		// Shared by all four rows, each rowHeight tall and offset by leftMargin and topMargin.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				rowHeight);
			  params.setMargins(leftMargin, topMargin, 0, 0);
 
		String strTitle = null, strContent = null;
		
		strTitle = getResources().getString(R.string.gas_library);
		// The name is passed into the gas_library_name format string, and a null info passes ""
		// instead.
		strContent = getResources().getString(R.string.gas_library_name, info == null ? "" : info.getName());
		contentLayout.addView(createRow(strTitle, strContent), params);
		
		strTitle = getResources().getString(R.string.gas_library_version);
		strContent = info == null ? "" : info.getDate();
		contentLayout.addView(createRow(strTitle, strContent), params);
		
		strTitle = getResources().getString(R.string.gas_library_date);
		strContent = info == null ? "" : info.getTime();
		contentLayout.addView(createRow(strTitle, strContent), params);

		strTitle = getResources().getString(R.string.gas_library_count);
		// The count is an int turned into text, so a null info is the only case that leaves this
		// cell blank.
		strContent = info == null ? "" : String.valueOf(info.getValue());
		contentLayout.addView(createRow(strTitle, strContent), params);
		
		addView(contentLayout, itemParams);
	}

	private void loadDimensions() {
		DimensionCache.getFieldMargin();
		rowHeight = DimensionCache.getRowHeight();
		DimensionCache.getLayoutWidth();
		textStyle = DimensionCache.getTextSize();
		leftMargin = DimensionCache.getSpacing();
		topMargin = DimensionCache.getVerticalInset();
	}

	/**
	 * Kept as the construction hook for refresh, which does nothing at present.
	 */
	private void initState() {
		refresh();
	}
	
	@Override
	public void refresh() {

	}
}
