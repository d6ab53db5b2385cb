/*
 * Lists stored measurements with three filters (type, time and device) and lets the user check
 * rows to build a report. Each filter is a label plus an arrow: tapping an arrow points the shared
 * currentOptions, currentLabel and currentArrow fields at that filter and opens the single
 * DropDownBoxView, and choosing an item closes it and reruns the query. refreshMeasurementList
 * reads the three label texts, builds an SQL selection with matching arguments, loads rows through
 * MeasurementReportDao and hands them to an adapter unchecked. The create-report button is enabled
 * by the adapter's checked callback and turned off after every reload. The constructor must run
 * initClickListeners before initViews, because initViews attaches those listener fields.
 */
package com.honeywell.his.ha.dc.app.measurement.view;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.framework.database.MeasurementReportDao;
import com.honeywell.his.ha.dc.c.d.n.model.LegacyMeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTableList;
import com.honeywell.his.ha.dc.c.l.adapter.MeasurementAdapter;
import com.honeywell.his.model.wrapper.FileToggle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MeasurementListView
        extends FrameLayout {
    private TextView createReportButton;

    private View.OnClickListener createReportClickListener;

    private View.OnClickListener typeFilterClickListener;

    private View.OnClickListener timeFilterClickListener;

    private View.OnClickListener deviceFilterClickListener;

    private DropDownBoxView dropDownBox;

    private DropDownBoxView.DropDownBoxViewCallback dropDownCallback;

    private TextView emptyView;

    private TextView deviceLabel;

    private TextView timeLabel;

    private TextView typeLabel;

    /**
     * Label, arrow and option list of the filter whose dropdown is open. All three are null while
     * the dropdown is closed, and toggleDropDown resets them together.
     */
    private TextView currentLabel;

    private List<String> currentOptions;

    private ImageView deviceArrow;

    private ImageView timeArrow;

    private ImageView typeArrow;

    private ImageView currentArrow;

    private Context context;

    /**
     * Created when the view is constructed, from the application instance rather than from the
     * view's context.
     */
    private MeasurementReportDao database = new MeasurementReportDao(MCSApplication.getInstance());

    /**
     * Filled once by populateOptions. The first entry of each list is the 'all' choice, which
     * refreshMeasurementList treats as no condition.
     */
    private List<String> deviceOptions;

    private List<String> timeOptions;

    private List<String> typeOptions;

    private OnMeasurementListActionListener listener;

    /**
     * Main list adapter. Adapters made by createPreviewAdapter are separate and are only filled
     * when passed to refreshAdapter or saveAndRefresh.
     */
    private MeasurementAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Builds an SQL selection from the current label texts and fills targetAdapter with the
     * result, joining conditions with AND only when something precedes them. For example, snapshot
     * type, today and a device label give "type=?  AND create_time > ?  AND device_name like ? "
     * with args ["0", local midnight in ms, "%<label>%"]. When all three 'all' labels are set, the
     * selection stays empty and every row is loaded.
     */
    private void refreshMeasurementList(MeasurementAdapter targetAdapter) {
        List<String> selectionArgs = new ArrayList<>();
        String typeText = this.typeLabel.getText().toString();
        String selection = "type=? ";
        // Label text is compared with the localized resource strings. Any type label that matches
        // none of the three type strings, including the all-types option, drops the type
        // condition.
        if (this.context.getString(R.string.type_snapshot).equals(typeText)) {
            selectionArgs.add(String.valueOf(0));
        } else if (this.context.getString(R.string.type_continuous).equals(typeText)) {
            selectionArgs.add(String.valueOf(1));
        } else if (this.context.getString(R.string.type_specific).equals(typeText)) {
            // The specific choice covers type codes 2 through 5, one argument for each placeholder
            // in the grouped clause below.
            selectionArgs.add(String.valueOf(2));
            selectionArgs.add(String.valueOf(3));
            selectionArgs.add(String.valueOf(4));
            selectionArgs.add(String.valueOf(5));
            // grouped so that the conditions appended below apply to all four types
            selection = "(type=? OR type=? OR type=? OR type=?) ";
        } else {
            selection = "";
        }
        String timeText = this.timeLabel.getText().toString();
        if (this.context.getString(R.string.today).equals(timeText)) {
            if (!StringUtil.isEmpty(selection)) {
                selection = selection + " AND ";
            }
            // Only rows created strictly after the cut-off pass. Any other time label, such as
            // all_time, adds no condition.
            selection = selection + "create_time > ? ";
            selectionArgs.add(String.valueOf(getStartTimeOfDay()));
        } else if (this.context.getString(R.string.this_week).equals(timeText)) {
            if (!StringUtil.isEmpty(selection)) {
                selection = selection + " AND ";
            }
            selection = selection + "create_time > ? ";
            selectionArgs.add(String.valueOf(getStartTimeOfWeek()));
        }
        String deviceText = this.deviceLabel.getText().toString();
        // Substring match on the label text, so any stored device name that contains the label
        // text matches, not only an exact equal.
        if (!deviceText.equals(this.context.getString(R.string.all_devices))) {
            if (!StringUtil.isEmpty(selection)) {
                selection = selection + " AND ";
            }
            selection = selection + "device_name like ? ";
            selectionArgs.add("%" + deviceText + "%");
        }
        List<FileToggle> records = new ArrayList<>();
        // An empty selection uses getAllMeasurements instead of passing an empty string to
        // queryMeasurements.
        if (StringUtil.isEmpty(selection)) {
            for (MeasureTable measureTable : this.database.getAllMeasurements()) {
                records.add(new FileToggle(measureTable, false));
            }
        } else {
            String[] args = selectionArgs.toArray(new String[selectionArgs.size()]);
            for (MeasureTable measureTable : this.database.queryMeasurements(selection, args)) {
                records.add(new FileToggle(measureTable, false));
            }
        }
        targetAdapter.setRecords(records);
        // The empty hint shows only when the query returned nothing.
        if (records.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
        // The rows were just rebuilt unchecked, so nothing is selected for a report yet.
        setCreateReportBtnEnable(false);
    }

    /**
     * Builds the listener objects that initViews attaches. It must run first, or the views would
     * be given null listeners.
     */
    private void initClickListeners() {
        this.createReportClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the main adapter's checked rows, as wrapped by createReportData, to the
                // host.
                if (MeasurementListView.this.listener != null)
                    MeasurementListView.this.listener.onReportCreated(MeasurementListView.this.createReportData());
            }
        };
        this.dropDownCallback = new DropDownBoxView.DropDownBoxViewCallback() {
            @Override
            public void onHeaderClicked() {
                MeasurementListView.this.toggleDropDown();
            }

            @Override
            public void onItemChosen() {
                MeasurementListView.this.toggleDropDown();
                // The query reads the three filter label texts directly, so it uses whatever
                // onPositionChanged last wrote there, even though closing has already cleared
                // currentLabel.
                MeasurementListView.this.refreshAdapter(MeasurementListView.this.adapter);
            }

            @Override
            public void onPositionChanged(int oldPosition, int newPosition) {
                // Writes the newly selected option into the open filter's label. This depends on
                // currentLabel and currentOptions being set, which holds only while a filter's
                // dropdown is open.
                MeasurementListView.this.currentLabel.setText(MeasurementListView.this.currentOptions.get(newPosition));
            }
        };
        this.typeFilterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If another filter's dropdown is open, it is closed first, which clears the
                // shared fields, so the toggle below reopens the box for this filter. Tapping the
                // same arrow again skips this step, and the toggle below closes the box.
                if (MeasurementListView.this.currentOptions != null && MeasurementListView.this.currentOptions != MeasurementListView.this.typeOptions)
                    MeasurementListView.this.toggleDropDown();
                MeasurementListView.this.currentOptions = MeasurementListView.this.typeOptions;
                MeasurementListView.this.currentLabel = MeasurementListView.this.typeLabel;
                MeasurementListView.this.currentArrow = MeasurementListView.this.typeArrow;
                MeasurementListView.this.toggleDropDown();
            }
        };
        this.timeFilterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same switching logic as the type filter, applied to the time options and label.
                if (MeasurementListView.this.currentOptions != null && MeasurementListView.this.currentOptions != MeasurementListView.this.timeOptions)
                    MeasurementListView.this.toggleDropDown();
                MeasurementListView.this.currentOptions = MeasurementListView.this.timeOptions;
                MeasurementListView.this.currentLabel = MeasurementListView.this.timeLabel;
                MeasurementListView.this.currentArrow = MeasurementListView.this.timeArrow;
                MeasurementListView.this.toggleDropDown();
            }
        };
        this.deviceFilterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same switching logic as the type filter, applied to the device options and
                // label.
                if (MeasurementListView.this.currentOptions != null && MeasurementListView.this.currentOptions != MeasurementListView.this.deviceOptions)
                    MeasurementListView.this.toggleDropDown();
                MeasurementListView.this.currentOptions = MeasurementListView.this.deviceOptions;
                MeasurementListView.this.currentLabel = MeasurementListView.this.deviceLabel;
                MeasurementListView.this.currentArrow = MeasurementListView.this.deviceArrow;
                MeasurementListView.this.toggleDropDown();
            }
        };
    }

    private void initViews() {
        // Inflates into this FrameLayout itself, so the findViewById calls below search the
        // inflated layout.
        View.inflate(this.context, R.layout.view_measurement_list, this);
        this.recyclerView = (RecyclerView)findViewById(R.id.measurement_list);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        // The adapter receives the host listener, and its checked callback sets the create
        // button's state from the flag it reports.
        this.adapter = new MeasurementAdapter(this.context, this.listener, new MeasurementAdapter.CheckedListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                MeasurementListView.this.setCreateReportBtnEnable(checked);
            }
        }, true);
        this.recyclerView.setAdapter(this.adapter);
        this.createReportButton = (TextView)findViewById(R.id.create_report_button);
        this.createReportButton.setOnClickListener(this.createReportClickListener);
        // Nothing is checked yet, so the button starts disabled.
        setCreateReportBtnEnable(false);
        this.dropDownBox = (DropDownBoxView)findViewById(R.id.drop_down_box);
        this.dropDownBox.setDropDownBoxViewCallBack(this.dropDownCallback);
        this.emptyView = (TextView)findViewById(R.id.list_empty_view);
        this.typeLabel = (TextView)findViewById(R.id.filter_type_label);
        this.typeArrow = (ImageView)findViewById(R.id.filter_type_arrow);
        this.typeArrow.setOnClickListener(this.typeFilterClickListener);
        this.timeLabel = (TextView)findViewById(R.id.filter_time_label);
        this.timeArrow = (ImageView)findViewById(R.id.filter_time_arrow);
        this.timeArrow.setOnClickListener(this.timeFilterClickListener);
        this.deviceLabel = (TextView)findViewById(R.id.filter_device_label);
        this.deviceArrow = (ImageView)findViewById(R.id.filter_device_arrow);
        this.deviceArrow.setOnClickListener(this.deviceFilterClickListener);
        // The option lists must already exist; the constructor creates them before calling
        // initViews.
        populateOptions();
    }

    /**
     * The order fixes each dropdown's positions, which onPositionChanged maps back to a label with
     * get(newPosition). Each call appends, so a second call would duplicate every entry.
     */
    private void populateOptions() {
        this.typeOptions.add(this.context.getString(R.string.all_types));
        this.typeOptions.add(this.context.getString(R.string.type_snapshot));
        this.typeOptions.add(this.context.getString(R.string.type_continuous));
        this.typeOptions.add(this.context.getString(R.string.type_specific));
        this.timeOptions.add(this.context.getString(R.string.all_time));
        this.timeOptions.add(this.context.getString(R.string.today));
        this.timeOptions.add(this.context.getString(R.string.this_week));
        this.deviceOptions.add(this.context.getString(R.string.all_devices));
        this.deviceOptions.add(this.context.getString(R.string.device_multirae));
        this.deviceOptions.add(this.context.getString(R.string.device_ppbrae_3000_plus));
        this.deviceOptions.add(this.context.getString(R.string.device_ultrarae_3000_plus));
        this.deviceOptions.add(this.context.getString(R.string.device_minirae_3000));
        this.deviceOptions.add(this.context.getString(R.string.device_minirae_lite));
        this.deviceOptions.add(this.context.getString(R.string.device_minirae_lite_plus));
        this.deviceOptions.add(this.context.getString(R.string.device_ppbrae_3000));
        this.deviceOptions.add(this.context.getString(R.string.device_ultrarae_3000));
        this.deviceOptions.add(this.context.getString(R.string.device_microrae));
        this.deviceOptions.add(this.context.getString(R.string.device_multirae_ir));
        this.deviceOptions.add(this.context.getString(R.string.device_multirae_benzene));
        this.deviceOptions.add(this.context.getString(R.string.device_multirae_lite));
        this.deviceOptions.add(this.context.getString(R.string.device_arearae_plus));
        this.deviceOptions.add(this.context.getString(R.string.device_multirae_pro));
        this.deviceOptions.add(this.context.getString(R.string.device_arearae_steel));
        this.deviceOptions.add(this.context.getString(R.string.device_arearae_pro));
        this.deviceOptions.add(this.context.getString(R.string.device_arearae));
    }

    /**
     * Sets both enabled and clickable, so taps are ignored while the button is disabled.
     */
    private void setCreateReportBtnEnable(boolean enabled) {
        this.createReportButton.setEnabled(enabled);
        this.createReportButton.setClickable(enabled);
    }

    /**
     * Uses only the main adapter's checked items, never a preview adapter's.
     */
    private LegacyMeasureTable createReportData() {
        MeasureTableList measureTableList = new MeasureTableList();
        measureTableList.setMeasureTableData(this.adapter.getCheckedItems());
        LegacyMeasureTable legacyMeasureTable = new LegacyMeasureTable();
        legacyMeasureTable.setData(measureTableList);
        return legacyMeasureTable;
    }

    /**
     * Returns local midnight today in ms. At 15:42:10.500 this gives 00:00:00.000 of the same day.
     */
    private long getStartTimeOfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Subtracts 7 from DAY_OF_MONTH, rolling across month ends, then zeroes the time. On
     * a Wednesday afternoon this gives the previous Wednesday's midnight, so the window is seven
     * full days plus today so far.
     */
    private long getStartTimeOfWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Opens the box for the current filter or closes it. Opening flips the arrow up and preselects
     * the option equal to the label text. Closing flips the arrow down and clears the three shared
     * fields, so the next arrow tap starts fresh. currentArrow must be set before either branch
     * runs.
     */
    private void toggleDropDown() {
        if (this.dropDownBox.getVisibility() == View.GONE) {
            this.currentArrow.setImageResource(R.mipmap.arrow_up_gray);
            this.dropDownBox.setVisibility(View.VISIBLE);
            this.dropDownBox.setOptions(this.currentOptions, this.currentOptions.indexOf(this.currentLabel.getText().toString()));
            return;
        }
        this.currentArrow.setImageResource(R.mipmap.arrow_down_gray);
        this.dropDownBox.setVisibility(View.GONE);
        this.currentLabel = null;
        this.currentArrow = null;
        this.currentOptions = null;
    }

    /**
     * Reloads the main list with the current filters and leaves the create button disabled.
     */
    public void reload() {
        refreshAdapter(this.adapter);
        setCreateReportBtnEnable(false);
    }

    /**
     * A second adapter over the same host listener. Its checked callback does nothing, so checks
     * made in it never change the create button. Fill it with refreshAdapter.
     */
    public MeasurementAdapter createPreviewAdapter() {
        return new MeasurementAdapter(this.context, this.listener, new MeasurementAdapter.CheckedListener() {
            @Override
            public void onCheckedChanged(boolean checked) {}
        }, false);
    }

    /**
     * Deletes the rows checked in targetAdapter from the database, then reruns the current query
     * into both targetAdapter and the main adapter, so neither shows the deleted rows. A null
     * adapter does nothing.
     */
    public void saveAndRefresh(MeasurementAdapter targetAdapter) {
        if (targetAdapter != null) {
            this.database.deleteMeasurements(targetAdapter.getCheckedItems());
            refreshAdapter(targetAdapter);
            refreshAdapter(this.adapter);
        }
    }

    /**
     * The query replaces the adapter's records, then notifyDataSetChanged redraws the list.
     */
    public void refreshAdapter(MeasurementAdapter targetAdapter) {
        refreshMeasurementList(targetAdapter);
        targetAdapter.notifyDataSetChanged();
    }

    /**
     * The option lists and the listener are set before initViews, which passes the listener to the
     * adapter and fills the lists. No data is loaded until reload or refreshAdapter is called.
     */
    public MeasurementListView(Context context, OnMeasurementListActionListener listener) {
        super(context);
        this.deviceOptions = new ArrayList<>();
        this.timeOptions = new ArrayList<>();
        this.typeOptions = new ArrayList<>();
        this.context = context;
        this.listener = listener;
        initClickListeners();
        initViews();
    }

    /**
     * onReportCreated is called from the create button; onMeasureSelected is only handed on to
     * MeasurementAdapter here.
     */
    public static interface OnMeasurementListActionListener {
        void onMeasureSelected(MeasureTable measureTable);

        void onReportCreated(LegacyMeasureTable legacyMeasureTable);
    }
}
