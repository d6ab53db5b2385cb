/*
 * Reads widthPixels and heightPixels from the context's current display metrics, so the two values
 * swap when the screen rotates.
 */
package com.honeywell.his.ha.dc.util;

import android.content.Context;

/**
 * Size of the screen in pixels, in the current orientation.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
