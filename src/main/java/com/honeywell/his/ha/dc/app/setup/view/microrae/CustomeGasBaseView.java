/*
 * Lays out one horizontal row holding a vertical title column, a left arrow, a ViewPager of
 * caller-built pages and a right arrow, and pages through one LinearLayout per data item.
 * Subclasses build a page with createPage, fill it with bindPage and react with onPageShown, and
 * setRealDateReading drives these calls. That method reuses page layouts from the previous call
 * before creating new ones. The inner GasPagerAdapter keeps its own ordered page list, which has
 * to stay in step with pageViews. The arrows are shown or hidden from the adapter count and the
 * current item, and clicking one moves the pager one page with animation.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * T is the per-page data item handed to createPage and bindPage. The constructor runs initViews,
 * so context, color, rowHeight and fieldMargin must already be set by the BaseLayout constructor.
 */
public abstract class CustomeGasBaseView<T> extends BaseLayout {

    protected ViewPager pager;

    protected List<String[]> pageData = new ArrayList<>();

    public GasPagerAdapter getAdapter() {
        return adapter;
    }

    private ImageView leftArrow;

    private ImageView rightArrow;

    /**
     * Pages bound by the last setRealDateReading, in data order; index i here is the same layout
     * as page i in the adapter.
     */
    private List<LinearLayout> pageViews = new ArrayList<>();

    /**
     * Layouts left over from earlier calls and not yet reused; they are taken from the front, and
     * any surplus stays here when a new list is shorter.
     */
    private List<LinearLayout> recycledPages = new ArrayList<>();

    protected LinearLayout titleContainer;

    private LinearLayout rowLayout;

    private GasPagerAdapter adapter;

    public int getCurrentItemIndex() {
        return pager.getCurrentItem();
    }

    public CustomeGasBaseView(Context context, int color, boolean hasSub, boolean switchEnabled) {
        super(context, color, hasSub, switchEnabled);
        initViews();
    }

    private void initViews() {

        rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setWeightSum(10);

        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.VERTICAL);

        pager = new ViewPager(context);

        // Looks up a declared ViewPager field named k and sets it to a FixedSpeedScroller; if the
        // lookup or access fails, the exception is dropped and the pager keeps its own scroller.
        try {
            //初始化mScroller属性
            Field scrollerField = ViewPager.class.getDeclaredField("k");
            scrollerField.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(pager.getContext(), new AccelerateInterpolator());
            scroller.setDuration(250);
            //把scroller设置给pager
            scrollerField.set(pager, scroller);
        } catch (NoSuchFieldException | IllegalAccessException e) {

        }

        int color1 = context.getResources().getColor(R.color.plain_white);
        int color2 = context.getResources().getColor(R.color.off_white);

        // The pager gets whichever of the two whites differs from the row color: a plain_white row
        // gets an off_white pager, and any other color gets plain_white.
        pager.setBackgroundColor(color == color1 ? color2 : color1);

        adapter = new GasPagerAdapter();
        pager.setAdapter(adapter);


        addPageListener();

        // Weights 4 + 1 + 4 + 1 fill the weight sum of 10, so the titles and the pager each take
        // 40% of the width and each arrow 10%.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.weight = 4;
        rowLayout.addView(titleContainer, layout);

        // Arrow height plus its top and bottom margins fills rowHeight. For example, 48 - 2*8 =
        // 32 px of image plus 8 px above and 8 px below.
        int height = rowHeight - fieldMargin * 2;

        LinearLayout.LayoutParams leftLayout = new LinearLayout.LayoutParams(0, height);
        leftLayout.weight = 1;
        leftLayout.setMargins(0, fieldMargin, 0, fieldMargin);

        context.getResources().getDimensionPixelOffset(R.dimen.custom_gas_row_padding);

        leftArrow = new ImageView(context);
        leftArrow.setImageResource(R.mipmap.sensor_indicator_left);
        leftArrow.setBackgroundColor(color);
        // Both arrows start invisible and stay so until updateArrows runs after data arrives or a
        // page is selected.
        leftArrow.setVisibility(View.INVISIBLE);
        leftArrow.setOnClickListener(prevClickListener);
        rowLayout.addView(leftArrow, leftLayout);

        LinearLayout.LayoutParams pagerLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        pagerLayout.weight = 4;
        rowLayout.addView(pager, pagerLayout);

        rightArrow = new ImageView(context);
        rightArrow.setImageResource(R.mipmap.sensor_indicator_right);
        rightArrow.setBackgroundColor(color);
        rightArrow.setVisibility(View.INVISIBLE);
        rightArrow.setOnClickListener(nextClickListener);
        // The right arrow reuses the left arrow's params, so the two always share size, weight and
        // margins.
        rowLayout.addView(rightArrow, leftLayout);

