/*
 * Base for the settings rows: a vertical layout whose first child is a title row holding a
 * start-aligned subtitle, with an optional description to its right, an optional end-aligned text
 * and an optional end-aligned switch. The full constructor loads dimensions, builds the title row
 * and only then stores and applies the background color. Subclasses add their content views after
 * that, so the content sits below the title. Optional parts that were not requested stay null, and
 * the setters that touch them then throw NullPointerException.
 */
package com.honeywell.his.ha.dc.app.setup.view.base;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.microrae.DimensionCache;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SubTitleText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ViewEnableLinearLayout;
import com.honeywell.his.ha.dc.util.DensityUtil;
import com.kyleduo.switchbutton.SwitchButton;

public class BaseLayout extends ViewEnableLinearLayout {
    protected SubTitleText subTitle;
    /**
     * Null unless requested at construction; otherwise hidden until a setSubTitleDesText call
     * shows it.
     */
    protected SubTitleText subTitleDes;
    protected LayoutParams titleParams;
    /**
     * Created only when checkable is true.
     */
    protected SwitchButton switchButton;
    protected RelativeLayout titleLayout;

    /**
     * Guards setChecked, because switchButton is null for rows that are not checkable.
     */
    protected boolean checkable;

    private SubTitleText rightText;
    protected int color;


    /**
     * These dimension fields are read from DimensionCache once per instance by loadDimens.
     */
    protected int fieldMargin;
    protected int layoutWidth;
    protected int rowHeight;
    protected int verticalInset;
    protected int marginStart;
    protected int textSize;
    /**
     * Always requests both the description and right-text slots. Both are created hidden, so they
     * take no space until a setter shows them.
     */
    public BaseLayout(Context context,int color,boolean checkable,boolean enabled){
        this(context, color, checkable, true, true,enabled);
    }
    /**
     * Must run before buildTitleRow, which sizes the row with rowHeight and uses textSize and
     * marginStart.
     */
    private void loadDimens(){
        fieldMargin = DimensionCache.getFieldMargin();
        rowHeight = DimensionCache.getRowHeight();
        layoutWidth = DimensionCache.getLayoutWidth();
        textSize = DimensionCache.getTextSize();
        marginStart = DimensionCache.getSpacing();
        verticalInset = DimensionCache.getVerticalInset();
    }

    /**
     * Runs inside the BaseLayout constructor, before a subclass's field initializers and
     * constructor body, so an override sees those subclass fields still unset.
     */
    public void onBeforeBuild() {

    }

    public void onAfterBuild() {

    }

    protected void buildTitleRow(boolean checkable, boolean subTitleDes, boolean rightText) {
        onBeforeBuild();

        // The row's height is fixed at rowHeight and its width wraps its content.
        titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight);

        titleLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(marginStart, 0, 0, 0);

        subTitle = new SubTitleText(context, textSize);
        // The id lets the description anchor itself with RIGHT_OF.
        subTitle.setId(R.id.subTitle);
        titleLayout.addView(subTitle, params);

        // Placeholder title, shown until a caller sets a real one.
        this.setSubTitleText("test mSubTitleText");
        if(subTitleDes) {
            this.subTitleDes = new SubTitleText(context, textSize);
            RelativeLayout.LayoutParams desParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            desParams.addRule(RelativeLayout.RIGHT_OF, subTitle.getId());
            desParams.addRule(RelativeLayout.CENTER_VERTICAL);
            this.subTitleDes.setTextColor(context.getResources().getColor(R.color.lio_toggle_disabled));
            // Starts GONE so it takes no space. The setSubTitleDesText overloads make it visible.
            this.subTitleDes.setVisibility(GONE);
            titleLayout.addView(this.subTitleDes, desParams);
        }

        if(rightText) {
            RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
            this.rightText = new SubTitleText(context, textSize);
            this.rightText.setTextColor(context.getResources().getColor(R.color.lio_toggle_disabled));
            this.rightText.setVisibility(GONE);
            // Equal padding on both sides keeps the text off the end edge.
            this.rightText.setPadding(marginStart, 0, marginStart, 0);
            titleLayout.addView(this.rightText, rightParams);
        }

