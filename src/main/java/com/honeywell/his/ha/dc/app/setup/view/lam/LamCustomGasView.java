/*
 * Edits a connected device's custom gas settings, with one page per gas record. The constructor
 * gets the command manager from the controller and builds the ten-label title column. It then
 * calls refresh, which collects up to eight records from command indices 0 to 7 and hands them to
 * the base class. The createPage and bindPage overrides build ten tagged fields for a page and
 * fill them from a record, attaching a GasTextWatcher to each. Every edit then passes through the
 * watcher to one apply method, which checks the text and either writes it into that record's
 * command or shows an error on the field.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.microrae.BlackBorderEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.CustomeGasBaseView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.c.device.settings.LamConfigCommand;
import com.honeywell.his.ha.dc.c.device.settings.LamSetupCommandManager;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Responsible for show custom gas list.
 */

public class LamCustomGasView extends CustomeGasBaseView<ConfigRecord> implements Refreshable {

    private DeviceConfigController settings;
    private LamSetupCommandManager device;

    /**
     * Records gathered by refresh. It is cleared and refilled on each call, then handed to
     * setRealDateReading.
     */
    private List<ConfigRecord> gasItems = new ArrayList<>();

    /**
     * May be null. Only applyDescription calls it, after a valid description has been stored.
     */
    private OnValueChangedListener listener;


    public LamCustomGasView(Context context,
                            DeviceConfigController sessionManager,
                            int color,
                            OnValueChangedListener onValueChangedListener,
                            boolean enabled) {
        super(context,color,false,enabled);

        this.settings = sessionManager;
        // All field commands are fetched through this manager. The cast throws ClassCastException
        // if the controller returns another device type.
        this.device = (LamSetupCommandManager) sessionManager.getBleDevice();
        this.listener = onValueChangedListener;
        initLayout();
        loadGasValues();

        addView(new TextView(context), ViewGroup.LayoutParams.MATCH_PARENT,rowHeight); // add blank line in case of final line be hidden.
    }

    private void initLayout() {
        setupLabels();

    }

    //Calibration value
    private void applyCalibrationValue(EditText editText, int position) {
        // Each apply method fetches its record's command afresh and, on valid input, writes one
        // field into it. Invalid input leaves the command unchanged and only sets an error on the
        // field.
        LamConfigCommand command = (LamConfigCommand) findGasCommand(DeviceCommand.CUSTOM_GAS_GET, position);

        String newValueStr = editText.getText().toString();

        if (StringUtil.isEmpty(newValueStr)) {
            // Empty text is rejected before parsing, so clearing the field shows the error and the
            // command keeps its last stored value.
            editText.setError(getContext().getString(R.string.invalid_value));
        } else {
            try {
                float value = Float.valueOf(newValueStr);
                // NaN fails both comparisons, and "Infinity" parses above Float.MAX_VALUE, so both
                // get the error. For example "-1" is rejected, while "0" and "12.5" are stored
                // through setOffsetB.
                if (value >= 0 && value <= Float.MAX_VALUE) {
                    command.setOffsetB(value);
                    editText.setError(null);
                } else {
                    editText.setError(getContext().getString(R.string.invalid_value));
                }
            } catch (NumberFormatException e) {
                // Non-numeric text such as "abc" or "1.2.3" ends up here.
                editText.setError(getContext().getString(R.string.invalid_value));
            }
        }
    }

    //short_name
    private void applyShortName(EditText editText, int position) {
        LamConfigCommand command = (LamConfigCommand) findGasCommand(DeviceCommand.CUSTOM_GAS_GET, position);
        String newValue = editText.getText().toString();
        byte[] bytesValue = newValue.getBytes();
        // getBytes uses the default charset (UTF-8 on Android), so any character needing more than
        // one byte makes the byte count exceed the char count. For example "CO2" passes, but "CO₂"
        // is 3 chars and 5 bytes and fails. The limit is 15 chars.
        if (StringUtil.isEmpty(newValue) || bytesValue.length > newValue.length() || newValue.length() > 15) {
            editText.setError(getContext().getString(R.string.settings_is_valid_length_15));
        } else {
            // The short name is stored in the command's serial number field, and bindPage reads it
            // back through getSerialNumber.
            command.setSerialNumber(newValue);
            editText.setError(null);
        }
    }

