/*
 * Shows the device's gas sensors as a paged table, one vertical page per sensor reading that is
 * not a physical sensor, with rows for serial, dates, intervals, span and alarm limits, full
 * scale, two option checkboxes, calibration and measurement gas spinners and a conversion factor.
 * Data flows from the controller's BLE device. The constructor indexes the sensor parameter
 * commands, refresh turns readings and commands into SensorDetailInfo rows sorted by sensor index,
 * and the SensorTableBaseView hooks build, fill and finish each page. Edits flow back through text
 * watchers, checkbox listeners and spinner listeners, which validate input and write into command
 * objects fetched from the dispatcher. The spinner and ratio fields plus gasNames are shared
 * across pages, so refreshGasOptions and refreshRatio repoint or rebuild them per sensor.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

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
import com.honeywell.his.ha.dc.app.setup.manager.arearae.DefaultAreaRAEGasManager;
import com.honeywell.his.ha.dc.app.setup.view.microrae.BlackBorderEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.DimensionCache;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ForceDisableCheckBox;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ForceEnableTextView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorDetailInfo;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorTableBaseView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SpinnerEditText;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ConfigTaskBase;
import com.honeywell.his.ha.dc.c.c.d.j.measure.Unit2;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.ha.dc.command2.GasSensor;
import com.honeywell.his.ha.dc.protocol.command.Threshold;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AreaRAEGasSensorTableView extends SensorTableBaseView<SensorDetailInfo> implements Refreshable {

    /**
     * Controller whose BLE device supplies the sensor readings and the enabled command items.
     */
    private DeviceConfigController device;
    /**
     * Produces command objects by command index plus sensor index or value bytes. Every value this
     * table reads or writes goes through an object it returns.
     */
    private ConfigTaskBase dispatcher;
    /**
     * Shared manager instance, queried for built-in gas names, gas counts, gas lookups and whether
     * a secondary gas is required.
     */
    private final DefaultAreaRAEGasManager gasManager;
    /**
     * Sensor parameter commands keyed by format index, filled once in the constructor. refresh
     * reads each listed sensor's span, alarm and over-range values from here by sensor index.
     */
    private Map<Integer, DeviceSettings.SensorParaCommand> sensorParams = new HashMap<>();

    /**
     * Holds one indicator dot per row in sensorRows. The dot at the current page position is drawn
     * active.
     */
    private LinearLayout pageDots;

    /**
     * Navigation arrows. updateNavArrows hides them at the ends of the pager.
     */
    private ImageView prevArrow;
    private ImageView nextArrow;
    /**
     * Header text views for the current page: the sensor name and its unit in parentheses.
     */
    private ForceEnableTextView nameView;
    private ForceEnableTextView detailView;

    /**
     * Unit text put into the unit-bearing row titles. While it is empty, buildHeaderTitles uses
     * the unitless titles instead.
     */
    private String titleUnit = "";
    /**
     * Display unit name per sensor index, rebuilt by refresh and read by updatePageIndex to choose
     * titleUnit.
     */
    private Map<Integer, String> unitNameByIndex = new HashMap<>();
    /**
     * One row per listed sensor, sorted by sensor index. A row's position here is its page
     * position, dot position and header position.
     */
    private List<SensorDetailInfo> sensorRows = new ArrayList<>();

    /**
     * These point at the views of the enabled page most recently filled or refreshed. They
     * stay null until such a page exists.
     */
    private SpinnerEditText primaryGasSpinner;
    private SpinnerEditText secondaryGasSpinner;
    private TextView ratioView;
    /**
     * Enabled pages keyed by sensor index.
     */
    private Map<Integer, LinearLayout> gasPages = new HashMap<>();

    /**
     * Names of the occupied custom gas slots, rebuilt by loadCustomGasNames.
     */
    private List<String> customGasNames = new ArrayList<>();
    /**
     * Slot number of each entry in customGasNames, in the same order.
     */
    private List<Integer> customGasSlots = new ArrayList<>();
    /**
     * Combined option list handed to the spinners: built-in names first, then custom names.
     * refreshGasOptions clears and refills it for each sensor.
     */
    private List<String> gasNames = new ArrayList<>();
    /**
     * Built-in gas names for the measurement type last loaded. If refreshGasOptions gets no
     * command, the previous list is kept.
     */
    private List<String> areaGasNames = new ArrayList<>();

    /**
     * Spinner positions list the built-in gases for the current measurement type first, then the
     * custom gases. A position at or past the built-in count selects the custom slot listed at
     * (position minus that count) as target kind 1. An earlier position selects built-in gas
     * (position) as kind 0. With 12 built-in names, position 14 becomes the third listed slot.
     */
    private SpinnerEditText.ItemSelectListener primaryListener = new SpinnerEditText.ItemSelectListener() {
        @Override
        public void onItemChosen(int index, int sensorIndex) {
            // The command is fetched for the sensor whose spinner fired, not for the page the
            // shared fields point at. The offset is the number of built-in names for that sensor's
            // current measurement type.
            DeviceSettings.CalMeasGasCommand cmd = (DeviceSettings.CalMeasGasCommand)getCommand(CommandType.CAL_MEAS_GAS_GET,sensorIndex);
            int offset = gasManager.getGasNames(cmd.getCurrentValue()).size();
            if (index >= offset) {
                // The slot number is stored, not the spinner position. With slots [0, 3, 5] and 12
                // built-in names, position 13 stores slot 3 as kind 1.
                cmd.setTarget(1, (short)(int)customGasSlots.get(index - offset));
            } else {
                cmd.setTarget(0, (short)index);
            }
            // Re-reads the command just changed, so both spinners and the factor on that sensor's
            // page show the stored selection.
            refreshRatio(sensorIndex);
        }
    };
    /**
     * Uses the same position mapping as primaryListener, but writes the limit (measurement) half
     * of the command instead of the target half.
     */
    private SpinnerEditText.ItemSelectListener secondaryListener = new SpinnerEditText.ItemSelectListener() {
        @Override
        public void onItemChosen(int index, int sensorIndex) {
            DeviceSettings.CalMeasGasCommand cmd = (DeviceSettings.CalMeasGasCommand)getCommand(CommandType.CAL_MEAS_GAS_GET,sensorIndex);
            int offset = gasManager.getGasNames(cmd.getCurrentValue()).size();
            if (index >= offset) {
                cmd.setLimit(1, (short)(int)customGasSlots.get(index - offset));
            } else {
                cmd.setLimit(0, (short)index);
            }
            refreshRatio(sensorIndex);
        }
    };

    /**
     * Builds the table for the controller's device. The enabled flag goes to the base view and is
     * later applied to each editable field.
     */
    public AreaRAEGasSensorTableView(Context context, DeviceConfigController controller, int color, boolean enabled) {
        super(context, color, false, enabled);
        device = controller;
        dispatcher = controller.getBleDevice();
        // Parameter commands must be indexed before reloadData, because refresh looks up each
        // sensor's values in sensorParams.
        List<AbstractCalCommand> commandList = device.getBleDevice().collectEnabledItems();
        for (int i = 0; i < commandList.size(); i++) {
            AbstractCalCommand item = commandList.get(i);
            if (item instanceof DeviceSettings.SensorParaCommand) {
                DeviceSettings.SensorParaCommand cmd = (DeviceSettings.SensorParaCommand)item;
                sensorParams.put(cmd.getFormat().getIndex(), cmd);
            }
        }
        // gasManager must be set before reloadData runs refresh and the page code that queries it.
        gasManager = DefaultAreaRAEGasManager.getInstance();
        // titleUnit is still empty here, so the first titles are the unitless variants.
        refreshHeader();

        reloadData();

        //empty row
        TextView empty = new TextView(context);
        // Adds a blank trailing row one rowHeight tall below the pager content.
        addView(empty, LayoutParams.MATCH_PARENT, rowHeight);
        // The base header is hidden; the gas name header inflated in onPreInit takes its place.
        headerLayout.setVisibility(GONE);
    }

    /**
     * Orders rows by ascending sensor index, so page order follows sensor index whatever order the
     * readings map returns.
     */
    private Comparator<SensorDetailInfo> rowComparator = new Comparator<SensorDetailInfo>() {
        @Override
        public int compare(SensorDetailInfo o1, SensorDetailInfo o2) {
            return o1.getSensorIndex() - o2.getSensorIndex();
        }
    };


    /**
     * The tag is the resolved title string, which fillPageLayout passes to findViewWithTag to find
     * this checkbox. The left margin is applied as left padding.
     */
    private ForceDisableCheckBox createCheckBox(int textId, int leftMargin) {
        ForceDisableCheckBox checkBox = new ForceDisableCheckBox(context);
        checkBox.setPadding(leftMargin,0,0,0);
        checkBox.setTag(context.getString(textId));
        return checkBox;
    }

    /**
     * Each dot is a square a quarter of rowHeight, e.g. rowHeight 80 gives 20 by 20 px, with
     * margin_large on every side. The view is added first because addView supplies the
     * LinearLayout params that are then resized.
     */
    private ImageView addIndicatorDot(int resId, LinearLayout parent) {
        int size = rowHeight/4;
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.margin_large);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(resId);
        parent.addView(imageView);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        layoutParams.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    private void refreshIndicators()
    {
        // The dots are rebuilt only when their count differs from the row count. Otherwise the
        // existing dots stay, and updatePageDots sets which one is active.
        if (pageDots.getChildCount() != sensorRows.size())
        {
            pageDots.removeAllViews();
            for (int i = 0; i < sensorRows.size(); i++)
            {
                if (i == 0)
                {
                    addIndicatorDot(R.drawable.dot_active, pageDots);
                }
                else
                {
                    addIndicatorDot(R.drawable.dot_inactive, pageDots);
                }
            }
        }
    }

    /**
     * The label's tag is its title string. fillPageLayout later finds the label by that tag and
     * writes the value into it, so the label shows a value, not its title.
     */
    private TextView createLabel(int textId, int leftMargin, int textSize)
    {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setPadding(leftMargin,0,0,0);
        label.setTextSize(textSize);
        label.setTag(context.getString(textId));
        return label;
    }

    /**
     * Wrapper kept so the constructor's steps read in order: titles first, then data.
     */
    private void refreshHeader()
    {
        buildHeaderTitles();
    }

    /**
     * Loads all rows through refresh.
     */
    private void reloadData()
    {
        refresh();
    }

    /**
     * Accepts whole days from 0 to 365 and writes them to the bump interval command, clearing the
     * error. "30" stores 30. "400" is out of range, and "40000" overflows Short.valueOf and is
     * caught. Empty, out-of-range and unparsable text all set the bump error and leave the command
     * unchanged.
     */
    private void applyBumpInterval(EditText editText, int sensorIndex)
    {
        DeviceSettings.SensorBumpIntervalCommand cmd = (DeviceSettings.SensorBumpIntervalCommand)getCommand(CommandType.SENSOR_BUMP_INTERVAL_GET,sensorIndex);
        String strInterval = editText.getText().toString();
        if (StringUtil.isEmpty(strInterval))
        {
            editText.setError(getContext().getString(R.string.error_bump_test_invalid));
        }
        else
        {
            try
            {
                // Short.valueOf rejects decimals and anything beyond the short range with
                // NumberFormatException, which the catch turns into the same error.
                Short interval = Short.valueOf(strInterval);
                if (interval < 0 || interval > 365)
                {
                    editText.setError(getContext().getString(R.string.error_bump_test_invalid));
                }
                else
                {
                    cmd.setValue(interval);
                    editText.setError(null);
                }

            }
            catch(NumberFormatException ex)
            {
                editText.setError(getContext().getString(R.string.error_bump_test_invalid));
            }
        }
    }

    /**
     * Same rules as applyBumpInterval, 0 to 365 whole days, but for the calibration interval
     * command and with its own error text.
     */
    private void applyCalibrationInterval (EditText editText, int sensorIndex)
    {
        DeviceSettings.SensorCalibrationIntervalCommand cmd = (DeviceSettings.SensorCalibrationIntervalCommand)getCommand(CommandType.SENSOR_CALIBRATION_INTERVAL_GET,sensorIndex);
        String strInterval = editText.getText().toString();
        if (StringUtil.isEmpty(strInterval))
        {
            editText.setError(getContext().getString(R.string.error_calibration_interval_invalid));
        }
        else
        {
            try
            {
                Short interval = Short.valueOf(strInterval);
                if (interval < 0 || interval > 365)
                {
                    editText.setError(getContext().getString(R.string.error_calibration_interval_invalid));
                }
                else
                {
                    cmd.setValue(interval);
                    editText.setError(null);
                }

            }
            catch(NumberFormatException ex)
            {
                editText.setError(getContext().getString(R.string.error_calibration_interval_invalid));
            }
        }
    }
    /**
     * The high, low, STEL, span, span2 and TWA helpers pass only the parameter selector; all range
     * checks live in applyLimitValue.
     */
    private void applyHighLimit(EditText editText, int sensorIndex)
    {
        applyLimitValue(editText, sensorIndex, com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.High);
    }

    /**
     * Text "N/A" marks a field with no device value, so force-disable is turned off and any error
     * is cleared. Any other text turns force-disable on and applies the table's enabled flag.
     */
    private void updateForceDisable(BlackBorderEditText editText)
    {
        String text = editText.getText().toString();
        if (text.equals("N/A"))
        {
            editText.setForceDisable(false);
            editText.setError(null);
        }
        else
        {
            editText.setForceDisable(true);
            editText.setEnabled(enabled);
        }
    }

    private void applyLowLimit(EditText editText, int sensorIndex)
    {
        applyLimitValue(editText, sensorIndex, com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Low);
    }
    private void applySTELLimit(EditText editText, int sensorIndex)
    {
        applyLimitValue(editText, sensorIndex, com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.STEL);
    }

    /**
     * Validates one limit field against the sensor's full scale, which is the over-range
     * parameter. If the sensor has no full scale, nothing is checked or written. A valid value is
     * written to the parameter bit of the given selector and clears the error. An invalid one sets
     * an error and writes nothing. Unparsable text is ignored without touching the error.
     */
    private void applyLimitValue(EditText editText, int sensorIndex, com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo format)
    {
        DeviceSettings.SensorParaCommand cmd = (DeviceSettings.SensorParaCommand)getCommand(CommandType.SENSOR_PARA_GET, sensorIndex);
        Float fullScale = cmd.getValue(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.OverRange.getBit());
        if (fullScale == null)
        {
            return;
        }
        // The sensor's reading supplies its id, which picks the GasSensor entry and its threshold
        // table.
        SensorInfo sensor = device.getBleDevice().getSensorReadings().get(sensorIndex);
        GasSensor sensorEnum = GasSensor.fromPRGValue(sensor.getId());
        String strValue = editText.getText().toString();
        try
        {
            float low, high;
            Float value;
            if (StringUtil.isEmpty(strValue))
            {
                // Empty text becomes -1, which fails the lower bound in both branches, so an empty
                // field always shows the range error.
                value = -1.0f;
            }
            else
            {
                value = Float.valueOf(strValue);
            }

            if (sensorEnum.hasThreshold() && fullScale != null)
            {
                Threshold threshold = sensorEnum.getThreshold();
                if (format == com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Span) {
                    low = fullScale * threshold.getSpanLowerLimitPercentOfRange();
                } else {
                    low = 0;
                }
                if (format == com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Span) {
                    high = threshold.getSpanHigherLimit() < fullScale ? threshold.getSpanHigherLimit():fullScale.floatValue();
                } else {
                    high = threshold.getAlarmMax() < fullScale ? threshold.getAlarmMax():fullScale.floatValue();
                }

                boolean isO2Value = GasSensor.isO2Value((short) sensor.getId());

                // Besides the range, zero is rejected here, and so is exactly 20.9 for an oxygen
                // sensor.
                if ((value == 0) || (value < low) || (value > high) || (isO2Value && value == 20.9f))
                {
                    // Message bounds come from low and high. Low and High get their own suffix;
                    // for other selectors on an oxygen sensor the 20.9 exclusion note is added
                    // instead.
                    String text = getContext().getString(R.string.error_range_valid, sensorEnum.getName(), String.valueOf(low), String.valueOf(high), "");
                    if (format == com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Low) {
                        text += getContext().getString(R.string.error_range_low);
                    } else if (format == com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.High) {
                        text += getContext().getString(R.string.error_range_high);
                    } else if (isO2Value) {
                        text += getContext().getString(R.string.error_range_exclude_20_9);
                    }
                    editText.setError(text);
                }
                else
                {
                    editText.setError(null);
                    cmd.setValue(format.getBit(), value);
                }
            }
            else if ((value < 0) || (value > fullScale))
            {
                String text = getContext().getString(R.string.error_range_valid, sensorEnum.getName(), String.valueOf(0), String.valueOf(fullScale), "");
                if (format == com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Low) {
                    text += getContext().getString(R.string.error_range_low);
                } else if (format == com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.High) {
                    text += getContext().getString(R.string.error_range_high);
                }
                editText.setError(text);
            }
            else
            {
                editText.setError(null);
                cmd.setValue(format.getBit(), value);
            }
        }
        catch(NumberFormatException ex)
        {
        }
    }

    private void applySpanLimit(EditText editText, int sensorIndex)
    {
        applyLimitValue(editText, sensorIndex, com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Span);
    }
    private void applySpan2Limit(EditText editText, int sensorIndex)
    {
        applyLimitValue(editText, sensorIndex, com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Span2);
    }
    private void applyTWALimit(EditText editText, int sensorIndex)
    {
        applyLimitValue(editText, sensorIndex, com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.TWA);
    }

    /**
     * Called with the high alarm field first and the low alarm field second. It acts only when
     * both parse and low is not below high: high 10 and low 15 flag both fields. Any parse failure
     * or other exception leaves both fields as they were.
     */
    private void validateSpanPair(EditText high, EditText low, int sensorIndex)
    {
        try
        {
            String highStr = high.getText().toString();
            String lowStr = low.getText().toString();
            float highValue = Float.parseFloat(highStr);
            float lowValue = Float.parseFloat(lowStr);
            if (!(lowValue >= highValue))
            {
                return;
            }

            SensorInfo sensor = device.getBleDevice().getSensorReadings().get(sensorIndex);
            GasSensor sensorEnum = GasSensor.fromPRGValue(sensor.getId());

            String highError, lowError;
            if (sensorEnum.hasThreshold())
            {
                DeviceSettings.SensorParaCommand cmd = (DeviceSettings.SensorParaCommand)getCommand(CommandType.SENSOR_PARA_GET, sensorIndex);
                Float fullScale = cmd.getValue(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.OverRange.getBit());
                if (fullScale == null)
                {
                    return;
                }
                Threshold threshold = sensorEnum.getThreshold();
                // The upper bound in both messages is the smaller of the span higher limit and
                // full scale, and the lower bound is fixed at 0.
                float maxLimit = threshold.getSpanHigherLimit() < fullScale  ? threshold.getSpanHigherLimit():fullScale.floatValue();
                highError = getContext().getString(R.string.error_range_valid, sensorEnum.getName(), String.valueOf(0f), String.valueOf(maxLimit), getContext().getString(R.string.error_range_high));
                lowError = getContext().getString(R.string.error_range_valid, sensorEnum.getName(), String.valueOf(0f), String.valueOf(maxLimit), getContext().getString(R.string.error_range_low));
            }
            else
            {
                // Sensors without a threshold table get fixed messages without numbers.
                highError = getContext().getString(R.string.warning_range_max);
                lowError = getContext().getString(R.string.error_span_max);
            }
            high.setError(highError);
            low.setError(lowError);
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Fetches items keyed by two value bytes, such as the cross-calibration item, instead of by
     * sensor index.
     */
    private AbstractCalCommand createItemWithValues(CommandType type, byte v1, byte v2)
    {
        return dispatcher.createItemWithValues(type.getCmdIndex(), v1, v2);
    }

    private AbstractCalCommand getCommand(CommandType type, int sensorIndex)
    {
        // The index is narrowed to a byte, so values above 127 wrap: 200 becomes -56. This also
        // serves custom gas slots, where the index is a slot number from 0 to 7.
        return dispatcher.createItem(type.getCmdIndex(), (byte)sensorIndex);
    }

    /**
     * Keeps the manager's order, so a name's position matches the built-in gas number that the
     * spinner listeners store. A null list gives an empty list.
     */
    private List<String> toNameList(List<DefaultAreaRAEGasManager.AreaRAEGasInfo> gasList) {

        List<String> names = new ArrayList<>();

        if (gasList != null) {
            for (int i = 0; i < gasList.size(); i++) {
                names.add(gasList.get(i).getName());
            }
        }
        return names;
    }

    /**
     * Row titles in the order createPageLayout builds the page rows, and the two lists must stay
     * in step one to one. There are 17 titles: five fixed, seven that carry the unit when
     * titleUnit is set, and five fixed.
     */
    private void buildHeaderTitles() {

        // 1. List all the titles
        List<String> titleItems = new ArrayList<>();

        // 2 No need to change with units
        titleItems.add(context.getString(R.string.detector_serial));
        titleItems.add(context.getString(R.string.gas_tube_calibration_date));
        titleItems.add(context.getString(R.string.calibrationIntervalDays));
        titleItems.add(context.getString(R.string.last_bump_test_date));
        titleItems.add(context.getString(R.string.bumpIntervalDays));

        // 3 Placeholder for units
        if (!StringUtil.isEmpty(titleUnit)) {
            titleItems.add(context.getString(R.string.areaRaeOptimizedSpanUnits, titleUnit));
            titleItems.add(context.getString(R.string.areaRaeOptimizedSpan2Units, titleUnit));
            titleItems.add(context.getString(R.string.lowAlarmAlarmUnits, titleUnit));
            titleItems.add(context.getString(R.string.highAlarmAlarmUnits, titleUnit));
            titleItems.add(context.getString(R.string.areaRaeStelAlarmUnits, titleUnit));
            titleItems.add(context.getString(R.string.areaRae_twa_short_title_units, titleUnit));
            titleItems.add(context.getString(R.string.detector_full_scale_units,titleUnit));
        } else {
            titleItems.add(context.getString(R.string.areaRaeOptimizedSpan));
            titleItems.add(context.getString(R.string.areaRaeOptimizedSpan2));
            titleItems.add(context.getString(R.string.lowAlarmAlarm));
            titleItems.add(context.getString(R.string.highAlarmAlarm));
            titleItems.add(context.getString(R.string.areaRaeStelAlarm));
            titleItems.add(context.getString(R.string.areaRae_twa_short_title));
            titleItems.add(context.getString(R.string.detector_full_scale));
        }

        // 4 No need to change with units
        titleItems.add(context.getString(R.string.areaRaeHFWorkAround));
        titleItems.add(context.getString(R.string.areaRaePID3PointCal));
        titleItems.add(context.getString(R.string.calibration_gas));
        titleItems.add(context.getString(R.string.areaRaeMeasureGas));
        titleItems.add(context.getString(R.string.areaRaeConversionFactor));

        // 5 Set titles and set the height of the value
        setRawTitles(titleItems);
        // Sizes the pager to hold every title row: rowHeight 60 and 17 titles give 60 * 17 + 1 =
        // 1021 px.
        ViewGroup.LayoutParams params = this.viewPager.getLayoutParams();
        params.height = rowHeight * titleItems.size() + 1;

        setSubTitleText(context.getString(R.string.gas_sensor_settings));
    }

    /**
     * Re-reads the calibration/measurement gas command for the sensor and pushes it into the
     * spinners of that sensor's page. It then recomputes the conversion factor
     * shown beside them.
     */
    private void refreshRatio(int index)
    {
        // When this sensor has a page, the shared spinner and ratio fields are repointed to that
        // page's views. Otherwise they keep pointing at the last page used.
        LinearLayout page = gasPages.get(index);
        if (page != null)
        {
            primaryGasSpinner = page.findViewWithTag(context.getString(R.string.calibration_gas));
            secondaryGasSpinner = page.findViewWithTag(context.getString(R.string.areaRaeMeasureGas));
            ratioView = page.findViewWithTag(context.getString(R.string.areaRaeConversionFactor));
        }
        // With no page for this index and none used before, there is nothing to update.
        if (ratioView == null)
        {
            return;
        }
        DeviceSettings.CalMeasGasCommand cmd = (DeviceSettings.CalMeasGasCommand) getCommand(CommandType.CAL_MEAS_GAS_GET, index);
        byte type = cmd.getCurrentValue();
        byte standardType = cmd.getTargetByte();
        byte limitType = cmd.getLimitByte();
        short standardValue = cmd.getTargetShort();
        short limitValue = cmd.getLimitShort();
        // This count and the listeners' getGasNames size must agree for the same type, or a
        // position written by a listener reads back as a different spinner entry.
        int currentStartIndex = gasManager.getGasCount(type);
        double refCF, limitCF;
        int spinnerIndex = 0;
        refCF = 0d;
        // For a built-in gas, the spinner position is the gas number itself. For a custom gas, it
        // is the built-in count plus the slot's position in customGasSlots. An empty slot leaves
        // refCF at 0, which later shows "N/A".
        if (cmd.isAtTarget())
        {
            DefaultAreaRAEGasManager.AreaRAEGasInfo info = gasManager.getGas(standardType, standardValue);
            refCF = info.getCf();
            // A built-in gas's spinner position equals its gas number.
            spinnerIndex = standardValue;
            primaryGasSpinner.setSelected(spinnerIndex);
        }
        else
        {
            DeviceSettings.CustomGasCommand customGas = (DeviceSettings.CustomGasCommand)getCommand(CommandType.CUSTOM_GAS_GET, standardValue);
            if (customGas != null)
            {
                refCF = customGas.getGasCalibration().getCfLelAgain();
                // A slot missing from customGasSlots makes indexOf return -1, giving the position
                // just before the first custom entry.
                spinnerIndex = currentStartIndex + customGasSlots.indexOf((int) standardValue);
                primaryGasSpinner.setSelected(spinnerIndex);
            }
        }
        limitCF = 0d;
        // The manager decides from the measurement type and the target gas whether a separate
        // measurement gas applies.
        boolean required = gasManager.isSecondaryRequired(type, standardType, standardValue);
        if (required)
        {
            if (cmd.isAtLimit())
            {
                DefaultAreaRAEGasManager.AreaRAEGasInfo info = gasManager.getGas(limitType, limitValue);
                limitCF = info.getCf();
                spinnerIndex = limitValue;
                secondaryGasSpinner.setSelected(spinnerIndex);
            }
            else
            {
                DeviceSettings.CustomGasCommand customGas = (DeviceSettings.CustomGasCommand)getCommand(CommandType.CUSTOM_GAS_GET, limitValue);
                if (customGas != null)
                {
                    limitCF = customGas.getGasCalibration().getCfLelAgain();
                    spinnerIndex = currentStartIndex + customGasSlots.indexOf((int) limitValue);
                    secondaryGasSpinner.setSelected(spinnerIndex);
                }
            }
            if (refCF != 0 && limitCF != 0)
            {
                // The factor is the measurement gas CF over the calibration gas CF: 1.5 / 0.6
                // shows "2.50". Locale.ENGLISH keeps the decimal point a dot on every device
                // locale.
                double value = limitCF / refCF;
                ratioView.setText(String.format(Locale.ENGLISH, "%.02f", value));
            }
            else
            {
                ratioView.setText("N/A");
            }
            // The measurement spinner is strong-disabled and takes the table's enabled flag while
            // a secondary gas applies.
            secondaryGasSpinner.setStrongDisable(true);
            secondaryGasSpinner.setEnabled(enabled);
        }
        else
        {
            // Without a secondary gas, the measurement spinner mirrors the calibration selection:
            // the primary's position, or 0 if its custom slot was empty. The factor is shown as
            // 1.00.
            secondaryGasSpinner.setSelected(spinnerIndex);
            secondaryGasSpinner.setStrongDisable(false);
            secondaryGasSpinner.setEnabled(enabled);
            ratioView.setText("1.00");
        }
    }

    /**
     * Marks only the dot at the given position as active.
     */
    private void updatePageDots(int page) {
        // Highlight the dot of the current page
        for (int i = 0; i < this.pageDots.getChildCount(); ++i) {
            ImageView img = (ImageView) this.pageDots.getChildAt(i);
            if (i == page) {
                img.setImageResource(R.drawable.dot_active);
            } else {
                img.setImageResource(R.drawable.dot_inactive);
            }
        }
    }

    /**
     * One page or none shows no arrows. The first page shows only the next arrow, the last page
     * only the previous arrow, and middle pages show both.
     */
    private void updateNavArrows() {
        if (this.adapter.getCount() <= 1) {
            this.prevArrow.setVisibility(INVISIBLE);
            this.nextArrow.setVisibility(INVISIBLE);
        } else {
            if (this.viewPager.getCurrentItem() == 0) {
                this.prevArrow.setVisibility(INVISIBLE);
                this.nextArrow.setVisibility(VISIBLE);
            } else if (this.viewPager.getCurrentItem() == this.adapter.getCount() - 1) {
                this.prevArrow.setVisibility(VISIBLE);
                this.nextArrow.setVisibility(INVISIBLE);
            } else {
                this.prevArrow.setVisibility(VISIBLE);
                this.nextArrow.setVisibility(VISIBLE);
            }
        }

    }

    /**
     * Shows the row's name and its unit wrapped in parentheses, e.g. "ppm" becomes "(ppm)". An
     * empty unit shows nothing, and a position past the last row clears both texts.
     */
    private void updateRowHeader(int index) {
        if (sensorRows.size() > index) {
            SensorDetailInfo info = sensorRows.get(index);
            nameView.setText(info.getSensorName());
            String unit = info.getSensorUnit();
            if (!StringUtil.isEmpty(unit)) {
                unit = "(" + unit + ")";
            } else {
                unit = "";
            }
            detailView.setText(unit);
        } else {
            nameView.setText("");
            detailView.setText("");
        }

    }

    /**
     * Probes custom slots 0 through 7 and skips empty ones, so names and slot numbers stay paired
     * by position. Returns the field list itself, which the next call clears.
     */
    public List<String> loadCustomGasNames() {
        customGasNames.clear();
        customGasSlots.clear();

        for (int i = 0; i < 8; i++) {
            DeviceSettings.CustomGasCommand customGas = (DeviceSettings.CustomGasCommand) getCommand(CommandType.CUSTOM_GAS_GET, i);
            if (customGas != null) {
                customGasNames.add(customGas.getGasCalibration().getGasName());
                customGasSlots.add(i);
            }
        }
        return customGasNames;
    }

    @Override
    protected LinearLayout createPageLayout(SensorDetailInfo info) {
        LinearLayout pageView = new LinearLayout(context);
        int labelPadding = context.getResources().getDimensionPixelOffset(R.dimen.area_rae_page_label_padding);
        int fontSize = DimensionCache.getSpacing();
        pageView.setOrientation(LinearLayout.VERTICAL);
        // Single-row views are rowHeight minus twice the inset, and the inset margins above and
        // below bring each row back to rowHeight. dropParams gives half-width cells for the
        // interval rows.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutWidth, rowHeight - this.verticalInset * 2);
        params.gravity = Gravity.LEFT;
        LinearLayout.LayoutParams dropParams = new LinearLayout.LayoutParams(layoutWidth / 2, rowHeight - this.verticalInset * 2);
        // The margins go only on params, since dropParams was created separately before this call.
        params.setMargins(fieldMargin, verticalInset, 0, verticalInset);
        pageView.addView(createLabel(R.string.detector_serial, labelPadding, fontSize), params);
        pageView.addView(createLabel(R.string.gas_tube_calibration_date, labelPadding, fontSize), params);

        // The interval row puts an edit field and a "days" label side by side. Its own params are
        // a full rowHeight with no margins.
        LinearLayout intervalLayout = new LinearLayout(context);
        intervalLayout.setOrientation(LinearLayout.HORIZONTAL);
        intervalLayout.setPadding(labelPadding, 0, 0, 0);
        LinearLayout.LayoutParams intervalParams = new LinearLayout.LayoutParams(layoutWidth, rowHeight);
        EditText intervalValue = new BlackBorderEditText(context);
        intervalValue.setTag(context.getString(R.string.calibrationIntervalDays));
        intervalLayout.addView(intervalValue, dropParams);
        ForceEnableTextView calDaysText = new ForceEnableTextView(context);
        calDaysText.setForceEnable(false);
        calDaysText.setPadding(labelPadding,0,0,0);
        calDaysText.setText(context.getString(R.string.days));
        intervalLayout.addView(calDaysText, dropParams);
        pageView.addView(intervalLayout, intervalParams);

        pageView.addView(createLabel(R.string.last_bump_test_date, labelPadding, fontSize), params);

        LinearLayout bumpLayout = new LinearLayout(context);
        bumpLayout.setOrientation(LinearLayout.HORIZONTAL);
        bumpLayout.setPadding(labelPadding, 0, 0, 0);
        LinearLayout.LayoutParams bumpParams = new LinearLayout.LayoutParams(layoutWidth, rowHeight);
        EditText bumpValue = new BlackBorderEditText(context);
        bumpValue.setTag(context.getString(R.string.bumpIntervalDays));
        bumpLayout.addView(bumpValue, dropParams);
        ForceEnableTextView bumpDaysText = new ForceEnableTextView(context);
        bumpDaysText.setForceEnable(false);
        bumpDaysText.setPadding(labelPadding, 0, 0, 0);
        bumpDaysText.setText(context.getString(R.string.days));
        bumpLayout.addView(bumpDaysText, dropParams);
        pageView.addView(bumpLayout, bumpParams);

        EditText span = new BlackBorderEditText(context);
        // Tags use the raw unit title resources, so they match whatever titleUnit currently is.
        span.setTag(context.getString(R.string.areaRaeOptimizedSpanUnits));
        pageView.addView(span, params);
        EditText span2 = new BlackBorderEditText(context);
        span2.setTag(context.getString(R.string.areaRaeOptimizedSpan2Units));
        pageView.addView(span2, params);
        EditText lowAlarm = new BlackBorderEditText(context);
        lowAlarm.setTag(context.getString(R.string.lowAlarmAlarmUnits));
        pageView.addView(lowAlarm, params);
        EditText highAlarm = new BlackBorderEditText(context);
        highAlarm.setTag(context.getString(R.string.highAlarmAlarmUnits));
        pageView.addView(highAlarm, params);
        EditText stelAlarm = new BlackBorderEditText(context);
        stelAlarm.setTag(context.getString(R.string.areaRaeStelAlarmUnits));
        pageView.addView(stelAlarm, params);
        EditText twaAlarm = new BlackBorderEditText(context);
        twaAlarm.setTag(context.getString(R.string.areaRae_twa_short_title_units));
        pageView.addView(twaAlarm, params);
        pageView.addView(createLabel(R.string.detector_full_scale_units, labelPadding, fontSize), params);

        TextView sensorType = createLabel(R.string.area_rae_sensor_type, labelPadding, fontSize);
        pageView.addView(sensorType, params);
        // The sensor type label stays on the page so fillPageLayout can still write it, but it
        // takes no space.
        sensorType.setVisibility(GONE);
        pageView.addView(createCheckBox(R.string.areaRaeHFWorkAround, labelPadding), params);
        pageView.addView(createCheckBox(R.string.areaRaePID3PointCal, labelPadding), params);
        // The spinners start with the row's own gas lists. For enabled sensors, refreshGasOptions
        // then replaces the items.
        SpinnerEditText calibrationGas = new SpinnerEditText(context, info.getCalibrationGases());
        calibrationGas.setTag(context.getString(R.string.calibration_gas));
        // The container and its inner edit text share a tag. findViewWithTag checks a view before
        // its children, so lookups return the SpinnerEditText itself.
        calibrationGas.getEditText().setTag(context.getString(R.string.calibration_gas));
        pageView.addView(calibrationGas, params);
        SpinnerEditText measureGas = new SpinnerEditText(context, info.getMeasureGases());
        measureGas.setTag(context.getString(R.string.areaRaeMeasureGas));
        measureGas.getEditText().setTag(context.getString(R.string.areaRaeMeasureGas));
        pageView.addView(measureGas, params);
        pageView.addView(createLabel(R.string.areaRaeConversionFactor, labelPadding, fontSize), params);

        return pageView;
    }

    @Override
    public void refresh() {
        unitNameByIndex.clear();
        HashMap<Integer, SensorInfo> sensors = this.device.getBleDevice().getSensorReadings();
        sensorRows.clear();
        for (Integer index : sensors.keySet()) {
            SensorInfo sensor = sensors.get(index);
            GasSensor sensorType = GasSensor.fromPRGValue(sensor.getId());
            // Physical sensors get no page.
            if (sensorType.isPhysicalSensor()) {
                continue;
            }
            String name = sensor.getName();
            // The display unit code picks the unit. UNKNOWN gives an empty unit, which drops the
            // parentheses and the unit titles.
            Unit2 unit = Unit2.fromValue(sensor.getFormat().getDispUnitCode());
            String unitName = unit == Unit2.UNKNOWN ? "" : unit.getName();
            String sn = sensor.getSN();
            int sensorIndex = sensor.getIndex();
            // Span, alarm and over-range values are looked up by parameter bit. A missing value
            // becomes "N/A".
            Map<Integer, Float> sensorParameters = sensorParams.get(sensorIndex).getValues();
            SensorDetailInfo info = new SensorDetailInfo();
            info.setSensorName(name);
            info.setSensorUnit(unitName);
            info.setSensorSerial(sn);
            info.setSensorIndex((byte)sensorIndex);
            GasSensor sensorEnum = GasSensor.fromPRGValue((short)sensor.getId());
            // For PID sensors the locked flag reflects whether three-point calibration is on, and
            // it drives the PID checkbox.
            if (GasSensor.isPidSensor(sensorEnum)) {
                DeviceSettings.CalTypeThreePoint cmd = (DeviceSettings.CalTypeThreePoint)getCommand(CommandType.SENSOR_CAL_TYPE_FOR_3_POINT_GET, sensorIndex);
                info.setLocked(cmd.isEnabled());
            }
            // LEL and CO values are shown as truncated integers, so 12.7 shows "12". Other sensors
            // show the float as is, so 12.7 shows "12.7".
            if (GasSensor.isLELSensor(sensorEnum) || GasSensor.isCOSensor(sensorEnum)) {
                info.setSpan(formatIntReading(sensorParameters.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Span.getBit())));
                info.setSpan2(formatIntReading(sensorParameters.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Span2.getBit())));
                info.setLowAlarm(formatIntReading(sensorParameters.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Low.getBit())));
                info.setHighAlarm(formatIntReading(sensorParameters.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.High.getBit())));
                info.setStelAlarm(formatIntReading(sensorParameters.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.STEL.getBit())));
                info.setOverRange(formatIntReading(sensorParameters.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.OverRange.getBit())));
                info.setTwaAlarm(formatIntReading(sensorParameters.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.TWA.getBit())));
                info.setSensorId(sensorEnum.getPRGValue());
            } else {
                info.setSpan(formatReading(sensorParameters.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Span.getBit())));
                info.setSpan2(formatReading(sensorParameters.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Span2.getBit())));
                info.setLowAlarm(formatReading(sensorParameters.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Low.getBit())));
                info.setHighAlarm(formatReading(sensorParameters.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.High.getBit())));
                info.setStelAlarm(formatReading(sensorParameters.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.STEL.getBit())));
                info.setOverRange(formatReading(sensorParameters.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.OverRange.getBit())));
                info.setTwaAlarm(formatReading(sensorParameters.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.TWA.getBit())));
                info.setSensorId(sensorEnum.getPRGValue());
                // The HF workaround state comes from the cross-calibration item keyed by the
                // sensor type's two value bytes. It is read only for sensors that are neither LEL
                // nor CO.
                // Sensor types whose two value bytes the table leaves empty have no such item.
                byte[] typeBytes = sensorEnum.getValue();
                DeviceSettings.SensorCrossCalibration crossCal = typeBytes.length < 2 ? null
                        : (DeviceSettings.SensorCrossCalibration) createItemWithValues(CommandType.SENSOR_CROSS_CALIBRATION_INFORMATION_GET, typeBytes[0], typeBytes[1]);
                if (crossCal != null) {
                    info.setActive(crossCal.isEnabled());
                }
            }
