/*
 * Shows one page per sensor of a multi-gas detector in a swipeable table, with arrow buttons,
 * indicator dots and a header naming the current sensor. It lets the user edit intervals, span
 * values and alarm points. On construction it collects the device's sensor parameter commands by
 * sensor index. refresh then turns each sensor reading into a SensorDetailInfo, sorts the entries
 * by index and hands them to the base view, while createPageLayout, fillPageLayout and
 * onPageLayoutAdded build and fill each page. Text watchers check each edit and, when it passes,
 * write the value into the matching command item from the config task. Row titles and page rows
 * share one fixed order, and views are found again through tags equal to localized strings.
 */
package com.honeywell.his.ha.dc.app.setup.view.multirae;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.manager.multirae.DefaultMultiRAEGasManager;
import com.honeywell.his.ha.dc.app.setup.view.microrae.BlackBorderEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.DimensionCache;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ForceEnableTextView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorDetailInfo;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorTableBaseView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SpinnerEditText;
import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.c.alarm.threshold.SensorReadingType;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.c.device.model.GasSensor;
import com.honeywell.his.ha.dc.c.device.model.Unit2;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ConfigTaskBase;
import com.honeywell.his.ha.dc.settings.BumpIntervalCommand;
import com.honeywell.his.ha.dc.settings.CalMeasGasSetting;
import com.honeywell.his.ha.dc.settings.DateTimeCommand;
import com.honeywell.his.ha.dc.settings.GasConfigCommand;
import com.honeywell.his.ha.dc.settings.SensorCalibrationIntervalSetting;
import com.honeywell.his.ha.dc.settings.SensorCalibrationSetting;
import com.honeywell.his.ha.dc.settings.SensorParamCommand;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements Refreshable through refresh, which rebuilds every page's data from the device's
 * current sensor readings.
 */
public class MultiRAESensorTableView extends SensorTableBaseView<SensorDetailInfo> implements Refreshable {
    private LinearLayout indicatorLayout;
    private ImageView prevArrow;
    private ImageView nextArrow;
    private DeviceConfigController controller;
    /**
     * One SensorParamCommand per sensor index, filled once in the constructor from the device's
     * active items and looked up by refresh for every sensor reading.
     */
    private Map<Integer, SensorParamCommand> paramCommands = new HashMap<Integer, SensorParamCommand>();
    /**
     * Unit name of the page last selected, put into the sensor-specific row titles; it stays empty
     * until updatePageIndex runs for a page.
     */
    private String selectedUnitName = "";
    /**
     * Display unit name per sensor index, rebuilt on each refresh and read by updatePageIndex when
     * a page becomes current.
     */
    private Map<Integer, String> unitNamesByIndex = new HashMap<Integer, String>();
    private ForceEnableTextView nameView;
    private ForceEnableTextView unitView;
    /**
     * Page data passed to setRealDateReading; after refresh it is in ascending sensor index order,
     * and updateHeader, onPageChanged and updatePageIndex index it by page position.
     */
    private List<SensorDetailInfo> sensorDetails = new ArrayList<SensorDetailInfo>();
    /**
     * Parallel to customGasSlots: entry k is the name of the custom gas in slot
     * customGasSlots.get(k). loadCustomGases clears and refills both lists together.
     */
    private List<String> customGasNames = new ArrayList<String>();
    /**
     * Slot numbers, 0 to 7, of the defined custom gases. updateCalFactor uses a slot's place in
     * this list to find its spinner position.
     */
    private List<Integer> customGasSlots = new ArrayList<Integer>();
    private ConfigTaskBase configTask;
    /**
     * Spinner items for the page being filled: built-in gas names, then custom gas names.
     * loadCalGasItems rebuilds the list for each enabled sensor.
     */
    private List<String> gasItems = new ArrayList<String>();
    /**
     * Built-in gas names for the last background type read. The list is kept between calls to
     * loadCalGasItems and is replaced only when a cal/measured gas setting is present.
     */
    private List<String> measureGasNames = new ArrayList<String>();
    /**
     * Orders details by ascending sensor index: indices 3 and 1 give 3 - 1 = 2, so index 1 sorts
     * first.
     */
    Comparator<SensorDetailInfo> comparator = new Comparator<SensorDetailInfo>() {
        @Override
        public int compare(SensorDetailInfo info1, SensorDetailInfo info2) {
            return info1.getSensorIndex() - info2.getSensorIndex();
        }
    };
	/**
	 * Source of built-in gas lists, gas counts and CF values for the spinners and the conversion
	 * factor.
	 */
	private final DefaultMultiRAEGasManager gasManager;
    
    /**
     * The enabled flag goes to the base view, and updateFieldState applies the enabled field to
     * each editable row that holds a value.
     */
    public MultiRAESensorTableView(Context context, DeviceConfigController controller, int color, boolean enabled) {
        super(context, color, false, enabled);
        this.controller = controller;
        this.configTask = controller.getBleDevice();
        // Keeps only SensorParamCommand items, keyed by their sensor's index. Items for sensors 0
        // and 2 give keys 0 and 2. refresh later needs a key for every sensor reading's index.
        List<AbstractCalCommand> items = this.controller.getBleDevice().getActiveItems();
        for (int i = 0; i < items.size(); i++) {
            AbstractCalCommand item = items.get(i);
            if (item instanceof SensorParamCommand) {
                int sensorIndex = ((SensorParamCommand) item).getSensor().getIndex();
                paramCommands.put(sensorIndex, (SensorParamCommand)item);
            }
        }

    	// The gas manager and the layout sizes are set before refreshSensors builds the sensor
    	// pages, since the page methods read gasManager.
    	gasManager = DefaultMultiRAEGasManager.getInstance();
        initLayout();
        refreshSensors();
        // Adds a blank row of rowHeight below the pager. The base header is hidden because
        // onPreInit adds its own title row.
        addView(new TextView(context), ViewGroup.LayoutParams.MATCH_PARENT, this.rowHeight);
        headerLayout.setVisibility(View.GONE);
    }

    /**
     * Adds a square icon of rowHeight / 4 with medium margins. The params are read back after
     * addView, so they are the default LinearLayout params that the layout created, and the cast
     * holds.
     */
    private ImageView addIcon(int resId, LinearLayout layout) {
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.LayoutPadding_medium);
        // Icons are a quarter of the row height; e.g. rowHeight 80 gives 20 px dots.
        int size = rowHeight / 4;
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(resId);
        layout.addView(imageView);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        layoutParams.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    /**
     * Rebuilds the dots only when their count differs from the sensor count, so a refresh with the
     * same three sensors keeps the three existing dots. The first new dot gets the selected
     * drawable, as updateDots uses it.
     */
    private void updateIndicators() {
        if (indicatorLayout.getChildCount() == sensorDetails.size())
            return;

        indicatorLayout.removeAllViews();

        for (int i = 0; i < sensorDetails.size(); i++) {
            if (i == 0)
                addIcon(R.drawable.indicator1, indicatorLayout);
            else
                addIcon(R.drawable.indicator2, indicatorLayout);
        }
    }

