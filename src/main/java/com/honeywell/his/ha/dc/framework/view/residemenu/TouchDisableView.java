/*
 * Holds a single content view, makes it fill its own bounds exactly, and can keep touch events
 * from reaching it. While interceptTouches is false, touches pass through to the child.
 */
package com.honeywell.his.ha.dc.framework.view.residemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class TouchDisableView extends ViewGroup {
    private boolean interceptTouches = false;
    private View content;

    public TouchDisableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    // The content is the child added, by inflation or addView.
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Each added child replaces the reference, so the last child added is the one measured and
        // laid out. Measure and layout need a child to be present.
        content = child;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouches;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        content.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        this.setMeasuredDimension(width, height);

        // A positive child size gives an EXACTLY spec whatever the parent mode: AT_MOST 1080
        // measures this view at 1080, and the content gets EXACTLY 1080. Under UNSPECIFIED the
        // size becomes 0.
        width = getChildMeasureSpec(widthMeasureSpec, 0, width);
        height = getChildMeasureSpec(heightMeasureSpec, 0, height);
        content.measure(width, height);
    }

}
