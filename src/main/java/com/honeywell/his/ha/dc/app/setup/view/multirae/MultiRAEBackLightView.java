/*
 * Edits the device's backlight setting, found on the controller's BLE device under the
 * BACKLIGHT_OPTION_GET command. A numeric field sets the timeout, and three radio buttons set the
 * mode. The views stack vertically: title, timeout field, mode caption, then the radio group.
 * Edits go straight into the BacklightSetting object. The timeout is written on each text change,
 * or when the field loses focus, whenever the text parses to a value from 1 to 1023. The mode is
 * written on each radio change, using the button position as the mode byte. refresh() reloads the
 * field and the radio selection from that same object.
 */
package com.honeywell.his.ha.dc.app.setup.view.multirae;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.TwoItemHeightView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ViewEnableLinearLayout;
import com.honeywell.his.ha.dc.settings.BacklightSetting;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.c.p.model.UiMode;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MultiRAEBackLightView extends ViewEnableLinearLayout implements Refreshable {
    private BaseLayout titleLayout;
    private DeviceConfigController source;
    private UiMode backLightItem;
    private TwoItemHeightView valueView;
    private BaseLayout subTitleLayout;
    private RadioButtonLayout modeRadioLayout;
    private BacklightSetting backLightOption;

    /**
     * The setting must be looked up before buildViews, because buildViews ends by calling
     * refresh(), which reads the setting's timeout and mode.
     */
    public MultiRAEBackLightView(Context context, DeviceConfigController source, int backColor, boolean isHeader) {
        super(context, isHeader);
        setBackgroundColor(backColor);
        setOrientation(LinearLayout.VERTICAL);
        this.source = source;

        backLightItem = new UiMode("BackLight", "BackLight", false);
        backLightOption = (BacklightSetting) (source.getBleDevice().findItemByCmd(CommandCode.BACKLIGHT_OPTION_GET.getCmdIndex()));
        backLightItem.setCmdMode(backLightOption);
        buildViews(backColor);
    }

    private void buildViews(int backColor) {
        titleLayout = new BaseLayout(this.context, backColor, false, this.enabled);
        super.addView(titleLayout);

        valueView = new TwoItemHeightView(this.context, backColor, this.enabled);
        valueView.setTitleColor(R.color.text_color);
        super.addView(valueView);
        valueView.getEditText().setOnFocusChangeListener(focusListener);
        valueView.getEditText().addTextChangedListener(valueWatcher);
        valueView.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);


        subTitleLayout = new BaseLayout(this.context, backColor, false, this.enabled);
        subTitleLayout.setTitleColor(R.color.text_color);
        super.addView(subTitleLayout);

        // List order fixes the mode values: position 0 is always off, 1 is manual and 2 is always
        // on. The chosen position is written as the mode byte, so reordering this list changes the
        // value stored.
        List<String> modeList = new ArrayList<String>();
        modeList.add(context.getString(R.string.backlight_always_off));
        modeList.add(context.getString(R.string.multirae_backlight_manual));
        modeList.add(context.getString(R.string.backlight_always_on));

        modeRadioLayout = new RadioButtonLayout(this.context, modeList, this.enabled);
        modeRadioLayout.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onSelectionChanged(int oldIndex, int position) {
                backLightOption.setMode((byte) position);
            }

            @Override
            public void onNothingSelected() {
                // noop
            }
        });

        super.addView(modeRadioLayout);

        initState();

    }

    /**
     * Validates after every edit, so a value that is only partly typed can show the error until it
     * is complete, while each valid value is stored at once.
     */
    TextWatcher valueWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            applyValue(s.toString());
        }
    };

    /**
     * Checks the final text again when the field loses focus.
     */
    OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                applyValue(valueView.getEditText().getText().toString());
            }
        }
    };

    /**
     * Accepts only whole numbers from 1 to 1023 and stores them as a short, which holds that range
     * exactly. Empty, non-numeric or out-of-range input sets the error text and leaves the stored
     * timeout unchanged. For example, "500" is stored and clears the error, while "0", "1024" or a
     * number too long for an int shows the error.
     */
    private void applyValue(String value) {

        if (StringUtil.isEmpty(value)) {
            valueView.getEditText().setError(getContext().getString(R.string.multirae_backlight_inerror));
        } else {
            try {
                int timeout = Integer.valueOf(value);
                if (timeout < 1 || timeout > 1023) {
                    valueView.getEditText().setError(getContext().getString(R.string.multirae_backlight_inerror));
                } else {
                    backLightOption.setTimeout((short) timeout);
                    valueView.getEditText().setError(null);
                }
            } catch (NumberFormatException e) {
                valueView.getEditText().setError(getContext().getString(R.string.multirae_backlight_inerror));
            }
        }
    }

    private void initState() {
        refresh();
    }

    /**
     * The timeout field gets its caption, the current timeout and a hint line as one list. The
     * radio selection uses the stored mode byte as the button position, the reverse of the
     * selection callback's mapping.
     */
    @Override
    public void refresh() {
        titleLayout.setSubTitleText("Back Light");

        List<String> editList = new ArrayList<String>();
        editList.add(context.getString(R.string.multirae_backlight_time));
        editList.add(String.valueOf(backLightOption.getTimeout()));
        editList.add("Default value is 500");
        valueView.setTexts(editList);

        modeRadioLayout.setRadioSelectIndex(backLightOption.getMode());
        subTitleLayout.setSubTitleText(context.getString(R.string.multirae_backlight_mode));
    }
}
