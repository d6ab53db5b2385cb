/*
 * Shows a two-page horizontal strip that the user moves between only with prev and next arrows.
 * Every constructor calls initViews, which inflates the layout, makes the content twice the
 * visible width and turns off manual scrolling. Each arrow scrolls by half the content width,
 * which is one page, and swaps which arrow is visible; the strip starts with prev hidden.
 */
package com.honeywell.his.ha.dc.app.setup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.measurement.view.MyHorizontalScrollView;
import com.honeywell.his.ha.dc.util.ScreenUtil;

public class SetupNavigationBar extends FrameLayout {

    public SetupNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public SetupNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SetupNavigationBar(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.hi_setup_navigation_bar, this, true);

        final View content = findViewById(R.id.content);
        // The visible page width is the screen width minus both side margins and the name column.
        // For example, 1080 - 2 * 32 - 200 = 816, which makes the content 1632 wide.
        final int w = ScreenUtil.getScreenWidth(getContext()) - 2 *
                getContext().getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin) -
                getContext().getResources().getDimensionPixelOffset(R.dimen.table_list_name_column_width);
        content.getLayoutParams().width = 2 * w;

        final MyHorizontalScrollView scrollView = (MyHorizontalScrollView) findViewById(R.id
                .scroll_view);
        scrollView.setManualScrollEnableOrDisable(false);

        final ImageView prev = (ImageView) findViewById(R.id.prev);
        final ImageView next = (ImageView) findViewById(R.id.next);

        prev.setVisibility(View.INVISIBLE);
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Half the laid-out content width is one page of w, so one tap moves exactly one
                // page.
                scrollView.smoothScrollBy(-content.getWidth() / 2, 0);
                prev.setVisibility(View.INVISIBLE);
                next.setVisibility(View.VISIBLE);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollBy(content.getWidth() / 2, 0);
                prev.setVisibility(View.VISIBLE);
                next.setVisibility(View.INVISIBLE);
            }
        });
    }

}