    //description
    private void applyDescription(EditText editText, int position) {
        LamConfigCommand command = (LamConfigCommand) findGasCommand(DeviceCommand.CUSTOM_GAS_GET, position);

        String newValue = editText.getText().toString();
        byte[] bytesValue = newValue.getBytes();
        // Same single-byte rule as applyShortName, with a limit of 47 characters.
        if (StringUtil.isEmpty(newValue) || bytesValue.length > newValue.length() || newValue.length() > 47) {
            editText.setError(getContext().getString(R.string.settings_is_valid_length_47));
        } else {
            command.setGasName(newValue);
            // This is the only field that notifies the listener, passing the accepted description
            // text.
            if(listener != null){
                listener.onValueChanged(newValue);
            }
            editText.setError(null);
        }
    }

    //short_code
    private void applyShortCode(EditText editText, int position) {
        LamConfigCommand command = (LamConfigCommand) findGasCommand(DeviceCommand.CUSTOM_GAS_GET, position);

        String newValue = editText.getText().toString();
        byte[] bytesValue = newValue.getBytes();
        // Same rule as the short name. The value goes to setModel, which bindPage reads back
        // through getModel.
        if (StringUtil.isEmpty(newValue) || bytesValue.length > newValue.length() || newValue.length() > 15) {
            editText.setError(getContext().getString(R.string.settings_is_valid_length_15_sensor));
        } else {
            command.setModel(newValue);
            editText.setError(null);
        }
    }

    //Calibration delay count
    private void applyCountValue(EditText editText, int position) {
        LamConfigCommand command = (LamConfigCommand) findGasCommand(DeviceCommand.CUSTOM_GAS_GET, position);
        String newValueStr = editText.getText().toString();
        String desc = getContext().getString(R.string.setting_calibration_delay_count);
        if (StringUtil.isEmpty(newValueStr)) {
            editText.setError(getContext().getString(R.string.invalid_hint_check, desc));
        } else {
            try {
                // Integer.valueOf throws NumberFormatException for digits beyond int range, such
                // as "3000000000", so that input lands in the catch with the same message. A
                // leading minus sign parses and is then rejected by value < 0.
                int value = Integer.valueOf(newValueStr);
                if (value < 0 || value > Integer.MAX_VALUE) {
                    editText.setError(getContext().getString(R.string.invalid_hint_check, desc));
                } else {
                    // The delay count is stored as levelA, which bindPage shows in this field.
                    command.setLevelA(value);
                    editText.setError(null);
                }
            } catch (NumberFormatException e) {
                editText.setError(getContext().getString(R.string.invalid_hint_check, desc));
            }
        }
    }

    //Calibration time out
    private void applyTimeoutValue(EditText editText, int position) {
        LamConfigCommand command = (LamConfigCommand) findGasCommand(DeviceCommand.CUSTOM_GAS_GET, position);
        String newValueStr = editText.getText().toString();
        String desc = getContext().getString(R.string.setting_calibration_timeout);
        if (StringUtil.isEmpty(newValueStr)) {
            editText.setError(getContext().getString(R.string.invalid_hint_check, desc));
        } else {
            try {
                // The timeout goes to levelB, with the same parsing rules as applyCountValue.
                int value = Integer.valueOf(newValueStr);
                if (value < 0 || value > Integer.MAX_VALUE) {
                    editText.setError(getContext().getString(R.string.invalid_hint_check, desc));
                } else {
                    command.setLevelB(value);
                    editText.setError(null);
                }
            } catch (NumberFormatException e) {
                editText.setError(getContext().getString(R.string.invalid_hint_check, desc));
            }
        }
    }

    //Primary factor
    private void applyPrimaryFactor(EditText editText, int index) {
        LamConfigCommand command = (LamConfigCommand) findGasCommand(DeviceCommand.CUSTOM_GAS_GET, index);

        String newValueStr = editText.getText().toString();

        if (StringUtil.isEmpty(newValueStr)) {
            editText.setError(getContext().getString(R.string.settings_is_not_inlimit));
        } else {
            try {
                float value = Float.valueOf(newValueStr);
                // The lower bound is 0.01, so "0" and "0.005" are rejected while "0.01" is stored
                // through setScaleA. NaN and infinity fail as in applyCalibrationValue.
                if (value >= 0.01f && value <= Float.MAX_VALUE) {
                    command.setScaleA(value);
                    editText.setError(null);
                } else {
                    editText.setError(getContext().getString(R.string.settings_is_not_inlimit));
                }
            } catch (NumberFormatException e) {
                editText.setError(getContext().getString(R.string.settings_is_not_inlimit));
            }
        }
    }