    /**
     * Builds a read-only row whose tag is the localized string for keyId. fillPageLayout finds the
     * view again with the same string, so the tag and the lookup must use the same resource.
     */
    private TextView createLabel(int keyId, int paddingLeft, int textSize) {
        TextView labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER_VERTICAL);
        labelView.setPadding(paddingLeft, 0, 0, 0);
        labelView.setTextSize(textSize);
        labelView.setTag(context.getString(keyId));
        return labelView;
    }

    private void initLayout() {
        updateRawTitles();
        // The pager height is 17 × rowHeight; e.g. 60 px rows give 1020 px.
        viewPager.getLayoutParams().height = rowHeight * 17;
    }

    /**
     * Accepts whole days from 0 to 365. "30" is stored in the bump interval command and clears the
     * error. "366" and "-1" fail the range check. Text beyond the short range, such as "40000",
     * throws NumberFormatException and gets the same message. Invalid input leaves the command
     * unchanged.
     */
    private void validateBumpInterval(EditText field, int sensorIdx) {
        BumpIntervalCommand bumpIntervalCommand = (BumpIntervalCommand)getCommand(
                CommandCode.SENSOR_BUMP_INTERVAL_GET, sensorIdx);

        String content = field.getText().toString();
        if(StringUtil.isEmpty(content)){
            field.setError(getContext().getString(R.string.MsgInvalidBumpTestInterval));
            return;
        }
        try{
            short interval = Short.valueOf(content);
            if(interval<0 || interval>365){
                field.setError(getContext().getString(R.string.MsgInvalidBumpTestInterval));
                return;
            }
            bumpIntervalCommand.setValue(interval);
            field.setError(null);
        }catch(NumberFormatException e){
            field.setError(getContext().getString(R.string.MsgInvalidBumpTestInterval));
        }
    }

    /**
     * Same rule as validateBumpInterval, but a valid value goes to the calibration interval
     * setting. "90" stores 90, while "400" or "" show the calibration interval message and store
     * nothing.
     */
    private void validateCalInterval(EditText field, int sensorIdx) {
        SensorCalibrationIntervalSetting intervalSetting =
                (SensorCalibrationIntervalSetting) getCommand(
                        CommandCode.SENSOR_CALIBRATION_INTERVAL_GET,
                        sensorIdx);

        String content = field.getText().toString();
        if(StringUtil.isEmpty(content)){
            field.setError(getContext().getString(R.string.MsgInvalidCalInterval));
            return;
        }
        try{
            short interval = Short.valueOf(content);
            if(interval<0 || interval>365){
                field.setError(getContext().getString(R.string.MsgInvalidCalInterval));
                return;
            }

            intervalSetting.setInterval(interval);
            field.setError(null);
        }catch(NumberFormatException e){
            field.setError(getContext().getString(R.string.MsgInvalidCalInterval));
        }
    }

    /**
     * Returns false when the text ends in a point. Otherwise it returns true when the digits after
     * the point number at most noDecimsExp. With 1 allowed: "12" and "12.5" pass, "12.50" and
     * "12." fail. An empty string gives false, because both positions are -1.
     */
    private boolean hasValidDecimals(String strFormatted, int noDecimsExp) {
        int pos = strFormatted.indexOf(".");

        int posLast = strFormatted.length() - 1;
        boolean posLastOk = pos != posLast;

        if (pos == -1){
            return posLastOk;
        }
        else {
            int noDecims = posLast - pos;
            return posLastOk && noDecims <= noDecimsExp;
        }

    }

    private void validateHighAlarm(EditText field, int sensorIdx) {
        validateAlarm(field, sensorIdx, SensorReadingType.High);
    }

    /**
     * "N/A" marks a value the device did not report: such a field gets force-disable off and no
     * error. Any other text gets force-disable on and follows the view's enabled flag.
     */
    private void updateFieldState(BlackBorderEditText field) {
        String textVal = field.getText().toString();
        if(textVal.equals("N/A")){
            field.setForceDisable(false);
            field.setError(null);
        }else{
            field.setForceDisable(true);
            field.setEnabled(enabled);
        }
    }

    private void validateLowAlarm(EditText field, int sensorIdx) {
        validateAlarm(field, sensorIdx, SensorReadingType.Low);
    }

    private void validateStelAlarm(EditText field, int sensorIdx) {
        validateAlarm(field, sensorIdx, SensorReadingType.STEL);
    }

    /**
     * Checks one alarm or span field for sensorIdx and, if it passes, stores the parsed value in
     * the sensor's parameter command under alarmType's bit. The gas type comes from the sensor id,
     * and the upper bound comes from the over-range value shown for the sensor.
     */
    private void validateAlarm(EditText field, int sensorIdx, SensorReadingType alarmType) {
        SensorParamCommand paramCommand = (SensorParamCommand) getCommand(CommandCode.SENSOR_PARA_GET, sensorIdx);

        SensorInfo sensorInfo = controller.getBleDevice().getSensorReadings().get(sensorIdx);
        short sensorId = (short)sensorInfo.getId();

        String content 		= field.getText().toString();
        SensorDetailInfo sensorDetailInfo = findDetail(sensorIdx);
        // maxSpan is parsed from the displayed over-range text. "N/A" fails to parse and leaves 0,
        // and 0 turns off every upper-bound check below, including the fixed LEL and O2 span
        // limits.
        float maxSpan = 0;

        try{
            maxSpan = Float.parseFloat(sensorDetailInfo.getOverRange());
        }catch(NumberFormatException e){
            e.printStackTrace();
        }

        // Empty text shows the message for the sensor's gas type. A type matching none of these
        // checks gets no message. In both cases nothing is stored.
        if(StringUtil.isEmpty(content)){
            if (GasSensor.isLelSensor(sensorId))
                field.setError(getContext().getString(R.string.MsgInvalidLELAlarm));
            else if (GasSensor.isO2Sensor(sensorId)) {
                if (alarmType==SensorReadingType.Span)
                    field.setError(getContext().getString(R.string.MsgInvalidO2Span));
                else
                    field.setError(getContext().getString(R.string.MsgInvalidO2Alarm));
            }else if(GasSensor.isCOSensor(sensorId)){
                field.setError(getContext().getString(R.string.MsgInvalidCOAlarm));
            }else if(GasSensor.isH2SSensor(sensorId)){
                field.setError(getContext().getString(R.string.MsgInvalidH2SAlarm));
            }else if(GasSensor.isHCNSensor(sensorId)){
                field.setError(getContext().getString(R.string.MsgInvalidHCNAlarm));
            }
            return;
        }else if(content.equals("N/A")){
            field.setError(null);
            return;
        }

        try{
            float alarmVal = Float.valueOf(content);

            // LEL points must be whole numbers from 0 to 60 once an over-range is known. "25"
            // passes, while "25.5" fails isWholeNumber and "61" fails the limit. The digits after
            // the point are also capped by hasValidDecimals.
            if (GasSensor.isLelSensor(sensorId)) {
                if(alarmVal<0 || (maxSpan!=0 && alarmVal>60.0f) || !isWholeNumber(alarmVal) || !hasValidDecimals(content, sensorInfo.getFormat().getDevideFactor())){
                    field.setError(getContext().getString(R.string.MsgInvalidLELAlarm));
                    return;
                }
            }else if (GasSensor.isO2Sensor(sensorId)) {
                // An O2 span is capped at 20.9 rather than at the over-range, so "21" fails even
                // with an over-range of 30. Other O2 points use the over-range as their limit.
                if (alarmType == SensorReadingType.Span) {
                    if(alarmVal<0 || (maxSpan!=0&&alarmVal>20.9f) || !hasValidDecimals(content, sensorInfo.getFormat().getDevideFactor())){
                        field.setError(getContext().getString(R.string.MsgInvalidO2Span));
                        return;
                    }
                } else{
                    if(alarmVal<0 || (maxSpan!=0 &&alarmVal>maxSpan) || !hasValidDecimals(content, sensorInfo.getFormat().getDevideFactor())){
                        field.setError(getContext().getString(R.string.MsgInvalidO2Alarm));
                        return;
                    }
                }
            }else if(GasSensor.isCOSensor(sensorId)){
                // CO points must be whole, like LEL, but their limit is the over-range. With an
                // over-range of 500, "35" passes and "501" fails.
                if(alarmVal<0 || (maxSpan!=0 && alarmVal>maxSpan) || !isWholeNumber(alarmVal) || !hasValidDecimals(content, sensorInfo.getFormat().getDevideFactor())){
                    field.setError(getContext().getString(R.string.MsgInvalidCOAlarm));
                    return;
                }
            }else if(GasSensor.isH2SSensor(sensorId)){
                if(alarmVal<0 || (maxSpan!=0&&alarmVal>maxSpan) || !hasValidDecimals(content, sensorInfo.getFormat().getDevideFactor())){
                    field.setError(getContext().getString(R.string.MsgInvalidH2SAlarm));
                    return;
                }
            }else if(GasSensor.isHCNSensor(sensorId)){
                if(alarmVal<0 || (maxSpan!=0 && alarmVal>maxSpan) || !hasValidDecimals(content, sensorInfo.getFormat().getDevideFactor())){
                    field.setError(getContext().getString(R.string.MsgInvalidHCNAlarm));
                    return;
                }
            }else{
                if(alarmVal<0 || (maxSpan!=0 && alarmVal>maxSpan) || !hasValidDecimals(content, sensorInfo.getFormat().getDevideFactor())){
                    field.setError(getContext().getString(R.string.MsgInvalidAlarmPoint));
                    return;
                }
            }

            // Reached only when the check for this gas type passed. The parsed float is stored,
            // not the text, and the error is cleared.
            paramCommand.setParam(alarmType.getBit(), alarmVal);
            field.setError(null);

        }catch(NumberFormatException e){
            if (GasSensor.isLelSensor(sensorId))
                field.setError(getContext().getString(R.string.MsgInvalidLELAlarm));
            else if (GasSensor.isO2Sensor(sensorId)) {
                if (alarmType==SensorReadingType.Span)
                    field.setError(getContext().getString(R.string.MsgInvalidO2Span));
                else
                    field.setError(getContext().getString(R.string.MsgInvalidO2Alarm));
            }else if(GasSensor.isCOSensor(sensorId)){
                field.setError(getContext().getString(R.string.MsgInvalidCOAlarm));
            }else if(GasSensor.isH2SSensor(sensorId)){
                field.setError(getContext().getString(R.string.MsgInvalidH2SAlarm));
            }else if(GasSensor.isHCNSensor(sensorId)){
                field.setError(getContext().getString(R.string.MsgInvalidHCNAlarm));
            }else{
                field.setError(getContext().getString(R.string.MsgInvalidAlarmPoint));
            }
        }
    }

    private void validateSpan(EditText field, int sensorIdx) {
        validateAlarm(field, sensorIdx, SensorReadingType.Span);
    }

    private void validateSpan2(EditText field, int sensorIdx) {
        validateAlarm(field, sensorIdx, SensorReadingType.Span2);
    }

    private void validateTwaAlarm(EditText field, int sensorIdx) {
        validateAlarm(field, sensorIdx, SensorReadingType.TWA);
    }

    /**
     * Cross-checks a pair after each field passed on its own. low is parsed from fieldLow and high
     * from fieldHigh, and both fields get an error when high is at least low. PairedFieldWatcher
     * passes its field1 as fieldLow: a high alarm of 50 and a low alarm of 20 give low 50 and high
     * 20, so no error; a low alarm of 60 marks both fields.
     */
    private void validateRange(EditText fieldLow, EditText fieldHigh, int sensorIdx, String tagLow, String tagHigh, boolean isSpanPair){
        try{
            String textLow = fieldLow.getText().toString();
            String textHigh = fieldHigh.getText().toString();
            float low = Float.parseFloat(textLow);
            float high = Float.parseFloat(textHigh);
            if(high>=low){
                SensorInfo sensorInfo = controller.getBleDevice().getSensorReadings().get(sensorIdx);
                GasSensor sensor = GasSensor.fromPRGValue(sensorInfo.getId());
                SensorParamCommand paramCommand = (SensorParamCommand) getCommand(CommandCode.SENSOR_PARA_GET,sensorIdx);
                Float maxVal = paramCommand.getParam(SensorReadingType.OverRange.getBit());
                // With no over-range parameter, nothing is marked. A text that does not parse,
                // such as "N/A", throws and lands in the empty catch, so nothing is marked either.
                if(maxVal==null)
                    return;
                float reportedMax = maxVal;

                // The range shown in the message runs from 0 to the over-range parameter, or to 60
                // for LEL sensors and 20.9 for an O2 span pair, matching the limits in
                // validateAlarm.
                if (GasSensor.isLelSensor((short)sensorInfo.getId()))
                    reportedMax = 60.0f;
                else if (GasSensor.isO2Sensor((short)sensorInfo.getId()) && isSpanPair)
                    reportedMax = 20.9f;

                String errorLow = getContext().getString(R.string.MsgInvalidRange2,sensor.getName(),String.valueOf(0f),String.valueOf(reportedMax),getContext().getString(R.string.MsgLow,tagLow));
                String errorHigh = getContext().getString(R.string.MsgInvalidRange2,sensor.getName(),String.valueOf(0f),String.valueOf(reportedMax),getContext().getString(R.string.MsgHigh,tagHigh));
                // Errors are only set here. Clearing them is left to the single-field checks that
                // the watcher runs just before.
                fieldLow.setError(errorLow);
                fieldHigh.setError(errorHigh);
            }
        }catch(Exception e){
        }
    }

    /**
     * Looks at the characters after the point in String.valueOf(value). 25.0 gives "25.0", all
     * zeros, so true; 25.5 gives "25.5", so false.
     */
    private boolean isWholeNumber(float value) {
        String text = String.valueOf(value);
        int length = text.length();
        int pos = text.indexOf(".") + 1;

        for (int i = pos; i < length; i++){
            char ch = text.charAt(i);
            if (ch != '0'){
                return false;
            }
        }

        return true;
    }
    
    /**
     * Asks the config task for the command item of this code and sensor or slot index, with idx
     * narrowed to a byte. Callers cast the result to the type they expect for the code, and
     * several check it for null.
     */
    private AbstractCalCommand getCommand(CommandCode code, int idx) {
    	return configTask.createItem(code.getCmdIndex(), (byte)idx);
    }
    /**
     * Maps gases to their names in the same order. A null list gives an empty list.
     */
    private List<String> toNames(List<DefaultMultiRAEGasManager.MultiRAEGasInfo> gases) {
    	List<String> names = new ArrayList<String>();
                
        if (gases != null) {
            for (int i = 0; i < gases.size(); i++) {
                names.add(gases.get(i).getName());
            }
        }
        
        return names;
    }    
    
    /**
     * Linear search by sensor index. It returns null when no detail has that index.
     */
    private SensorDetailInfo findDetail(int sensorIndex) {
        for (SensorDetailInfo detail : sensorDetails) {
            if (detail.getSensorIndex() == sensorIndex)
                return detail;
        }
        return null;
    }
    
    private void refreshSensors() {
        refresh();
    }

    /**
     * Title order must match the row order in createPageLayout, or labels sit beside the wrong
     * fields. The sensor-specific titles take selectedUnitName, the current sensor's unit name,
     * which stays empty until a page is selected.
     */
    private void updateRawTitles() {
        List<String> titles = new ArrayList<String>();
        titles.add(context.getString(R.string.Serial));
        titles.add(context.getString(R.string.CalDate));
        titles.add(context.getString(R.string.CalIntervals));
        titles.add(context.getString(R.string.BumpTestDate));
        titles.add(context.getString(R.string.BumpTestIntervals));
        titles.add(context.getString(R.string.SpanPative,selectedUnitName));
        titles.add(context.getString(R.string.SpanNegative,selectedUnitName));
        titles.add(context.getString(R.string.LowAlarm,selectedUnitName));
        titles.add(context.getString(R.string.High,selectedUnitName));
        titles.add(context.getString(R.string.LowLow,selectedUnitName));
        titles.add(context.getString(R.string.StelAlarm,selectedUnitName));
        titles.add(context.getString(R.string.TwaAlarm,selectedUnitName));
        titles.add(context.getString(R.string.OverRange,selectedUnitName));
        titles.add(context.getString(R.string.CalibrationGas));
        titles.add(context.getString(R.string.CalibrationGasMeasured));
        titles.add(context.getString(R.string.ConversionFactor));
        this.setRawTitles(titles);
        this.setSubTitleText(context.getString(R.string.SensorInfo));
    }
    
    /**
     * Selects the calibration and measured gas in the two spinners and shows their conversion
     * factor. Spinner positions follow the list built by loadCalGasItems: built-in gases of the
     * background type first, then custom gases. A custom slot therefore sits at getGasCount(typeA)
     * plus its place among the defined custom gases, and that count must equal the length of the
     * getGases(typeA) list or the selection lands on the wrong name.
     */
    private void updateCalFactor(SpinnerEditText spinnerCalibration, SpinnerEditText spinnerMeasured, TextView cfTextView, int sensorIndex) {
        // With any of the three views missing, nothing is selected or written.
        if (spinnerCalibration != null && spinnerMeasured != null && cfTextView != null) {
        	CalMeasGasSetting gasSetting = (CalMeasGasSetting)getCommand(CommandCode.CAL_MEAS_GAS_GET, sensorIndex);
        	// Without a cal/measured gas setting, no spinner is touched and the factor shows
        	// "N/A".
        	if (gasSetting == null) {
        		cfTextView.setText("N/A");
        		return;
        	}

        	byte typeA 			= gasSetting.getTypeA();
        	byte levelBackground = gasSetting.getLevelByte();
        	byte typeB 			= gasSetting.getTypeB();
        	
        	short levelValue 	= gasSetting.getLevelShort();
        	short typeBValue 	= gasSetting.getValueShort();
        	
        	int levelPos 		= 0;        	
        	int typeBPos 		= 0;
        	
        	double cfT 			= 0;
        	double cfB 			= 0;

        	// custom gases are listed after the built-in gases of this type
        	int gasCount 		= gasManager.getGasCount(typeA);
        	// A built-in calibration gas is selected at the position equal to its level value, so
        	// level 3 selects the fourth built-in name. Its CF comes from the gas manager.
        	if (gasSetting.isTypeAEqualLevel()) {
				cfT = gasManager.getGas(levelBackground, levelValue).getCf();
				levelPos = levelValue;
        		spinnerCalibration.setSelected(levelPos);
        	} else {
        		// Otherwise the level value is a custom slot. With gasCount 10 and defined slots
        		// [2, 5], slot 5 sits at 10 + 1 = 11. An undefined slot selects nothing and keeps
        		// position 0.
        		GasConfigCommand gasCfg = (GasConfigCommand)getCommand(CommandCode.CUSTOM_GAS_GET, levelValue);
        		if (gasCfg != null) {
        			cfT = gasCfg.getGasConfig().getCFLEL();
        			levelPos = gasCount + customGasSlots.indexOf((int) levelValue);
        			spinnerCalibration.setSelected(levelPos);
        		} else {
                    levelPos = 0;
                }        		
        	}

        	// Only for an isobutylene calibration gas is the measured gas picked on its own. It is
        	// found in the same built-in or custom way, and its CF becomes cfB.
        	if (gasManager.isIsobutyleneCalGas(typeA, levelBackground, levelValue)) {
            	if (gasSetting.isTypeAEqualTypeB()) {
    				cfB = gasManager.getGas(typeB, typeBValue).getCf();
    				typeBPos = typeBValue;
    				spinnerMeasured.setSelected(typeBPos);
            	} else {
            		GasConfigCommand gasCfg = (GasConfigCommand)getCommand(CommandCode.CUSTOM_GAS_GET, typeBValue);     
            		 if (gasCfg != null) {
            			 cfB = gasCfg.getGasConfig().getCFLEL();
 	                	typeBPos = gasCount + customGasSlots.indexOf((int) typeBValue);
            			spinnerMeasured.setSelected(typeBPos);
            		 } 
            	}
            	// The factor is cfB / cfT with two decimals: cfB 1.5 and cfT 0.6 give "2.50".
            	// Locale.ENGLISH keeps a point as the decimal separator, and a zero CF on either
            	// side shows "N/A".
            	if (cfT != 0 && cfB != 0) {
            		cfTextView.setText(String.format(Locale.ENGLISH, "%.02f",cfB / cfT));  
            	} else {
            		cfTextView.setText("N/A");
            	}
            	spinnerMeasured.setStrongDisable(false);
            	spinnerMeasured.setEnabled(false);
        	} else {
        		// For any other calibration gas, the measured gas is the calibration gas itself,
        		// so it gets the same spinner position and a fixed factor of "1.00".
        		typeBPos = levelPos;
        		spinnerMeasured.setSelected(typeBPos);
            	spinnerMeasured.setStrongDisable(false);
            	spinnerMeasured.setEnabled(false);
        		cfTextView.setText("1.00");
        	}
        }
    }

    /**
     * Dot selectedIdx gets the selected drawable and the rest get the plain one. An index past the
     * dot count leaves every dot plain.
     */
    private void updateDots(int selectedIdx) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ImageView image = (ImageView) indicatorLayout.getChildAt(i);
            if (i == selectedIdx) {
                image.setImageResource(R.drawable.indicator1);
            } else {
                image.setImageResource(R.drawable.indicator2);
            }
        }
    }
    
    /**
     * With three pages, page 0 shows only next, page 2 only previous, and page 1 both. With zero
     * or one page, neither arrow shows. INVISIBLE keeps the arrows' space, so the header does not
     * shift.
     */
    private void updateArrowVisibility() {
        if (adapter.getCount() <= 1) {
            prevArrow.setVisibility(View.INVISIBLE);
            nextArrow.setVisibility(View.INVISIBLE);
            return;
        }
        
        if (viewPager.getCurrentItem() == 0) {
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
     * Shows the name and the unit in parentheses for the page at index. An index past the list, as
     * when no sensors are loaded, blanks both.
     */
    private void updateHeader(int index) {
        if (sensorDetails.size() > index) {
            SensorDetailInfo info = sensorDetails.get(index);
            nameView.setText(info.getSensorName());
            unitView.setText("(" + info.getSensorUnit() + ")");
        } else {
            nameView.setText("");
            unitView.setText("");
        }
    }    
    
    /**
     * Reads the eight custom gas slots, 0 to 7, and skips empty ones; customGasSlots keeps the
     * slot of each listed name. The returned list is the shared field, cleared on every call.
     */
    public List<String> loadCustomGases() {
        customGasNames.clear();
        customGasSlots.clear();
        // The slot number is passed as the command index. With slots 2 and 5 defined, the lists
        // end as two names and [2, 5], in slot order.
        for (int i = 0; i < 8; i++) {
        	GasConfigCommand gasCfg = (GasConfigCommand)getCommand(CommandCode.CUSTOM_GAS_GET, i);
        	
            if (gasCfg != null) {
                customGasNames.add(gasCfg.getGasConfig().getGasName());
                customGasSlots.add(i);
            }
        }
        return customGasNames;
    }    

    /**
     * Builds an empty page whose rows follow the title order of updateRawTitles. Values, watchers
     * and spinner items are added later by fillPageLayout.
     */
    @Override
    protected LinearLayout createPageLayout(SensorDetailInfo info) {
        LinearLayout pageLayout = new LinearLayout(context);
        int paddingX = this.context.getResources().getDimensionPixelOffset(R.dimen.LayoutPadding_small);
        int textSize = DimensionCache.getTextSize();
        pageLayout.setOrientation(LinearLayout.VERTICAL);

        // Each row is rowHeight minus two verticalInset tall, with verticalInset margins above and
        // below (set a few lines down). It therefore takes exactly rowHeight and lines up with
        // its title; e.g. 60 and 5 give 50 + 5 + 5.
        LinearLayout.LayoutParams paramItem = new LinearLayout.LayoutParams(this.layoutWidth, this.rowHeight - this.verticalInset * 2);
        paramItem.gravity = Gravity.LEFT;

        // Used inside the horizontal interval rows, which are rowHeight tall themselves. Half
        // the column width goes to the field and half to the unit text.
        LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(this.layoutWidth / 2,
                this.rowHeight - this.verticalInset * 2);
        paramItem.setMargins(this.fieldMargin, this.verticalInset, 0, this.verticalInset);

        pageLayout.addView(createLabel(R.string.Serial, paddingX, textSize), paramItem);
        // Date rows use the InputDateTextSize dimension converted from pixels to sp, because
        // TextView.setTextSize takes sp.
        pageLayout.addView(createLabel(R.string.CalDate, paddingX, DensityUtil.pxToSp(MCSApplication.getInstance(), MCSApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.InputDateTextSize))), paramItem);

        // calibration interval
        LinearLayout intervalLayout = new LinearLayout(context);
        intervalLayout.setOrientation(LinearLayout.HORIZONTAL);
        intervalLayout.setPadding(paddingX, 0, 0, 0);
        LinearLayout.LayoutParams paramLayout = new LinearLayout.LayoutParams(this.layoutWidth, this.rowHeight);
        
        BlackBorderEditText intervalEdit = new BlackBorderEditText(context);
        intervalEdit.setTag(context.getString(R.string.CalIntervals));
        intervalLayout.addView(intervalEdit, paramText);

        ForceEnableTextView intervalText = new ForceEnableTextView(context);
        intervalText.setForceEnable(false);
        intervalText.setPadding(paddingX, 0, 0, 0);
        intervalText.setText(context.getString(R.string.Days));
        intervalLayout.addView(intervalText, paramText);
        pageLayout.addView(intervalLayout, paramLayout);
        
        pageLayout.addView(createLabel(R.string.BumpTestDate, paddingX, DensityUtil.pxToSp(MCSApplication.getInstance(), MCSApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.InputDateTextSize))), paramItem);       
                
        // bump test interval 
        LinearLayout bumpLayout = new LinearLayout(context);
        bumpLayout.setOrientation(LinearLayout.HORIZONTAL);
        bumpLayout.setPadding(paddingX, 0, 0, 0);
        LinearLayout.LayoutParams bumpParam = new LinearLayout.LayoutParams(this.layoutWidth, this.rowHeight);
        BlackBorderEditText bumpEdit = new BlackBorderEditText(context);

        bumpEdit.setTag(context.getString(R.string.BumpTestIntervals));
        bumpLayout.addView(bumpEdit, paramText);

        ForceEnableTextView daysText = new ForceEnableTextView(context);
        daysText.setForceEnable(false);
        daysText.setPadding(paddingX, 0, 0, 0);
        daysText.setText(context.getString(R.string.Days));
        bumpLayout.addView(daysText, paramText);
        pageLayout.addView(bumpLayout, bumpParam);
        
        // Each field's tag is the same localized string as its title resource. onPageLayoutAdded,
        // fillPageLayout and FieldWatcher all key on that string.
        EditText spanPositive = new BlackBorderEditText(context);
        spanPositive.setTag(context.getString(R.string.SpanPative));
        pageLayout.addView(spanPositive, paramItem);

        EditText spanNegative = new BlackBorderEditText(context);
        spanNegative.setTag(context.getString(R.string.SpanNegative));
        pageLayout.addView(spanNegative, paramItem);
        
        EditText lowAlarm = new BlackBorderEditText(context);
        lowAlarm.setTag(context.getString(R.string.LowAlarm));
        pageLayout.addView(lowAlarm, paramItem);

        EditText highAlarm = new BlackBorderEditText(context);
        highAlarm.setTag(context.getString(R.string.High));
        pageLayout.addView(highAlarm, paramItem);
        
        EditText lowLowAlarm = new BlackBorderEditText(context);
        lowLowAlarm.setTag(context.getString(R.string.LowLow));
        pageLayout.addView(lowLowAlarm, paramItem);
        
        EditText stelAlarm = new BlackBorderEditText(context);
        stelAlarm.setTag(context.getString(R.string.StelAlarm));
        pageLayout.addView(stelAlarm, paramItem);
        
        EditText twaAlarm = new BlackBorderEditText(context);
        twaAlarm.setTag(context.getString(R.string.TwaAlarm));
        pageLayout.addView(twaAlarm, paramItem);
        

        // The over-range is shown as a label and not edited. validateAlarm reads its text back
        // through findDetail as the upper bound.
        pageLayout.addView(createLabel(R.string.OverRange, paddingX, textSize), paramItem);
       
        // cal gas edittext
        SpinnerEditText spinnerCalibration = new SpinnerEditText(context, info.getCalibrationGases());
        spinnerCalibration.setTag(context.getString(R.string.CalibrationGas));
        spinnerCalibration.getEditText().setTag(context.getString(R.string.CalibrationGas));
        pageLayout.addView(spinnerCalibration, paramItem);
        // measured gas edittext
        SpinnerEditText spinnerMeasured = new SpinnerEditText(context, info.getMeasureGases());
        spinnerMeasured.setTag(context.getString(R.string.CalibrationGasMeasured));
        spinnerMeasured.getEditText().setTag(context.getString(R.string.CalibrationGasMeasured));
        pageLayout.addView(spinnerMeasured, paramItem);
        
        // Plain text row; updateCalFactor writes the factor into it for enabled sensors.
        TextView textView = createLabel(R.string.ConversionFactor, paddingX, textSize);
        pageLayout.addView(textView, paramItem);
            	
        return pageLayout;
    }

    @Override
    public void refresh() {
        unitNamesByIndex.clear();

        HashMap<Integer, SensorInfo> sensors = controller.getBleDevice().getSensorReadings();
        sensorDetails.clear();

        for (Integer key : sensors.keySet()) {
            SensorInfo sensorInfo = sensors.get(key);
            String name 	= sensorInfo.getName();
            String unit 	= Unit2.fromValue(sensorInfo.getFormat().getDispUnitCode()).getName();
            String serial 	= sensorInfo.getSN();
            int index 		= sensorInfo.getIndex();
            // Needs a SensorParamCommand for this index from the constructor. params maps a
            // reading type's bit to its value, and a missing bit gives null.
            Map<Integer, Float> params = paramCommands.get(index).getParamMap();
            SensorDetailInfo info = new SensorDetailInfo();
            info.setSensorName(name);
            info.setSensorUnit(unit);
            info.setSensorSerial(serial);
            info.setSensorIndex((byte)index);

            // LEL and CO values are shown truncated to integers, so 25.7 becomes "25". Other
            // sensors show the float text, such as "0.5". A missing value shows "N/A".
            if (GasSensor.isLelSensor((short)sensorInfo.getId()) || GasSensor.isCOSensor((short)sensorInfo.getId())) {
                info.setSpan(formatInt(params.get(SensorReadingType.Span.getBit())));
                info.setSpan2(formatInt(params.get(SensorReadingType.Span2.getBit())));
                info.setLowAlarm(formatInt(params.get(SensorReadingType.Low.getBit())));
                info.setHighAlarm(formatInt(params.get(SensorReadingType.High.getBit())));
                info.setStelAlarm(formatInt(params.get(SensorReadingType.STEL.getBit())));
                info.setOverRange(formatInt(params.get(SensorReadingType.OverRange.getBit())));
                info.setTwaAlarm(formatInt(params.get(SensorReadingType.TWA.getBit())));
            }
            else {
                info.setSpan(formatFloat(params.get(SensorReadingType.Span.getBit())));
                info.setSpan2(formatFloat(params.get(SensorReadingType.Span2.getBit())));
                info.setLowAlarm(formatFloat(params.get(SensorReadingType.Low.getBit())));
                info.setHighAlarm(formatFloat(params.get(SensorReadingType.High.getBit())));
                info.setStelAlarm(formatFloat(params.get(SensorReadingType.STEL.getBit())));
                info.setOverRange(formatFloat(params.get(SensorReadingType.OverRange.getBit())));
                info.setTwaAlarm(formatFloat(params.get(SensorReadingType.TWA.getBit())));
            }
            
            // Each dated or interval setting is copied only when present. An absent one leaves the
            // field empty, which toDisplayText shows as "N/A".
            SensorCalibrationSetting sensorCalibrationSetting = (SensorCalibrationSetting)getCommand(CommandCode.SENSOR_CALIBRATION_GET, index);
            if(sensorCalibrationSetting!=null){
                info.setCalibrationDate(sensorCalibrationSetting.formatDateTime());
            }       
            
            SensorCalibrationIntervalSetting calIntervalSetting = (SensorCalibrationIntervalSetting)getCommand(CommandCode.SENSOR_CALIBRATION_INTERVAL_GET, index);				
            if(calIntervalSetting!=null){
                info.setCalInterval(String.valueOf(calIntervalSetting.getInterval()));
            }        
            
            DateTimeCommand bumpTestDate = (DateTimeCommand)getCommand(CommandCode.SENSOR_BUMP_DATA_GET, index);
            if(bumpTestDate!=null){
                info.setBumpTestDate(bumpTestDate.toDisplayString());
            }
            
            BumpIntervalCommand bumpIntervalCommand = (BumpIntervalCommand)getCommand(CommandCode.SENSOR_BUMP_INTERVAL_GET,index);
            if(bumpIntervalCommand!=null){
                info.setBumpTestInterval(String.valueOf(bumpIntervalCommand.getValue()));
            }
            
            // This flag decides whether fillPageLayout fills the gas spinners and the conversion
            // factor for the page.
            info.setEnabled(sensorInfo.getFormat().isParamEnabled());

            if (info.isEnabled()) {
            	info.setCalibrationGases(info.getCalibrationGases());
            	info.setMeasureGases(info.getMeasureGases());                
				info.setConversionFactor("0.00");                
            } 
                       
            sensorDetails.add(info);
            unitNamesByIndex.put(sensorInfo.getIndex(), Unit2.fromValue(sensorInfo.getFormat().getDispUnitCode()).getName());
        }

        // HashMap iteration order is unspecified, so the sort gives pages a stable order by sensor
        // index.
        Collections.sort(sensorDetails, comparator);

        // Dot count is matched to the new sensor count before the pages are handed over.
        updateIndicators();

        this.setRealDateReading(sensorDetails);
        // The title color follows the first sensor, while arrows, dots and header follow
        // viewPager.getCurrentItem().
        this.onPageChanged(0);
    }

    /**
     * Empty or null text becomes the "N/A" placeholder. updateFieldState, FieldWatcher and
     * validateAlarm treat that text as no value.
     */
    public String toDisplayText(String originalText) {
        if (StringUtil.isEmpty(originalText))
            return "N/A";
        else
            return originalText;
    }

    public String formatFloat(Float val) {
        if (val == null)
            return "N/A";
        else
            return String.valueOf(val);
    }

    /**
     * The cast truncates toward zero: 9.9 gives "9" and -1.5 gives "-1". A null value gives "N/A".
     */
    public String formatInt(Float val) {
        if (val == null)
            return "N/A";
        else
            return String.valueOf((int)val.floatValue());
    }

    @Override
    public void onPageLayoutAdded(LinearLayout linearLayout) {
        BlackBorderEditText calIntervalsEditText = (BlackBorderEditText) linearLayout.findViewWithTag(context.getString(R.string.CalIntervals));

        updateFieldState(calIntervalsEditText);

        BlackBorderEditText bumpTestIntervalsTextView = (BlackBorderEditText) linearLayout.findViewWithTag(context.getString(R.string.BumpTestIntervals));
        updateFieldState(bumpTestIntervalsTextView);

        BlackBorderEditText spanPositiveEditText = (BlackBorderEditText) linearLayout.findViewWithTag(context.getString(R.string.SpanPative));
        updateFieldState(spanPositiveEditText);

        BlackBorderEditText spanNegativeEditText = (BlackBorderEditText) linearLayout.findViewWithTag(context.getString(R.string.SpanNegative));
        updateFieldState(spanNegativeEditText);

        BlackBorderEditText lowEditText = (BlackBorderEditText) linearLayout.findViewWithTag(context.getString(R.string.LowAlarm));
        updateFieldState(lowEditText);

        BlackBorderEditText highEditText = (BlackBorderEditText) linearLayout.findViewWithTag(context.getString(R.string.High));
        updateFieldState(highEditText);

        BlackBorderEditText lowLowEditText = (BlackBorderEditText) linearLayout.findViewWithTag(context.getString(R.string.LowLow));
        updateFieldState(lowLowEditText);

        BlackBorderEditText stelAlarmEditText = (BlackBorderEditText) linearLayout.findViewWithTag(context.getString(R.string.StelAlarm));
        updateFieldState(stelAlarmEditText);

        BlackBorderEditText twaAlarmEditText = (BlackBorderEditText) linearLayout.findViewWithTag(context.getString(R.string.TwaAlarm));
        updateFieldState(twaAlarmEditText);
    }

    @Override
    public void fillPageLayout(LinearLayout linearLayout, SensorDetailInfo item) {
        arrowLayoutContents.add(new String[]{item.getSensorName(), "(" + item.getSensorUnit() + ")"});

        TextView serialTextView = (TextView) linearLayout.findViewWithTag(context.getString(R.string.Serial));
        String sensorSN = item.getSensorSerial();
        // A serial of "1234" shows as "SC1234", and an empty serial as "N/A".
        sensorSN = StringUtil.isEmpty(sensorSN)?"N/A":("SC" + sensorSN);
        serialTextView.setText(sensorSN);
        
        TextView calDateTextView = (TextView) linearLayout.findViewWithTag(context.getString(R.string.CalDate));
        calDateTextView.setText(toDisplayText(item.getCalibrationDate()));
        
        BlackBorderEditText calIntervalsEditText = (BlackBorderEditText) linearLayout.findViewWithTag(context.getString(R.string.CalIntervals));
        calIntervalsEditText.setText(toDisplayText(item.getCalInterval()));
        // Watchers are attached after setText, so the initial values run no validation; later
        // edits do.
        FieldWatcher watcher = new FieldWatcher(calIntervalsEditText, item.getSensorIndex());
        calIntervalsEditText.addTextChangedListener(watcher);
        // A plain number input type offers digits only, without sign or decimal point keys.
        calIntervalsEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        
        TextView bumpTextView = (TextView) linearLayout.findViewWithTag(context.getString(R.string.BumpTestDate));
        bumpTextView.setText(toDisplayText(item.getBumpTestDate()));

        BlackBorderEditText bumpTestIntervalsTextView = (BlackBorderEditText) linearLayout.findViewWithTag(context.getString(R.string.BumpTestIntervals));
        bumpTestIntervalsTextView.setText(toDisplayText(item.getBumpTestInterval()));
        FieldWatcher bumpwatcher = new FieldWatcher(bumpTestIntervalsTextView, item.getSensorIndex());
        bumpTestIntervalsTextView.addTextChangedListener(bumpwatcher);
        bumpTestIntervalsTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
        
        BlackBorderEditText spanPositiveEditText = (BlackBorderEditText) linearLayout.findViewWithTag(context.getString(R.string.SpanPative));
        spanPositiveEditText.setText(toDisplayText(item.getSpan()));

        BlackBorderEditText spanNegativeEditText = (BlackBorderEditText) linearLayout.findViewWithTag(context.getString(R.string.SpanNegative));
        spanNegativeEditText.setText(toDisplayText(item.getSpan2()));

        // Both span fields get a watcher with the same argument order, negative first, so editing
        // either one rechecks both and then the pair.
        spanPositiveEditText.addTextChangedListener(new PairedFieldWatcher(spanNegativeEditText,spanPositiveEditText,item.getSensorIndex(),context.getString(R.string.Negative),context.getString(R.string.Postive),true));
        spanNegativeEditText.addTextChangedListener(new PairedFieldWatcher(spanNegativeEditText,spanPositiveEditText,item.getSensorIndex(),context.getString(R.string.Negative),context.getString(R.string.Postive),true));
        
        BlackBorderEditText lowEditText = (BlackBorderEditText) linearLayout.findViewWithTag(context.getString(R.string.LowAlarm));
        lowEditText.setText(toDisplayText(item.getLowAlarm()));

        BlackBorderEditText highEditText = (BlackBorderEditText) linearLayout.findViewWithTag(context.getString(R.string.High));
        highEditText.setText(toDisplayText(item.getHighAlarm()));

        // The high alarm field goes first, as field1, so validateRange reads it as fieldLow.
        lowEditText.addTextChangedListener(new PairedFieldWatcher(highEditText,lowEditText,item.getSensorIndex(),context.getString(R.string.StandingLow),context.getString(R.string.StandingHigh),false));
        highEditText.addTextChangedListener(new PairedFieldWatcher(highEditText,lowEditText,item.getSensorIndex(),context.getString(R.string.StandingLow),context.getString(R.string.StandingHigh),false));
        
        BlackBorderEditText lowLowEditText = (BlackBorderEditText) linearLayout.findViewWithTag(context.getString(R.string.LowLow));
        lowLowEditText.setText(toDisplayText(item.getLowLowAlarm()));
        // Low-low, STEL and TWA each get a single-field watcher that dispatches by the field's
        // tag.
        FieldWatcher lowLowwatcher = new FieldWatcher(lowLowEditText, item.getSensorIndex());
        lowLowEditText.addTextChangedListener(lowLowwatcher);

        BlackBorderEditText stelAlarmEditText = (BlackBorderEditText) linearLayout.findViewWithTag(context.getString(R.string.StelAlarm));
        stelAlarmEditText.setText(toDisplayText(item.getStelAlarm()));
        FieldWatcher stelwatcher = new FieldWatcher(stelAlarmEditText, item.getSensorIndex());
        stelAlarmEditText.addTextChangedListener(stelwatcher);

        BlackBorderEditText twaAlarmEditText = (BlackBorderEditText) linearLayout.findViewWithTag(context.getString(R.string.TwaAlarm));
        twaAlarmEditText.setText(toDisplayText(item.getTwaAlarm()));
        FieldWatcher twaWatcher = new FieldWatcher(twaAlarmEditText, item.getSensorIndex());
        twaAlarmEditText.addTextChangedListener(twaWatcher);

        TextView overRangeText = (TextView) linearLayout.findViewWithTag(context.getString(R.string.OverRange));
        overRangeText.setText(toDisplayText(item.getOverRange()));
        
        SpinnerEditText spinnerCalibration = (SpinnerEditText)linearLayout.findViewWithTag(context.getString(R.string.CalibrationGas));
        SpinnerEditText spinnerMeasured = (SpinnerEditText)linearLayout.findViewWithTag(context.getString(R.string.CalibrationGasMeasured));
        
    	spinnerMeasured.setTextColor(context.getResources().getColor(R.color.black));
    	spinnerCalibration.setTextColor(context.getResources().getColor(R.color.black));

    	TextView cfTxtBox = (TextView) linearLayout.findViewWithTag(context.getString(R.string.ConversionFactor));
    	// For an enabled sensor, loadCalGasItems runs first, because it also refreshes
    	// customGasSlots, which updateCalFactor uses for custom positions. The spinners stay
    	// disabled in both branches.
    	if (item.isEnabled()) {
            loadCalGasItems(item.getSensorIndex());
        	spinnerCalibration.setItems(gasItems);
        	spinnerMeasured.setItems(gasItems);
        	spinnerCalibration.setStrongDisable(false);
        	spinnerCalibration.setEnabled(false);
        	spinnerMeasured.setEnabled(false);
        	updateCalFactor(spinnerCalibration, spinnerMeasured, cfTxtBox, item.getSensorIndex());
        } else {
        	spinnerCalibration.setStrongDisable(false);
        	spinnerCalibration.setEnabled(false);
        	spinnerMeasured.setStrongDisable(false);
        	spinnerMeasured.setEnabled(false);
        }
    }    
    
    /**
     * Lists the built-in names of the sensor's background type, then the custom gas names. Two
     * built-ins and custom slots 1 and 4 give four items, with the custom ones at positions 2 and
     * 3. This matches the gasCount-plus-place rule in updateCalFactor.
     */
    public void loadCalGasItems(int sensorIndex) {
        gasItems.clear();

        AbstractCalCommand calMeasGasSetting = getCommand(CommandCode.CAL_MEAS_GAS_GET, sensorIndex);
    	
        if (calMeasGasSetting != null) {
        	CalMeasGasSetting gasSetting = (CalMeasGasSetting)calMeasGasSetting;

        	byte backgroundType = gasSetting.getTypeA();
    		
            measureGasNames = toNames(gasManager.getGases(backgroundType));
        }

        gasItems.addAll(measureGasNames);

        loadCustomGases();
        
        gasItems.addAll(customGasNames);
    }     

    @Override
    protected void onPreInit() {
        RelativeLayout rangeLayout = (RelativeLayout) View.inflate(context, R.layout.sensor_table_title, null);

        this.addView(rangeLayout, ViewGroup.LayoutParams.WRAP_CONTENT, this.context.getResources().getDimensionPixelOffset(R.dimen.ButtonHeight));

        nameView = (ForceEnableTextView) rangeLayout.findViewById(R.id.sensor_name);
        nameView.setForceEnable(true);
        unitView = (ForceEnableTextView) rangeLayout.findViewById(R.id.sensor_unit);
        unitView.setForceEnable(true);
        indicatorLayout = (LinearLayout) rangeLayout.findViewById(R.id.sensor_tag_layout);
        prevArrow = (ImageView) rangeLayout.findViewById(R.id.prev_btn);
        nextArrow = (ImageView) rangeLayout.findViewById(R.id.next_btn);

        prevArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MultiRAESensorTableView.this.showPreviousPage();
            }
        });

        nextArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MultiRAESensorTableView.this.showNextPage();
            }
        });
    }

    @Override
    protected void onPageChanged(int pos) {
        if (sensorDetails.size() > 0) {
            if (sensorDetails.get(pos).getSensorName().equals(GasSensor.O2_4.getName())) {
                lastRawTitle.setTextColor(context.getResources().getColor(R.color.label_red));
            } else {
                lastRawTitle.setTextColor(context.getResources().getColor(R.color.black));
            }
        }
        updateArrowVisibility();
        updateDots(viewPager.getCurrentItem());
        updateHeader(viewPager.getCurrentItem());
    }

    @Override
    protected void updatePageIndex(int realIndex) {
        super.updatePageIndex(realIndex);
        SensorDetailInfo detail = sensorDetails.get(realIndex);
        selectedUnitName = unitNamesByIndex.get((int)detail.getSensorIndex());

        updateRawTitles();
    }

    /**
     * Rechecks a pair of related fields on every edit of either one. fillPageLayout passes the
     * negative span or high alarm as field1 and the positive span or low alarm as field2. tag1 and
     * tag2 go to validateRange as tagLow and tagHigh.
     */
    public class PairedFieldWatcher implements TextWatcher {

        private EditText field1;
        private EditText field2;
        private int sensorIndex;
        private String tag1;
        private String tag2;
        private boolean isSpanPair;

        public PairedFieldWatcher(EditText field1, EditText field2, int sensorIndex, String tag1, String tag2, boolean isSpanPair) {
            this.field1 = field1;
            this.field2 = field2;
            this.sensorIndex = sensorIndex;
            this.tag1 = tag1;
            this.tag2 = tag2;
            this.isSpanPair = isSpanPair;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(isSpanPair){
            	validateSpan(field2,sensorIndex);
            	validateSpan2(field1,sensorIndex);
            }else{
            	validateHighAlarm(field1,sensorIndex);
            	validateLowAlarm(field2,sensorIndex);
            }
            if(field1!=null && field1.getError()==null && field2!=null && field2.getError()==null)
            	validateRange(field1,field2,sensorIndex,tag1,tag2,isSpanPair);            
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Checks a single field on every edit, picking the rule from the field's tag.
     */
    public class FieldWatcher implements TextWatcher {

        private EditText field;
        private int sensorIndex;

        public FieldWatcher(EditText field, int sensorIndex) {
            this.field = field;
            this.sensorIndex = sensorIndex;
        }

        @Override
        public void afterTextChanged(Editable s) {
        	
        	String strval = s.toString();
        	// The "N/A" placeholder clears any error and skips validation.
        	if(strval.equals("N/A")){
                field.setError(null);
            	return;
            }
        	// Each field given this watcher has a String tag set in createPageLayout, so the cast
        	// holds. A tag matching none of the branches below leaves the field unchecked.
        	String tag = (String)field.getTag();
        	
            if(tag.equals(context.getString(R.string.CalIntervals))){
            	  validateCalInterval(field,sensorIndex);
            }else if(tag.equals(context.getString(R.string.BumpTestIntervals))){
            	validateBumpInterval(field,sensorIndex);
            }else if(tag.equals(context.getString(R.string.SpanPative))){
            	validateSpan(field,sensorIndex);
            }else if(tag.equals(context.getString(R.string.SpanNegative))){
            	validateSpan2(field,sensorIndex);
            }else if(tag.equals(context.getString(R.string.LowAlarm))){
            	validateLowAlarm(field, sensorIndex);
            }else if(tag.equals(context.getString(R.string.High))){
            	validateHighAlarm(field, sensorIndex);
            }else if(tag.equals(context.getString(R.string.StelAlarm))){
            	validateStelAlarm(field,sensorIndex);
            }else if(tag.equals(context.getString(R.string.TwaAlarm))){
            	validateTwaAlarm(field,sensorIndex);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
}
