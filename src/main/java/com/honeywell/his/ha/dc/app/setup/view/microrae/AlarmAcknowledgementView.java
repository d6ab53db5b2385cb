/*
 * Shows a two-option No/Yes radio for alarm acknowledgement and keeps it in step with a flag held
 * by the callback. The constructor builds the radio, then calls refresh once so the radio starts
 * on the callback's current value, and later refresh calls read it again. Picking an option writes
 * the flag back, with index 1 meaning acknowledged.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;

import java.util.ArrayList;
import java.util.List;

public class AlarmAcknowledgementView extends BaseLayout implements Refreshable{
    private AcknowledgementCallback callback;

    private RadioButtonLayout acknowledgeRadio;

    public AlarmAcknowledgementView(Context context, AcknowledgementCallback callback, int backgroundColor, boolean enabled) {
        super(context, backgroundColor, false, enabled);
        this.callback = callback;
        setBackgroundColor(backgroundColor);
        initOptions();
        refreshOnCreate();
    }

    private void initOptions() {
        subTitle.setText(R.string.alarm_ack);
        // Order matters: index 0 is No and index 1 is Yes, which both the selection handler and
        // refresh rely on.
        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.no));
        list.add(context.getString(R.string.yes));
        acknowledgeRadio = new RadioButtonLayout(context, list, checkable);
        acknowledgeRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onSelectionChanged(int group, int position) {
                if (callback != null) {
                    callback.setAcknowledged(position == 1);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
        addView(acknowledgeRadio);
    }

    private void refreshOnCreate() {
        refresh();
    }

    @Override
    public void refresh() {
        // With no callback the radio keeps whatever selection it already has.
        if (callback != null) {
            boolean acknowledged = callback.isAcknowledged();
            acknowledgeRadio.setRadioSelectIndex(acknowledged ? 1 : 0);
        }
    }

    public interface AcknowledgementCallback{
        boolean isAcknowledged();
        void setAcknowledged(boolean acknowledged);
    }
}
