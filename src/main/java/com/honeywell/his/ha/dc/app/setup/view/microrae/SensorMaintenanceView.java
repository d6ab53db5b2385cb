/*
 * Builds the sensor maintenance section: a three-column header, four rows for sensor, location
 * name and serial number, and an icon below them. Construction first calls stopConfiguration on
 * the device's BLE connection. It then adds the views from top to bottom (header, rows, icon) and
 * finally reloads every row. Rows 3 and 4 share one list of chosen sensors, so each row's choices
 * are filtered against the other's. All four rows forward their updates to onCheckChanged.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;

import java.util.ArrayList;
import java.util.List;

public class SensorMaintenanceView extends BaseLayout implements Refreshable {
    private DeviceConfigController device;
    private CommandLocationNameSNItem firstItem;
    private CommandLocationNameSNItem secondItem;
    private CommandLocationNameSNItem thirdItem;
    private CommandLocationNameSNItem fourthItem;
    private List<String> selectedStrings = new ArrayList<>();

    public SensorMaintenanceView(Context context, DeviceConfigController device, int color, boolean enabled) {
        super(context, color, false, enabled);
        this.setSubTitleText(R.string.configure_sensor_maintenance);
        this.device = device;
        // Runs every time this view is built, before any row is created.
        device.getBleDevice().stopConfiguration();
        buildHeaderRow();
        addItems();
        buildIconRow();

        // load and refresh both only reload the four rows.
        load();
    }

    private void buildIconRow() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ViewEnableLinearLayout layout = new ViewEnableLinearLayout(context, this.enabled);
        layout.setOrientation(VERTICAL);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.sensor_maintenance_icon);
        LinearLayout.LayoutParams left = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        left.gravity = Gravity.CENTER_HORIZONTAL;
        // Leaves one rowHeight of space below the icon.
        left.setMargins(0, 0, 0, this.rowHeight);
        layout.addView(imageView, left);

        this.addView(layout, params);
    }

    private TextView createLabel(int textSize, String labelString) {
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        // setTextSize(int) treats the value as scaled pixels (sp).
        label.setTextSize(textSize);
        label.setText(labelString);
        label.setGravity(Gravity.CENTER);
        return label;
    }

    private void buildHeaderRow() {
        Resources res = context.getResources();
        // The row height is used as the header row's height.
        int height = DimensionCache.getRowHeight();
        int textSize = DimensionCache.getTextSize();
        int padding = DensityUtil.pxToDp(context, res.getDimensionPixelOffset(R.dimen.xsmallspacing));
        ViewEnableLinearLayout layout = new ViewEnableLinearLayout(context, this.enabled);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // The weights 3 + 4 + 5 add up to this sum of 12, so the columns split the width 25%,
        // about 33% and about 42%. On a row 1200 px wide after padding, that gives 300, 400 and
        // 500 px.
        layout.setWeightSum(12);
        layout.setPadding(padding, 0, padding, 0);

        // A width of 0 lets the weight alone set each column's width; the height comes from the
        // cached row height.
        LinearLayout.LayoutParams sensorHeaderParams = new LinearLayout.LayoutParams(0, height);
        sensorHeaderParams.weight = 3;
        layout.addView(createLabel(textSize, res.getString(R.string.facility_sensor_list)),
                sensorHeaderParams);

        LinearLayout.LayoutParams locationHeaderParams = new LinearLayout.LayoutParams(0, height);
        locationHeaderParams.weight = 4;
        layout.addView(createLabel(textSize, res.getString(R.string.location_name_header_column)),
                locationHeaderParams);
        LinearLayout.LayoutParams snHeaderParams = new LinearLayout.LayoutParams(0, height);
        snHeaderParams.weight = 5;
        layout.addView(createLabel(textSize, res.getString(R.string.header_column_sn)),
                snHeaderParams);

        // A full-width view 1 dp high, added right after the header row, serves as the separator.
        LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 1));
        TextView splitView = new TextView(context);
        splitView.setTextColor(Color.GRAY);
        // Children are added in display order: the header row, then the separator, and later the
        // rows and the icon.
        addView(layout);
        addView(splitView, splitParams);
    }

    private void addItems() {
        // Rows 1 and 2 use itemUpdateListener, which ignores sensor changes. Rows 3 and 4 share
        // sharedSensorListener, so only their choices are tracked.
        firstItem = new CommandLocationNameSNItem(context, 1, device, enabled);
        addView(firstItem);
        firstItem.setListener(itemUpdateListener);

        secondItem = new CommandLocationNameSNItem(context, 2, device, enabled);
        addView(secondItem);
        secondItem.setListener(itemUpdateListener);

        thirdItem = new CommandLocationNameSNItem(context, 3, device, enabled);
        addView(thirdItem);
        thirdItem.setListener(sharedSensorListener);

        fourthItem = new CommandLocationNameSNItem(context, 4, device, enabled);
        addView(fourthItem);
        fourthItem.setListener(sharedSensorListener);
    }

    private void refreshItems() {
        firstItem.reload();
        secondItem.reload();
        thirdItem.reload();
        fourthItem.reload();
    }

    // Keeps the sensors chosen in the third and fourth rows in sync
    private CommandLocationNameSNItem.SensorListener sharedSensorListener = new CommandLocationNameSNItem.SensorListener() {
        @Override
        public void onSensorChanged(String last, String current) {
            // "N/A" means no sensor is chosen and is never stored. Example: row 3 goes from "N/A"
            // to "S1", giving [S1]; row 4 then picks "S2", giving [S1, S2]; row 3 going back to
            // "N/A" removes S1, giving [S2].
            if (!last.equals("N/A") && selectedStrings.contains(last)) {
                selectedStrings.remove(last);
            }
            // The contains check keeps each name at most once, even if both rows pick the same
            // sensor; a later change away from it in either row then removes it for both.
            if (!current.equals("N/A") && !selectedStrings.contains(current)) {
                selectedStrings.add(current);
            }

            // Both rows receive the list and re-filter, so each row's choices reflect what the
            // other row has selected.
            thirdItem.setSelectStrings(selectedStrings);
            thirdItem.updateFilter();

            fourthItem.setSelectStrings(selectedStrings);
            fourthItem.updateFilter();
        }

        @Override
        public void onItemUpdated(View view) {
            // Passes the section's own enabled flag along with the updated view.
            onCheckChanged(view, enabled);
        }
    };

    private CommandLocationNameSNItem.SensorListener itemUpdateListener = new CommandLocationNameSNItem.SensorListener() {
        // Rows 1 and 2 only report updates; their sensor changes are ignored.
        @Override
        public void onSensorChanged(String last, String current) {
        }

        @Override
        public void onItemUpdated(View view) {
            onCheckChanged(view, enabled);
        }
    };

    private void load() {
        refresh();
    }

    @Override
    public void refresh() {
        // Rows reload in order 1 to 4. selectedStrings is not touched here, so it changes only
        // through onSensorChanged.
        refreshItems();
    }
}
