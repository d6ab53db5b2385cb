/*
 * Shows two radio groups, one for date format and one for time format, each under a subtitle row,
 * and keeps them in step with a DateFormatListener. Construction builds the date row, then the
 * time row, then runs refresh to set the subtitles and the selections from the listener. When the
 * user picks an option, the selected position is sent back cast to a byte.
 */
package com.honeywell.his.ha.dc.app.setup.view.multirae;

import android.content.Context;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ViewEnableLinearLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;

import java.util.ArrayList;
import java.util.List;

public class MultiRAEDateAndTimeFormatView extends ViewEnableLinearLayout implements Refreshable {

    private BaseLayout dateLayout;
    private BaseLayout timeLayout;
    private RadioButtonLayout dateRadio;
    private RadioButtonLayout timeRadio;
    /**
     * Optional. When it is null the radios are built but their selections are neither loaded nor
     * written back.
     */
    protected DateFormatListener listener;

    public MultiRAEDateAndTimeFormatView(Context context, DateFormatListener dateFormatListener, int background, boolean enable) {
        super(context, enable);

        setBackgroundColor(background);
        setOrientation(VERTICAL);

        this.listener = dateFormatListener;
        buildLayout(background);
    }

    /**
     * Build date format layout containing title and radio buttons
     *
     * @param background background color
     */
    private void addDateRow(int background) {
        dateLayout = new BaseLayout(context, background, false, enabled);
        addView(dateLayout);

        // Parallel lists: each text's position equals its bound integer, 0 to 2 here.
        List<String> radioTexts = new ArrayList<String>();
        List<Integer> objs = new ArrayList<>();

        radioTexts.add(context.getString(R.string.date_mm_dd_yyyy));
        objs.add(0);

        radioTexts.add(context.getString(R.string.date_dd_mmm_yyyy));
        objs.add(1);

        radioTexts.add(context.getString(R.string.date_yyyy_mm_dd));
        objs.add(2);
        dateRadio = new RadioButtonLayout(context, radioTexts, enabled);
        dateRadio.setBackgroundColor(background);
        dateRadio.setBindObjs(objs);
        addView(dateRadio);
        dateRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onNothingSelected() {

            }

            @Override
            public void onSelectionChanged(int oldIndex, int position) {
                if (listener != null) {
                    listener.setDateFormat((byte) position);
                }
            }
        });
    }

    /**
     * build time format layout include title and radios
     *
     * @param background background color
     */
    private void addTimeRow(int background) {
        timeLayout = new BaseLayout(context, background, false, enabled);
        addView(timeLayout);

        List<String> radioTexts = new ArrayList<String>();
        List<Integer> objs = new ArrayList<>();

        radioTexts.add(context.getString(R.string.time_ampm));
        objs.add(0);

        radioTexts.add(context.getString(R.string.time_24));
        objs.add(1);

        // Unlike dateRadio, this radio group is not given a background color here.
        timeRadio = new RadioButtonLayout(context, radioTexts, enabled);
        timeRadio.setBindObjs(objs);
        addView(timeRadio);
        timeRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onNothingSelected() {

            }

            @Override
            public void onSelectionChanged(int oldIndex, int position) {
                // By the order they were added, the time_ampm entry is position 0 and time_24 is
                // position 1.
                if (listener != null) {
                    listener.setTimeFormat((byte) position);
                }
            }
        });
    }

    @Override
    public void refresh() {
        dateLayout.setSubTitleText(context.getString(R.string.date_format));
        timeLayout.setSubTitleText(context.getString(R.string.time_format));

        if (listener != null) {
            // The listener's byte values are used directly as radio indices, matching the
            // positions that the callbacks send.
            dateRadio.setRadioSelectIndex(listener.getDateFormat());

            timeRadio.setRadioSelectIndex(listener.getTimeFormat());
        }
    }

    protected void buildLayout(int background) {
        // The date row gets the text_line_color resource instead of the passed background, so only
        // the time row uses the caller's color.
        addDateRow(context.getResources().getColor(R.color.text_line_color));
        addTimeRow(background);
        // refresh touches both layouts and both radio groups, so it must follow both add calls.
        initState();
    }

    protected void initState() {
        refresh();
    }


    /**
     * Format codes are byte positions in the radio lists: 0 to 2 for date, 0 or 1 for time.
     */
    public interface DateFormatListener {
        void setTimeFormat(byte index);

        byte getTimeFormat();

        byte getDateFormat();

        void setDateFormat(byte index);
    }
}
