/*
 * Loads a drawable resource as a bitmap no larger than a target size needs, and sets it as a
 * view's background. Decoding runs twice: the first pass reads only the image bounds, and the
 * second uses a sample size derived from those bounds and the target, so the full-resolution image
 * is never held in memory. setScaledBackground uses the display size as the target.
 * setBackgroundBitmap halves its scale and retries each time decoding runs out of memory.
 */
package com.honeywell.his.ha.dc.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class BitmapUtil {

    /**
     * Takes the smaller of the rounded height and width ratios, so the sampled image still covers
     * the target on at least one side. For a 4000x3000 image and a 1080x1920 target, the width
     * ratio is round(3.70)=4 and the height ratio is round(1.56)=2, giving 2. Images already
     * within the target get 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static void setScaledBackground(Context context, View view, int imgRes) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display defaultDisplay = windowManager.getDefaultDisplay();

        setBackgroundBitmap(context, view, imgRes, defaultDisplay.getWidth(), defaultDisplay.getHeight(), 1.0f);
    }

    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode fills only outWidth and outHeight, which
        // calculateInSampleSize then reads.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be cleared before the second decode, or the decoder would again return bounds only
        // and no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static void setBackgroundBitmap(Context context, View view, int resId, int width, int height, float scale) {
        try {
            view.setBackground(new BitmapDrawable(decodeSampledBitmap(context.getResources(), resId, (int) (width * scale), (int) (height * scale))));

        } catch (OutOfMemoryError e) {
            // Each retry halves the requested size, so 1080x1920 at scale 1.0 becomes 540x960 at
            // 0.5, then 270x480 at 0.25.
            setBackgroundBitmap(context, view, resId, width, height, scale / 2);
        }
    }
}
