/*
 * Mirrors a multi-calibration selection onto a grid of sensor checkboxes when refreshed. refresh
 * checks each box whose tag appears in the command's selected bits. It then finds each sensor's
 * box by its index tag and applies the force-disable flag from the summary command's sensor map.
 * Boxes are matched to sensors only through their Integer tags.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import android.widget.CheckBox;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.CheckBoxLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ForceDisableCheckBox;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sensor multi-calibration view for area rae device.
 */
public class AreaRAEMultiCalibrationView extends BaseLayout implements Refreshable {

	private DeviceSettings.SensorMultiCalibrationCommand selection;

	/**
	 * Sensors keyed by Integer; refresh uses only the values and finds each box through the
	 * sensor's own index.
	 */
	private HashMap<Integer, SensorInfo> items;
	private CheckBoxLayout layout;
	private DeviceSettings.SensorSummaryCommand forceDisableState;

	protected AreaRAEMultiCalibrationView() {
		super(null, 0, false, false);
	}

	/**
	 * Compares int values rather than references, so a tag of 200 matches 200 in the list even
	 * when the two Integer objects differ.
	 */
	private boolean contains(List<Integer> selectedBits, Integer i) {
		for (int k = 0; k < selectedBits.size(); k++) {
			if (selectedBits.get(k).intValue() == i.intValue()) {
				return true;
			}
		}
		return false;
	}

	//FIXME please check if this is really OK, the class is initialized but no sets are done on the class variables...
	@Override
	public void refresh() {
		// With no selection set, refresh leaves every box untouched.
		if (selection != null) {
			List<Integer> selectedBits = selection.getSelectedBits();
			List<ForceDisableCheckBox> checkBoxList = layout.getCheckBoxList();
			for (int i = 0; i < checkBoxList.size(); i++) {
				CheckBox checkBox = checkBoxList.get(i);
				Integer index = (Integer) checkBox.getTag();
				if (contains(selectedBits, index)) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
			}
			Map<Integer, Boolean> disabledSensors = forceDisableState.getSensorMap();
			for (SensorInfo sensor : items.values()) {
				final int index = sensor.getIndex();
				ForceDisableCheckBox forceDisableCheckBox = (ForceDisableCheckBox) layout.findViewWithTag(index);
				if (forceDisableCheckBox != null) {
					forceDisableCheckBox.setForceDisable(disabledSensors.get(index).booleanValue());
					forceDisableCheckBox.setEnabled(enabled);
				}
			}
		}
	}
}
