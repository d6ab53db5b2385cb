/*
 * Shows one CalibrationPoint as a row with a title, a subtitle and a date. The row has a checkbox
 * in multi-select mode or a radio button in single mode, and only one of them is visible. Clicks
 * flip the point's selected flag directly and then notify the ItemListener. The view does not
 * redraw itself afterwards, so the owner calls updateState to bring the checked and enabled states
 * back in line with the model.
 */
package com.honeywell.his.ha.dc.app.remote_cal.view;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.honeywell.his.ha.dc.calibration.callback.CalibrationPoint;

public class SpanCalItemView extends LinearLayout {

    public interface ItemListener {
        void onItemToggled();

        void onItemSelected(CalibrationPoint calibrationPoint);
    }

    private Context context;
    private CalibrationPoint model;
    private RadioButton radioButton;
    private CheckBox checkBox;
    private TextView titleText;
    private TextView subtitleText;
    private TextView detailText;
    private boolean multiSelect;
    private ItemListener listener;

    public SpanCalItemView(Context context, boolean multiSelect, ItemListener listener, CalibrationPoint calibrationPoint) {
        super(context);
        this.context = context;
        this.multiSelect = multiSelect;
        this.listener = listener;
        model = calibrationPoint;
        initViews();
        refreshViews();
    }

    private void initViews() {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.span_cal_point_item, this);
        radioButton = (RadioButton) findViewById(R.id.span_cal_point_radio_btn);
        checkBox = (CheckBox) findViewById(R.id.span_cal_point_checkbox);

        radioButton.setVisibility(multiSelect ? GONE : VISIBLE);
        checkBox.setVisibility(multiSelect ? VISIBLE : GONE);

        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox has already toggled itself on the click. Flipping the model as well
                // keeps the two equal, as long as updateState made them equal beforehand.
                toggleSelected();
                if (listener != null) {
                    listener.onItemToggled();
                }
            }
        });

        radioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an unselected point reacts, so clicking a radio that is already selected
                // does nothing. Deselection in single mode comes from the owner changing the model
                // and calling updateState.
                if (!model.isSelected()) {
                    toggleSelected();
                    if (listener != null) {
                        listener.onItemSelected(model);
                    }
                }
            }
        });

        titleText = (TextView) findViewById(R.id.span_cal_point_title);
        subtitleText = (TextView) findViewById(R.id.span_cal_point_subtitle);
        detailText = (TextView) findViewById(R.id.span_cal_point_detail);
    }

    private void toggleSelected() {
        model.setSelected(!model.isSelected());
    }

    private void refreshViews() {
        // The row starts with enable set to true; owners call updateState again right after
        // construction with their own value.
        updateState(true);

        titleText.setText(model.getTitle());
        subtitleText.setText(model.getSubtitle());
        detailText.setText(model.getDateText());
    }

    /**
     * In multi-select mode the done-based settings are overwritten by the enable argument, so the
     * checkbox ends up enabled exactly when enable is true. For example, a done point with enable
     * true stays clickable. In single mode enable is ignored, and the radio button is disabled
     * only when the point is done.
     */
    public void updateState(boolean enable) {
        if (multiSelect) {
            checkBox.setChecked(model.isSelected());
            checkBox.setEnabled(!model.isDone());
            checkBox.setClickable(!model.isDone());

            checkBox.setEnabled(enable);
            checkBox.setClickable(enable);
        } else {
            radioButton.setChecked(model.isSelected());
            radioButton.setEnabled(!model.isDone());
            radioButton.setClickable(!model.isDone());
        }
    }

    public CalibrationPoint getSpanCalDialogItemModel() {
        return model;
    }
}
