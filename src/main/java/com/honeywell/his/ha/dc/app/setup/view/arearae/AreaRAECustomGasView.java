/*
 * Builds a paged editor for the custom-gas entries of a device's settings manager. refresh
 * requests slots 0 to 7 with CUSTOM_GAS_GET and hands the calibration info of each non-null slot
 * to the base view. For each item, createPage stacks sixteen empty fields tagged with their label
 * strings, and bindPage fills them and attaches an InputWatcher keyed by that gas's index. As the
 * user types, the watcher trims numeric text, then routes the field by its tag to a validate
 * method. That method parses and range-checks the text, sets or clears the field's error, and on
 * success writes into the command object getGasItem returns for that index. The same label
 * resource strings must be used in all four places: initLabels, createPage, bindPage and the
 * watcher dispatch.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.app.setup.view.microrae.BlackBorderEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.CustomeGasBaseView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.c.profile.config.gasinfo.AreaRaeCustomGasInfo;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.c.p.a.settings.AreaRaeSetupCmdManager;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.command2.CommandType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * AreaRaeCustomGasInfo is the item type that createPage and bindPage receive. refresh builds the
 * list of them from the device's command objects.
 */
public class AreaRAECustomGasView extends CustomeGasBaseView<AreaRaeCustomGasInfo> implements Refreshable {
    /**
     * Source of every custom-gas command object read or written by this view. Each validation and
     * each refresh goes through getGasItem to it.
     */
    private AreaRaeSetupCmdManager gasController;
    private DeviceConfigController gasDevice;
    /**
     * Reused across refreshes: refresh clears it and refills it, so it holds at most eight
     * records, in slot order, with null slots left out.
     */
    private List<AreaRaeCustomGasInfo> values = new ArrayList<>();
    /**
     * May be null; validateGasName checks for null before calling it.
     */
    private ValueListener listener;

    /**
     * Optional callback for accepted gas names. None of the other fields report to it.
     */
    public interface ValueListener {
        /**
         * Receives the text of the field validated by validateGasName, after it has been accepted.
         */
        void onValueChanged(String val);
    }


