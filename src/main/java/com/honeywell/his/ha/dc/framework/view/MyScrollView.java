/*
 * A ScrollView that reports a three-value scroll state to a listener and passes every touch event
 * to an optional touch listener. ACTION_MOVE sets TOUCH_SCROLL and cancels any pending check.
 * ACTION_UP starts a runnable on the handler that samples scrollY every 50 ms, reporting FLING
 * while the value changes and IDLE once two samples match. State changes are announced on every
 * move event and every poll, not only on transitions.
 */
package com.honeywell.his.ha.dc.framework.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    public enum ScrollState{
        /**
         * 滚动停止(不在滚动中)
         */
        IDLE,
        /**
         * 触摸滚动
         */
        TOUCH_SCROLL,
        /**
         * 滚动fling
         */
        FLING
    }

    public interface OnScrollStateListener {
        public void onScrollStateChanged(ScrollState newState);
    }

    public interface OnTouchEventListener {
        public void onTouch(MotionEvent ev);
    }

    /**
     * Starting at Integer.MIN_VALUE means the first poll after the first release cannot match a
     * real scrollY. It therefore reports FLING at least once and samples again.
     */
    private int lastScrollY = Integer.MIN_VALUE;

    private ScrollState scrollState = ScrollState.IDLE;

    /**
     * 内部监听滚动状态的handler
     */
    private Handler handler = new Handler();

    /**
     * 滚动监听器
     */
    private OnScrollStateListener scrollStateListener;
    private OnTouchEventListener touchEventListener;

    /**
     * 退出handler的监听方法
     */
    private Runnable scrollCheckRunnable = new Runnable(){
        @Override
        public void run() {
            // Two equal samples, 50 ms apart, count as stopped. removeCallbacks also drops any
            // duplicate posts of this runnable that are still queued.
            if(getScrollY()==lastScrollY){
                scrollState = ScrollState.IDLE;
                if(scrollStateListener!=null){
                    scrollStateListener.onScrollStateChanged(scrollState);
                }
                handler.removeCallbacks(this);
            }else{
                // FLING is reported again on every 50 ms tick for as long as the position keeps
                // changing.
                scrollState = ScrollState.FLING;
                if(scrollStateListener!=null){
                    scrollStateListener.onScrollStateChanged(scrollState);
                }
                lastScrollY = getScrollY();
                handler.postDelayed(this, 50);
            }
        }
    };

    private boolean defaultTouchEnabled = true;
    public MyScrollView(Context context) {
        this(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(touchEventListener!=null) {
            touchEventListener.onTouch(ev);
        }
        // ACTION_CANCEL matches no case, so a cancelled gesture starts no poll and the state stays
        // TOUCH_SCROLL.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // post queues the first check instead of running it now. That way
                // super.onTouchEvent below can start the fling before the first sample is taken.
                handler.post(scrollCheckRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollState = ScrollState.TOUCH_SCROLL;
                if(scrollStateListener!=null){
                    scrollStateListener.onScrollStateChanged(scrollState);
                }
                handler.removeCallbacks(scrollCheckRunnable);
                break;
        }
        // When default touch handling is off, every event is consumed without the ScrollView
        // itself scrolling.
        if(!defaultTouchEnabled) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setListener(OnScrollStateListener listener) {
        this.scrollStateListener = listener;
    }

    public void setTouchEventListener(OnTouchEventListener listener){
        this.touchEventListener = listener;
    }

    /**
     * The empty body means whatever ScrollView does on a size change does not run.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }
}
