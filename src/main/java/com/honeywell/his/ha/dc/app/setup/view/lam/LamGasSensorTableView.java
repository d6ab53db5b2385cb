/*
 * Shows a paged table of settings for each non-physical sensor on the connected device and writes
 * valid edits back into the device's parameter items. The constructor collects the enabled
 * SensorParamsParam items by sensor index and builds the subtitles. refresh then turns the sensor
 * readings and per-sensor commands into SensorDetailInfo rows, sorts them and hands them to the
 * base view. createPageLayout builds each page with string tags, and fillPageLayout fills it and
 * attaches text watchers; these run the validate methods, which either set an error on the field
 * or store the parsed value in the matching command. The gas spinners list built-in gases first
 * and custom gas slots after, and updateCalGasUi derives the conversion factor shown under them.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.app.setup.manager.review.DefaultLamGasManager;
import com.honeywell.his.ha.dc.app.setup.view.microrae.BlackBorderEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.DimensionCache;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ForceEnableTextView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorDetailInfo;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorTableBaseView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SpinnerEditText;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.MeasurementType;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ConfigTaskBase;
import com.honeywell.his.ha.dc.c.device.settings.AutoRangeParam;
import com.honeywell.his.ha.dc.c.device.settings.CalMeasGasCommand;
import com.honeywell.his.ha.dc.c.device.settings.LamConfigCommand;
import com.honeywell.his.ha.dc.c.device.settings.SensorBumpDataCommand;
import com.honeywell.his.ha.dc.c.device.settings.SensorBumpIntervalSetting;
import com.honeywell.his.ha.dc.c.device.settings.SensorCalibrationIntervalSetting;
import com.honeywell.his.ha.dc.c.device.settings.SensorCalibrationStatus;
import com.honeywell.his.ha.dc.c.device.settings.SensorParamsParam;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.protocol.command.SensorType;
import com.honeywell.his.ha.dc.protocol.command.Threshold;
import com.honeywell.his.ha.dc.protocol.command.Unit2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 设置界面中sensor配置的详细界面,用于展示多个sensor信息的一个viewpager
 */
public class LamGasSensorTableView extends SensorTableBaseView<SensorDetailInfo> implements Refreshable {

    /**
     * Header labels above the pager; updateSensorTitle fills them with the current row's name and
     * bracketed unit.
     */
    private ForceEnableTextView nameView;
    private ForceEnableTextView unitView;
    /**
     * Holds one dot image per sensor row; rebuildDots creates the dots and updateDotIndicators
     * highlights the current page.
     */
    private LinearLayout dotLayout;

    /**
     * Page arrows whose visibility updateArrows sets from the current page and page count; their
     * clicks page through the base view.
     */
    private ImageView prevArrow;
    private ImageView nextArrow;

    /**
     * Source of the device and its sensor readings; the validate methods and refresh both read
     * readings through it.
     */
    private DeviceConfigController session;
    /**
     * The same device object seen as a ConfigTaskBase; queryDevice asks it for command items by
     * command index and sensor index.
     */
    private ConfigTaskBase commandSender;
    /**
     * Enabled sensor parameter items keyed by their sensor index, filled once in the constructor;
     * refresh reads each row's span, alarm and over-range values from here.
     */
    private Map<Integer, SensorParamsParam> parameterMap = new HashMap<>();
    // 在选择gas spinner 和 custom gas spinner时 赋值(但并不代表选中)
    private String selectedGasName = "";
    // 保存有 sensorIndex - gasName 对应关系
    private Map<Integer, String> gasNameMap = new HashMap<>();

    /**
     * Shared provider of the built-in gas lists and their conversion factors, looked up by gas
     * type and index.
     */
    private final DefaultLamGasManager gasManager;
    /**
     * The two spinners and the ratio label point at the widgets of the most recently filled active
     * page; they stay null until fillPageLayout meets an active row, and updateCalGasUi does
     * nothing while ratioView is null.
     */
    private SpinnerEditText gasSpinner;
    private SpinnerEditText customGasSpinner;
    private TextView ratioView;
    /**
     * Rows sorted by sensor index; page positions are used directly as indexes into this list by
     * onPageChanged and updatePageIndex.
     */
    private List<SensorDetailInfo> sensorRows = new ArrayList<>();
    /**
     * customGasNames and customGasSlots are parallel: the name at position i belongs to the device
     * slot stored at position i of customGasSlots.
     */
    private List<String> customGasNames = new ArrayList<>();
    private List<Integer> customGasSlots = new ArrayList<>();
    /**
     * gasOptions is the spinner content, built-in names followed by custom names; gasNames keeps
     * the last built-in list and is reused when no gas command is returned.
     */
    private List<String> gasOptions = new ArrayList<>();
    private List<String> gasNames = new ArrayList<>();


    /**
     * Collects parameter items and builds the initial subtitles and rows; refresh reaches
     * dotLayout and the arrows, so the base setup that runs onPreInit has to have created them
     * before this body runs.
     */
    public LamGasSensorTableView(Context context, DeviceConfigController controller, int color, boolean enabled) {

        super(context, color, false, enabled);
        session = controller;
        commandSender = session.getBleDevice();

        // Only SensorParamsParam items are kept; if two share a sensor index, the later one in the
        // list replaces the earlier in the map.
        List<AbstractCalCommand> cals = session.getBleDevice().collectEnabledItems();
        for (int i = 0; i < cals.size(); i++) {
            AbstractCalCommand cal = cals.get(i);
            if (cal instanceof SensorParamsParam) {
                SensorParamsParam param = (SensorParamsParam) cal;
                parameterMap.put(param.getParamItem().getIndex(), param);
            }
        }

        gasManager = DefaultLamGasManager.getInstance();

        // selectedGasName is still empty here, so the generic titles such as "span" and "high
        // alarm" are used until a page selects a gas.
        refreshSubTitles();
        reloadSensors();

        // Appends an empty text view one row high below the table as a spacer.
        addView(new TextView(this.context), LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
        headerLayout.setVisibility(View.GONE);
    }

    //定义的是小黑点<ImageView>的setImageResource，ImageView是安卓控件，setImageResource是安卓控件ImageView中的方法，这个方法就是用来改变图片资源的
    private ImageView addDotView(int resId, LinearLayout dotLayout) {		//这个参数改变的只是ImageView对象中的图片这个参数，而并不是ImageView对象本身的大小
        // Each dot is a square of a quarter row height with the same margin on all sides; a
        // rowHeight of 40 gives a 10 pixel dot.
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.gas_table_dot_margin);
        int dotHeight = rowHeight / 4;	//这个参数改变的才是ImageView对象本身的大小

        ImageView dot = new ImageView(context);
        dot.setImageResource(resId);
        // The dot is added before its layout params are read, because adding it to a LinearLayout
        // gives it LinearLayout.LayoutParams, which makes the cast below valid.
        dotLayout.addView(dot);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dot.getLayoutParams();//LayoutParams：布局参数
        layoutParams.width = dotHeight;
        layoutParams.height = dotHeight;
        layoutParams.setMargins(margin, margin, margin, margin);
        dot.setLayoutParams(layoutParams);
        return dot;
    }

    /**
     * The dots are rebuilt only when their count differs from the row count, so a refresh with the
     * same number of sensors keeps the current highlight; a rebuild highlights the first dot.
     */
    private void rebuildDots() {
        if (dotLayout.getChildCount() != sensorRows.size()) {
            dotLayout.removeAllViews();
            for (int i = 0; i < sensorRows.size(); i++) {
                if (i == 0) {
                    // active sensor res
                    addDotView(R.mipmap.oval_active, dotLayout);
                } else {
                    // normal sensor res
                    addDotView(R.mipmap.oval_inactive, dotLayout);
                }
            }
        }
    }

