/*
 * A TextView that dims its text to about 30% alpha while pressed and restores full alpha when the
 * touch is released or cancelled. It consumes every touch event itself. A click fires only when
 * the finger lifts strictly inside the measured bounds.
 */
package com.honeywell.his.ha.dc.framework.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class EffectTextView extends TextView {
    public EffectTextView(Context context) {
        super(context);
    }

    public EffectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // alpha 0.3
                applyPressedColor();
                break;
            case MotionEvent.ACTION_CANCEL:
                restoreNormalColor();

                break;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                float w = getMeasuredWidth();
                float h = getMeasuredHeight();
                // The comparisons are strict, so a release exactly on an edge (x == 0 or x ==
                // width) does not click. The click fires before the color is restored.
                if (x > 0 && x < w && y > 0 && y < h) {
                    performClick();
                }
                restoreNormalColor();
                break;
            default:
                break;
        }
        // Returning true for every action, ACTION_DOWN included, makes this view receive the rest
        // of the gesture. Moving off the view does not restore the color until UP or CANCEL.
        return true;//true表示不向下传递触摸事件
    }

    private void restoreNormalColor(){
        // alpha 1
        int alpha=255;
        ColorStateList colors = getTextColors();
        // withAlpha gives every state color in the list the same alpha. Any alpha the colors had
        // before is lost, so restoring always yields fully opaque text.
        colors = colors.withAlpha(alpha);
        setTextColor(colors);
    }

    private void applyPressedColor(){
        // This is 255*3/10 = 76 in integer math.
        int alpha=255*3/10;
        // alpha 0.3
        ColorStateList colors = getTextColors();
        colors = colors.withAlpha(alpha);
        setTextColor(colors);
    }
}
