/*
 * Two-part toggle inflated from a layout. Tapping either half restyles both halves so that only
 * the tapped side looks selected, then passes the click on to an optional caller listener.
 * selectLeft and selectRight apply the same styling from code without firing any listener. The
 * labels come from string resource ids given to setTexts.
 */
package com.honeywell.his.ha.dc.app.measurement.view;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 这个控件表示一个互斥的二选一的状态
 */
public class TwoButtonView extends FrameLayout {

    private Context context;
    private Resources resources;

    /**
     * Internal listeners attached to the two half layouts; they restyle first and then call the
     * caller's listeners.
     */
    private OnClickListener leftButtonListener;
    private OnClickListener rightButtonListener;

    /**
     * Caller listeners set by setClickListeners; either one may be null, and then a tap only
     * restyles.
     */
    private OnClickListener leftClickListener;
    private OnClickListener rightClickListener;

    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private TextView leftText;
    private TextView rightText;

    /**
     * Passes null attributes on, so all setup lives in the two-argument constructor.
     */
    public TwoButtonView(Context context) {
        this(context, null);
    }

    private void initListeners() {
        leftButtonListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected side gets its selected drawable and off-white text, and the other
                // side gets its unselected drawable and accent-blue text; the right-hand listener
                // mirrors this.
                leftText.setBackgroundResource(R.drawable.two_button_left_selected);
                leftText.setTextColor(resources.getColor(R.color.off_white));
                rightText.setBackgroundResource(R.drawable.two_button_right_unselected);
                rightText.setTextColor(resources.getColor(R.color.accent_blue));
                if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                }

            }
        };
        rightButtonListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                leftText.setBackgroundResource(R.drawable.two_button_left_unselected);
                leftText.setTextColor(resources.getColor(R.color.accent_blue));
                rightText.setBackgroundResource(R.drawable.two_button_right_selected);
                rightText.setTextColor(resources.getColor(R.color.off_white));
                if (rightClickListener != null) {
                    rightClickListener.onClick(v);
                }
            }
        };
    }

    /**
     * Same restyling as a left tap but leftClickListener is not called, for setting the state from
     * code.
     */
    public void selectLeft() {
        leftText.setBackgroundResource(R.drawable.two_button_left_selected);
        leftText.setTextColor(resources.getColor(R.color.off_white));
        rightText.setBackgroundResource(R.drawable.two_button_right_unselected);
        rightText.setTextColor(resources.getColor(R.color.accent_blue));
    }

    public void selectRight() {
        leftText.setBackgroundResource(R.drawable.two_button_left_unselected);
        leftText.setTextColor(resources.getColor(R.color.accent_blue));
        rightText.setBackgroundResource(R.drawable.two_button_right_selected);
        rightText.setTextColor(resources.getColor(R.color.off_white));
    }

    //设置两个按钮的文字
    public void setTexts(int leftRes, int rightRes) {
        leftText.setText(leftRes);
        rightText.setText(rightRes);
    }

    /**
     * Safe to call at any time, because the internal listeners read these fields only when a click
     * happens.
     */
    public void setClickListeners(OnClickListener leftListener, OnClickListener rightListener) {
        this.leftClickListener = leftListener;
        this.rightClickListener = rightListener;

    }


    public TwoButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        resources = context.getResources();
        // Attaches the inflated layout under this FrameLayout; this has to happen before the
        // findViewById calls below.
        View.inflate(this.context, R.layout.view_two_button, this);
        // The listeners touch leftText and rightText only when clicked, so creating them before
        // those fields are assigned works.
        initListeners();

        leftText = findViewById(R.id.two_button_left_text);
        leftLayout = findViewById(R.id.two_button_left_layout);

        // Clicks are handled on the whole half layouts, not only on their text views.
        leftLayout.setOnClickListener(leftButtonListener);

        rightText = findViewById(R.id.two_button_right_text);
        rightLayout = findViewById(R.id.two_button_right_layout);
        rightLayout.setOnClickListener(rightButtonListener);

    }
}
