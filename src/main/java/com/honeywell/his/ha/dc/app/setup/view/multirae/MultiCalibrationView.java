/*
 * Shows one checkbox per sensor supplied by a CalibrationSource and keeps the boxes and the source
 * in step. Building the boxes labels each one with the sensor name plus its display unit, and
 * refresh reads each box's tag as the sensor index. refresh checks the boxes whose index is among
 * the source's selected indexes and applies the source's per-sensor disable flags. User toggles go
 * back through setSelected. The boxes are created once in the constructor, so later refreshes
 * change only their state.
 */
package com.honeywell.his.ha.dc.app.setup.view.multirae;

import android.content.Context;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.CheckBoxLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ForceDisableCheckBox;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MultiCalibrationView extends BaseLayout implements Refreshable {
    private CalibrationSource source;
    private CheckBoxLayout checkBoxLayout;

    public MultiCalibrationView(Context context, CalibrationSource source, int backgroundColor, boolean isHeader) {
        super(context, backgroundColor, false, isHeader);
        setSubTitleText(R.string.Multirae_configuration_calibration);
        this.source = source;
        buildCheckBoxes();
        initState();
    }

    /**
     * names and sensorIndexes are parallel lists, with entry i of each describing sensor i. A unit
     * that formats to text U is appended as "(U)"; an empty unit adds nothing. A null source
     * yields a layout with no boxes.
     */
    private void buildCheckBoxes() {
        List<String> names = new ArrayList<>();
        List<Object> sensorIndexes = new ArrayList<>();
        if (source != null) {
            List<SensorInfo> sensorList = source.getItems();
            for (int i = 0; i < sensorList.size(); i++) {
                SensorInfo sensor = sensorList.get(i);
                String unit = source.formatValue(sensor.getFormat().getDispUnitCode());
                names.add(sensor.getName() + (StringUtil.isEmpty(unit) ? "" : "(" + unit + ")"));
                sensorIndexes.add(sensor.getIndex());
            }
        }
        checkBoxLayout = new CheckBoxLayout(this.context, names, sensorIndexes, this.enabled);
        checkBoxLayout.setOnSelectChangedListener(selectChangedListener);
        addView(checkBoxLayout);
    }

    /**
     * Matches by int value. A null value, or a null entry in the list, throws on unboxing.
     */
    private boolean containsValue(List<Integer> list, Integer value) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).intValue() == value.intValue()) {
                return true;
            }
        }
        return false;
    }

    private void initState() {
        refresh();
    }

    public interface CalibrationSource {
        Map<Integer, Boolean> getDisabledMap();

        List<SensorInfo> getItems();

        List<Integer> getSelectedIndexes();

        void setSelected(int index, boolean isSelected);

        String formatValue(int value);

    }

    /**
     * Forwards each user toggle to the source, together with the index the layout reports for that
     * box.
     */
    CheckBoxLayout.SelectListener selectChangedListener = new CheckBoxLayout.SelectListener() {
        @Override
        public void onSelect(int index, boolean isSelected) {
            if (source != null) {
                source.setSelected(index, isSelected);
            }
        }
    };

    /**
     * The first pass sets each box's checked state by looking up its tag in the selected indexes.
     * The second pass finds each sensor's box by its index, then applies the force-disable flag
     * from disabledMap and the view's own enabled flag. A sensor with no matching box is skipped.
     */
    @Override
    public void refresh() {
        if (source != null ) {
            List<Integer> selectedIndexes = source.getSelectedIndexes();
            List<ForceDisableCheckBox> checkboxes = checkBoxLayout.getCheckBoxList();
            for (int i = 0; i < checkboxes.size(); i++) {
                ForceDisableCheckBox checkbox = checkboxes.get(i);
                Integer index = (Integer) checkbox.getTag();
                if (containsValue(selectedIndexes, index)) {
                    checkbox.setChecked(true);
                } else {
                    checkbox.setChecked(false);
                }
            }
            Map<Integer, Boolean> disabledMap = source.getDisabledMap();
            List<SensorInfo> sensorList = source.getItems();
            for (int i = 0; i < sensorList.size(); i++) {
                int index = sensorList.get(i).getIndex();
                ForceDisableCheckBox checkbox = (ForceDisableCheckBox) checkBoxLayout.findViewWithTag(index);
                if (checkbox != null) {
                    checkbox.setForceDisable(disabledMap.get(index));
                    checkbox.setEnabled(enabled);
                }
            }
        }
    }
}