    /**
     * The order of steps matters. gasController is assigned before loadData because refresh reads
     * every slot through getGasItem. initContent runs first, so titles and pager height are set
     * before refresh hands its data to the base view.
     */
    public AreaRAECustomGasView(Context context, DeviceConfigController gasDevice, int color,
                                ValueListener listener, boolean enabled) {
        super(context, color, false, enabled);
        this.gasDevice = gasDevice;
        // The device's getBleDevice result is cast here, so a device that does not return an
        // AreaRaeSetupCmdManager throws ClassCastException during construction.
        gasController = (AreaRaeSetupCmdManager) gasDevice.getBleDevice();
        this.listener = listener;
        initContent();
        loadData();
        // An empty TextView, rowHeight tall, is appended after the table.
        addView(new TextView(this.context), LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
    }

    /**
     * Only titles and sizing happen here; the fields themselves are built per item in createPage.
     */
    private void initContent() {
        initLabels();
    }


    /**
     * Each float validator takes the same steps. Empty text, or text Float.valueOf cannot parse,
     * gets the field's error. A parsed value is accepted only if it is at least 0.01 and not above
     * Float.MAX_VALUE. "0.005" fails the lower bound, "Infinity" parses but exceeds
     * Float.MAX_VALUE, and "NaN" parses but fails both comparisons, so all three get the error. On
     * any failure the gas object keeps its previous value.
     */
    private void validateCf106_4R(EditText editText, int position) {
        DeviceSettings.CustomGasCommand gas = (DeviceSettings.CustomGasCommand) getGasItem(CommandType.CUSTOM_GAS_GET,
                position);

        String value = editText.getText().toString();
        if (StringUtil.isEmpty(value)) {
            editText.setError(getContext().getString(R.string.invalid_cf_10_6_4r));

        } else {
            try {
                // Float.valueOf ignores surrounding whitespace and also accepts forms such as
                // "1e2" or "2.5f", so these are stored as 100 and 2.5.
                float val = Float.valueOf(value);
                if (val >= 0.01f && val <= Float.MAX_VALUE) {

                    gas.setCf106_4R(val);
                    editText.setError(null);
                } else {
                    editText.setError(getContext().getString(R.string.invalid_cf_10_6_4r));
                }

            } catch (NumberFormatException e) {
                editText.setError(getContext().getString(R.string.invalid_cf_10_6_4r));
            }
        }
    }


    /**
     * Same [0.01, Float.MAX_VALUE] rule as validateCf106_4R; only the setter and the error string
     * differ.
     */
    private void validateCf106_7R(EditText editText, int position) {
        DeviceSettings.CustomGasCommand gas = (DeviceSettings.CustomGasCommand) getGasItem(CommandType.CUSTOM_GAS_GET,
                position);

        String value = editText.getText().toString();
        if (StringUtil.isEmpty(value)) {
            editText.setError(getContext().getString(R.string.invalid_cf_10_6_7r));

        } else {
            try {
                float val = Float.valueOf(value);
                if (val >= 0.01f && val <= Float.MAX_VALUE) {

                    gas.setCf106_7R(val);
                    editText.setError(null);
                } else {
                    editText.setError(getContext().getString(R.string.invalid_cf_10_6_7r));
                }

            } catch (NumberFormatException e) {
                editText.setError(getContext().getString(R.string.invalid_cf_10_6_7r));
            }
        }
    }

    /**
     * Same float range rule; on success the value goes to setCf117_4R.
     */
    private void validateCf117_4R(EditText editText, int position) {
        DeviceSettings.CustomGasCommand gas = (DeviceSettings.CustomGasCommand) getGasItem(CommandType.CUSTOM_GAS_GET,
                position);

        String value = editText.getText().toString();
        if (StringUtil.isEmpty(value)) {
            editText.setError(getContext().getString(R.string.invalid_cf_11_7_4r));

        } else {
            try {
                float val = Float.valueOf(value);
                if (val >= 0.01f && val <= Float.MAX_VALUE) {
                    gas.setCf117_4R(val);
                    editText.setError(null);
                } else {
                    editText.setError(getContext().getString(R.string.invalid_cf_11_7_4r));
                }

            } catch (NumberFormatException e) {
                editText.setError(getContext().getString(R.string.invalid_cf_11_7_4r));
            }
        }
    }

    /**
     * Same float range rule; on success the value goes to setCf117_7R.
     */
    private void validateCf117_7R(EditText editText, int position) {
        DeviceSettings.CustomGasCommand gas = (DeviceSettings.CustomGasCommand) getGasItem(CommandType.CUSTOM_GAS_GET,
                position);

        String value = editText.getText().toString();
        if (StringUtil.isEmpty(value)) {
            editText.setError(getContext().getString(R.string.invalid_cf_11_7_7r));

        } else {
            try {
                float val = Float.valueOf(value);
                if (val >= 0.01f && val <= Float.MAX_VALUE) {
                    gas.setCf117_7R(val);
                    editText.setError(null);
                } else {
                    editText.setError(getContext().getString(R.string.invalid_cf_11_7_7r));
                }

            } catch (NumberFormatException e) {
                editText.setError(getContext().getString(R.string.invalid_cf_11_7_7r));
            }
        }
    }


    /**
     * Same float range rule; on success the value goes to setCf98_4R.
     */
    private void validateCf98_4R(EditText editText, int position) {
        DeviceSettings.CustomGasCommand gas = (DeviceSettings.CustomGasCommand) getGasItem(CommandType.CUSTOM_GAS_GET,
                position);

        String value = editText.getText().toString();
        if (StringUtil.isEmpty(value)) {
            editText.setError(getContext().getString(R.string.invalid_cf_9_8_4r));

        } else {
            try {
                float val = Float.valueOf(value);
                if (val >= 0.01f && val <= Float.MAX_VALUE) {

                    gas.setCf98_4R(val);
                    editText.setError(null);
                } else {
                    editText.setError(getContext().getString(R.string.invalid_cf_9_8_4r));
                }

            } catch (NumberFormatException e) {
                editText.setError(getContext().getString(R.string.invalid_cf_9_8_4r));
            }
        }
    }


    /**
     * Same float range rule; on success the value goes to setCf98_7R.
     */
    private void validateCf98_7R(EditText editText, int position) {
        DeviceSettings.CustomGasCommand gas = (DeviceSettings.CustomGasCommand) getGasItem(CommandType.CUSTOM_GAS_GET,
                position);

        String value = editText.getText().toString();
        if (StringUtil.isEmpty(value)) {
            editText.setError(getContext().getString(R.string.invalid_cf_9_8_7r));

        } else {
            try {
                float val = Float.valueOf(value);
                if (val >= 0.01f && val <= Float.MAX_VALUE) {

                    gas.setCf98_7R(val);
                    editText.setError(null);
                } else {
                    editText.setError(getContext().getString(R.string.invalid_cf_9_8_7r));
                }

            } catch (NumberFormatException e) {
                editText.setError(getContext().getString(R.string.invalid_cf_9_8_7r));
            }
        }
    }


    /**
     * Same float range rule; on success the value goes to setCfLel.
     */
    private void validateCfLel(EditText editText, int position) {
        DeviceSettings.CustomGasCommand gas = (DeviceSettings.CustomGasCommand) getGasItem(CommandType.CUSTOM_GAS_GET,
                position);

        String value = editText.getText().toString();
        if (StringUtil.isEmpty(value)) {
            editText.setError(getContext().getString(R.string.invalid_cf_lel));

        } else {
            try {
                float val = Float.valueOf(value);
                if (val >= 0.01f && val <= Float.MAX_VALUE) {

                    gas.setCfLel(val);
                    editText.setError(null);
                } else {
                    editText.setError(getContext().getString(R.string.invalid_cf_lel));
                }

            } catch (NumberFormatException e) {
                editText.setError(getContext().getString(R.string.invalid_cf_lel));
            }
        }
    }


    /**
     * Accepts 1 to 15 characters that each encode to one byte. getBytes uses the platform default
     * charset, which is UTF-8 on Android, so the byte count exceeds the character count as soon as
     * any character is outside ASCII. "CO2" (3 bytes, 3 chars) passes, while "CO₂" (5 bytes, 3
     * chars) fails. The text is not trimmed, so spaces count toward the 15 and are stored as
     * typed.
     */
    private void validateFormula(EditText editText, int position) {
        DeviceSettings.CustomGasCommand gas = (DeviceSettings.CustomGasCommand) getGasItem(
                CommandType.CUSTOM_GAS_GET, position);
        String value = editText.getText().toString();
        byte[] decodes = value.getBytes();
        // 15 characters pass and 16 fail. The empty check comes first, so blank text never reaches
        // the length tests.
        if (StringUtil.isEmpty(value) || decodes.length > value.length() || value.length() > 15) {
            editText.setError(getContext().getString(R.string.invalid_formula));
        } else {
            gas.setFormula(value);
            editText.setError(null);

        }
    }


    /**
     * A 47-character ASCII name is stored and reported. A name of 48 characters, or one with any
     * non-ASCII character, leaves the stored name unchanged and does not call the listener.
     */
    private void validateGasName(EditText editText, int position) {
        DeviceSettings.CustomGasCommand gas = (DeviceSettings.CustomGasCommand) getGasItem(CommandType.CUSTOM_GAS_GET,
                position);
        String value = editText.getText().toString();
        byte[] decodes = value.getBytes();
        // Same single-byte rule as validateFormula, but the cap here is 47 characters.
        if (StringUtil.isEmpty(value) || decodes.length > value.length() || value.length() > 47) {
            editText.setError(getContext().getString(R.string.invalid_gas_name));
        } else {
            // The gas-name field is the only one that notifies the listener, and only after the
            // value has been accepted.
            gas.setGasName(value);
            if (listener != null) {
                // The listener gets the text exactly as validated, with no trimming.
                listener.onValueChanged(value);
            }
            editText.setError(null);
        }
    }


    /**
     * Same 1-to-15 single-byte rule as validateFormula. Only length and byte count are checked,
     * not digits, so "AB-12" is stored as typed.
     */
    private void validateGasNumber(EditText editText, int position) {
        DeviceSettings.CustomGasCommand gas = (DeviceSettings.CustomGasCommand) getGasItem(CommandType.CUSTOM_GAS_GET,
                position);
        String value = editText.getText().toString();
        byte[] decodes = value.getBytes();
        if (StringUtil.isEmpty(value) || decodes.length > value.length() || value.length() > 15) {
            editText.setError(getContext().getString(R.string.invalid_gas_number));
        } else {
            gas.setGasNumber(value);
            editText.setError(null);

        }
    }

    /**
     * The integer validators accept 0 and up. Integer.valueOf throws for text outside the int
     * range, such as "2147483648", and for decimals such as "1.5". Any int meets the upper bound,
     * so in effect only negatives and unparsable text are rejected: "-1" gets the error and "0" is
     * stored.
     */
    private void validateHighAlarm(EditText editText, int position) {
        DeviceSettings.CustomGasCommand gas = (DeviceSettings.CustomGasCommand) getGasItem(CommandType.CUSTOM_GAS_GET,
                position);
        String value = editText.getText().toString();
        // The field's label is passed as the argument of the shared error message R.string.invalid_alarm_value.
        String name = getContext().getString(R.string.high_alarm);
        if (StringUtil.isEmpty(value)) {
            editText.setError(getContext().getString(R.string.invalid_alarm_value, name));

        } else {
            try {
                int val = Integer.valueOf(value);
                if (val >= 0 && val <= Integer.MAX_VALUE) {
                    gas.setHighAlarm(val);
                    editText.setError(null);
                } else {
                    editText.setError(getContext().getString(R.string.invalid_alarm_value, name));
                }

            } catch (NumberFormatException e) {
                editText.setError(getContext().getString(R.string.invalid_alarm_value, name));
            }
        }
    }

    /**
     * Same non-negative int rule as validateHighAlarm; the error message is filled with the
     * low-alarm label.
     */
    private void validateLowAlarm(EditText editText, int position) {
        DeviceSettings.CustomGasCommand gas = (DeviceSettings.CustomGasCommand) getGasItem(CommandType.CUSTOM_GAS_GET,
                position);
        String value = editText.getText().toString();
        String name = getContext().getString(R.string.low_alarm);
        if (StringUtil.isEmpty(value)) {
            editText.setError(getContext().getString(R.string.invalid_alarm_value, name));

        } else {
            try {
                int val = Integer.valueOf(value);
                if (val >= 0 && val <= Integer.MAX_VALUE) {
                    gas.setLowAlarm(val);
                    editText.setError(null);
                } else {
                    editText.setError(getContext().getString(R.string.invalid_alarm_value, name));
                }

            } catch (NumberFormatException e) {
                editText.setError(getContext().getString(R.string.invalid_alarm_value, name));
            }
        }
    }


    /**
     * Same [0.01, Float.MAX_VALUE] float rule. Both watcher callbacks reach this method, so one
     * edit can call setMw twice with the same text.
     */
    private void validateMw(EditText editText, int position) {
        DeviceSettings.CustomGasCommand gas = (DeviceSettings.CustomGasCommand) getGasItem(CommandType.CUSTOM_GAS_GET,
                position);
        String value = editText.getText().toString();
        if (StringUtil.isEmpty(value)) {
            editText.setError(getContext().getString(R.string.invalid_mw));

        } else {
            try {
                float val = Float.valueOf(value);
                if (val >= 0.01f && val <= Float.MAX_VALUE) {
                    gas.setMw(val);
                    editText.setError(null);
                } else {
                    editText.setError(getContext().getString(R.string.invalid_mw));
                }

            } catch (NumberFormatException e) {
                editText.setError(getContext().getString(R.string.invalid_mw));
            }
        }
    }

    /**
     * Same non-negative int rule; the error message is filled with the STEL label.
     */
    private void validateStelAlarm(EditText editText, int position) {
        DeviceSettings.CustomGasCommand gas = (DeviceSettings.CustomGasCommand) getGasItem(CommandType.CUSTOM_GAS_GET,
                position);
        String value = editText.getText().toString();
        String name = getContext().getString(R.string.stel_alarm);
        if (StringUtil.isEmpty(value)) {
            editText.setError(getContext().getString(R.string.invalid_alarm_value, name));

        } else {
            try {
                int val = Integer.valueOf(value);
                if (val >= 0 && val <= Integer.MAX_VALUE) {
                    gas.setStelAlarm(val);
                    editText.setError(null);
                } else {
                    editText.setError(getContext().getString(R.string.invalid_alarm_value, name));
                }

            } catch (NumberFormatException e) {
                editText.setError(getContext().getString(R.string.invalid_alarm_value, name));
            }
        }
    }

    /**
     * Span reuses the alarm error message, with R.string.span as its argument, and follows the
     * same non-negative int rule.
     */
    private void validateSpan(EditText editText, int position) {
        DeviceSettings.CustomGasCommand gas = (DeviceSettings.CustomGasCommand) getGasItem(CommandType.CUSTOM_GAS_GET,
                position);
        String value = editText.getText().toString();
        String name = getContext().getString(R.string.span);
        if (StringUtil.isEmpty(value)) {
            editText.setError(getContext().getString(R.string.invalid_alarm_value, name));

        } else {
            try {
                int val = Integer.valueOf(value);
                if (val >= 0 && val <= Integer.MAX_VALUE) {

                    gas.setSpan(val);
                    editText.setError(null);
                } else {
                    editText.setError(getContext().getString(R.string.invalid_alarm_value, name));
                }

            } catch (NumberFormatException e) {
                editText.setError(getContext().getString(R.string.invalid_alarm_value, name));
            }
        }
    }


    /**
     * Same non-negative int rule; the error message is filled with the TWA label.
     */
    private void validateTwaAlarm(EditText editText, int position) {
        DeviceSettings.CustomGasCommand gas = (DeviceSettings.CustomGasCommand) getGasItem(CommandType.CUSTOM_GAS_GET,
                position);
        String value = editText.getText().toString();
        String name = getContext().getString(R.string.twa_alarm);


        if (StringUtil.isEmpty(value)) {
            editText.setError(getContext().getString(R.string.invalid_alarm_value, name));

        } else {
            try {
                int val = Integer.valueOf(value);
                if (val >= 0 && val <= Integer.MAX_VALUE) {
                    gas.setTwaAlarm(val);
                    editText.setError(null);
                } else {
                    editText.setError(getContext().getString(R.string.invalid_alarm_value, name));
                }

            } catch (NumberFormatException e) {
                editText.setError(getContext().getString(R.string.invalid_alarm_value, name));
            }
        }

    }

    /**
     * Each time a page is shown, hands that page and the enabled field to the base class's
     * onCheckChanged.
     */
    @Override
    public void onPageShown(LinearLayout containerTable) {
        onCheckChanged(containerTable, enabled);
    }


    /**
     * Asks the manager for the command object of one slot: the command type supplies its index and
     * the slot number is cast to a byte. Every caller here passes CUSTOM_GAS_GET and casts the
     * result to DeviceSettings.CustomGasCommand.
     */
    private AbstractCalCommand getGasItem(CommandType commandType, int position) {
        return gasController.createItem(commandType.getCmdIndex(), (byte) position);
    }

    /**
     * The first load is an ordinary refresh; no separate loading path exists.
     */
    private void loadData() {
        refresh();

    }

    /**
     * The sixteen labels and the sixteen fields in createPage use the same strings in the same
     * sequence. A new field must be added here, in createPage, in bindPage and in
     * afterTextChanged's dispatch.
     */
    private void initLabels() {
        List<String> labels = new ArrayList<>();

        labels.add(context.getString(R.string.gas_name));
        labels.add(context.getString(R.string.formula));
        labels.add(context.getString(R.string.gas_number));
        labels.add(context.getString(R.string.mw));
        labels.add(context.getString(R.string.cf_9_8_7r));
        labels.add(context.getString(R.string.cf_10_6_7r));
        labels.add(context.getString(R.string.cf_11_7_7r));
        labels.add(context.getString(R.string.cf_9_8_4r));
        labels.add(context.getString(R.string.cf_10_6_4r));
        labels.add(context.getString(R.string.cf_11_7_4r));
        labels.add(context.getString(R.string.cf_lel));
        labels.add(context.getString(R.string.high_alarm));
        labels.add(context.getString(R.string.low_alarm));
        labels.add(context.getString(R.string.twa_alarm));
        labels.add(context.getString(R.string.stel_alarm));
        labels.add(context.getString(R.string.span));

        setTitles(labels);
        setSubTitleText(context.getString(R.string.custom_gases));
        // Each field row is exactly rowHeight tall (see createPage), so the pager height is 16 *
        // rowHeight.
        pager.getLayoutParams().height = rowHeight * labels.size();

    }

    /**
     * Rebuilds values from the manager each time, so edits already written into the command
     * objects appear in the refreshed data. Null slots are skipped, so list positions can differ
     * from slot numbers. bindPage therefore takes the write index from item.getGasIndex() rather
     * than from its position.
     */
    @Override
    public void refresh() {
        values.clear();
        // Eight slots, numbered 0 to 7, are read; j becomes the slot byte in getGasItem.
        for (int j = 0; j < 8; j++) {
            DeviceSettings.CustomGasCommand gas = (DeviceSettings.CustomGasCommand) getGasItem(CommandType.CUSTOM_GAS_GET,
                    j);
            if (gas != null) {
                values.add(gas.getGasCalibration());
            }

        }

        //show the real data
        setRealDateReading(values);

    }

    /**
     * Returns a page of sixteen empty fields in label order. Text and watchers are added
     * afterwards by bindPage.
     */
    @Override
    protected LinearLayout createPage(AreaRaeCustomGasInfo item) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        // The field height plus its top and bottom margins equals rowHeight: (rowHeight - 2 *
        // verticalInset) + 2 * verticalInset. The width is truncated to an int, so layoutWidth 50
        // gives 40.
        LinearLayout.LayoutParams verticalParams = new LinearLayout.LayoutParams(
                (int) (layoutWidth * 0.8), rowHeight - verticalInset * 2);
        // All sixteen fields are added with this same LayoutParams instance, so they share size,
        // gravity and margins.
        verticalParams.gravity = Gravity.CENTER_HORIZONTAL;
        verticalParams.setMargins(0, verticalInset, 0, verticalInset);

        // Tags must be the same strings used by initLabels, bindPage and InputWatcher. Fields
        // are found by findViewWithTag and dispatched by tag, and their order here follows the
        // label order.
        BlackBorderEditText editText = new BlackBorderEditText(context);
        editText.setTag(context.getString(R.string.gas_name));
        container.addView(editText, verticalParams);

        editText = new BlackBorderEditText(context);
        editText.setTag(context.getString(R.string.formula));
        container.addView(editText, verticalParams);

        editText = new BlackBorderEditText(context);
        editText.setTag(context.getString(R.string.gas_number));
        container.addView(editText, verticalParams);

        editText = new BlackBorderEditText(context);
        editText.setTag(context.getString(R.string.mw));
        container.addView(editText, verticalParams);

        editText = new BlackBorderEditText(context);
        editText.setTag(context.getString(R.string.cf_9_8_7r));
        container.addView(editText, verticalParams);

        editText = new BlackBorderEditText(context);
        editText.setTag(context.getString(R.string.cf_10_6_7r));
        container.addView(editText, verticalParams);

        editText = new BlackBorderEditText(context);
        editText.setTag(context.getString(R.string.cf_11_7_7r));
        container.addView(editText, verticalParams);

        editText = new BlackBorderEditText(context);
        editText.setTag(context.getString(R.string.cf_9_8_4r));
        container.addView(editText, verticalParams);

        editText = new BlackBorderEditText(context);
        editText.setTag(context.getString(R.string.cf_10_6_4r));
        container.addView(editText, verticalParams);

        editText = new BlackBorderEditText(context);
        editText.setTag(context.getString(R.string.cf_11_7_4r));
        container.addView(editText, verticalParams);

        editText = new BlackBorderEditText(context);
        editText.setTag(context.getString(R.string.cf_lel));
        container.addView(editText, verticalParams);

        editText = new BlackBorderEditText(context);
        // The last five fields use TYPE_CLASS_NUMBER, whose keyboard offers digits only, in line
        // with their non-negative integer validators. The first eleven keep BlackBorderEditText's
        // own input type.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTag(context.getString(R.string.high_alarm));
        container.addView(editText, verticalParams);

        editText = new BlackBorderEditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTag(context.getString(R.string.low_alarm));
        container.addView(editText, verticalParams);

        editText = new BlackBorderEditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTag(context.getString(R.string.twa_alarm));
        container.addView(editText, verticalParams);

        editText = new BlackBorderEditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTag(context.getString(R.string.stel_alarm));
        container.addView(editText, verticalParams);

        editText = new BlackBorderEditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTag(context.getString(R.string.span));
        container.addView(editText, verticalParams);
        return container;
    }


