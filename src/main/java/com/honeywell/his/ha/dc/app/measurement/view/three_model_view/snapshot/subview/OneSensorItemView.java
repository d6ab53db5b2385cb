/*
 * Inflates one row of three text views (name, reading, unit) plus an alert icon, and fills it
 * either from a sensor reading or from plain strings. The four bind methods share one path. A null
 * reading returns without changing anything. Otherwise the name, label and unit text are set; an
 * invalid reading then gets the dark text colour and a hidden icon, while a valid one asks a
 * helper singleton for an alarm level, an icon id and a text colour. The methods differ in which
 * helper they ask and in how the alarm page is coloured. The getters read back whatever the views
 * currently show.
 */
package com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.subview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.ble.devices.command.sensor.SensorReading;
import com.honeywell.his.ha.dc.bwultra.runtime.BwUltraDataManager;
import com.honeywell.his.ha.dc.raccoon.runtime.RaccoonDataProcessor;
import com.honeywell.his.ha.dc.sensor.runtime.SensorChartHelper;
import com.honeywell.his.ha.dc.gasdisplay.GasDisplayManager;

public class OneSensorItemView extends LinearLayout {
    private Context context;

    private TextView nameView;
    private TextView readingView;
    private TextView unitView;

    private ImageView iconView;

    /**
     * Binds the reading at once through bindSensorItemTypeD, passing isAlarm as the alarm-page
     * flag.
     */
    public OneSensorItemView(Context context, SensorReading sensorInfo, String sensorName, boolean isAlarm) {
        super(context);

        this.context = context;

        initViews();

        bindSensorItemTypeD(sensorInfo, sensorName, isAlarm);
    }

    /**
     * Leaves the row empty. Callers fill it later with setTexts or one of the bind methods.
     */
    public OneSensorItemView(Context context) {
        super(context);

        this.context = context;

        initViews();

    }

    /**
     * Inflates the layout into this view itself, so the findViewById lookups below work only after
     * the inflate call.
     */
    private void initViews(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_one_sensor_item, this);

        nameView = (TextView) findViewById(R.id.sensor_name_view);
        readingView = (TextView) findViewById(R.id.sensor_reading_view);
        unitView = (TextView) findViewById(R.id.sensor_unit_view);

