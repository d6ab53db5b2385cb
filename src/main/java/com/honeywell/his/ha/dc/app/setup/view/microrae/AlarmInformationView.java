/*
 * Builds an alarm settings block with two radio sections, alarm type and alarm level, each under
 * its own grey subtitle, plus a tip line under the type radio. The constructor adds both sections
 * through initSections and then refreshes once, so both radios exist before refresh reads the
 * callback. Selections go to the callback as the chosen position cast to a byte. Refresh pulls
 * bytes back and uses them directly as radio indexes.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;

import java.util.ArrayList;
import java.util.List;

public class AlarmInformationView extends BaseLayout implements Refreshable{
    /**
     * Protected, so subclasses can read it. It may be null, in which case selections are not
     * reported and refresh does nothing.
     */
    protected AlarmInformationCallback callback;

    private TextView tipText;
    protected RadioButtonLayout typeRadio, levelRadio;

    public AlarmInformationView(Context context, AlarmInformationCallback callback, int backgroundColor, boolean enabled) {
        super(context, backgroundColor, false,enabled);
        this.callback = callback;
        setSubTitleText(R.string.alarm_information);
        initSections();
        initialRefresh();
    }

    private void initialRefresh() {
        refresh();
    }

    @Override
    public void refresh() {
        if (callback != null) {
            // The byte read here goes unchanged to setRadioSelectIndex as the index into
            // typeRadio's two options.
            byte type = callback.getAlarmType();
            findBitIndex(type);
            typeRadio.setRadioSelectIndex(type);
            // Likewise, the value from getAlarmKind becomes the index into levelRadio's eight
            // options, in label order.
            byte level = callback.getAlarmKind();
            findBitIndex(level);
            levelRadio.setRadioSelectIndex(level);
        }
    }
    
    public void addTypeSection() {
        BaseLayout typeLayout = new BaseLayout(context, 0, false, checkable);
        typeLayout.setSubTitleText(R.string.alarm_type);
        typeLayout.setTitleColor(R.color.font_grey);
        List<String> typeLabels = new ArrayList<>();
        typeLabels.add(context.getString(R.string.bp_alarm));
        typeLabels.add(context.getString(R.string.average_alarm));
        typeRadio = new RadioButtonLayout(context, typeLabels, checkable);
        typeRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onSelectionChanged(int group, int position) {
                if (callback != null) {
                    // Reports the position: 0 for the first label or 1 for the second.
                    callback.setAlarmKind((byte) position);
                }
            }

            @Override
            public void onNothingSelected() {}
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The tip text is inset by rowHeight on both sides. The radio above it gets no such
        // margins.
        layoutParams.setMargins(rowHeight, 0, rowHeight, 0);
        // tipText is created here, so setTipText can only be called after addTypeSection has run.
        tipText = new TextView(context);
        typeLayout.addView(typeRadio);
        typeLayout.addView(tipText, layoutParams);
        addView(typeLayout);
    }

    public void addLevelSection() {
        BaseLayout layout = new BaseLayout(context, 0, false, checkable);
        layout.setSubTitleText(R.string.alarm_level);
        layout.setTitleColor(R.color.font_grey);
        // Labels and bound values are filled in parallel, so the value at each index pairs with
        // the label at that index. For example, index 1 pairs the second label with 7, and index 7
        // pairs the last label with 4.
        List<String> levelLabels = new ArrayList<>();
        List<Integer> levelValues = new ArrayList<>();
        levelLabels.add(context.getString(R.string.normal));
        levelValues.add(0);
        levelLabels.add(context.getString(R.string.say_hello));
        levelValues.add(7);
        levelLabels.add(context.getString(R.string.advisory));
        levelValues.add(1);
        levelLabels.add(context.getString(R.string.urgent_advisory));
        levelValues.add(6);
        levelLabels.add(context.getString(R.string.serious));
        levelValues.add(2);
        levelLabels.add(context.getString(R.string.mild));
        levelValues.add(5);
        levelLabels.add(context.getString(R.string.moderate));
        levelValues.add(3);
        levelLabels.add(context.getString(R.string.emergency));
        levelValues.add(4);
        levelRadio = new RadioButtonLayout(context, levelLabels, checkable);
        // Attaches the eight values to the options by position.
        levelRadio.setBindObjs(levelValues);
        layout.addView(levelRadio);
        levelRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onSelectionChanged(int group, int position) {
                if (callback != null) {
                    // Sends the position in the list, 0 to 7, cast to a byte.
                    callback.setAlarmLevel((byte) position);
                }
            }

            @Override
            public void onNothingSelected() {}
        });
        addView(layout);
    }

    public void initSections() {
        // The type section must come first because setTipText writes to tipText, which
        // addTypeSection creates. It also places the type section above the level section in this
        // layout.
        addTypeSection();
        setTipText(R.string.bp_alarm_tip);
        addLevelSection();
    }

    public void setTipText(int resourceId) {
        tipText.setText(resourceId);
    }

    /**
     * For a positive byte (1 to 127), returns the index of its highest set bit: 6 (binary 110)
     * gives 2 because 6 >>> 2 is 1. Zero gives -1. So does a negative byte, because it is
     * sign-extended to an int, and shifting it right by at most 7 never leaves exactly 1.
     */
    private int findBitIndex(byte number) {
        for (int i = 0; i < 8; i++) {
            if (number >>> i == 1) {
                return i;
            }
        }
        return -1;
    }

    public interface AlarmInformationCallback{
        byte getAlarmType();
        void setAlarmKind(byte level);
        byte getAlarmKind();
        void setAlarmLevel(byte level);
    }
}
