/*
 * Drives a measurement screen. onCreateViewHolder builds a mode header (two buttons, or plain text
 * for DeviceInfo devices), a device card, a footer with expand and touch controls, measurement
 * rows and a spacer. onBindViewHolder fills each from the device and from the ResultItem list.
 * Rows store selection in each item's ready flag and expand state in its hidden flag, so the state
 * survives recycling and drives the action button and the footer label. Charts for sequence 3 rows
 * are created once per attempts value through ChartManager and kept in the static chartViews map.
 * addItem sorts incoming readings into allItems and alarmItems by the device's two stored
 * thresholds, and those lists back every row's history list.
 */
package com.honeywell.his.ha.dc.c.l.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.measurement.view.TwoButtonView;
import com.honeywell.his.ha.dc.app.measurement.view.chart.ChartManager;
import com.honeywell.his.ha.dc.app.measurement.view.chart.LineChartView;
import com.honeywell.his.ha.dc.app.measurement.view.three_model_view.specific_mode.BaseSpecificModeView;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.FormatUtil;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.model.ResultItem;
import com.honeywell.his.ha.dc.c.l.metric.MetricSource;
import com.honeywell.his.ha.dc.c.l.metric.MetricSourceFactory;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.sensor.reading.SensorReading;
import com.honeywell.his.ha.dc.c.d.device.SensorDevice;
import com.honeywell.his.ha.dc.calibration.runtime.TubeModeData;
import com.honeywell.his.ha.dc.multirae.sensor.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView adapter with fixed positions: 0 is the mode header, 1 the device info, 2 the
 * footer, and 3 onward hold one row per measurement. With no measurements, position 3 holds a
 * spacer instead.
 */