        if(checkable){
            RelativeLayout.LayoutParams switchParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            switchParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            switchParams.addRule(RelativeLayout.CENTER_VERTICAL);
            switchButton = new SwitchButton(context);
            switchButton.setFocusable(true);
            switchButton.setBackDrawableRes(R.drawable.bg_apply);
            switchButton.setThumbDrawableRes(R.drawable.thumb);
            switchButton.setThumbRangeRatio(1.6f);
            switchButton.setClickable(true);
            // Negative dp margins, converted to pixels for the screen density, let the thumb
            // extend past the back drawable.
            switchButton.setThumbMargin(DensityUtil.dpToPx(context, -5), DensityUtil.dpToPx(context, -2.5f),DensityUtil.dpToPx(context, -5), DensityUtil.dpToPx(context, -8));
            switchParams.setMargins(0, 0, marginStart, 0);
            titleLayout.addView(switchButton,switchParams);
            // The enabled flag is applied once at build time.
            switchButton.setEnabled(enabled);

        }

        // Added first, so every later addView from a subclass is placed below the title row.
        addView(titleLayout, titleParams);

        onAfterBuild();

    }

    /**
     * Steps run in a fixed order: loadDimens must come before buildTitleRow, and color is stored
     * after the build, so the build hooks see color as 0.
     */
    public BaseLayout(Context context,int color, boolean checkable, boolean subTitleDes, boolean rightText,boolean enabled) {
        super(context,enabled);

        loadDimens();

        setOrientation(VERTICAL);

        this.checkable = checkable;

        buildTitleRow(checkable, subTitleDes, rightText);

        this.color = color;
        setBackgroundColor(color);
    }

    public void setTextIfChanged(TextView view, String text){
        // Skips setText when the text is unchanged, which avoids firing any TextWatcher on the
        // view. A null text always reaches setText.
        if (!view.getText().toString().equals(text)) {
            view.setText(text);
        }
    }

    public SubTitleText getRightText() {
        return rightText;
    }

    public SubTitleText getSubTitleDesText() {
        return subTitleDes;
    }

    public SubTitleText getSubTitleText() {
        return subTitle;
    }

    public SwitchButton getSwitchButton() {
        return switchButton;
    }

    public int getTextSize() {
        return textSize;
    }

    public RelativeLayout getTitleRelativeLayout() {
        return titleLayout;
    }
    public void setSubTitleText(int resId) {
        subTitle.setText(context.getString(resId));
    }

    public void setChecked(Boolean onOff){
        if (checkable){
            // Passing a null Boolean here throws when it is unboxed.
            switchButton.setChecked(onOff);
        }
    }

    public void setRightText(int resId) {
        // Throws if this row was built without a right-text slot.
        rightText.setVisibility(VISIBLE);
        rightText.setText(context.getString(resId));
    }

    public void setRightText(String str) {
        rightText.setVisibility(VISIBLE);
        rightText.setText(str);
    }

    /**
     * colorRes is a color resource id, resolved through the context's resources.
     */
    public void setRightTextColor(int colorRes) {
        rightText.setTextColor(context.getResources().getColor(colorRes));
    }
    protected void setSubTitleDesText(int resId) {
        subTitleDes.setVisibility(VISIBLE);
        subTitleDes.setText(context.getString(resId));
    }
    public void setSubTitleDesText(String str) {
        subTitleDes.setVisibility(VISIBLE);
        subTitleDes.setText(str);
    }

    public void setSubTitleText(String str) {
        subTitle.setText(str);
    }

    public void setTitleColor(int colorRes) {
        subTitle.setTextColor(context.getResources().getColor(colorRes));
    }

    public void setTitleDesColor(int colorRes) {
        subTitleDes.setTextColor(context.getResources().getColor(colorRes));
    }
}