        addView(rowLayout);
    }

    /**
     * Pushes one enabled state to every bound page; a page is not a ViewPager, so onCheckChanged
     * passes each one to the BaseLayout handling.
     */
    private void setLinearLayout(boolean enabled) {
        for (LinearLayout layout : pageViews) {
            onCheckChanged(layout, enabled);
        }
    }

    View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing on the first page, so the left arrow never asks for index -1.
            if (pager.getCurrentItem() > 0) {
                int index = pager.getCurrentItem() - 1;
                pager.setCurrentItem(index, true);
            }
        }
    };

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing on the last page; with no pages, 0 < -1 is false, so the click is
            // ignored.
            if (pager.getCurrentItem() < adapter.getCount() - 1) {
                int index = pager.getCurrentItem() + 1;
                pager.setCurrentItem(index, true);
            }
        }
    };


    protected abstract LinearLayout createPage(T t);

    public abstract void onPageShown(LinearLayout layout);

    public abstract void bindPage(LinearLayout layout, T t, int index);


    /**
     * A toggle aimed at the pager is fanned out to every page instead of reaching BaseLayout; any
     * other view takes the parent path.
     */
    @Override
    public void onCheckChanged(View v, boolean checked) {
        if (v instanceof ViewPager) {
            setLinearLayout(checked);
        } else {
            super.onCheckChanged(v, checked);
        }
    }

    private void addPageListener() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Order on each selection: arrows first, then onPageShown with the selected
                // layout, then the onPageChanged hook.
                updateArrows(position);

                LinearLayout layout = adapter.getPage(position);
                onPageShown(layout);

                onPageChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Empty hook that subclasses can override; it runs after onPageShown on every page selection.
     */
    protected void onPageChanged() {

    }

    /**
     * Reads the pager's current item, not the position argument. With 3 pages, item 0 shows only
     * the right arrow, item 2 only the left, and item 1 both; 0 or 1 pages hide both.
     */
    private void updateArrows(int position) {
        if (adapter.getCount() <= 1) {
            setLeftArrowVisible(false);
            setRightArrowVisible(false);
        } else {
            if (pager.getCurrentItem() == 0) {
                setLeftArrowVisible(false);
                setRightArrowVisible(true);
            } else {
                if (pager.getCurrentItem() == adapter.getCount() - 1) {
                    setLeftArrowVisible(true);
                    setRightArrowVisible(false);
                } else {
                    setLeftArrowVisible(true);
                    setRightArrowVisible(true);
                }
            }
        }
    }

    private void setLeftArrowVisible(boolean visible) {
        if (visible) {
            leftArrow.setVisibility(View.VISIBLE);
        } else {
            leftArrow.setVisibility(View.INVISIBLE);
        }
    }

    private void setRightArrowVisible(boolean visible) {
        if (visible) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Null is ignored. The first call builds one left-aligned row per title, each rowHeight tall
     * and indented by fieldMargin. Later calls only rewrite the existing rows by index, so a later
     * list longer than the first reaches a missing child.
     */
    protected void setTitles(List<String> titles) {
        if (titles == null) return;
        if (titleContainer.getChildCount() == 0) {
            LinearLayout.LayoutParams titleRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
            titleRowParams.setMargins(fieldMargin, 0, 0, 0);

            for (int i = 0; i < titles.size(); i++) {
                RawTitleText textView = new RawTitleText(context, titles.get(i));
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                titleContainer.addView(textView, titleRowParams);
            }
        } else {
            for (int i = 0; i < titles.size(); i++) {
                RawTitleText textView = (RawTitleText) titleContainer.getChildAt(i);
                textView.setText(titles.get(i));
            }
        }

    }


    /**
     * Index into the pages bound by the last setRealDateReading; an index outside that range
     * throws.
     */
    public LinearLayout getPageView(int i) {
        return pageViews.get(i);
    }

    public void setAdapter(GasPagerAdapter adapter) {
        this.adapter = adapter;
        pager.setAdapter(adapter);
    }

    /**
     * Example: after 3 pages, a 5-item list reuses the 3 old layouts for items 0 to 2 and calls
     * createPage for items 3 and 4. A 2-item list reuses two layouts and leaves one in
     * recycledPages.
     */
    public void setRealDateReading(List<T> data) {

        recycledPages.addAll(pageViews);
        pageViews.clear();
        pageData.clear();


        if (adapter == null) {
            adapter = new GasPagerAdapter();
        } else {
            adapter.clearPages();
        }


        if (data != null) {

            for (int i = 0; i < data.size(); i++) {
                LinearLayout layout;
                if (recycledPages.size() > 0) {
                    layout = recycledPages.get(0);
                    pageViews.add(layout);
                    recycledPages.remove(0);
                } else {
                    layout = createPage(data.get(i));
                    pageViews.add(layout);
                }
                // Every page, reused or new, is bound again, so bindPage has to overwrite all the
                // content a previous item left in the layout.
                bindPage(layout, data.get(i), i);

                // onPageShown runs for every bound page here, not only the visible one.
                onPageShown(layout);

                adapter.addPage(layout);
            }

            // The adapter is notified once, after all pages are added, so the pager sees the full
            // new count in one step.
            adapter.notifyDataSetChanged();

            // Arrows are refreshed 500 ms later from the pager's current item. new Handler() binds
            // to the calling thread's looper, so this method has to be called on a looper thread
            // such as the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateArrows(pager.getCurrentItem());
                }
            }, 500);
        } else {
            // With null data the adapter is left empty and its count becomes 0.
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Pages are their own keys: instantiateItem returns the layout itself, so isViewFromObject is
     * an identity check.
     */
    public class GasPagerAdapter extends PagerAdapter {

        private List<LinearLayout> pageViews = new ArrayList<>();

        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Attaches the stored layout for the position; the same object is returned as the page
            // key.
            container.addView(pageViews.get(position));

            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the layout stays in the list so it can be instantiated again
            // later.
            container.removeView((View) object);
        }

        public void addPage(LinearLayout linearLayout) {
            pageViews.add(linearLayout);
        }

        public void clearPages() {
            pageViews.clear();
        }

        public LinearLayout getPage(int position) {
            return pageViews.get(position);
        }
    }

    /**
     * Scroller that ignores every requested duration, so each page animation takes mDuration (250
     * ms unless changed), whatever the distance.
     */
    public class FixedSpeedScroller extends Scroller {

        private int mDuration;

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
            mDuration = 250;
        }

        public void setDuration(int time) {
            mDuration = time;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
