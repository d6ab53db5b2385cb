/*
 * A two-tab history screen: tab 0 shows a MeasurementListView and tab 1 a MeasurementReportView.
 * Each page is created on first selection, cached, swapped into a content FrameLayout and then
 * reloaded. showBottomDialog opens a preview dialog whose content (a close button, a select-all
 * checkbox and a RecyclerView) is built once and rebound to the selected tab's preview adapter on
 * each call. The dialog's action saves through the page matching the tab selected at click time.
 */
package com.honeywell.his.ha.dc.app.measurement.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.c.l.adapter.HistoryAdapter;
import com.honeywell.his.ha.dc.c.l.adapter.MeasurementAdapter;
import com.honeywell.his.ha.dc.framework.view.MyCheckBox;
import com.honeywell.his.ha.dc.framework.view.dialog.CustomDialog;

public class MeasurementHistoryView extends FrameLayout {

    private MeasurementListView listView;
    private MeasurementReportView reportView;
    private TabLayout.OnTabSelectedListener tabListener;
    private TabLayout tabLayout;
    private Context context;
    private FrameLayout contentContainer;
    private LinearLayout bottomContent;
    private RecyclerView recyclerView;
    private MeasurementAdapter listAdapter;
    private HistoryAdapter reportAdapter;
    private MeasurementListView.OnMeasurementListActionListener listListener;
    private MeasurementReportView.OnMeasurementReportActionListener reportListener;
    private MyCheckBox checkBox;
    private CustomDialog dialog;

    public MeasurementHistoryView(Context context, MeasurementListView
            .OnMeasurementListActionListener listener, MeasurementReportView
            .OnMeasurementReportActionListener reportListener) {
        super(context);
        this.listListener = listener;
        this.reportListener = reportListener;
        this.context = context;
        initListeners();
        inflate(this.context, R.layout.view_tabs, this);
        this.tabLayout = (TabLayout) findViewById(R.id.header_tab_layout);
        this.contentContainer = (FrameLayout) findViewById(R.id.activity_main_content);
        initTabs();
        updateCurrentPage();
    }

