/*
 * ScrollView whose touch interception is decided entirely by an optional callback, and which
 * returns false when no callback is set. On every event it checks, it also writes the current Y
 * into the private last-touch Y field of ScrollView by reflection.
 */
package com.honeywell.his.ha.dc.app.measurement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.lang.reflect.Field;

public class MyScrollView extends ScrollView {
    private ScrollTouchCallback callback;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMyScrollViewCallback(ScrollTouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        //通过反射把ScrollView私有字段mLastMotionY同步为当前事件的Y坐标
        Class classScrollView = ScrollView.class;
        // All declared fields are scanned on each event; if no field is named mLastMotionY,
        // nothing is written.
        Field[] fields = classScrollView.getDeclaredFields();
        for (Field field : fields) {
            if (field.getName().equals("mLastMotionY")) {
                field.setAccessible(true);
                try {
                    // The float Y is truncated, e.g. 123.8 becomes 123; if access fails, the write
                    // is skipped.
                    field.setInt(this, (int) event.getY());
                } catch (IllegalAccessException e) {
                    //ignore
                }
            }
        }
        if (callback != null) {
            return callback.intercept(event);
        }
        // With no callback the view never intercepts, so the children always get the gesture.
        return false;
    }

    interface ScrollTouchCallback {
        boolean intercept(MotionEvent event);
    }
}
