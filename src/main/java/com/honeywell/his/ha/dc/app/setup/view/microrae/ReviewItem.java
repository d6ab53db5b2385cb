/*
 * A vertical pair of rows that shows a parameter's current value above its previous value, with a
 * reset link on the lower row. Both constructors first build the two BaseLayout rows and then bind
 * the title, current and original values into them. Every setter stores its field and then rebinds
 * all three texts. Clicking reset copies the original value into the summary row, hides the link
 * and notifies the optional ChangeListener.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.device.command.CalParamItem;

public class ReviewItem extends ViewEnableLinearLayout {
    protected String title;
    protected String currentValue;
    protected String originalValue;

    protected BaseLayout summaryLayout;
    protected BaseLayout changeLayout;
    protected int horizontalPadding;
    protected Context itemContext;

    protected ChangeListener changeListener;

    public interface ChangeListener {
        void onChanged();
    }

    public ReviewItem(Context context, CalParamItem item, ChangeListener changeListener) {
        super(context, false);
        this.itemContext = context;
        this.changeListener = changeListener;
        this.setOrientation(LinearLayout.VERTICAL);

        // Dimensions must load before buildLayout, because buildLayout pads both subtitles with
        // horizontalPadding.
        loadDimensions();
        buildLayout();

        // A null item skips bindValues and leaves the rows with only their fixed texts. Subclasses
        // rely on this by passing null.
        if (item != null) {
            this.currentValue = item.getValue();
            // The original value shown in the lower row is taken from the item's unit field.
            this.originalValue = item.getUnit();
            this.title = item.getDisplayText();
            bindValues();
        }
    }

    // Reset: shows the original value again and hides the reset button
    OnClickListener clickListener = new OnClickListener() {
        // Only the summary text changes; the stored currentValue field is not touched.
        public void onClick(View v) {
            summaryLayout.setSubTitleDesText(originalValue);
            // v is the clicked reset text, so the link hides itself.
            v.setVisibility(View.GONE);
            if (changeListener != null) {
                changeListener.onChanged();
            }
        }
    };

    private void buildLayout() {
        this.setBackgroundColor(Color.WHITE);
        summaryLayout = new BaseLayout(this.itemContext, 0, false, this.enabled);
        summaryLayout.setTitleColor(R.color.aqua_default);
        summaryLayout.setTitleDesColor(R.color.aqua_default);

        summaryLayout.getSubTitleText().setPadding(horizontalPadding, 0, 0, 0);
        summaryLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));

        summaryLayout.getTitleRelativeLayout().setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.addView(summaryLayout);

        changeLayout = new BaseLayout(this.itemContext, 0, false, this.enabled);
        changeLayout.getSubTitleText().setPadding(horizontalPadding, 0, 0, 0);
        changeLayout.setTitleColor(R.color.aqua_green);
        changeLayout.setTitleDesColor(R.color.aqua_green);
        changeLayout.setSubTitleText(R.string.rae_option_previous);

        changeLayout.setRightText(R.string.option_reset);
        changeLayout.setRightTextColor(R.color.aqua_active);
        changeLayout.setBackgroundColor(getResources().getColor(R.color.white));
        // Subclasses can replace this behaviour by setting another listener on getRightText()
        // after construction.
        changeLayout.getRightText().setOnClickListener(clickListener);
        // The id is set before the LEFT_OF rule below, because that rule refers to it to keep the
        // previous-value text left of the reset link instead of overlapping it.
        changeLayout.getRightText().setId(R.id.previous_reset_right_text);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) changeLayout.getSubTitleDesText().getLayoutParams();
        params.addRule(RelativeLayout.LEFT_OF,  R.id.previous_reset_right_text);
        changeLayout.getTitleRelativeLayout().setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.addView(changeLayout);
    }

    private void bindValues() {
        // Example: title "Span" and current "100" show as the label "Span:  " followed by the text
        // "100".
        summaryLayout.setSubTitleText(title + ":  ");
        summaryLayout.setSubTitleDesText(currentValue);
        changeLayout.setSubTitleDesText(originalValue);
    }

    private void loadDimensions() {
        DimensionCache.getFieldMargin();
        horizontalPadding = itemContext.getResources().getDimensionPixelOffset(R.dimen.tinyspacing);
    }

    /**
     * Each setter redraws all three texts, so fields can be set in any order and the last call
     * decides what is shown.
     */
    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
        bindValues();
    }

    public void setOriginalValue(String originalValue) {
        this.originalValue = originalValue;
        bindValues();
    }

    public void setTitle(String title) {
        this.title = title;
        bindValues();
    }

    /**
     * Unlike the item constructor, this one always binds the values, even when they are null.
     */
    public ReviewItem(Context context, String title, String currentValue, String originalValue, ChangeListener changeListener) {
        super(context, false);
        this.setOrientation(LinearLayout.VERTICAL);
        this.itemContext = context;
        this.title = title;
        this.currentValue = currentValue;
        this.originalValue = originalValue;
        this.changeListener = changeListener;

        buildLayout();
        bindValues();
    }
}
