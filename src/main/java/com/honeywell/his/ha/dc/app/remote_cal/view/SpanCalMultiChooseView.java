/*
 * Shows a CalibrationGroup as an "all" radio button above one checkbox SpanCalItemView per group
 * item. The constructor builds the rows, syncs the radio with the group's main status, and then
 * locks the radio if every point is done. The lock runs last, so it overrides the synced state.
 * syncAllState calls the listener during construction, so the listener must be non-null and ready
 * before this view is created. A row toggle re-syncs the radio and reports whether any item is
 * selected.
 */
package com.honeywell.his.ha.dc.app.remote_cal.view;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.honeywell.his.ha.dc.calibration.callback.CalibrationGroup;
import com.honeywell.his.ha.dc.calibration.callback.CalibrationPoint;

public class SpanCalMultiChooseView extends LinearLayout {

    public interface MultiChooseListener {
        void onSelectionChanged(boolean hasSelection);

        void onToggled();

        void onCleared();
    }

    private Context context;
    private CalibrationGroup model;
    private RadioButton allRadio;
    private LinearLayout itemContainer;
    /**
     * This mirrors the radio button's checked state and stops a repeated select-all.
     */
    private boolean allSelected = false;
    private MultiChooseListener listener;

    public SpanCalMultiChooseView(Context context, CalibrationGroup model, MultiChooseListener listener) {
        super(context);
        this.context = context;
        this.model = model;
        this.listener = listener;
        initViews();
        buildItems();
        syncAllState();
        applyLock();
    }

    private void initViews() {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.span_cal_point_multi_choose_box, this);
        allRadio = (RadioButton) findViewById(R.id.span_cal_point_radio_all);
        itemContainer = (LinearLayout) findViewById(R.id.span_cal_item_container);

        allRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the radio while it is already selected does nothing.
                if (!allSelected) {
                    selectAll();
                    listener.onToggled();
                }
            }
        });
    }

    /**
     * Returns true as soon as one item is selected; an empty group returns false.
     */
    private boolean hasSelection() {
        for (CalibrationPoint item : model.getItems()) {
            if (item.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The group is updated through applyToPending first, so that applyToItems reads the new
     * selected flags when it refreshes each row.
     */
    private void selectAll() {
        allSelected = true;
        model.applyToPending(true);
        applyToItems(true);
    }

    private void syncAllState() {
        // status 1 means the whole group is chosen
        if (model.getMainStatus() == 1) {
            allRadio.setChecked(true);
            allSelected = true;
            // This also runs during construction and after every checkbox toggle whenever the
            // status is 1.
            listener.onToggled();
        } else {
            allRadio.setChecked(false);
            allSelected = false;
            listener.onCleared();
        }
    }

    private void applyToItems(boolean selected) {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            // For example, with selected true a done row gets false and the other rows get true;
            // with selected false every row gets false. The row's updateState also reapplies its
            // checked state from the model.
            boolean shouldEnable = selected && !((SpanCalItemView) itemContainer.getChildAt(i)).getSpanCalDialogItemModel().isDone();
            ((SpanCalItemView) itemContainer.getChildAt(i)).updateState(shouldEnable);
        }
    }

    private void applyLock() {
        // A group whose points are all done ends with the radio unchecked and unclickable, even if
        // its main status was 1.
        if (model.isAllDone()) {
            allRadio.setChecked(false);
            allRadio.setEnabled(false);
            allRadio.setClickable(false);
            allSelected = false;
        }
    }

    private void buildItems() {
        for (CalibrationPoint item : model.getItems()) {
            SpanCalItemView view = new SpanCalItemView(context, true, new SpanCalItemView.ItemListener() {
                @Override
                public void onItemToggled() {
                    syncAllState();
                    listener.onSelectionChanged(hasSelection());
                }

                @Override
                public void onItemSelected(CalibrationPoint calibrationPoint) {

                }
            }, item);
            // Done points start as disabled rows.
            view.setEnabled(!item.isDone());
            view.updateState(!item.isDone());
            itemContainer.addView(view);
        }
    }

    /**
     * After a reset every checkbox is disabled, because applyToItems(false) disables all rows, and
     * it stays disabled until selectAll enables it again.
     */
    public void reset() {
        allSelected = false;
        model.applyToPending(false);
        applyToItems(false);
        allRadio.setChecked(allSelected);
        listener.onCleared();
    }
}
