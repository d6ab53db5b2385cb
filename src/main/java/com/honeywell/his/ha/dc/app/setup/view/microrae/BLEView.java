/*
 * Configures Bluetooth in one block: an optional on/off switch, a row showing the device MAC
 * address, and, unless turned off, a six-digit PIN field. Refresh reads the values from a
 * BLECallback, and the constructor calls it once after building the views. Edits flow back to the
 * same callback. Switching on is reported at once, while switching off first asks for confirmation
 * in a dialog tied to the activity. A PIN is passed on only when the field holds exactly six
 * digits.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BLEView extends BaseLayout implements Refreshable{
    private Activity activity;
    private BaseLayout macLayout;
    private BLECallback callback;
    private TwoItemHeightView pinView;
    private boolean showPin;
    private BlackBorderEditText macEditText;
    private EditText pinEditText;

    /**
     * Shorthand that always shows the PIN field.
     */
    public BLEView(Activity activity, BLECallback callback, int backgroundColor, boolean checkable, boolean enabled) {
        this(activity, callback, backgroundColor, checkable, true, enabled);
    }

    public BLEView(Activity activity, BLECallback callback, int backgroundColor, boolean checkable, boolean showPin, boolean enabled) {
        super(activity, backgroundColor, checkable, enabled);
        setSubTitleText(R.string.config_bluetooth);
        this.activity = activity;
        this.callback = callback;
        this.showPin = showPin;
        // The switch listener is attached only when the view is checkable; otherwise this view
        // never changes the enabled value.
        if (checkable) {
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        BLEView.this.callback.setEnabledValue(isChecked);
                    } else {
                        // Turning the switch off is not reported yet; the dialog decides. Cancel
                        // re-checks the switch, which runs this listener again with isChecked true
                        // and so reports enabled. OK reports disabled.
                        DialogUtils.showConfirmDialog(BLEView.this.activity, BLEView.this.activity.getString(R.string.warning), BLEView.this.activity.getString(R.string.ble_wireless), BLEView.this.activity.getString(R.string.cancel), new DialogUtils.DialogClickListener() {
                            @Override
                            public void onClick(View view) {
                                switchButton.setChecked(true);
                            }
                        }, BLEView.this.activity.getString(R.string.ok), new DialogUtils.DialogClickListener() {
                            @Override
                            public void onClick(View view) {
                                BLEView.this.callback.setEnabledValue(false);
                            }
                        });
                    }
                }
            });
        }
        initViews();
        refreshOnCreate();
    }

    
    private void initViews() {
        macLayout = new BaseLayout(context, 0, false, checkable);
        macLayout.setSubTitleText(R.string.mac_address);
        macLayout.setTitleColor(R.color.font_grey);
        macEditText = new BlackBorderEditText(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        macEditText.setForceDisable(false);
        RelativeLayout parentLayout = macLayout.getTitleRelativeLayout();
        // The title row is widened to MATCH_PARENT so the MAC field can be centred across the
        // whole row.
        LinearLayout.LayoutParams macLayoutParams = (LinearLayout.LayoutParams) parentLayout.getLayoutParams();
        macLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        parentLayout.addView(macEditText, layoutParams);
        addView(macLayout);
        if (showPin) {
            pinView = new TwoItemHeightView(context, 0, checkable);
            pinView.setSubTitleText(R.string.pin);
            pinView.setTitleColor(R.color.font_grey);
            pinView.setContentDes(R.string.six_digits);
            pinEditText = pinView.getEditText();
            // Number input limits the soft keyboard to digits, but the regex check still decides
            // validity.
            pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            pinEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit is checked, and only a complete six-digit string reaches the
                    // callback. Integer.valueOf drops leading zeros, so "012345" is stored as
                    // 12345.
                    if (validateSixDigits(pinEditText)) {
                        callback.setPinValue(Integer.valueOf(s.toString()));
                    }
                }
            });
            addView(pinView);
        }
    }

    /**
     * Sets or clears the field's error as a side effect. Empty text, or anything other than
     * exactly six ASCII digits, gets the six-digit error. A match clears the error and returns
     * true. For example, "12345" and "1234567" fail, while "000042" passes.
     */
    private boolean validateSixDigits(TextView editText) {
        String inputText = editText.getText().toString();
        boolean valid = false;
        if (StringUtil.isEmpty(inputText)) {
            editText.setError(getContext().getString(R.string.six_digit_pin));
        } else {
            Pattern pattern = Pattern.compile("^[0-9]{6}$");
            Matcher matcher = pattern.matcher(inputText);
            if (!matcher.matches()) {
                editText.setError(getContext().getString(R.string.six_digit_pin));
            } else {
                valid = true;
                editText.setError(null);
            }
        }
        return valid;
    }

    /**
     * Splits the string into two-character groups, upper-cases each and joins them with dots. A
     * dot is added while i < length - 3, which holds for every group but the last when the length
     * is even: "a1b2c3d4e5f6" gives "A1.B2.C3.D4.E5.F6". The input must be non-null and of even
     * length, since with an odd length the last substring(i, i + 2) runs past the end and throws.
     */
    private String formatMac(String originalMac) {
        StringBuilder formattedMac = new StringBuilder();
        for (int i = 0; i < originalMac.length(); i += 2) {
            formattedMac.append(originalMac.substring(i, i + 2).toUpperCase());
            if (i < originalMac.length() - 3) {
                formattedMac.append(".");
            }
        }
        return formattedMac.toString();
    }

    private void refreshOnCreate() {
        refresh();
    }

    @Override
    public void refresh() {
        setChecked(callback.isEnabledValue());
        String mac = formatMac(callback.getMacAddress());
        setTextIfChanged(macEditText, mac);
        if (showPin) {
            int pin = callback.getPinValue();
            // %06d pads with zeros to six digits, restoring leading zeros the PIN lost as an int,
            // so 12345 is shown as "012345". Locale.ENGLISH keeps the digits ASCII whatever the
            // device language.
            setTextIfChanged(pinEditText, String.format(Locale.ENGLISH, "%06d", pin));
        }
    }

    public interface BLECallback{
        boolean isEnabledValue();
        void setEnabledValue(boolean enabled);
        String getMacAddress();
        void setPinValue(int pin);
        int getPinValue();
    }
}
