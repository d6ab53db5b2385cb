/*
 * Image view that shows pressed and disabled states by lowering its drawable's alpha to 30
 * percent, using the background when no image is set, and restores it on release. It clicks only
 * when the finger lifts inside its bounds while enabled. savedAlpha keeps the alpha captured at
 * the first dim, and restoreAlpha returns to it.
 */
package com.honeywell.his.ha.dc.framework.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ThumbnailView extends ImageView {
    /**
     * -1 means not yet captured; capturing only once stops repeated dims from compounding, so 255
     * dims to 76 each time rather than 76 and then 22.
     */
    int savedAlpha = -1;
    /**
     * Mirrors the last setEnabled value; touches dim the drawable and click only while it is true.
     */
    boolean enabledState = isEnabled();

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private void dimDrawable() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            drawable = getBackground();
        }

        if (drawable != null) {
            if (savedAlpha == -1) {
                savedAlpha = drawable.getAlpha();
            }
            drawable.setAlpha((int) (savedAlpha * 0.3));
        }
    }

    public void restoreAlpha() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            drawable = getBackground();
        }

        if (drawable != null) {
            if ((savedAlpha != -1) && (savedAlpha >= 0)) {
                drawable.setAlpha(savedAlpha);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, even while disabled.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (enabledState) dimDrawable();
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                break;
            }
            // Moves and other actions leave the drawable dimmed.
            default: {
                return true;
            }

            case MotionEvent.ACTION_UP: {
                if (enabledState) {
                    restoreAlpha();
                }
                float touchX = event.getX();
                float touchY = event.getY();
                float w = getMeasuredWidth();
                float h = getMeasuredHeight();

                if (enabledState) {
                    // Touch coordinates are relative to the view, so this checks that the finger
                    // lifted strictly inside the measured bounds.
                    if ((touchX > 0) && (touchX < w) && (touchY > 0) && (touchY < h)) {
                        performClick();
                    }
                }
                break;
            }
        }
        // Reached by both CANCEL and UP.
        if (enabledState) restoreAlpha();

        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Touch handling skips alpha changes while disabled, so the dim from disabling holds until
        // the view is enabled again.
        enabledState = enabled;
        if (enabled) {
            restoreAlpha();
        } else {
            dimDrawable();
        }

        super.setEnabled(enabled);
    }
}
