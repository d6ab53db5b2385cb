/*
 * Lets the user pick one of two oxygen modes and, in the second, enter a target concentration and
 * a flow value, which are stored in an OxygenModeListener. initViews builds the mode radio group
 * and the two input rows, attaches the text watchers, and runs refresh to load the mode and values
 * from the listener. Each edit is checked for format first (digits with at most one decimal
 * place), then for range: concentration from 4.0 to 6, flow from the current concentration up to
 * 8. A value reaches the listener only when both checks pass; otherwise the field shows an error.
 * The inputs are enabled only while the listener's mode is 0x02.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.TwoItemHeightView;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 调整氧气策略
 */
public class OxygenModeView extends BaseLayout implements Refreshable {

    /**
     * Must be non-null: the watchers, the radio callback and refresh all call it without a check.
     */
    private OxygenModeListener modeSource;

    //选择 2sL目标浓度与流速
    private RadioButtonLayout modeLayout;
    //目标浓度
    private TwoItemHeightView concentrationInput;
    //流速
    private TwoItemHeightView flowInput;

    //浓度输入类型
    TextWatcher concentrationWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // On a valid concentration, the flow row's description is redrawn with the new value and
        // the flow is rechecked against the new lower bound. For example, a concentration of 5.5
        // flags a flow of 5, while a flow of 6 passes.
        @Override
        public void afterTextChanged(Editable s) {

            // The pattern accepts whole digits with an optional single decimal: "5" and "5.5"
            // pass, while "5.55", ".5" and an empty field fail.
            if (isValidNumber(s.toString())) {
                // Bounds are inclusive, so 4.0 and 6 are both accepted; validateRange sets or
                // clears the field's error itself.
                if (validateRange(concentrationInput.getEditText(), 4.0f, 6)) {
                    modeSource.setFirstValue(s.toString());

                    flowInput.setContentDes(getContext().getString(R.string.oxygen_flow_description, s.toString()));
                    // The flow value stored in the listener is not rewritten here; only the flow
                    // field's error state follows the new minimum.
                    if (!validateRange(flowInput.getEditText(), Float.parseFloat(s.toString()), 8)) {
                        flowInput.getEditText().setError(getContext().getString(R.string.invalid_value));
                    }
                }
            } else {
                concentrationInput.getEditText().setError(getContext().getString(R.string.invalid_value));
            }
        }
    };
    /**
     * Field initializers run after the superclass constructor and before the constructor body, so
     * both watchers exist by the time initViews registers them.
     */
    TextWatcher flowWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (isValidNumber(s.toString())) {
                // The minimum is the stored concentration parsed with Float.parseFloat, so the
                // listener's first value must hold a number whenever the flow field is edited.
                if (validateRange(flowInput.getEditText(), Float.parseFloat(modeSource.getFirstValue()), 8)) {
                    modeSource.setSecondValue(s.toString());
                }
            } else {
                flowInput.getEditText().setError(getContext().getString(R.string.invalid_value));
            }
        }
    };

    public OxygenModeView(Context context, OxygenModeListener source, int color, boolean isUIEnabled) {
        super(context, color, false, isUIEnabled);
        setBackgroundColor(color);
        setOrientation(VERTICAL);
        this.modeSource = source;

        setSubTitleText(R.string.oxygen_mode);
        initViews();
    }


    /**
     * The two options carry bind objects 0 and 2. The callback passes the selected button index as
     * the mode, then updates which inputs are enabled.
     */
    private void addModeOptions() {
        List<String> contents = new ArrayList<>();
        List<Integer> bindObjs = new ArrayList<>();

        contents.add(context.getString(R.string.oxygen_mode_normal));
        bindObjs.add(0);

        contents.add(context.getString(R.string.oxygen_mode_input));
        bindObjs.add(2);


        modeLayout = new RadioButtonLayout(context, contents, 1, enabled);
        modeLayout.setBindObjs(bindObjs);
        addView(modeLayout);

        modeLayout.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onNothingSelected() {

            }

            @Override
            public void onSelectionChanged(int oldSelectButtonIndex, int currentSelectButtonIndex) {
                modeSource.setMode((byte) currentSelectButtonIndex);
                updateFieldsEnabled();
            }
        });
    }

    private boolean isValidNumber(String str) {
        Pattern p = Pattern.compile("^\\d+(\\.\\d{1})?$");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * Returns true only for non-empty numeric text within [min, max], and clears the error in that
     * case. Empty, unparsable or out-of-range text sets the invalid-value error and returns false.
     */
    private boolean validateRange(TextView t, float min, int max) {
        //校验输入值是否为空
        String str = t.getText().toString();
        if (StringUtil.isEmpty(str)) {
            t.setError(getContext().getString(R.string.invalid_value));
            return false;
        }

        try {
            float value = Float.parseFloat(str);
            if (value >= min && value <= max) {
                t.setError(null);
                return true;
            } else {
                t.setError(getContext().getString(R.string.invalid_value));
                return false;
            }
        } catch (NumberFormatException e) {
            t.setError(getContext().getString(R.string.invalid_value));
            return false;
        }

    }


    /**
     * Only mode 0x02 lifts the force-disable on both inputs; every other mode value disables them.
     */
    private void updateFieldsEnabled() {

        if (modeSource.getMode() == 0x02) {
            concentrationInput.setIfForceDisable(false);
            flowInput.setIfForceDisable(false);
        } else {
            concentrationInput.setIfForceDisable(true);
            flowInput.setIfForceDisable(true);
        }
    }

    @Override
    public void refresh() {
        // Uses the mode byte directly as the radio button index.
        modeLayout.setRadioSelectIndex(modeSource.getMode());

        // Each input row gets three texts in order: the label, the current value, and a trailing
        // text. For concentration the trailing text is the unit; for flow it is a description
        // built from the concentration.
        List<String> concentrationTexts = new ArrayList<>();

        concentrationTexts.add(context.getString(R.string.oxygen_input));
        concentrationTexts.add(modeSource.getFirstValue());
        concentrationTexts.add(getContext().getString(R.string.oxygen_concentration_unit));

        concentrationInput.setTexts(concentrationTexts);


        List<String> flowTexts = new ArrayList<>();
        flowTexts.add(context.getString(R.string.oxygen_flow));
        flowTexts.add(modeSource.getSecondValue());
        flowTexts.add(getContext().getString(R.string.oxygen_flow_description, modeSource.getFirstValue()));
        flowInput.setTexts(flowTexts);

        updateFieldsEnabled();
    }

    /**
     * Order matters: the mode group is added first so it sits above the inputs, and refreshViews
     * runs last because refresh uses all three views.
     */
    public void initViews() {

        addModeOptions();

        concentrationInput = new TwoItemHeightView(context, 0, enabled);
        concentrationInput.setSubTitleText(R.string.oxygen_input);
        concentrationInput.setTitleColor(R.color.text_dark);

        concentrationInput.getEditText().addTextChangedListener(concentrationWatcher);
        addView(concentrationInput);


        flowInput = new TwoItemHeightView(context, 0, enabled);
        flowInput.setSubTitleText(R.string.oxygen_input);
        flowInput.setTitleColor(R.color.text_dark);
        flowInput.getEditText().addTextChangedListener(flowWatcher);
        addView(flowInput);

        refreshViews();
    }

    protected void refreshViews() {
        refresh();
    }


    /**
     * setFirstValue and getFirstValue carry the concentration text, the second pair carries the
     * flow text, and setMode and getMode carry the mode byte.
     */
    public interface OxygenModeListener {
        void setFirstValue(String value);

        String getSecondValue();

        String getFirstValue();

        void setSecondValue(String value);

        void setMode(byte mode);

        byte getMode();
    }
}