    /**
     * For each tag, finds the field, sets its text, then attaches an InputWatcher for
     * item.getGasIndex(); the position argument is not used. The text is set before the watcher is
     * added, so the watcher added here does not validate the initial fill.
     */
    @Override
    public void bindPage(LinearLayout containerTable, AreaRaeCustomGasInfo item,
                            int position) {
        BlackBorderEditText editText;

        editText = (BlackBorderEditText) containerTable.findViewWithTag(
                context.getString(R.string.gas_name));
        editText.setText(item.getGasName());
        editText.addTextChangedListener(new InputWatcher(editText,
                item.getGasIndex()));

        editText = (BlackBorderEditText) containerTable.findViewWithTag(
                context.getString(R.string.formula));
        editText.setText(item.getFormula());
        editText.addTextChangedListener(new InputWatcher(editText,
                item.getGasIndex()));

        editText = (BlackBorderEditText) containerTable.findViewWithTag(
                context.getString(R.string.gas_number));
        editText.setText(item.getGasNumber());
        editText.addTextChangedListener(new InputWatcher(editText,
                item.getGasIndex()));

        editText = (BlackBorderEditText) containerTable.findViewWithTag(
                context.getString(R.string.mw));
        // Locale.ENGLISH keeps '.' as the decimal separator, so the text parses back with
        // Float.valueOf. A locale that uses ',' would give "28,010", which Float.valueOf rejects.
        // mw shows three decimals, so 28.01 becomes "28.010".
        editText.setText(String.format(Locale.ENGLISH,
                "%.03f", item.getMw()));
        editText.addTextChangedListener(new InputWatcher(editText,
                item.getGasIndex()));

        editText = (BlackBorderEditText) containerTable.findViewWithTag(
                context.getString(R.string.cf_9_8_7r));
        // Correction factors show two decimals, so 1.5 becomes "1.50". Extra decimals in the
        // stored value are rounded only on screen.
        editText.setText(String.format(Locale.ENGLISH,
                "%.02f", item.getCf98_7R()));
        editText.addTextChangedListener(new InputWatcher(editText,
                item.getGasIndex()));

        editText = (BlackBorderEditText) containerTable.findViewWithTag(
                context.getString(R.string.cf_10_6_7r));
        editText.setText(String.format(Locale.ENGLISH,
                "%.02f", item.getCf106_7R()));
        editText.addTextChangedListener(new InputWatcher(editText,
                item.getGasIndex()));

        editText = (BlackBorderEditText) containerTable.findViewWithTag(
                context.getString(R.string.cf_11_7_7r));
        editText.setText(String.format(Locale.ENGLISH,
                "%.02f", item.getCf117_7R()));
        editText.addTextChangedListener(new InputWatcher(editText,
                item.getGasIndex()));

        editText = (BlackBorderEditText) containerTable.findViewWithTag(
                context.getString(R.string.cf_9_8_4r));
        editText.setText(String.format(Locale.ENGLISH,
                "%.02f", item.getCf98_4R()));
        editText.addTextChangedListener(new InputWatcher(editText,
                item.getGasIndex()));

        editText = (BlackBorderEditText) containerTable.findViewWithTag(
                context.getString(R.string.cf_10_6_4r));
        editText.setText(String.format(Locale.ENGLISH,
                "%.02f", item.getCf106_4R()));
        editText.addTextChangedListener(new InputWatcher(editText,
                item.getGasIndex()));

        editText = (BlackBorderEditText) containerTable.findViewWithTag(
                context.getString(R.string.cf_11_7_4r));
        editText.setText(String.format(Locale.ENGLISH,
                "%.02f", item.getCf117_4R()));
        editText.addTextChangedListener(new InputWatcher(editText,
                item.getGasIndex()));

        editText = (BlackBorderEditText) containerTable.findViewWithTag(
                context.getString(R.string.cf_lel));
        editText.setText(String.format(Locale.ENGLISH,
                "%.02f", item.getCfLel()));
        editText.addTextChangedListener(new InputWatcher(editText,
                item.getGasIndex()));

        editText = (BlackBorderEditText) containerTable.findViewWithTag(
                context.getString(R.string.high_alarm));
        // The alarm and span values are ints and are shown in plain decimal, with no padding or
        // locale formatting.
        editText.setText(String.valueOf(item.getHighAlarm()));
        editText.addTextChangedListener(new InputWatcher(editText, item.getGasIndex()));

        editText = (BlackBorderEditText) containerTable.findViewWithTag(
                context.getString(R.string.low_alarm));
        editText.setText(String.valueOf(item.getLowAlarm()));
        editText.addTextChangedListener(new InputWatcher(editText, item.getGasIndex()));

        editText = (BlackBorderEditText) containerTable.findViewWithTag(
                context.getString(R.string.twa_alarm));
        editText.setText(String.valueOf(item.getTwaAlarm()));
        editText.addTextChangedListener(new InputWatcher(editText, item.getGasIndex()));

        editText = (BlackBorderEditText) containerTable.findViewWithTag(
                context.getString(R.string.stel_alarm));
        editText.setText(String.valueOf(item.getStelAlarm()));
        editText.addTextChangedListener(new InputWatcher(editText, item.getGasIndex()));

        editText = (BlackBorderEditText) containerTable.findViewWithTag(
                context.getString(R.string.span));
        editText.setText(String.valueOf(item.getSpan()));
        editText.addTextChangedListener(new InputWatcher(editText, item.getGasIndex()));
    }


