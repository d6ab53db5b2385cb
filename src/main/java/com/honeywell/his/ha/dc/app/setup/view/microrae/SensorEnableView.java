/*
 * A sensor-status section made of a header row and a SwitchButtonLayout of toggle items supplied
 * by an EnableSource. refresh rebuilds the whole switch list from the source and attaches one
 * shared listener to every item. That listener reads each button's tag as its index and reports
 * the toggle back to the source. The constructor creates the listener before buildViews and
 * refresh, because refresh attaches it to every item.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.widget.CompoundButton;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;

import java.util.ArrayList;
import java.util.List;

public class SensorEnableView extends ViewEnableLinearLayout implements Refreshable {
    public interface EnableSource {
        List<CheckableItem> getItems();
        void onItemChecked(int position, boolean isChecked);
    }

    private BaseLayout headerLayout;
    private SwitchButtonLayout switchLayout;
    private List<CheckableItem> items = new ArrayList<>();
    private EnableSource listener;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private int backgroundColor;

    public SensorEnableView(Context context, DeviceConfigController device,
                            int titleBg, EnableSource listener, boolean enabled) {
        super(context, enabled);
        this.listener = listener;
        this.backgroundColor = titleBg;
        setBackgroundColor(titleBg);

        checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag must be an Integer; a missing tag or one of another type throws here.
                int index = (int) buttonView.getTag();
                if (SensorEnableView.this.listener != null) {
                    SensorEnableView.this.listener.onItemChecked(index, isChecked);
                }
            }
        };

        buildViews();

        initItems();
    }

    private void buildViews() {
        this.setOrientation(VERTICAL);
        headerLayout = new BaseLayout(context, backgroundColor, false, enabled);
        headerLayout.setSubTitleText(R.string.configure_sensor_status);
        addView(headerLayout);
        switchLayout = new SwitchButtonLayout(context, null,
                1, enabled);
        addView(switchLayout);
    }

    private void initItems() {
        refresh();
    }

    @Override
    public void refresh() {
        // Views and the item list are cleared first, so a repeated refresh replaces the switches
        // instead of appending to them. Example: a source that now returns 3 items instead of 5
        // leaves exactly 3 switches.
        switchLayout.removeAllViews();
        items.clear();
        if (listener != null) {
            items.addAll(listener.getItems());
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setOnCheckedChangeListener(checkedListener);
        }
        switchLayout.setItems(items, 1, enabled);
    }
}