        iconView = (ImageView) findViewById(R.id.sys_alert_img);
    }

    /**
     * A null sensor returns at once and leaves the previous texts and colours in place. When
     * isInvalid is true, the reading gets the default colour and no icon. Otherwise the standard
     * data manager picks an alarm level and icon.
     */
    public void bindSensorItem(SensorReading sensorInfo, String sensorName, boolean isAlarmPage){
        if(sensorInfo == null) {
            return;
        }

        //name
        nameView.setText(sensorName);

        //reading
        readingView.setText(sensorInfo.getLabel());

        //unit
        unitView.setText(sensorInfo.getSensorUnit().getName());

        //health status
        if(sensorInfo.isInvalid()) {
            readingView.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.text_dark));
            iconView.setVisibility(INVISIBLE);
        } else {
            // The level comes from the value, unit name and sensor name, and that same level then
            // picks the icon for this page type.
            int alarmLevel = RaccoonDataProcessor.getInstance().getAlarmLevel(sensorInfo.getValue(), sensorInfo.getSensorUnit().getName(), sensorName, isAlarmPage);
            int iconId = RaccoonDataProcessor.getInstance().getIconResId(alarmLevel, isAlarmPage);
            // An icon id of -1 hides the icon instead of loading a resource.
            if(iconId == -1) {
                iconView.setVisibility(INVISIBLE);
            } else {
                iconView.setVisibility(VISIBLE);
                iconView.setImageResource(iconId);
            }

            // On the alarm page, level 0 keeps the dark colour and any other level turns the
            // reading red. On other pages the helper colours the text view itself.
            if(isAlarmPage) {
                if(alarmLevel == 0) {
                    readingView.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.text_dark));
                }else {
                    readingView.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.alarm_red));
                }
            }else {
                RaccoonDataProcessor.getInstance().applyAlarmColor(sensorName, sensorInfo.getSensorUnit().getName(), sensorInfo.getValue(), readingView);
            }
        }

    }

    /**
     * Replaces only the reading with dashes and hides the icon. The name and unit keep their
     * earlier text.
     */
    public void showEmptyValue(){
        readingView.setText("---");
        readingView.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.text_dark));
        iconView.setVisibility(INVISIBLE);
    }

    /**
     * Sets text only. Colours and icon visibility stay as the last bind or setTextColor left them.
     */
    public void setTexts(String name, String value, String unit) {
        nameView.setText(name);
        readingView.setText(value);
        unitView.setText(unit);
    }

    /**
     * Follows the same flow as bindSensorItem with a different helper. Here the helper also
     * colours the alarm page, instead of the fixed dark-or-red choice.
     */
    public void bindSensorItemTypeB(SensorReading sensorInfo, String sensorName, boolean isAlarmPage){
        if(sensorInfo == null) {
            return;
        }

        //name
        nameView.setText(sensorName);

        //reading
        readingView.setText(sensorInfo.getLabel());

        //unit
        unitView.setText(sensorInfo.getSensorUnit().getName());

        //health status
        if(sensorInfo.isInvalid()) {
            readingView.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.text_dark));
            iconView.setVisibility(INVISIBLE);
        } else {
            int alarmLevel = SensorChartHelper.getInstance().getAlarmLevel(sensorInfo.getValue(), sensorInfo.getSensorUnit().getName(), sensorName, isAlarmPage);
            int iconId = SensorChartHelper.getInstance().getIconResId(alarmLevel, isAlarmPage);
            if(iconId == -1) {
                iconView.setVisibility(INVISIBLE);
            } else {
                iconView.setVisibility(VISIBLE);
                iconView.setImageResource(iconId);
            }

            if(isAlarmPage) {
                SensorChartHelper.getInstance().applyAlarmColor(sensorName, sensorInfo.getSensorUnit().getName(), sensorInfo.getValue(), readingView);
            }else {
                SensorChartHelper.getInstance().applyLevelColor(sensorName, sensorInfo.getSensorUnit().getName(), sensorInfo.getValue(), readingView);
            }
        }

    }

    /**
     * Follows the same flow with another helper, which colours the reading on both page types
     * through two different calls.
     */
    public void bindSensorItemTypeC(SensorReading sensorInfo, String sensorName, boolean isAlarmPage){
        if(sensorInfo == null) {
            return;
        }

        //name
        nameView.setText(sensorName);

        //reading
        readingView.setText(sensorInfo.getLabel());

        //unit
        unitView.setText(sensorInfo.getSensorUnit().getName());

        //health status
        if(sensorInfo.isInvalid()) {
            readingView.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.text_dark));
            iconView.setVisibility(INVISIBLE);
        } else {
            int alarmLevel = BwUltraDataManager.getInstance().getAlarmLevel(sensorInfo.getValue(), sensorInfo.getSensorUnit().getName(), sensorName, isAlarmPage);
            int iconId = BwUltraDataManager.getInstance().getIconResource(alarmLevel, isAlarmPage);
            if(iconId == -1) {
                iconView.setVisibility(INVISIBLE);
            } else {
                iconView.setVisibility(VISIBLE);
                iconView.setImageResource(iconId);
            }

            if(isAlarmPage) {
                BwUltraDataManager.getInstance().setThresholdTextColor(sensorName, sensorInfo.getSensorUnit().getName(), sensorInfo.getValue(), readingView);
            }else {
                BwUltraDataManager.getInstance().setGradedTextColor(sensorName, sensorInfo.getSensorUnit().getName(), sensorInfo.getValue(), readingView);
            }
        }

    }

    /**
     * This variant is the one the full constructor uses. Its helper names its level and colour
     * calls differently but fills the row the same way.
     */
    public void bindSensorItemTypeD(SensorReading sensorInfo, String sensorName, boolean isAlarmPage){
        if(sensorInfo == null) {
            return;
        }

        //name
        nameView.setText(sensorName);

        //reading
        readingView.setText(sensorInfo.getLabel());

        //unit
        unitView.setText(sensorInfo.getSensorUnit().getName());

        //health status
        if(sensorInfo.isInvalid()) {
            readingView.setTextColor(MCSApplication.getInstance().getResources().getColor(R.color.text_dark));
            iconView.setVisibility(INVISIBLE);
        } else {
            int alarmLevel = GasDisplayManager.getInstance().getThresholdLevel(sensorInfo.getValue(), sensorInfo.getSensorUnit().getName(), sensorName, isAlarmPage);
            int iconId = GasDisplayManager.getInstance().getIconResId(alarmLevel, isAlarmPage);
            if(iconId == -1) {
                iconView.setVisibility(INVISIBLE);
            } else {
                iconView.setVisibility(VISIBLE);
                iconView.setImageResource(iconId);
            }

            if(isAlarmPage) {
                GasDisplayManager.getInstance().colorTextByLimits(sensorName, sensorInfo.getSensorUnit().getName(), sensorInfo.getValue(), readingView);
            }else {
                GasDisplayManager.getInstance().colorTextByRange(sensorName, sensorInfo.getSensorUnit().getName(), sensorInfo.getValue(), readingView);
            }
        }

    }

    /**
     * Returns the displayed label, for example "---" after showEmptyValue, not the raw sensor
     * value.
     */
    public String getReadingValue() {
        return readingView.getText().toString();
    }

    public String getShowName() {
        return nameView.getText().toString();
    }

    public String getUnit() {
        return unitView.getText().toString();
    }

    public void setNameTvTextStyle(Typeface typeface) {
        nameView.setTypeface(typeface);
    }

    /**
     * Applies one colour to all three texts, overriding any alarm colour a bind set on the
     * reading.
     */
    public void setTextColor(int color) {
        nameView.setTextColor(color);
        readingView.setTextColor(color);
        unitView.setTextColor(color);

    }

    public void setUnitTvTextStyle(Typeface typeface) {
        unitView.setTypeface(typeface);
    }

}
