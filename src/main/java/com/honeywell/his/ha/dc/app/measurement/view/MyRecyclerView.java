/*
 * RecyclerView that lets an optional TouchInterceptor decide, one event at a time, whether it
 * takes the touch stream away from its children, and falls back to the stock interception when the
 * interceptor defers.
 */
package com.honeywell.his.ha.dc.app.measurement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {
    /**
     * Null until it is set; without it, interception works as in a plain RecyclerView.
     */
    private TouchInterceptor callback;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMyRecyclerViewCallback(TouchInterceptor callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (callback != null) {
            switch (callback.intercept(e)) {
                case 0:
                    // Returning true sends the rest of the gesture to this list's own onTouchEvent
                    // instead of to the child views.
                    return true;
                case 1:
                    return false;
                default:
                    // Any code other than 0 or 1, e.g. 2 or -1, leaves the decision to
                    // RecyclerView.
                    return super.onInterceptTouchEvent(e);
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    public interface TouchInterceptor {
        /**
         * 事件拦截
         * @return
         * 0 拦截事件
         * 1 不拦截事件
         * 其他：交给onInterceptTouchEvent处理
         */
        int intercept(MotionEvent ev);

    }
}
