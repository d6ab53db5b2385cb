/*
 * Colours the status bar according to the Android release. On Lollipop and later it sets the
 * window's status bar colour directly. On KitKat it paints a view inside the content frame, sized
 * with getStatusBarHeight, which reads the platform's status_bar_height dimension.
 */
package com.honeywell.his.ha.dc.framework.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

/**
 * Description: 适配不同android版本的状态栏颜色
 */
public class StatusBarUtils {
    private static final int translucentColor = Color.parseColor("#20000000");

    /**
     * color is a color value, not a resource id. -1 leaves the bar unchanged on Lollipop and up
     * and gives translucent black on KitKat. Because -1 equals opaque white, white itself cannot
     * be passed. Below KitKat nothing happens.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //修改状态栏背景颜色
            if (color != -1) {
                activity.getWindow().setStatusBarColor(color);
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {//4.4
            int colorValue = color;
            // The bar view lives inside android.R.id.content, the frame that holds the activity's
            // layout.
            ViewGroup decorViewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
            colorValue = color == -1 ? translucentColor : colorValue;
            View childView = decorViewGroup.getChildAt(0);
            // A first child exactly as tall as the status bar is treated as the bar view and
            // recoloured, so no second view is added.
            if (childView != null && childView.getMeasuredHeight() == getStatusBarHeight(activity)) {
                childView.setBackgroundColor(colorValue);
                return;
            }
            // Otherwise a full-width view of status-bar height is appended to the content frame in
            // the chosen colour.
            View statusBarView = new View(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            statusBarView.setBackgroundColor(colorValue);
            decorViewGroup.addView(statusBarView, params);
        }
    }


    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform dimen is not found, and the height then stays
        // 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
