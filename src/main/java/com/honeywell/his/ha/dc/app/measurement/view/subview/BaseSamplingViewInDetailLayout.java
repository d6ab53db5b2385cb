/*
 * Holds the sensor data and display mode shared by the sampling panels; bindData stores both,
 * hides the panel for some modes, then calls the subclass's refreshData to rebuild its content
 * from those fields.
 */
package com.honeywell.his.ha.dc.app.measurement.view.subview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.honeywell.his.ha.dc.c.d.n.model.SensorData;

public abstract class BaseSamplingViewInDetailLayout extends FrameLayout {
    protected SensorData sensorData;
    protected int displayMode;
    protected Context context;

    public BaseSamplingViewInDetailLayout(Context context) {
        this(context, null);
    }

    public BaseSamplingViewInDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    /**
     * Only hides: modes 0, 2 and 3 set GONE, and no mode sets VISIBLE here, so a subclass must
     * restore visibility itself if the view is rebound with another mode.
     */
    private void updateVisibility(){
        // 这些显示模式下不显示采样视图
        switch (displayMode){
            case 0:
            case 2:
            case 3:
                setVisibility(GONE);
                break;
        }
    }

    public void bindData(SensorData sensorData, int displayMode) {
        this.sensorData = sensorData;
        this.displayMode = displayMode;

        updateVisibility();
        refreshData();
    }

    public abstract void refreshData();
}
