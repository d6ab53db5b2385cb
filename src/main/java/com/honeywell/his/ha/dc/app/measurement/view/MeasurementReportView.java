/*
 * Lists stored reports with one status filter and lets the user mark selected reports as sent.
 * getSelectionStr maps the filter label text to a single column and value. reloadReports turns
 * that into a selection for MeasurementReportDao.queryReports, wraps every row as unselected,
 * hands the rows to a HistoryAdapter, toggles the empty hint and disables the save button. Adapter
 * callbacks show confirm dialogs, kept in the dialog field so dismissDialog can close them, and
 * forward detail requests to the host. initClickListeners must run before initViews, which
 * attaches those listener fields, and nothing is loaded until refreshReports or refreshAdapter is
 * called.
 */
package com.honeywell.his.ha.dc.app.measurement.view;

import com.honeywell.his.ha.dc.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.framework.database.MeasurementReportDao;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;
import com.honeywell.his.ha.dc.c.d.n.model.LegacyMeasureTable;
import com.honeywell.his.ha.dc.c.l.adapter.HistoryAdapter;
import com.honeywell.his.model.wrapper.SectionToggle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasurementReportView
        extends FrameLayout {
    /**
     * The last confirm dialog shown from an adapter callback; dismissDialog closes it.
     */
    private AlertDialog dialog;

    private HistoryAdapter adapter;

    private HistoryAdapter.HistoryHostListener adapterCallback;

    private TextView saveButton;

    private View.OnClickListener saveClickListener;

    private TextView emptyView;

    private Context context;

    private MeasurementReportDao database;

    private DropDownBoxView dropDownBox;

    private DropDownBoxView.DropDownBoxViewCallback dropDownCallback;

    private TextView filterLabel;

    private ImageView arrow;

    private View.OnClickListener arrowClickListener;

    /**
     * The order fixes the dropdown positions, and onPositionChanged maps a position back to its
     * label with get.
     */
    private List<String> filterOptions = new ArrayList<>();

    private OnMeasurementReportActionListener listener;

    private RecyclerView recyclerView;

    /**
     * Maps the filter label to a one-entry column/value map. It returns null for a missing label
     * or the all filter, has_sent 0 or 1 for the not-sent and sent filters, and can_edit 1 or 0
     * for the editable and not-editable filters. A label matching none of these yields an empty
     * map, which reloadReports treats like no filter.
     */
    private Map<String, String> getSelectionStr() {
        if (this.filterLabel == null || this.filterLabel.getText().toString().equals(this.context.getString(R.string.filter_all)))
            return null;
        Map<String, String> map = new HashMap<>();
        if (this.filterLabel.getText().toString().equals(this.context.getString(R.string.filter_not_sent))) {
            map.put("has_sent", "0");
            return map;
        }
        if (this.filterLabel.getText().toString().equals(this.context.getString(R.string.filter_sent))) {
            map.put("has_sent", "1");
            return map;
        }
        if (this.filterLabel.getText().toString().equals(this.context.getString(R.string.filter_editable))) {
            map.put("can_edit", "1");
            return map;
        }
        if (this.filterLabel.getText().toString().equals(this.context.getString(R.string.filter_not_editable)))
            map.put("can_edit", "0");
        return map;
    }

    private void initClickListeners() {
        this.arrowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeasurementReportView.this.toggleDropDown();
            }
        };
        this.saveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host gets the selection before the database marks it sent and the list
                // reloads, which clears the selection.
                if (MeasurementReportView.this.listener != null)
                    MeasurementReportView.this.listener.onReportsSaved(MeasurementReportView.this.adapter.getSelectedRecords());
                MeasurementReportView.this.database.markReportsSent(MeasurementReportView.this.adapter.getSelectedRecords());
                MeasurementReportView.this.refreshAdapter(MeasurementReportView.this.adapter);
            }
        };
        this.dropDownCallback = new DropDownBoxView.DropDownBoxViewCallback() {
            @Override
            public void onHeaderClicked() {
                MeasurementReportView.this.toggleDropDown();
            }

            @Override
            public void onItemChosen() {
                MeasurementReportView.this.toggleDropDown();
                // The query reads filterLabel, which holds whatever onPositionChanged last wrote.
                MeasurementReportView.this.reloadReports(MeasurementReportView.this.adapter);
            }

            @Override
            public void onPositionChanged(int oldPosition, int newPosition) {
                MeasurementReportView.this.filterLabel.setText(MeasurementReportView.this.filterOptions.get(newPosition));
            }
        };
        this.adapterCallback = new HistoryAdapter.HistoryHostListener() {
            @Override
            public void onDetail(LegacyMeasureTable report) {
                MeasurementReportView.this.listener.onReportSelected(report);
            }

            @Override
            public void onEdit() {
                MeasurementReportView.this.refreshReports();
            }

            @Override
            public void onRefresh() {
                // The context is cast to Activity, so the view must be created with an Activity
                // context. Confirming calls toggleMarked on the main adapter, and the cancel
                // button is given no handler.
                MeasurementReportView.this.dialog = DialogUtils.showConfirmDialog((Activity)MeasurementReportView.this.context, MeasurementReportView.this.context.getString(R.string.filter_editable), MeasurementReportView.this.context.getString(R.string.toggle_editable_message), MeasurementReportView.this.context.getString(R.string.cancel_button), null, MeasurementReportView.this.context.getString(R.string.filter_editable), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick(View view) {
                        MeasurementReportView.this.adapter.toggleMarked();
                    }
                });
            }

            @Override
            public void onSelectionChanged(boolean selected) {
                MeasurementReportView.this.setSaveBtnStatus(selected);
            }

            @Override
            public void onTitle(String title) {
                // The message is formatted with the title. Confirming duplicates the selected
                // reports in the main adapter.
                MeasurementReportView.this.dialog = DialogUtils.showConfirmDialog((Activity)MeasurementReportView.this.context, MeasurementReportView.this.context.getString(R.string.save_as), MeasurementReportView.this.context.getString(R.string.save_as_message, title), MeasurementReportView.this.context.getString(R.string.cancel_button), null, MeasurementReportView.this.context.getString(R.string.save), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick(View view) {
                        MeasurementReportView.this.adapter.duplicateSelected();
                    }
                });
            }
        };
    }

    /**
     * The dropdown gets its options and callback in populateFilterOptions, which preselects
     * position 0, the all filter. emptyView is looked up last, so reloadReports can only run after
     * this method finishes.
     */
    private void initViews() {
        View.inflate(this.context, R.layout.view_measurement_report, this);
        this.filterLabel = (TextView)findViewById(R.id.report_filter_label);
        this.arrow = (ImageView)findViewById(R.id.report_filter_arrow);
        this.arrow.setOnClickListener(this.arrowClickListener);
        this.dropDownBox = (DropDownBoxView)findViewById(R.id.drop_down_box);
        populateFilterOptions();
        this.recyclerView = (RecyclerView)findViewById(R.id.report_list);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        // The host callback is passed here, so adapterCallback must already exist.
        this.adapter = new HistoryAdapter(this.context, this.adapterCallback, true);
        this.recyclerView.setAdapter(this.adapter);
        this.saveButton = (TextView)findViewById(R.id.report_save_button);
        this.saveButton.setOnClickListener(this.saveClickListener);
        setSaveBtnStatus(false);
        this.emptyView = (TextView)findViewById(R.id.list_empty_view);
    }

    private void populateFilterOptions() {
        this.filterOptions.add(this.context.getString(R.string.filter_all));
        this.filterOptions.add(this.context.getString(R.string.filter_not_sent));
        this.filterOptions.add(this.context.getString(R.string.filter_sent));
        this.filterOptions.add(this.context.getString(R.string.filter_editable));
        this.filterOptions.add(this.context.getString(R.string.filter_not_editable));
        this.dropDownBox.setOptions(this.filterOptions, 0);
        this.dropDownBox.setDropDownBoxViewCallBack(this.dropDownCallback);
    }

    private void reloadReports(HistoryAdapter targetAdapter) {
        Map<String, String> selectionMap = getSelectionStr();
        String selection = null;
        String[] selectionArgs;
        if (selectionMap != null) {
            selectionArgs = null;
            for (String key : selectionMap.keySet()) {
                // The map holds at most one entry, so the loop sets a single condition. With key
                // has_sent and value 0 this gives "has_sent = ? " and args ["0"]. A null or empty
                // map leaves both null.
                selection = key + " = ? ";
                selectionArgs = new String[] { selectionMap.get(key) };
            }
        } else {
            selectionArgs = null;
        }
        List<SectionToggle> records = new ArrayList<>();
        for (LegacyMeasureTable report : this.database.queryReports(selection, selectionArgs)) {
            // Every row starts unselected, which is why the save button is disabled below.
            records.add(new SectionToggle(report, false));
        }
        targetAdapter.setRecords(records);
        if (records.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
        setSaveBtnStatus(false);
    }

    private void setSaveBtnStatus(boolean enabled) {
        this.saveButton.setEnabled(enabled);
        this.saveButton.setClickable(enabled);
    }

    /**
     * Opening flips the arrow up and preselects the option equal to the label text; closing flips
     * the arrow down and hides the box.
     */
    private void toggleDropDown() {
        if (this.dropDownBox.getVisibility() == View.GONE) {
            this.arrow.setImageResource(R.mipmap.arrow_up_gray);
            this.dropDownBox.setVisibility(View.VISIBLE);
            this.dropDownBox.setOptions(this.filterOptions, this.filterOptions.indexOf(this.filterLabel.getText().toString()));
            return;
        }
        this.arrow.setImageResource(R.mipmap.arrow_down_gray);
        this.dropDownBox.setVisibility(View.GONE);
    }

    public HistoryAdapter createPreviewAdapter() {
        // A preview adapter built without a host callback; fill it with refreshAdapter.
        return new HistoryAdapter(this.context, null, false, false);
    }

    /**
     * Deletes the selected records of targetAdapter from the database, then reloads both
     * targetAdapter and the main adapter with the current filter. A null adapter does nothing.
     */
    public void saveReports(HistoryAdapter targetAdapter) {
        if (targetAdapter != null) {
            this.database.deleteReports(targetAdapter.getSelectedRecords());
            refreshAdapter(targetAdapter);
            refreshAdapter(this.adapter);
        }
    }

    public void refreshAdapter(HistoryAdapter targetAdapter) {
        reloadReports(targetAdapter);
    }

    /**
     * Does nothing when no dialog was shown or the last one is already closed.
     */
    public void dismissDialog() {
        if (this.dialog != null && this.dialog.isShowing())
            this.dialog.dismiss();
    }

    public void refreshReports() {
        reloadReports(this.adapter);
    }

    /**
     * The DAO is built from the application instance, and the listeners are created before
     * initViews attaches them.
     */
    public MeasurementReportView(Context context, OnMeasurementReportActionListener listener) {
        super(context);
        this.database = new MeasurementReportDao(MCSApplication.getInstance());
        this.context = context;
        this.listener = listener;
        initClickListeners();
        initViews();
    }

    /**
     * onReportSelected comes from an adapter's detail event; onReportsSaved comes from the save
     * button with the selected reports.
     */
    public static interface OnMeasurementReportActionListener {
        void onReportSelected(LegacyMeasureTable report);

        void onReportsSaved(List<LegacyMeasureTable> reports);
    }
}
