/*
 * Shows the average measurement type as a three-option radio (Manual, Set by time and Off) tied to
 * a listener. Selecting an option sends its position to the listener. Refresh, run once by the
 * constructor, selects the index the listener returns, so the listener must be non-null when the
 * view is built.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;

import java.util.ArrayList;
import java.util.List;

public class AverageTypeView extends BaseLayout implements Refreshable{

    private AverageTypeListener listener;
    private RadioButtonLayout typeRadio;

    public AverageTypeView(Context context, AverageTypeListener listener, int backgroundColor, boolean enabled) {
        super(context, backgroundColor, false, enabled);
        this.listener = listener;
        setSubTitleText(R.string.average_measurement_type);
        initOptions();
        refreshOnCreate();
    }

    private void initOptions() {
        // Positions 0, 1 and 2 map to manual, set by time and off, and these are the type values
        // exchanged with the listener.
        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.manual));
        list.add(context.getString(R.string.set_by_time));
        list.add(context.getString(R.string.off));
        typeRadio = new RadioButtonLayout(context, list, 1, checkable);
        typeRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onSelectionChanged(int group, int position) {
                listener.setAverageType(position);
            }

            @Override
            public void onNothingSelected() {}
        });
        addView(typeRadio);
    }

    private void refreshOnCreate() {
        refresh();
    }

    @Override
    public void refresh() {
        int type = listener.getType();
        typeRadio.setRadioSelectIndex(type);
    }

    public interface AverageTypeListener{
        void setAverageType(int type);
        int getType();
    }
}
