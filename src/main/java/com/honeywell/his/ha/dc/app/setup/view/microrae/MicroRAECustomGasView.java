/*
 * Edits custom gas entries held by a MicroRAE setup command manager, with ten fields for each
 * entry. The constructor takes the manager from the controller and sets the titles and pager
 * height. refresh then reads slots 0 to 7 and hands the GasInfo of each non-null slot to the base
 * view. createPage builds a layout of ten tagged fields, and bindPage fills one layout from a
 * GasInfo and attaches a GasFieldWatcher carrying that entry's gas index. On each edit the watcher
 * picks the apply method matching the field's tag. That method parses and checks the text, then
 * either writes it into the slot's CustomGasSettings or shows an error on the field.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.c.p.model.GasInfo;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.CustomGasSettings;
import com.honeywell.his.ha.dc.c.p.a.settings2.MicroRAESetupCommandManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * custom gas view .
 */

public class MicroRAECustomGasView extends CustomeGasBaseView<GasInfo> implements Refreshable {

    /**
     * constructor of <code>MicroRAECustomGasView</code>
     *
     * @param context           current context
     * @param color             background color
     * @param gasNameListener   gas name listener
     * @param customGasProvider controller providing the device
     */
    public MicroRAECustomGasView(Context context, DeviceConfigController customGasProvider, int color,
                                 GasNameListener gasNameListener, boolean enabled) {
        super(context, color, false, enabled);
        // The manager is taken from the controller before initialize and refreshView, because
        // refresh builds its commands through it. If getBleDevice returns another type, this cast
        // throws ClassCastException.
        this.gasProvider = customGasProvider;
        device = (MicroRAESetupCommandManager) customGasProvider.getBleDevice();
        // Set before refreshView so any name accepted during setup can reach it; it may be null.
        this.listener = gasNameListener;
        initialize();
        refreshView();
        // Adds a blank rowHeight-tall view below the pager.
        TextView textView = new TextView(context);
        addView(textView, LayoutParams.MATCH_PARENT, rowHeight);
    }

    private void initialize() {
        initLabels();
    }

    /**
     * apply the CGL/LEL value
     *
     * @param editText custom gas edittext
     * @param index    gas index
     */
    private void applyCflel(EditText editText, int index) {
        // The slot's settings are fetched from the manager on every edit. The parsed value is
        // stored there only when it passes the check; otherwise the previous value stays.
        CustomGasSettings settings = (CustomGasSettings) getCommand(CommandCode.CUSTOM_GAS_GET, index);
        String cflelStr = editText.getText().toString();

        if (StringUtil.isEmpty(cflelStr)) {
            editText.setError(getContext().getString(R.string.available_range_cgl_or_lel));
            return;
        }
        try {
            float cflel = Float.valueOf(cflelStr);
            // The accepted range runs from 0.01 up to the largest finite float. "0.005" fails the
            // lower bound, and "1e39" parses to Infinity, which is above Float.MAX_VALUE and also
            // fails. "NaN" parses but fails both comparisons.
            if (cflel >= 0.01f && cflel <= Float.MAX_VALUE) {
                settings.setCflel(cflel);
                editText.setError(null);
            } else {
                editText.setError(getContext().getString(R.string.available_range_cgl_or_lel));
            }
        } catch (NumberFormatException e) {
            editText.setError(getContext().getString(R.string.available_range_cgl_or_lel));
        }
    }

    /**
     * apply the gas formula
     *
     * @param editText custom gas edittext
     * @param index    gas index
     */
    private void applyFormula(EditText editText, int index) {
        CustomGasSettings settings = (CustomGasSettings) getCommand(CommandCode.CUSTOM_GAS_GET, index);
        String formula = editText.getText().toString();
        // The bytes come from the platform default charset, which is UTF-8 on Android.
        byte[] bytes = formula.getBytes();
        // A character that needs more than one byte makes bytes longer than the text, so "CH₄" (3
        // characters, 5 bytes) is rejected. Only single-byte characters pass, up to 15 of them,
        // and at least one is required.
        if (StringUtil.isEmpty(formula) || bytes.length > formula.length() || formula.length() > 15) {
            editText.setError(getContext().getString(R.string.gas_formula_available_range));
        } else {
            settings.setFormula(formula);
            editText.setError(null);
        }
    }

