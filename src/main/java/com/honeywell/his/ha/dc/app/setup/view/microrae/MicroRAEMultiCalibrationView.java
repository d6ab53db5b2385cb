/*
 * Shows one check box per sensor reading of the connected device and keeps the boxes in step with
 * the device's multi-calibration selection. The constructor looks up the multi-calibration item
 * and the root summary item on the device, builds the boxes, then calls refresh to copy state in.
 * Each box is tagged with its sensor index: refresh checks a box when that index is among the
 * selected indices and applies the force-disable flag from the summary's enabled map. User toggles
 * go back through the select listener into the same multi-calibration object.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.widget.CheckBox;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.c.p.a.settings2.SensorMultiCalibration;
import com.honeywell.his.ha.dc.c.p.a.settings2.SensorSummaryCommand;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.c.p.model.UiMode;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.instrument.command.MeasureUnit;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MicroRAEMultiCalibrationView extends BaseLayout implements Refreshable {
    private DeviceConfigController session;
    /**
     * The map returned by getSensorReadings; its values set the box order in buildCheckBoxes and
     * are walked again in refresh.
     */
    private final HashMap<Integer, SensorInfo> sensors;
    private CheckBoxLayout checkBoxLayout;
    private SensorMultiCalibration multiCalibrationResponse;
    private SensorSummaryCommand forceDisableResponse;

    /**
     * Writes each toggle straight into the multi-calibration object; if the device lookup returned
     * null, toggles are dropped.
     */
    CheckBoxLayout.SelectListener onSelectChangedListener = new CheckBoxLayout.SelectListener() {
        @Override
        public void onSelect(int index, boolean isChecked) {
            if (multiCalibrationResponse != null) {
                multiCalibrationResponse.setIndexSelected(index, isChecked);
            }
        }
    };

    private UiMode calibrationCommand;

    public MicroRAEMultiCalibrationView(Context context, DeviceConfigController session, int bgColor, boolean checkable) {
        super(context, bgColor, false, checkable);
        this.setSubTitleText(R.string.multi_calibration);
        this.session = session;
        sensors = session.getBleDevice().getSensorReadings();
        calibrationCommand = new UiMode("MultiCalibration", "MultiCalibration", false);
        // The cast assumes the item found for SENSOR_MULTI_CALIBRATION_GET is a
        // SensorMultiCalibration; a null result is tolerated, since refresh and the select
        // listener both check for it.
        multiCalibrationResponse = (SensorMultiCalibration) this.session.getBleDevice().findItemByCmd(CommandCode.SENSOR_MULTI_CALIBRATION_GET.getCmdIndex());
        forceDisableResponse = (SensorSummaryCommand) this.session.getBleDevice().getRootItem();
        // Binds the UiMode to the same object the check boxes edit.
        calibrationCommand.setCmdMode(multiCalibrationResponse);

        // buildCheckBoxes must run before initState, because refresh reads checkBoxLayout.
        buildCheckBoxes();
        initState();
    }

    private void buildCheckBoxes() {
        List<String> labels = new ArrayList<>();
        List<Object> tags = new ArrayList<>();
        for (SensorInfo item : sensors.values()) {
            // A sensor named CO whose display unit name is ppm is labelled "CO(ppm)".
            labels.add(item.getName() + "(" + MeasureUnit.fromValue(item.getFormat().getDispUnitCode()).getName() + ")");
            // The sensor index is the tag that refresh matches against the selected indices and
            // passes to findViewWithTag.
            tags.add(item.getIndex());
        }
        checkBoxLayout = new CheckBoxLayout(context, labels, tags, checkable);
        checkBoxLayout.setOnSelectChangedListener(onSelectChangedListener);
        addView(checkBoxLayout);
    }

    /**
     * Compares intValue() rather than the Integer objects, because == on boxed Integers outside
     * the small cached range compares references.
     */
    private boolean containsValue(List<Integer> values, Integer selectIndex) {
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).intValue() == selectIndex.intValue()) return true;
        }
        return false;
    }

    private void initState() {
        refresh();
    }

    @Override
    public void refresh() {
        if (multiCalibrationResponse != null) {
            List<Integer> indices = multiCalibrationResponse.getSelectedIndices();
            List<ForceDisableCheckBox> checkBoxes = checkBoxLayout.getCheckBoxList();
            for (int index = 0; index < checkBoxes.size(); index++) {
                CheckBox checkBox = checkBoxes.get(index);
                if (containsValue(indices, (Integer) checkBox.getTag())) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }

            // findViewWithTag matches tags with equals, so the Integer index finds the box tagged
            // in buildCheckBoxes.
            Map<Integer, Boolean> enableMap = forceDisableResponse.getEnabledMap();
            for (SensorInfo item : sensors.values()) {
                int index = item.getIndex();
                ForceDisableCheckBox forceDisableCheckBox = (ForceDisableCheckBox) checkBoxLayout.findViewWithTag(index);
                if (forceDisableCheckBox != null) {
                    forceDisableCheckBox.setForceDisable(enableMap.get(index));
                    // Enabled state follows checkable and is applied after the force-disable flag.
                    forceDisableCheckBox.setEnabled(checkable);
                }
            }
        }
    }
}