//History last calibration date:
            DeviceSettings.SensorCalibrationCommand lastCalibration = (DeviceSettings.SensorCalibrationCommand) getCommand(CommandType.SENSOR_CALIBRATION_GET, sensorIndex);
            info.setCalibrationDate(lastCalibration.formatDateTime());
            DeviceSettings.AutoRangeCommand autoRange = (DeviceSettings.AutoRangeCommand) getCommand(CommandType.AUTO_RANGE_GET, sensorIndex);
            info.setSensorType(autoRange.getStatusText());
            //Calibration interval in days:
            DeviceSettings.SensorCalibrationIntervalCommand calInterval = (DeviceSettings.SensorCalibrationIntervalCommand) getCommand(CommandType.SENSOR_CALIBRATION_INTERVAL_GET, sensorIndex);
            info.setCalInterval(String.valueOf(calInterval.getValue()));
            //Last bump test date:
            DeviceSettings.SensorBumpDataCommand bumpData = (DeviceSettings.SensorBumpDataCommand) getCommand(CommandType.SENSOR_BUMP_DATA_GET, sensorIndex);
            info.setBumpTestDate(bumpData.formatDateTime());
            //Days between bump tests:
            DeviceSettings.SensorBumpIntervalCommand bumpInterval = (DeviceSettings.SensorBumpIntervalCommand) getCommand(CommandType.SENSOR_BUMP_INTERVAL_GET, sensorIndex);
            info.setBumpTestInterval(String.valueOf(bumpInterval.getValue()));
            // The format's parameter flag decides whether the page gets gas spinners wired to the
            // calibration/measurement gas command.
            info.setEnabled(sensor.getFormat().isParamEnabled());
            if (info.isEnabled()) {
                info.setCalibrationGases(info.getCalibrationGases());
                info.setMeasureGases(info.getMeasureGases());
                // Placeholder factor; refreshRatio writes the real value once the page is filled.
                info.setConversionFactor("0.00");
            }
            this.sensorRows.add(info);
            // Keyed by sensor index so updatePageIndex can find the unit for whichever page is
            // shown.
            unitNameByIndex.put(sensor.getIndex(), unit == Unit2.UNKNOWN ? "" : unit.getName());
        }
        // Sort first, because dots, pages and headers all take their positions from sensorRows.
        Collections.sort(this.sensorRows, this.rowComparator);
        this.refreshIndicators();
        this.setRealDateReading(this.sensorRows);
        this.onPageChanged(0);
    }

    /**
     * Any empty value shows as "N/A", the text the watchers and updateForceDisable treat as having
     * no device value.
     */
    public String valueOrNA(String value) {
        return  StringUtil.isEmpty(value) ? "N/A" : value;
    }
    public String formatReading(Float reading) {
        return  reading == null ? "N/A" : String.valueOf(reading);
    }
    /**
     * The cast truncates toward zero: 7.9 gives "7" and -2.9 gives "-2".
     */
    public String formatIntReading(Float reading) {
        return  reading == null ? "N/A" : String.valueOf((int)(float)reading);
    }

    @Override
    public void onPageLayoutAdded(final LinearLayout pageView) {
        BlackBorderEditText calView = pageView.findViewWithTag(context.getString(R.string.calibrationIntervalDays));
        updateForceDisable(calView);
        BlackBorderEditText bumpView = pageView.findViewWithTag(context.getString(R.string.bumpIntervalDays));
        updateForceDisable(bumpView);
        BlackBorderEditText spanView = pageView.findViewWithTag(context.getString(R.string.areaRaeOptimizedSpanUnits));
        updateForceDisable(spanView);
        BlackBorderEditText span2View = pageView.findViewWithTag(context.getString(R.string.areaRaeOptimizedSpan2Units));
        updateForceDisable(span2View);
        BlackBorderEditText lowAlarmView = pageView.findViewWithTag(context.getString(R.string.lowAlarmAlarmUnits));
        updateForceDisable(lowAlarmView);
        BlackBorderEditText highAlarmView = pageView.findViewWithTag(context.getString(R.string.highAlarmAlarmUnits));
        updateForceDisable(highAlarmView);
        BlackBorderEditText stelView = pageView.findViewWithTag(context.getString(R.string.areaRaeStelAlarmUnits));
        updateForceDisable(stelView);
        BlackBorderEditText twaView = pageView.findViewWithTag(context.getString(R.string.areaRae_twa_short_title_units));
        updateForceDisable(twaView);
    }

    @Override
    public void fillPageLayout(final LinearLayout pageView, SensorDetailInfo info) {
        String unit = info.getSensorUnit();
        // Adds the name and parenthesised unit pair for this page to the base view's arrow header
        // contents.
        arrowLayoutContents.add(new String[]{info.getSensorName(), StringUtil.isEmpty(unit) ? "" : "(" + unit + ")"});
        TextView serialValue = pageView.findViewWithTag(context.getString(R.string.detector_serial));
        serialValue.setText(valueOrNA(info.getSensorSerial()));
        TextView calibrationDate = pageView.findViewWithTag(context.getString(R.string.gas_tube_calibration_date));
        calibrationDate.setText(valueOrNA(info.getCalibrationDate()));
        BlackBorderEditText calView = pageView.findViewWithTag(context.getString(R.string.calibrationIntervalDays));
        calView.setText(valueOrNA(info.getCalInterval()));
        final int sensorIndex = info.getSensorIndex();
        calView.addTextChangedListener(new SensorValueWatcher(calView, sensorIndex));
        // Interval fields take whole numbers only; limit fields also allow a decimal point.
        calView.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextView bumpDate = pageView.findViewWithTag(context.getString(R.string.last_bump_test_date));
        bumpDate.setText(valueOrNA(info.getBumpTestDate()));
        final BlackBorderEditText bumpView = pageView.findViewWithTag(context.getString(R.string.bumpIntervalDays));
        bumpView.setText(valueOrNA(info.getBumpTestInterval()));
        bumpView.addTextChangedListener(new SensorValueWatcher(bumpView, sensorIndex));
        bumpView.setInputType(InputType.TYPE_CLASS_NUMBER);
        final BlackBorderEditText spanView = pageView.findViewWithTag(context.getString(R.string.areaRaeOptimizedSpanUnits));
        spanView.setText(valueOrNA(info.getSpan()));
        spanView.addTextChangedListener(new SensorValueWatcher(spanView, sensorIndex));
        spanView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        final BlackBorderEditText span2View = pageView.findViewWithTag(context.getString(R.string.areaRaeOptimizedSpan2Units));
        span2View.setText(valueOrNA(info.getSpan2()));
        span2View.addTextChangedListener(new SensorValueWatcher(span2View, sensorIndex));
        final BlackBorderEditText lowAlarmView = pageView.findViewWithTag(context.getString(R.string.lowAlarmAlarmUnits));
        lowAlarmView.setText(valueOrNA(info.getLowAlarm()));
        lowAlarmView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        final BlackBorderEditText highAlarmView = pageView.findViewWithTag(context.getString(R.string.highAlarmAlarmUnits));
        highAlarmView.setText(valueOrNA(info.getHighAlarm()));
        highAlarmView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // Both alarm fields get a watcher with high first and low second, so editing either one
        // checks and stores both, then compares them.
        lowAlarmView.addTextChangedListener(new RangeLinkWatcher(highAlarmView, lowAlarmView, sensorIndex));
        highAlarmView.addTextChangedListener(new RangeLinkWatcher(highAlarmView, lowAlarmView, sensorIndex));
        final BlackBorderEditText stelAlarmView = pageView.findViewWithTag(context.getString(R.string.areaRaeStelAlarmUnits));
        stelAlarmView.setText(valueOrNA(info.getStelAlarm()));
        stelAlarmView.addTextChangedListener(new SensorValueWatcher(stelAlarmView, sensorIndex));
        stelAlarmView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        final BlackBorderEditText twaAlarmView = pageView.findViewWithTag(context.getString(R.string.areaRae_twa_short_title_units));
        twaAlarmView.setText(valueOrNA(info.getTwaAlarm()));
        twaAlarmView.addTextChangedListener(new SensorValueWatcher(twaAlarmView, sensorIndex));
        twaAlarmView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        TextView fullScale = pageView.findViewWithTag(context.getString(R.string.detector_full_scale_units));
        fullScale.setText(valueOrNA(info.getOverRange()));
        TextView detectorType = pageView.findViewWithTag(context.getString(R.string.area_rae_sensor_type));
        detectorType.setText(valueOrNA(info.getSensorType()));
        GasSensor sensor = GasSensor.fromPRGValue(info.getSensorId());
        final ForceDisableCheckBox checkBox = pageView.findViewWithTag(context.getString(R.string.areaRaeHFWorkAround));
        // Only HF and HCl sensors get a live workaround checkbox, checked from the
        // cross-calibration item. Any other sensor's checkbox has force-disable turned off.
        if (sensor.isHf() || sensor.isHCl())
        {
            checkBox.setChecked(info.isActive());
            checkBox.setForceDisable(true);
            checkBox.setEnabled(true);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Each toggle fetches the cross-calibration item again by the sensor type's
                    // two value bytes. A type with fewer than two bytes has no item and the toggle
                    // writes nothing.
                    byte[] typeBytes = sensor.getValue();
                    DeviceSettings.SensorCrossCalibration crossCal = typeBytes.length < 2 ? null
                            : (DeviceSettings.SensorCrossCalibration) createItemWithValues(CommandType.SENSOR_CROSS_CALIBRATION_INFORMATION_GET, typeBytes[0], typeBytes[1]);
                    if (crossCal != null) {
                        crossCal.setEnabled(isChecked);
                    }
                }
            });
        }
        else
        {
            checkBox.setForceDisable(false);
        }

        final ForceDisableCheckBox checkBoxPID = pageView.findViewWithTag(context.getString(R.string.areaRaePID3PointCal));
        // Only PID sensors get a live three-point checkbox. Toggling it writes to the three-point
        // calibration type command for this sensor.
        if (GasSensor.isPidSensor((short) info.getSensorId())) {
            checkBoxPID.setChecked(info.isLocked());
            checkBoxPID.setForceDisable(true);
            checkBoxPID.setEnabled(true);
            checkBoxPID.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    DeviceSettings.CalTypeThreePoint cmd = (DeviceSettings.CalTypeThreePoint) getCommand(CommandType.SENSOR_CAL_TYPE_FOR_3_POINT_GET, info.getSensorIndex());
                    if (cmd != null) {
                        cmd.setEnabled(isChecked);
                    }
                }
            });
        } else {
            checkBoxPID.setForceDisable(false);
        }

        final SpinnerEditText calGas = pageView.findViewWithTag(context.getString(R.string.calibration_gas));
        final SpinnerEditText measureGas = pageView.findViewWithTag(context.getString(R.string.areaRaeMeasureGas));
        final TextView conversionFactor = pageView.findViewWithTag(context.getString(R.string.areaRaeConversionFactor));
        // The shared spinner and ratio fields are repointed to this page, and refreshRatio later
        // repoints them to the page of the sensor it updates. Options are loaded before the
        // listeners and refreshRatio because a selection is an index into that list.
        if (info.isEnabled()) {
            primaryGasSpinner = calGas;
            secondaryGasSpinner = measureGas;
            ratioView = conversionFactor;
            // Registering the page lets refreshRatio find this sensor's views after other pages
            // have been filled.
            gasPages.put(sensorIndex, pageView);
            // Loads the option list into the spinners just repointed to this page, using this
            // sensor's measurement type.
            refreshGasOptions(info.getSensorIndex());
            calGas.bindItemSelectListener(primaryListener, (byte) sensorIndex);
            calGas.setStrongDisable(false);
            calGas.setEnabled(enabled);
            measureGas.bindItemSelectListener(secondaryListener, (byte) sensorIndex);
            measureGas.setEnabled(enabled);
            refreshRatio(sensorIndex);
        } else {
            // A sensor whose parameters are disabled gets no gas listeners and no factor
            // calculation. Its spinners keep the row's lists.
            calGas.setStrongDisable(false);
            calGas.setEnabled(enabled);
            measureGas.setStrongDisable(false);
            measureGas.setEnabled(enabled);
        }
    }


    /**
     * Rebuilds the shared option list for one sensor: built-in names for its measurement type,
     * then custom names. Custom names are left out when the type value is 5, so for that type no
     * position maps to a custom slot.
     */
    public void refreshGasOptions(int index)
    {
        gasNames.clear();
        DeviceSettings.CalMeasGasCommand cmd = (DeviceSettings.CalMeasGasCommand) getCommand(CommandType.CAL_MEAS_GAS_GET, index);
        // Without a command, the built-in names from the previous call are reused.
        if (cmd != null) {
            areaGasNames = toNameList(gasManager.getGases(cmd.getCurrentValue()));
        }
        gasNames.addAll(this.areaGasNames);
        loadCustomGasNames();
        if (cmd.getCurrentValue() != 5) {
            gasNames.addAll(this.customGasNames);
        }
        if (primaryGasSpinner != null)
        {
            primaryGasSpinner.setItems(gasNames);
        }
        if (secondaryGasSpinner != null)
        {
            secondaryGasSpinner.setItems(gasNames);
        }
    }

    /**
     * Checks a high/low alarm pair together. As created in fillPageLayout, firstText is the high
     * field and secondText the low field.
     */
    public class RangeLinkWatcher implements TextWatcher {
        private EditText firstText;
        private EditText secondText;
        private int rowIndex;

        public RangeLinkWatcher(EditText firstText,
                                EditText secondText, int rowIndex) {
            this.firstText = firstText;
            this.secondText = secondText;
            this.rowIndex = rowIndex;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Each field is checked against its own range first. The ordering check runs only when
            // neither field has an error, so it never overwrites a range message.
            applyHighLimit(firstText, rowIndex);
            applyLowLimit(secondText, rowIndex);

            if ((firstText != null) && (firstText.getError() == null)
                    && (secondText != null) && (secondText.getError() == null)) {
                validateSpanPair(firstText, secondText, rowIndex);
            }

        }

    }

    /**
     * Routes an edit to the validator for its field, chosen by the field's tag. The low and high
     * alarm fields are not routed here; RangeLinkWatcher handles them.
     */
    public class SensorValueWatcher implements TextWatcher
    {
        private EditText editText;
        private int rowIndex;

        public SensorValueWatcher(EditText editText, int rowIndex)
        {
            this.editText = editText;
            this.rowIndex = rowIndex;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String strValue = s.toString();
            // "N/A" means no device value, so the error is cleared and nothing is validated or
            // written.
            if (strValue.equals("N/A"))
            {
                editText.setError(null);
                return;
            }
            // Tags are the title strings set in createPageLayout, so each comparison resolves the
            // same resource string again.
            String tag = (String) editText.getTag();
            if (tag.equals(context.getString(R.string.calibrationIntervalDays)))
            {
                applyCalibrationInterval(editText, rowIndex);
            }
            else if (tag.equals(context.getString(R.string.bumpIntervalDays)))
            {
                applyBumpInterval(editText, rowIndex);
            }
            else if (tag.equals(context.getString(R.string.areaRaeOptimizedSpanUnits)))
            {
                applySpanLimit(editText, rowIndex);
            }
            else if (tag.equals(context.getString(R.string.areaRaeOptimizedSpan2Units)))
            {
                applySpan2Limit(editText, rowIndex);
            }
            else if (tag.equals(context.getString(R.string.areaRaeStelAlarmUnits)))
            {
                applySTELLimit(editText, rowIndex);
            }
            else if (tag.equals(context.getString(R.string.areaRae_twa_short_title_units)))
            {
                applyTWALimit(editText, rowIndex);
            }
        }
    }



    @Override
    protected void onPreInit() {
        // Header with gas name and page dots
        RelativeLayout rootView = (RelativeLayout) View.inflate(context, R.layout.gas_type_header, null);
        this.addView(rootView);

        nameView = (ForceEnableTextView)rootView.findViewById(R.id.gas_type_title);
        nameView.setForceEnable(true);

        detailView = (ForceEnableTextView)rootView.findViewById(R.id.gas_type_details);
        detailView.setForceEnable(true);

        this.pageDots = (LinearLayout) rootView.findViewById(R.id.page_dots);
        // Setup the button handlers
        this.prevArrow = (ImageView) rootView.findViewById(R.id.left_nav_arrow);
        this.nextArrow = (ImageView) rootView.findViewById(R.id.right_nav_arrow);

        this.prevArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousPage();
            }
        });

        this.nextArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextPage();
            }
        });
    }

    @Override
    protected void onPageChanged(int position) {
        if (sensorRows.size() > 0) {
            // The position indexes sensorRows, and the color of the last title row depends on
            // whether that sensor is oxygen.
            boolean isO2Value = GasSensor.isO2Value((short) sensorRows.get(position).getSensorId());

            if (isO2Value) {
                lastRawTitle.setTextColor(context.getResources().getColor(R.color.textColor));
            }else{
                lastRawTitle.setTextColor(context.getResources().getColor(R.color.text_color));
            }
        }

        // Arrows, dots and header text follow the pager's current item, not the position argument.
        updateNavArrows();
        updatePageDots(this.viewPager.getCurrentItem());
        updateRowHeader(this.viewPager.getCurrentItem());
    }

    @Override
    protected void updatePageIndex(int pageIndex) {
        super.updatePageIndex(pageIndex);
        this.titleUnit = unitNameByIndex.get((int)sensorRows.get(pageIndex).getSensorIndex());
        buildHeaderTitles();
    }

}
