/*
 * Horizontal scroll view whose finger scrolling can be switched off. While scrolling is off it
 * takes every touch itself and does nothing with it; callers turn scrolling on through
 * setManualScrollEnableOrDisable.
 */
package com.honeywell.his.ha.dc.app.measurement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
    /**
     * Defaults to false, so touch scrolling stays off until the setter is passed true.
     */
    private boolean manualScrollEnabled;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!manualScrollEnabled) {
            // Returning true marks the event as handled, so the parent views don't get it either.
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setManualScrollEnableOrDisable(boolean isEnabled) {
        manualScrollEnabled = isEnabled;
    }

}
