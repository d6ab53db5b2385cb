/*
 * Edits the device's backlight settings: a timeout value in a numeric field and a dimming mode
 * chosen from Auto, Manual and Off. The constructor fetches the backlight option object from the
 * controller's BLE device by the backlight command index and keeps it. Every accepted edit is
 * written straight into that object, and refresh reads it back into the views. The timeout is
 * checked whenever the text changes and again when the field loses focus.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;

import java.util.ArrayList;
import java.util.List;

public class BackLightView extends ViewEnableLinearLayout implements Refreshable{
    private BaseLayout titleLayout, footerLayout;
    private TwoItemHeightView valueView;
    private RadioButtonLayout modeRadio;
    /**
     * Wrapper named "BackLight" that the backlight option is attached to through setCmdMode.
     */
    private com.honeywell.his.ha.dc.c.p.model.UiMode setting;
    private com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController callback;
    private com.honeywell.his.ha.dc.c.p.a.settings2.BacklightOption backLightCommand;

    public BackLightView(Context context, com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController callback, int backgroundColor, boolean enabled) {
        super(context, enabled);
        setBackgroundColor(backgroundColor);
        setOrientation(LinearLayout.VERTICAL);
        this.callback = callback;
        setting = new com.honeywell.his.ha.dc.c.p.model.UiMode("BackLight", "BackLight", false);
        // The cast assumes the item found for this command index is a BacklightOption; any other
        // type throws ClassCastException here.
        backLightCommand = (com.honeywell.his.ha.dc.c.p.a.settings2.BacklightOption) callback.getBleDevice().findItemByCmd(CommandCode.BACKLIGHT_OPTION_GET.getCmdIndex());
        setting.setCmdMode(backLightCommand);
        initViews(backgroundColor);
    }

    private void initViews(int backgroundColor) {
        titleLayout = new BaseLayout(context, backgroundColor, false, enabled);
        addView(titleLayout);
        valueView = new TwoItemHeightView(context, backgroundColor, enabled);
        valueView.setTitleColor(R.color.font_grey);
        addView(valueView);

        // valueWatcher and focusListener are field initialisers, which run right after the
        // superclass constructor, so they are already set when the constructor reaches initViews.
        valueView.getEditText().setOnFocusChangeListener(focusListener);
        valueView.getEditText().addTextChangedListener(valueWatcher);
        valueView.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        footerLayout = new BaseLayout(context, backgroundColor, false, enabled);
        footerLayout.setTitleColor(R.color.font_grey);
        addView(footerLayout);
        List<String> list = new ArrayList<>();
        // The position of these labels, 0, 1 or 2, is the byte written as the brightness, and
        // refresh selects by the stored brightness the same way.
        list.add("Auto");
        list.add("Manual");
        list.add("Off");
        modeRadio = new RadioButtonLayout(context, list, enabled);
        modeRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onSelectionChanged(int group, int position) {
                backLightCommand.setBrightness((byte) position);
            }

            @Override
            public void onNothingSelected() {}
        });
        addView(modeRadio);
        // refresh runs only after every child view above exists, because it fills each of them.
        initialRefresh();
    }

    TextWatcher valueWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            validateAndApply(s.toString());
        }
    };

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                validateAndApply(valueView.getEditText().getText().toString());
            }
        }
    };

    /**
     * Accepts only whole numbers from 1500 to 2600 inclusive. Empty text, non-numeric text and
     * out-of-range numbers all set the same range error and leave the stored timeout unchanged.
     * For example, "2200" is stored and clears the error, "1499" and "2601" are rejected, and
     * "12a" fails parsing. The cast to short loses nothing, because the range fits within 32767.
     */
    private void validateAndApply(String input) {
        if (StringUtil.isEmpty(input)) {
            valueView.getEditText().setError(getContext().getString(R.string.range_1500_to_2600));
        } else {
            try {
                int value = Integer.valueOf(input);
                if (value < 1500 || value > 2600) {
                    valueView.getEditText().setError(getContext().getString(R.string.range_1500_to_2600));
                } else {
                    backLightCommand.setTimeout((short) value);
                    valueView.getEditText().setError(null);
                }
            } catch (NumberFormatException e) {
                valueView.getEditText().setError(getContext().getString(R.string.range_1500_to_2600));
            }
        }
    }

    private void initialRefresh() {
        refresh();
    }

    @Override
    public void refresh() {
        // These texts are set on every refresh, not only at construction.
        titleLayout.setSubTitleText("Back Light");
        // The list holds, in order, the timeout label, the current timeout from the option object
        // and a note on the default.
        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.timeout));
        list.add(String.valueOf(backLightCommand.getTimeout()));
        list.add("Default value is 2200");
        valueView.setTexts(list);
        modeRadio.setRadioSelectIndex(backLightCommand.getBrightness());
        footerLayout.setSubTitleText(context.getString(R.string.dimming));
    }
}