    //Calibration interval count
    private void applyIntervalValue(EditText editText, int position) {
        LamConfigCommand command = (LamConfigCommand) findGasCommand(DeviceCommand.CUSTOM_GAS_GET, position);

        String newValueStr = editText.getText().toString();
        String desc = getContext().getString(R.string.setting_calibration_interval_count);
        if (StringUtil.isEmpty(newValueStr)) {
            editText.setError(getContext().getString(R.string.invalid_hint_check, desc));
        } else {
            try {
                // The interval count goes to levelD, with the same parsing rules as
                // applyCountValue.
                int value = Integer.valueOf(newValueStr);
                if (value < 0 || value > Integer.MAX_VALUE) {
                    editText.setError(getContext().getString(R.string.invalid_hint_check, desc));
                } else {
                    command.setLevelD(value);
                    editText.setError(null);
                }
            } catch (NumberFormatException e) {
                editText.setError(getContext().getString(R.string.invalid_hint_check, desc));
            }
        }
    }

    //Calibration delay
    private void applyDelayValue(EditText editText,int position){
        LamConfigCommand command = (LamConfigCommand) findGasCommand(DeviceCommand.CUSTOM_GAS_GET, position);

        String newValueStr = editText.getText().toString();
        String desc = getContext().getString(R.string.setting_calibration_delay);
        if (StringUtil.isEmpty(newValueStr)) {
            editText.setError(getContext().getString(R.string.invalid_hint_check, desc));
        } else {
            try {
                // The delay goes to levelE, with the same parsing rules as applyCountValue.
                int value = Integer.valueOf(newValueStr);
                if (value < 0 || value > Integer.MAX_VALUE) {
                    editText.setError(getContext().getString(R.string.invalid_hint_check, desc));
                } else {
                    command.setLevelE(value);
                    editText.setError(null);
                }
            } catch (NumberFormatException e) {
                editText.setError(getContext().getString(R.string.invalid_hint_check, desc));
            }
        }
    }

    //Calibration valid value
    private void applyLimitValue(EditText editText,int position){
        LamConfigCommand command = (LamConfigCommand) findGasCommand(DeviceCommand.CUSTOM_GAS_GET, position);

        String newValueStr = editText.getText().toString();
        String desc = getContext().getString(R.string.setting_calibration_valid_value);
        if (StringUtil.isEmpty(newValueStr)) {
            editText.setError(getContext().getString(R.string.invalid_hint_check, desc));
        } else {
            try {
                // The valid value goes to levelC. The level letters map as A count, B timeout, C
                // valid value, D interval count, E delay, which is not the label order.
                int value = Integer.valueOf(newValueStr);
                if (value < 0 || value > Integer.MAX_VALUE) {
                    editText.setError(getContext().getString(R.string.invalid_hint_check, desc));
                } else {
                    command.setLevelC(value);
                    editText.setError(null);
                }
            } catch (NumberFormatException e) {
                editText.setError(getContext().getString(R.string.invalid_hint_check, desc));
            }
        }

    }



    /**
     * Asks the command manager for the item built from the command index and the record index
     * narrowed to a byte, which keeps only the low 8 bits. refresh passes 0 to 7, and the watchers
     * pass each record's type. Callers cast the result to LamConfigCommand.
     */
    private AbstractCalCommand findGasCommand(DeviceCommand cmd, int position) {
        return device.createItem(cmd.getCmdIndex(),(byte)position);
    }


    /**
     * The initial load is the same as a refresh.
     */
    private void loadGasValues(){
        refresh();
    }



    /**
     * The title order must match the field order in createPage so that each label sits
     * beside its field.
     */
    private void setupLabels(){
        List<String> titles  = new ArrayList<>();
        titles.add(context.getString(R.string.setting_custom_gas_description)); //description
        titles.add(context.getString(R.string.setting_custom_gas_short_name)); //short_name
        titles.add(context.getString(R.string.setting_custom_gas_short_code)); //short_code
        titles.add(context.getString(R.string.setting_calibration_primary_factor));
        titles.add(context.getString(R.string.setting_custom_gas_cal_value));
        titles.add(context.getString(R.string.setting_calibration_delay_count));
        titles.add(context.getString(R.string.setting_calibration_timeout));
        titles.add(context.getString(R.string.setting_calibration_valid_value));
        titles.add(context.getString(R.string.setting_calibration_interval_count));
        titles.add(context.getString(R.string.setting_calibration_delay));
        setTitles(titles);
        setSubTitleText(context.getString(R.string.setting_lam_custom_gas_des));

        ViewGroup.LayoutParams params = titleContainer.getLayoutParams();
        // The title column gets one rowHeight per label, so 10 labels give 10 * rowHeight,
        // matching the 10 fields of an item.
        params.height = rowHeight * titles.size();
    }