    /**
     * The content is built only once, and later calls just reset the checkbox and rebind the
     * adapter. The RecyclerView is removed from any earlier parent before being added, since a
     * view may have only one parent. Each adapter is created from its page view, which exists
     * because selecting a tab creates that page.
     */
    private View getAndInitBottomDialogContentView() {
        if (bottomContent == null) {
            bottomContent = new LinearLayout(context);
            bottomContent.setBackgroundColor(context.getResources().getColor(R.color.white));
            bottomContent.setOrientation(LinearLayout.VERTICAL);
            inflate(context, R.layout.bottom_layout_history_dialog, bottomContent);
            TextView close = (TextView) bottomContent.findViewById(R.id.close);
            checkBox = (MyCheckBox) bottomContent.findViewById(R.id.checkbox_check_all);
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dialog is assigned in showBottomDialog only after this content has been
                    // built.
                    dialog.dismiss();
                }
            });
            if (recyclerView == null) {
                recyclerView = new RecyclerView((Activity) context);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            }
            if (recyclerView.getParent() != null) {
                ((ViewGroup) recyclerView.getParent()).removeView(recyclerView);
            }
            bottomContent.addView(recyclerView);
        }
        checkBox.setChecked(false);
        switch (tabLayout.getSelectedTabPosition()) {
            case 0:
                if (this.listAdapter == null) {
                    this.listAdapter = this.listView.createPreviewAdapter();
                }
                listAdapter.bindSelectAll(checkBox);
                this.recyclerView.setAdapter(listAdapter);
                this.listView.refreshAdapter(listAdapter);
                break;
            case 1:
                if (this.reportAdapter == null) {
                    this.reportAdapter = this.reportView.createPreviewAdapter();
                }
                reportAdapter.bindSelectAll(checkBox);
                recyclerView.setAdapter(reportAdapter);
                this.reportView.refreshAdapter(reportAdapter);
                break;

        }
        return bottomContent;
    }

    /**
     * The list tab is added as selected before the listener is attached, so the constructor's
     * updateCurrentPage shows the list page.
     */
    private void initTabs() {
        TabLayout.Tab measurementListTab = tabLayout.newTab();
        measurementListTab.setText(R.string.string_measurement_title);
        tabLayout.addTab(measurementListTab, true);
        TabLayout.Tab measurementReportTab = tabLayout.newTab();
        measurementReportTab.setText(R.string.string_measurement_report_title);
        tabLayout.addTab(measurementReportTab);
        tabLayout.setOnTabSelectedListener(tabListener);
    }

    private void initListeners() {
        tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateCurrentPage();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        };
    }

    /**
     * Position -1 (no selection) and any position other than 0 or 1 leave the container as it is.
     */
    private void updateCurrentPage() {
        switch (tabLayout.getSelectedTabPosition()) {
            case 0:
                showListView();
                break;
            case 1:
                showReportView();
                break;
        }
    }

    /**
     * If the list already fills the container, nothing happens. Otherwise it is created once,
     * swapped in as the only child and reloaded, so each switch to this tab shows fresh data.
     */
    private void showListView() {
        if (this.contentContainer.getChildCount() > 0 && this.contentContainer.getChildAt(0)
                instanceof MeasurementListView) {
            return;
        }
        if (this.listView == null) {
            this.listView = new MeasurementListView(this.context, listListener);
        }
        this.contentContainer.removeAllViews();
        this.contentContainer.addView(this.listView);
        refreshListView();
    }

    private void showReportView() {
        if (this.contentContainer.getChildCount() > 0 && this.contentContainer.getChildAt(0)
                instanceof MeasurementReportView) {
            return;
        }
        if (this.reportView == null) {
            this.reportView = new MeasurementReportView(this.context, reportListener);
        }
        this.contentContainer.removeAllViews();
        this.contentContainer.addView(this.reportView);
        refreshReport();
    }

    public void dismissReport() {
        if (reportView != null) {
            reportView.dismissDialog();
        }
    }

    /**
     * Only the page for the selected tab is reloaded, and a page not yet created is skipped.
     */
    public void refreshCurrentPage() {
        switch (tabLayout.getSelectedTabPosition()) {
            case 0:
                refreshListView();
                break;
            case 1:
                refreshReport();
                break;
        }
    }

    /**
     * The first call creates and shows the dialog through CustomDialog.showTitledDialog. Later
     * calls reuse it and show it only if hidden, while the content is rebound every time. After
     * saving, the select-all box is cleared once no items remain checked.
     */
    public void showBottomDialog() {
        View view = getAndInitBottomDialogContentView();
        if (dialog == null) {
            dialog = CustomDialog.showTitledDialog(context, view, context.getResources().getString
                    (R.string.report_preview), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (tabLayout.getSelectedTabPosition()) {
                        case 0:
                            listView.saveAndRefresh(listAdapter);
                            if (listAdapter.getCheckedItems().size() == 0) {
                                checkBox.setChecked(false);
                            }
                            break;
                        case 1:
                            reportView.saveReports(reportAdapter);
                            if (reportAdapter.getSelectedRecords().size() == 0) {
                                checkBox.setChecked(false);
                            }
                            break;
                    }
                }
            });
        } else {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    public void refreshListView() {
        if (listView != null) {
            listView.reload();
        }
    }

    public void refreshReport() {
        if (reportView != null) {
            reportView.refreshReports();
        }
    }

    public void setShowingPage(int item) {
        // The tab is selected only when item differs from the current position and is below the
        // tab count. Selecting it fires updateCurrentPage, and refreshCurrentPage then reloads the
        // current page in every case.
        if (item != tabLayout.getSelectedTabPosition() && item < tabLayout.getTabCount()) {
            tabLayout.getTabAt(item).select();
        }
        refreshCurrentPage();
    }

}