    /**
     * apply the gas name
     *
     * @param editText custom gas edittext
     * @param index    gas index
     */
    private void applyGasName(EditText editText, int index) {
        CustomGasSettings settings = (CustomGasSettings) getCommand(CommandCode.CUSTOM_GAS_GET, index);
        String gasName = editText.getText().toString();
        byte[] bytes = gasName.getBytes();
        // Uses the same single-byte rule as applyFormula with a 47-character limit, so 48 ASCII
        // characters are rejected.
        if (StringUtil.isEmpty(gasName) || bytes.length > gasName.length() || gasName.length() > 47) {
            editText.setError(getContext().getString(R.string.gas_name_available_range));
        } else {
            settings.setGasName(gasName);
            // The listener hears only names that pass the check, and only after they are stored in
            // the settings.
            if (listener != null) {
                listener.onGasNameChanged(gasName);
            }
            editText.setError(null);
        }
    }

    /**
     * apply the gas number
     *
     * @param editText custom gas edittext
     * @param index    gas index
     */
    private void applyGasNumber(EditText editText, int index) {
        CustomGasSettings settings = (CustomGasSettings) getCommand(CommandCode.CUSTOM_GAS_GET, index);
        String gasNumber = editText.getText().toString();
        byte[] bytes = gasNumber.getBytes();
        // Uses the same single-byte rule with a 15-character limit.
        if (StringUtil.isEmpty(gasNumber) || bytes.length > gasNumber.length() || gasNumber.length() > 15) {
            editText.setError(getContext().getString(R.string.gas_number_available_range));
        } else {
            settings.setGasNumber(gasNumber);
            editText.setError(null);
        }
    }

    /**
     * apply the high alarm value
     *
     * @param editText custom gas edittext
     * @param index    gas index
     */
    private void applyHighAlarm(EditText editText, int index) {
        CustomGasSettings settings = (CustomGasSettings) getCommand(CommandCode.CUSTOM_GAS_GET, index);
        String highAlarmString = editText.getText().toString();
        // The field's label is passed into the shared available_range_value message so that the
        // error names this field.
        String highAlarm = getContext().getString(R.string.molecular_weight_high_alarm);
        if (StringUtil.isEmpty(highAlarmString)) {
            editText.setError(getContext().getString(R.string.available_range_value, highAlarm));
            return;
        }
        try {
            // Integer.valueOf accepts a leading sign, so "-5" parses and is then rejected by value
            // >= 0. "2147483648" overflows int and throws NumberFormatException, which shows the
            // same error. Anything from 0 upward that fits in an int is stored.
            int value = Integer.valueOf(highAlarmString);
            if (value >= 0 && value <= Integer.MAX_VALUE) {
                settings.setHighAlarm(value);
                editText.setError(null);
            } else {
                editText.setError(getContext().getString(R.string.available_range_value, highAlarm));
            }
        } catch (NumberFormatException e) {
            editText.setError(getContext().getString(R.string.available_range_value, highAlarm));
        }
    }

    /**
     * apply low alarm custom gas
     *
     * @param editText custom gas edittext
     * @param index    gas index
     */
    private void applyLowAlarm(EditText editText, int index) {
        CustomGasSettings settings = (CustomGasSettings) getCommand(CommandCode.CUSTOM_GAS_GET, index);
        String lowAlarmString = editText.getText().toString();
        String lowAlarm = getContext().getString(R.string.molecular_weight_low_alarm);
        if (StringUtil.isEmpty(lowAlarmString)) {
            editText.setError(getContext().getString(R.string.available_range_value, lowAlarm));
            return;
        }
        try {
            // Follows the same rules as applyHighAlarm: empty, negative or unparsable text leaves
            // the stored low alarm unchanged.
            int value = Integer.valueOf(lowAlarmString);
            if (value >= 0 && value <= Integer.MAX_VALUE) {
                settings.setLowAlarm(value);
                editText.setError(null);
            } else {
                editText.setError(getContext().getString(R.string.available_range_value, lowAlarm));
            }
        } catch (NumberFormatException e) {
            editText.setError(getContext().getString(R.string.available_range_value, lowAlarm));
        }
    }

    /**
     * apply custom gas MW
     *
     * @param editText custom gas edittext
     * @param index    gas index
     */
    private void applyMolecularWeight(EditText editText, int index) {
        CustomGasSettings settings = (CustomGasSettings) getCommand(CommandCode.CUSTOM_GAS_GET, index);
        String mwStr = editText.getText().toString();
        if (StringUtil.isEmpty(mwStr)) {
            editText.setError(getContext().getString(R.string.available_range_molecular_weight));
            return;
        }
        try {
            float weight = Float.valueOf(mwStr);
            // Uses the same bounds as applyCflel, so values below 0.01, infinite values and NaN
            // are rejected.
            if (weight >= 0.01f && weight <= Float.MAX_VALUE) {
                settings.setMW(weight);
                editText.setError(null);
            } else {
                editText.setError(getContext().getString(R.string.available_range_molecular_weight));
            }
        } catch (NumberFormatException e) {
            editText.setError(getContext().getString(R.string.available_range_molecular_weight));
        }
    }

