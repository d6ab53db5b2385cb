/*
 * Shows two policy rows, bump-test due and calibration due, each inflated from the same
 * item_policy_check_box layout with a check box and a yes/no radio pair. Both rows share view ids,
 * so each row's views are found through its own inflated root rather than through this view.
 * Changing a check box sets force-disable on every radio in that row's group and reports to the
 * callback. Only the yes button's state is reported as the option value. refresh copies the
 * callback's four values into the boxes and buttons.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;

public class PolicyEnforcementView extends BaseLayout implements Refreshable {
    private CheckBox firstCheckBox;
    private RadioGroup firstRadioGroup;
    private ForceDisableRadioButton firstNoButton;
    private ForceDisableRadioButton firstYesButton;
    private CheckBox secondCheckBox;
    private RadioGroup secondRadioGroup;
    private ForceDisableRadioButton secondNoButton;
    private ForceDisableRadioButton secondYesButton;
    /**
     * May be null; every listener and refresh check it before use.
     */
    private PolicyCallback callback;

    public interface PolicyCallback {
        boolean isFirstChecked();

        void setFirstChecked(boolean checked);

        boolean isFirstOption();

        void setFirstOption(boolean value);

        boolean isSecondChecked();

        void setSecondChecked(boolean checked);

        boolean isSecondOption();

        void setSecondOption(boolean checked);
    }

    public PolicyEnforcementView(Context context, PolicyCallback callback, int bgColor, boolean enabled) {
        super(context, bgColor, false, enabled);
        this.setBackgroundColor(bgColor);
        this.setOrientation(VERTICAL);
        this.setSubTitleText(R.string.policy_enforcement);
        this.callback = callback;
        initViews();
        initState();
    }

    private void initViews() {
        View v = View.inflate(this.context, R.layout.item_policy_check_box, null);
        this.addView(v);
        firstCheckBox = (CheckBox) v.findViewById(R.id.alarm_bump_test_check_box);
        firstCheckBox.setText(R.string.policy_bump_due);
        firstRadioGroup = (RadioGroup) v.findViewById(R.id.alarm_bump_test_radio_group);
        firstNoButton = (ForceDisableRadioButton) v.findViewById(R.id.alarm_bump_test_no);
        firstYesButton = (ForceDisableRadioButton) v.findViewById(R.id.alarm_bump_test_yes);
        firstRadioGroup = (RadioGroup) v.findViewById(R.id.alarm_bump_test_radio_group);
        // Only Yes is listened to. Checking No makes the RadioGroup uncheck Yes, which fires this
        // listener with false, so false means No.
        firstYesButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (callback != null) callback.setFirstOption(isChecked);
            }
        });

        firstCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checked state is passed as the force-disable flag to every child of the
                // group. The cast requires the layout's group to hold only ForceDisableRadioButton
                // children.
                for (int i = 0; i < firstRadioGroup.getChildCount(); i++) {
                    ((ForceDisableRadioButton) firstRadioGroup.getChildAt(i)).setForceDisable(isChecked);
                }
                if (PolicyEnforcementView.this.callback != null)
                    PolicyEnforcementView.this.callback.setFirstChecked(isChecked);
            }
        });

        View v2 = View.inflate(PolicyEnforcementView.this.context, R.layout.item_policy_check_box, null);
        PolicyEnforcementView.this.addView(v2);

        // Looked up through v2, because a lookup on this view would find the first row's views,
        // which carry the same ids.
        secondCheckBox = (CheckBox) v2.findViewById(R.id.alarm_bump_test_check_box);
        secondCheckBox.setText(R.string.policy_calibration_due);
        secondRadioGroup = (RadioGroup) v2.findViewById(R.id.alarm_bump_test_radio_group);
        secondNoButton = (ForceDisableRadioButton) v2.findViewById(R.id.alarm_bump_test_no);
        secondYesButton = (ForceDisableRadioButton) v2.findViewById(R.id.alarm_bump_test_yes);
        // Same Yes-only reporting as the first row: checking No fires this listener with false.
        secondYesButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (PolicyEnforcementView.this.callback != null)
                    PolicyEnforcementView.this.callback.setSecondOption(isChecked);
            }
        });
        secondCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < secondRadioGroup.getChildCount(); i++) {
                    ((ForceDisableRadioButton) secondRadioGroup.getChildAt(i)).setForceDisable(isChecked);
                }
                if (PolicyEnforcementView.this.callback != null)
                    PolicyEnforcementView.this.callback.setSecondChecked(isChecked);
            }
        });
    }

    private void initState() {
        refresh();
    }

    @Override
    public void refresh() {
        if (callback != null) {
            boolean firstChecked = callback.isFirstChecked();
            this.firstCheckBox.setChecked(firstChecked);
            // Checking a button runs the Yes listener (directly, or through the group unchecking
            // Yes), so refresh writes the loaded option back to the callback unchanged.
            if (callback.isFirstOption()) {
                this.firstYesButton.setChecked(true);
            } else {
                this.firstNoButton.setChecked(true);
            }

            boolean secondChecked = callback.isSecondChecked();
            this.secondCheckBox.setChecked(secondChecked);
            // Same load for the second row, with the same write-back through the Yes listener.
            if (callback.isSecondOption()) {
                this.secondYesButton.setChecked(true);
            } else {
                this.secondNoButton.setChecked(true);
            }
        }
    }


}
