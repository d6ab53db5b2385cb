/*
 * Builds the review screen of changed settings. getView clears the inherited container and the two
 * lists, then sorts the root item and every active command into otherItems (sensor commands) or
 * items (instrument settings), and adds a section for each list that is not empty. For each
 * command, addReviewItems adds one ReviewItem per changed value, each tied to a ReviewAction that
 * holds the command and that value's index. The container, the item lists, the task and the
 * context come from BaseDeviceView.
 */
package com.honeywell.his.ha.dc.app.setup.manager.multirae;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.device.command.ConfigTaskBase;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ReviewItem;
import com.honeywell.his.ha.dc.c.p.manager.BaseDeviceView;
import com.honeywell.his.ha.dc.settings.BumpIntervalCommand;
import com.honeywell.his.ha.dc.settings.CalMeasGasSetting;
import com.honeywell.his.ha.dc.settings.DateTimeCommand;
import com.honeywell.his.ha.dc.settings.MultiCalibrationSetting;
import com.honeywell.his.ha.dc.settings.SensorCalibrationIntervalSetting;
import com.honeywell.his.ha.dc.settings.SensorCalibrationSetting;
import com.honeywell.his.ha.dc.settings.SensorParamCommand;

import java.util.List;

/**
 * Review screen of a MultiRAE: the changed sensor commands (the sensor summary and the per-sensor
 * commands) and then the changed instrument settings. Confirming a row puts that value back to
 * the one read from the instrument.
 */
public class MultiRaeReviewPage extends BaseDeviceView {

    public MultiRaeReviewPage(Context context, ConfigTaskBase task) {
        super(context, task);
    }

    /**
     * Lists the command types that belong to the sensor section. Any other command type is shown
     * under the instrument settings.
     */
    private boolean isSensorCommand(AbstractCalCommand item) {
        return item instanceof SensorParamCommand || item instanceof DateTimeCommand
                || item instanceof BumpIntervalCommand || item instanceof SensorCalibrationSetting
                || item instanceof SensorCalibrationIntervalSetting || item instanceof CalMeasGasSetting
                || item instanceof MultiCalibrationSetting;
    }

    @Override
    public LinearLayout getView() {
        // The view and both lists are cleared first, so calling getView again rebuilds the rows
        // instead of adding to them.
        container.removeAllViews();
        items.clear();
        otherItems.clear();
        // The root item always goes to the sensor list and is offered before the active items, so
        // it comes first in that section. addIfValid decides whether it is added at all.
        addIfValid(otherItems, task.getRootItem());
        for (AbstractCalCommand item : task.getActiveItems()) {
            addIfValid(isSensorCommand(item) ? otherItems : items, item);
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The sensor header is added only when the sensor list has rows. The instrument section
        // gets no separate header here.
        if (otherItems.size() > 0) {
            addSectionHeader(context.getString(R.string.prg_sensor_setup));
            addSectionIfNotEmpty(layout, otherItems, R.string.prg_sensor_set);
        }
        if (items.size() > 0) {
            addSectionIfNotEmpty(layout, items, R.string.setup);
        }
        // The view returned is the shared container, not the local layout.
        addSectionView(layout);
        return container;
    }

    @Override
    protected void addReviewItems(List<AbstractCalCommand> items, String title, LinearLayout list) {
        // The subtitle comes before the rows and the divider after them, so each section is framed
        // on its own.
        addSubtitle(list, title);
        for (AbstractCalCommand item : items) {
            List<CalParamItem> values = item.getChangedItems();
            // getChangedItems may return null. The loop condition then skips the command without
            // adding any row.
            for (int i = 0; values != null && i < values.size(); i++) {
                // Each value is given the task as its source before it is wrapped in a row.
                values.get(i).setSource(task);
                // The value's index i is passed along with the command, so the action works on
                // this one value and not on the whole command.
                list.addView(new ReviewItem(context, values.get(i), new ReviewAction(item, i)));
            }
        }
        View.inflate(context, R.layout.divider_line, list);
    }

    @Override
    public long getItemId() {
        return 0;
    }

    @Override
    public boolean isSelected() {
        return false;
    }
}
