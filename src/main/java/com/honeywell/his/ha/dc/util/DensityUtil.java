/*
 * Converts lengths between dp, sp and pixels by multiplying or dividing by the density of the
 * context's display metrics, or by scaledDensity for sp. Each result gets 0.5 added before the
 * cast to int, and every alias forwards to one of the four conversions.
 */
package com.honeywell.his.ha.dc.util;

import android.content.Context;

/**
 * Converts between dp, sp and pixels with the display metrics of the given context. Results are
 * rounded to the nearest whole pixel or unit.
 */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        // 10 dp at density 2.75 is 27.5 px, plus 0.5 is 28.0, cast to 28. The cast truncates, so
        // adding 0.5 rounds positive values to the nearest whole pixel.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int pxToDp(Context context, float px) {
        // The reverse division: 100 px at density 3.0 is 33.33 dp, plus 0.5 is 33.83, cast to 33.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int convertSize(Context context, float px) {
        return pxToDp(context, px);
    }

    /**
     * Pixels to sp, the unit TextView.setTextSize takes.
     */
    public static int pxToSp(Context context, float px) {
        // scaledDensity includes the user's font size setting, so the same px gives fewer sp when
        // the system font is enlarged.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int px2sp(Context context, float px) {
        return pxToSp(context, px);
    }

    public static int toScaledPx(Context context, float px) {
        return pxToSp(context, px);
    }

    public static int spToPx(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return spToPx(context, sp);
    }
}
