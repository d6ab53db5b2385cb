/*
 * Stacks three children with a shared background color and enabled flag: a title-only row, a clock
 * information view, then a date and time format view. refresh sets the title and forwards refresh
 * to both child views. buildViews ends with a refresh, so the first display is already filled.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import android.content.Context;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ClockInformationView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ViewEnableLinearLayout;

public class DateAndFormatView extends ViewEnableLinearLayout implements Refreshable{

    private ClockInformationView clockInfo;

    private DateAndTimeFormatView dateTimeFormat;

    protected BaseLayout baseLayout;

    private ClockInformationView.DateListener clockListener;

    private DateAndTimeFormatView.FormatListener formatListener;
    public DateAndFormatView(Context context, ClockInformationView.DateListener clockListener, DateAndTimeFormatView.FormatListener formatListener,int color, boolean enabled){
        super(context,enabled);
        setBackgroundColor(color);
        setOrientation(VERTICAL);

        // Stored before buildViews, which passes them to the child views.
        this.clockListener = clockListener;
        this.formatListener = formatListener;

        buildViews(color);
    }


    @Override
    public void refresh() {
        // The title is set here rather than at build, so every refresh sets it again.
        baseLayout.setSubTitleText(context.getString(R.string.lam_date_time));
        clockInfo.refresh();
        dateTimeFormat.refresh();
    }

    public void buildViews(int color){


        baseLayout = new BaseLayout(context,color,false,enabled);
        addView(baseLayout);

        clockInfo = new ClockInformationView(context,clockListener,color,enabled);
        // Takes a color resource id, not a color value.
        clockInfo.setTitleColor(R.color.lio_toggle_disabled);
        addView(clockInfo);

        dateTimeFormat = new DateAndTimeFormatView(context, formatListener,color,enabled);
        addView(dateTimeFormat);

        refreshViews();
    }

    protected void refreshViews(){
        refresh();
    }
}