    /**
     * Summary: 用PaddingLeft提供缩进
     *
     * @param textRes       作为tag的字符串资源
     * @param paddingLeft   左padding
     */
    private TextView createLabel(int textRes, int paddingLeft, int textSize) {
        // The tag is the resolved resource string, so fillPageLayout can find this label again
        // with findViewWithTag using the same resource; the text itself is set later.
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setPadding(paddingLeft, 0, 0, 0);
        label.setTextSize(textSize);
        label.setTag(context.getString(textRes));
        return label;
    }

    /**
     * Summary: 刷新子标题列表
     */
    private void refreshSubTitles() {
        // Thin wrapper kept so the constructor reads as titles then sensors.
        updateSubTitleList();
    }

    /**
     * Summary: 验证公共界面中'Interval'栏eidt text的正确性 正常范围:[0, 365]
     */
    private void validateBumpInterval(EditText editText, int gasIndex) {
        // The interval is parsed as a short and must fall in 0 to 365; "30" stores 30, "400"
        // parses but gets the error, and "40000" exceeds the short range, throws
        // NumberFormatException and also gets the error. Only a valid value is written to the
        // command and clears the error.
        SensorBumpIntervalSetting command = (SensorBumpIntervalSetting) queryDevice(DeviceCommand.SENSOR_BUMP_INTERVAL_GET, gasIndex);
        String text = editText.getText().toString();
        if (StringUtil.isEmpty(text)) {
            editText.setError(getContext().getString(R.string.invalid_bump_interval));
        } else {
            try {
                short value = Short.valueOf(text);
                if (value >= 0 && value <= 365) {
                    command.setInterval(value);
                    editText.setError(null);
                } else {
                    editText.setError(getContext().getString(R.string.invalid_bump_interval));
                }
            } catch (NumberFormatException exception) {
                editText.setError(getContext().getString(R.string.invalid_bump_interval));
            }
        }
    }

    /**
     * Summary: 验证公共界面中'Interval'栏eidt text的正确性 正常范围:[0, 365]
     */
    private void validateCalibrationInterval(EditText editText, int gasIndex) {
        // Same rule as the bump interval: empty, non-numeric, out-of-short-range or out-of-[0,
        // 365] text gets the calibration error, and only a valid value is written with
        // setInterval.
        SensorCalibrationIntervalSetting command = (SensorCalibrationIntervalSetting) queryDevice(DeviceCommand.SENSOR_CALIBRATION_INTERVAL_GET, gasIndex);
        String text = editText.getText().toString();
        if (StringUtil.isEmpty(text)) {
            editText.setError(getContext().getString(R.string.invalid_calibration_interval));
        } else {
            try {
                short value = Short.valueOf(text);
                if (value >= 0 && value <= 365) {
                    command.setInterval(value);
                    editText.setError(null);
                } else {
                    editText.setError(getContext().getString(R.string.invalid_calibration_interval));
                }
            } catch (NumberFormatException exception) {
                editText.setError(getContext().getString(R.string.invalid_calibration_interval));
            }
        }
    }


    /**
     * Rejects a trailing dot and more fraction digits than allowed: "12." fails because the dot is
     * last, "1.234" with 2 allowed gives 5-1-1=3 digits and fails, and "12" has no dot and passes.
     * With 0 allowed, any fraction fails.
     */
    private boolean isWithinDecimals(String text, int decimals) {
        int decimalIdx = text.indexOf(".");
        int textLength = text.length();
        if (decimalIdx == textLength - 1) {
            return false;
        } else if (decimalIdx != -1 && textLength - decimalIdx - 1 > decimals) {
            return false;
        }
        return true;
    }

    /**
     * Summary: 验证公共界面中'Alarm'栏eidt text的正确性 正常范围:[0, maxValue/minValue]
     */
    private void validateHighValue(EditText editText, int gasIndex) {
        // High alarm uses the shared reading check with the High measurement bit.
        validateReading(editText, gasIndex, MeasurementType.High);
    }

    /**
     * A field showing "N/A" gets force-disable off and its error cleared; any other text gets
     * force-disable on and takes the view's current enabled flag.
     */
    private void applyNaState(BlackBorderEditText editText) {
        if (editText.getText().toString().equals("N/A")) {
            editText.setForceDisable(false);
            editText.setError(null);
        } else {
            editText.setForceDisable(true);
            editText.setEnabled(enabled);
        }
    }

    /**
     * Low alarm uses the shared reading check with the Low measurement bit.
     */
    private void validateLowValue(EditText editText, int gasIndex) {
        validateReading(editText, gasIndex, MeasurementType.Low);
    }

    /**
     * Summary: 验证公共界面中'STEL'栏eidt text的正确性
     */
    private void validateStelValue(EditText editText, int gasIndex) {
        // STEL uses the shared reading check with the STEL measurement bit.
        validateReading(editText, gasIndex, MeasurementType.STEL);
    }

