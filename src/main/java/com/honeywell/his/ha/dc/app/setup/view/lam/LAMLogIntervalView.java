package com.honeywell.his.ha.dc.app.setup.view.lam;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.widget.CompoundButton;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.LogIntervalView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * The view includes LoggingEnabled and Interval for LAM
 */
public class LAMLogIntervalView extends BaseLayout implements Refreshable {
    /**
     * The interface to get and set value of logging
     */
    public interface LoggingCallback {
        /**
         * Get whether the logging is enabled
         * @return true for enabled, false for disabled
         */
        boolean isLoggingEnabled();

        /**
         * Set whether logging is enabled for callback to log.
         * @param isEnabled true for enabled, false for disabled
         */
        void setLoggingEnabled(boolean isEnabled);
    }

    /**
     * The view for interval
     */
    private LogIntervalView intervalView;

    /**
     * The view for logging
     */
    private BaseLayout loggingLayout;

    private LoggingCallback loggingCallback;

    private LogIntervalView.IntervalCallback intervalCallback;

    /**
     * The switch to enable/disable logging
     */
    private SwitchButton loggingSwitch;

    private Context context;

    /**
     * The constructor of LAMLogIntervalView
     * @param context The context of parent
     * @param intervalCallback The callback for setting or getting interval
     * @param loggingCallback The callback for setting or getting logging
     * @param color The background color
     * @param isEnabled The status of enabled
     */
    public LAMLogIntervalView(Context context, LogIntervalView.IntervalCallback intervalCallback,
                              LoggingCallback loggingCallback, int color, boolean isEnabled) {
        super(context, color, false, isEnabled);
        this.intervalCallback = intervalCallback;
        this.loggingCallback = loggingCallback;
        // initViews reads this field, so it must be assigned before initViews is called.
        this.context = context;
        this.setSubTitleText(R.string.log_interval);
        initViews(color);
    }

    @Override
    public void refresh() {
        intervalView.refresh();
        // Both child rows must already exist, and loggingCallback is used without a null check.
        loggingLayout.setChecked(loggingCallback.isLoggingEnabled());
    }

    /**
     * Each call adds a new interval row and logging row, so this is meant to run once, from the
     * constructor.
     */
    public void initViews(int color) {
        intervalView = new LogIntervalView(context, intervalCallback, color, enabled);
        intervalView.setTitleColor(R.color.text_dark);
        this.addView(intervalView);

        loggingLayout = new BaseLayout(context, color, true, enabled);
        loggingLayout.setTitleColor(R.color.text_dark);
        loggingLayout.setSubTitleText(R.string.sensor_logging);
        loggingSwitch = loggingLayout.getSwitchButton();
        loggingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Every switch change, including one made by setChecked in refresh(), is forwarded
                // to the callback.
                loggingCallback.setLoggingEnabled(b);
            }
        });
        this.addView(loggingLayout);
        // refresh() runs only after both rows are added, because it dereferences intervalView and
        // loggingLayout.
        refresh();
    }
}
