/*
 * Lays out one horizontal table row of three cells: a left label that shows the row position, and
 * two centered text cells whose text callers set. Weights 3, 4 and 5 out of a sum of 12 split the
 * width. Every cell's height is the cached row height minus twice the space margin.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemForSensorMaintenanceReview extends ViewEnableLinearLayout {
    protected TextView leftText;
    protected TextView centerText;
    protected TextView rightText;

    /**
     * Kept so setCenterEditText(int) can resolve string resources.
     */
    private Context context;

    private ArrayList<String> selectItems = new ArrayList<>();
    private ArrayList<String> spinnerItems = new ArrayList<>();

    public ItemForSensorMaintenanceReview(Context ctx, int position,
                                          boolean enabled) {
        super(ctx, enabled);
        setOrientation(HORIZONTAL);
        context = ctx;
        Resources resources = ctx.getResources();

        int rowHeight = DimensionCache.getRowHeight();
        int TEXT_SIZE = DimensionCache.getTextSize();
        int SCREEN_MARGIN_HORIZONTAL = resources
                .getDimensionPixelOffset(R.dimen.screen_margin_horizontal);
        // Both margins are read as pixel offsets and then passed through DensityUtil.convertSize
        // before they are used.
        SCREEN_MARGIN_HORIZONTAL = com.honeywell.his.ha.dc.util.DensityUtil
                .convertSize(context, SCREEN_MARGIN_HORIZONTAL);

        int SPACE_MARGIN = resources
                .getDimensionPixelOffset(R.dimen.space_margin);
        SPACE_MARGIN = com.honeywell.his.ha.dc.util.DensityUtil
                .convertSize(context, SPACE_MARGIN);

        // With a weight sum of 12 and zero-width cells, the space left after margins splits 3:4:5;
        // for 1200 px that is 300, 400 and 500.
        setWeightSum(3 + 4 + 5);

        leftText = new TextView(context);
        leftText.setGravity(Gravity.CENTER);
        leftText.setTextColor(resources.getColor(R.color.text_dark));
        leftText.setTextSize(TEXT_SIZE);
        leftText.setText(String.valueOf(position));

        // Width 0 lets the weight decide the width. The height is the row height minus the
        // vertical spacing on both sides; for example 60 - 8 * 2 = 44.
        LayoutParams params1 = new LayoutParams(0, rowHeight - SPACE_MARGIN * 2);
        params1.weight = (float) 3;
        params1.gravity = Gravity.CENTER_VERTICAL;
        // Only the left cell gets a top margin; the other two cells have a top margin of 0 and a
        // bottom margin of SPACE_MARGIN.
        params1.setMargins(SCREEN_MARGIN_HORIZONTAL, SPACE_MARGIN,
                SCREEN_MARGIN_HORIZONTAL, SPACE_MARGIN);

        centerText = new TextView(context);
        centerText.setGravity(Gravity.CENTER);

        LayoutParams params2 = new LayoutParams(0, rowHeight - SPACE_MARGIN * 2);
        params2.weight = (float) 4;
        params2.gravity = Gravity.CENTER_VERTICAL;
        params2.setMargins(SPACE_MARGIN, 0,
                SCREEN_MARGIN_HORIZONTAL, SPACE_MARGIN);

        rightText = new TextView(context);
        rightText.setGravity(Gravity.CENTER);

        LayoutParams params3 = new LayoutParams(0, rowHeight - SPACE_MARGIN * 2);
        params3.weight = (float) 5;
        params3.gravity = Gravity.CENTER_VERTICAL;
        params3.setMargins(SPACE_MARGIN, 0,
                SCREEN_MARGIN_HORIZONTAL, SPACE_MARGIN);

        addView(leftText, params1);
        addView(centerText, params2);
        addView(rightText, params3);
    }

    /**
     * Returns the same TextView as getCenterText(); the returned type is a plain TextView.
     */
    public TextView getCenterEditText()
    {
        return centerText;
    }

    public TextView getCenterText() {
        return centerText;
    }

    public TextView getLeftTextView() {
        return leftText;
    }

    public TextView getRightEditText()
    {
        return rightText;
    }

    public void setCenterEditText(String text)
    {
        TextView textView = getCenterEditText();
        textView.setText(text);
    }

    public void setRightEditTextContent(String text)
    {
        TextView textView = getRightEditText();
        textView.setText(text);
    }

    /**
     * Resolves tipId through the stored context; an unknown id makes getString throw
     * Resources.NotFoundException.
     */
    public void setCenterEditText(int tipId)
    {
        String tip = context.getString(tipId);
        getCenterEditText().setText(tip);
    }

}
