/*
 * Lays out one editable row: a left label with the row position, a spinner-backed edit field in
 * the center and a bordered edit field on the right. The cells use the same 3:4:5 weights over a
 * sum of 12, and each cell's height is the row height minus twice the space margin. Setters write
 * text into the center and right fields. The spinner's choices are handed straight to the
 * SpinnerEditText.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LocationNameSNItem extends ViewEnableLinearLayout{

    protected TextView leftText;

    protected SpinnerEditText spinnerEditText;

    protected MyBlackBorderEditText rightEditText;

    private Context context;

    /**
     * Row number given at construction; it is also shown in leftText.
     */
    protected int position;

    /**
     * Replaced as a whole by setSelectStrings; the spinner's own items are set separately through
     * setSpinnerEditTextList.
     */
    protected List<String> selectItems = new ArrayList<>();

    protected List<String> spinnerItems = new ArrayList<>();

    public LocationNameSNItem(Context ctx, int position,
                           boolean enabled) {
        super(ctx,enabled);
        setOrientation(HORIZONTAL);
        context = ctx;
        Resources resources = ctx.getResources();

        this.position = position;
        int rowHeight = DimensionCache.getRowHeight();
        int TEXT_SIZE = DimensionCache.getTextSize();

        int SCREEN_MARGIN_HORIZONTAL = resources
                .getDimensionPixelOffset(R.dimen.screen_margin_horizontal);
        // Pixel offsets from resources are passed through DensityUtil.convertSize before use.
        SCREEN_MARGIN_HORIZONTAL = com.honeywell.his.ha.dc.util.DensityUtil
                .convertSize(context, SCREEN_MARGIN_HORIZONTAL);

        int SPACE_MARGIN = resources
                .getDimensionPixelOffset(R.dimen.space_margin);
        SPACE_MARGIN = com.honeywell.his.ha.dc.util.DensityUtil
                .convertSize(context, SPACE_MARGIN);

        // Zero-width cells split the remaining width 3:4:5; with 1200 px free that is 300, 400 and
        // 500.
        setWeightSum(3 + 4 + 5);

        leftText = new TextView(context);
        leftText.setGravity(Gravity.CENTER);
        leftText.setTextColor(resources.getColor(R.color.text_dark));
        leftText.setTextSize(TEXT_SIZE);
        leftText.setText(String.valueOf(position));

        // Width 0 lets the weight decide. The height is the row height minus the vertical spacing
        // on both sides, for example 60 - 8 * 2 = 44.
        LayoutParams params1 = new LayoutParams(0, rowHeight - SPACE_MARGIN * 2);
        params1.weight = (float) 3;
        params1.gravity = Gravity.CENTER_VERTICAL;
        params1.setMargins(SCREEN_MARGIN_HORIZONTAL, SPACE_MARGIN,
                SCREEN_MARGIN_HORIZONTAL, SPACE_MARGIN);


        spinnerEditText = new SpinnerEditText(context);
        // CENTER_HORIZONTAL and CENTER_VERTICAL are separate bits, so their sum equals
        // Gravity.CENTER and centers the text both ways inside the spinner's edit field.
        spinnerEditText.getEditText().setGravity(Gravity.CENTER_HORIZONTAL+ Gravity.CENTER_VERTICAL);

        LayoutParams params2 = new LayoutParams(0, rowHeight - SPACE_MARGIN * 2);
        params2.weight = (float) 4;
        params2.gravity = Gravity.CENTER_VERTICAL;
        params2.setMargins(SPACE_MARGIN, 0,
                SCREEN_MARGIN_HORIZONTAL, SPACE_MARGIN);


        // Built with a null title through the two-argument constructor.
        rightEditText = new MyBlackBorderEditText(context, null);

        LayoutParams params3 = new LayoutParams(0, rowHeight - SPACE_MARGIN * 2);
        params3.weight = (float) 5;
        params3.gravity = Gravity.CENTER_VERTICAL;
        params3.setMargins(SPACE_MARGIN, 0,
                SCREEN_MARGIN_HORIZONTAL, SPACE_MARGIN);

        addView(leftText, params1);
        addView(spinnerEditText, params2);
        addView(rightEditText, params3);
    }

    /**
     * Bordered edit field whose isTextChanged() always answers true, whatever its content.
     */
    public static class MyBlackBorderEditText extends BlackBorderEditText{


        public MyBlackBorderEditText(Context ctx) {
            super(ctx);
        }

        public MyBlackBorderEditText(Context ctx, String title) {
            super(ctx, title);
        }

        @Override
        public boolean isTextChanged() {
            return true;
        }
    }

    /**
     * Returns the edit field inside the spinner, so setCenterEditText writes into that field
     * rather than into a separate view.
     */
    public BlackBorderEditText getCenterEditText()
    {
        return spinnerEditText.getEditText();
    }

    public TextView getLeftTextView() {
        return leftText;
    }

    public BlackBorderEditText getRightEditText()
    {
        return rightEditText;
    }

    public SpinnerEditText getSpinnerEditText(){return spinnerEditText;}

    public void setCenterEditText(String text)
    {
        BlackBorderEditText blackBorderEditText = getCenterEditText();
        blackBorderEditText.setText(text);
    }

    public void setRightEditTextContent(String text)
    {
        BlackBorderEditText blackBorderEditText = getRightEditText();
        blackBorderEditText.setText(text);
    }

    public void setSelectStrings(List<String> list)
    {
        // Clears first, so each call replaces the list rather than appending to it. The elements
        // are copied in, so later structural changes to the caller's list do not show here.
        selectItems.clear();
        selectItems.addAll(list);
    }

    public void setSpinnerEditTextList(List<String> list)
    {
        spinnerEditText.setItems(list);
    }

    public void setCenterEditText(int tipId)
    {
        String tip = context.getString(tipId);
        getCenterEditText().setText(tip);
    }

}