    /**
     * One watcher belongs to each field, holding that field and the gas index it writes to.
     * onTextChanged reshapes the text and afterTextChanged validates it.
     */
    public class InputWatcher implements TextWatcher {

        private EditText editText;
        /**
         * The gas index from item.getGasIndex(); it is passed to getGasItem on every validation.
         */
        private int position;

        public InputWatcher(EditText editText, int position) {
            this.editText = editText;
            this.position = position;
        }

        /**
         * Nothing is recorded before a change.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Each setText below calls this watcher again with the rewritten text. That text already
         * meets the rule that produced it, so the nested calls end. The rewrites apply to every
         * field except the mw one, text fields included.
         */
        @Override
        public void onTextChanged(CharSequence newValue, int start, int before, int count) {
            // The field tagged R.string.mw is validated on every keystroke and bypasses the decimal
            // trimming below. bindPage fills that field with three decimals ("%.03f"), and the
            // two-decimal cut would drop one of them.
            String tag = (String) editText.getTag();
            if (tag.equals(context.getString(R.string.mw))) {
                validateMw(editText, position);
            } else {
                // keep at most two decimals and normalise a leading dot or zero
                if (newValue.toString().contains(".")) {
                    // Digits after the dot are counted as length − 1 − index of the dot. "3.14159"
                    // gives 7 − 1 − 1 = 5 > 2, so it is cut at the dot's index + 3 to "3.14", and
                    // the cursor moves to the end.
                    if (newValue.length() - 1 - newValue.toString().indexOf(".") > 2) {
                        newValue = newValue.toString().subSequence(0,
                                newValue.toString().indexOf(".") + 2 + 1);
                        editText.setText(newValue);
                        editText.setSelection(newValue.length());
                    }

                }

                // A lone "." becomes "0." with the cursor after the dot; substring(0) returns the
                // whole trimmed string.
                if (newValue.toString().trim().substring(0).equals(".")) {
                    newValue = "0" + newValue;
                    editText.setText(newValue);
                    editText.setSelection(2);

                }
                // A leading zero followed by anything but a dot collapses the field to "0": "05"
                // becomes "0", while "0.5" is kept.
                if (newValue.toString().startsWith("0")
                        && newValue.toString().trim().length() > 1) {
                    if (!newValue.toString().substring(1, 2).equals(".")) {
                        editText.setText(newValue.subSequence(0, 1));
                        editText.setSelection(1);

                    }
                }
            }
        }