    /**
     * apply stel alarm value
     *
     * @param editText custom gas edittext
     * @param index    gas index
     */
    private void applyStelAlarm(EditText editText, int index) {
        CustomGasSettings settings = (CustomGasSettings) getCommand(CommandCode.CUSTOM_GAS_GET, index);
        String stelAlarmString = editText.getText().toString();
        String stelAlarm = getContext().getString(R.string.stel_alarm);
        if (StringUtil.isEmpty(stelAlarmString)) {
            editText.setError(getContext().getString(R.string.available_range_value, stelAlarm));
            return;
        }
        try {
            // Follows the same int rules as the alarm fields; "-1" is rejected and "0" is stored.
            int value = Integer.valueOf(stelAlarmString);
            if (value >= 0 && value <= Integer.MAX_VALUE) {
                settings.setStelAlarm(value);
                editText.setError(null);
            } else {
                editText.setError(getContext().getString(R.string.available_range_value, stelAlarm));
            }
        } catch (NumberFormatException e) {
            editText.setError(getContext().getString(R.string.available_range_value, stelAlarm));
        }
    }

    /**
     * apply custom gas span value
     *
     * @param editText custom gas edittext
     * @param index    gas index
     */
    private void applySpan(EditText editText, int index) {
        CustomGasSettings settings = (CustomGasSettings) getCommand(CommandCode.CUSTOM_GAS_GET, index);
        String spanAlarmString = editText.getText().toString();

        String spanAlarm = getContext().getString(R.string.span);
        if (StringUtil.isEmpty(spanAlarmString)) {
            editText.setError(getContext().getString(R.string.available_range_value, spanAlarm));
            return;
        }
        try {
            // Follows the same int rules as the alarm fields, applied to the span.
            int value = Integer.valueOf(spanAlarmString);
            if (value >= 0 && value <= Integer.MAX_VALUE) {
                settings.setSpan(value);
                editText.setError(null);
            } else {
                editText.setError(getContext().getString(R.string.available_range_value, spanAlarm));
            }
        } catch (NumberFormatException e) {
            editText.setError(getContext().getString(R.string.available_range_value, spanAlarm));
        }
    }

    /**
     * apply custom gas TWA alarm value
     *
     * @param editText custom gas
     * @param index    gas index
     */
    private void applyTwaAlarm(EditText editText, int index) {
        CustomGasSettings settings = (CustomGasSettings) getCommand(CommandCode.CUSTOM_GAS_GET, index);
        String twaAlarmString = editText.getText().toString();

        String twaAlarm = getContext().getString(R.string.twa_alarm);
        if (StringUtil.isEmpty(twaAlarmString)) {
            editText.setError(getContext().getString(R.string.available_range_value, twaAlarm));
            return;
        }
        try {
            // Follows the same int rules as the alarm fields, applied to the TWA alarm.
            int value = Integer.valueOf(twaAlarmString);
            if (value >= 0 && value <= Integer.MAX_VALUE) {
                settings.setTwaAlarm(value);
                editText.setError(null);
            } else {
                editText.setError(getContext().getString(R.string.available_range_value, twaAlarm));
            }
        } catch (NumberFormatException e) {
            editText.setError(getContext().getString(R.string.available_range_value, twaAlarm));
        }
    }

    private AbstractCalCommand getCommand(CommandCode commandCode, int idx) {
        // The slot index is narrowed to a byte, so the indexes 0 to 7 used by refresh pass through
        // unchanged.
        return device.createItem(commandCode.getCmdIndex(), (byte) idx);
    }

    private void refreshView() {
        refresh();
    }

    /**
     * The ten labels are kept in the same order as the fields built in createPage().
     */
    private void initLabels() {
        // Ten labels, which size both the titles and the pager height below.
        List<String> labels = new ArrayList<>();
        labels.add(context.getString(R.string.gas_name));
        labels.add(context.getString(R.string.formula));
        labels.add(context.getString(R.string.gas_number));
        labels.add(context.getString(R.string.molecular_weight));
        labels.add(context.getString(R.string.cgl_or_lel));
        labels.add(context.getString(R.string.molecular_weight_high_alarm));
        labels.add(context.getString(R.string.molecular_weight_low_alarm));
        labels.add(context.getString(R.string.twa_alarm));
        labels.add(context.getString(R.string.stel_alarm));
        labels.add(context.getString(R.string.span));
        setTitles(labels);
        setSubTitleText(context.getString(R.string.custom_gas_settings_preference_summary));
        // Each field row is rowHeight tall (edit height plus both verticalInset margins), so the
        // pager gets rowHeight per label. Ten labels at 60 give 600.
        pager.getLayoutParams().height = rowHeight * labels.size();
    }

