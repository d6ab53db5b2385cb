/*
 * A horizontal RecyclerView, laid out with a one-span GridLayoutManager, that snaps to whole-width
 * pages after each drag. onScrolled adds every dx to totalScrollX and, during a drag, also to
 * dragDistance. When scrolling goes idle after a drag, onScrollStateChanged picks a target page
 * from totalScrollX and the drag direction, then smooth-scrolls to that page's left edge.
 */
package com.honeywell.his.ha.dc.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PageRecyclerView extends RecyclerView {

    private Context context = null;

    private float dragDistance = 0f;
    /**
     * totalScrollX is the running sum of every dx seen. It equals the absolute offset only if all
     * scrolling, starting from zero, passes through onScrolled.
     */
    private float totalScrollX = 0f;

    private int spanCount = 1;
    private int pageCount = 0;
    /**
     * Pages are numbered from 1, and page n starts at offset (n - 1) * getWidth().
     */
    private int currentPage = 1;
    private int scrollState;
    private int pageWidth;

    public PageRecyclerView(Context context) {
        this(context, null);
    }

    public PageRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount, LinearLayoutManager.HORIZONTAL, false);
        this.setLayoutManager(layoutManager);

        this.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // This runs in the constructor, before any measure pass, so the measured width and
        // therefore pageWidth are 0 here.
        pageWidth = getMeasuredWidth();
    }

    public void setPageMargin(int pageWidth) {
    }

    @Override
    public void onScrollStateChanged(int state) {
        switch (state) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                scrollState = RecyclerView.SCROLL_STATE_DRAGGING;
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                scrollState = RecyclerView.SCROLL_STATE_SETTLING;
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                // Only a drag with a nonzero distance triggers a snap. dragDistance is reset
                // below, so when the snap's own smoothScrollBy later goes idle, no second snap
                // follows.
                if(dragDistance != 0){
                    scrollState = RecyclerView.SCROLL_STATE_IDLE;

                    if(dragDistance < 0){ // 向左滚动
                        // Negative drag distance rounds up. With width 1000 and totalScrollX 1300,
                        // ceil(1.3) = 2, and 2 * 1000 - 1300 = 700 is not below a pageWidth of 0.
                        // The target is page 2, so the view scrolls by -300 to offset 1000.
                        currentPage = (int) Math.ceil(totalScrollX / getWidth());
                        if(currentPage * getWidth() - totalScrollX < pageWidth){
                            currentPage ++;
                        }
                    } else { // 向右滚动
                        // Positive drag distance picks the next page. With width 1000,
                        // totalScrollX 1300 and a range of 4000, the page is ceil(1.3) + 1 = 3 and
                        // pageCount is 4. Since 1300 - 1000 = 300 is not below 0, the view scrolls
                        // by 700 to offset 2000.
                        currentPage = (int) Math.ceil(totalScrollX / getWidth()) + 1;
                        pageCount = (int) Math.ceil((double) computeHorizontalScrollRange() / getWidth());
                        if(currentPage <= pageCount){
                            if(totalScrollX - (currentPage - 2) * getWidth() < pageWidth){
                                currentPage --;
                            }
                        } else {
                            // A target past the last page is clamped to the last page.
                            currentPage = pageCount;
                        }

                    }
                    smoothScrollBy((int) ((currentPage - 1) * getWidth() - totalScrollX), 0);

                    dragDistance = 0f;
                }
                break;
        }
        super.onScrollStateChanged(state);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        totalScrollX += dx;
        if(scrollState == RecyclerView.SCROLL_STATE_DRAGGING){
            // Scrolls made while settling, including the snap itself, move totalScrollX but not
            // dragDistance.
            dragDistance += dx;
        }
        super.onScrolled(dx, dy);
    }
}
