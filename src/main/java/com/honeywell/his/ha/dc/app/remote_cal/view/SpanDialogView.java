/*
 * Builds the content of the span calibration dialog. A multi-choose block for the group's items
 * sits at index 0 when there are any items, followed by single-choice rows for the group's other
 * items and by cancel and confirm buttons. A choice in one part clears the other: selecting all
 * clears the other rows through applyToOthers, and picking another row resets the multi-choose
 * block and deselects the remaining rows through applyExcept. The confirm button starts disabled
 * and is enabled by selection events. The confirm action itself is the caller's listener.
 */
package com.honeywell.his.ha.dc.app.remote_cal.view;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.calibration.callback.CalibrationGroup;
import com.honeywell.his.ha.dc.calibration.callback.CalibrationPoint;

public class SpanDialogView extends LinearLayout {

    private Context context;
    private CalibrationGroup model;
    private TextView confirmButton;
    private LinearLayout itemContainer;
    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;

    public SpanDialogView(Context context, CalibrationGroup model, OnClickListener cancelListener, OnClickListener confirmListener) {
        super(context);
        this.context = context;
        this.model = model;
        this.cancelListener = cancelListener;
        this.confirmListener = confirmListener;
        initViews();
        addItems();
    }

    private void initViews() {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.span_cal_point_choose_box, this);
        itemContainer = (LinearLayout) findViewById(R.id.span_cal_item_container);
        confirmButton = (TextView) findViewById(R.id.span_cal_confirm);

        // confirmButton must be assigned before this call. initViews must also run before
        // addItems, because the multi-choose constructor immediately calls listeners that reach
        // setRightBtnEnable.
        setRightBtnEnable(false);
        findViewById(R.id.span_cal_cancel).setOnClickListener(cancelListener);
        confirmButton.setOnClickListener(confirmListener);
    }

    private void resetMultiChoose() {
        // The multi-choose block exists only at index 0 when the group had items. Otherwise index
        // 0 is an "other" row, and nothing is reset.
        if (itemContainer.getChildCount() > 0) {
            if (itemContainer.getChildAt(0) instanceof SpanCalMultiChooseView) {
                ((SpanCalMultiChooseView) itemContainer.getChildAt(0)).reset();
            }
        }
    }

    private void resetAll() {
        model.applyToOthers(false);
        refreshItemStates();
    }


    private void refreshItemStates() {
        // The refresh runs only when there are at least two children. The multi-choose block is
        // skipped because it is not a SpanCalItemView, and single-mode rows ignore the true
        // argument and reapply their selected and done state from the model.
        if (itemContainer.getChildCount() > 1) {
            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                if (itemContainer.getChildAt(i) instanceof SpanCalItemView) {
                    ((SpanCalItemView) itemContainer.getChildAt(i)).updateState(true);
                }
            }
        }
    }

    private void addItems() {
        if (model.getItems().size() > 0) {
            itemContainer.addView(new SpanCalMultiChooseView(context, model, new SpanCalMultiChooseView.MultiChooseListener() {
                @Override
                public void onSelectionChanged(boolean hasSelection) {
                    // Checkbox toggles enable the confirm button only while at least one item is
                    // selected.
                    setRightBtnEnable(hasSelection);
                }

                @Override
                public void onToggled() {
                    // This fires during construction when the group's main status is 1, and again
                    // on select-all. Each time it also clears the other rows.
                    setRightBtnEnable(true);
                    resetAll();
                }

                @Override
                public void onCleared() {

                }
            }));
        }

        for (CalibrationPoint item : model.getOtherItems()) {
            SpanCalItemView view = new SpanCalItemView(context, false, new SpanCalItemView.ItemListener() {
                @Override
                public void onItemToggled() {

                }

                @Override
                public void onItemSelected(CalibrationPoint calibrationPoint) {
                    setRightBtnEnable(true);
                    resetMultiChoose();
                    // The chosen row keeps its selection, and every other row is redrawn from the
                    // model after applyExcept.
                    uncheckOthersExcept(calibrationPoint);
                }
            }, item);
            view.setEnabled(!item.isDone());
            view.updateState(!item.isDone());
            itemContainer.addView(view);
        }
    }

    private void uncheckOthersExcept(CalibrationPoint item) {
        model.applyExcept(item, false);
        refreshItemStates();
    }


    private void setRightBtnEnable(boolean enable) {
        // The enabled state uses color_message and the disabled state uses color_stop; clickable
        // and enabled always follow the same flag.
        confirmButton.setTextColor(context.getResources().getColor(enable ? R.color.color_message : R.color.color_stop));
        confirmButton.setClickable(enable);
        confirmButton.setEnabled(enable);
    }
}
