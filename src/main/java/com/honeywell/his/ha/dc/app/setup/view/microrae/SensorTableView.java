/*
 * Builds a paged editor for per-sensor settings, with one page per sensor the device reports and
 * each page a column of 17 rows that line up with the subtitles on the left. refresh reads the
 * device's sensor readings and per-sensor command objects into SensorDetailInfo rows, sorted by
 * sensor index. fillPageLayout copies each row into a page built by createPageLayout, finding
 * every field by its string-resource tag. Edits to a field reach ValueTextWatcher, which
 * range-checks the text and writes only accepted values back into the shared command objects. The
 * arrows, page dots, header text and unit name in the subtitles follow the current page, and the
 * constructor must create the gas listeners and sensorsByIndex before its first refresh.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.datalog.model.SensorReadingType;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.instrument.command.GasSensorType;
import com.honeywell.his.ha.dc.instrument.command.MeasureUnit;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.BumpDateTime;
import com.honeywell.his.ha.dc.c.p.a.settings2.BumpIntervalSetting;
import com.honeywell.his.ha.dc.c.p.a.settings2.CalibrationDateCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.CalibrationGas;
import com.honeywell.his.ha.dc.c.p.a.settings2.CalibrationIntervalCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.CustomGasSettings;
import com.honeywell.his.ha.dc.c.p.a.settings2.MicroRAESetupCommandManager;
import com.honeywell.his.ha.dc.c.p.a.settings2.SensorParaCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.ZeroCalSetting;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.core.config.model.gas.GasType;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Pager of sensor pages that also supports external refresh through Refreshable; the base view
 * supplies the view pager, adapter, row height and subtitle column.
 */
public class SensorTableView extends SensorTableBaseView<SensorDetailInfo> implements Refreshable {
    /**
     * The same object as sensorDevice.getBleDevice(), cast so that per-sensor command items can be
     * created and looked up by command index.
     */
    private MicroRAESetupCommandManager commandDispatcher;
    private DeviceConfigController sensorDevice;

    /**
     * Sensor parameter commands keyed by sensor config index, filled once in the constructor;
     * refresh expects an entry here for every sensor index found in the readings.
     */
    private Map<Integer, SensorParaCommand> sensorsByIndex;

    /**
     * Gas selectors and ratio text of the first LEL page filled; later LEL pages do not replace
     * them, so updateSpinners and updateRatio act on this first page only.
     */
    private SpinnerEditText calGasSpinner;
    private SpinnerEditText measGasSpinner;
    private TextView ratioView;
    private LinearLayout dotIndicator;
    private ImageView prevArrow;
    private ImageView nextArrow;
    /**
     * Loaded lazily by loadZeroCalCommand and shared by every page's zero-cal checkbox.
     */
    private ZeroCalSetting zeroCalCommand;

    /**
     * Unit name substituted into the subtitle strings; it is empty until updatePageIndex picks the
     * unit of the current page's sensor.
     */
    private String unitName;
    private ForceEnableTextView valueText;
    private ForceEnableTextView unitText;

    /**
     * Measure-unit name per sensor index, rebuilt on each refresh.
     */
    private Map<Integer, String> unitNamesByIndex;
    /**
     * One entry per sensor, sorted by sensor index; a row's list position is also its pager
     * position, dot position and header-text position.
     */
    private List<SensorDetailInfo> rows;

    /**
     * Listeners bound to each LEL page's selectors; they receive the list position and the sensor
     * index the selector was bound with.
     */
    private SpinnerEditText.ItemSelectListener calGasListener;
    private SpinnerEditText.ItemSelectListener measGasListener;

    public SensorTableView(Context context, DeviceConfigController sensorDevice,
                           int color, boolean enabled) {
        // The base view gets false for its third argument; enabled is kept by the base class and
        // later decides whether editable fields follow the page's enabled state.
        super(context, color, false, enabled);
        sensorsByIndex = new HashMap<Integer, SensorParaCommand>();
        unitName = "";
        unitNamesByIndex = new HashMap<Integer, String>();

        rows = new ArrayList<SensorDetailInfo>();

        // Unit 3 selects a built-in gas table entry, unit 4 a custom gas slot.
        calGasListener = new SpinnerEditText.ItemSelectListener() {
            @Override
            public void onItemChosen(int position, int sensorIndex) {
                CalibrationGas calGas =
                        (CalibrationGas) getCommand(CommandCode.CAL_MEAS_GAS_GET, sensorIndex);

                GasType unknownGas = GasType.UNKNOWN;
                // A position at or past the UNKNOWN table index becomes a custom slot counted from
                // that index; if that index were 20, position 22 would store unit 4 with slot 2,
                // and position 5 would store unit 3 with value 5.
                if (position >= unknownGas.getIndex()) {
                    short customGasIndex = (short) (position - unknownGas.getIndex());
                    calGas.setFirstUnit((byte) 4);
                    calGas.setFirstValue(customGasIndex);
                } else {
                    calGas.setFirstUnit((byte) 3);
                    calGas.setFirstValue((short) position);
                }
                updateRatio(sensorIndex);
            }
        };
        // Same mapping as calGasListener, but it writes the second unit and value, which
        // updateRatio and fillPageLayout read as the measure gas.
        measGasListener = new SpinnerEditText.ItemSelectListener() {
            @Override
            public void onItemChosen(int position, int sensorIndex) {
                CalibrationGas calGas =
                        (CalibrationGas) getCommand(CommandCode.CAL_MEAS_GAS_GET, sensorIndex);

                GasType unknownGas = GasType.UNKNOWN;
                if (position >= unknownGas.getIndex()) {
                    short customGasIndex = (short) (position - unknownGas.getIndex());
                    calGas.setSecondUnit((byte) 4);
                    calGas.setSecondValue(customGasIndex);
                } else {
                    calGas.setSecondUnit((byte) 3);
                    calGas.setSecondValue((short) position);
                }
                updateRatio(sensorIndex);
            }
        };

        this.sensorDevice = sensorDevice;
        // The device object doubles as the command manager, so the cast assumes the controller
        // wraps a MicroRAESetupCommandManager.
        this.commandDispatcher = (MicroRAESetupCommandManager) sensorDevice.getBleDevice();

        // Only SensorParaCommand items are kept; other enabled items are skipped here and fetched
        // on demand through getCommand.
        List<AbstractCalCommand> commands = this.sensorDevice.getBleDevice().collectEnabledItems();
        for (int i = 0; i < commands.size(); i++) {
            AbstractCalCommand command = commands.get(i);
            if (command instanceof SensorParaCommand) {
                SensorParaCommand sensorParamCommand = (SensorParaCommand) command;
                sensorsByIndex.put(sensorParamCommand.getSensorConfig().getIndex(),
                        sensorParamCommand);
            }
        }

        loadGasNames();

        // Sets the subtitles and sizes the pager to 17 rows before any page is filled.
        resizeLayout();

        // This runs after the gas listeners exist, because filling an LEL page binds calGasListener
        // and measGasListener.
        refreshRows();

        TextView spacer = new TextView(this.context);
        // An empty row-high view under the pager adds one row of blank space at the bottom of the
        // view.
        addView(spacer, (ViewGroup.LayoutParams.MATCH_PARENT), rowHeight);

        headerLayout.setVisibility(View.GONE);
    }

