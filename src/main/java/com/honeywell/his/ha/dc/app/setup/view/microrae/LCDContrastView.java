/*
 * Edits the LCD contrast as a number in a two-row item view. Input is checked on every text change
 * and again when the field loses focus. A value from 1 to 100 goes to the callback and clears the
 * error; anything else shows the invalid-contrast error. refresh() fills the labels and the
 * current value from the callback.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;

import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LCDContrastView extends TwoItemHeightView implements Refreshable {
    /**
     * May be null. Edits are then validated but not reported, and refresh shows an empty value.
     */
    private ContrastCallback callback;
    public LCDContrastView(Context context, ContrastCallback listener, int color, boolean isEnabled){
        super(context, color, isEnabled);
        callback=listener;
        getEditText().setOnFocusChangeListener(focusListener);
        getEditText().addTextChangedListener(textWatcher);
        // Numeric input keeps the keyboard to digits, but the text can still be too long for an
        // int.
        getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        init();
    }

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                validateAndApply(getEditText().getText().toString());
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            validateAndApply(editable.toString());
        }
    };

    private void validateAndApply(String text) {
        if (StringUtil.isEmpty(text)) {
            getEditText().setError(getContext().getString(R.string.invalid_lcd_contrast));
        } else {
            try {
                // A string with too many digits for an int throws NumberFormatException and gets
                // the same error. Example: "150" is out of range, while "50" is sent as byte 50.
                // Any value from 1 to 100 fits in a signed byte.
                int value = Integer.valueOf(text);
                if (value < 1 || value > 100) {
                    getEditText().setError(getContext().getString(R.string.invalid_lcd_contrast));
                } else {
                    if (callback != null) {
                        callback.onContrastChanged((byte) value);
                    }
                    getEditText().setError(null);
                }
            } catch (NumberFormatException e) {
                getEditText().setError(getContext().getString(R.string.invalid_lcd_contrast));
            }
        }

    }
    @Override
    public void refresh() {
        // Four strings are passed to setTexts in this order: label, current value, unit, range.
        List<String> array = new ArrayList<>();
        array.add(getContext().getString(R.string.lcd_contrast_label));
        array.add(callback == null ? "" : String.valueOf(callback.getContrast()));
        array.add(getContext().getString(R.string.lcd_contrast_unit));
        array.add(getContext().getString(R.string.lcd_contrast_range));
        setTexts(array);
    }

    public interface ContrastCallback {
        void onContrastChanged(byte value);
        byte getContrast();
    }

    private void init() {
        refresh();
    }

}
