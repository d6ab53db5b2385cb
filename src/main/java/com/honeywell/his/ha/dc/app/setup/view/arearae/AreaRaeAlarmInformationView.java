/*
 * Builds the alarm information panel for this device family. initSections adds the inherited type
 * section, a tip line, and then a level section. That level section offers four radio options
 * bound to the alarm levels 0 to 3, and it passes the chosen level to the callback as a byte.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.AlarmInformationView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;

import java.util.ArrayList;
import java.util.List;

public class AreaRaeAlarmInformationView extends AlarmInformationView {

  public AreaRaeAlarmInformationView(Context context, AlarmInformationCallback callback,
      int bgColor, boolean isEnabled) {
    super(context, callback, bgColor, isEnabled);
  }

  @Override public void addLevelSection() {
    BaseLayout levelSectionView = new BaseLayout(context, 0, false, enabled);
    levelSectionView.setSubTitleText(R.string.buzzer_and_light);
    levelSectionView.setTitleColor(R.color.text_dark);
    // These two lists are kept parallel: entry i of the titles pairs with entry i of the levels,
    // so "light only" sits at index 1 with level 1.
    List<String> alarmLevelTitles = new ArrayList<>();
    List<Integer> alarmLevels = new ArrayList<>();

    alarmLevelTitles.add(context.getString(R.string.alert_mode_all_on));
    alarmLevels.add(0);
    alarmLevelTitles.add(context.getString(R.string.alert_mode_light_only));
    alarmLevels.add(1);
    alarmLevelTitles.add(context.getString(R.string.alert_mode_buzzer_only));
    alarmLevels.add(2);
    alarmLevelTitles.add(context.getString(R.string.alert_mode_all_off));
    alarmLevels.add(3);
    levelRadio = new RadioButtonLayout(context, alarmLevelTitles, enabled);
    levelRadio.setBindObjs(alarmLevels);
    levelSectionView.addView(levelRadio);
    // The selected value is cast to a byte before it reaches setAlarmLevel, which is safe for the
    // levels 0 to 3 used here.
    levelRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
      @Override public void onSelectionChanged(int index, int value) {
        callback.setAlarmLevel((byte) value);
      }

      @Override public void onNothingSelected() {
        //No need to perform
      }
    });

    addView(levelSectionView);
  }

  /**
   * The three calls run in this order. The level section is appended after whatever the type
   * section and the tip have already added, so it shows last.
   */
  @Override public void initSections() {
    addTypeSection();
    setTipText(R.string.alarm_information_tip);
    addLevelSection();
  }
}