    /**
     * Adds a square icon one quarter of rowHeight on each side with a px5 margin all round; with
     * rowHeight 80 the icon is 20 by 20 pixels. The cast of its layout params works because
     * LinearLayout.addView assigns LinearLayout params.
     */
    private ImageView addIcon(int id, LinearLayout layout) {
        int iconMargin = context.getResources().getDimensionPixelOffset(R.dimen.px5);
        int iconSize = rowHeight / 4;
        ImageView icon = new ImageView(context);
        icon.setImageResource(id);
        layout.addView(icon);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon.getLayoutParams();
        params.width = iconSize;
        params.height = iconSize;
        params.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
        icon.setLayoutParams(params);

        return icon;
    }

    private void updateDots() {
        // Dots are rebuilt only when their count differs from the row count, with the first dot
        // selected; updateDotIndicator then moves the selection to the current page.
        if (dotIndicator.getChildCount() != rows.size()) {
            dotIndicator.removeAllViews();
            for (int i = 0; i < rows.size(); i++) {
                if (i == 0) {
                    addIcon(R.mipmap.pagedot_selected, dotIndicator);
                } else {
                    addIcon(R.mipmap.pagedot_unselected, dotIndicator);
                }
            }
        }
    }

    /**
     * The label text starts empty; the tag is the resource string so fillPageLayout can later find
     * the label and set its value.
     */
    private TextView createLabel(int labelRes, int paddingLeft, int textSize) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setPadding(paddingLeft, 0, 0, 0);
        label.setTextSize(textSize);
        label.setTag(context.getString(labelRes));
        return label;
    }

    private void resizeLayout() {
        updateSubtitles();
        // The pager holds one row per subtitle. updateSubtitles adds 17 titles, and
        // createPageLayout adds 17 rows in the same order, each rowHeight tall. Adding or
        // removing a row means changing this factor, the title list and the page layout together.
        viewPager.getLayoutParams().height = rowHeight * 17;
    }

    /**
     * Writes the bump interval into the sensor's BumpIntervalSetting only when the text is a whole
     * number from 0 to 365 inclusive; any other input sets the error and leaves the command's
     * earlier value in place.
     */
    private void applyBumpInterval(EditText interval, int sensorIndex) {
        BumpIntervalSetting bumpCommand =
                (BumpIntervalSetting) getCommand(CommandCode.SENSOR_BUMP_INTERVAL_GET, sensorIndex);
        String strVal = interval.getText().toString();
        if (StringUtil.isEmpty(strVal)) {
            interval.setError(getContext().getString(R.string.input_error_sensor_interval));
        } else {
            try {
                // Text such as "40000" lies outside short and, like non-digits, lands in the
                // catch; "-5" parses but fails the range check.
                short val = Short.valueOf(strVal);
                if (val >= 0 && val <= 365) {
                    bumpCommand.setInterval(val);
                    interval.setError(null);
                } else {
                    interval.setError(getContext().
                            getString(R.string.input_error_sensor_interval));
                }
            } catch (NumberFormatException e) {
                interval.setError(getContext().getString(R.string.input_error_sensor_interval));
            }
        }
    }

    /**
     * Same rules as applyBumpInterval, 0 to 365 inclusive, but for the calibration-interval
     * command and with its own error text.
     */
    private void applyCalInterval(EditText interval, int sensorIndex) {
        CalibrationIntervalCommand intervalCommand =
                (CalibrationIntervalCommand) getCommand(CommandCode.SENSOR_CALIBRATION_INTERVAL_GET, sensorIndex);
        String strVal = interval.getText().toString();
        if (StringUtil.isEmpty(strVal)) {
            interval.setError(getContext().getString(R.string.input_error_sensor_interval2));
        } else {
            try {
                short val = Short.valueOf(strVal);
                if (val >= 0 && val <= 365) {
                    intervalCommand.setIntervalValue(val);
                    interval.setError(null);
                } else {
                    interval.setError(getContext().getString(R.string.input_error_sensor_interval2));
                }
            } catch (NumberFormatException e) {
                interval.setError(getContext().getString(R.string.input_error_sensor_interval2));
            }
        }
    }

    /**
     * Checks the digits typed after the decimal point: "12" passes, "12." fails, "1.25" fails with
     * maxDec 1, and "1.2" passes with maxDec 1.
     */
    private boolean hasMaxDecimals(String floatValue, int maxDec) {
        int decIndex = floatValue.indexOf(".");
        int lastReadIndex = floatValue.length() - 1;
        if (decIndex == lastReadIndex) {
            return false;
        } else if (decIndex != -1) {
            int decimals = floatValue.length() - decIndex - 1;
            if (decimals > maxDec) {
                return false;
            }
        }
        return true;
    }

    private void checkHighLimit(EditText limit, int sensorIndex) {
        checkLimit(limit, sensorIndex, SensorReadingType.High);
    }

    /**
     * "N/A" fields get setForceDisable(false) and lose any error; fields with a value get
     * setForceDisable(true) and follow the view's enabled flag.
     */
    private void updateEnabledState(BlackBorderEditText editText) {
        String value = editText.getText().toString();
        if (value.equals("N/A")) {
            editText.setForceDisable(false);
            editText.setError(null);
        } else {
            editText.setForceDisable(true);
            editText.setEnabled(enabled);
        }
    }

    private void checkLowLimit(EditText limit, int sensorIndex) {
        checkLimit(limit, sensorIndex, SensorReadingType.Low);
    }

    private void checkLowLowLimit(EditText limit, int sensorIndex) {
        checkLimit(limit, sensorIndex, SensorReadingType.LowLow);
    }

    private void checkStelLimit(EditText limit, int sensorIndex) {
        checkLimit(limit, sensorIndex, SensorReadingType.STEL);
    }

    /**
     * Validates one limit field for the sensor and stores it as the parameter bit of limitType;
     * the accepted range and error text depend on the sensor type from the sensor's reading.
     */
    private void checkLimit(EditText limit, int sensorIndex, SensorReadingType limitType) {
        SensorParaCommand sensorParamCommand =
                (SensorParaCommand) getCommand(CommandCode.SENSOR_PARA_GET, sensorIndex);

        // The reading for this sensor index must exist, because its id picks the sensor type and
        // its format gives the allowed decimal places.
        Map<Integer, SensorInfo> sensorInfos = sensorDevice.getBleDevice().getSensorReadings();
        SensorInfo sensorInfo = sensorInfos.get(sensorIndex);

        GasSensorType sensorType = GasSensorType.fromPRGValue(sensorInfo.getId());

        String strVal = limit.getText().toString();
        // Empty text only sets an error; for a sensor type outside these five cases it sets none
        // and writes nothing.
        if (StringUtil.isEmpty(strVal)) {
            switch (sensorType) {
                case LEL_7:
                    limit.setError(getContext().getString(R.string.input_error_sensor_lel));
                    return;
                case CO_8:
                    limit.setError(getContext().getString(R.string.input_error_sensor_co));
                    return;
                case O2_4:
                    if (limitType == SensorReadingType.Span) {
                        limit.setError(getContext().getString(R.string.input_error_sensor_o2));
                    } else {
                        limit.setError(getContext().getString(R.string.input_error_sensor_o2_2));
                    }
                    return;
                case H2S_5:
                    limit.setError(getContext().getString(R.string.input_error_sensor_h2s));
                    return;
                case HCN_2:
                    limit.setError(getContext().getString(R.string.input_error_sensor_hcn));
                    return;
            }
        } else {
            // "N/A" is the placeholder for a parameter the sensor did not report, so it clears the
            // error and writes nothing.
            if (strVal.equals("N/A")) {
                limit.setError(null);
                return;
            }
            try {
                float val = Float.valueOf(strVal);
                switch (sensorType) {
                    case LEL_7:
                        // LEL_7 accepts 0 to 60 with no fractional part and at most getExtraA
                        // typed decimals: "25" and "25.0" pass when getExtraA allows one decimal,
                        // while "25.5" fails.
                        if (val < 0 || val > 60 || !hasOnlyZeroDecimals(val)
                                || !hasMaxDecimals(strVal, sensorInfo.getFormat().getExtraA())) {
                            limit.setError(getContext().getString(R.string.input_error_sensor_lel));
                            return;
                        }
                        break;
                    case CO_8:
                        if (val < 0 || val > 1000 || !hasOnlyZeroDecimals(val)
                                || !hasMaxDecimals(strVal, sensorInfo.getFormat().getExtraA())) {
                            limit.setError(getContext().getString(R.string.input_error_sensor_co));
                            return;
                        }
                        break;
                    // O2_4 span accepts 0 to 20.8, other O2 limits 0 to 30, each with at most
                    // getExtraA typed decimals.
                    case O2_4:
                        if (limitType == SensorReadingType.Span) {
                            if (val < 0 || val > 20.8f
                                    || !hasMaxDecimals(strVal, sensorInfo.getFormat().getExtraA())) {
                                limit.setError(getContext().getString(R.string.input_error_sensor_o2));
                                return;
                            }
                        } else {
                            if (val < 0 || val > 30f
                                    || !hasMaxDecimals(strVal, sensorInfo.getFormat().getExtraA())) {
                                limit.setError(getContext().getString(R.string.input_error_sensor_o2_2));
                                return;
                            }
                        }
                        break;
                    case H2S_5:
                        if (val < 0 || val > 100.0f
                                || !hasMaxDecimals(strVal, sensorInfo.getFormat().getExtraA())) {
                            limit.setError(getContext().getString(R.string.input_error_sensor_h2s));
                            return;
                        }
                        break;
                    case HCN_2:
                        // HCN_2 uses a fixed limit of one decimal place instead of the sensor
                        // format, so "12.5" passes and "12.55" fails.
                        if (val < 0 || val > 50.0f || !hasMaxDecimals(strVal, 1)) {
                            limit.setError(getContext().getString(R.string.input_error_sensor_hcn));
                            return;
                        }
                        break;
                }
                // Reached only after the type's checks pass; for a sensor type with no case above,
                // any parsed number is stored without a range check.
                sensorParamCommand.setParam(limitType.getBit(), val);
                limit.setError(null);
            } catch (NumberFormatException e) {
                switch (sensorType) {
                    case LEL_7:
                        limit.setError(getContext().getString(R.string.input_error_sensor_lel));
                        return;
                    case CO_8:
                        limit.setError(getContext().getString(R.string.input_error_sensor_co));
                        return;
                    case O2_4:
                        if (limitType == SensorReadingType.Span) {
                            limit.setError(getContext().getString(R.string.input_error_sensor_o2));
                        } else {
                            limit.setError(getContext().getString(R.string.input_error_sensor_o2_2));
                        }
                        return;
                    case H2S_5:
                        limit.setError(getContext().getString(R.string.input_error_sensor_h2s));
                        return;
                    case HCN_2:
                        limit.setError(getContext().getString(R.string.input_error_sensor_hcn));
                        return;

                }
            }
        }
    }

    private void checkSpanLimit(EditText limit, int sensorIndex) {
        checkLimit(limit, sensorIndex, SensorReadingType.Span);
    }

    /**
     * Looks up the zero-cal item only once; refresh calls this first, so the zero-cal checkbox
     * listener and fillPageLayout find it loaded.
     */
    private void loadZeroCalCommand() {
        if (zeroCalCommand == null) {
            zeroCalCommand = (ZeroCalSetting) commandDispatcher.findItemByCmd(CommandCode.ZERO_CAL_GET_AND_SET.getCmdIndex());
        }
    }

    private void checkSpan2Limit(EditText limit, int sensorIndex) {
        checkLimit(limit, sensorIndex, SensorReadingType.Span2);
    }

    private void checkTwaLimit(EditText limit, int sensorIndex) {
        checkLimit(limit, sensorIndex, SensorReadingType.TWA);
    }

    /**
     * Checks the float's own text after the decimal point: 12.0f gives "12.0" and passes, while
     * 12.5f gives "12.5" and fails.
     */
    private boolean hasOnlyZeroDecimals(float f) {
        String strVal = String.valueOf(f);
        int len = strVal.length();
        int start = strVal.indexOf(".") + 1;
        for (int i = start; i < len; i++) {
            char ch = strVal.charAt(i);
            if (ch != '0') {
                return false;
            }
        }
        return true;
    }

    /**
     * Fetches the manager's item for this command code and index; the index is narrowed to a byte,
     * and the CUSTOM_GAS_GET callers pass a custom-gas slot number in its place.
     */
    private AbstractCalCommand getCommand(CommandCode code, int sensorIndex) {
        return commandDispatcher.createItem(code.getCmdIndex(), (byte) sensorIndex);
    }

    private void refreshRows() {
        refresh();
    }

    /**
     * Builds the 17 subtitles in the same order as the rows of createPageLayout; the value rows
     * carry unitName, so they must be rebuilt whenever the page changes.
     */
    private void updateSubtitles() {
        List<String> titles = new ArrayList<String>();
        titles.add(context.getString(R.string.title_parent_sns));

        titles.add(context.getString(R.string.title_parent_last_cal));

        titles.add(context.getString(R.string.title_parent_cal_interval));

        titles.add(context.getString(R.string.title_parent_last_bump));

        titles.add(context.getString(R.string.title_parent_bump_interval));

        titles.add(context.getString(R.string.title_parent_span_value, unitName));

        titles.add(context.getString(R.string.title_parent_span_value2, unitName));

        titles.add(context.getString(R.string.title_parent_alarm_low, unitName));

        titles.add(context.getString(R.string.title_parent_alarm_high, unitName));

        titles.add(context.getString(R.string.title_parent_alarm_low_low, unitName));

        titles.add(context.getString(R.string.title_parent_alarm_stel_limit, unitName));

        titles.add(context.getString(R.string.title_parent_alarm_twa_limit, unitName));

        titles.add(context.getString(R.string.title_parent_sensor_reading, unitName));

        titles.add(context.getString(R.string.title_parent_cal_gases));

        titles.add(context.getString(R.string.title_parent_meas_gases));

        titles.add(context.getString(R.string.title_parent_cf_label));

        titles.add(context.getString(R.string.title_parent_zero_cal));

        // setRawTitles takes the row titles and setSubTitleText the single heading above them.
        setRawTitles(titles);
        setSubTitleText(context.getString(R.string.title_parent_sensors));
    }

    /**
     * Recomputes the ratio shown on the first LEL page after a gas selection; a unit-3 gas uses
     * its table CF and a unit-4 gas the custom gas's getMinRAELEL.
     */
    private void updateRatio(int sensorIndex) {
        if (ratioView != null) {
            CalibrationGas calGas = (CalibrationGas) getCommand(CommandCode.CAL_MEAS_GAS_GET, sensorIndex);

            double first = 0;
            if (calGas.getFirstUnit() == 3) {
                GasType type = GasType.fromValue(calGas.getFirstValue());
                first = type.getCF();
            } else if (calGas.getFirstUnit() == 4) {
                CustomGasSettings customGasSettings = (CustomGasSettings) getCommand(CommandCode.CUSTOM_GAS_GET, calGas.getFirstValue());
                if (customGasSettings != null) {
                    first = customGasSettings.getGasInfo().getMinRAELEL();
                }
            }

            double second = 0;
            if (calGas.getSecondUnit() == 3) {
                GasType type = GasType.fromValue(calGas.getSecondValue());
                second = type.getCF();
            } else if (calGas.getSecondUnit() == 4) {
                CustomGasSettings customGasSettings = (CustomGasSettings) getCommand(CommandCode.CUSTOM_GAS_GET, calGas.getSecondValue());
                if (customGasSettings != null) {
                    second = customGasSettings.getGasInfo().getMinRAELEL();
                }
            }
            // The ratio is second over first, so a calibration factor of 0.50 and a measure factor
            // of 1.00 show "2.00"; a zero or unknown factor on either side shows "N/A".
            if (first != 0 && second != 0) {
                ratioView.setText(String.format(Locale.ENGLISH, "%.02f", (second / first)));
            } else {
                ratioView.setText("N/A");
            }
        }
    }

    /**
     * Marks the dot at index as selected and every other dot as unselected.
     */
    private void updateDotIndicator(int index) {
        for (int i = 0; i < dotIndicator.getChildCount(); i++) {
            ImageView icon = (ImageView) dotIndicator.getChildAt(i);
            if (i == index) {
                icon.setImageResource(R.mipmap.pagedot_selected);
            } else {
                icon.setImageResource(R.mipmap.pagedot_unselected);
            }
        }
    }

    /**
     * With zero or one page both arrows hide; the first page shows only the next arrow, the last
     * page only the previous arrow, and the pages between show both.
     */
    private void updateArrowVisibility() {
        if (adapter.getCount() <= 1) {
            prevArrow.setVisibility(View.INVISIBLE);
            nextArrow.setVisibility(View.INVISIBLE);
        } else if (viewPager.getCurrentItem() == 0) {
            prevArrow.setVisibility(View.INVISIBLE);
            nextArrow.setVisibility(View.VISIBLE);
        } else if (viewPager.getCurrentItem() == adapter.getCount() - 1) {
            prevArrow.setVisibility(View.VISIBLE);
            nextArrow.setVisibility(View.INVISIBLE);
        } else {
            prevArrow.setVisibility(View.VISIBLE);
            nextArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An index beyond the rows, as with no sensors, blanks the sensor name and unit above the
     * pager.
     */
    private void updateHeaderText(int index) {
        if (rows.size() > index) {
            SensorDetailInfo info = rows.get(index);
            valueText.setText(info.getSensorName());
            unitText.setText("(" + info.getSensorUnit() + ")");
        } else {
            valueText.setText("");
            unitText.setText("");
        }
    }

    /**
     * Builds the 17 rows of one page in subtitle order; each value view is tagged with its row's
     * unformatted title string, and fillPageLayout, onPageLayoutAdded and ValueTextWatcher all
     * rely on these tags.
     */
    @Override
    protected LinearLayout createPageLayout(SensorDetailInfo groupData) {
        LinearLayout page = new LinearLayout(context);

        int paddingSize = context.getResources().getDimensionPixelOffset(R.dimen.px8);
        int textSize = DimensionCache.getTextSize();

        page.setOrientation(LinearLayout.VERTICAL);

        // The height plus the top and bottom margins of verticalInset set below add up to exactly
        // rowHeight, so each row lines up with its subtitle.
        LinearLayout.LayoutParams defaultLayout = new LinearLayout.LayoutParams(layoutWidth,
                rowHeight - (verticalInset * 2));
        defaultLayout.gravity = Gravity.LEFT;

        // Half-width params put an interval field and its unit label side by side within one row;
        // they carry no margins.
        LinearLayout.LayoutParams granularLayout = new LinearLayout.LayoutParams(layoutWidth / 2,
                rowHeight - (verticalInset * 2));

        defaultLayout.setMargins(fieldMargin, verticalInset, 0, verticalInset);

        page.addView(createLabel(R.string.title_parent_sns, paddingSize, textSize),
                defaultLayout);

        page.addView(createLabel(R.string.title_parent_last_cal, paddingSize, textSize),
                defaultLayout);

        // Interval rows are a horizontal pair sized to the full rowHeight with no vertical
        // margins, so they keep the same height as the other rows.
        LinearLayout intervalLayout = new LinearLayout(context);
        intervalLayout.setOrientation(LinearLayout.HORIZONTAL);
        intervalLayout.setPadding(paddingSize, 0, 0, 0);
        LinearLayout.LayoutParams intervalLayoutParams = new LinearLayout.LayoutParams(layoutWidth,
                rowHeight);

        EditText calInterval = new BlackBorderEditText(context);
        calInterval.setTag(context.getString(R.string.title_parent_cal_interval));
        intervalLayout.addView(calInterval, granularLayout);

        ForceEnableTextView calIntervalUnits = new ForceEnableTextView(context);
        calIntervalUnits.setForceEnable(false);
        calIntervalUnits.setPadding(paddingSize, 0, 0, 0);
        calIntervalUnits.setText(context.getString(R.string.cal_interval_unit));
        intervalLayout.addView(calIntervalUnits, granularLayout);

        page.addView(intervalLayout, intervalLayoutParams);

        page.addView(createLabel(R.string.title_parent_last_bump, paddingSize, textSize),
                defaultLayout);

        LinearLayout bumpLayout = new LinearLayout(context);
        bumpLayout.setOrientation(LinearLayout.HORIZONTAL);
        bumpLayout.setPadding(paddingSize, 0, 0, 0);
        LinearLayout.LayoutParams bumpLayoutParams = new LinearLayout.LayoutParams(layoutWidth,
                rowHeight);

        EditText bumpInterval = new BlackBorderEditText(context);
        bumpInterval.setTag(context.getString(R.string.title_parent_bump_interval));
        bumpLayout.addView(bumpInterval, granularLayout);

        ForceEnableTextView bumpIntervalUnits = new ForceEnableTextView(context);
        bumpIntervalUnits.setForceEnable(false);
        bumpIntervalUnits.setPadding(paddingSize, 0, 0, 0);
        bumpIntervalUnits.setText(context.getString(R.string.cal_interval_unit));
        bumpLayout.addView(bumpIntervalUnits, granularLayout);

        page.addView(bumpLayout, bumpLayoutParams);

        EditText spanValue = new BlackBorderEditText(context);
        // The tag is the unformatted resource string. ValueTextWatcher compares against the same
        // unformatted string, so the unit-name argument used for the subtitles must not be applied
        // here.
        spanValue.setTag(context.getString(R.string.title_parent_span_value));
        page.addView(spanValue, defaultLayout);

        EditText spanValue2 = new BlackBorderEditText(context);
        spanValue2.setTag(context.getString(R.string.title_parent_span_value2));
        page.addView(spanValue2, defaultLayout);

        EditText lowAlarm = new BlackBorderEditText(context);
        lowAlarm.setTag(context.getString(R.string.title_parent_alarm_low));
        page.addView(lowAlarm, defaultLayout);

        EditText highAlarm = new BlackBorderEditText(context);
        highAlarm.setTag(context.getString(R.string.title_parent_alarm_high));
        page.addView(highAlarm, defaultLayout);

        EditText lowLowAlarm = new BlackBorderEditText(context);
        lowLowAlarm.setTag(context.getString(R.string.title_parent_alarm_low_low));
        page.addView(lowLowAlarm, defaultLayout);

        EditText stelHigh = new BlackBorderEditText(context);
        stelHigh.setTag(context.getString(R.string.title_parent_alarm_stel_limit));
        page.addView(stelHigh, defaultLayout);

        EditText twaHigh = new BlackBorderEditText(context);
        twaHigh.setTag(context.getString(R.string.title_parent_alarm_twa_limit));
        page.addView(twaHigh, defaultLayout);

        page.addView(createLabel(R.string.title_parent_sensor_reading, paddingSize, textSize),
                defaultLayout);

        // The selector's item list comes from the row data here; the gas names are replaced later
        // by updateSpinners on the first LEL page.
        SpinnerEditText calGases =
                new SpinnerEditText(context, groupData.getCalibrationGases());
        calGases.setTag(context.getString(R.string.title_parent_cal_gases));
        // Both the selector and its inner edit text carry the tag, but findViewWithTag tests a
        // view before its children, so lookups on the page return the outer SpinnerEditText.
        calGases.getEditText().setTag(context.getString(R.string.title_parent_cal_gases));
        page.addView(calGases, defaultLayout);

        SpinnerEditText measGases =
                new SpinnerEditText(context, groupData.getMeasureGases());
        measGases.setTag(context.getString(R.string.title_parent_meas_gases));
        measGases.getEditText().setTag(context.getString(R.string.title_parent_meas_gases));
        page.addView(measGases, defaultLayout);

        page.addView(createLabel(R.string.title_parent_cf_label, paddingSize, textSize),
                defaultLayout);

        ForceDisableCheckBox zeroCal = new ForceDisableCheckBox(context);
        zeroCal.setTag(context.getString(R.string.title_parent_zero_cal));
        // Every page's checkbox writes the same shared zero-cal command; it also fires when
        // fillPageLayout changes the checked state.
        zeroCal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                zeroCalCommand.setEnabled(isChecked);
            }
        });
        page.addView(zeroCal, defaultLayout);

        return page;
    }

    /**
     * Gas names are the built-in table followed by the names of custom gas slots 0 to 7, skipping
     * any slot with no settings.
     */
    public List<String> loadGasNames() {
        List<String> gasNames = GasType.getTables();
        for (int i = 0; i < 8; i++) {
            CustomGasSettings settings =
                    (CustomGasSettings) getCommand(CommandCode.CUSTOM_GAS_GET, i);
            if (settings != null) {
                gasNames.add(settings.getGasInfo().getGasName());
            }
        }
        return gasNames;
    }


    /**
     * Rebuilds the rows from the device's current readings, then resets dots, page-level views and
     * the header to the first page.
     */
    @Override
    public void refresh() {
        // The zero-cal command must be loaded before any page is filled, because fillPageLayout
        // reads it for O2 sensors.
        loadZeroCalCommand();
        unitNamesByIndex.clear();
        HashMap<Integer, SensorInfo> sensorInfos = sensorDevice.getBleDevice().getSensorReadings();
        rows.clear();
        for (Integer key : sensorInfos.keySet()) {
            SensorInfo info = sensorInfos.get(key);
            String sensorName = info.getName();
            String sensorUnit = MeasureUnit.fromValue(info.getFormat().getDispUnitCode()).getName();
            String sensorSerial = info.getSN();
            int sensorIndex = info.getIndex();

            // Each reading's index must have a parameter command from the constructor, or
            // getParamValues fails on a null entry.
            SensorParaCommand sensorCmd = sensorsByIndex.get(sensorIndex);
            Map<Integer, Float> sensorParams = sensorCmd.getParamValues();

            SensorDetailInfo detail = new SensorDetailInfo();

            detail.setSensorName(sensorName);
            detail.setSensorUnit(sensorUnit);
            detail.setSensorSerial(sensorSerial);
            detail.setSensorIndex((byte) sensorIndex);

            // LEL and CO values show truncated whole numbers, while other sensors show the full
            // float text; a missing parameter shows "N/A" either way.
            if (detail.getSensorName().equals(GasSensorType.LEL_7.getName()) ||
                    detail.getSensorName().equals(GasSensorType.CO_8.getName())) {
                // intValue drops the fraction, so a stored 12.7 is shown as "12".
                detail.setSpan(floatToIntText(sensorParams.get(SensorReadingType.Span.getBit())));
                detail.setSpan2(floatToIntText(sensorParams.get(SensorReadingType.Span2.getBit())));
                detail.setLowAlarm(floatToIntText(sensorParams.get(SensorReadingType.Low.getBit())));
                detail.setHighAlarm(floatToIntText(sensorParams.get(SensorReadingType.High.getBit())));
                detail.setLowLowAlarm(floatToIntText(sensorParams.get(SensorReadingType.LowLow.getBit())));
                detail.setStelAlarm(floatToIntText(sensorParams.get(SensorReadingType.STEL.getBit())));
                detail.setOverRange(floatToIntText(sensorParams.get(SensorReadingType.OverRange.getBit())));
                detail.setTwaAlarm(floatToIntText(sensorParams.get(SensorReadingType.TWA.getBit())));
            } else {
                detail.setSpan(floatToText(sensorParams.get(SensorReadingType.Span.getBit())));
                detail.setSpan2(floatToText(sensorParams.get(SensorReadingType.Span2.getBit())));
                detail.setLowAlarm(floatToText(sensorParams.get(SensorReadingType.Low.getBit())));
                detail.setHighAlarm(floatToText(sensorParams.get(SensorReadingType.High.getBit())));
                detail.setLowLowAlarm(floatToText(sensorParams.get(SensorReadingType.LowLow.getBit())));
                detail.setStelAlarm(floatToText(sensorParams.get(SensorReadingType.STEL.getBit())));
                detail.setOverRange(floatToText(sensorParams.get(SensorReadingType.OverRange.getBit())));
                detail.setTwaAlarm(floatToText(sensorParams.get(SensorReadingType.TWA.getBit())));
            }

            // Dates and intervals come from separate per-sensor command items, not from the
            // parameter map.
            CalibrationDateCommand calDate = (CalibrationDateCommand)
                    getCommand(CommandCode.SENSOR_CALIBRATION_GET, sensorIndex);
            detail.setCalibrationDate(calDate.toDisplayString());

            CalibrationIntervalCommand interval = (CalibrationIntervalCommand)
                    getCommand(CommandCode.SENSOR_CALIBRATION_INTERVAL_GET, sensorIndex);
            detail.setCalInterval(String.valueOf(interval.getIntervalValue()));

            BumpDateTime bumpDate = (BumpDateTime)
                    getCommand(CommandCode.SENSOR_BUMP_DATA_GET, sensorIndex);
            detail.setBumpTestDate(bumpDate.formatDateTime());

            BumpIntervalSetting bumpInterval = (BumpIntervalSetting)
                    getCommand(CommandCode.SENSOR_BUMP_INTERVAL_GET, sensorIndex);
            detail.setBumpTestInterval(String.valueOf(bumpInterval.getInterval()));

            // LEL rows get a starting ratio text of "0.00", which fillPageLayout replaces from the
            // stored gases.
            if (detail.getSensorName().equals(GasSensorType.LEL_7.getName())) {
                detail.setCalibrationGases(detail.getCalibrationGases());
                detail.setMeasureGases(detail.getMeasureGases());
                detail.setConversionFactor("0.00");
            }
            rows.add(detail);
            // This map holds each sensor's measure-unit name; updatePageIndex uses it as the
            // unitName shown in the subtitles.
            unitNamesByIndex.put(info.getIndex(), MeasureUnit.fromValue(info.getFormat().getDispUnitCode()).getName());
        }

        // Sorting by sensor index fixes page order regardless of the readings map's iteration
        // order.
        Collections.sort(rows, rowComparator);
        updateDots();
        setRealDateReading(rows);
        // Updates the arrows, dots and header for the pager's current page; the colour check uses
        // the first row.
        onPageChanged(0);
    }

    /**
     * Null or empty text becomes "N/A", the placeholder the validators treat as having no value.
     */
    public String orNA(String strValue) {
        return StringUtil.isEmpty(strValue) ? "N/A" : strValue;
    }

    /**
     * A missing parameter becomes "N/A"; otherwise 20.9f is shown as "20.9".
     */
    public String floatToText(Float f) {
        if (f == null) {
            return "N/A";
        }
        return String.valueOf(f);
    }

    /**
     * A missing parameter becomes "N/A"; otherwise the fraction is dropped toward zero, so 12.9f
     * becomes "12" and -0.5f becomes "0".
     */
    public String floatToIntText(Float f) {
        if (f == null) {
            return "N/A";
        }
        return String.valueOf(f.intValue());
    }

    /**
     * Orders rows by ascending sensor index; byte indexes cannot overflow the int subtraction.
     */
    Comparator<SensorDetailInfo> rowComparator = new Comparator<SensorDetailInfo>() {
        @Override
        public int compare(SensorDetailInfo lhs, SensorDetailInfo rhs) {
            return lhs.getSensorIndex() - rhs.getSensorIndex();
        }
    };

    /**
     * Sets the enabled state of the nine editable value fields of a new page from their text, so
     * "N/A" fields are treated apart from fields that hold a value.
     */
    @Override
    public void onPageLayoutAdded(LinearLayout p) {
        updateEnabledState((BlackBorderEditText) p.findViewWithTag(context.getString(R.string.title_parent_cal_interval)));
        updateEnabledState((BlackBorderEditText) p.findViewWithTag(context.getString(R.string.title_parent_bump_interval)));
        updateEnabledState((BlackBorderEditText) p.findViewWithTag(context.getString(R.string.title_parent_span_value)));
        updateEnabledState((BlackBorderEditText) p.findViewWithTag(context.getString(R.string.title_parent_span_value2)));
        updateEnabledState((BlackBorderEditText) p.findViewWithTag(context.getString(R.string.title_parent_alarm_low)));
        updateEnabledState((BlackBorderEditText) p.findViewWithTag(context.getString(R.string.title_parent_alarm_high)));
        updateEnabledState((BlackBorderEditText) p.findViewWithTag(context.getString(R.string.title_parent_alarm_low_low)));
        updateEnabledState((BlackBorderEditText) p.findViewWithTag(context.getString(R.string.title_parent_alarm_stel_limit)));
        updateEnabledState((BlackBorderEditText) p.findViewWithTag(context.getString(R.string.title_parent_alarm_twa_limit)));
    }

    /**
     * Copies one row into its page; each editable field gets its text before its watcher is
     * attached, so filling the page does not run validation or write to the commands.
     */
    @Override
    public void fillPageLayout(LinearLayout p, SensorDetailInfo groupData) {
        // Each filled page appends its name and unit to the base view's arrowLayoutContents, in
        // the order pages are filled.
        arrowLayoutContents.add(new String[]{groupData.getSensorName(), "(" + groupData.getSensorUnit() + ")"});

        ((TextView) p.findViewWithTag(context.getString(R.string.title_parent_sns))).setText(orNA(groupData.getSensorSerial()));

        ((TextView) p.findViewWithTag(context.getString(R.string.title_parent_last_cal))).setText(orNA(groupData.getCalibrationDate()));

        EditText calInterval = ((BlackBorderEditText) p.findViewWithTag(context.getString(R.string.title_parent_cal_interval)));
        calInterval.setText(orNA(groupData.getCalInterval()));
        // The watcher carries the sensor index so its edits reach this sensor's commands.
        calInterval.addTextChangedListener(new ValueTextWatcher(calInterval, groupData.getSensorIndex()));
        calInterval.setInputType(InputType.TYPE_CLASS_NUMBER);

        ((TextView) p.findViewWithTag(context.getString(R.string.title_parent_last_bump))).setText(orNA(groupData.getBumpTestDate()));

        EditText bumpInterval = ((BlackBorderEditText) p.findViewWithTag(context.getString(R.string.title_parent_bump_interval)));
        bumpInterval.setText(orNA(groupData.getBumpTestInterval()));
        bumpInterval.addTextChangedListener(new ValueTextWatcher(bumpInterval, groupData.getSensorIndex()));
        bumpInterval.setInputType(InputType.TYPE_CLASS_NUMBER);

        EditText spanValue = (BlackBorderEditText) p.findViewWithTag(context.getString(R.string.title_parent_span_value));
        spanValue.setText(orNA(groupData.getSpan()));
        spanValue.addTextChangedListener(new ValueTextWatcher(spanValue, groupData.getSensorIndex()));

        EditText spanValue2 = (BlackBorderEditText) p.findViewWithTag(context.getString(R.string.title_parent_span_value2));
        spanValue2.setText(orNA(groupData.getSpan2()));
        spanValue2.addTextChangedListener(new ValueTextWatcher(spanValue2, groupData.getSensorIndex()));

        EditText lowAlarm = (BlackBorderEditText) p.findViewWithTag(context.getString(R.string.title_parent_alarm_low));
        lowAlarm.setText(orNA(groupData.getLowAlarm()));
        lowAlarm.addTextChangedListener(new ValueTextWatcher(lowAlarm, groupData.getSensorIndex()));

        EditText highAlarm = (BlackBorderEditText) p.findViewWithTag(context.getString(R.string.title_parent_alarm_high));
        highAlarm.setText(orNA(groupData.getHighAlarm()));
        highAlarm.addTextChangedListener(new ValueTextWatcher(highAlarm, groupData.getSensorIndex()));

        EditText lowLowAlarm = (BlackBorderEditText) p.findViewWithTag(context.getString(R.string.title_parent_alarm_low_low));
        lowLowAlarm.setText(orNA(groupData.getLowLowAlarm()));
        lowLowAlarm.addTextChangedListener(new ValueTextWatcher(lowLowAlarm, groupData.getSensorIndex()));

        EditText stelAlarm = (BlackBorderEditText) p.findViewWithTag(context.getString(R.string.title_parent_alarm_stel_limit));
        stelAlarm.setText(orNA(groupData.getStelAlarm()));
        stelAlarm.addTextChangedListener(new ValueTextWatcher(stelAlarm, groupData.getSensorIndex()));

        EditText twaAlarm = (BlackBorderEditText) p.findViewWithTag(context.getString(R.string.title_parent_alarm_twa_limit));
        twaAlarm.setText(orNA(groupData.getTwaAlarm()));
        twaAlarm.addTextChangedListener(new ValueTextWatcher(twaAlarm, groupData.getSensorIndex()));

        ((TextView) p.findViewWithTag(context.getString(R.string.title_parent_sensor_reading))).setText(orNA(groupData.getOverRange()));

        SpinnerEditText calSelector = (SpinnerEditText) p.findViewWithTag(context.getString(R.string.title_parent_cal_gases));
        SpinnerEditText measSelector = (SpinnerEditText) p.findViewWithTag(context.getString(R.string.title_parent_meas_gases));
        ForceDisableCheckBox zeroCalEditor = (ForceDisableCheckBox) p.findViewWithTag(context.getString(R.string.title_parent_zero_cal));

        TextView ratioEditor = (TextView) p.findViewWithTag(context.getString(R.string.title_parent_cf_label));

        if (groupData.getSensorName().equals(GasSensorType.LEL_7.getName())) {
            // Only the first LEL page filled is stored for later updates; updateSpinners then
            // fills both selectors with the current gas names.
            if (calGasSpinner == null || measGasSpinner == null) {
                calGasSpinner = calSelector;
                measGasSpinner = measSelector;
                ratioView = ratioEditor;

                updateSpinners();
            }

            // Selectors and ratio are set from the stored gases: unit 3 is a built-in table gas,
            // unit 4 a custom slot whose settings may be missing, and any other unit leaves the
            // selection blank.
            CalibrationGas calGas = (CalibrationGas) getCommand(CommandCode.CAL_MEAS_GAS_GET,
                    groupData.getSensorIndex());

            double first = 0;
            if (calGas.getFirstUnit() == 3) {
                GasType type = GasType.fromValue(calGas.getFirstValue());
                calSelector.setSelected(type.getGasName());
                first = type.getCF();
            } else if (calGas.getFirstUnit() == 4) {
                CustomGasSettings customGasSettings = (CustomGasSettings) getCommand(CommandCode.CUSTOM_GAS_GET, calGas.getFirstValue());
                if (customGasSettings != null) {
                    calSelector.setSelected(customGasSettings.getGasInfo().getGasName());
                    first = customGasSettings.getGasInfo().getMinRAELEL();
                } else {
                    calSelector.setSelected("");
                }
            } else {
                calSelector.setSelected("");
            }

            // The listener is bound after setSelected, with this page's sensor index, so later
            // picks update this sensor's CalibrationGas.
            calSelector.bindItemSelectListener(calGasListener, groupData.getSensorIndex());
            calSelector.setStrongDisable(true);
            calSelector.setEnabled(enabled);

            double second = 0;
            if (calGas.getSecondUnit() == 3) {
                GasType type = GasType.fromValue(calGas.getSecondValue());
                measSelector.setSelected(type.getGasName());
                second = type.getCF();

            } else if (calGas.getSecondUnit() == 4) {
                CustomGasSettings customGasSettings = (CustomGasSettings) getCommand(CommandCode.CUSTOM_GAS_GET, calGas.getSecondValue());
                if (customGasSettings != null) {
                    measSelector.setSelected(customGasSettings.getGasInfo().getGasName());
                    second = customGasSettings.getGasInfo().getMinRAELEL();
                } else {
                    measSelector.setSelected("");
                }
            } else {
                measSelector.setSelected("");
            }

            // Same second-over-first ratio as updateRatio: factors 0.50 and 1.00 give "2.00", and
            // a zero factor gives "N/A".
            if (first != 0 && second != 0) {
                ratioEditor.setText(String.format(Locale.ENGLISH, "%.02f", (second / first)));
            } else {
                ratioEditor.setText("N/A");
            }

            measSelector.bindItemSelectListener(measGasListener, groupData.getSensorIndex());
            measSelector.setStrongDisable(true);
            measSelector.setEnabled(enabled);

            ratioEditor.setEnabled(true);
        } else {
            // Non-LEL pages leave their gas selectors with strong disable turned off and bind no
            // gas listener.
            calSelector.setStrongDisable(false);
            measSelector.setStrongDisable(false);
            ratioEditor.setEnabled(true);
        }

        // Only O2 pages show the zero-cal command's state and follow the view's enabled flag;
        // other pages show it unchecked.
        if (groupData.getSensorName().equals(GasSensorType.O2_4.getName())) {
            zeroCalEditor.setForceDisable(true);
            zeroCalEditor.setEnabled(enabled);
            zeroCalEditor.setChecked(zeroCalCommand.getEnabled());
        } else {
            zeroCalEditor.setChecked(false);
            zeroCalEditor.setForceDisable(false);
        }
    }

    /**
     * Gives both stored selectors the built-in and custom gas names; selectors not yet stored are
     * skipped.
     */
    public void updateSpinners() {
        List<String> gases = loadGasNames();
        if (calGasSpinner != null) {
            calGasSpinner.setItems(gases);
        }
        if (measGasSpinner != null) {
            measGasSpinner.setItems(gases);
        }
    }

    /**
     * Inflates the arrow bar with the sensor name, unit, dot row and arrows and adds it to this
     * view.
     */
    @Override
    protected void onPreInit() {
        RelativeLayout rl = (RelativeLayout) View.inflate(context, R.layout.arrow_layout, null);
        addView(rl);

        valueText = (ForceEnableTextView) rl.findViewById(R.id.valueText);
        valueText.setForceEnable(true);
        unitText = (ForceEnableTextView) rl.findViewById(R.id.unitText);
        unitText.setForceEnable(true);
        dotIndicator = (LinearLayout) rl.findViewById(R.id.dotParent);
        prevArrow = (ImageView) rl.findViewById(R.id.leftArrow);
        nextArrow = (ImageView) rl.findViewById(R.id.rightArrow);
        prevArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousPage();
            }
        });
        nextArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextPage();
            }
        });
    }

    /**
     * The title colour comes from the row at oldPosition, which must be a valid row index whenever
     * rows is non-empty; the arrows, dots and header then follow the pager's current item.
     */
    @Override
    protected void onPageChanged(int oldPosition) {
        if (rows.size() > 0) {

            if (rows.get(oldPosition).getSensorName().equals(GasSensorType.O2_4.getName())) {
                lastRawTitle.setTextColor(context.getResources().getColor(R.color.colorTextFrmLight));
            } else {
                lastRawTitle.setTextColor(context.getResources().getColor(R.color.colorTextWhiteishLight));
            }
        }
        updateArrowVisibility();
        updateDotIndicator(viewPager.getCurrentItem());
        updateHeaderText(viewPager.getCurrentItem());
    }

    /**
     * Keeps the subtitles' unit name in step with the new page.
     */
    @Override
    protected void updatePageIndex(int newPageIndex) {
        super.updatePageIndex(newPageIndex);

        // newPageIndex must be a valid row. unitName becomes the measure-unit name of that page's
        // sensor.
        byte sensorIndex = rows.get(newPageIndex).getSensorIndex();

        // unitNamesByIndex is filled in refresh from the same readings as rows, so each row's
        // sensor index has an entry.
        unitName = unitNamesByIndex.get((int) sensorIndex);
        updateSubtitles();
    }

    /**
     * Sends each edit of a page field to the validator for that field, chosen by the field's tag.
     */
    public class ValueTextWatcher implements TextWatcher {
        private EditText editor;
        private int sensorIndex;

        public ValueTextWatcher(EditText editor, int sensorIndex) {
            this.editor = editor;
            this.sensorIndex = sensorIndex;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // "N/A" is the value set for missing data, so it clears the error without validating
            // or writing anything.
            if (s.toString().equals("N/A")) {
                editor.setError(null);
                return;
            }

            // Tags are the unformatted title strings set in createPageLayout, so each comparison
            // here must use the same resource without a unit-name argument.
            String tag = (String) editor.getTag();

            if (tag.equals(context.getString(R.string.title_parent_cal_interval))) {
                applyCalInterval(editor, sensorIndex);
            } else if (tag.equals(context.getString(R.string.title_parent_bump_interval))) {
                applyBumpInterval(editor, sensorIndex);
            } else if (tag.equals(context.getString(R.string.title_parent_span_value))) {
                checkSpanLimit(editor, sensorIndex);
            } else if (tag.equals(context.getString(R.string.title_parent_span_value2))) {
                checkSpan2Limit(editor, sensorIndex);
            } else if (tag.equals(context.getString(R.string.title_parent_alarm_low))) {
                checkLowLimit(editor, sensorIndex);
            } else if (tag.equals(context.getString(R.string.title_parent_alarm_high))) {
                checkHighLimit(editor, sensorIndex);
            } else if (tag.equals(context.getString(R.string.title_parent_alarm_low_low))) {
                checkLowLowLimit(editor, sensorIndex);
            } else if (tag.equals(context.getString(R.string.title_parent_alarm_stel_limit))) {
                checkStelLimit(editor, sensorIndex);
            } else if (tag.equals(context.getString(R.string.title_parent_alarm_twa_limit))) {
                checkTwaLimit(editor, sensorIndex);
            }

        }
    }
}
