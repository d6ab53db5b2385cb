/*
 * Shows a snapshot panel for one sensor device: a headline value with its unit, a status icon, a
 * line chart and a button that submits the shown measurement. The value comes either from the
 * device's first sensor reading or from the chart's current maximum point, and the two-button
 * toggle at the top switches between the two by flipping sensorMode. Picking a point on the chart
 * stores it in intersectionPoint and sets intersectionSelected; buildMeasureData then prefers that
 * point over the other sources. The fields are shared state that the UI callbacks read and write,
 * so the click listener must exist before the layout is inflated.
 */
package com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.measurement.view.TwoButtonView;
import com.honeywell.his.ha.dc.app.measurement.view.chart.ChartManager;
import com.honeywell.his.ha.dc.app.measurement.view.chart.LineChartView;
import com.honeywell.his.ha.dc.util.FormatUtil;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.SensorData;
import com.honeywell.his.ha.dc.c.d.device.SensorDevice;
import com.honeywell.his.ha.dc.c.d.device.SensorReading;
import com.honeywell.his.ha.dc.c.l.metric.MetricSourceFactory;
import com.honeywell.his.ha.dc.sensor.calibration.view.SensorStatusTracker;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

import java.util.LinkedHashMap;

public class ThreeGPIDSnapShotView extends BaseSnapShotView {
    private TextView deviceNameText;
    private TextView lampValueText;
    private ImageView infoIcon;
    private TextView maxValueText;
    private TextView unitText;
    private LineChartView lineChart;
    private TextView actionButton;
    private View.OnClickListener clickListener;
    private LineChartView.ValueChangeListener valueChangeCallback;
    /**
     * Set true only by the chart's value callback; cleared by resetIntersection and by a touch
     * outside the chart, and read by stopMeasure to decide whether the action button stays
     * enabled.
     */
    private boolean intersectionSelected;
    /**
     * Last point reported by the chart's value callback or by setIntersectionPoint;
     * buildMeasureData uses it while the chart has a selection.
     */
    private com.honeywell.his.ha.dc.sensor.reading.SensorReading intersectionPoint;

    private Context activityContext;

    private ImageView statusIcon;
    /**
     * Singleton shared with other chart views; this view registers its chart with it through
     * addViewWithData on inflation, reset and clearData.
     */
    private ChartManager chartManager = ChartManager.getInstance();
    private boolean sensorMode = true; // true when update from device, false when update from max point

    private SensorDevice deviceData;
    private TwoButtonView twoButtonView;

    private FrameLayout lineChartParentView;

    private SnapShotCallback eventListener;

    /**
     * dev is cast to SensorDevice, so any other BaseDevice subtype throws ClassCastException here;
     * a null device passes the cast and the null checks further down keep inflation going.
     */
    public ThreeGPIDSnapShotView(Context context, SnapShotCallback listener, BaseDevice dev) {
        super(context);
        SensorStatusTracker.getInstance();
        activityContext = context;
        this.eventListener = listener;
        this.deviceData = (SensorDevice) dev;
        // Must run before inflateViews, which attaches clickListener to the action button. Otherwise
        // the button gets a null listener.
        initClickListener();
        inflateViews();
    }