    @Override
    protected LinearLayout createPage(GasInfo data) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // One LayoutParams instance is shared by all ten fields. Its width is 80% of layoutWidth,
        // truncated, so 201 gives 160.
        LayoutParams lpEdit = new LayoutParams((int) (layoutWidth * 0.8), rowHeight - verticalInset * 2);
        lpEdit.gravity = Gravity.CENTER_HORIZONTAL;
        lpEdit.setMargins(0, verticalInset, 0, verticalInset);
        EditText gasNameEdit = new BlackBorderEditText(context);
        // Tags are the localized label strings. bindPage() finds each field by tag and
        // GasFieldWatcher dispatches on it, so the ten labels must be distinct strings.
        gasNameEdit.setTag(context.getString(R.string.gas_name));
        layout.addView(gasNameEdit, lpEdit);

        EditText formulaEdit = new BlackBorderEditText(context);
        formulaEdit.setTag(context.getString(R.string.formula));
        layout.addView(formulaEdit, lpEdit);

        EditText gasNumberEdit = new BlackBorderEditText(context);
        gasNumberEdit.setTag(context.getString(R.string.gas_number));
        layout.addView(gasNumberEdit, lpEdit);

        EditText molecularWeightEdit = new BlackBorderEditText(context);
        molecularWeightEdit.setTag(context.getString(R.string.molecular_weight));
        layout.addView(molecularWeightEdit, lpEdit);

        EditText lelEdit = new BlackBorderEditText(context);
        lelEdit.setTag(context.getString(R.string.cgl_or_lel));
        layout.addView(lelEdit, lpEdit);

        EditText highAlarmEdit = new BlackBorderEditText(context);
        // Only the five integer fields set TYPE_CLASS_NUMBER, which limits the keyboard to digits.
        // Name, formula, number, molecular weight and CGL/LEL are not restricted here, so their
        // text is checked only by the apply methods.
        highAlarmEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        highAlarmEdit.setTag(context.getString(R.string.molecular_weight_high_alarm));
        layout.addView(highAlarmEdit, lpEdit);

        EditText lowAlarmEdit = new BlackBorderEditText(context);
        lowAlarmEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        lowAlarmEdit.setTag(context.getString(R.string.molecular_weight_low_alarm));
        layout.addView(lowAlarmEdit, lpEdit);

        EditText twaAlarmEdit = new BlackBorderEditText(context);
        twaAlarmEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        twaAlarmEdit.setTag(context.getString(R.string.twa_alarm));
        layout.addView(twaAlarmEdit, lpEdit);

        EditText stelAlarmEdit = new BlackBorderEditText(context);
        stelAlarmEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        stelAlarmEdit.setTag(context.getString(R.string.stel_alarm));
        layout.addView(stelAlarmEdit, lpEdit);