        /**
         * Runs after every change, including the nested ones from onTextChanged's setText calls.
         * The validators read editText.getText() rather than s, so they see the field's current
         * text. A tag that matches no branch does nothing.
         */
        @Override
        public void afterTextChanged(Editable s) {

            // The tag is the String set in createPage, so this cast holds for every field built
            // there.
            String tag = (String) editText.getTag();
            // The dispatch order differs from the field order. The field filled from getGasName
            // writes through setGasName, the formula field through setFormula, and the gas-number
            // field through setGasNumber.
            if (tag.equals(context.getString(R.string.gas_name))) {
                validateGasName(editText, position);
            } else if (tag.equals(context.getString(R.string.formula))) {
                validateFormula(editText, position);
            } else if (tag.equals(context.getString(R.string.gas_number))) {
                validateGasNumber(editText, position);
            } else if (tag.equals(context.getString(R.string.mw))) {
                // The R.string.mw field is validated here as well as in onTextChanged.
                validateMw(editText, position);
            } else if (tag.equals(context.getString(R.string.cf_9_8_4r))) {
                validateCf98_4R(editText, position);
            } else if (tag.equals(context.getString(R.string.cf_10_6_4r))) {
                validateCf106_4R(editText, position);
            } else if (tag.equals(context.getString(R.string.cf_11_7_4r))) {
                validateCf117_4R(editText, position);
            } else if (tag.equals(context.getString(R.string.cf_9_8_7r))) {
                validateCf98_7R(editText, position);
            } else if (tag.equals(context.getString(R.string.cf_10_6_7r))) {
                validateCf106_7R(editText, position);
            } else if (tag.equals(context.getString(R.string.cf_11_7_7r))) {
                validateCf117_7R(editText, position);
            } else if (tag.equals(context.getString(R.string.cf_lel))) {
                validateCfLel(editText, position);
            } else if (tag.equals(context.getString(R.string.high_alarm))) {
                validateHighAlarm(editText, position);
            } else if (tag.equals(context.getString(R.string.low_alarm))) {
                validateLowAlarm(editText, position);
            } else if (tag.equals(context.getString(R.string.twa_alarm))) {
                validateTwaAlarm(editText, position);
            } else if (tag.equals(context.getString(R.string.stel_alarm))) {
                validateStelAlarm(editText, position);
            } else if (tag.equals(context.getString(R.string.span))) {
                validateSpan(editText, position);
            }

        }
    }
}
