/*
 * Builds the worker-down settings panel: an enable switch, preset and optional custom sensitivity
 * (primary and, when the listener offers it, secondary), a delay timer, a warning timer and an
 * optional secondary delay. buildLayout creates every widget and wires its callback, then refresh
 * copies the listener's current values into them. User edits flow the other way: each field's
 * TextWatcher validates the text and calls the matching listener setter only when the value
 * passes. Validation is coupled: a valid duration triggers a re-check of the secondary delay,
 * because that delay must be zero or larger than the duration.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ManDownView extends BaseLayout implements Refreshable {

    protected TwoItemHeightView warningTimerView;
    private RadioButtonLayout sensitivityRadio;
    private RadioButtonLayout secondarySensitivityRadio;
    private RadioButton customSensitivityCheck;
    private RadioButton secondaryCustomCheck;
    private ManDownListener listener;
    protected TwoItemHeightView durationView;
    private EditText durationEdit;
    private EditText warningTimerEdit;
    private BlackBorderEditText customSensitivityEdit;
    private BlackBorderEditText secondaryCustomEdit;
    protected EditText secondaryDelayEdit;
    private TwoItemHeightView secondaryDelayView;
    /**
     * Passed as the enabled flag to every sub-layout and radio group that buildLayout creates.
     */
    private boolean initiallyEnabled;

    /**
     * Decides whether buildLayout adds the primary custom row. When false, customSensitivityCheck
     * and customSensitivityEdit stay null.
     */
    private boolean showCustomOption;
    /**
     * Decides whether the secondary custom row is built. It only matters when the listener reports
     * secondary as available.
     */
    private boolean showSecondaryCustom;

    public interface ManDownListener {
        public void setFallDetectionEnabled(boolean enable);
        public void setFallDelay(int duration);
        public void setTimerValue(int timer);
        public int getFallDelay();
        public int getWorkerDownWarningTimer();
        public void setSensitivity(int sensitivity);
        public void setCustomSensitivityEnabled(boolean enable);
        public void setCustomSensitivity(int angle);
        public int getCustomSensitivity();
        public boolean isFallDetectionEnabled();
        public void setSecondarySensitivity(int index);
        public void setSecondaryCustomValue(int angle);
        public List<String> getSecondaryOptions();
        public boolean isSecondaryEnabled();
        public boolean isSecondaryAvailable();
        public int getSecondarySensitivity();
        public int getSecondaryCustomValue();
        public void setSecondaryEnabled(boolean enable);
        public int getWarningDuration();
        public void setWarningDuration(int duration);
        public List<String> getSensitivityOptions();
        public int getWorkerDownSensitivity();
    }

    public ManDownView(Context context, ManDownListener listener, int color, boolean enabled, boolean showCustomOption, boolean showSecondaryCustom) {
        super(context, color, true, enabled);
        this.initiallyEnabled = enabled;
        setSubTitleText(R.string.features_man_down_enabled);
        this.listener = listener;
        // Both flags must be stored before buildLayout runs, because buildLayout reads them.
        this.showCustomOption = showCustomOption;
        this.showSecondaryCustom = showSecondaryCustom;
        // Toggling the switch forwards the new state to the listener's fall-detection setting.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null)
                    listener.setFallDetectionEnabled(isChecked);
            }
        });
        setSubTitleText(R.string.sc_worker_down_main_title);
        // The widgets must exist before initView, because refresh writes into them.
        buildLayout();
        initView();
    }

    /**
     * Accepts min to max inclusive. Empty text fails. The error is set or cleared only when
     * doSetErr is true. Text that does not parse as an int fails the same way.
     */
    private boolean isInRange(TextView edit, int min, int max, String message, boolean doSetErr) {
        String text = edit.getText().toString();
        if (StringUtil.isEmpty(text)) {
            if (doSetErr) {
                edit.setError(message);
            }
            return false;
        }
        Integer value;
        try {
            // Integer.valueOf also rejects text beyond the int range, such as "99999999999", so
            // overflowing input fails like any other bad text.
            value = Integer.valueOf(text);
        } catch (NumberFormatException ex) {
            if (doSetErr) {
                edit.setError(message);
            }
            return false;
        }
        if (value < min || value > max) {
            if (doSetErr) {
                edit.setError(message);
            }
            return false;
        }
        if (doSetErr) {
            edit.setError(null);
        }
        return true;
    }

    private void initView() {
        refresh();
    }

    @Override
    public void refresh() {
        if (listener != null) {
            setChecked(listener.isFallDetectionEnabled());
            // Values 0 to 2 select a preset radio.
            int sensitivityIndex = listener.getWorkerDownSensitivity();
            // 3 selects the custom sensitivity
            if (sensitivityIndex != 3) {
                sensitivityRadio.setRadioSelectIndex(sensitivityIndex);
                if (customSensitivityCheck != null) {
                    // setChecked fires the RadioButton's change listener when the state actually
                    // changes, which reports custom as disabled and hides the custom field.
                    customSensitivityCheck.setChecked(false);
                }
            } else {
                sensitivityRadio.uncheckAll();
                if (customSensitivityCheck != null) {
                    // Checking custom runs its change listener, which tells the listener that
                    // custom is enabled, clears the presets and shows the edit field.
                    customSensitivityCheck.setChecked(true);
                }
                int angle = listener.getCustomSensitivity();
                // If the text is replaced, the field's TextWatcher runs and sends the angle back
                // through setCustomSensitivity when it lies between 0 and 100.
                setTextIfChanged(customSensitivityEdit, String.valueOf(angle));
            }

            // -1 means the value is not available
            int secondarySensitivity = listener.getSecondarySensitivity();
            // The secondary radio is refreshed whenever it was built. The secondary edit exists
            // only when showSecondaryCustom built that field.
            if (secondarySensitivity != -1 && secondarySensitivityRadio != null) {
                if (secondarySensitivity != 3) {
                    secondarySensitivityRadio.setRadioSelectIndex(secondarySensitivity);
                    if (secondaryCustomCheck != null) {
                        secondaryCustomCheck.setChecked(false);

                    }
                } else {
                    secondarySensitivityRadio.uncheckAll();
                    if (secondaryCustomCheck != null) {
                        secondaryCustomCheck.setChecked(true);
                    }
                    int angle = listener.getSecondaryCustomValue();
                    if (secondaryCustomEdit != null) {
                        setTextIfChanged(secondaryCustomEdit, String.valueOf(angle));
                    }
                }
            }

            // The duration is filled before the secondary delay, because isValidSecondaryDelay
            // compares against the duration text. With the order reversed, the delay would be
            // checked against a stale or empty duration.
            int fallDelay = listener.getFallDelay();
            setTextIfChanged(durationEdit, String.valueOf(fallDelay));
            int timer = listener.getWorkerDownWarningTimer();
            setTextIfChanged(warningTimerEdit, String.valueOf(timer));

            int secondaryDurationValue = listener.getWarningDuration();
            // secondaryDelayEdit exists only if isSecondaryEnabled was true when buildLayout ran.
            if (secondaryDurationValue != -1 && secondaryDelayEdit != null) {
                setTextIfChanged(secondaryDelayEdit, String.valueOf(secondaryDurationValue));
            }

        }
    }

    protected void buildLayout() {
        // Color 0 is passed to every sub-layout in this method, unlike the color given to the
        // panel itself.
        BaseLayout layout = new BaseLayout(context, 0, false, initiallyEnabled);
        layout.setSubTitleText(R.string.features_man_down_sensitive);
        layout.setTitleColor(R.color.colorDarkBlue);
        addView(layout);
        List<String> sensitivity;
        // Without a listener the preset group is built with no options.
        if (listener != null) {
            sensitivity = listener.getSensitivityOptions();
        } else {
            sensitivity = new ArrayList<>();
        }
        sensitivityRadio = new RadioButtonLayout(context, sensitivity, initiallyEnabled);
        sensitivityRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onSelectionChanged(int section, int position) {
                // Choosing a preset clears the custom radio. Its change listener then hides the
                // custom field and reports custom as disabled, so a preset and custom are never
                // both selected.
                if (customSensitivityCheck != null)
                    customSensitivityCheck.setChecked(false);
                if (listener != null) {
                    listener.setSensitivity(position);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
        addView(sensitivityRadio);

        // The custom row holds a radio at the start and a number field centred in the same row
        // height.
        if (showCustomOption) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout titleLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, rowHeight);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            titleParams.setMargins(marginStart, 0, 0, 0);
            customSensitivityCheck = new RadioButton(context);
            customSensitivityCheck.setText(R.string.account_custom);
            customSensitivityCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.setCustomSensitivityEnabled(isChecked);
                    }
                    if (isChecked) {
                        // Checking custom clears every preset and shows the field with the
                        // listener's current custom angle.
                        sensitivityRadio.uncheckAll();
                        customSensitivityEdit.setVisibility(View.VISIBLE);
                        setTextIfChanged(customSensitivityEdit, String.valueOf(listener.getCustomSensitivity()));
                    } else {
                        customSensitivityEdit.setVisibility(View.GONE);
                    }
                }
            });
            titleLayout.addView(customSensitivityCheck, titleParams);
            // The field height is rowHeight minus the top and bottom verticalInset margins, so the
            // row stays rowHeight tall.
            RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(layoutWidth, rowHeight - verticalInset * 2);
            editParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            editParams.setMargins(0, verticalInset, 0, verticalInset);
            customSensitivityEdit = new BlackBorderEditText(context);
            customSensitivityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            customSensitivityEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Only whole numbers from 0 to 100 reach setCustomSensitivity. For example, "150"
                // or an empty field shows the sensitivity error and sends nothing.
                @Override
                public void afterTextChanged(Editable s) {
                    if (StringUtil.isEmpty(s.toString())) {
                        customSensitivityEdit.setError(getContext().getString(R.string.error_man_down_sensitive));
                    } else {
                        try {
                            Integer value = Integer.valueOf(s.toString());
                            if (value >= 0 && value <= 100) {
                                if (listener != null)
                                    listener.setCustomSensitivity(value);
                                customSensitivityEdit.setError(null);
                            } else {
                                customSensitivityEdit.setError(getContext().getString(R.string.error_man_down_sensitive));
                            }
                        }
                        catch (NumberFormatException ex) {
                            customSensitivityEdit.setError(getContext().getString(R.string.error_man_down_sensitive));
                        }
                    }
                }
            });
            // The field starts hidden and appears only while custom is checked.
            customSensitivityEdit.setVisibility(View.GONE);
            titleLayout.addView(customSensitivityEdit, editParams);
            addView(titleLayout, params);
        }

        // Without an available secondary, secondarySensitivityRadio stays null, and refresh skips
        // the secondary update for that reason.
        if (listener != null && listener.isSecondaryAvailable()) {
            BaseLayout secondaryLayout = new BaseLayout(context, 0, false, initiallyEnabled);
            secondaryLayout.setSubTitleText(R.string.features_man_down_secondary);
            secondaryLayout.setTitleColor(R.color.colorDarkBlue);
            addView(secondaryLayout);
            List<String> secondaryOptions = listener.getSecondaryOptions();
            secondarySensitivityRadio = new RadioButtonLayout(context, secondaryOptions, initiallyEnabled);
            secondarySensitivityRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
                @Override
                public void onSelectionChanged(int section, int position) {
                    // This mirrors the primary group: a preset choice unchecks the secondary
                    // custom radio.
                    if (secondaryCustomCheck != null)
                        secondaryCustomCheck.setChecked(false);
                    listener.setSecondarySensitivity(position);
                }

                @Override
                public void onNothingSelected() {

                }
            });
            addView(secondarySensitivityRadio);

            if (showSecondaryCustom) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout titleLayout = new RelativeLayout(context);
                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, rowHeight);
                titleParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                titleParams.setMargins(marginStart, 0, 0, 0);
                secondaryCustomCheck = new RadioButton(context);
                secondaryCustomCheck.setText(R.string.account_custom);
                secondaryCustomCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        listener.setSecondaryEnabled(isChecked);
                        if (isChecked) {
                            secondarySensitivityRadio.uncheckAll();
                            secondaryCustomEdit.setVisibility(View.VISIBLE);
                            setTextIfChanged(secondaryCustomEdit, String.valueOf(listener.getSecondaryCustomValue()));
                        } else {
                            secondaryCustomEdit.setVisibility(View.GONE);
                        }
                    }
                });
                titleLayout.addView(secondaryCustomCheck, titleParams);
                RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(layoutWidth, rowHeight - verticalInset * 2);
                editParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                editParams.setMargins(0, verticalInset, 0, verticalInset);
                secondaryCustomEdit = new BlackBorderEditText(context);
                secondaryCustomEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                secondaryCustomEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    // The same 0 to 100 rule as the primary custom field applies, with valid
                    // values sent through setSecondaryCustomValue.
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (StringUtil.isEmpty(s.toString())) {
                            secondaryCustomEdit.setError(getContext().getString(R.string.error_man_down_sensitive));
                        } else {
                            try {
                                Integer value = Integer.valueOf(s.toString());
                                if (value >= 0 && value <= 100) {
                                    if (listener != null)
                                        listener.setSecondaryCustomValue(value);
                                    secondaryCustomEdit.setError(null);
                                } else {
                                    secondaryCustomEdit.setError(getContext().getString(R.string.error_man_down_sensitive));
                                }
                            }
                            catch (NumberFormatException ex) {
                                secondaryCustomEdit.setError(getContext().getString(R.string.error_man_down_sensitive));
                            }
                        }
                    }
                });
                secondaryCustomEdit.setVisibility(View.GONE);
                titleLayout.addView(secondaryCustomEdit, editParams);
                addView(titleLayout, params);
            }
        }

        durationView = new TwoItemHeightView(context, 0, checkable);
        durationView.setSubTitleText(R.string.sc_worker_down_delay_timer_title);
        durationView.setTitleColor(R.color.colorDarkBlue);
        durationView.setTitleUnit(R.string.general_unit_second);
        durationView.setContentDes(R.string.sc_worker_down_delay_timer_input_des);
        durationEdit = durationView.getEditText();
        durationEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        durationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // isValidDuration sets or clears the field error itself and accepts 30 to 180
                // seconds, so Integer.valueOf cannot fail here. For example, "25" shows the delay
                // error and the listener keeps its old value.
                if (isValidDuration(durationEdit)) {
                    if (listener != null)
                        listener.setFallDelay(Integer.valueOf(s.toString()));
                }
            }
        });
        addView(durationView);

        warningTimerView = new TwoItemHeightView(context, 0, checkable);
        warningTimerView.setSubTitleText(R.string.sc_worker_down_warning_timer_title);
        warningTimerView.setTitleColor(R.color.colorDarkBlue);
        warningTimerView.setTitleUnit(R.string.general_unit_second);
        warningTimerView.setContentDes(R.string.sc_worker_down_delay_timer_input_des);
        warningTimerEdit = warningTimerView.getEditText();
        warningTimerEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        warningTimerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The warning timer accepts 30 to 180 seconds. Values outside that range show the
                // inactive-timer error and are not sent.
                if (isValidWarningTimer(warningTimerEdit)) {
                    if (listener != null)
                        listener.setTimerValue(Integer.valueOf(s.toString()));
                }
            }
        });
        addView(warningTimerView);

        // This checks isSecondaryEnabled, not isSecondaryAvailable, and only once while building.
        // A later change through setSecondaryEnabled neither adds nor removes this field.
        if (listener != null && listener.isSecondaryEnabled()) {
            secondaryDelayView = new TwoItemHeightView(context, 0, checkable);
            secondaryDelayView.setSubTitleText(R.string.features_man_down_tone_delay_timer_input_title);
            secondaryDelayView.setTitleColor(R.color.colorDarkBlue);
            secondaryDelayView.setTitleUnit(R.string.general_unit_second);
            secondaryDelayView.setContentDes(R.string.features_man_down_tone_delay_timer_input_content);
            secondaryDelayEdit = secondaryDelayView.getEditText();
            secondaryDelayEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            secondaryDelayEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (isValidSecondaryDelay(secondaryDelayEdit)) {
                        if (listener != null) {
                            listener.setWarningDuration(Integer.valueOf(s.toString()));
                        }
                    }
                }
            });
            addView(secondaryDelayView);
        }
    }

    /**
     * A delay of 0 is always accepted. Any other delay must be greater than the current duration
     * and between 31 and 1000. With a duration of 60, a delay of 45 fails and 90 passes. If the
     * duration text is empty or not a number, the delay fails, even when it is 0, because the
     * duration is parsed first.
     */
    protected boolean isValidSecondaryDelay(TextView edit) {
        String durationText = durationEdit.getText().toString();
        String secondaryDelayText = edit.getText().toString();
        try {
            Integer durationValue = Integer.valueOf(durationText);
            Integer secondaryDelayValue = Integer.valueOf(secondaryDelayText);
            if (secondaryDelayValue == 0) {
                edit.setError(null);
                return true;
            }
            if (durationValue >= secondaryDelayValue) {
                // The 31 is passed as a format argument to the error message.
                edit.setError(context.getString(R.string.error_invalid_duration_alert_delay, 31));
                return false;
            }
        }
        catch (NumberFormatException ex) {
            edit.setError(context.getString(R.string.error_invalid_duration_alert_delay, 31));
            return false;
        }
        boolean isValid = false;
        // doSetErr is false, so the error text is set only by the lines below, never by isInRange.
        if (isInRange(edit, 31, 1000, "", false) || isInRange(edit, 0, 0, "", false)) {
            isValid = true;
        }
        if (!isValid) {
            edit.setError(context.getString(R.string.error_invalid_duration_alert_delay, 31));
        } else {
            edit.setError(null);
        }
        return isValid;
    }

    /**
     * isInRange is called with doSetErr true, so the string resource becomes the field's error or
     * is cleared.
     */
    protected boolean isValidInRange(TextView edit, int min, int max, int resId) {
        return isInRange(edit, min, max, getContext().getString(resId), true);
    }

    protected boolean isValidWarningTimer(TextView edit) {
        return isValidInRange(edit, 30, 180, R.string.error_invalid_inactive_timer);
    }

    /**
     * Changing the duration can make an existing secondary delay invalid. For example, moving the
     * duration from 60 to 120 while the delay is 90 puts an error on the delay field. That
     * re-check's result is ignored: the return value reflects only the duration.
     */
    protected boolean isValidDuration(TextView edit) {
        boolean isValid = isValidInRange(edit, 30, 180, R.string.error_invalid_delay_timer);
        if (isValid && secondaryDelayEdit != null) {
            isValidSecondaryDelay(secondaryDelayEdit);
        }
        return isValid;
    }
}
