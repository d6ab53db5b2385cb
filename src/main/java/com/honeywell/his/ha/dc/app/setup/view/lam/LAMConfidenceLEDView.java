package com.honeywell.his.ha.dc.app.setup.view.lam;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.TwoItemHeightView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ViewEnableLinearLayout;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The View for LAM Confidence and LED.
 */

public class LAMConfidenceLEDView extends ViewEnableLinearLayout implements Refreshable {
    /**
     * The interface to get and set the LED settings
     */
    public interface LedCallback {
        /**
         * Whether the first LED is enabled
         * @return true for enabled, false for disabled
         */
        boolean isFirstEnabled();

        /**
         * Called by view to enable or disable first LED
         * @param isEnabled The enabling status
         */
        void setFirstEnabled(boolean isEnabled);

        /**
         * Get the interval for first LED
         * @return The interval
         */
        byte getFirstInterval();

        /**
         * Set the interval for first LED
         * @param interval The interval
         */
        void setFirstInterval(byte interval);

        /**
         * Whether the second LED is enabled
         * @return true for enabled, false for disabled
         */
        boolean isSecondEnabled();

        /**
         * Called by view to enable or disable second LED
         * @param isEnabled The enabling status
         */
        void setSecondEnabled(boolean isEnabled);

        /**
         * Get the interval for second LED
         * @return The interval
         */
        byte getSecondInterval();

        /**
         * Set the interval for second LED
         * @param interval The interval
         */
        void setSecondInterval(byte interval);
    }

    /**
     * The first LED button layout
     */
    private BaseLayout firstLedLayout;

    /**
     * The second LED button layout
     */
    private BaseLayout secondLedLayout;

    /**
     * THe first interval
     */
    private TwoItemHeightView firstIntervalText;

    /**
     * the second interval
     */
    private TwoItemHeightView secondIntervalText;

