/*
 * Shows one live sensor reading: its type label, the value colored by reading level, its unit and
 * a warning or alarm icon. The constructor inflates the item layout and caches its views.
 * bindReading fills them from a SensorReading, choosing the number format by the currently
 * connected device and the icon by the reading level and whether the gas is oxygen.
 */
package com.honeywell.his.ha.dc.app.measurement.view.subview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.d.n.model.SensorReading;
import com.honeywell.his.ha.dc.gasdisplay.GasDisplayManager;
import com.honeywell.his.ha.dc.util.FormatUtil;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

/**
 * 测量模式的测量项的View
 */

public class ReadingItemLayout extends RelativeLayout {
    private Context context;
    private ImageView iv_reading_item_status; // 测量项的告警状态的图标: level=0 无icon, level=1 警告icon，其它为告警icon
    private TextView
            tv_sensor_type,
            tv_reading_sensor,
            tv_reading_item_unit;


    public ReadingItemLayout(Context context) {
        this(context, null);
    }

    public ReadingItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.measurement_view_reading_item, this);
        bindViews();
    }

    private void bindViews()
    {
        iv_reading_item_status = (ImageView) findViewById(R.id.iv_reading_item_status);
        tv_reading_sensor = (TextView) findViewById(R.id.tv_reading_sensor);
        tv_reading_item_unit = (TextView) findViewById(R.id.tv_item_unit);
        tv_sensor_type = (TextView) findViewById(R.id.tv_sensor_type);
    }

    /**
     * 测量项的View绑定数据
     * @param reading
     */
    public void bindReading(SensorReading reading)
    {
        // isOxygen and isUltra default to false, so a 3gpid line or a missing current device takes
        // the non-oxygen and non-Ultra paths.
        int imageResId = 0;
        boolean isOxygen = false;
        String readingValue = "";
        boolean isUltra = false;

        // The "3gpid" line type gets the PPID string as its label instead of the raw line type,
        // and skips the oxygen check.
        if(reading.getLineType().equals("3gpid")){
            tv_sensor_type.setText(context.getString(R.string.PPID));
            GasDisplayManager.getInstance().colorTextByLevel(tv_reading_sensor, reading.getReadingLevel());
        }else{
            isOxygen = GasDisplayManager.getInstance().isOxygenName(reading.getLineType());
            tv_sensor_type.setText(reading.getLineType());
            GasDisplayManager.getInstance().colorTextByLevel(tv_reading_sensor, reading.getReadingLevel());
        }

        // The device is looked up on every bind, so the format follows whichever device is current
        // at that moment.
        DeviceManager instance = DeviceManager.getInstance(MCSApplication.getInstance());
        if (instance.getCurrentDevice() != null) {
            isUltra = DeviceType.isBWUltra(DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentDevice().getModelName());
        }


        // Ultra readings keep the reading's own decimal count, others use grouping formatting; in
        // both cases a negative value shows as "---". Example: -1 displays "---", while 0 is
        // formatted normally.
        if (isUltra){
            if (reading != null) {
                readingValue = reading.getReadingValue() >= 0 ? FormatUtil.formatWithPrecision(reading.getReadingValue() / 1, reading.getDecimalNumber()) : "---";
            } else {
                readingValue = "---";
            }
        }else {
            if (reading != null) {
                readingValue = reading.getReadingValue() >= 0 ? FormatUtil.formatWithGrouping(reading.getReadingValue()) : "---";
            } else {
                readingValue = "---";
            }
        }
        tv_reading_sensor.setText(readingValue);

        // 设置单位
        tv_reading_item_unit.setText(reading.getReadingUnit());
        if (reading.getReadingLevel() == 0) {
            iv_reading_item_status.setVisibility(GONE);
        } else {
            // Level 1 chooses the oxygen warning box only for oxygen gases; every other nonzero
            // level gets the alarm box.
            if (reading.getReadingLevel() == 1) { // warning
                imageResId = isOxygen ?
                        R.drawable.alerts_warningbox_o2
                        : R.drawable.alerts_warningbox;
            } else { // alarm
                imageResId = R.drawable.alerts_alarmbox;
            }
            iv_reading_item_status.setVisibility(VISIBLE);
            iv_reading_item_status.setImageResource(imageResId);
        }

    }
}
