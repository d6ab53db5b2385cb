/*
 * Shows one sensor's alarm section: a title plus one OneSensorItemView row per AlarmItem, filled
 * with its label, value and unit as plain text.
 */
package com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.subview.alarm_info;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.model.AlarmItem;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.subview.OneSensorItemView;

import java.util.List;

public class OneSensorAlarmItemView  extends LinearLayout {
    private Context context;

    private TextView titleView;
    private LinearLayout itemsContainer;

    public OneSensorAlarmItemView(Context context) {
        super(context);
        this.context = context;

        initViews();
    }

    private void initViews(){
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_one_sensor_alarm_item, this);

        titleView = (TextView) findViewById(R.id.alarm_title);
        itemsContainer = (LinearLayout)findViewById(R.id.alarm_items_container);

    }

    /**
     * Appends rows without clearing earlier ones. An empty list leaves only the title.
     */
    public void bindItems(String title, List<AlarmItem> alarmItems){
        titleView.setText(title);

        for(AlarmItem item : alarmItems) {
           // Rows use the plain constructor and setTexts, so no alarm colouring or icon logic runs
           // for them.
           OneSensorItemView oneView = new OneSensorItemView(context);
            oneView.setTexts(item.getLabel(), item.getValue(), item.getUnit());
            itemsContainer.addView(oneView);
        }
    }

}
