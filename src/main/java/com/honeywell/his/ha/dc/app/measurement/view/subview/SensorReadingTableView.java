/*
 * A vertical list of sensor readings backed by a SensorReadingTableAdapter created in the
 * constructor. Its methods mostly forward to that adapter to replace its groups, apply filters,
 * add rows, update values or toggle the TWA/STEL columns.
 */
package com.honeywell.his.ha.dc.app.measurement.view.subview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling.adapter.SensorReadingTableAdapter;
import com.honeywell.his.model.report.ReportGroup;

import java.util.List;

/**
 * 传感器读数列表
 */
public class SensorReadingTableView extends RecyclerView {
    private SensorReadingTableAdapter adapter;

    public SensorReadingTableView(Context context) {
        this(context, null);
    }

    /**
     * The int argument is ignored; this behaves like the single-argument constructor.
     */
    public SensorReadingTableView(Context context, int ignored) {
        this(context, null);
    }


    public SensorReadingTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));

        adapter = new SensorReadingTableAdapter(context, this);
        setAdapter(adapter);
        // With no item animator, adapter updates redraw rows without change animations.
        setItemAnimator(null);
    }

    /**
     * Has no effect; the flag is discarded.
     */
    public void setHasBeingInflateView(boolean hasBeingInflateView) {
    }


    /**
     * The snapshot is applied first and the row-added notification follows it.
     */
    public void addFilter(SensorReadingTableAdapter.SampleRow inforRow) {
        adapter.applySnapshot(inforRow);
        adapter.notifyRowAdded();
    }

    public void resetAndRefresh() {
        adapter.hideAlarmIcons();
        adapter.resetItems();
    }

    public void clearItems() {
        // Empties the adapter's list in place; this method makes no notify call of its own.
        adapter.getItems().clear();
    }

    public void refreshItems() {
        adapter.toggleDetail();
    }

    public void showSensorList(List<ReportGroup> sensorDataList) {
        adapter.setItems(sensorDataList);
        adapter.clearScrollState();
    }


    public boolean hasNoItems() {
        return adapter.getItems().size() == 0;
    }

    public void updateReadingValue(String sensorUmdid, float reading, float showReading) {
        if (adapter != null) {
            // Note the order: the adapter receives showReading before reading, the reverse of this
            // method's parameters.
            adapter.updateValue(sensorUmdid, showReading, reading);
        }
    }

    /**
     *  设置传感器过滤器
     * @param filter
     */
    public void setISensorFilter(SensorReadingTableAdapter.NameFilter filter) {
        adapter.setNameFilter(filter);

        adapter.clearScrollState();
    }

    /**
     *  设置读数过滤器
     * @param filter
     */
    public void setReadingFilter(SensorReadingTableAdapter.SnapshotFilter filter) {
        adapter.setSnapshotFilter(filter);
    }

    /**
     * 是否需要显示TWA、STEL数值
     * @param isShow
     */
    public void setTwaStelVisiblity(boolean isShow) {
        adapter.setExpanded(isShow);
    }
}
