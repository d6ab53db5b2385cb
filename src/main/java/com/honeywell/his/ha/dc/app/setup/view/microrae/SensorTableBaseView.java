/*
 * A two-column sensor table: the left column holds row titles and the right column pages through
 * one LinearLayout per data entity in a ViewPager, with a header that shows a page index and
 * left/right arrows. setRealDateReading drives it: it recycles the current page layouts, asks the
 * subclass to create or fill one per entity, and hands them to PageLayoutAdapter. Page selection
 * from a swipe or an arrow click flows through the page-change listener, which updates the arrows,
 * the arrow texts and the index title. Subclasses supply createPageLayout, fillPageLayout and
 * onPageLayoutAdded, and may hook onPreInit and onPageChanged.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class SensorTableBaseView<T> extends BaseLayout {

    protected ArrowLayout arrowLayout;
    protected LinearLayout headerLayout;
    /**
     * One String array per page, passed to the arrow layout for that page's position; it is
     * cleared and left to be refilled on each setRealDateReading.
     */
    protected List<String[]> arrowLayoutContents = new ArrayList<>();
    protected RawTitleText lastRawTitle, indexTitle;
    protected LinearLayout bodyLayout, rawTitleLayout;
    protected ViewPager viewPager;
    protected PageLayoutAdapter adapter;

    /**
     * pageLayouts holds the pages now shown, in page order; recycledLayouts is a pool of earlier
     * pages reused first-in-first-out by setRealDateReading.
     */
    protected List<LinearLayout> pageLayouts = new ArrayList<>(), recycledLayouts = new ArrayList<>();


    /**
     * Only called when the recycle pool is empty; the returned layout is then filled with
     * fillPageLayout like a reused one.
     */
    protected abstract LinearLayout createPageLayout(T entity);

    public abstract void onPageLayoutAdded(LinearLayout pageLayout);
    public abstract void fillPageLayout(LinearLayout pageLayout, T entity);


    public SensorTableBaseView(Context context, int color, boolean checkable, boolean enabled) {
        super(context, color, checkable, enabled);
        // Runs during the superclass constructor chain, so onPreInit and the view building happen
        // before any subclass field initializers run.
        initViews();
    }

    private void initArrowHeader() {
        // Right and left arrow clicks move the pager by one page, within bounds.
        arrowLayout = new ArrowLayout(context, 2, this.textSize, new ArrowLayout.ArrowClickListener() {
            @Override
            public void onRightClick() {
                showNextPage();
            }

            @Override
            public void onLeftClick() {
                showPreviousPage();
            }
        });

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Weight sum 2 with weight 1 for each child splits the header width evenly between the
        // index title and the arrows.
        headerLayout.setWeightSum(2);

        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.rowHeight);
        LinearLayout.LayoutParams indexTitleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        indexTitleParams.weight = 1;

        indexTitleParams.setMargins(0, 0, this.fieldMargin, 0);
        indexTitle = new RawTitleText(context);
        indexTitle.setTextColor(Color.GRAY);
        headerLayout.addView(indexTitle, indexTitleParams);


        indexTitleParams.setMargins(0, 0, 0, 0);
        headerLayout.addView(arrowLayout, indexTitleParams);

        this.addView(headerLayout, headerLayoutParams);
    }

    protected void onPreInit() {
        return;
    }

    private void initViews() {
        // Subclass hook that runs before any child view exists.
        onPreInit();
        initArrowHeader();

        bodyLayout = new LinearLayout(context);
        bodyLayout.setOrientation(LinearLayout.HORIZONTAL);
        // As in the header, the title column and the pager each take half the width.
        bodyLayout.setWeightSum(2);
        LinearLayout.LayoutParams bodyLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        bodyLayoutParams.weight = 1;

        rawTitleLayout = new LinearLayout(context);
        rawTitleLayout.setOrientation(LinearLayout.VERTICAL);

        viewPager = new ViewPager(context);
        //adjust the duration of the viewPager
        try {
            Field scrollerField = null;
            // Puts a DurationScroller with a 250 ms duration into the ViewPager's declared field
            // k; if the field is missing or not writable, the exceptions are swallowed and the
            // pager keeps its own scrolling.
            scrollerField = ViewPager.class.getDeclaredField("k");
            scrollerField.setAccessible(true);
            DurationScroller scroller = new DurationScroller(viewPager.getContext(),
                    new AccelerateInterpolator());
            scroller.setDuration(250);
            scrollerField.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        int gray = context.getResources().getColor(R.color.gray);
        int lightGray = context.getResources().getColor(R.color.light_gray);
        // Picks the other of the two grays from the layout's color, so the pager background
        // contrasts with it.
        viewPager.setBackgroundColor(color == gray ? lightGray : gray);
        adapter = new PageLayoutAdapter();
        viewPager.setAdapter(adapter);

        // Must come after the adapter is set, so that selections always have a populated adapter
        // to read pages from.
        addPageChangeListener();

        bodyLayout.addView(rawTitleLayout, bodyLayoutParams);
        bodyLayout.addView(viewPager, bodyLayoutParams);
        addView(bodyLayout);
    }

    private void setLinearLayout(boolean enable) {
        for(LinearLayout pageLayout : pageLayouts) {
            // Each page is a LinearLayout, not a ViewPager, so it takes the superclass branch of
            // onCheckChanged.
            onCheckChanged(pageLayout, enable);
        }
    }


    private void addPageChangeListener(){
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Order on every selection: subclass hook, arrows and arrow texts, index title,
                // then onPageLayoutAdded on the newly selected page.
                onPageChanged(position);
                updateArrows(position);
                updatePageIndex(position);
                onPageLayoutAdded(adapter.getPageLayout(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    protected void onPageChanged(int position){}

    /**
     * Arrow visibility comes from the pager's current item, and the position argument is used only
     * for the arrow texts. For example, with 3 pages at item 2 the left arrow shows and the right
     * arrow hides; with 0 or 1 page both hide.
     */
    private void updateArrows(int position) {
        if(adapter.getCount() <= 1){
            arrowLayout.hideLeftArrow();
            arrowLayout.hideRightArrow();
        }
        else if(viewPager.getCurrentItem() == 0) {
            arrowLayout.hideLeftArrow();
            arrowLayout.showRightArrow();
        } else if(viewPager.getCurrentItem() == adapter.getCount() - 1) {
            arrowLayout.showLeftArrow();
            arrowLayout.hideRightArrow();
        } else {
            arrowLayout.showLeftArrow();
            arrowLayout.showRightArrow();
        }
        setArrowLayoutTexts(position);
    }

    @Override
    public void onCheckChanged(View v, boolean isEnabled) {
        // A toggle aimed at the pager is fanned out to every page layout instead of to the pager
        // itself.
        if(v instanceof ViewPager) {
            setLinearLayout(isEnabled);
        }else {
            super.onCheckChanged(v, isEnabled);
        }
    }

    public PageLayoutAdapter getAdapter() {
        return adapter;
    }

    public ArrowLayout getArrowLayout() {
        return arrowLayout;
    }

    public List<String[]> getArrowLayoutContents() {
        return arrowLayoutContents;
    }

    public LinearLayout getBodyLinearLayout() {
        return bodyLayout;
    }

    public RawTitleText getIndexTitle() {
        return indexTitle;
    }

    public LinearLayout getRawTitleLayout() {
        return rawTitleLayout;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * On the first call, one row per title is built and the last row is kept in lastRawTitle.
     * Later calls only rewrite the text of existing rows by index, so the number of rows is fixed
     * by the first list. Null is ignored.
     */
    protected void setRawTitles(List<String> rawTitles) {
        if(rawTitles == null) {
            return;
        }

        if(rawTitleLayout.getChildCount() == 0) {
            LinearLayout.LayoutParams rawTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.rowHeight);
            rawTitleParams.setMargins(fieldMargin, 0, 0, 0);

            for(int i = 0; i < rawTitles.size(); i++) {
                RawTitleText rawTitleText = new RawTitleText(context, rawTitles.get(i));
                // Row params are created once and shared by every row, so all rows get the same
                // height and left margin.
                rawTitleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                rawTitleLayout.addView(rawTitleText, rawTitleParams);

                if(i == rawTitles.size() - 1) {
                    this.lastRawTitle = rawTitleText;
                }
            }
        } else {
            for(int i = 0; i < rawTitles.size(); i++) {
                ((RawTitleText)rawTitleLayout.getChildAt(i)).setText(rawTitles.get(i));
            }
        }
    }

    /**
     * Does nothing on the first page. The arrow texts are set at once, and the page-change
     * listener sets them again when the selection lands.
     */
    protected void showPreviousPage() {
        if(viewPager.getCurrentItem() > 0) {
            int previousPosition = viewPager.getCurrentItem() - 1;
            viewPager.setCurrentItem(previousPosition, true);
            setArrowLayoutTexts(previousPosition);
        }
    }

    protected void showNextPage() {
        // Does nothing on the last page or when the adapter is empty, since the current item is
        // then not below count minus 1.
        if(viewPager.getCurrentItem() < adapter.getCount() - 1) {
            int nextPosition = viewPager.getCurrentItem() + 1;
            viewPager.setCurrentItem(nextPosition, true);
            setArrowLayoutTexts(nextPosition);
        }
    }

    /**
     * Replaces both the field and the pager's adapter, so setRealDateReading and the arrow logic
     * read the same adapter the pager shows.
     */
    public void setAdapter(PageLayoutAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
    }

    public void setArrowLayout(ArrowLayout arrowLayout) {
        // Only the field changes; the view already added to the header stays in the hierarchy.
        this.arrowLayout = arrowLayout;
    }

    public void setArrowLayoutContents(List<String[]> arrowLayoutContents) {
        this.arrowLayoutContents = arrowLayoutContents;
    }

    public void setArrowLayoutTexts(int position) {
        // Positions without an entry leave the arrow texts unchanged; with 2 entries, position 2
        // is skipped.
        if(arrowLayoutContents.size() > position) {
            arrowLayout.setTexts(arrowLayoutContents.get(position));
        }
    }

    public void setBodyLinearLayout(LinearLayout bodyLinearLayout) {
        this.bodyLayout = bodyLinearLayout;
    }

    public void setIndexTitle(RawTitleText indexTitle) {
        this.indexTitle = indexTitle;
    }

    public void setRawTitleLayout(LinearLayout rawTitleLayout) {
        this.rawTitleLayout = rawTitleLayout;
    }

    /**
     * All current pages go back to the pool and are reused in order; new layouts are created only
     * when the pool runs out. Leftover pooled layouts stay for the next call. With null data the
     * lists are emptied and the adapter is notified, but the index title is left as is.
     */
    public void setRealDateReading(List<T> dataList) {
        // Moves every shown page into the pool before rebuilding, so n old pages serve the first n
        // entities in their old order.
        recycledLayouts.addAll(pageLayouts);
        pageLayouts.clear();
        arrowLayoutContents.clear();
        if(adapter == null) {
            adapter = new PageLayoutAdapter();
        } else {
            adapter.clearPageLayouts();
        }
        LinearLayout pageLayout;
        if(dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                if(recycledLayouts.size() > 0){
                    pageLayout = recycledLayouts.get(0);
                    pageLayouts.add(pageLayout);
                    recycledLayouts.remove(0);
                }
                else {
                    pageLayout = createPageLayout(dataList.get(i));
                    pageLayouts.add(pageLayout);
                }
                fillPageLayout(pageLayout, dataList.get(i));
                // Called for every built page, not just the visible one, and again by the listener
                // when a page is selected.
                onPageLayoutAdded(pageLayout);
                adapter.addPageLayout(pageLayout);
            }
            // Must follow all addPageLayout calls so the pager sees the full new count at once.
            adapter.notifyDataSetChanged();

            if(pageLayouts.size() > 0) {
                indexTitle.setVisibility(View.VISIBLE);
                // Refreshes the index for the pager's current item, which may be beyond the new
                // page count if the list got shorter.
                updatePageIndex(viewPager.getCurrentItem());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Arrows are recomputed 500 ms later from whatever item is current then,
                        // not from the position at the time of the call.
                        updateArrows(viewPager.getCurrentItem());

                    }
                }, 500);
            } else {
                indexTitle.setVisibility(View.INVISIBLE);
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    protected void updatePageIndex(int position) {
        // Passes the total page count first and the one-based position second; with 3 pages at
        // position 0 the arguments are 3 and 1.
        indexTitle.setText(context.getString(R.string.no_slash_no, pageLayouts.size(), position + 1));
    }

    /**
     * Keeps its own list of pages, separate from the outer pageLayouts, and both are filled in
     * step by setRealDateReading.
     */
    public class PageLayoutAdapter extends PagerAdapter {
        private List<LinearLayout> pageLayouts = new ArrayList<>();

        public void addPageLayout(LinearLayout pageLayout) {
            pageLayouts.add(pageLayout);
        }

        public void clearPageLayouts() {
            pageLayouts.clear();
        }

        public LinearLayout getPageLayout(int position) {
            return pageLayouts.get(position);
        }

        @Override
        public int getCount() {
            return pageLayouts == null ? 0 : pageLayouts.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are their own keys: instantiateItem returns the layout it added, so identity
            // comparison matches a view to its object.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page; the layout object stays in the list and can be added again
            // by instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageLayouts.get(position));
            return pageLayouts.get(position);
        }
    }

    /**
     * A Scroller whose two startScroll overloads both use the configured duration instead of the
     * one passed in, which defaults to 250 ms.
     */
    public class DurationScroller extends Scroller {

        private int duration = 250;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int duration){
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use the configured one instead
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use the configured one instead
            super.startScroll(startX, startY, dx, dy, duration);
        }

    }
}
