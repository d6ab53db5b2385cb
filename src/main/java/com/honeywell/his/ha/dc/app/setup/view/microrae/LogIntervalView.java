/*
 * Edits the log interval in seconds as a number in a two-row item view. Every text change and
 * every loss of focus runs the same check. A value from 1 to 3600 goes to the callback as a short
 * and clears the error; anything else shows the invalid-interval error. refresh() fills the label,
 * value, range and unit from the callback.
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

public class LogIntervalView extends TwoItemHeightView implements Refreshable {
    /**
     * May be null. Input is then validated but not reported, and the value shows as empty.
     */
    private IntervalCallback callback;
    private Context context;
    public LogIntervalView(Context context, IntervalCallback listener, int color, boolean isEnabled){
        super(context, color, isEnabled);
        callback=listener;
        this.context=context;
        getEditText().setOnFocusChangeListener(focusListener);
        getEditText().addTextChangedListener(textWatcher);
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
            getEditText().setError(getContext().getString(R.string.invalid_log_interval));
        } else {
            try {
                // Short.valueOf throws NumberFormatException above 32767, which gets the same
                // error as an out-of-range value. Example: "3601" parses but fails the range
                // check, "40000" fails to parse, and "60" is sent as 60.
                short value = Short.valueOf(text);
                if (value < 1 || value > 3600) {
                    getEditText().setError(getContext().getString(R.string.invalid_log_interval));
                } else {
                    if (callback != null) {
                        callback.onIntervalChanged(value);
                    }

                    getEditText().setError(null);
                }
            } catch (NumberFormatException e) {
                getEditText().setError(getContext().getString(R.string.invalid_log_interval));
            }

        }

    }

    @Override
    public void refresh() {
        // Four strings are passed to setTexts in this order: label, current interval, range, then
        // unit.
        List<String> array = new ArrayList<>();
        array.add(context.getString(R.string.log_interval));
        array.add(callback == null ? "" : String.valueOf(callback.getInterval()));
        array.add(getContext().getString(R.string.log_interval_range));
        array.add(getContext().getString(R.string.unit_seconds));
        setTexts(array);
    }

    public interface IntervalCallback {
        void onIntervalChanged(short value);
        short getInterval();
    }

    private void init() {
        refresh();
    }


}