    /**
     * Builds the ten empty fields of one page. Values and watchers come later in bindPage, which
     * finds each field by its tag.
     */
    @Override
    protected LinearLayout createPage(ConfigRecord data) {
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(LinearLayout.VERTICAL);
        // The int cast truncates: a layoutWidth of 25 gives 20.
        int width = (int) (layoutWidth *0.8);
        // Field height plus the verticalInset margins above and below totals rowHeight, so each
        // field lines up with one title row. For example, rowHeight 100 and verticalInset 10 give
        // 80 + 10 + 10.
        int height = rowHeight - verticalInset *2;// exclude verticalInset*2 visible
        // One LayoutParams instance is shared by all ten fields, so each gets the same size,
        // centering and margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.setMargins(0, verticalInset, 0, verticalInset);
        BlackBorderEditText editText;
        editText = new BlackBorderEditText(context);
        // This tag text is the key that bindPage and GasTextWatcher look up, so all three places
        // must use the same string resource.
        editText.setTag(context.getString(R.string.setting_custom_gas_description)); // use it to identify who is created.
        itemView.addView(editText,layoutParams);
        editText = new BlackBorderEditText(context);
        editText.setTag(context.getString(R.string.setting_custom_gas_short_name)); // use it to identify who is created.
        itemView.addView(editText,layoutParams);
        editText = new BlackBorderEditText(context);
        editText.setTag(context.getString(R.string.setting_custom_gas_short_code)); // use it to identify who is created.
        itemView.addView(editText,layoutParams);
        editText = new BlackBorderEditText(context);
        editText.setTag(context.getString(R.string.setting_calibration_primary_factor)); // use it to identify who is created.
        itemView.addView(editText,layoutParams);
        editText = new BlackBorderEditText(context);
        editText.setTag(context.getString(R.string.setting_custom_gas_cal_value)); // use it to identify who is created.
        itemView.addView(editText,layoutParams);
        editText = new BlackBorderEditText(context);
        // Only the five integer fields get this numeric input type. The primary factor and
        // calibration value fields, which are parsed as floats, are left without this call.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTag(context.getString(R.string.setting_calibration_delay_count)); // use it to identify who is created.
        itemView.addView(editText,layoutParams);
        editText = new BlackBorderEditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTag(context.getString(R.string.setting_calibration_timeout)); // use it to identify who is created.
        itemView.addView(editText,layoutParams);
        editText = new BlackBorderEditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTag(context.getString(R.string.setting_calibration_valid_value)); // use it to identify who is created.
        itemView.addView(editText,layoutParams);
        editText = new BlackBorderEditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTag(context.getString(R.string.setting_calibration_interval_count)); // use it to identify who is created.
        itemView.addView(editText,layoutParams);
        editText = new BlackBorderEditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTag(context.getString(R.string.setting_calibration_delay)); // use it to identify who is created.
        itemView.addView(editText,layoutParams);

        return itemView;
    }


    @Override
    public void refresh() {
        // Clearing first keeps repeated refreshes from appending duplicate pages.
        gasItems.clear();
        // Indices 0 to 7 are queried and a null command is skipped, so fewer than eight pages
        // appear when some commands are missing.
        for (int i = 0; i < 8; i++) {
            LamConfigCommand command = (LamConfigCommand) findGasCommand(DeviceCommand.CUSTOM_GAS_GET, i);
            if (command != null) {
                gasItems.add(command.getSettings());
            }
        }

        // Hands the collected records to the base class for display.
        setRealDateReading(gasItems);
    }

