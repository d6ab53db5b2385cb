/*
 * A settings section that lists gas sensors as checkboxes; their labels, tags, checked states and
 * force-disable states all come from a DataSource. initViews adds a heading, a description and the
 * CheckBoxLayout, and then refresh applies the source's states. Each user toggle goes straight
 * back to the source through onCheckChanged with the box position. With no source the name and
 * index lists are empty and refresh returns early.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.view.ViewGroup;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SensorDataLogView extends BaseLayout implements Refreshable {
    private DataSource dataSource;
    private CheckBoxLayout checkBoxLayout;

    public SensorDataLogView(Context context, DeviceConfigController device,
                             DataSource source, int color, boolean enabled) {
        super(context, color, false, enabled);

        this.dataSource = source;
        initViews();
    }

    public interface DataSource {
        List<String> getNames();
        List<Object> getIndexes();
        String getLabel(int index);
        void onCheckChanged(int index, boolean checked);
        Map<Integer, Boolean> getCheckStates();
        boolean isChecked(int index);
    }

    private void initViews() {
        setSubTitleText(getContext().getString(R.string.configure_sensors_sensor_data_log));
        ForceEnableTextView des = new ForceEnableTextView(context);
        // Indents the description by the base layout's marginStart on both sides.
        des.setPadding(marginStart, 0, marginStart, 0);
        des.setText(context.getString(R.string.configure_sensors_align_sd_des));
        this.addView(des, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        List<String> labels = new ArrayList<>();
        // Names and indexes are read only once here. refresh only updates existing boxes, so a
        // later change in the source's lists does not add or remove boxes.
        checkBoxLayout = new CheckBoxLayout(context, getGasCheckBoxNames(),
                getGasIndexs(), enabled);
        checkBoxLayout.setOnSelectChangedListener(checkedChangeListener);
        this.addView(checkBoxLayout);

        refreshCheckBoxes();
    }

    CheckBoxLayout.SelectListener checkedChangeListener = new CheckBoxLayout.SelectListener() {
        @Override
        public void onSelect(int position, boolean isChecked) {
            // The source receives the position exactly as CheckBoxLayout reports it.
            dataSource.onCheckChanged(position, isChecked);
        }
    };

    private void refreshCheckBoxes() {
        refresh();
    }

    @Override
    public void refresh() {
        List<ForceDisableCheckBox> checkBoxes = checkBoxLayout.getCheckBoxList();
        if (dataSource == null) {
            return;
        }
        // The map is keyed by each box's tag. A missing key leaves that box's checked and
        // force-disable state as they are, while every box still gets the view's enabled flag.
        // Example: the map {0=false, 2=true} sets the checked state of boxes tagged 0 and 2 from
        // isChecked, force-disables box 2 and leaves box 1 alone.
        Map<Integer, Boolean> disableMap = dataSource.getCheckStates();

        for (ForceDisableCheckBox checkBox : checkBoxes) {
            if (disableMap.get(checkBox.getTag()) != null) {
                // The cast expects Integer tags, which the map lookup above already needs in order
                // to find a key.
                checkBox.setChecked(dataSource.isChecked((int) checkBox.getTag()));
                checkBox.setForceDisable(disableMap.get(checkBox.getTag()));
            }
            checkBox.setEnabled(enabled);
        }
    }

    public List<String> getGasCheckBoxNames() {
        if (dataSource != null) {
            return dataSource.getNames();
        }
        // An empty list is returned without a source, so CheckBoxLayout is built with no names.
        return new ArrayList<>();
    }

    public List<Object> getGasIndexs() {
        if (dataSource != null) {
            return dataSource.getIndexes();
        }
        return new ArrayList<>();
    }
}
