package com.honeywell.his.ha.dc.app.remote_cal.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.adapter.ReportAdapter;
import com.honeywell.his.ha.dc.calibration.model.CalibrationRecord;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;
import com.honeywell.his.ha.dc.framework.database.BottleInfoDao;

import java.io.Serializable;
import java.util.List;

public class RemoteCalRecordsListActivity extends NavigationBarActivity {

  private ReportAdapter   adapter;
  private LinearLayout  emptyView;
  private List<CalibrationRecord> records;
  private RecyclerView  recyclerView;
  private BottleInfoDao   database;
  private ReportAdapter.OnReportClickListener itemListener;

  /**
   * Any "history_data" extra, even an empty one, means just finishing. Without it the navigation
   * screen is started again before this one finishes.
   */
  private void goBack() {
    String serialNumber = getIntent().getStringExtra("history_data");
    boolean flag      = serialNumber != null;
    if (flag) {
      finish();
    } else {
      startActivity(new Intent(this, RemoteCalNavigationActivity.class));
      finish();
      overridePendingTransition(2130771996, 2130772003);
    }
  }

  private void createItemListener() {
    itemListener = new ReportAdapter.OnReportClickListener() {
      @Override
      public void onReportClicked(int position) {
        Intent intent = new Intent(activity, RemoteCalRecordsSummaryActivity.class);
        // position indexes records, the same list handed to the adapter.
        intent.putExtra("data", (Serializable) records.get(position));
        activity.startActivity(intent);
        overridePendingTransition(2130771997, 2130772002);
      }
    };
  }

  private void initNavigationBar() {
    super.setToolbarTitle(getString(2131755209), getResources().getColor(2131099898), 2131558417);
    super.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        goBack();
      }
    });
    super.title.setTextColor(activity.getResources().getColor(2131099718));
  }

  private void loadRecords() {
    emptyView = (LinearLayout) findViewById(R.id.ll_remote_cal_none);
    recyclerView = (RecyclerView) findViewById(R.id.rv_remote_cal_records_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
    records   = database.getRemoteCalResults();
    // A null or empty result shows the empty view and creates no adapter.
    if (records != null && records.size() != 0) {
      recyclerView.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
      adapter = new ReportAdapter(activity, records, itemListener);
      recyclerView.setAdapter(adapter);
    } else {
      recyclerView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2131492927);
    // The DAO must exist before loadRecords reads from it.
    database = new BottleInfoDao(activity);
    super.setupResideMenu();
    // Must come before loadRecords: the adapter takes itemListener when it is built.
    createItemListener();
    loadRecords();
    initNavigationBar();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