    /**
     * Inflates the layout into this view and wires every listener, then fills the header from the
     * device. It ends with resetDisplay, which puts the value back to "---" and disables the
     * action button, so the panel starts empty whatever updateResult wrote a few lines earlier.
     */
    private void inflateViews(){
        inflate(activityContext, R.layout.view_share_3_gpid, this);

        twoButtonView = findViewById(R.id.two_button);
        twoButtonView.setTexts(R.string.from_device, R.string.from_chart);
        twoButtonView.setClickListeners(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sensorMode = true;
                        // flag is false, so switching back to device mode refreshes the value but
                        // never enables the action button on its own.
                        updateResult(deviceData, false);
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before the call so that later chart max-point changes also refresh
                        // the value, through the listener registered below.
                        sensorMode = false;
                        updateFromMaxPoint();
                    }
                }
        );

        actionButton = findViewById(R.id.bottom_button_action);
        actionButton.setOnClickListener(clickListener);

        lineChartParentView = findViewById(R.id.line_chart_layout);
        lineChart = findViewById(R.id.line_chart);
        lineChart.setLineType("3gpid", 1);
        if (null != deviceData) {
            ((TextView) findViewById(R.id.tvModeNameTitle)).setText(DeviceType.getShowInfoDeviceName(deviceData.getModelName()));
            ((TextView) findViewById(R.id.tvSerialNoTitle)).setText(deviceData.getSerialNumber());
        }
        deviceNameText = findViewById(R.id.sensor_name);
        lampValueText = findViewById(R.id.lamp_value);
        maxValueText = findViewById(R.id.max_value);
        unitText = findViewById(R.id.unit_text);
        statusIcon = findViewById(R.id.icon_status);
        showResult(deviceData);
        updateResult(deviceData, false);

        View fullImageView = findViewById(R.id.btn_full_image);
        fullImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity mainActivity = (Activity) activityContext;
                // activityContext must be an Activity, or this cast throws ClassCastException;
                // only the orientation request is made here.
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        valueChangeCallback = new LineChartView.ValueChangeListener() {
            @Override
            public void onValueChanged(com.honeywell.his.ha.dc.sensor.reading.SensorReading info, String header) {
                intersectionPoint = info;
                intersectionSelected = true;
                actionButton.setText(activityContext.getResources().getString(R.string.bottom_button_quit_sel_measurement));
                // intersectionSelected was set just above, so the expression is always true and
                // the connection check is never evaluated; a chart pick always enables the button.
                setButtonEnabled(intersectionSelected || DeviceManager.getInstance(activityContext).isAddressConnected(deviceData.getAddress()));
            }
        };
        lineChart.setValueChangeCallback(valueChangeCallback);

        lineChart.setPointMaxValueChangeCallback(new LineChartView.PointMaxListener() {
            @Override
            public void onMaxValueChanged() {
                // In device mode chart maximum changes are ignored, because the value on screen
                // belongs to the device reading.
                if (!sensorMode) {
                    updateFromMaxPoint();
                }
            }
        });

        chartManager.addViewWithData(lineChart);

        infoIcon = findViewById(R.id.info_icon);
        // The info icon shows only when the device has parameter values; initView later forces it
        // visible whatever the map holds.
        if (null != deviceData && deviceData.getParaValueMap().size() > 0) {
            infoIcon.setVisibility(VISIBLE);
        } else {
            infoIcon.setVisibility(GONE);
        }

        infoIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showDetailDialog((Activity) activityContext);
            }
        });

        if (null != deviceData) {
            ImageView icon = findViewById(R.id.tvModeNameIcon);
            DeviceType deviceType = DeviceType.fromValue(deviceData.getModelName());
            icon.setImageResource(deviceType.getIconID());
        }
        resetDisplay();
    }

    /**
     * Only the vertical extent is tested, and both edges count as inside. The bounds are in screen
     * coordinates.
     */
    private boolean isYInView(float y, View view) {
        // Example: a view whose top sits at screen y 200 with height 300 contains every y from 200
        // to 500 inclusive.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return ((y >= location[1]) && (y <= location[1] + view.getHeight()));
    }

    /**
     * Clears the picked point and restores the perform-measurement label; the enabled state of the
     * button is left as it is.
     */
    private void resetIntersection() {
        intersectionSelected = false;
        intersectionPoint = null;
        actionButton.setText(activityContext.getResources().getString(R.string.bottom_button_perform_sel_measurement));
    }

    /**
     * Hands the chart back to the shared ChartManager and blanks the value area, which also
     * disables the action button.
     */
    private void releaseChart(){
        ChartManager.getInstance().addViewWithData(lineChart);
        resetDisplay();
    }

    @Override
    public void initView() {
        if (null != infoIcon) {
            infoIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Every press of the action button goes straight to submitMeasurement.
     */
    private void initClickListener() {
        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitMeasurement();
            }
        };
    }

    /**
     * Restores the normal text colour and hides the status icon; the value and unit texts are left
     * to the caller.
     */
    private void showEmptyValue() {
        maxValueText.setTextColor(activityContext.getResources().getColor(R.color.normal_color));
        statusIcon.setVisibility(GONE);
    }

    /**
     * Scales the value for its unit, then compares it with the two stored thresholds for "3gpid".
     * Example with first 10 and second 50: 30 shows the autohide icon, 50 or more shows the alarm
     * icon, and 5 hides the icon. The metric source is created again for each comparison.
     */
    private void updateStatusIcon(String unit, float value) {

        float scaledValue = MetricSourceFactory.scaleValue(unit, value);

        if((scaledValue >= MetricSourceFactory.createSource(deviceData).getFirstStoredValue("3gpid")) && (scaledValue < MetricSourceFactory.createSource(deviceData).getSecondStoredValue("3gpid"))){
            statusIcon.setVisibility(VISIBLE);
            statusIcon.setImageResource(R.drawable.ic_preference_autohide);
        }else if(scaledValue >= MetricSourceFactory.createSource(deviceData).getSecondStoredValue("3gpid")){
            statusIcon.setVisibility(VISIBLE);
            statusIcon.setImageResource(R.drawable.ic_preference_alarm);
        }else {
            statusIcon.setVisibility(GONE);
        }
    }

    /**
     * Shows the chart's current maximum divided by the unit scale; with Y 2000 and a scale of 1000
     * the display reads 2 with grouping. With no chart or no maximum it shows "---" and an empty
     * unit.
     */
    private void updateFromMaxPoint() {
        String strVal = "---";
        String unitStr = "";
        if (null != lineChart) {
            com.honeywell.his.ha.dc.sensor.reading.SensorReading maxPoint = lineChart.getCurrentMaxPoint();
            if (null != maxPoint) {
                float value = maxPoint.getY() / MetricSourceFactory.getUnitScale(maxPoint.getUnit());
                // The value goes through a String and back to Float before colouring; the round
                // trip gives back the same float.
                String valF = String.valueOf(value);
                unitStr = maxPoint.getUnit();
                SensorStatusTracker.getInstance().setValueColor(unitStr, Float.valueOf(valF), maxValueText);
                updateStatusIcon(unitStr, Float.valueOf(valF));
                strVal = FormatUtil.formatWithGrouping(value);
            } else {
                showEmptyValue();
            }
        } else {
            showEmptyValue();
        }
        maxValueText.setText(strVal);
        unitText.setText(unitStr);
    }

    /**
     * Only entry 0 of the sensor map is used. Its label is what gets displayed, while its numeric
     * value drives the text colour and status icon. In chart mode it defers to updateFromMaxPoint.
     */
    private void updateFromDevice(SensorDevice deviceData) {
        if (sensorMode) {
            String strVal = "---";
            String unitStr = "";
            if (null != deviceData.getDeviceRuntimeData() && null != deviceData.getSensorMap()) {
            	strVal = (((SensorReading)deviceData.getSensorMap()[0]).getLabel());
            	unitStr = ((SensorReading)deviceData.getSensorMap()[0]).getSensorUnit().getName();
                SensorStatusTracker.getInstance().setValueColor(unitStr, ((SensorReading)deviceData.getSensorMap()[0]).getValue(), maxValueText);
                updateStatusIcon(unitStr, ((SensorReading)deviceData.getSensorMap()[0]).getValue());
            } else {
                showEmptyValue();
            }
            unitText.setText(unitStr);
            maxValueText.setText(strVal);
        } else {
            updateFromMaxPoint();
        }
    }

    /**
     * Builds and shows a details dialog for up to four fixed rows. Each row looks up its value by
     * a localized label string, not by map position. Loop index k only limits how many rows are
     * filled: a map of two entries fills only the airborne and third-party rows, and entries past
     * the fourth are ignored.
     */
    private AlertDialog showDetailDialog(Activity activity) {
        SensorStatusTracker sensorStatusTracker = SensorStatusTracker.getInstance();
        LinkedHashMap<String, Float> valueMap = sensorStatusTracker.getValues(deviceData, 0);
        String unitStr = SensorStatusTracker.getInstance().getUnit(deviceData);
        int decimalPlaces = SensorStatusTracker.getInstance().getDecimalPlacesFor(deviceData);
        AlertDialog detailDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.detailSensorDialog)).create();
        // The dialog is shown before setContentView and findViewById, so the row views are looked
        // up only after the custom layout is set on the window.
        detailDialog.show();
        Window dialogWindow = detailDialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog_detail_three_gpid);
        for (int k = 0; k < valueMap.size(); k++) {
            switch (k) {
                case 0:
                    Float airborneValue = valueMap.get(MCSApplication.getInstance().getString(R.string.device_lamp_airborne));
                    TextView airborne = detailDialog.findViewById(R.id.gpid_airborne);
                    if (null != airborneValue) {
                        airborne.setText(FormatUtil.formatWithPrecision(airborneValue,decimalPlaces));
                    } else {
                        airborne.setText(R.string.common_no_value);
                    }
                    TextView airborneUnit = detailDialog.findViewById(R.id.gpid_airborne_unit);
                    airborneUnit.setText(unitStr);
                    break;
                case 1:
                    Float thirdPartyValue = valueMap.get(MCSApplication.getInstance().getString(R.string.device_third_party_line));
                    TextView thirdPartyText = detailDialog.findViewById(R.id.third_parity_line_value);
                    if (null != thirdPartyValue) {
                        thirdPartyText.setText(FormatUtil.formatWithPrecision(thirdPartyValue,decimalPlaces));
                    } else {
                        thirdPartyText.setText(R.string.common_no_value);
                    }
                    TextView thirdPartyUnit = detailDialog.findViewById(R.id.third_parity_line_unit);
                    thirdPartyUnit.setText(unitStr);
                    break;
                case 2:
                    Float probeValue = valueMap.get(MCSApplication.getInstance().getString(R.string.sensor_probe_surrounding_air));
                    TextView probeText = detailDialog.findViewById(R.id.surrounding_probe_value);
                    if (null != probeValue) {
                        probeText.setText(FormatUtil.formatWithPrecision(probeValue,decimalPlaces));
                    } else {
                        probeText.setText(R.string.common_no_value);
                    }
                    TextView probeUnit = detailDialog.findViewById(R.id.surrounding_probe_unit);
                    probeUnit.setText(unitStr);
                    break;

                case 3:
                    Float raw = valueMap.get(MCSApplication.getInstance().getString(R.string.device_air_read_original));
                    TextView rawValue = detailDialog.findViewById(R.id.raw_value);
                    if (null != raw) {
                        rawValue.setText(FormatUtil.formatWithPrecision(raw,decimalPlaces));
                    } else {
                        rawValue.setText(R.string.common_no_value);
                    }
                    TextView rawUnit = detailDialog.findViewById(R.id.raw_unit);
                    rawUnit.setText(unitStr);
                    break;
                default:
                    break;

            }
        }

        return detailDialog;
    }


    /**
     * Sets enabled and clickable together, so the button neither responds nor looks active while
     * disabled; onTouchEvent reads isEnabled.
     */
    private void setButtonEnabled(boolean enabled) {
        actionButton.setEnabled(enabled);
        actionButton.setClickable(enabled);
    }

    /**
     * Picks the reading source by priority: a "---" display gives -1 with no unit and no alarm
     * level; then the chart selection, using intersectionPoint; then, in chart mode, the current
     * maximum; otherwise the device's first sensor value with the unit shown on screen. The alarm
     * level is derived from the final value and unit.
     */
    private SensorData buildMeasureData() {
        SensorData measureDataObj = new SensorData();

        com.honeywell.his.ha.dc.c.d.n.model.SensorReading sensorReading = new com.honeywell.his.ha.dc.c.d.n.model.SensorReading();
        if ("---".equals(maxValueText.getText().toString())) {
            // -1 marks a missing reading
            sensorReading.setReadingValue(-1);
        } else {
            // If the chart has a selection but intersectionPoint is null, the reading keeps its
            // default value and unit, and the alarm level is still computed from those.
            if (null != lineChart && lineChart.hasSelection()) {
                if (null != intersectionPoint) {
                    sensorReading.setReadingValue(intersectionPoint.getY() / MetricSourceFactory.getUnitScale(intersectionPoint.getUnit()));
                    sensorReading.setReadingUnit(intersectionPoint.getUnit());
                }
            } else if (!sensorMode && null != lineChart && null != lineChart.getCurrentMaxPoint()) {
                com.honeywell.his.ha.dc.sensor.reading.SensorReading maxPoint = lineChart.getCurrentMaxPoint();
                // The same unit-scale division as updateFromMaxPoint, so the submitted value
                // matches the displayed one, e.g. Y 2000 at scale 1000 gives 2.
                sensorReading.setReadingValue(maxPoint.getY() / MetricSourceFactory.getUnitScale(maxPoint.getUnit()));
                sensorReading.setReadingUnit(maxPoint.getUnit());
            } else {
                sensorReading.setReadingValue(((SensorReading)deviceData.getSensorMap()[0]).getValue());
                sensorReading.setReadingUnit(unitText.getText().toString());
            }

            float readingValueFloat = sensorReading.getReadingValue();
            String readingUnit = sensorReading.getReadingUnit();

            sensorReading.setReadingLevel(SensorStatusTracker.getInstance().getAlarmLevel(readingValueFloat, readingUnit, "3gpid", false));
        }

        measureDataObj.getMeasureDataInfo().addSensorReadingItem(sensorReading);
        return measureDataObj;
    }

    /**
     * Returns the panel to its empty state: placeholder value, no unit, disabled button, normal
     * colour and hidden icon.
     */
    public void resetDisplay() {
        maxValueText.setText("---");
        unitText.setText("");
        setButtonEnabled(false);
        showEmptyValue();
    }

    /**
     * Re-attaches this view's own value listener to the chart, in case it was replaced since
     * inflation.
     */
    public void registerValueCallback() {
        if (null != lineChart) {
            lineChart.setValueChangeCallback(valueChangeCallback);
        }
    }

    /**
     * Wraps the built reading in a MeasureTable of type 0 and passes it to the callback; with no
     * callback set, nothing is built.
     */
    public void submitMeasurement() {
        if (null != eventListener) {
            MeasureTable measureObj = new MeasureTable();
            measureObj.setType(0);
            measureObj.setData(buildMeasureData());
            eventListener.onSnapShot(measureObj);
        }
    }

    @Override
    public void reset() {
        // Clears the picked point first, then releases the chart and blanks the display.
        resetIntersection();
        releaseChart();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch outside the chart clears the selected point
        if (null != lineChart && null != deviceData && !isYInView(ev.getRawY(), lineChart) && actionButton.isEnabled()) {
            lineChart.clearSelection();
            lineChart.invalidate();
            intersectionSelected = false;
            actionButton.setText(activityContext.getResources().getString(R.string.bottom_button_perform_sel_measurement));
        }
        return true;
    }

    @Override
    public void stopMeasure() {
        // The button stays usable after measuring only if a chart point has been picked.
        setButtonEnabled(intersectionSelected);
        showDialog();
    }

    public FrameLayout getLineChartParentView() {
        return lineChartParentView;
    }

    public LineChartView getLineChartView() {
        return lineChart;
    }

    @Override
    public void clearData() {
        if (null != lineChart) {
            // Re-registers the chart with the shared manager without touching the displayed value.
            ChartManager.getInstance().addViewWithData(lineChart);
        }
    }

    @Override
    public void refresh() {
        if (null != lineChart) {
            ChartManager.getInstance().redraw(lineChart);
        }
    }

    @Override
    public void startMeasure() {

    }

    @Override
    public void showResult(BaseDevice dev) {
        if (null != dev) {
            SensorDevice sensorDeviceData = (SensorDevice) dev;
            if (null != sensorDeviceData.getSensorSummaryInfo()) {
                deviceNameText.setText(sensorDeviceData.getSensorSummaryInfo().getName());
                String lampValue = sensorDeviceData.getLampValue();
                if (!StringUtil.isEmpty(lampValue)) {
                	lampValueText.setText(activityContext.getResources().getString(R.string.lamp_value, lampValue));
                }
            }
        }
    }

    @Override
    public void updateResult(BaseDevice dev, boolean flag) {

        SensorDevice sensorDeviceData = (SensorDevice) dev;
        if (null != sensorDeviceData) {
            if (null != sensorDeviceData.getDeviceRuntimeData() && null != ((sensorDeviceData.getSensorMap())[0])) {
                if (flag) {
                    setButtonEnabled(true);
                }
                updateFromDevice(sensorDeviceData);
            }
        }

    }

    /**
     * Only stores the point; intersectionSelected and the button label are not changed.
     */
    public void setIntersectionPoint(com.honeywell.his.ha.dc.sensor.reading.SensorReading point) {
        intersectionPoint = point;
    }

}
