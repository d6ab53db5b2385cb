/*
 * Shows two titled radio groups, date format with three options bound to 0, 1 and 2, and time
 * format with two options bound to 0 and 1. Each choice is cast to a byte and sent to
 * FormatListener. refresh sets both titles and selects the positions returned by the listener's
 * getters. A null listener is tolerated: choices go nowhere and refresh only sets the titles.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import android.content.Context;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ViewEnableLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class DateAndTimeFormatView extends ViewEnableLinearLayout implements Refreshable{
    /**
     * May be null. Every use checks for that.
     */
    protected FormatListener formatListener;

    /**
     * Title rows placed above each radio. Their text is set in refresh, not at build.
     */
    private BaseLayout dateLayout;
    private BaseLayout timeLayout;

    private RadioButtonLayout dateRadio;
    private RadioButtonLayout timeRadio;
    /**
     * The byte getters are used as radio positions, so date values must lie in 0 to 2 and time
     * values in 0 to 1.
     */
    public interface FormatListener{

        void setTimeFormat(byte format);
        byte getTimeFormat();
        byte getDateFormat();
        void setDateFormat(byte format);
    }
    public DateAndTimeFormatView(Context context, FormatListener formatListener,int color, boolean enabled){
        super(context,enabled);
        setBackgroundColor(color);
        setOrientation(VERTICAL);
        this.formatListener = formatListener;

        buildViews(color);
    }

    private void buildDateRow(int color){

        dateLayout = new BaseLayout(context, color, false, enabled);
        dateLayout.setTitleColor(R.color.lio_toggle_disabled);
        addView(dateLayout);

        List<String> labels = new ArrayList<>();
        // Kept parallel to labels, so the label at position i is bound to the value i.
        List<Integer> bindObjs = new ArrayList<>();
        labels.add( context.getString(R.string.mmddyyyy));
        bindObjs.add(0);
        labels.add(context.getString(R.string.ddmmyyyy));
        bindObjs.add(1);
        labels.add( context.getString(R.string.yyyymmdd));
        bindObjs.add(2);

        // Added after its title row, so it appears below it.
        dateRadio =  new RadioButtonLayout(context, labels,enabled);
        dateRadio.setBindObjs(bindObjs);
        addView(dateRadio);

        dateRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onSelectionChanged(int viewIndex, int value) {
                if (formatListener != null){
                    // Values 0 to 2 fit in a byte without change.
                    formatListener.setDateFormat((byte)value);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    private void buildTimeRow(int color){
        timeLayout = new BaseLayout(context, color, false, enabled);
        timeLayout.setTitleColor(R.color.lio_toggle_disabled);

        addView(timeLayout);

        List<String> labels = new ArrayList<>();
        List<Integer> bindObjs = new ArrayList<>();
        labels.add( context.getString(R.string._12h));
        bindObjs.add(0);
        labels.add( context.getString(R.string._24h));
        // 12h is bound to 0 and 24h to 1.
        bindObjs.add(1);

        timeRadio  =  new RadioButtonLayout(context, labels,enabled);
        timeRadio.setBindObjs(bindObjs);

        addView(timeRadio);

        timeRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onSelectionChanged(int viewIndex, int value) {
                if (formatListener != null){
                    // Values 0 and 1 fit in a byte without change.
                    formatListener.setTimeFormat((byte)value);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    @Override
    public void refresh() {
        dateLayout.setSubTitleText(context.getString(R.string.lam_date_format));
        timeLayout.setSubTitleText( context.getString(R.string.lam_time_format) );

        if (formatListener != null) {
            // The byte is widened to an int position, so a date format of 2 selects the third
            // label.
            dateRadio.setRadioSelectIndex(formatListener.getDateFormat());
            timeRadio.setRadioSelectIndex(formatListener.getTimeFormat());
        }
    }

    /**
     * Both rows must exist before refreshSelection, because refresh dereferences dateLayout,
     * timeLayout and both radios.
     */
    protected void buildViews(int color){

        buildDateRow(color);
        buildTimeRow(color);
        refreshSelection();
    }

    protected void refreshSelection(){
        refresh();
    }
}
