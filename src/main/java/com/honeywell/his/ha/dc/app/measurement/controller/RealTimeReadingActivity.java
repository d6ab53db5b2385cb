/*
 * Displays live sensor readings for the device currently chosen in DeviceManager. onCreate looks
 * up that device's connector and, when it is a DeviceSession, takes its RaccoonRuntimeManager as
 * presenter and registers a listener. That listener's onRecord feeds updateReadings and its
 * onUnavailable shows an error message. The two navigation-bar actions start and stop the
 * presenter together with the shared RaccoonDataProcessor singleton, and onDestroy repeats the
 * stop sequence. The activity registers with AppManager when created and unregisters when
 * destroyed.
 */
package com.honeywell.his.ha.dc.app.measurement.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.core.device.DeviceConnector;
import com.honeywell.his.ha.dc.device.raccoon.DeviceSession;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.SensorFrameParser;
import com.honeywell.his.ha.dc.raccoon.runtime.RaccoonDataProcessor;
import com.honeywell.his.ha.dc.raccoon.runtime.RaccoonRuntimeData;
import com.honeywell.his.ha.dc.raccoon.runtime.RaccoonRuntimeManager;
import com.honeywell.his.ha.dc.bwultra.runtime.SensorRuntimeData;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;

import java.util.List;

public class RealTimeReadingActivity extends NavigationBarActivity {

    /**
     * Holds one inflated row per sensor reading, in the same order as the readings list.
     */
    private LinearLayout readingContainer;
    private RecyclerView recyclerView;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;
    /**
     * Stays null when there is no current device or its connector is not a DeviceSession. Every
     * use checks for null, so the action buttons then do nothing.
     */
    private RaccoonRuntimeManager presenter;

    /**
     * The row is inflated without a parent. updateReadings attaches it with addView and later
     * casts it to LinearLayout, so the layout's root must be a LinearLayout.
     */
    private View createReadingItemView() {
        return View.inflate(this.activity, R.layout.live_reading_item, null);
    }

    private void initTitleBar() {
        this.setTitleWithNavigation(this.getString(R.string.readings), getResources().getColor(com.google.android.libraries.maps.R.color.dark_blue));
        this.setActionContainerVisible(true);
    }

    private void initViews() {
        // Attaches the listener fields, which must already be built. onCreate calls
        // initClickListeners before initViews for this reason; otherwise both actions would get
        // null listeners.
        this.findViewById(R.id.navBar_action0).setOnClickListener(this.leftClickListener);
        this.findViewById(R.id.navBar_action1).setOnClickListener(this.rightClickListener);
        this.readingContainer = (LinearLayout) this.findViewById(R.id.reading_container);
        this.recyclerView = this.findViewById(R.id.reading_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Rows are rebuilt only when their count differs from the number of readings; otherwise the
     * existing rows are reused and only their texts change. For example, 3 rows and 4 readings
     * clears the container and inflates 4 new rows, while 4 rows and 4 readings just rewrites the
     * texts. Row i always shows reading i.
     */
    private void updateReadings(final RaccoonRuntimeData data) {
        synchronized (this) {
            final List<SensorRuntimeData> readingList = data.getRaccoonSensorRuntimeDatas();
            // An empty reading list with existing rows removes them all, and the update loop then
            // does nothing.
            if (this.readingContainer.getChildCount() != readingList.size()) {
                this.readingContainer.removeAllViews();
                for (int i = 0; i < readingList.size(); ++i) {
                    this.readingContainer.addView(this.createReadingItemView());
                }
            }
            int index = 0;
            for (final SensorRuntimeData itemData: readingList) {
                final LinearLayout readingView = (LinearLayout)this.readingContainer.getChildAt(index);
                ((TextView)readingView.findViewById(R.id.reading_value)).setText(itemData.getValue());
                ((TextView)readingView.findViewById(R.id.reading_unit)).setText(itemData.getUnit());
                ((TextView)readingView.findViewById(R.id.reading_alias)).setText(itemData.getName());
                ++index;
            }
        }
    }

    private void initClickListeners() {
        // Starts the presenter first, then enables the shared processor and clears it.
        this.leftClickListener = new View.OnClickListener() {
            public void onClick(final View v) {
                if (RealTimeReadingActivity.this.presenter != null) {
                    RealTimeReadingActivity.this.presenter.start();
                    // the processor's poller steps the stream once a second, as for the measurement screen
                    RaccoonDataProcessor.getInstance().setEnabled(true);
                    RaccoonDataProcessor.getInstance().clear();
                }
            }
        };
        // Releases the processor before stopping the presenter, the same order onDestroy uses.
        this.rightClickListener = new View.OnClickListener() {
            public void onClick(final View v) {
                if (RealTimeReadingActivity.this.presenter != null) {
                    RaccoonDataProcessor.getInstance().release();
                    RealTimeReadingActivity.this.presenter.stop();
                }
            }
        };
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This inherited flag is cleared before any other setup, so it holds even when onCreate
        // returns early below.
        this.disconnectOnPause = false;
        this.setContentView(R.layout.activity_real_time_reading);
        final DeviceManager deviceManager = DeviceManager.getInstance(this);
        final BaseDevice device = deviceManager.getCurrentDevice();
        // Without a current device, setup stops here. The layout is shown, but no presenter,
        // listeners, title bar or AppManager registration are set up, although onDestroy still
        // calls unregister.
        if (device == null) {
            return;
        }
        final DeviceConnector session = deviceManager.getController(device);
        if (session instanceof DeviceSession) {
            this.presenter = ((DeviceSession)session).getController();
            this.presenter.setListener(new RaccoonRuntimeManager.RuntimeListener() {
                @Override
                public void onUnavailable() {
                    RealTimeReadingActivity.this.showMessage("Error");
                }

                @Override
                public void onRecord(final RaccoonRuntimeData data, final SensorFrameParser limit) {
                    RealTimeReadingActivity.this.updateReadings(data);
                }
            });
        }
        this.setupResideMenu();
        this.initClickListeners();
        this.initTitleBar();
        this.initViews();
        // Paired with the unregister call in onDestroy.
        AppManager.getInstance(MCSApplication.getInstance()).registerQuietly(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance(MCSApplication.getInstance()).unregister(this);
        if (this.presenter != null) {
            RaccoonDataProcessor.getInstance().release();
            this.presenter.stop();
        }
    }
}
