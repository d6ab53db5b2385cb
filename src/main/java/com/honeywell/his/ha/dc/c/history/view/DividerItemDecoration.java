/*
 * Decorates a RecyclerView by reserving a band dividerHeight pixels tall below every child and
 * painting into it. The constructor accepts only vertical or horizontal orientation and loads the
 * theme's list divider drawable. The four-argument constructor also sets the band height and a
 * solid fill paint. onDraw picks the drawing routine from the orientation. Without the fill paint,
 * the vertical routine draws nothing, but the space is still reserved.
 */
package com.honeywell.his.ha.dc.c.history.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * A single theme attribute, read back as index 0 of the styled array.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int orientation;
    /**
     * A 5 pixel default applies when the two-argument constructor is used.
     */
    private int dividerHeight = 5;
    private Paint paint;


    public DividerItemDecoration(Context context, int orientation) {
        // Any value other than the two LinearLayoutManager constants is rejected with
        // IllegalArgumentException.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("parameter error");
        }
        this.orientation = orientation;

        // Resolved through the context's theme. The drawable may be null when the theme defines
        // none, which drawHorizontal checks. The array is recycled as soon as it has been read.
        final TypedArray array = context.obtainStyledAttributes(ATTRS);
        divider = array.getDrawable(0);
        array.recycle();
    }

    public DividerItemDecoration(Context context, int orientation, float dividerHeight, int bgColor) {
        this(context, orientation);
        // The float is truncated toward zero, so 2.7f gives a 2 pixel band.
        this.dividerHeight = (int) dividerHeight;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item, the last included, gets a bottom offset only, whatever the orientation.
        outRect.set(0, 0, 0, dividerHeight);
    }


    private void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() + params.leftMargin;
            final int right = child.getRight() - params.rightMargin;
            // The band starts at the child's bottom edge, ignoring its bottom margin. For example,
            // top 100 and height 40 with the default height give a band from 140 to 145.
            final int top = child.getTop() + child.getHeight();
            final int bottom = top + dividerHeight;
            // Only the fill paint is used here; the theme drawable is never drawn in this
            // orientation.
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }


    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        // The band spans the list's padded width, which is the same for every child.
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // This band starts below the child's bottom margin. For example, bottom 200 and margin
            // 8 give 208 to 213 with the default height.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            // The fill is drawn after the drawable, so with both present it covers the drawable.
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

}
