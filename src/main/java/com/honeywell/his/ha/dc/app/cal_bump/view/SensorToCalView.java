/*
 * Checkbox panel that lists the sensors reported by the session's command manager and keeps the
 * set of ticked sensors in step with it. It reads the sensor configs once when built, labels each
 * one as name(unit), and after every tick or untick passes the whole current selection to
 * setSensorIndexes.
 */
package com.honeywell.his.ha.dc.app.cal_bump.view;

import android.content.Context;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.CheckBoxLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.calibration.bump.CalBumpSession;
import com.honeywell.his.ha.dc.protocol.command.Unit2;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SensorToCalView extends BaseLayout implements Refreshable {
    private CalBumpSession session;

    private CheckBoxLayout sensorCheckBoxes;

    private HashMap<Integer, SensorInfo> sensorMap;

    /**
     * TreeSet keeps the indexes sorted in ascending order and drops duplicates, so a repeated tick
     * on the same box still leaves one entry; the same set object is passed on every change.
     */
    private Set<Integer> selectedSensorIndexes = new TreeSet<>();

    public SensorToCalView(Context context, CalBumpSession session) {
        super(context, context.getResources().getColor(R.color.white), false, false);
        this.session = session;
        initViews();
    }

    CheckBoxLayout.SelectListener selectChangedListener = new CheckBoxLayout.SelectListener() {
        @Override
        public void onSelect(int index, boolean isChecked) {
            Log.log(Log.LogLevel.ERROR, "mtag", "onSelectChanged: index = " + index + " isChecked = " + isChecked);

            if (isChecked) {
                selectedSensorIndexes.add(index);
            } else {
                selectedSensorIndexes.remove(index);
            }
            Log.log(Log.LogLevel.ERROR, "mtag", "onSelectChanged: mSelectedSensorIndex = " + selectedSensorIndexes);

            // Sent after every change, including when the last box is unticked and the set is
            // empty.
            session.getCommandManager().setSensorIndexes(selectedSensorIndexes);
        }
    };

    private void initViews() {
        setSubTitleText(getContext().getString(R.string.sensor_to_be_cal));

        List<String> sensorNames = new ArrayList<>();
        List<Object> sensorIndex = new ArrayList<>();

        // Labels and index values are appended together in the HashMap's key iteration order, so
        // the two lists stay aligned position by position, but their display order is not
        // guaranteed to follow the keys.
        sensorMap = session.getCommandManager().getSensorConfigs();
        Set<Integer> sensorIndexes = sensorMap.keySet();
        for (Iterator<Integer> it = sensorIndexes.iterator(); it.hasNext(); ) {
            Integer i = it.next();
            SensorInfo sensorInfo = sensorMap.get(i);
            sensorNames.add(formatSensorLabel(sensorInfo));
            // Each checkbox keeps SensorInfo.getIndex() as its value rather than the map key,
            // though both come from the same entry.
            sensorIndex.add(sensorInfo.getIndex());
        }

        sensorCheckBoxes = new CheckBoxLayout(context, sensorNames, sensorIndex, true);
        sensorCheckBoxes.setOnSelectChangedListener(selectChangedListener);

        addView(sensorCheckBoxes);

        init();
    }

    private String formatSensorLabel(SensorInfo sensorInfo) {
        // The unit text is the Unit2 name for the sensor's display unit code, so a sensor named CO
        // whose code maps to ppm is labelled CO(ppm).
        return sensorInfo.getName() + "(" + Unit2.fromValue(sensorInfo.getFormat().getDispUnitCode()).getName() + ")";
    }

    private void init() {
        refresh();
    }

    @Override
    public void refresh() {

    }
}