public class SpecificModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * May be null for the header and the device card, but building the footer calls a method on
     * it, so a footer bind needs a device.
     */
    private com.honeywell.his.ha.dc.ble.command.SensorDevice device;
    /**
     * Every row holder created is appended here. Entries are only added.
     */
    private List<RowViewHolder> rowHolders;
    /**
     * Every reading passed to addItem, in arrival order.
     */
    private List<SensorReading> allItems;
    /**
     * Only readings at or above the first stored threshold, which addItem also tags with status 1
     * or 2.
     */
    private List<SensorReading> alarmItems;
    /**
     * Always points at allItems or alarmItems, never at a copy, so new rows see readings added
     * later.
     */
    private List<SensorReading> displayItems;
    /**
     * Positions 3 and onward map onto this list in reverse. It is replaced by reference in
     * setMeasurements.
     */
    private List<ResultItem> measurements;
    private BaseSpecificModeView specificModeView;
    /**
     * The header, device and footer holders are remembered at bind time. The spacer reads their
     * heights, and onExpandToggled uses the footer holder.
     */
    private RecyclerView.ViewHolder headerHolder;
    private RecyclerView.ViewHolder deviceHolder;
    private RecyclerView.ViewHolder footerHolder;
    /**
     * Static, so every adapter instance shares it. Charts are keyed by the item's attempts value,
     * which lets a chart survive view recycling and move between rows.
     */
    public static Map<Integer, LineChartView> chartViews = new HashMap();
    private ModeChangeListener modeListener;
    /**
     * 2 while the footer shows the expand label and 1 while it shows the collapse label.
     * onExpandClick and onExpandToggled switch between the two.
     */
    private int expandState = 2;
    /**
     * 0 until setListHeight is called. While it is 0, the spacer gets no height.
     */
    private int listHeight = 0;
    /**
     * Adapter-wide filter for the history lists: true shows alarmItems, false shows allItems.
     * RowViewHolder has its own field with the same name for its expand state.
     */
    private boolean expanded = false;

    /**
     * onModeSelected receives 0 for the left button and 1 for the right one. fromClick is true
     * from the buttons and false from header binds. onListChanged receives a copy of the
     * measurements on footer touches.
     */
    public interface ModeChangeListener {
        void onListChanged(List<ResultItem> data);

        void onModeSelected(int gas, boolean fromClick);
    }

    /**
     * Static, so it reaches the adapter only through the ExpandListener given at construction.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {

        private TextView expandText;
        private TextView touchText;
        private ExpandListener listener;
        private View.OnClickListener clickListener;
        private View.OnTouchListener touchListener;

        public FooterViewHolder(View itemView, ExpandListener listener, boolean enable) {
            super(itemView);
            // Must run before the views are wired, because clickListener and touchListener stay
            // null until this call.
            initListeners();
            // Both the expand text and the touch text are looked up in the inflated footer layout.
            this.expandText = (TextView) itemView.findViewById(R.id.alarm_btn_expand);
            if (enable) {
                this.expandText.setOnClickListener(clickListener);
            } else {
                // When disabled, the expand text gets no click listener and is only recoloured.
                this.expandText.setTextColor(itemView.getContext().getResources().getColor(R.color.splash_text));
            }
            this.touchText = (TextView) itemView.findViewById(R.id.alarm_btn_reading);
            this.touchText.setOnTouchListener(touchListener);
            // Assigned after wiring, which works because the callbacks read this field when an
            // event arrives.
            this.listener = listener;
        }

        private void initListeners() {
            // The expand text view is passed to the callback so the adapter can change its label
            // directly.
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onExpandClick(expandText);
                    }
                }
            };
            touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (listener != null) {
                        listener.onTouched();
                    }
                    // Returning true consumes the gesture, so onTouched fires for every
                    // MotionEvent (down, each move, up), not once per tap.
                    return true;
                }
            };
        }

        /**
         * Called on every footer bind. It installs a fresh listener with the same behaviour as the
         * one from initListeners.
         */
        public void resetTouchListener() {
            this.touchText.setOnTouchListener(null);
            this.touchText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (listener != null) {
                        listener.onTouched();
                    }
                    return true;
                }
            });
        }

        /**
         * onExpandClick toggles every row's expand state. onTouched reports touches on the reading
         * area.
         */
        interface ExpandListener {
            void onTouched();

            void onExpandClick(TextView attached);
        }

    }

    /**
     * Only the height of its content view changes, set in the bind from the remaining list height.
     */
    static class SpacerViewHolder extends RecyclerView.ViewHolder {
        private TextView contentView;

        public SpacerViewHolder(View itemView) {
            super(itemView);
            this.contentView = (TextView) itemView.findViewById(R.id.spacer_content);
        }
    }

    /**
     * An inner class, so its info button can call the adapter's showSummaryDialog and use the
     * adapter's context.
     */
    class DeviceInfoViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView serialText;
        private TextView summaryText;
        private TextView lampText;
        private ImageView infoButton;

        private ImageView deviceIcon;

        public DeviceInfoViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.device_name);
            serialText = (TextView) itemView.findViewById(R.id.device_serial);
            summaryText = (TextView) itemView.findViewById(R.id.device_summary);
            lampText = (TextView) itemView.findViewById(R.id.device_lamp);
            infoButton = (ImageView) itemView.findViewById(R.id.device_info_btn);
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter's context must be an Activity for this cast to succeed.
                    showSummaryDialog((Activity) context);
                }
            });

            deviceIcon = (ImageView) itemView.findViewById(R.id.device_icon);
        }
    }

    /**
     * Fills four fixed slots of the summary dialog. All slots share one unit and one precision.
     */
    private AlertDialog showSummaryDialog(Activity context) {
        // A fresh metric source is made for the device. getCount's result is then passed as the
        // interval to the value, unit and status calls, and the status is used as the display
        // precision.
        MetricSource source = MetricSourceFactory.createSource(device);
        int interval = source.getCount(device);
        LinkedHashMap<String, Float> valueWraps = source.getValues(device, interval);
        String unit = source.getUnitText(device, interval);
        int precision = source.getStatus(device, interval);

        // The wrapper applies the MeasurementDialog style to the dialog.
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MeasurementDialog)).create();
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown. Content set earlier would be replaced.
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_microgard);
        // The keys are read through the application's resources, so they match however the source
        // built the map.
        Application application = MCSApplication.getInstance();
        // Each case reads its value by a fixed resource-string key, not by the entry at position
        // i. The map must contain those keys; its size only decides how many of the four slots are
        // filled, and entries past four are ignored.
        for (int i = 0; i < valueWraps.size(); i++) {
            switch (i) {
                case 0:
                    ((TextView) dialog.findViewById(R.id.value)).setText(FormatUtil.formatWithPrecision(valueWraps.get(application.getString(R.string.ach)).floatValue(), precision));
                    ((TextView) dialog.findViewById(R.id.unit)).setText(unit);
                    break;
                case 1:
                    ((TextView) dialog.findViewById(R.id.value_tmp)).setText(FormatUtil.formatWithPrecision(valueWraps.get(application.getString(R.string.headcount)).floatValue(), precision));
                    ((TextView) dialog.findViewById(R.id.unit_tmp)).setText(unit);
                    break;
                case 2:
                    ((TextView) dialog.findViewById(R.id.value_humidity)).setText(FormatUtil.formatWithPrecision(valueWraps.get(application.getString(R.string.seconds)).floatValue(), precision));
                    ((TextView) dialog.findViewById(R.id.unit_humidity)).setText(unit);
                    break;
                case 3:
                    ((TextView) dialog.findViewById(R.id.value_velocity)).setText(FormatUtil.formatWithPrecision(valueWraps.get(application.getString(R.string.time_window)).floatValue(), precision));
                    ((TextView) dialog.findViewById(R.id.unit_velocity)).setText(unit);
                    break;
            }
        }
        return dialog;
    }

    /**
     * Wraps header views built in code, which have no layout of their own.
     */
    class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
            // Views built in code have no layout params, so the row is given full width and
            // content height.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Picks the text colour from two stored thresholds after scaling the value by its unit. For
     * example, with thresholds 50 and 100, a scaled 75 is info, 100 or more is warning, and 49 is
     * normal.
     */
    private int getValueColor(String unit, float value) {
        int id;
        Resources res = context.getResources();
        try {
            // Both thresholds are read under the key "3gpid" from new source objects on every
            // call, so changed stored values apply at the next bind.
            float warning = MetricSourceFactory.createSource(device).getSecondStoredValue("3gpid");
            float info = MetricSourceFactory.createSource(device).getFirstStoredValue("3gpid");

            // The scaled value, not the raw one, is compared with both thresholds.
            float scale = MetricSourceFactory.scaleValue(unit, value);
            // Warning is tested first, so it wins when a value meets both thresholds.
            if (scale >= warning) {
                id = R.color.reading_warning;
            } else if (scale >= info) {
                id = R.color.reading_info;
            } else {
                id = R.color.reading_normal;
            }
            return res.getColor(id);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return res.getColor(R.color.reading_normal);
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
            return res.getColor(R.color.reading_normal);
        }
    }

    /**
     * Holds one measurement row. Its position field is an index into measurements, not the adapter
     * position.
     */
    class RowViewHolder extends RecyclerView.ViewHolder {

        private RadioButton selectBox;
        private ImageView expandIcon;
        private ImageView modeIcon;
        private LinearLayout normalRow;
        private LinearLayout emptyRow;
        private ImageView alarmIcon;
        private TextView alarmLabel;
        private TextView alarmValue;
        private TextView alarmUnit;
        private TextView primaryValue;
        private TextView primaryUnit;
        private TextView secondaryValue;
        private TextView secondaryUnit;
        private TextView tertiaryValue;
        private TextView tertiaryUnit;

        private RelativeLayout chartPanel;
        private RelativeLayout detailPanel;
        private LinearLayout chartHolder;
        private RecyclerView recyclerView;
        private CheckListener listener;
        private ReadingHistoryAdapter detailAdapter;
        private LineChartView chartView;
        /**
         * The attempts value of the chart this row last showed.
         */
        private int chartKey;
        private int position;
        /**
         * The row's own expand flag. Each bind copies it from the item's hidden flag, and the
         * expand icon flips it.
         */
        private boolean expanded = false;

        private Context context;

        public RowViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            // The radio button also carries the row's timestamp as its text, set at bind.
            selectBox = (RadioButton) itemView.findViewById(R.id.sensor_select_box);
            selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the listener when the event fires. setListener is called right after
                    // construction in onCreateViewHolder.
                    listener.onCheckChanged(position, isChecked);
                }
            });
            expandIcon = (ImageView) itemView.findViewById(R.id.sensor_expand);
            expandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row flips its own flag, the adapter stores it in the item's hidden flag,
                    // and then the panels follow.
                    expanded = !expanded;
                    listener.onExpandToggled(position, expanded);
                    updateChartVisibility();
                }
            });
            // Sequence 3 rows show the normal row. Sequence 1 and 2 rows show the empty row.
            normalRow = (LinearLayout) itemView.findViewById(R.id.i_sensor_normal_row);
            emptyRow = (LinearLayout) itemView.findViewById(R.id.i_sensor_empty_row);
            // Order matters: bindViews shows the expand icon and bindAlarmViews hides it again, so
            // a new row starts with the icon GONE until a sequence 3 bind shows it.
            bindViews(itemView);
            bindAlarmViews(itemView);
        }

        private void updateChartVisibility() {
            // Rows whose icon is hidden (sequence 1 and 2) keep their panels untouched. chartView
            // is only set for sequence 3 rows, the only ones that show the icon.
            if (expandIcon.getVisibility() == View.GONE) {
                return;
            }
            // While expanded, the icon is ic_expand and the history list, the chart and the value
            // panel are all shown.
            if (expanded) {
                expandIcon.setImageResource(R.drawable.ic_expand);
                recyclerView.setVisibility(View.VISIBLE);
                chartPanel.setVisibility(View.VISIBLE);
                detailPanel.setVisibility(View.VISIBLE);
                // Redraws the chart after it becomes visible again.
                chartView.invalidate();
            } else {
                expandIcon.setImageResource(R.drawable.ic_collapse);
                recyclerView.setVisibility(View.GONE);
                chartPanel.setVisibility(View.GONE);
                detailPanel.setVisibility(View.GONE);
                // On collapse, ChartManager is told about the layout change only for charts it has
                // registered.
                if (ChartManager.getInstance().isRegistered(chartView)) {
                    ChartManager.getInstance().markLayoutChanged(chartView);
                }
            }
        }

        /**
         * Runs once per holder, from the constructor. The history list is chosen now and changes
         * later only through the mode icon.
         */
        private void bindViews(View parent) {
            expandIcon.setVisibility(View.VISIBLE);
            recyclerView = (RecyclerView) parent.findViewById(R.id.history_recycler);
            // A RecyclerView needs a layout manager before it can lay out any rows.
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            // Chooses the list from the adapter-wide filter and also updates the adapter's
            // displayItems.
            displayItems = SpecificModeAdapter.this.expanded ? alarmItems : allItems;
            // Each row gets its own ReadingHistoryAdapter, but they all wrap the same
            // adapter-level list, so every row shows the same readings.
            detailAdapter = new ReadingHistoryAdapter(context, displayItems);
            recyclerView.setAdapter(detailAdapter);

            chartPanel = (RelativeLayout) parent.findViewById(R.id.panel_big_chart);
            // The chart panel's bottom area is hidden in rows.
            chartPanel.findViewById(R.id.bottom_container).setVisibility(View.GONE);
            chartHolder = (LinearLayout) chartPanel.findViewById(R.id.chart_holder);

            detailPanel = (RelativeLayout) parent.findViewById(R.id.value_panel);
            RelativeLayout primaryPanel = (RelativeLayout) parent.findViewById(R.id.tvoc_panel);
            ((TextView) primaryPanel.findViewById(R.id.value_label)).setText(R.string.hint_measurement_peak);
            primaryValue = (TextView) primaryPanel.findViewById(R.id.value_text);
            primaryUnit = (TextView) primaryPanel.findViewById(R.id.value_unit);

            RelativeLayout secondaryPanel = (RelativeLayout) parent.findViewById(R.id.eco2_panel);
            ((TextView) secondaryPanel.findViewById(R.id.value_label)).setText(R.string.hint_measurement_index);
            secondaryValue = (TextView) secondaryPanel.findViewById(R.id.value_text);
            secondaryUnit = (TextView) secondaryPanel.findViewById(R.id.value_unit);
            RelativeLayout tertiaryPanel = (RelativeLayout) parent.findViewById(R.id.score_panel);
            ((TextView) tertiaryPanel.findViewById(R.id.value_label)).setText(R.string.hint_measurement_tvoc);
            tertiaryValue = (TextView) tertiaryPanel.findViewById(R.id.value_text);
            tertiaryUnit = (TextView) tertiaryPanel.findViewById(R.id.value_unit);
            modeIcon = (ImageView) parent.findViewById(R.id.detail_history_icon);
        }

        /**
         * Unlike updateChartVisibility, this changes views only when the recycler's visibility
         * disagrees with the flag. Rebinding a row already in the right state does not invalidate
         * the chart again.
         */
        private void updateExpandedView() {
            if (expandIcon.getVisibility() == View.GONE) {
                return;
            }
            if (expanded) {
                // Set even when the panels are already shown.
                chartPanel.setVisibility(View.VISIBLE);
                // The full switch, including the redraw and the ChartManager notice, runs only
                // when the list is currently hidden.
                if (recyclerView.getVisibility() == View.GONE) {
                    expandIcon.setImageResource(R.drawable.ic_expand);
                    recyclerView.setVisibility(View.VISIBLE);
                    chartPanel.setVisibility(View.VISIBLE);
                    detailPanel.setVisibility(View.VISIBLE);
                    chartView.invalidate();
                    if (ChartManager.getInstance().isRegistered(chartView)) {
                        ChartManager.getInstance().markLayoutChanged(chartView);
                    }
                }
            } else {
                // Collapsing here, unlike updateChartVisibility, does not notify ChartManager.
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    expandIcon.setImageResource(R.drawable.ic_collapse);
                    recyclerView.setVisibility(View.GONE);
                    chartPanel.setVisibility(View.GONE);
                    detailPanel.setVisibility(View.GONE);
                }
            }
        }

        /**
         * By default the alarm value is hidden and the alarm icon is shown. Sequence 2 rows
         * reverse both.
         */
        private void bindAlarmViews(View parent) {
            expandIcon.setVisibility(View.GONE);
            // The alarm panel reuses the value panel's child ids, so its views are found inside
            // alarm_panel.
            RelativeLayout alarmPanel = (RelativeLayout) parent.findViewById(R.id.alarm_panel);
            alarmLabel = (TextView) alarmPanel.findViewById(R.id.value_label);
            alarmLabel.setText(R.string.tab_about);
            alarmValue = (TextView) alarmPanel.findViewById(R.id.value_text);
            alarmValue.setVisibility(View.GONE);
            alarmUnit = (TextView) alarmPanel.findViewById(R.id.value_unit);
            alarmIcon = (ImageView) alarmPanel.findViewById(R.id.alarm_icon);
            alarmIcon.setVisibility(View.VISIBLE);
        }

        public void refreshChart() {
            // Clears the row's history records. The chart view itself is not touched.
            detailAdapter.clearRecords();
        }

        public void setChecked(boolean isChecked) {
            // The listener is detached while the box is set from data, so a bind does not call
            // onCheckChanged. That callback writes to the item and calls notifyDataSetChanged,
            // which RecyclerView rejects during layout.
            selectBox.setOnCheckedChangeListener(null);
            selectBox.setChecked(isChecked);
            // The new listener does the same as the one installed in the constructor.
            selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onCheckChanged(position, isChecked);
                }
            });
        }

        public void setListener(CheckListener listener) {
            // Must be set before any check or expand event arrives. Both callbacks call it without
            // a null check.
            this.listener = listener;
        }

        public void showAlarmIcon() {
            alarmIcon.setVisibility(View.VISIBLE);
            // The animation is loaded again for each call, so every sequence 1 bind starts a new
            // one.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_alarm);
            animation.setInterpolator(new LinearInterpolator());
            // The animation restarts on every bind of a sequence 1 row.
            alarmIcon.startAnimation(animation);
        }

        public void hideAlarmIcon() {
            // Also stops the animation started by showAlarmIcon.
            if (alarmIcon.getVisibility() == View.VISIBLE) {
                alarmIcon.clearAnimation();
                alarmIcon.setVisibility(View.GONE);
            }
        }
    }

    public interface CheckListener {
        /**
         * position is an index into measurements, taken from the row's position field.
         */
        void onCheckChanged(int position, boolean isChecked);

        void onExpandToggled(int position, boolean isExpanded);
    }

    /**
     * True when any sequence 3 item has its hidden flag set, which is where rows store their
     * expanded state. A null or empty list gives false.
     */
    private boolean hasActiveSensor() {
        if (measurements != null) {
            boolean anyExpanded = false;
            for (int i = 0; i < measurements.size(); i++) {
                if (measurements.get(i).getSequence() == 3 && measurements.get(i).isHidden()) {
                    anyExpanded = true;
                    break;
                }
            }
            return anyExpanded;
        }
        return false;
    }

    /**
     * list must not be null, because getItemCount reads its size. device may be null only if no
     * footer is ever created.
     */
    public SpecificModeAdapter(Context context, com.honeywell.his.ha.dc.ble.command.SensorDevice device, List<ResultItem> list,
                               BaseSpecificModeView specificModeView, ModeChangeListener listener) {
        this.rowHolders = new ArrayList<>();
        this.allItems = new ArrayList<>();
        this.alarmItems = new ArrayList<>();
        // Starts on the unfiltered list, matching expanded being false.
        this.displayItems = allItems;

        this.context = context;
        this.device = device;
        // The list is kept as given. Selection and expand state are written into its items.
        this.measurements = list;
        this.specificModeView = specificModeView;
        this.modeListener = listener;
    }

    @Override
    public int getItemCount() {
        // Three fixed positions plus the rows, or plus the spacer when there are none. For
        // example, 5 measurements give 8 items, with rows at 3 to 7 and 0 measurements give 4.
        // measurements must not be null.
        return measurements.size() == 0 ? 1 + 3 : measurements.size() + 3;
    }

    // 0 header, 1 device info, 2 footer, 3 measurement rows, 4 spacer when there are no rows
    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                // With an empty list, position 3 is the only extra position, and it gets the
                // spacer.
                return measurements.size() == 0 ? 4 : 3;
            default:
                return 3;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder is chosen by the same view type that onCreateViewHolder used, so each case's
        // cast matches the holder built for it.
        switch (getItemViewType(position)) {
            case 0:
                // Stored for the spacer's height calculation.
                headerHolder = holder;
                // The TwoButtonView cast holds only because onCreateViewHolder builds a
                // TwoButtonView for exactly these devices, including a null device.
                if (!(device instanceof DeviceInfo)) {
                    // A missing runtime data or tube mode object skips the whole header bind, so
                    // the buttons keep their last selection.
                    if (device != null && device.getDeviceRuntimeData() != null && device.getDeviceRuntimeData().getTubeModeData() != null) {
                        TubeModeData modeData = device.getDeviceRuntimeData().getTubeModeData();
                        // Tube gas 0 selects the left button and 1 the right, matching the values
                        // the buttons report when clicked.
                        if (modeData.getTubeGas() == 0) {
                            ((TwoButtonView) holder.itemView).selectLeft();
                        } else if (modeData.getTubeGas() == 1) {
                            ((TwoButtonView) holder.itemView).selectRight();
                        }
                        if (modeListener != null) {
                            // Fires on every header bind with fromClick false, so the listener can
                            // tell it apart from button clicks. Tube gas values other than 0 and 1
                            // leave the buttons unchanged but are still reported.
                            modeListener.onModeSelected(modeData.getTubeGas(), false);
                        }
                    }
                    return;
                }
                // A DeviceInfo header is a plain text view with nothing to bind.
                return;
            case 2:
                // Kept for the spacer height and for the footer label updates in onExpandToggled,
                // which expect the footer to have been bound.
                footerHolder = holder;
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                // The footer's touch listener is replaced on every bind.
                footerViewHolder.resetTouchListener();
                return;
            case 3:
            default:
                // When the list is empty, position 3 is bound as the spacer, so this guard only
                // returns early.
                if (measurements.size() > 0) {
                    RowViewHolder viewHolder = (RowViewHolder) holder;
                    // rows list the measurements in reverse order
                    viewHolder.position = (measurements.size() - position) + 2;
                    // Maps adapter position to a list index from the end. For example, with 5
                    // items, position 3 reads index 4 and position 7 reads index 0.
                    ResultItem item = measurements.get(viewHolder.position);
                    // Formatted with the default pattern from the item's timestamp.
                    viewHolder.selectBox.setText(DateUtils.format(DateUtils.getDefaultPattern(), item.getTimestamp()));
                    // The ready flag is the stored selection. setChecked applies it without
                    // triggering the check callback.
                    viewHolder.setChecked(item.isReady());
                    // Sequence 1 shows an empty row with an animated alarm icon and no value.
                    if (item.getSequence() == 1) {
                        viewHolder.expandIcon.setVisibility(View.GONE);
                        viewHolder.normalRow.setVisibility(View.GONE);
                        viewHolder.emptyRow.setVisibility(View.VISIBLE);
                        viewHolder.alarmLabel.setVisibility(View.GONE);
                        viewHolder.alarmValue.setVisibility(View.GONE);
                        viewHolder.showAlarmIcon();
                        return;
                    } else if (item.getSequence() == 2) {
                        // The action button state is recomputed on every bind of a sequence 2 row.
                        specificModeView.setActionEnabled(hasSelectedItem());
                        viewHolder.expandIcon.setVisibility(View.GONE);
                        viewHolder.normalRow.setVisibility(View.GONE);
                        viewHolder.emptyRow.setVisibility(View.VISIBLE);
                        viewHolder.alarmLabel.setVisibility(View.VISIBLE);
                        viewHolder.alarmValue.setVisibility(View.VISIBLE);
                        // Sequence 2 rows show the item's title as the alarm value and its
                        // description as the unit.
                        viewHolder.alarmValue.setText(String.valueOf(item.getTitle()));
                        viewHolder.alarmUnit.setText(String.valueOf(item.getDescription()));
                        viewHolder.hideAlarmIcon();
                        return;
                    } else if (item.getSequence() == 3) {
                        // Only sequence 3 rows show the expand icon, so only they react in
                        // updateChartVisibility and updateExpandedView.
                        viewHolder.expandIcon.setVisibility(View.VISIBLE);
                        // Creates a chart only the first time an attempts key is seen. Later binds
                        // reuse the cached one.
                        if (item.getAttempts() >= 0 && chartViews.get(item.getAttempts()) == null) {

                            // The key "3gpid" is the same one used for the thresholds.
                            viewHolder.chartView = ChartManager.getInstance().createView(context, "3gpid", 1);

                            // The row may still hold a chart from its previous item, so the holder
                            // is emptied first.
                            viewHolder.chartHolder.removeAllViews();
                            viewHolder.chartHolder.addView(viewHolder.chartView);
                            chartViews.put(Integer.valueOf(item.getAttempts()), viewHolder.chartView);
                            viewHolder.expanded = false;
                            // A new chart clears the shared history list, so the readings added so
                            // far are dropped whenever a new attempts value first appears.
                            viewHolder.refreshChart();
                            // Registration with ChartManager happens only once per chart. Row
                            // charts do not take touch input.
                            if (!ChartManager.getInstance().isRegistered(viewHolder.chartView)) {
                                ChartManager.getInstance().markLayoutChanged(viewHolder.chartView);
                                ChartManager.getInstance().addViewWithData(viewHolder.chartView);
                                ChartManager.getInstance().setTouchEnabled(viewHolder.chartView, false);
                            }
                        } else {
                            // This branch also takes negative attempts values, so for those the
                            // map must already hold a chart under that key.
                            LineChartView view = chartViews.get(Integer.valueOf(item.getAttempts()));
                            // The chart moves only when this row holds a different chart or none.
                            // It is detached from its old parent first, because a View can have
                            // only one parent and addView throws otherwise.
                            if (!view.equals(viewHolder.chartView) || viewHolder.chartHolder.getChildCount() == 0) {
                                viewHolder.chartView = view;
                                if (viewHolder.chartView.getParent() != null) {
                                    ((ViewGroup) viewHolder.chartView.getParent()).removeView(viewHolder.chartView);
                                }
                                viewHolder.chartHolder.removeAllViews();
                                viewHolder.chartHolder.addView(viewHolder.chartView);
                            }
                        }
                        // The item takes its max value from the chart's current maximum line on
                        // every bind.
                        item.setMaxValue(viewHolder.chartView.getCurrentMaxLineValue());
                        // The item's hidden flag is the stored expand state. It replaces the false
                        // set above for a new chart.
                        viewHolder.expanded = item.isHidden();
                        viewHolder.chartKey = item.getAttempts();
                        // Called after the flag is restored, so the panels follow the item's
                        // stored state and not the row's previous one.
                        viewHolder.updateExpandedView();
                        viewHolder.normalRow.setVisibility(View.VISIBLE);
                        viewHolder.emptyRow.setVisibility(View.GONE);
                        Resources resources = context.getResources();
                        // "---" replaces the value when the item's flag is set. Only real values
                        // are coloured by threshold.
                        String pValue = item.isConfirmed() ? "---" : item.getLabel();
                        viewHolder.primaryValue.setText(pValue);
                        if (!pValue.equals("---")) {
                            // The unit text is also the unit that getValueColor scales by. The
                            // value compared is the item's lower limit, not the shown text.
                            viewHolder.primaryValue.setTextColor(getValueColor(item.getNotes(), item.getLowerLimit()));
                        } else {
                            viewHolder.primaryValue.setTextColor(resources.getColor(R.color.reading_normal));
                        }
                        viewHolder.primaryUnit.setText(item.getNotes());
                        // The same pattern as the primary value: the valid flag replaces the text
                        // with "---", and colour comes from the status unit and the upper limit.
                        String sValue = item.isValid() ? "---" : item.getResultText();
                        viewHolder.secondaryValue.setText(sValue);
                        if (!sValue.equals("---")) {
                            viewHolder.secondaryValue.setTextColor(getValueColor(item.getStatus(), item.getUpperLimit()));
                        } else {
                            viewHolder.secondaryValue.setTextColor(resources.getColor(R.color.reading_normal));
                        }
                        viewHolder.secondaryUnit.setText(item.getStatus());
                        // Here the flagged flag replaces the text, and colour comes from the
                        // comment unit and the target.
                        String tValue = item.isFlagged() ? "---" : item.getUnit();
                        viewHolder.tertiaryValue.setText(tValue);
                        if (tValue.equals("---")) {
                            viewHolder.tertiaryValue.setTextColor(resources.getColor(R.color.reading_normal));
                        } else {
                            viewHolder.tertiaryValue.setTextColor(getValueColor(item.getComment(), item.getTarget()));
                        }
                        viewHolder.tertiaryUnit.setText(item.getComment());
                        // Readings from addItem are not announced to the history lists, so this
                        // rebind is where a row shows the new ones.
                        viewHolder.detailAdapter.notifyDataSetChanged();
                        return;
                    } else {
                        // Other sequence values leave the recycled row as it was last bound.
                        return;
                    }
                }
                return;
            case 1:
                DeviceInfoViewHolder infoViewHolder = (DeviceInfoViewHolder) holder;
                // Stored for the spacer's height calculation.
                deviceHolder = infoViewHolder;
                if (device != null) {
                    // The model name is turned into a display name through DeviceType.
                    infoViewHolder.nameText.setText(DeviceType.getShowInfoDeviceName(device.getShowModelName()));
                    infoViewHolder.serialText.setText(device.getSerialNumber());
                    // DeviceInfo devices show only the name, serial number and icon.
                    if (device instanceof DeviceInfo) {
                        infoViewHolder.lampText.setVisibility(View.GONE);
                        infoViewHolder.summaryText.setVisibility(View.GONE);
                        infoViewHolder.infoButton.setVisibility(View.GONE);
                    } else if (device instanceof SensorDevice) {
                        infoViewHolder.lampText.setVisibility(View.VISIBLE);
                        infoViewHolder.summaryText.setVisibility(View.VISIBLE);
                        infoViewHolder.infoButton.setVisibility(View.VISIBLE);

                        // Without summary info, the summary text keeps whatever it already held.
                        if (device.getSensorSummaryInfo() != null) {
                            infoViewHolder.summaryText.setText(device.getSensorSummaryInfo().getName());
                        }
                        String lamp = device.getLampValue();
                        // An empty lamp value leaves the lamp text unchanged.
                        if (!StringUtil.isEmpty(lamp)) {
                            infoViewHolder.lampText.setText(context.getResources().getString(R.string.sensor_lamp_execute, lamp));
                        }
                        // Overrides the VISIBLE set above: the info button needs at least one
                        // parameter entry.
                        if (device.getParaValueMap().size() > 0) {
                            infoViewHolder.infoButton.setVisibility(View.VISIBLE);
                        } else {
                            infoViewHolder.infoButton.setVisibility(View.GONE);
                        }
                    }
                    // Runs for every non-null device. Devices that are neither DeviceInfo nor
                    // SensorDevice keep the visibilities they were inflated with.
                    infoViewHolder.deviceIcon.setImageResource(DeviceType.fromValue(device.getModelName()).getIconID());
                    return;
                }
                // A null device leaves the card as inflated.
                return;
            case 4:
                SpacerViewHolder spacerViewHolder = (SpacerViewHolder) holder;
                ViewGroup.LayoutParams params = spacerViewHolder.contentView.getLayoutParams();
                // Fills what is left of the list height after the header, device and footer. For
                // example, 1200 − 100 − 300 − 150 = 650. With a non-zero height, positions 0 to 2
                // must have been bound already, because their holders are read here.
                params.height = this.listHeight == 0 ? 0 : this.listHeight - headerHolder.itemView.getHeight() - deviceHolder.itemView.getHeight() - footerHolder.itemView.getHeight();
                // The new height applies only after a layout request.
                spacerViewHolder.contentView.requestLayout();
                return;
        }
    }

    public void setListHeight(int listHeight) {
        this.listHeight = listHeight;
        // Rebinds everything so the spacer picks up the new height.
        notifyDataSetChanged();
    }

    /**
     * Stops drawing and unregisters every cached chart, including those from other adapter
     * instances. The map entries stay.
     */
    public void refreshCharts() {
        if (chartViews.size() > 0) {
            for (Integer key : chartViews.keySet()) {
                ChartManager.getInstance().setContinueDraw(chartViews.get(key), false);
                ChartManager.getInstance().removeView(chartViews.get(key));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View types match getItemViewType: 0 header, 1 device card, 2 footer, 3 row, 4 spacer.
        switch (viewType) {
            case 0:
                // A null device also gets the two-button header.
                if (device == null || !(device instanceof DeviceInfo)) {
                    TwoButtonView buttonView = new TwoButtonView(context);
                    // Left reports gas 0 and right reports gas 1, both with fromClick true, unlike
                    // the header bind, which passes false.
                    buttonView.setClickListeners(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (modeListener != null) {
                                modeListener.onModeSelected(0, true);
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (modeListener != null) {
                                modeListener.onModeSelected(1, true);
                            }
                        }
                    });
                    buttonView.setTexts(R.string.gas_ppb, R.string.gas_smps);
                    return new PlaceholderViewHolder(buttonView);
                }
                // DeviceInfo devices get a bold, centred title using the first button's text.
                TextView headerView = new TextView(context);
                headerView.setTypeface(Typeface.DEFAULT_BOLD);
                headerView.setBackgroundColor(context.getResources().getColor(R.color.list_bg));
                headerView.setText(context.getString(R.string.gas_ppb));
                PlaceholderViewHolder holder = new PlaceholderViewHolder(headerView);
                headerView.setGravity(Gravity.CENTER_HORIZONTAL);
                return holder;
            case 1:
                return new DeviceInfoViewHolder(LayoutInflater.from(context).inflate(R.layout.i_device, parent, false));
            // Handles view type 3. The case labels after default still match their own values,
            // because Java does not try switch labels in order.
            default:
                View sensorView = LayoutInflater.from(context).inflate(R.layout.i_sensor, parent, false);
                // Declared final so the mode icon listener below can reach this holder's views.
                final RowViewHolder rowHolder = new RowViewHolder(sensorView, context);
                rowHolder.setListener(new CheckListener() {
                    @Override
                    public void onCheckChanged(int position, boolean isChecked) {
                        // The position here is an index into measurements.
                        measurements.get(position).setReady(isChecked);
                        // Recomputed right after the flag changes, so unchecking the last selected
                        // row disables the action at once.
                        specificModeView.setActionEnabled(hasSelectedItem());
                        // Checking one row clears all others, giving single selection. Unchecking
                        // changes only that item and skips the rebind.
                        if (isChecked) {
                            for (int i = 0; i < measurements.size(); i++) {
                                if (i != position) {
                                    measurements.get(i).setReady(false);
                                }
                            }
                            // This rebinds every row. setChecked detaches the check listener
                            // during binds, so the rebind does not call back here.
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onExpandToggled(int position, boolean isExpanded) {
                        // The hidden flag stores the expand state, and hasActiveSensor reads it
                        // right after.
                        measurements.get(position).setHidden(isExpanded);
                        // The footer label shows collapse while any sequence 3 row is still
                        // expanded.
                        if (hasActiveSensor()) {
                            expandState = 1;
                            ((FooterViewHolder) footerHolder).expandText.setText(context.getResources().getString(R.string.alarm_btn_collapse));
                            return;
                        }
                        expandState = 2;
                        ((FooterViewHolder) footerHolder).expandText.setText(context.getResources().getString(R.string.alarm_btn_expand));
                    }
                });

                rowHolder.modeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This flag is adapter-wide, but only this row's history list is switched
                        // here.
                        expanded = !expanded;
                        // ic_lock marks the alarm-only list and ic_unlock the full list.
                        rowHolder.modeIcon.setImageResource(expanded ? R.drawable.ic_lock : R.drawable.ic_unlock);
                        displayItems = expanded ? alarmItems : allItems;
                        rowHolder.detailAdapter.setRecords(displayItems);
                    }
                });
                // Row holders are recorded here as they are created.
                rowHolders.add(rowHolder);
                return rowHolder;
            case 4:
                return new SpacerViewHolder(LayoutInflater.from(context).inflate(R.layout.i_placeholder, parent, false));
            case 2:
                View footer = LayoutInflater.from(context).inflate(R.layout.i_footer, parent, false);
                // The last argument decides whether the expand text gets its click listener.
                return new FooterViewHolder(footer, new FooterViewHolder.ExpandListener() {
                    @Override
                    public void onExpandClick(TextView textView) {
                        // If expandState is neither 1 nor 2, the label stays the same and every
                        // flag is cleared, because expandAll stays false.
                        boolean expandAll = false;
                        // From state 2, every item's hidden flag becomes true, which rows read as
                        // expanded. From state 1, every flag is cleared.
                        if (expandState == 2) {
                            expandState = 1;
                            expandAll = true;
                            textView.setText(context.getResources().getString(R.string.alarm_btn_collapse));
                        } else if (expandState == 1) {
                            expandState = 2;
                            expandAll = false;
                            textView.setText(context.getResources().getString(R.string.alarm_btn_expand));
                        }

                        // A raw Iterator, so each element is cast back to ResultItem.
                        Iterator iterator = measurements.iterator();
                        // This includes sequence 1 and 2 items, whose expand icons stay hidden.
                        while (iterator.hasNext()) {
                            ((ResultItem) iterator.next()).setHidden(expandAll);
                        }
                        // The rebind makes every row read its new hidden flag in
                        // updateExpandedView.
                        refresh(0);
                    }

                    @Override
                    public void onTouched() {
                        if (modeListener != null) {
                            // The listener receives a copy, so changes it makes to that list do
                            // not alter measurements.
                            List<ResultItem> elementList = new ArrayList<>(measurements);
                            modeListener.onListChanged(elementList);
                        }
                    }
                }, device.isSpecificModeSupportExpand());
        }
    }

    public void addItem(SensorReading item) {
        float value = item.getY();
        // Uses the raw y value, while getValueColor compares a unit-scaled value. For example,
        // with thresholds 50 and 100, 49 goes only to allItems, 50 gets status 1 and 100 gets
        // status 2.
        if (value >= MetricSourceFactory.createSource(device).getFirstStoredValue("3gpid") && value < MetricSourceFactory.createSource(device).getSecondStoredValue("3gpid")) {
            item.setAlarmStatus(1);
            alarmItems.add(item);
        } else if (value >= MetricSourceFactory.createSource(device).getSecondStoredValue("3gpid")) {
            item.setAlarmStatus(2);
            alarmItems.add(item);
        }
        // Every reading lands in allItems, so alarm readings are held in both lists.
        allItems.add(item);
        // Only updates the reference. No rebind is triggered.
        displayItems = expanded ? alarmItems : allItems;
    }

    private boolean hasSelectedItem() {
        // measurements must not be null here.
        for (ResultItem element : measurements) {
            // Sequence 1 items never count as selected, even when marked ready.
            if (element.isReady() && element.getSequence() != 1) {
                return true;
            }
        }
        return false;
    }

    public ResultItem findSelectableItem() {

        // Returns the first qualifying item in list order, or null if none qualifies.
        for (ResultItem element : measurements) {
            // Uses the same rule as hasSelectedItem. After a check in onCheckChanged clears the
            // others, at most one item qualifies.
            if (element.isReady() && element.getSequence() != 1) {
                return element;
            }
        }
        return null;
    }

    public void setMeasurements(List<ResultItem> measurements) {
        // The list is replaced by reference. Cached charts stay keyed by attempts, so items from
        // the new list reuse charts whose attempts values match.
        this.measurements = measurements;
        refresh(0);
        // Runs after the rebind so the action button reflects the new list.
        specificModeView.setActionEnabled(hasSelectedItem());
    }

    public void refresh(int recent) {
        // Every call rebinds all positions, whatever number is passed.
        notifyDataSetChanged();
    }

}