    /**
     * Summary: 验证公共界面中'Alarm'栏的取值的范围和精度
     */
    private void validateReading(EditText editText, int gasIndex, MeasurementType item) {
        // Chooses between two rule sets: a threshold check when the sensor type has a threshold
        // and the parameter item holds an over-range value, otherwise fixed per-type limits. Each
        // path sets an error on bad input and writes a good value into the parameter item under
        // the measurement's bit.
        SensorParamsParam param = (SensorParamsParam) queryDevice(DeviceCommand.SENSOR_PARA_GET, gasIndex);
        // The over-range value is read from the same parameter item and bounds every limit in the
        // threshold branch.
        Float overRange = param.getValue(MeasurementType.OverRange.getBit());
        SensorInfo sensorInfo = session.getBleDevice().getSensorReadings().get(gasIndex);
        SensorType sensorType = SensorType.fromPRGValue(sensorInfo.getId());
        String text = editText.getText().toString();
        if (sensorType.hasThreshold() && overRange != null) {
            Threshold threshold = sensorType.getThreshold();
            Float value = null;
            try {
                value = StringUtil.isEmpty(text) ? -1 : Float.valueOf(text);// 防止crash为-1不会关系到之后结果
                if (value == null) {
                    return;
                }
                // Limits start at 0, so any reading other than Span has a lower bound of 0.
                float minLimit = 0;
                float maxLimit = 0;
                // For Span, with an over-range of 100 and a lower-limit percent of 0.1, the
                // minimum is 10 and the maximum is the smaller of the span higher limit and 100.
                // Span2 takes the alarm branch because only Span is matched here.
                if (item == MeasurementType.Span) {
                    minLimit = threshold.getSpanLowerLimitPercentOfRange() * overRange;
                    maxLimit = threshold.getSpanHigherLimit() < overRange ? threshold.getSpanHigherLimit() : overRange;
                } else {
                    // The maximum is the alarm max capped by over-range: with alarm max 200 and
                    // over-range 100, a value of 150 is rejected.
                    maxLimit = threshold.getAlarmMax() < overRange ? threshold.getAlarmMax() : overRange;
                }
                // o2传感器20.9不给过
                boolean isO2 = SensorType.isO2Sensor((short) sensorInfo.getId());
                // Zero is always rejected here, and empty text, mapped to -1, falls below the
                // minimum and also fails.
                if (value == 0 || (value < minLimit) || (value > maxLimit) ||
                        (isO2 && value == 20.9f)) {
                    // The range message gets the sensor name, both limits and an empty fourth
                    // argument; a suffix is appended afterwards.
                    String errorMessage = getContext().getString(R.string.invalid_range,
                            sensorType.getName(),
                            String.valueOf(minLimit),
                            String.valueOf(maxLimit),
                            "");
                    // The suffix names the low or high alarm; the O2 suffix is used only for other
                    // readings on O2 sensors.
                    if (item == MeasurementType.Low) {
                        errorMessage += getContext().getString(R.string.alarm_low_limit_suffix);
                    } else if (item == MeasurementType.High) {
                        errorMessage += getContext().getString(R.string.alarm_high_limit_suffix);
                    } else if (isO2) {
                        errorMessage += getContext().getString(R.string.alarm_o2_suffix);
                    }
                    editText.setError(errorMessage);
                } else {
                    // Only a value inside the limits clears the error and is stored; a
                    // NumberFormatException below leaves the field's earlier error state
                    // unchanged.
                    editText.setError(null);
                    param.setValue(item.getBit(), value);
                }
            } catch (NumberFormatException e) {
                // DO NOTHING
            }
        } else { // 如果没有阈值或者non-range sensor
            //检测是否为空
            if (StringUtil.isEmpty(text)) {
                // Empty text gets a message chosen by sensor type; other types get no error and
                // store nothing.
                switch (sensorType) {
                    case CO_8:
                        editText.setError(getContext().getString(R.string.invalid_co_value));
                        break;
                    case H2S_5:
                        editText.setError(getContext().getString(R.string.invalid_h2s_value));
                        break;
                    case HCN_2:
                        editText.setError(getContext().getString(R.string.invalid_hcn_value));
                        break;
                    case LEL_7:
                        editText.setError(getContext().getString(R.string.invalid_lel_value));
                        break;
                    case O2:
                    case O2_2:
                    case O2_3:
                    case O2_4:
                        if (item == MeasurementType.Span) {
                            editText.setError(getContext().getString(R.string.invalid_o2_span));
                        } else {
                            editText.setError(getContext().getString(R.string.invalid_o2_value));
                        }
                        break;
                    default:
                        break;
                }
            } else if (!text.equals("N/A")) {
                //直接输入值
                try {
                    // Fixed limits per type: CO up to 1000 and whole, H2S up to 100, HCN up to 50,
                    // LEL up to 60 and whole, O2 span up to 20.8 and other O2 readings up to 30;
                    // all start at 0 and also obey the sensor format's allowed decimals.
                    float value = Float.valueOf(text);
                    switch (sensorType) {
                        case CO_8:
                            // Both whole-number and decimal checks apply: "12.0" parses to a whole
                            // value but still fails if the format allows no decimals.
                            if (value < 0 || value > 1000 || !isWholeNumber(value) ||
                                    !isWithinDecimals(text, sensorInfo.getFormat().getExtraA())) {
                                editText.setError(getContext().getString(R.string.invalid_co_value));
                                return;
                            }
                            break;
                        case H2S_5:
                            if (value < 0 || value > 100 || !isWithinDecimals(text, sensorInfo.getFormat().getExtraA())) {
                                editText.setError(getContext().getString(R.string.invalid_h2s_value));
                                return;
                            }
                            break;
                        case HCN_2:
                            if (value < 0 || value > 50 || !isWithinDecimals(text, sensorInfo.getFormat().getExtraA())) {
                                editText.setError(getContext().getString(R.string.invalid_hcn_value));
                                return;
                            }
                            break;
                        case LEL_7:
                            if (value < 0 || value > 60 ||
                                    !isWholeNumber(value) || !isWithinDecimals(text, sensorInfo.getFormat().getExtraA())) {
                                editText.setError(getContext().getString(R.string.invalid_lel_value));
                                return;
                            }
                            break;
                        case O2:
                        case O2_2:
                        case O2_3:
                        case O2_4:
                            if (item == MeasurementType.Span) {
                                if (value < 0 || value > 20.8F || !isWithinDecimals(text, sensorInfo.getFormat().getExtraA())) {
                                    editText.setError(getContext().getString(R.string.invalid_o2_span));
                                    return;
                                }
                            } else {
                                if (value < 0 || value > 30 || !isWithinDecimals(text, sensorInfo.getFormat().getExtraA())) {
                                    editText.setError(getContext().getString(R.string.invalid_o2_value));
                                    return;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Reached by types without a case here, so for them any parsable number is
                    // stored.
                    param.setValue(item.getBit(), value);
                    editText.setError(null);
                } catch (NumberFormatException exception) {
                    // Unparsable text gets the same per-type message as empty text; other types
                    // get no error.
                    switch (sensorType) {
                        case CO_8:
                            editText.setError(getContext().getString(R.string.invalid_co_value));
                            break;
                        case H2S_5:
                            editText.setError(getContext().getString(R.string.invalid_h2s_value));
                            break;
                        case HCN_2:
                            editText.setError(getContext().getString(R.string.invalid_hcn_value));
                            break;
                        case LEL_7:
                            editText.setError(getContext().getString(R.string.invalid_lel_value));
                            break;
                        case O2:
                        case O2_2:
                        case O2_3:
                        case O2_4:
                            if (item == MeasurementType.Span) {
                                editText.setError(getContext().getString(R.string.invalid_o2_span));
                            } else {
                                editText.setError(getContext().getString(R.string.invalid_o2_value));
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else { // N/A
                // "N/A" stands for a missing value, so it is accepted without storing anything.
                editText.setError(null);
            }
        }
    }

    /**
     * Summary: 验证公共界面中'Span'栏eidt text的正确性
     */
    private void validateSpanValue(EditText editText, int gasIndex) {
        // Span is the only reading that uses the percent-of-range minimum in the threshold branch.
        validateReading(editText, gasIndex, MeasurementType.Span);
    }

    /**
     * Summary: 验证公共界面中'Span2'栏eidt text的正确性
     */
    private void validateSpan2Value(EditText editText, int gasIndex) {
        // Span2 is checked with the alarm limits in the threshold branch and with the Span2 item
        // in the fixed-limit branch.
        validateReading(editText, gasIndex, MeasurementType.Span2);
    }

    /**
     * Summary: 验证公共界面中'TWA'栏eidt text的正确性
     */
    private void validateTwaValue(EditText editText, int gasIndex) {
        // TWA uses the shared reading check with the TWA measurement bit.
        validateReading(editText, gasIndex, MeasurementType.TWA);
    }


    /**
     * Summary: 验证高报警值与低报警值之间的大小关系, 低报警值不小于高报警值时两者都提示错误
     */
    private void validateSpanOrder(EditText inferiorEi, EditText superiorEi, int gasIndex) {
        // If either text fails to parse, such as "N/A" or empty, the exception is swallowed and no
        // error changes. The method only ever sets errors; clearing them is left to the high and
        // low checks that run before it.
        try {
            String span1Text = inferiorEi.getText().toString();
            String span2Text = superiorEi.getText().toString();
            float span1Value = Float.parseFloat(span1Text);
            float span2Value = Float.parseFloat(span2Text);
            // Equal values also fail: high 50 and low 50 put errors on both fields.
            if (span2Value >= span1Value) {
                String highError;
                String lowError;
                SensorInfo sensorInfo = session.getBleDevice().getSensorReadings().get(gasIndex);
                SensorType sensorType = SensorType.fromPRGValue(sensorInfo.getId());
                if (sensorType.hasThreshold()) {
                    Threshold threshold = sensorType.getThreshold();
                    SensorParamsParam param = (SensorParamsParam) queryDevice(DeviceCommand.SENSOR_PARA_GET, gasIndex);
                    Float overRange = param.getValue(MeasurementType.OverRange.getBit());
                    // Without an over-range value no limits can be shown, so no error is set.
                    if (overRange == null) {
                        return;
                    }
                    // The message limits use the span higher limit capped by over-range, with 0 as
                    // the minimum.
                    float maxLimit = threshold.getSpanHigherLimit() < overRange ? threshold.getSpanHigherLimit() : overRange;
                    float minLimit = 0;
                    highError = getContext().getString(R.string.invalid_range,
                            sensorType.getName(),
                            String.valueOf(minLimit),
                            String.valueOf(maxLimit),
                            getContext().getString(R.string.alarm_high_limit_suffix));
                    lowError = getContext().getString(R.string.invalid_range,
                            sensorType.getName(),
                            String.valueOf(minLimit),
                            String.valueOf(maxLimit),
                            getContext().getString(R.string.alarm_low_limit_suffix));
                } else {
                    highError = getContext().getString(R.string.invalid_high_alarm);
                    lowError = getContext().getString(R.string.invalid_low_alarm);
                }

                inferiorEi.setError(highError);
                superiorEi.setError(lowError);
            }
        } catch (Exception exception) {
            // DO NOTHING
        }
    }

    /**
     * 校验没用小数部分则为true
     */
    private boolean isWholeNumber(float value) {
        // Relies on the float text holding a dot and checks that every character after it is '0':
        // 12.0 gives "12.0" and is whole, 12.5 gives "12.5" and is not.
        String temp = String.valueOf(value);
        int length = temp.length();
        int idx = temp.indexOf(".") + 1;

        for (int i = idx; i < length; i++) {
            if (temp.charAt(i) != '0') {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a command item from the command's index and the sensor index, with the index cast to
     * a byte; callers cast the result to the concrete command type, and some treat null as no
     * item.
     */
    private AbstractCalCommand queryDevice(DeviceCommand cmd, int index) {
        return commandSender.createItem(cmd.getCmdIndex(), (byte) index);
    }

    /**
     * A null list gives an empty name list rather than null.
     */
    private List<String> toNameList(List<DefaultLamGasManager.LamGasInfo> lamGasInfoList) {
        List<String> names = new ArrayList<>();
        if (lamGasInfoList != null) {
            for (int i = 0; i < lamGasInfoList.size(); i++) {
                names.add(lamGasInfoList.get(i).getName());
            }
        }
        return names;
    }

    /**
     * Loading rows is the same as a full refresh.
     */
    private void reloadSensors() {
        refresh();
    }

    /**
     * 更新子标题列表
     */
    private void updateSubTitleList() {
        // Builds titles in the same order as the rows of createPageLayout. The hidden index label
        // is GONE, so it has no title. The per-gas variants insert selectedGasName into each
        // string, and the generic variant uses the calibration reference offset title as its
        // seventh entry.
        List<String> titleList = new ArrayList<>();
        titleList.add(context.getString(R.string.sensor_label));
        titleList.add(context.getString(R.string.calibration_label));
        titleList.add(context.getString(R.string.calibration_interval));
        titleList.add(context.getString(R.string.bump_label));
        titleList.add(context.getString(R.string.bump_interval));
        // 添加拼接的子标题
        if (!StringUtil.isEmpty(selectedGasName)) {
            titleList.add(context.getString(R.string.span_of, selectedGasName));
            titleList.add(context.getString(R.string.span_2_of, selectedGasName));
            titleList.add(context.getString(R.string.low_alarm_of, selectedGasName));
            titleList.add(context.getString(R.string.high_alarm_of, selectedGasName));
            titleList.add(context.getString(R.string.stel_of, selectedGasName));
            titleList.add(context.getString(R.string.twa_of, selectedGasName));
            titleList.add(context.getString(R.string.over_range_of, selectedGasName));
        } else {
            titleList.add(context.getString(R.string.span));
            titleList.add(context.getString(R.string.span_2));
            titleList.add(context.getString(R.string.low_alarm));
            titleList.add(context.getString(R.string.high_alarm));
            titleList.add(context.getString(R.string.stel_alarm));
            titleList.add(context.getString(R.string.twa_alarm));
            titleList.add(context.getString(R.string.cal_reference_offset));
        }
        titleList.add(context.getString(R.string.cal_gas));
        titleList.add(context.getString(R.string.measure_gas));
        titleList.add(context.getString(R.string.cf_label));

        setRawTitles(titleList);
        // rowHeight * titleList.size() + 1 adds a single pixel, not an extra row. The list always
        // holds 15 titles (5 fixed, 7 per-gas, 3 gas rows), so a rowHeight of 40 gives 601. The
        // row count here must match the visible rows built in createPageLayout.
        viewPager.getLayoutParams().height = rowHeight * titleList.size() + 1;

        setSubTitleText(context.getString(R.string.sensors));
    }

    /**
     * Reads the calibration and measurement gas choices for one sensor, selects them in the
     * spinners and shows their conversion factor ratio. A built-in gas takes its factor from
     * gasManager and its position from its index. A custom gas takes its factor from the custom
     * slot's scaleA and its position after the built-in gases.
     */
    private void updateCalGasUi(int sensorIndex) {
        if (ratioView != null) {
            CalMeasGasCommand calMeasGas = (CalMeasGasCommand) queryDevice(DeviceCommand.CAL_MEAS_GAS_GET, sensorIndex);
            // A missing command leaves the spinners and ratio untouched.
            if (calMeasGas == null) {
                return;
            }
            byte type = calMeasGas.getGasIndex();
            byte calType = calMeasGas.getGasType();
            byte measType = calMeasGas.getSetGasType();
            short calIndex = calMeasGas.getGasValue();
            short measIndex = calMeasGas.getSetGasValue();

            int defaultCount = gasManager.getGasCount(type);
            int calGasIndex = 0;
            int measGasIndex = 0;
            double calCf = 0;
            double measCf = 0;
            //计算打底的Cf
            if (calMeasGas.isGetTypeMatched()) {
                //cf的值从默认气体中取
                calCf = gasManager.getGasInfo(calType, calIndex).getCf();
                calGasIndex = calIndex;
                gasSpinner.setSelected(calGasIndex);
            } else {
                LamConfigCommand command = (LamConfigCommand) queryDevice(DeviceCommand.CUSTOM_GAS_GET, calIndex);
                // A custom slot that returns no command leaves calCf at 0, so the ratio shows
                // "N/A" when the measurement gas is selectable.
                if (command != null) {
                    calCf = command.getSettings().getScaleA();
                    // Built-in gases come first in the spinner and custom gases follow. A custom
                    // slot therefore maps to position defaultCount plus its place among the
                    // defined custom gases.
                    calGasIndex = defaultCount + customGasSlots.indexOf((int) calIndex);
                    gasSpinner.setSelected(calGasIndex);
                }
            }
            // When the gas check passes, the measurement gas is chosen on its own and the ratio is
            // measCf / calCf; otherwise the measurement spinner mirrors the calibration choice and
            // the ratio is fixed at "1.00".
            if (gasManager.checkGas(type, calType, calIndex)) {
                //计算校准气体的Cf
                if (calMeasGas.isTypeMatched()) {
                    measCf = gasManager.getGasInfo(measType, measIndex).getCf();
                    measGasIndex = measIndex;
                    customGasSpinner.setSelected(measGasIndex);
                } else {
                    LamConfigCommand command = (LamConfigCommand) queryDevice(DeviceCommand.CUSTOM_GAS_GET, measIndex);
                    if (command != null) {
                        measCf = command.getSettings().getScaleA();
                        // With 20 built-in gases and custom slots [0, 3, 5], slot 5 maps to
                        // spinner position 20 + 2 = 22.
                        measGasIndex = defaultCount + customGasSlots.indexOf((int) measIndex);
                        customGasSpinner.setSelected(measGasIndex);
                    }
                }
                // Either factor at 0 means unknown, which also prevents a division by zero;
                // otherwise measCf 1.5 over calCf 0.5 shows "3.00", formatted with the English
                // locale so the decimal mark is a dot.
                if (calCf == 0 || measCf == 0) {
                    ratioView.setText("N/A");
                } else {
                    ratioView.setText(String.format(Locale.ENGLISH, "%.02f", measCf / calCf));
                }
                // setStrongDisable(true) is used here where the measurement gas can be chosen, and
                // false in the mirrored case below.
                customGasSpinner.setStrongDisable(true);
                customGasSpinner.setEnabled(enabled);
            } else {
                customGasSpinner.setSelected(calGasIndex);
                customGasSpinner.setStrongDisable(false);
                customGasSpinner.setEnabled(enabled);
                ratioView.setText("1.00");
            }
        }
    }

    /**
     * 根据传入的索引 选中对应的圆点
     */
    private void updateDotIndicators(int selectedIndex) {
        // Exactly one dot, the one at selectedIndex, gets the active image; an index beyond the
        // dots leaves all inactive.
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            ImageView dotView = (ImageView) dotLayout.getChildAt(i);
            if (i == selectedIndex) {
                // 选中的圆点
                dotView.setImageResource(R.mipmap.oval_active);
            } else {
                // 未选中的圆点
                dotView.setImageResource(R.mipmap.oval_inactive);
            }
        }
    }

    /**
     * 更新箭头的显示状态
     */
    private void updateArrows() {
        // With zero or one page both arrows hide; otherwise the first page hides only the back
        // arrow, the last hides only the forward arrow, and middle pages show both.
        if (adapter.getCount() <= 1) {
            // 如果没有,或者只有一个传感器信息, 把两个箭头都 隐藏
            prevArrow.setVisibility(View.INVISIBLE);
            nextArrow.setVisibility(View.INVISIBLE);
        } else {
            if (viewPager.getCurrentItem() == 0) {
                // 第一页，只显示下一页的箭头
                prevArrow.setVisibility(View.INVISIBLE);
                nextArrow.setVisibility(View.VISIBLE);
            } else if (viewPager.getCurrentItem() == adapter.getCount() - 1) {
                // 最后一页，只显示上一页的箭头
                prevArrow.setVisibility(View.VISIBLE);
                nextArrow.setVisibility(View.INVISIBLE);
            } else {
                // 中间页，两个箭头都显示
                prevArrow.setVisibility(View.VISIBLE);
                nextArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sensor indexes come from byte casts in refresh, so subtracting them cannot overflow int.
     */
    Comparator<SensorDetailInfo> indexComparator = new Comparator<SensorDetailInfo>() {
        @Override
        public int compare(SensorDetailInfo lhs, SensorDetailInfo rhs) {
            return lhs.getSensorIndex() - rhs.getSensorIndex();
        }
    };

    /**
     * An index past the end of the rows clears both header labels instead of failing.
     */
    private void updateSensorTitle(int index) {
        if (sensorRows.size() > index) {
            SensorDetailInfo sensorDetailInfo = sensorRows.get(index);
            nameView.setText(sensorDetailInfo.getSensorName());
            String unitText = "";
            if (!StringUtil.isEmpty(sensorDetailInfo.getSensorUnit())) {
                unitText = "(" + sensorDetailInfo.getSensorUnit() + ")";
            }
            unitView.setText(unitText);
        } else {
            nameView.setText("");
            unitView.setText("");
        }
    }

    /**
     * Queries custom slots 0 to 7 and rebuilds both parallel lists. The field list itself is
     * returned, so a later call clears what an earlier caller holds.
     */
    public List<String> getCustomGasNames() {
        customGasNames.clear();
        customGasSlots.clear();
        // Custom gas slots 0–7 are queried and empty slots are skipped; customGasSlots keeps the
        // slot of each listed name.
        for (int i = 0; i < 8; i++) {
            LamConfigCommand command = (LamConfigCommand) queryDevice(DeviceCommand.CUSTOM_GAS_GET, i);
            if (command != null) {
                customGasNames.add(command.getSettings().getName());
                customGasSlots.add(i);
            }
        }

        return customGasNames;
    }

    /**
     * Empty text is shown as "N/A", which applyNaState and the validators treat as a missing
     * value.
     */
    public String valueOrNa(String value) {
        return StringUtil.isEmpty(value) ? "N/A" : value;
    }

    /**
     * A null value shows as "N/A"; 12.5f shows as "12.5".
     */
    public String formatFloatOrNa(Float value) {
        if (value == null) {
            return "N/A";
        }

        return String.valueOf(value);
    }

    public String formatIntOrNa(Float value) {
        if (value == null) {
            return "N/A";
        }

        // Drops the fraction toward zero, so 12.9 shows as "12" and -3.7 as "-3".
        return String.valueOf((int) value.floatValue());
    }

    @Override
    protected LinearLayout createPageLayout(SensorDetailInfo dateReading) {

        // Builds one page column whose rows follow updateSubTitleList, tagging each field with its
        // title string so other methods can find it. Only the structure is built here;
        // fillPageLayout puts in values and listeners.
        LinearLayout columnLayout = new LinearLayout(context);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.screen_margin_horizontal);
        int textSize = DimensionCache.getTextSize();

        columnLayout.setOrientation(LinearLayout.VERTICAL);

        // Each plain row is rowHeight minus two insets tall, and the top and bottom margins added
        // below restore the full rowHeight, matching the rowHeight of the interval rows.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutWidth, rowHeight - verticalInset * 2);
        params.gravity = Gravity.LEFT;
        LinearLayout.LayoutParams paramsDouble = new LinearLayout.LayoutParams(layoutWidth / 2, rowHeight - verticalInset * 2);
        // The margins go on params only; paramsDouble, created first, stays without margins for
        // the half-width cells inside the interval rows.
        params.setMargins(marginStart, verticalInset, 0, verticalInset);
        // sensor serial
        columnLayout.addView(createLabel(R.string.sensor_label, padding, textSize), params);
        // calibration date
        columnLayout.addView(createLabel(R.string.calibration_label, padding, textSize), params);
        // calibration interval
        LinearLayout intervalLayout = new LinearLayout(context);
        intervalLayout.setOrientation(LinearLayout.HORIZONTAL);
        intervalLayout.setPadding(padding, 0, 0, 0);
        LinearLayout.LayoutParams intervalParams = new LinearLayout.LayoutParams(layoutWidth, rowHeight);
        BlackBorderEditText intervalEditText = new BlackBorderEditText(context);
        intervalEditText.setTag(context.getString(R.string.calibration_interval));
        intervalLayout.addView(intervalEditText, paramsDouble); // EditText
        ForceEnableTextView calDaysText = new ForceEnableTextView(context);// TextView
        calDaysText.setForceEnable(false);
        calDaysText.setPadding(padding, 0, 0, 0);
        calDaysText.setText(context.getString(R.string.days));
        intervalLayout.addView(calDaysText, paramsDouble);
        columnLayout.addView(intervalLayout, intervalParams);
        // bump test date
        columnLayout.addView(createLabel(R.string.bump_label, padding, textSize), params);
        // bump test interval
        LinearLayout bumpLayout = new LinearLayout(context);
        bumpLayout.setOrientation(LinearLayout.HORIZONTAL);
        bumpLayout.setPadding(padding, 0, 0, 0);
        LinearLayout.LayoutParams bumpParams = new LinearLayout.LayoutParams(layoutWidth, rowHeight);
        BlackBorderEditText bumpEditText = new BlackBorderEditText(context);
        bumpEditText.setTag(context.getString(R.string.bump_interval));
        bumpLayout.addView(bumpEditText, paramsDouble);
        ForceEnableTextView bumpDaysText = new ForceEnableTextView(context);
        bumpDaysText.setForceEnable(false);
        bumpDaysText.setPadding(padding, 0, 0, 0);
        bumpDaysText.setText(context.getString(R.string.days));
        bumpLayout.addView(bumpDaysText, paramsDouble);
        columnLayout.addView(bumpLayout, bumpParams);
        //span_1
        BlackBorderEditText editText = new BlackBorderEditText(context);
        // The alarm fields are tagged with the unformatted span_of, low_alarm_of and other
        // strings, which are the exact keys fillPageLayout, onPageLayoutAdded and
        // SensorTextWatcher compare against.
        editText.setTag(context.getString(R.string.span_of));
        columnLayout.addView(editText, params);
        //span_2
        editText = new BlackBorderEditText(context);
        editText.setTag(context.getString(R.string.span_2_of));
        columnLayout.addView(editText, params);
        //low alarm
        editText = new BlackBorderEditText(context);
        editText.setTag(context.getString(R.string.low_alarm_of));
        columnLayout.addView(editText, params);
        //high alarm
        editText = new BlackBorderEditText(context);
        editText.setTag(context.getString(R.string.high_alarm_of));
        columnLayout.addView(editText, params);
        //STEL
        editText = new BlackBorderEditText(context);
        editText.setTag(context.getString(R.string.stel_of));
        columnLayout.addView(editText, params);
        //TWA
        editText = new BlackBorderEditText(context);
        editText.setTag(context.getString(R.string.twa_of));
        columnLayout.addView(editText, params);
        // over range
        columnLayout.addView(createLabel(R.string.over_range_of, padding, textSize), params);
        TextView idx = createLabel(R.string.gas_table_index, padding, textSize);
        columnLayout.addView(idx, params);
        // The index label is hidden with GONE, so it takes no space and has no subtitle, yet
        // fillPageLayout still writes the sensor status text into it.
        idx.setVisibility(View.GONE);
        // calibration gases
        SpinnerEditText calGasSpinner = new SpinnerEditText(context, dateReading.getCalibrationGases());
        // Both the spinner and its inner edit text carry the cal_gas tag.
        calGasSpinner.setTag(context.getString(R.string.cal_gas));
        calGasSpinner.getEditText().setTag(context.getString(R.string.cal_gas));
        columnLayout.addView(calGasSpinner, params);
        // measure gases
        SpinnerEditText measureGasSpinner = new SpinnerEditText(context, dateReading.getMeasureGases());
        measureGasSpinner.setTag(context.getString(R.string.measure_gas));
        measureGasSpinner.getEditText().setTag(context.getString(R.string.measure_gas));
        columnLayout.addView(measureGasSpinner, params);
        // conversion factor
        TextView conFactor = createLabel(R.string.cf_label, padding, textSize);
        columnLayout.addView(conFactor, params);
        return columnLayout;
    }

    @Override
    public void refresh() {
        // Rebuilds every row from the device. The map's key order is not fixed, so the rows are
        // sorted by sensor index before being handed to the base view and page 0 is selected.
        gasNameMap.clear();
        HashMap<Integer, SensorInfo> sensorMap = session.getBleDevice().getSensorReadings();
        sensorRows.clear();
        for (Integer key : sensorMap.keySet()) {
            SensorInfo sensorInfo = sensorMap.get(key);
            // Only sensor types that are not physical sensors become rows.
            if (!SensorType.fromPRGValue(sensorInfo.getId()).isPhysicalSensor()) {
                String name = sensorInfo.getName();
                Unit2 unit = Unit2.fromValue(sensorInfo.getFormat().getDispUnitCode());
                String unitString = unit != Unit2.UNKNOWN ? unit.getName() : "";
                String serial = sensorInfo.getSN();
                int gasIndex = sensorInfo.getIndex();
                // Values come from the parameter item gathered in the constructor under this
                // sensor index.
                Map<Integer, Float> param = parameterMap.get(gasIndex).getValues();
                SensorDetailInfo detailInfo = new SensorDetailInfo();
                detailInfo.setSensorName(name);
                detailInfo.setSensorUnit(unitString);
                detailInfo.setSensorSerial(serial);
                detailInfo.setSensorIndex((byte) gasIndex);
                // LEL and CO rows, matched by sensor name, show readings truncated to integers;
                // all others show the full float text.
                if (SensorType.LEL_7.getName().equals(detailInfo.getSensorName()) ||
                        SensorType.CO_8.getName().equals(detailInfo.getSensorName())) {
                    detailInfo.setSpan(formatIntOrNa(param.get(MeasurementType.Span.getBit())));
                    detailInfo.setSpan2(formatIntOrNa(param.get(MeasurementType.Span2.getBit())));
                    detailInfo.setLowAlarm(formatIntOrNa(param.get(MeasurementType.Low.getBit())));
                    detailInfo.setHighAlarm(formatIntOrNa(param.get(MeasurementType.High.getBit())));
                    detailInfo.setStelAlarm(formatIntOrNa(param.get(MeasurementType.STEL.getBit())));
                    detailInfo.setOverRange(formatIntOrNa(param.get(MeasurementType.OverRange.getBit())));
                    detailInfo.setTwaAlarm(formatIntOrNa(param.get(MeasurementType.TWA.getBit())));
                } else {
                    detailInfo.setSpan(formatFloatOrNa(param.get(MeasurementType.Span.getBit())));
                    detailInfo.setSpan2(formatFloatOrNa(param.get(MeasurementType.Span2.getBit())));
                    detailInfo.setLowAlarm(formatFloatOrNa(param.get(MeasurementType.Low.getBit())));
                    detailInfo.setHighAlarm(formatFloatOrNa(param.get(MeasurementType.High.getBit())));
                    detailInfo.setStelAlarm(formatFloatOrNa(param.get(MeasurementType.STEL.getBit())));
                    detailInfo.setOverRange(formatFloatOrNa(param.get(MeasurementType.OverRange.getBit())));
                    detailInfo.setTwaAlarm(formatFloatOrNa(param.get(MeasurementType.TWA.getBit())));
                }
                // Dates and intervals come from separate command items fetched per sensor index.
                detailInfo.setCalibrationDate(((SensorCalibrationStatus)
                        queryDevice(DeviceCommand.SENSOR_CALIBRATION_GET, gasIndex)).formatTimestamp());
                detailInfo.setSensorType(((AutoRangeParam)
                        queryDevice(DeviceCommand.AUTO_RANGE_GET, gasIndex)).getStatusText());
                detailInfo.setCalInterval(String.valueOf(
                        ((SensorCalibrationIntervalSetting)
                                queryDevice(DeviceCommand.SENSOR_CALIBRATION_INTERVAL_GET, gasIndex)).getInterval()));
                detailInfo.setBumpTestDate(((SensorBumpDataCommand)
                        queryDevice(DeviceCommand.SENSOR_BUMP_DATA_GET, gasIndex)).formatDate());
                detailInfo.setBumpTestInterval(String.valueOf(
                        ((SensorBumpIntervalSetting)
                                queryDevice(DeviceCommand.SENSOR_BUMP_INTERVAL_GET, gasIndex)).getInterval()));
                detailInfo.setEnabled(sensorInfo.getFormat().isParamEnabled());
                if (detailInfo.isActive()) {
                    detailInfo.setCalibrationGases(detailInfo.getCalibrationGases());
                    detailInfo.setMeasureGases(detailInfo.getMeasureGases());
                    detailInfo.setConversionFactor("0.00");
                }
                sensorRows.add(detailInfo);
                // gasNameMap stores the unit name, or empty text for an unknown unit, and
                // updatePageIndex later places it into the subtitles.
                gasNameMap.put(sensorInfo.getIndex(), unit != Unit2.UNKNOWN ? unit.getName() : "");
            }
        }
        Collections.sort(sensorRows, indexComparator);
        rebuildDots();

        setRealDateReading(sensorRows);
        // Resets arrows, dots and header to the first page after the rows change.
        onPageChanged(0);
    }

    @Override
    public void onPageLayoutAdded(LinearLayout container) {
        // Fields are found by the tags set in createPageLayout.
        BlackBorderEditText calibEditText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.calibration_interval));
        // All eight editable fields go through applyNaState, so fields holding "N/A" and fields
        // with values get different force-disable settings.
        BlackBorderEditText bumpEditText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.bump_interval));
        BlackBorderEditText spanEditText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.span_of));
        BlackBorderEditText span2EditText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.span_2_of));
        BlackBorderEditText lowAlarmEditText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.low_alarm_of));
        BlackBorderEditText highAlarmEditText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.high_alarm_of));
        BlackBorderEditText stelEditText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.stel_of));
        BlackBorderEditText twaEditText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.twa_of));
        applyNaState(calibEditText);
        applyNaState(bumpEditText);
        applyNaState(spanEditText);
        applyNaState(span2EditText);
        applyNaState(lowAlarmEditText);
        applyNaState(highAlarmEditText);
        applyNaState(stelEditText);
        applyNaState(twaEditText);
    }


    @Override
    public void fillPageLayout(LinearLayout container, SensorDetailInfo row) {
        // Fills one page from its row and attaches validators. Text is set before each watcher is
        // added, so loading the values does not trigger validation or write anything back.
        BlackBorderEditText blackBorderEditText;

        String unit = row.getSensorUnit();
        String appendix = "";
        if (!StringUtil.isEmpty(unit)) {
            appendix = "(" + unit + ")";
        }
        // Appends a name and bracketed-unit pair to the base view's list for each page filled.
        arrowLayoutContents.add(new String[]{
                row.getSensorName(),
                appendix
        });

        TextView textView = (TextView) container.findViewWithTag(context.getString(R.string.sensor_label));
        textView.setText(valueOrNa(row.getSensorSerial()));

        textView = (TextView) container.findViewWithTag(context.getString(R.string.calibration_label));
        textView.setText(valueOrNa(row.getCalibrationDate()));

        blackBorderEditText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.calibration_interval));
        blackBorderEditText.setText(valueOrNa(row.getCalInterval()));
        blackBorderEditText.addTextChangedListener(new SensorTextWatcher(blackBorderEditText, row.getSensorIndex()));
        // The interval fields accept numbers only; the alarm fields keep the default input type.
        blackBorderEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        textView = (TextView) container.findViewWithTag(context.getString(R.string.bump_label));
        textView.setText(valueOrNa(row.getBumpTestDate()));

        blackBorderEditText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.bump_interval));
        blackBorderEditText.setText(valueOrNa(row.getBumpTestInterval()));
        blackBorderEditText.addTextChangedListener(new SensorTextWatcher(blackBorderEditText, row.getSensorIndex()));
        blackBorderEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        blackBorderEditText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.span_of));
        blackBorderEditText.setText(valueOrNa(row.getSpan()));
        blackBorderEditText.addTextChangedListener(new SensorTextWatcher(blackBorderEditText, row.getSensorIndex()));

        blackBorderEditText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.span_2_of));
        blackBorderEditText.setText(valueOrNa(row.getSpan2()));
        blackBorderEditText.addTextChangedListener(new SensorTextWatcher(blackBorderEditText, row.getSensorIndex()));

        BlackBorderEditText lowAlarmEditText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.low_alarm_of));
        lowAlarmEditText.setText(valueOrNa(row.getLowAlarm()));

        BlackBorderEditText highAlarmEditText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.high_alarm_of));
        // highAlarmEditText is the field tagged as the high alarm in createPageLayout and holds the
        // high alarm value.
        highAlarmEditText.setText(valueOrNa(row.getHighAlarm()));
        // Low and high each get a RangeTextWatcher on the same pair, so editing either one
        // re-checks both values and their order.
        lowAlarmEditText.addTextChangedListener(new RangeTextWatcher(highAlarmEditText, lowAlarmEditText, row.getSensorIndex()));
        highAlarmEditText.addTextChangedListener(new RangeTextWatcher(highAlarmEditText, lowAlarmEditText, row.getSensorIndex()));

        blackBorderEditText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.stel_of));
        blackBorderEditText.setText(valueOrNa(row.getStelAlarm()));
        blackBorderEditText.addTextChangedListener(new SensorTextWatcher(blackBorderEditText, row.getSensorIndex()));

        blackBorderEditText = (BlackBorderEditText) container.findViewWithTag(context.getString(R.string.twa_of));
        blackBorderEditText.setText(valueOrNa(row.getTwaAlarm()));
        blackBorderEditText.addTextChangedListener(new SensorTextWatcher(blackBorderEditText, row.getSensorIndex()));

        textView = (TextView) container.findViewWithTag(context.getString(R.string.over_range_of));
        textView.setText(valueOrNa(row.getOverRange()));

        textView = (TextView) container.findViewWithTag(context.getString(R.string.gas_table_index));
        // The hidden index label receives the auto-range status text.
        textView.setText(valueOrNa(row.getSensorType()));

        SpinnerEditText calGasSpinner = (SpinnerEditText) container.findViewWithTag(context.getString(R.string.cal_gas));
        SpinnerEditText measureGasSpinner = (SpinnerEditText) container.findViewWithTag(context.getString(R.string.measure_gas));

        TextView conversionText = (TextView) container.findViewWithTag(context.getString(R.string.cf_label));

        // Only an active row gets working gas spinners; the view fields are repointed to this
        // page's widgets before the options and selection are loaded into them.
        if (row.isActive()) {
            // 初始化两个spinner
            this.gasSpinner = calGasSpinner;
            this.customGasSpinner = measureGasSpinner;
            this.ratioView = conversionText;

            // Options must be loaded before updateCalGasUi selects positions in them.
            refreshGasOptions(row.getSensorIndex());
            // 设置两个spinner并设置是否禁用
            calGasSpinner.bindItemSelectListener(gasSelectListener, row.getSensorIndex());
            calGasSpinner.setStrongDisable(true);
            calGasSpinner.setEnabled(enabled);
            measureGasSpinner.bindItemSelectListener(customGasSelectListener, row.getSensorIndex());
            measureGasSpinner.setEnabled(enabled);
            updateCalGasUi(row.getSensorIndex());
        } else {
            calGasSpinner.setStrongDisable(false);
            calGasSpinner.setEnabled(enabled);
            measureGasSpinner.setStrongDisable(false);
            measureGasSpinner.setEnabled(enabled);
        }
    }

    /**
     * Turns a calibration spinner position into a gas kind and index: positions below the built-in
     * count are kind 0 with the position itself, later ones are kind 1 with a custom slot. With 20
     * built-in gases and slots [0, 3, 5], position 21 passes kind 1 and slot 3. The UI is then
     * re-read from the command.
     */
    private SpinnerEditText.ItemSelectListener gasSelectListener = new SpinnerEditText.ItemSelectListener() {
        @Override
        public void onItemChosen(int value, int sensorIndex) {
            CalMeasGasCommand command = (CalMeasGasCommand) queryDevice(DeviceCommand.CAL_MEAS_GAS_GET, sensorIndex);
            byte type = command.getGasIndex();
            int length = gasManager.getGasList(type).size();
            int calGasIndex = value;
            int idx = 0;
            // A position at or past the built-in count selects a custom gas (kind 1) by the slot
            // listed at its offset; otherwise kind 0 with the position itself.
            if (calGasIndex >= length) {
                idx = customGasSlots.get(calGasIndex - length);
                command.validateGas(1, (short) idx);
                //选择了自定义气体
            } else {
                idx = calGasIndex;
                command.validateGas(0, (short) idx);
            }

            updateCalGasUi(sensorIndex);
        }
    };

    /**
     * Same position mapping as the calibration listener, but the choice goes to applySetGas as the
     * measurement gas.
     */
    private SpinnerEditText.ItemSelectListener customGasSelectListener = new SpinnerEditText.ItemSelectListener() {
        @Override
        public void onItemChosen(int value, int sensorIndex) {
            CalMeasGasCommand command = (CalMeasGasCommand) queryDevice(DeviceCommand.CAL_MEAS_GAS_GET, sensorIndex);
            byte type = command.getGasIndex();
            int length = gasManager.getGasList(type).size();
            int calGasIndex = value;
            int idx = 0;
            if (calGasIndex >= length) {
                idx = customGasSlots.get(calGasIndex - length);
                command.applySetGas(1, (short) idx);
            } else {
                idx = calGasIndex;
                command.applySetGas(0, (short) idx);
            }
            updateCalGasUi(sensorIndex);
        }
    };

    /**
     * Builds the spinner options as built-in names for the sensor's gas type plus the custom
     * names. Gas type 5 leaves the custom names out, but the custom lists are still refreshed.
     * With no command, the previous gasNames are reused.
     */
    public void refreshGasOptions(int sensorIndex) {
        gasOptions.clear();
        CalMeasGasCommand command = (CalMeasGasCommand) queryDevice(DeviceCommand.CAL_MEAS_GAS_GET, sensorIndex);
        if (command != null) {
            gasNames = toNameList(gasManager.getGasList(command.getGasIndex()));
        }
        gasOptions.addAll(gasNames);

        getCustomGasNames();
        // 类型为5时不追加自定义气体
        if (command == null || command.getGasIndex() != (byte) 5) {

            gasOptions.addAll(customGasNames);
        }
        // Spinners that have not been bound to a page yet are skipped.
        if (gasSpinner != null) {
            gasSpinner.setItems(gasOptions);
        }
        if (customGasSpinner != null) {
            customGasSpinner.setItems(gasOptions);
        }

    }

    @Override
    protected void onPreInit() {
        // Inflates the header with name, unit, dots and arrows. rebuildDots, updateArrows and
        // updateSensorTitle use these views, so this setup has to run before refresh.
        RelativeLayout rowsWrapper = (RelativeLayout) inflate(context, R.layout.view_lam_gas_table_rows, null);
        addView(rowsWrapper);

        nameView = (ForceEnableTextView) rowsWrapper.findViewById(R.id.gas_table_name_text);
        nameView.setForceEnable(true);
        unitView = (ForceEnableTextView) rowsWrapper.findViewById(R.id.gas_table_unit_text);
        unitView.setForceEnable(true);

        dotLayout = (LinearLayout) rowsWrapper.findViewById(R.id.gas_table_dot_layout);

        prevArrow = (ImageView) rowsWrapper.findViewById(R.id.gas_table_prev_arrow);
        nextArrow = (ImageView) rowsWrapper.findViewById(R.id.gas_table_next_arrow);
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

    @Override
    protected void onPageChanged(int index) {
        // The last subtitle turns dark for O2 sensors and gray otherwise; this part uses the
        // passed index, while arrows, dots and title use the pager's current item.
        if (sensorRows.size() > 0) {
            SensorDetailInfo sensorRow = sensorRows.get(index);
            int sensorId = sensorRow.getSensorId();
            if (SensorType.isO2Sensor((short) sensorId)) {
                lastRawTitle.setTextColor(context.getResources().getColor(R.color.text_dark));
            } else {
                lastRawTitle.setTextColor(context.getResources().getColor(R.color.text_gray));
            }
        }

        updateArrows();
        updateDotIndicators(viewPager.getCurrentItem());
        updateSensorTitle(viewPager.getCurrentItem());
    }

    @Override
    protected void updatePageIndex(int index) {
        // Looks up the page's gas name by sensor index and rebuilds the subtitles, so the per-gas
        // titles follow the page shown.
        super.updatePageIndex(index);

        selectedGasName = gasNameMap.get((int) sensorRows.get(index).getSensorIndex());
        updateSubTitleList();
    }

    /**
     * firstEdit is the high alarm field and secondEdit the low one. fillPageLayout passes them in that
     * order.
     */
    public class RangeTextWatcher implements TextWatcher {
        /**
         * Holds the high field as firstEdit and the low field as secondEdit, plus the sensor index
         * used for every check.
         */
        private EditText secondEdit;
        private EditText firstEdit;
        private int gasIndex;

        public RangeTextWatcher(EditText high, EditText low, int gasIndex) {
            this.firstEdit = high;
            this.secondEdit = low;
            this.gasIndex = gasIndex;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // DO NOTHING
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // DO NOTHING
        }

        @Override
        public void afterTextChanged(Editable s) {
            //high alarm
            validateHighValue(firstEdit, gasIndex);
            //low alarm
            validateLowValue(secondEdit, gasIndex);

            //如果上面出现了error,则不用下面的两组比较提示错误
            if (firstEdit != null && firstEdit.getError() == null) {
                // The order check runs only when both single-value checks passed, so a range error
                // is not replaced by an order error.
                if (secondEdit != null && secondEdit.getError() == null) {
                    validateSpanOrder(firstEdit, secondEdit, gasIndex);
                }
            }
        }
    }

    /**
     * Validates a single field after each edit, choosing the check by the field's tag.
     */
    public class SensorTextWatcher implements TextWatcher {
        private EditText editText;
        private int gasIndex;

        public SensorTextWatcher(EditText editText, int index) {
            this.editText = editText;
            this.gasIndex = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // DO NOTHING
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // DO NOTHING
        }

        @Override
        public void afterTextChanged(Editable s) {
            // "N/A" is accepted without a check, because it marks a missing value.
            if (s.toString().equals("N/A")) {
                editText.setError(null);
                return;
            }
            // Dispatch uses the String tags set in createPageLayout. The low and high alarm tags
            // are absent here because those fields use RangeTextWatcher.
            String tag = (String) editText.getTag();
            if (tag.equals(context.getString(R.string.calibration_interval))) {
                validateCalibrationInterval(editText, gasIndex);
            } else if (tag.equals(context.getString(R.string.bump_interval))) {
                validateBumpInterval(editText, gasIndex);
            } else if (tag.equals(context.getString(R.string.span_of))) {
                validateSpanValue(editText, gasIndex);
            } else if (tag.equals(context.getString(R.string.span_2_of))) {
                validateSpan2Value(editText, gasIndex);
            } else if (tag.equals(context.getString(R.string.stel_of))) {
                validateStelValue(editText, gasIndex);
            } else if (tag.equals(context.getString(R.string.twa_of))) {
                validateTwaValue(editText, gasIndex);
            }
        }
    }

}
