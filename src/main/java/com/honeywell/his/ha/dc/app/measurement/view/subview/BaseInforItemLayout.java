/*
 * Displays one sensor's basic information: measured gas, CF value, unit, calibration and bump-test
 * dates with their results, and the sensor name. The constructor inflates the layout into itself
 * and caches the text views. When a current device exists and is a BW Ultra, it also hides the CF,
 * unit, calibration and bump rows; that check runs only once, at construction. bindInfo then fills
 * the views from a SensorBasicInformationItem and shows or hides the sensor-version row by the
 * model name passed in, not by the current device.
 */
package com.honeywell.his.ha.dc.app.measurement.view.subview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.d.n.model.SensorBasicInformationItem;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

public class BaseInforItemLayout extends LinearLayout {
    private TextView tv_sensor_gas, tv_sensor_cf, tv_sensor_unit, tv_sensor_calibration,
            tv_sensor_calibrationNG, tv_sensor_bump, tv_sensor_bumpNG, tv_replace_type;

    private LinearLayout layout_sensor_version;

    private TextView tv_replace_type_hint;
    private Context context;

    public BaseInforItemLayout(Context context) {
        this(context, null);
    }

    public BaseInforItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this as root attaches the layout's children here, so the findViewById
        // calls in initViews can find them.
        inflate(context, R.layout.measurement_view_base_info, this);
        initViews();
    }

    private void initViews(){
        tv_sensor_gas = (TextView) findViewById(R.id.tv_sensor_gas);
        tv_sensor_cf = (TextView) findViewById(R.id.tv_sensor_cf);
        tv_sensor_unit = (TextView) findViewById(R.id.tv_sensor_unit);
        tv_sensor_calibration = (TextView) findViewById(R.id.tv_sensor_calibration);
        tv_sensor_calibrationNG = (TextView) findViewById(R.id.tv_sensor_calibrationNG);
        tv_sensor_bump = (TextView) findViewById(R.id.tv_sensor_bump);
        tv_sensor_bumpNG = (TextView) findViewById(R.id.tv_sensor_bumpNG);
        tv_replace_type = (TextView) findViewById(R.id.tv_sensor_type);
        layout_sensor_version = (LinearLayout) findViewById(R.id.layout_sensor_version);
        tv_replace_type_hint = (TextView) findViewById(R.id.tipsreplace);

        // With no current device, every row keeps its inflated visibility.
        DeviceManager instance = DeviceManager.getInstance(context);
        if (instance.getCurrentDevice() != null) {
            if (DeviceType.isBWUltra(instance.getCurrentDevice().getModelName())){
                ((LinearLayout) findViewById(R.id.layout_cf)).setVisibility(GONE);
                ((LinearLayout) findViewById(R.id.layout_unit)).setVisibility(GONE);
                ((LinearLayout) findViewById(R.id.layout_calibration)).setVisibility(GONE);
                ((LinearLayout) findViewById(R.id.layout_calibration_info)).setVisibility(GONE);
                ((LinearLayout) findViewById(R.id.layout_bump)).setVisibility(GONE);
            }
        }
    }


    public void bindInfo(String modelName, SensorBasicInformationItem item){
         tv_sensor_gas.setText(item.getMeasureGas());
         tv_sensor_cf.setText(String.valueOf(item.getCFValue()));
         tv_sensor_unit.setText(item.getUnit());
         tv_sensor_calibration.setText(item.getCalibrationDate());


         // Three outcomes: no stored result gives the null_data string, otherwise Success or NG by
         // the success flag; the bump result below follows the same rule.
         String calibrationResult = item.isHasCalibrationResult() ?
                 (item.isCalibrationDateSuccess() ? context.getString(R.string.Success) : context.getString(R.string.NG))
                 : context.getString(R.string.null_data);

        tv_sensor_calibrationNG.setText(calibrationResult);

        tv_sensor_bump.setText(item.getBumpTestDate());
        String bumpResult = item.isHasBumpTestResult() ?
                (item.isBumpTestDateSuccess() ? context.getString(R.string.Success): context.getString(R.string.NG))
                : context.getString(R.string.null_data);
        tv_sensor_bumpNG.setText(bumpResult);
        // For 3GPID models the version row and its hint are hidden and tv_replace_type keeps
        // whatever text it had; for other models it shows the sensor name.
        if(!DeviceType.is3GPID(modelName)){
            layout_sensor_version.setVisibility(VISIBLE);
            tv_replace_type_hint.setVisibility(VISIBLE);
            tv_replace_type.setText(item.getSensorName());

        }else{
            layout_sensor_version.setVisibility(GONE);
            tv_replace_type_hint.setVisibility(GONE);
        }
    }
}
