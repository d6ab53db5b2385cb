/*
 * Builds a paged table of per-sensor settings with one page per sensor. refresh reads the sensor
 * readings from the device behind deviceManager and turns each one into a SensorDetailInfo with
 * default text values. It then sorts that list, rebuilds the page dots, passes the list to
 * setRealDateReading and calls onPageChanged(0). createPageLayout builds each page's widgets and
 * tags them with their row-title strings. fillPageLayout and onPageLayoutAdded find those widgets
 * again by tag to set their values and enable state. Page changes update the arrows, dots and
 * header, and updatePageIndex rebuilds the row titles with the current sensor's unit.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.app.R;
import com.honeywell.his.ha.dc.app.setup.view.microrae.BlackBorderEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.DimensionCache;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ForceDisableCheckBox;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ForceEnableTextView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorDetailInfo;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SensorTableBaseView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SpinnerEditText;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.instrument.command.GasSensorType;
import com.honeywell.his.ha.dc.instrument.command.MeasureUnit;
import com.honeywell.his.ha.dc.core.config.model.gas.GasType;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.c.p.a.settings.AreaRaeSetupCmdManager;
import com.honeywell.his.ha.dc.c.p.a.settings2.CalibrationGas;
import com.honeywell.his.ha.dc.c.p.a.settings2.CustomGasSettings;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Paged table of per-sensor settings. There is one page per entry in sensorList, with a dot and
 * arrow header above the pages. Each page's widgets are found again by tags equal to the string
 * resources used as their row titles. A tag change in createPageLayout therefore has to be mirrored
 * in bindRow and onPageLayoutAdded.
 */
public class AreaRAESensorTableView extends SensorTableBaseView<SensorDetailInfo> implements Refreshable {
    /**
     * Rebuilt on every refresh. A position in this list is also the page position: onPageChanged,
     * updateHeader and updatePageIndex all index it with a page number, and refreshPageDots keeps
     * one dot per entry.
     */
    private List<SensorDetailInfo> sensorList;
    /**
     * Unit name of the sensor on the current page. updatePageIndex sets it, and refreshSubTitle
     * inserts it into the unit-bearing row titles.
     */
    private String formatName;
    /**
     * Keyed by the device's sensor index, not by page position, so updatePageIndex has to go
     * through sensorList to find the key. refresh clears and refills it.
     */
    private Map<Integer, String> formatNames;

    /**
     * Source of the sensor readings map that refresh turns into pages.
     */
    private DeviceConfigController deviceManager;
    /**
     * Builds the command objects that queryCommand returns for calibration-gas and custom-gas
     * lookups.
     */
    private AreaRaeSetupCmdManager commandHelper;

    /**
     * These two spinners are captured from the first LEL_7 page that fillPageLayout fills.
     * refreshGasLists only fills spinners that have been captured here.
     */
    private SpinnerEditText firstGasSpinner;
    private SpinnerEditText secondGasSpinner;

    /**
     * Header labels that show the current sensor's name and parenthesised unit. onPreInit sets
     * them to force-enabled.
     */
    private ForceEnableTextView nameLabel;
    private ForceEnableTextView detailLabel;

    /**
     * Holds one dot ImageView per sensor. highlightPageDot relies on child position being equal to
     * page position.
     */
    private LinearLayout pageIndicator;
    private ImageView prevArrow;
    private ImageView nextArrow;
    /**
     * Bound in fillPageLayout to the measured-gas and calibration-gas spinners of LEL_7 pages,
     * together with that page's sensor index.
     */
    private SpinnerEditText.ItemSelectListener firstGasListener;
    private SpinnerEditText.ItemSelectListener secondGasListener;

    /**
     * Builds one square page dot whose side is a quarter of rowHeight. For example, rowHeight
     * 48 gives a 12 px dot.
     */
    private ImageView addPageDot(int resId, LinearLayout layout) {
        // The same margin is applied on all four sides of the dot.
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_normal);
        int size = (rowHeight / 4);
        ImageView imgView = new ImageView(context);
        imgView.setImageResource(resId);
        layout.addView(imgView);

        // addView without params gives the child default params generated by the LinearLayout, so
        // the cast holds only because the view is added before its params are read.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgView.getLayoutParams();
        params.width = size;
        params.height = size;
        params.setMargins(margin, margin, margin, margin);
        imgView.setLayoutParams(params);

