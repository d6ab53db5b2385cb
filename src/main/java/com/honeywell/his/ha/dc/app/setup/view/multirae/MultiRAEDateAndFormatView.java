/*
 * Stacks a clock information view above a date and time format view in one vertical layout, and
 * refreshes both together through Refreshable.
 */
package com.honeywell.his.ha.dc.app.setup.view.multirae;

import android.content.Context;

import com.honeywell.his.ha.dc.app.setup.view.microrae.ClockInformationView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ViewEnableLinearLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;

/**
 * Date and Time Format view
 * include Clock Information and Date and Time Format
 */
public class MultiRAEDateAndFormatView extends ViewEnableLinearLayout implements Refreshable {

    private ClockInformationView clockView;
    private MultiRAEDateAndTimeFormatView formatView;
    private ClockInformationView.DateListener clockListener;
    private MultiRAEDateAndTimeFormatView.DateFormatListener formatListener;

    /**
     * The listeners are stored before addChildViews because that method passes them to the child
     * constructors.
     */
    public MultiRAEDateAndFormatView(Context context, ClockInformationView.DateListener clockListener, MultiRAEDateAndTimeFormatView.DateFormatListener formatListener, int backgroundColor, boolean enable) {
        super(context, enable);

        setBackgroundColor(backgroundColor);
        setOrientation(VERTICAL);

        this.clockListener = clockListener;
        this.formatListener = formatListener;

        addChildViews(backgroundColor);
    }

    @Override
    public void refresh() {
        clockView.refresh();
        formatView.refresh();
    }

    /**
     * Both children take this layout's enabled flag. The clock view is added first, so it sits
     * above the format view.
     */
    public void addChildViews(int backgroundColor) {
        clockView = new ClockInformationView(context, clockListener, backgroundColor, enabled);
        addView(clockView);

        formatView = new MultiRAEDateAndTimeFormatView(context, formatListener, backgroundColor, enabled);
        addView(formatView);

        // Runs only after both children exist, because refresh dereferences clockView and
        // formatView.
        initChildren();
    }

    protected void initChildren() {
        refresh();
    }
}
