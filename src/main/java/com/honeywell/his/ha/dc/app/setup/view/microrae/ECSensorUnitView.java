/*
 * Places a unit picker to the right of the subtitle and keeps it in step with sensor-unit command
 * items that the device connection creates for indexes 2 and 3. Picking a unit writes the chosen
 * text to each of the two items that exists. refresh shows the unit from the index 2 item and
 * falls back to index 3. isUnitEmpty reports when neither item exists.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.c.p.a.settings2.SensorUnitCommand;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;

import java.util.ArrayList;
import java.util.List;

public class ECSensorUnitView extends BaseLayout implements Refreshable {

    private SpinnerEditText unitSpinner;
    private DeviceConfigController session;
    private List<String> unitList;

    private int width;
    private int marginLeft;
    private int height;
    private int padding;
    private int color2;

    public ECSensorUnitView(Context context, DeviceConfigController session, int color, boolean enabled) {
        super(context, color, false, false, false, enabled);
        this.session = session;
        this.color2 = color;

        setBackgroundColor(color);

        // Sizes are loaded before initViews uses them, and loadState runs last because refresh
        // needs the spinner.
        loadDimens();
        initViews();
        loadState();
    }

    private void loadDimens() {
        height = DimensionCache.getRowHeight();
        width = DimensionCache.getLayoutWidth();
        padding = DimensionCache.getVerticalInset();
        marginLeft = DimensionCache.getSpacing();
    }

    private void initViews() {

        setSubTitleText(R.string.ec_sensor_unit);


        unitList = new ArrayList<>();
        unitList.add("ppm");
        unitList.add("mg/m³");
        // compareTo equal to 0 means an exact string match, so umol/mol is offered only when the
        // firmware version string is 1.14C.
        if (session.getDeviceInfo().getFirmwareVersion().compareTo("1.14C") == 0) {
            unitList.add("umol/mol");
        }
        unitSpinner = new SpinnerEditText(context, unitList);


        // The spinner is as tall as a row minus the vertical inset at top and bottom, and
        // layoutWidth wide.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height - padding * 2);
        TextView subTitleText = getSubTitleText();
        // The subtitle gets an id so the RIGHT_OF rule below can anchor the spinner to it.
        subTitleText.setId(R.id.textView);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, subTitleText.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(marginLeft, 0, 0, 0);
        getTitleRelativeLayout().addView(unitSpinner, layoutParams);

        unitSpinner.setItemSelectListener(new SpinnerEditText.ItemSelectListener() {
            @Override
            public void onItemChosen(int position, int selectionIndex) {
                // createItem can give null for either index; each item that exists is set on its
                // own.
                SensorUnitCommand command = (SensorUnitCommand) session.getBleDevice().createItem(CommandCode.SENSOR_UNIT_GET.getCmdIndex(), (byte) 2);
                if (command != null) {
                    // position indexes unitList, so the text stored matches the picked entry
                    // exactly.
                    command.setUnit(unitList.get(position));
                }

                SensorUnitCommand command2 = (SensorUnitCommand) session.getBleDevice().createItem(CommandCode.SENSOR_UNIT_GET.getCmdIndex(), (byte) 3);
                if (command2 != null) {
                    command2.setUnit(unitList.get(position));
                }
            }
        });
    }

    private void loadState() {
        refresh();
    }

    @Override
    public void refresh() {
        SensorUnitCommand command = (SensorUnitCommand) session.getBleDevice().createItem(CommandCode.SENSOR_UNIT_GET.getCmdIndex(), (byte) 2);
        if (command != null) {
            // Index 2 wins when present; index 3 is read only when the index 2 item is null, and
            // if both are null the spinner is left unchanged.
            unitSpinner.setSelected(command.getUnit());
        } else {
            SensorUnitCommand command2 = (SensorUnitCommand) session.getBleDevice().createItem(CommandCode.SENSOR_UNIT_GET.getCmdIndex(), (byte) 3);
            if (command2 != null) {
                unitSpinner.setSelected(command2.getUnit());
            }
        }
    }



    /**
     * True only when neither index 2 nor index 3 gives an item.
     */
    public boolean isUnitEmpty(){
        SensorUnitCommand command = (SensorUnitCommand) session.getBleDevice().createItem(CommandCode.SENSOR_UNIT_GET.getCmdIndex(), (byte) 2);
        SensorUnitCommand command2 = (SensorUnitCommand) session.getBleDevice().createItem(CommandCode.SENSOR_UNIT_GET.getCmdIndex(), (byte) 3);
        return command == null && command2 == null;
    }

}
