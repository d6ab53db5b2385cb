/*
 * Gives the LAM alarm information view its own sections: the inherited type section, a LAM tip
 * text, then a buzzer-and-light radio with two modes. The selected mode goes to the inherited
 * callback as an alarm level byte.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import com.honeywell.his.ha.dc.R;
import android.content.Context;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.AlarmInformationView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The view for alarm information of LAM
 */

public class LamAlarmInformationView extends AlarmInformationView {
    public LamAlarmInformationView(Context context, AlarmInformationView.AlarmInformationCallback callback, int color, boolean isEnabled) {
        super(context, callback, color, isEnabled);
    }

    @Override
    public void addLevelSection() {
        BaseLayout levelBaseLayout = new BaseLayout(context, 0, false, enabled);
        levelBaseLayout.setSubTitleText(R.string.buzzer_and_light);
        levelBaseLayout.setTitleColor(R.color.text_dark);
        List<String> levelOptions = new ArrayList<>();
        // levelValues runs parallel to levelOptions, so All On binds 0 and Light Only binds 1;
        // choosing Light Only calls setAlarmLevel((byte) 1).
        List<Integer> levelValues = new ArrayList<>();
        levelOptions.add(context.getString(R.string.alert_mode_all_on));
        levelValues.add(0);
        levelOptions.add(context.getString(R.string.alert_mode_light_only));
        levelValues.add(1);
        levelRadio = new RadioButtonLayout(context, levelOptions, enabled);
        levelRadio.setBindObjs(levelValues);
        levelBaseLayout.addView(levelRadio);
        levelRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onSelectionChanged(int position, int value) {
                // callback may be null, in which case a selection is only shown, not stored.
                if (callback != null) {
                    callback.setAlarmLevel((byte) value);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
        this.addView(levelBaseLayout);
    }
    @Override
    public void initSections() {
        // Sections are added in call order, so the tip text sits between the type section and the
        // level radio.
        addTypeSection();
        setTipText(R.string.lam_alarm_information_tip);
        addLevelSection();
    }
}