        EditText spanEdit = new BlackBorderEditText(context);
        spanEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        spanEdit.setTag(context.getString(R.string.span));
        layout.addView(spanEdit, lpEdit);
        return layout;
    }

    @Override
    public void refresh() {
        // The list is rebuilt from the manager on each call, so no earlier entries are kept.
        gasList.clear();
        for (int i = 0; i < 8; i++) {
            CustomGasSettings settings = (CustomGasSettings) getCommand(CommandCode.CUSTOM_GAS_GET, i);
            // Slots that return null are skipped, so the list can hold fewer than eight entries
            // and a list position need not equal a gas index. For this reason bindPage tags its
            // watchers with getGasIndex.
            if (settings != null) {
                gasList.add(settings.getGasInfo());
            }
        }
        // Hands the rebuilt list to the base view.
        setRealDateReading(gasList);
    }


    @Override
    public void bindPage(LinearLayout layout, GasInfo data, int position) {
        // Each field is found by its label tag. The cast and the calls that follow need every tag
        // set in createPage to be present.
        EditText editText = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.gas_name));
        // setText runs before the watcher is added, so loading the stored value does not trigger
        // an apply method.
        editText.setText(data.getGasName());
        // The watcher carries the entry's gas index, not the page position, so edits reach the
        // right slot even when null slots were skipped.
        editText.addTextChangedListener(new GasFieldWatcher(editText, data.getGasIndex()));
        editText = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.formula));
        editText.setText(data.getFomula());
        editText.addTextChangedListener(new GasFieldWatcher(editText, data.getGasIndex()));
        editText = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.gas_number));
        editText.setText(data.getGasNumber());
        editText.addTextChangedListener(new GasFieldWatcher(editText, data.getGasIndex()));
        editText = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.molecular_weight));
        // Locale.ENGLISH keeps a '.' decimal point so the shown text parses back through
        // Float.valueOf. For example, 28.0 shows as "28.000".
        editText.setText(String.format(Locale.ENGLISH, "%.03f", data.getMW()));
        editText.addTextChangedListener(new GasFieldWatcher(editText, data.getGasIndex()));
        editText = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.cgl_or_lel));
        // Shown with two decimals, so 0.5 shows as "0.50". Edits to this field go to setCflel.
        editText.setText(String.format(Locale.ENGLISH, "%.02f", data.getMinRAELEL()));
        editText.addTextChangedListener(new GasFieldWatcher(editText, data.getGasIndex()));
        editText = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.molecular_weight_high_alarm));
        editText.setText(String.valueOf(data.getHighAlarm()));
        editText.addTextChangedListener(new GasFieldWatcher(editText, data.getGasIndex()));
        editText = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.molecular_weight_low_alarm));
        editText.setText(String.valueOf(data.getLowAlarm()));
        editText.addTextChangedListener(new GasFieldWatcher(editText, data.getGasIndex()));
        editText = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.twa_alarm));
        editText.setText(String.valueOf(data.getTWAAlarm()));
        editText.addTextChangedListener(new GasFieldWatcher(editText, data.getGasIndex()));
        editText = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.stel_alarm));
        editText.setText(String.valueOf(data.getSTELAlarm()));
        editText.addTextChangedListener(new GasFieldWatcher(editText, data.getGasIndex()));
        editText = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.span));
        editText.setText(String.valueOf(data.getSpan()));
        editText.addTextChangedListener(new GasFieldWatcher(editText, data.getGasIndex()));
    }

    @Override
    public void onPageShown(LinearLayout layout) {
        // Each time a page is shown, the view's enabled flag is reapplied to it through the base
        // class's onCheckChanged.
        onCheckChanged(layout, enabled);
    }

    public interface GasNameListener {
        void onGasNameChanged(String name);
    }

    /**
     * There is one instance per field, and the field's tag decides which apply method runs for it.
     */
    public class GasFieldWatcher implements TextWatcher {
        private EditText editText;
        private int gasIndex;

        public GasFieldWatcher(EditText editText, int gasIndex) {
            this.editText = editText;
            this.gasIndex = gasIndex;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The tag is compared against label strings loaded again on every edit. A tag that
            // matches none of them does nothing.
            String tag = (String) editText.getTag();
            if (tag.equals(context.getString(R.string.gas_name))) {
                applyGasName(editText, gasIndex);
            } else if (tag.equals(context.getString(R.string.formula))) {
                applyFormula(editText, gasIndex);
            } else if (tag.equals(context.getString(R.string.gas_number))) {
                applyGasNumber(editText, gasIndex);
            } else if (tag.equals(context.getString(R.string.molecular_weight))) {
                applyMolecularWeight(editText, gasIndex);
            } else if (tag.equals(context.getString(R.string.cgl_or_lel))) {
                applyCflel(editText, gasIndex);
            } else if (tag.equals(context.getString(R.string.molecular_weight_high_alarm))) {
                applyHighAlarm(editText, gasIndex);
            } else if (tag.equals(context.getString(R.string.molecular_weight_low_alarm))) {
                applyLowAlarm(editText, gasIndex);
            } else if (tag.equals(context.getString(R.string.twa_alarm))) {
                applyTwaAlarm(editText, gasIndex);
            } else if (tag.equals(context.getString(R.string.stel_alarm))) {
                applyStelAlarm(editText, gasIndex);
            } else if (tag.equals(context.getString(R.string.span))) {
                applySpan(editText, gasIndex);
            }
        }
    }


    /**
     * Refilled by refresh, holding only entries whose settings were non-null.
     */
    private List<GasInfo> gasList = new ArrayList<>();
    private DeviceConfigController gasProvider;
    private GasNameListener listener;
    /**
     * Set once in the constructor and used by getCommand for every read and write.
     */
    private MicroRAESetupCommandManager device;
}