        return imgView;
    }

    /**
     * Rebuilds the dots only when their count differs from the sensor count, so a refresh with the
     * same number of sensors keeps the existing dots. For three sensors the dots are green, grey,
     * grey, with the first page highlighted.
     */
    private void refreshPageDots() {
        if (pageIndicator.getChildCount() != sensorList.size()) {
            pageIndicator.removeAllViews();

            for (int i = 0; i < sensorList.size(); ++i) {
                if (i == 0) {
                    addPageDot(R.drawable.circle_green, pageIndicator);
                } else {
                    addPageDot(R.drawable.circle_grey, pageIndicator);
                }
            }

        }

    }

    /**
     * Returns "N/A" for whatever StringUtil.isEmpty counts as empty. applyNaState and
     * NaErrorWatcher compare against this exact literal, so the three strings must stay identical.
     */
    public String valueOrNa(String value) {
        if (!StringUtil.isEmpty(value)) {
            return value;
        }
        return "N/A";
    }

    /**
     * Keeps the fraction: 3.7f gives "3.7", and null gives "N/A".
     */
    public String floatText(Float value) {
        if (value == null) {
            return "N/A";
        }
        return String.valueOf(value);
    }

    /**
     * The int cast truncates toward zero: 3.7f gives "3", and -3.7f gives "-3". Null gives "N/A".
     */
    public String intText(Float value) {
        if (value == null) {
            return "N/A";
        }
        return String.valueOf((int)value.floatValue());
    }

    /**
     * The label's tag is the title string, which is how fillPageLayout finds it again. The label
     * stays empty until fillPageLayout sets its text.
     */
    private TextView createLabel(int resid, int paddingLeft, int textSize) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setPadding(paddingLeft, 0, 0, 0);
        label.setTextSize(textSize);
        label.setTag(context.getString(resid));
        return label;
    }

    @Override
    public void fillPageLayout(LinearLayout layout, SensorDetailInfo sensorDetailInfo) {
        // Each call appends one name and unit pair. For a unit of ppm, the second element is
        // "(ppm)".
        arrowLayoutContents.add(new String[]{sensorDetailInfo.getSensorName(), "(" + sensorDetailInfo.getSensorUnit() + ")"});
        ((TextView) layout.findViewWithTag(context.getString(R.string.area_edit_title_serial))).setText(valueOrNa(sensorDetailInfo.getSensorSerial()));
        ((TextView) layout.findViewWithTag(context.getString(R.string.area_edit_title_calibration_date))).setText(valueOrNa(sensorDetailInfo.getCalibrationDate()));

        // The cast expects the tagged view to be the BlackBorderEditText from createPageLayout.
        EditText editText = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.area_edit_title_calibration_interval));
        // addTextChangedListener adds a watcher rather than replacing one, so every fill of the
        // same layout attaches one more NaErrorWatcher to the field.
        editText.setText(valueOrNa(sensorDetailInfo.getCalInterval()));
        editText.addTextChangedListener(new NaErrorWatcher(editText, sensorDetailInfo.getSensorIndex()));
        // Only the two interval fields are limited to numeric input. The span and alarm fields
        // keep their default input type.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        ((TextView) layout.findViewWithTag(context.getString(R.string.area_edit_title_bump_date))).setText(valueOrNa(sensorDetailInfo.getBumpTestDate()));
        EditText bumpIntervalText = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.area_edit_title_bump_interval));
        bumpIntervalText.setText(valueOrNa(sensorDetailInfo.getBumpTestInterval()));
        bumpIntervalText.addTextChangedListener(new NaErrorWatcher(bumpIntervalText, sensorDetailInfo.getSensorIndex()));
        bumpIntervalText.setInputType(InputType.TYPE_CLASS_NUMBER);

        EditText span2Edit = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.area_edit_title_span2));
        span2Edit.setText(valueOrNa(sensorDetailInfo.getSpan()));
        span2Edit.addTextChangedListener(new NaErrorWatcher(span2Edit, sensorDetailInfo.getSensorIndex()));

        EditText span1Edit = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.area_edit_title_span1));
        span1Edit.setText(valueOrNa(sensorDetailInfo.getSpan2()));
        span1Edit.addTextChangedListener(new NaErrorWatcher(span1Edit, sensorDetailInfo.getSensorIndex()));

        EditText highAlarmEdit = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.area_edit_title_high));
        highAlarmEdit.setText(valueOrNa(sensorDetailInfo.getHighAlarm()));
        highAlarmEdit.addTextChangedListener(new NaErrorWatcher(highAlarmEdit, sensorDetailInfo.getSensorIndex()));

        EditText lowAlarmEdit = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.area_edit_title_low));
        lowAlarmEdit.setText(valueOrNa(sensorDetailInfo.getLowAlarm()));
        lowAlarmEdit.addTextChangedListener(new NaErrorWatcher(lowAlarmEdit, sensorDetailInfo.getSensorIndex()));

        EditText lowLowAlarmEdit = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.area_edit_title_low_low));
        lowLowAlarmEdit.setText(valueOrNa(sensorDetailInfo.getLowLowAlarm()));
        lowLowAlarmEdit.addTextChangedListener(new NaErrorWatcher(lowLowAlarmEdit, sensorDetailInfo.getSensorIndex()));

        EditText stelAlarmEdit = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.area_edit_title_stel));
        stelAlarmEdit.setText(valueOrNa(sensorDetailInfo.getStelAlarm()));
        stelAlarmEdit.addTextChangedListener(new NaErrorWatcher(stelAlarmEdit, sensorDetailInfo.getSensorIndex()));

        EditText twaAlarmEdit = (BlackBorderEditText) layout.findViewWithTag(context.getString(R.string.area_edit_title_twa));
        twaAlarmEdit.setText(valueOrNa(sensorDetailInfo.getTwaAlarm()));
        twaAlarmEdit.addTextChangedListener(new NaErrorWatcher(twaAlarmEdit, sensorDetailInfo.getSensorIndex()));

        ((TextView) layout.findViewWithTag(context.getString(R.string.area_edit_title_over_range))).setText(valueOrNa(sensorDetailInfo.getOverRange()));

        // The outer SpinnerEditText and its inner EditText carry the same tag. findViewWithTag
        // checks a view group itself before its children, so this lookup returns the outer
        // spinner.
        SpinnerEditText measureGas = (SpinnerEditText) layout.findViewWithTag(context.getString(R.string.area_edit_title_measured));
        SpinnerEditText calGas = (SpinnerEditText) layout.findViewWithTag(context.getString(R.string.area_edit_title_cal_gas));
        ForceDisableCheckBox showAlarmCheckBox = (ForceDisableCheckBox) layout.findViewWithTag(context.getString(R.string.area_edit_title_show_alarms));
        TextView convFactor = (TextView) layout.findViewWithTag(context.getString(R.string.area_edit_title_conversion_factor));
        // Only LEL_7 sensors get gas selections and a conversion factor. The spinners on other
        // pages are only released from strong disable.
        if (sensorDetailInfo.getSensorName().equals(GasSensorType.LEL_7.getName())) {
            // The spinners are captured once, from the first LEL_7 page filled. Later LEL_7 pages
            // bind their own spinners, but refreshGasLists only fills the captured pair.
            if (firstGasSpinner == null || secondGasSpinner == null) {
                firstGasSpinner = measureGas;
                secondGasSpinner = calGas;
                refreshGasLists();
            }
            // The result is cast to CalibrationGas. A unit of 0x3 makes the value a GasType code,
            // and a unit of 0x4 makes it a custom-gas slot, which is queried again with
            // CUSTOM_GAS_GET. Any other unit clears the selection.
            CalibrationGas calGasSettings = (CalibrationGas)queryCommand(CommandCode.CAL_MEAS_GAS_GET, sensorDetailInfo.getSensorIndex());
            // Both values stay 0 unless a gas is resolved. For a built-in gas the value comes from
            // GasType.getCF, and for a custom gas it comes from getMinRAELEL. A value of 0 makes
            // the conversion factor read N/A.
            double firstLl = 0;
            double secondLl = 0;
            if (calGasSettings.getFirstUnit() == 0x3) {
                GasType calType = GasType.fromValue(calGasSettings.getFirstValue());
                measureGas.setSelected(calType.getGasName());
                firstLl = calType.getCF();
            } else if (calGasSettings.getFirstUnit() == 0x4) {
                // A null result means the custom slot returned nothing, so the selection is
                // cleared and firstLl stays 0.
                CustomGasSettings customSettings = (CustomGasSettings)queryCommand(CommandCode.CUSTOM_GAS_GET, calGasSettings.getFirstValue());
                if (customSettings != null) {
                    measureGas.setSelected(customSettings.getGasInfo().getGasName());
                    firstLl = customSettings.getGasInfo().getMinRAELEL();
                } else {
                    measureGas.setSelected("");
                }
            } else {
                measureGas.setSelected("");
            }
            // Binding the sensor index lets the shared listener tell which sensor's selection
            // changed.
            measureGas.bindItemSelectListener(firstGasListener, sensorDetailInfo.getSensorIndex());
            // Strong disable is turned on and then the spinner is set to the view's current
            // enabled state. The calibration-gas spinner below follows the same order.
            measureGas.setStrongDisable(true);
            measureGas.setEnabled(enabled);
            if (calGasSettings.getSecondUnit() == 0x3) {
                GasType calType = GasType.fromValue(calGasSettings.getSecondValue());
                calGas.setSelected(calType.getGasName());
                secondLl = calType.getCF();
            } else if (calGasSettings.getSecondUnit() == 0x4) {
                CustomGasSettings customSettings = (CustomGasSettings)queryCommand(CommandCode.CUSTOM_GAS_GET, calGasSettings.getSecondValue());
                if (customSettings != null) {
                    calGas.setSelected(customSettings.getGasInfo().getGasName());
                    secondLl = customSettings.getGasInfo().getMinRAELEL();
                } else {
                    calGas.setSelected("");
                }
            } else {
                calGas.setSelected("");
            }
            // The zero check also prevents a division by zero. With 0.5 and 1.25, 1.25 / 0.5 = 2.5
            // prints as "2.50". Locale.ENGLISH keeps the dot as the decimal separator.
            if (firstLl == 0 || secondLl == 0) {
                convFactor.setText("N/A");
            } else {
                convFactor.setText(String.format(Locale.ENGLISH, "%.02f", (secondLl/firstLl)));
            }
            calGas.bindItemSelectListener(secondGasListener, sensorDetailInfo.getSensorIndex());
            calGas.setStrongDisable(true);
            calGas.setEnabled(enabled);
            convFactor.setEnabled(true);
        } else {
            // On non-LEL pages the spinners only have strong disable released. Their selections
            // and listeners are not set here.
            measureGas.setStrongDisable(false);
            calGas.setStrongDisable(false);
            convFactor.setEnabled(true);
        }

        // O2_4 pages have the show-alarms box forced checked, which matches the grey last-row
        // title that onPageChanged sets for O2_4. Every other sensor gets an unchecked box that is
        // not forced.
        if (sensorDetailInfo.getSensorName().equals(GasSensorType.O2_4.getName())) {
            showAlarmCheckBox.setForceDisable(true);
            showAlarmCheckBox.setEnabled(enabled);
            showAlarmCheckBox.setChecked(true);
        } else {
            showAlarmCheckBox.setChecked(false);
            showAlarmCheckBox.setForceDisable(false);
        }
    }

    @Override
    protected void onPreInit() {
        // The header is inflated and added to this view here. Its labels, dot row and arrows are
        // cached in fields that onPageChanged and refresh use later.
        RelativeLayout pageHeader = (RelativeLayout) View.inflate(context, R.layout.layout_official_calibration_sensor_header, null);
        addView(pageHeader);

        nameLabel = (ForceEnableTextView) pageHeader.findViewById(R.id.first_page_header_sensor_name);
        nameLabel.setForceEnable(true);
        detailLabel = (ForceEnableTextView) pageHeader.findViewById(R.id.first_page_header_sensor_detail);
        detailLabel.setForceEnable(true);

        pageIndicator = (LinearLayout) pageHeader.findViewById(R.id.official_calibration_page_indicator);
        prevArrow = (ImageView) pageHeader.findViewById(R.id.calibration_sensor_first_page_left);
        nextArrow = (ImageView) pageHeader.findViewById(R.id.calibration_sensor_first_page_right);
        // The arrows only call the base class paging methods. updateArrowVisibility decides which
        // arrow can be seen.
        prevArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousPage();
            }
        });

        nextArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextPage();
            }
        });
    }


    @Override
    protected void onPageChanged(int newPageIndex) {
        // Guards the get call when there are no sensors. In that case only the arrows, dots and
        // header are updated.
        if (sensorList.size() > 0) {
            if (sensorList.get(newPageIndex).getSensorName().equals(GasSensorType.O2_4.getName())) {
                lastRawTitle.setTextColor(context.getResources().getColor(R.color.general_grey));
            } else {
                lastRawTitle.setTextColor(context.getResources().getColor(R.color.black));
            }
        }

        // The title colour uses newPageIndex, while the arrows, dots and header read
        // viewPager.getCurrentItem(). refresh relies on both pointing at page 0 when it calls
        // onPageChanged(0).
        updateArrowVisibility();
        highlightPageDot(viewPager.getCurrentItem());
        updateHeader(viewPager.getCurrentItem());
    }

    @Override
    public void refresh() {
        getZeroCalCMDMode();

        // Both collections are cleared before the rebuild, so sensors that are gone from the
        // device lose their pages and unit entries.
        formatNames.clear();
        // The map is iterated in HashMap order, which is why the list is sorted after it is
        // filled.
        HashMap<Integer, SensorInfo> sensorInfos = deviceManager.getBleDevice().getSensorReadings();
        sensorList.clear();
        for (Integer i : sensorInfos.keySet()) {
            SensorInfo sensorInfo = sensorInfos.get(i);
            String sensorName = sensorInfo.getName();
            // The display unit code is turned into a unit name, which becomes the page's unit and
            // the formatNames entry.
            String sensorFormat = MeasureUnit.fromValue(sensorInfo.getFormat().getDispUnitCode()).getName();
            String sn = sensorInfo.getSN();
            int index = sensorInfo.getIndex();
            // Every limit is set to 3.7f. LEL_7 and CO_8 pages therefore show "3" through intText,
            // and every other sensor shows "3.7" through floatText.
            Map<Integer, Float> limitMap = new HashMap<>();
            limitMap.put(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Span.getBit(), 3.7f);
            limitMap.put(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Span2.getBit(), 3.7f);
            limitMap.put(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Low.getBit(), 3.7f);
            limitMap.put(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.High.getBit(), 3.7f);
            limitMap.put(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.LowLow.getBit(), 3.7f);
            limitMap.put(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.STEL.getBit(), 3.7f);
            limitMap.put(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.OverRange.getBit(), 3.7f);
            limitMap.put(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.TWA.getBit(), 3.7f);

            SensorDetailInfo sensorDetailInfo = new SensorDetailInfo();
            sensorDetailInfo.setSensorName(sensorName);
            sensorDetailInfo.setSensorUnit(sensorFormat);
            sensorDetailInfo.setSensorSerial(sn);
            // The index is narrowed to a byte here, but formatNames is keyed with the int index.
            // updatePageIndex widens the byte back, so the keys match only for indices 0 to 127.
            sensorDetailInfo.setSensorIndex((byte)index);
            if (sensorDetailInfo.getSensorName().equals(GasSensorType.LEL_7.getName()) || sensorDetailInfo.getSensorName().equals(GasSensorType.CO_8.getName())) {
                sensorDetailInfo.setSpan(intText(limitMap.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Span.getBit())));
                sensorDetailInfo.setSpan2(intText(limitMap.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Span2.getBit())));
                sensorDetailInfo.setLowAlarm(intText(limitMap.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Low.getBit())));
                sensorDetailInfo.setHighAlarm(intText(limitMap.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.High.getBit())));
                sensorDetailInfo.setLowLowAlarm(intText(limitMap.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.LowLow.getBit())));
                sensorDetailInfo.setStelAlarm(intText(limitMap.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.STEL.getBit())));
                sensorDetailInfo.setOverRange(intText(limitMap.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.OverRange.getBit())));
                sensorDetailInfo.setTwaAlarm(intText(limitMap.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.TWA.getBit())));
            } else {
                sensorDetailInfo.setSpan(floatText(limitMap.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Span.getBit())));
                sensorDetailInfo.setSpan2(floatText(limitMap.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Span2.getBit())));
                sensorDetailInfo.setLowAlarm(floatText(limitMap.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Low.getBit())));
                sensorDetailInfo.setHighAlarm(floatText(limitMap.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.High.getBit())));
                sensorDetailInfo.setLowLowAlarm(floatText(limitMap.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.LowLow.getBit())));
                sensorDetailInfo.setStelAlarm(floatText(limitMap.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.STEL.getBit())));
                sensorDetailInfo.setOverRange(floatText(limitMap.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.OverRange.getBit())));
                sensorDetailInfo.setTwaAlarm(floatText(limitMap.get(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.TWA.getBit())));
            }
            // Both dates are set to today, using the format that DateUtils.getDateFormat gives.
            // Both intervals default to "5".
            sensorDetailInfo.setCalibrationDate(DateUtils.formatDate(new Date(), DateUtils.getDateFormat()));
            sensorDetailInfo.setCalInterval("5");
            sensorDetailInfo.setBumpTestDate(DateUtils.formatDate(new Date(), DateUtils.getDateFormat()));
            sensorDetailInfo.setBumpTestInterval("5");
            if (sensorDetailInfo.getSensorName().equals(GasSensorType.LEL_7.getName())) {
                sensorDetailInfo.setMeasureGases(sensorDetailInfo.getMeasureGases());
                sensorDetailInfo.setCalibrationGases(sensorDetailInfo.getCalibrationGases());
                // LEL_7 pages start with a conversion factor of "0.00". fillPageLayout then works
                // out the displayed value from the selected gases.
                sensorDetailInfo.setConversionFactor("0.00");
            }
            sensorList.add(sensorDetailInfo);
            formatNames.put(sensorInfo.getIndex(), MeasureUnit.fromValue(sensorInfo.getFormat().getDispUnitCode()).getName());
        }

        // Page order follows sortComparator, not the readings map order.
        Collections.sort(sensorList, sortComparator);

        // The dots are rebuilt for the new sensor count before the list is handed on.
        // onPageChanged(0) runs last so that the arrows, dots and header describe the new list.
        refreshPageDots();
        setRealDateReading(sensorList);

        onPageChanged(0);
    }

    @Override
    protected void updatePageIndex(int index) {
        // The page position is mapped to a sensor index and then to a unit name. If sensor index 3
        // has the unit "ppm", every unit-bearing title on that page carries "ppm".
        super.updatePageIndex(index);
        byte sensorIndex = sensorList.get(index).getSensorIndex();
        formatName = formatNames.get((int)sensorIndex);
        refreshSubTitle();
    }

    @Override
    public void onPageLayoutAdded(LinearLayout pageLayout) {
        // Each of the nine editable fields goes through applyNaState. That method reads the
        // field's text, so the result depends on fillPageLayout having already set it.
        EditText editText = (EditText) pageLayout.findViewWithTag(context.getString(R.string.area_edit_title_calibration_interval));
        applyNaState((BlackBorderEditText)editText);

        editText = (EditText) pageLayout.findViewWithTag(context.getString(R.string.area_edit_title_bump_interval));
        applyNaState((BlackBorderEditText)editText);

        editText = (EditText) pageLayout.findViewWithTag(context.getString(R.string.area_edit_title_span2));
        applyNaState((BlackBorderEditText)editText);

        editText = (EditText) pageLayout.findViewWithTag(context.getString(R.string.area_edit_title_span1));
        applyNaState((BlackBorderEditText)editText);

        editText = (EditText) pageLayout.findViewWithTag(context.getString(R.string.area_edit_title_high));
        applyNaState((BlackBorderEditText)editText);

        editText = (EditText) pageLayout.findViewWithTag(context.getString(R.string.area_edit_title_low));
        applyNaState((BlackBorderEditText)editText);

        editText = (EditText) pageLayout.findViewWithTag(context.getString(R.string.area_edit_title_low_low));
        applyNaState((BlackBorderEditText)editText);

        editText = (EditText) pageLayout.findViewWithTag(context.getString(R.string.area_edit_title_stel));
        applyNaState((BlackBorderEditText)editText);

        editText = (EditText) pageLayout.findViewWithTag(context.getString(R.string.area_edit_title_twa));
        applyNaState((BlackBorderEditText)editText);
    }

    /**
     * A field showing exactly "N/A" is not force-disabled and has its error cleared. Any other
     * text force-disables the field and then applies the view's enabled state.
     */
    private void applyNaState(BlackBorderEditText editText) {
        String text = editText.getText().toString();
        if (text.equals("N/A")) {
            editText.setForceDisable(false);
            editText.setError(null);
        } else {
            editText.setForceDisable(true);
            editText.setEnabled(enabled);
        }
    }

    private void getZeroCalCMDMode() {
    }

    /**
     * Title order must match the widget order in createPageLayout, 17 rows in all. The unit-bearing
     * titles receive the current page's formatName.
     */
    private void refreshSubTitle() {
        List<String> itemList = new ArrayList<String>();
        itemList.add(context.getString(R.string.area_edit_title_serial));
        itemList.add(context.getString(R.string.area_edit_title_calibration_date));
        itemList.add(context.getString(R.string.area_edit_title_calibration_interval));
        itemList.add(context.getString(R.string.area_edit_title_bump_date));
        itemList.add(context.getString(R.string.area_edit_title_bump_interval));
        // The span, alarm and over-range titles take formatName as their format argument. It stays
        // as it was until updatePageIndex first sets it.
        itemList.add(context.getString(R.string.area_edit_title_span2, formatName));
        itemList.add(context.getString(R.string.area_edit_title_span1, formatName));
        itemList.add(context.getString(R.string.area_edit_title_high, formatName));
        itemList.add(context.getString(R.string.area_edit_title_low, formatName));
        itemList.add(context.getString(R.string.area_edit_title_low_low, formatName));
        itemList.add(context.getString(R.string.area_edit_title_stel, formatName));
        itemList.add(context.getString(R.string.area_edit_title_twa, formatName));
        itemList.add(context.getString(R.string.area_edit_title_over_range, formatName));
        itemList.add(context.getString(R.string.area_edit_title_measured));
        itemList.add(context.getString(R.string.area_edit_title_cal_gas));
        itemList.add(context.getString(R.string.area_edit_title_conversion_factor));
        itemList.add(context.getString(R.string.area_edit_title_show_alarms));
        // setRawTitles receives 17 titles in widget order. onPageChanged recolours the last title,
        // which is show-alarms.
        setRawTitles(itemList);

        setSubTitleText(context.getString(R.string.area_cal_sensor_sub_header));
   }

    /**
     * Built-in names come first, followed by any of custom slots 0 to 7 that return settings.
     * Empty slots are skipped, so the list can be shorter than the table size plus eight.
     */
    public List<String> collectGasNames() {
        List<String> list = GasType.getTables();
        for (int i = 0; i < 8; ++i) {
            CustomGasSettings customSettings = (CustomGasSettings)queryCommand(CommandCode.CUSTOM_GAS_GET, i);
            if (customSettings != null) {
                list.add(customSettings.getGasInfo().getGasName());
            }
        }
        return list;
    }

    /**
     * Both captured spinners get the same list, so the measured and calibration choices are always
     * identical.
     */
    public void refreshGasLists() {
        List<String> allGasNames = collectGasNames();
        if (firstGasSpinner != null) {
            firstGasSpinner.setItems(allGasNames);
        }
        if (secondGasSpinner != null) {
            secondGasSpinner.setItems(allGasNames);
        }
    }

    /**
     * Clears the field's error whenever its text becomes exactly "N/A". Any other text leaves the
     * error as it was.
     */
    public class NaErrorWatcher implements TextWatcher {
        private EditText target;
        public NaErrorWatcher(EditText target, int index) {
            this.target = target;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().equals("N/A")) {
                target.setError(null);
            }
        }
    }

    /**
     * Recolours every existing dot, with only the dot at pageIndex shown green. An index beyond
     * the dot count leaves all dots grey.
     */
    private void highlightPageDot(int pageIndex) {
        for (int i = 0; i < pageIndicator.getChildCount(); ++i) {
            ImageView dot = (ImageView) pageIndicator.getChildAt(i);
            if (i == pageIndex) {
                dot.setImageResource(R.drawable.circle_green);
            } else {
                dot.setImageResource(R.drawable.circle_grey);
            }

        }
    }

    /**
     * With three pages, page 0 shows only the next arrow, page 2 shows only the previous arrow,
     * and page 1 shows both. With zero or one page, both arrows are hidden.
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
     * Decides the order in which refresh sorts sensorList, and so the page order.
     */
    Comparator<SensorDetailInfo> sortComparator;

    private void updateHeader(int index) {
        // An index past the end of the list, such as any index when there are no sensors, clears
        // both header labels instead of throwing.
        if (sensorList.size() > index) {
            SensorDetailInfo sensorDetailInfo = sensorList.get(index);
            nameLabel.setText(sensorDetailInfo.getSensorName());
            detailLabel.setText("(" + sensorDetailInfo.getSensorUnit() + ")");
        } else {
            nameLabel.setText("");
            detailLabel.setText("");
        }
    }

    private AbstractCalCommand queryCommand(CommandCode cmd, int index) {
        // The index is narrowed to a byte for the command. Callers treat a null result from
        // CUSTOM_GAS_GET as an empty slot.
        return commandHelper.createItem(cmd.getCmdIndex(), (byte)index);
    }

    @Override
    protected LinearLayout createPageLayout(SensorDetailInfo sensorDetailInfo) {
        LinearLayout pageLayout = new LinearLayout(context);
        int paddingLeft = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_tiny);
        int textSize = DimensionCache.getTextSize();
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        // Each title-height row is rowHeight minus two verticalInset, with verticalInset margins
        // above and below. The total is therefore rowHeight; for example, 60 - 2*10 = 40, plus
        // 20 of margin.
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(layoutWidth, (rowHeight - verticalInset * 2));
        labelParams.gravity = Gravity.LEFT;
        // Half-width params for the interval field and its days label. They have no margins,
        // because setMargins below is applied only to labelParams.
        LinearLayout.LayoutParams halfParams = new LinearLayout.LayoutParams(layoutWidth / 2, (rowHeight - verticalInset * 2));
        // This single params object is shared by every title-height row added below.
        labelParams.setMargins(fieldMargin, verticalInset, 0, verticalInset);
        pageLayout.addView(createLabel(R.string.area_edit_title_serial, paddingLeft, textSize), labelParams);
        pageLayout.addView(createLabel(R.string.area_edit_title_calibration_date, paddingLeft, textSize), labelParams);

        LinearLayout linearLayoutPeriod = new LinearLayout(context);
        linearLayoutPeriod.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutPeriod.setPadding(paddingLeft, 0, 0, 0);
        // Interval rows use the full rowHeight with no margins, matching the total height of the
        // title rows.
        LinearLayout.LayoutParams linearLayoutPeriodParams = new LinearLayout.LayoutParams(layoutWidth, rowHeight);

        // The interval field is a BlackBorderEditText because fillPageLayout and onPageLayoutAdded
        // cast the tagged view to that type.
        BlackBorderEditText calIntervalEdit = new BlackBorderEditText(context);
        calIntervalEdit.setTag(context.getString(R.string.area_edit_title_calibration_interval));
        linearLayoutPeriod.addView(calIntervalEdit, halfParams);

        ForceEnableTextView calDaysText = new ForceEnableTextView(context);
        // The days label is not force-enabled, unlike the header labels.
        calDaysText.setForceEnable(false);
        calDaysText.setPadding(paddingLeft, 0, 0, 0);
        calDaysText.setText(context.getString(R.string.area_edit_title_days));
        linearLayoutPeriod.addView(calDaysText, halfParams);
        pageLayout.addView(linearLayoutPeriod, linearLayoutPeriodParams);

        pageLayout.addView(createLabel(R.string.area_edit_title_bump_date, paddingLeft, textSize), labelParams);

        LinearLayout linearLayoutBumpPeriod = new LinearLayout(context);
        linearLayoutBumpPeriod.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutBumpPeriod.setPadding(paddingLeft, 0, 0, 0);
        LinearLayout.LayoutParams linearLayoutBumpPeriodParams = new LinearLayout.LayoutParams(layoutWidth, rowHeight);
        BlackBorderEditText bumpIntervalEdit = new BlackBorderEditText(context);
        bumpIntervalEdit.setTag(context.getString(R.string.area_edit_title_bump_interval));
        linearLayoutBumpPeriod.addView(bumpIntervalEdit, halfParams);

        ForceEnableTextView bumpDaysText = new ForceEnableTextView(context);
        bumpDaysText.setForceEnable(false);
        bumpDaysText.setPadding(paddingLeft, 0, 0, 0);
        bumpDaysText.setText(context.getString(R.string.area_edit_title_days));
        linearLayoutBumpPeriod.addView(bumpDaysText, halfParams);
        pageLayout.addView(linearLayoutBumpPeriod, linearLayoutBumpPeriodParams);

        // The nine editable fields are tagged with their title strings. fillPageLayout and
        // onPageLayoutAdded both find them by these tags.
        EditText span2Edit = new BlackBorderEditText(context);
        span2Edit.setTag(context.getString(R.string.area_edit_title_span2));
        pageLayout.addView(span2Edit, labelParams);

        EditText span1Edit = new BlackBorderEditText(context);
        span1Edit.setTag(context.getString(R.string.area_edit_title_span1));
        pageLayout.addView(span1Edit, labelParams);

        EditText highAlarmEdit = new BlackBorderEditText(context);
        highAlarmEdit.setTag(context.getString(R.string.area_edit_title_high));
        pageLayout.addView(highAlarmEdit, labelParams);

        EditText lowAlarmEdit = new BlackBorderEditText(context);
        lowAlarmEdit.setTag(context.getString(R.string.area_edit_title_low));
        pageLayout.addView(lowAlarmEdit, labelParams);

        EditText lowLowAlarmEdit = new BlackBorderEditText(context);
        lowLowAlarmEdit.setTag(context.getString(R.string.area_edit_title_low_low));
        pageLayout.addView(lowLowAlarmEdit, labelParams);

        EditText stelAlarmEdit = new BlackBorderEditText(context);
        stelAlarmEdit.setTag(context.getString(R.string.area_edit_title_stel));
        pageLayout.addView(stelAlarmEdit, labelParams);

        EditText twaAlarmEdit = new BlackBorderEditText(context);
        twaAlarmEdit.setTag(context.getString(R.string.area_edit_title_twa));
        pageLayout.addView(twaAlarmEdit, labelParams);

        pageLayout.addView(createLabel(R.string.area_edit_title_over_range, paddingLeft, textSize), labelParams);

        // Each spinner starts with the sensor's own gas lists. The outer spinner and its inner
        // edit text share a tag.
        SpinnerEditText measuredGasSpinner = new SpinnerEditText(context, sensorDetailInfo.getMeasureGases());
        measuredGasSpinner.setTag(context.getString(R.string.area_edit_title_measured));
        measuredGasSpinner.getEditText().setTag(context.getString(R.string.area_edit_title_measured));
        pageLayout.addView(measuredGasSpinner, labelParams);

        SpinnerEditText calGasSpinner = new SpinnerEditText(context, sensorDetailInfo.getCalibrationGases());
        calGasSpinner.setTag(context.getString(R.string.area_edit_title_cal_gas));
        calGasSpinner.getEditText().setTag(context.getString(R.string.area_edit_title_cal_gas));
        pageLayout.addView(calGasSpinner, labelParams);

        pageLayout.addView(createLabel(R.string.area_edit_title_conversion_factor, paddingLeft, textSize), labelParams);

        // fillPageLayout sets this checkbox's checked and forced state according to whether the
        // sensor is O2_4.
        ForceDisableCheckBox checkBox = new ForceDisableCheckBox(context);
        checkBox.setTag(context.getString(R.string.area_edit_title_show_alarms));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        pageLayout.addView(checkBox, labelParams);

        return pageLayout;
    }

    protected AreaRAESensorTableView() {
        super(null, 0, false, false);
    }

}
