/*
 * Stacks a bordered edit field above a gray description line. The field takes its width, height
 * and margins from DimensionCache; the label takes its padding, size and color from resources.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.util.DensityUtil;

public class DescribeEditText extends LinearLayout {
    private Context context;
    private TextView describeText;
    public BlackBorderEditText editText;

    public DescribeEditText(Context context) {
        // Hint and description are both null here.
        this(context, null, null, null);
    }

    public BlackBorderEditText getBlackBorderEditText() {
        return this.editText;
    }

    public TextView getDescribeText() {
        return this.describeText;
    }

    /**
     * Only swaps the reference: the field added in the constructor stays on screen, while the
     * getter and setEditText then act on the new object.
     */
    public void setBlackBorderEditText(BlackBorderEditText blackBorderEditText) {
        this.editText = blackBorderEditText;
    }

    public void setDescribeText(String str) {
        this.describeText.setText(str);
    }

    public void setEditText(String str) {
        this.editText.setText(str);
    }


    public DescribeEditText(Context context, AttributeSet attributeSet, String hint, String desc) {
        super(context, attributeSet);
        this.context = context;
        int layoutWidth = DimensionCache.getLayoutWidth();
        int rowHeight = DimensionCache.getRowHeight();
        int verticalInset = DimensionCache.getVerticalInset();

        setOrientation(VERTICAL);

        // The field height is the slot minus both margins. For example, a slot of 60 with verticalInset
        // 10 gives a 40 px field plus 10 px above and 10 px below.
        LayoutParams layoutParamsEdit = new LayoutParams(layoutWidth, rowHeight - verticalInset * 2);
        layoutParamsEdit.setMargins(0, verticalInset, 0, verticalInset);
        this.editText = new BlackBorderEditText(this.context, hint);
        addView(this.editText, layoutParamsEdit);

        this.describeText = new TextView(this.context);
        int d = this.context.getResources().getDimensionPixelOffset(R.dimen.screen_margin_horizontal);
        // setTextSize(float) takes sp units, so the pixel dimension is converted with
        // DensityUtil.px2sp before use.
        int size = DensityUtil.px2sp(this.context, this.context.getResources().getDimensionPixelSize(R.dimen.describe_text_size));
        this.describeText.setPadding(d, 0, 0, 0);
        this.describeText.setTextSize((float) size);
        this.describeText.setText(desc);
        this.describeText.setTextColor(this.context.getResources().getColor(R.color.text_gray));
        LayoutParams layoutParamsDescribeText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(this.describeText, layoutParamsDescribeText);
    }

    /**
     * Like the field setter, this swaps only the reference and leaves the shown label in place.
     */
    public void setDescribeText(TextView textView) {
        this.describeText = textView;
    }
}