    /**
     * Fills each field from the record, found by tag, and only then attaches its watcher, so the
     * initial setText does not run that watcher's apply method. The watcher index is
     * data.getType(), not the page position, so edits go to the command keyed by the record's
     * type.
     */
    @Override
    public void bindPage(LinearLayout itemView, ConfigRecord data, int position) {
        BlackBorderEditText editText;
        editText = (BlackBorderEditText) itemView.findViewWithTag(context.getString(R.string.setting_custom_gas_description));// identify who is created
        editText.setText(data.getName());
        editText.addTextChangedListener(new GasTextWatcher(editText, data.getType()));
        editText = (BlackBorderEditText) itemView.findViewWithTag(context.getString(R.string.setting_custom_gas_short_name));// identify who is created
        editText.setText(data.getSerialNumber());
        editText.addTextChangedListener(new GasTextWatcher(editText, data.getType()));
        editText = (BlackBorderEditText) itemView.findViewWithTag(context.getString(R.string.setting_custom_gas_short_code));// identify who is created
        editText.setText(data.getModel());
        editText.addTextChangedListener(new GasTextWatcher(editText, data.getType()));
        editText = (BlackBorderEditText) itemView.findViewWithTag(context.getString(R.string.setting_calibration_primary_factor));// identify who is created
        // Locale.ENGLISH keeps a dot as the decimal separator, which Float.valueOf in the apply
        // methods can parse. For example a factor of 1.5 shows as "1.500", and a calibration value
        // of 2 shows as "2.00".
        editText.setText(String.format(Locale.ENGLISH,"%.03f",data.getScaleA()));
        editText.addTextChangedListener(new GasTextWatcher(editText, data.getType()));
        editText = (BlackBorderEditText) itemView.findViewWithTag(context.getString(R.string.setting_custom_gas_cal_value));// identify who is created
        editText.setText(String.format(Locale.ENGLISH,"%.02f",data.getOffsetB()));
        editText.addTextChangedListener(new GasTextWatcher(editText, data.getType()));
        editText = (BlackBorderEditText) itemView.findViewWithTag(context.getString(R.string.setting_calibration_delay_count));// identify who is created
        // Integer fields show the plain decimal value.
        editText.setText(String.valueOf(data.getLevelA()));
        editText.addTextChangedListener(new GasTextWatcher(editText, data.getType()));
        editText = (BlackBorderEditText) itemView.findViewWithTag(context.getString(R.string.setting_calibration_timeout));// identify who is created
        editText.setText(String.valueOf(data.getLevelB()));
        editText.addTextChangedListener(new GasTextWatcher(editText, data.getType()));
        editText = (BlackBorderEditText) itemView.findViewWithTag(context.getString(R.string.setting_calibration_valid_value));// identify who is created
        editText.setText(String.valueOf(data.getLevelC()));
        editText.addTextChangedListener(new GasTextWatcher(editText, data.getType()));
        editText = (BlackBorderEditText) itemView.findViewWithTag(context.getString(R.string.setting_calibration_interval_count));// identify who is created
        editText.setText(String.valueOf(data.getLevelD()));
        editText.addTextChangedListener(new GasTextWatcher(editText, data.getType()));
        editText = (BlackBorderEditText) itemView.findViewWithTag(context.getString(R.string.setting_calibration_delay));// identify who is created
        editText.setText(String.valueOf(data.getLevelE()));
        editText.addTextChangedListener(new GasTextWatcher(editText, data.getType()));
    }

    /**
     * When a page becomes visible, passes it and the view's enabled flag to the base class's
     * onCheckChanged.
     */
    @Override
    public void onPageShown(LinearLayout layout) {
        onCheckChanged(layout,enabled);
    }


    /**
     * One watcher is created per field in bindPage and ties that field to a record index.
     */
    public class GasTextWatcher implements TextWatcher{

        private int index;// position
        /**
         * The field this watcher reads. Its tag selects which apply method runs.
         */
        private EditText editText;

        public GasTextWatcher(EditText editText,int index){
            this.editText = editText;
            this.index = index;
        }
        /**
         * Left empty. All work happens in afterTextChanged, when the field already holds the full
         * new text.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Dispatch is by tag text; a tag that matches no branch is ignored. Every field
            // created in createPage carries a String tag, so the cast holds.
            String tag = (String) editText.getTag();
            if(tag.equals(context.getString(R.string.setting_custom_gas_description))){ //description
                applyDescription(editText,index);
            }else if(tag.equals(context.getString(R.string.setting_custom_gas_short_name))){ //short_name
                applyShortName(editText,index);
            }else if(tag.equals(context.getString(R.string.setting_custom_gas_short_code))){ //short_code
                applyShortCode(editText,index);
            }else if(tag.equals(context.getString(R.string.setting_calibration_primary_factor))){//Primary factor
                applyPrimaryFactor(editText,index);
            }else if(tag.equals(context.getString(R.string.setting_custom_gas_cal_value))){//Calibration value
                applyCalibrationValue(editText,index);
            }else if (tag.equals(context.getString(R.string.setting_calibration_delay_count))){//Calibration delay count
                applyCountValue(editText,index);
            }else if (tag.equals(context.getString(R.string.setting_calibration_timeout))){//Calibration time out
                applyTimeoutValue(editText,index);
            }else if (tag.equals(context.getString(R.string.setting_calibration_valid_value))){//Calibration valid value
                applyLimitValue(editText,index);
            }else if (tag.equals(context.getString(R.string.setting_calibration_interval_count))){//Calibration interval count
                applyIntervalValue(editText,index);
            }else if (tag.equals(context.getString(R.string.setting_calibration_delay))){//Calibration delay
                applyDelayValue(editText,index);
            }

        }

    }

    //events
    public interface OnValueChangedListener{
        /**
         * Called with the description each time applyDescription accepts it, which means on every
         * valid edit of that field.
         */
        void onValueChanged(String gasName);
    }
}
