/*
 * A HorizontalScrollView with overscroll disabled that copies each new scroll position onto an
 * optional linked view and reports it to an optional listener. Its scrollTo skips calls that would
 * not change the position.
 */
package com.honeywell.his.ha.dc.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
    public interface OnScrollChangedListener {
        public void onScrollChanged(int h,int v);
    }

    /**
     * 跟随的View
     */
    private View linkedView;

    /**
     * 滚动状态变化的回调
     */
    private OnScrollChangedListener scrollListener;

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(linkedView!=null) {
            // The linked view receives the same x and y. If two of these views link to each other,
            // the echo stops. For example, A moves to 100, so B.scrollTo(100) runs. B then calls
            // A.scrollTo(100), which the guard in scrollTo ignores because A is already at 100.
            linkedView.scrollTo(l,t);
        }
        if(scrollListener!=null){
            scrollListener.onScrollChanged(l,t);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Skipping a no-op call prevents a redundant scroll and the callbacks it would trigger.
        if(getScrollX()!=x||getScrollY()!=y) {//不相等才调用
            super.scrollTo(x, y);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener){
        this.scrollListener = listener;
    }

    public void setScrollView(View linkedView){
        this.linkedView = linkedView;
    }
}