    /**
     * The listener for first switch
     */
    CompoundButton.OnCheckedChangeListener firstSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The switch state goes straight to the callback with no check, so ledCallback must be
            // non-null before the switch can change.
            ledCallback.setFirstEnabled(b);
        }
    };

    /**
     * The listener for second switch
     */
    CompoundButton.OnCheckedChangeListener secondSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            ledCallback.setSecondEnabled(b);
        }
    };

    /**
     * The listener for first interval edit
     */
    TextWatcher firstTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Validate before parsing. The 3 to 120 check also keeps the value inside the byte
            // range (-128 to 127), so Byte.valueOf cannot throw here. For example, "120" is saved
            // as 120, while "200" is refused before any parse. Refused input is not passed on, so
            // the callback keeps its previous interval.
            if (validateInterval(firstIntervalText.getEditText(), editable.toString(), getContext().getString(R.string.led_interval))) {
                ledCallback.setFirstInterval(Byte.valueOf(editable.toString()));
            }
        }
    };

    /**
     * The listener for second interval edit
     */
    TextWatcher secondTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Same rule as the first interval. Only text that validates to 3..120 reaches
            // setSecondInterval, so the byte parse cannot overflow.
            if (validateInterval(secondIntervalText.getEditText(), editable.toString(), getContext().getString(R.string.led_interval))) {
                ledCallback.setSecondInterval(Byte.valueOf(editable.toString()));
            }
        }
    };

    /**
     * The callback for getting and setting LED
     */
    private LedCallback ledCallback;

    private BaseLayout ledLayout;

    /**
     * Initialize the first LED
     * @param color The background color
     */
    private void initFirstLed(int color) {
        firstLedLayout = new BaseLayout(context, color, true, enabled);
        firstLedLayout.setSubTitleText(R.string.first_led);
        firstLedLayout.setTitleColor(R.color.title_text_dark);
        addView(firstLedLayout);
        firstLedLayout.getSwitchButton().setOnCheckedChangeListener(firstSwitchListener);

        firstIntervalText = new TwoItemHeightView(context, color, enabled);
        firstIntervalText.setTitleColor(R.color.text_dark);
        // The watchers and switch listeners are field initialisers, so they exist only after
        // super() returns. The view must not be built from the superclass constructor.
        firstIntervalText.getEditText().addTextChangedListener(firstTextWatcher);
        // The keyboard is limited to digits, but empty or out-of-range text can still arrive and
        // is handled by validateInterval.
        firstIntervalText.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(firstIntervalText);
    }

    /**
     * Initialize the second LED
     * @param color The background color
     */
    private void initSecondLed(int color) {
        secondLedLayout = new BaseLayout(context, color, true, enabled);
        secondLedLayout.setSubTitleText(R.string.second_led);
        secondLedLayout.setTitleColor(R.color.title_text_dark);
        addView(secondLedLayout);
        secondLedLayout.getSwitchButton().setOnCheckedChangeListener(secondSwitchListener);
        secondIntervalText = new TwoItemHeightView(context, color, enabled);
        secondIntervalText.setTitleColor(R.color.text_dark);
        secondIntervalText.getEditText().addTextChangedListener(secondTextWatcher);
        secondIntervalText.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(secondIntervalText);
    }

    /**
     * Initialize the LED layout
     * @param color The background color
     */
    private void initLayout(int color) {
        // Rows appear in the order they are added: this header first, then the first LED switch
        // and interval, then the second.
        ledLayout = new BaseLayout(context, color, false, enabled);
        ledLayout.setSubTitleText(R.string.confidence_led);
        addView(ledLayout);
        initFirstLed(color);
        initSecondLed(color);
        // refresh() reads every row and ledCallback, so it must run after both LEDs are built.
        refresh();
    }

    /**
     * Validate the interval that entered to edit text of LED, accepting 3 to 120
     * @param editText The edit text that shows the error
     * @param text The text input
     * @param errorHint The error hint
     * @return true if the interval is valid
     */
    private boolean validateInterval(EditText editText, String text, String errorHint) {
        // Empty text counts as invalid and shows the error hint instead of being saved as zero.
        if (StringUtil.isEmpty(text)) {
            editText.setError(errorHint);
            return false;
        } else {
            try {
                // Digits too large for an int throw NumberFormatException and end up in the same
                // error branch as non-numeric text.
                int value = Integer.valueOf(text);
                if (value < 3 || value > 120) {
                    editText.setError(errorHint);
                    return false;
                }
            } catch (NumberFormatException nfe) {
                editText.setError(errorHint);
                return false;
            }
            // The error is cleared only when the value is in range, so a corrected entry removes
            // the earlier hint.
            editText.setError(null);
        }
        return true;
    }

    /**
     * Refresh this view
     */
    @Override
    public void refresh() {
        firstLedLayout.getSwitchButton().setChecked(ledCallback.isFirstEnabled());

        // The four entries are passed in this fixed order. The second is the stored interval as a
        // decimal string, e.g. byte 30 becomes "30".
        List<String> firstLedIntervals = new ArrayList<>();
        firstLedIntervals.add(getContext().getString(R.string.first_led_interval));
        firstLedIntervals.add(String.valueOf(ledCallback.getFirstInterval()));
        firstLedIntervals.add(getContext().getString(R.string.led_interval_range));
        firstLedIntervals.add("(seconds)");
        firstIntervalText.setTexts(firstLedIntervals);

        secondLedLayout.getSwitchButton().setChecked(ledCallback.isSecondEnabled());

        List<String> secondLedIntervals = new ArrayList<>();
        secondLedIntervals.add(getContext().getString(R.string.second_led_interval));
        secondLedIntervals.add(String.valueOf(ledCallback.getSecondInterval()));
        secondLedIntervals.add(getContext().getString(R.string.led_interval_range));
        secondLedIntervals.add("(seconds)");
        secondIntervalText.setTexts(secondLedIntervals);
    }

    /**
     * Constructor of this class
     * @param context The context of parent
     * @param ledCallback The callback for getting or setting LED
     */
    public LAMConfidenceLEDView(Context context, LedCallback ledCallback, int color, boolean isEnabled) {
        super(context, isEnabled);
        setBackgroundColor(color);
        setOrientation(VERTICAL);
        // The callback must be assigned before initLayout, because initLayout ends with refresh(),
        // which calls it without a null check.
        this.ledCallback = ledCallback;
        initLayout(color);
    }
}
