/*
 * Lists stored remote calibration results from BottleInfoDao in a RecyclerView and opens a summary
 * screen for a tapped record. createItemListener must run before loadRecords, because the adapter
 * receives itemListener when it is constructed. When there are no records, an empty-state layout
 * replaces the list.
 */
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
   * Only null-checks the "history_data" extra, so even an empty string counts as history. With the
   * extra present it simply finishes; without it, it starts the navigation screen before finishing
   * and plays the slide-back animation.
   */
  private void goBack() {
    String serialNumber = getIntent().getStringExtra("history_data");
    boolean hasHistoryData      = serialNumber != null;
    if (hasHistoryData) {
      finish();
    } else {
      startActivity(new Intent(this, RemoteCalNavigationActivity.class));
      finish();
      overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
  }

  private void createItemListener() {
    itemListener = new ReportAdapter.OnReportClickListener() {
      @Override
      public void onReportClicked(int position) {
        Intent intent = new Intent(activity, RemoteCalRecordsSummaryActivity.class);
        // Looks up the tapped record by position in the same list the adapter was built from.
        intent.putExtra("data", (Serializable) records.get(position));
        activity.startActivity(intent);
        overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_to_left);
      }
    };
  }

  private void initNavigationBar() {
    super.setToolbarTitle(getString(R.string.calibration_records), getResources().getColor(R.color.plain_white), R.mipmap.back_gray);
    super.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        goBack();
      }
    });
    super.title.setTextColor(activity.getResources().getColor(R.color.title_text_dark));
  }

  private void loadRecords() {
    emptyView = (LinearLayout) findViewById(R.id.ll_remote_cal_none);
    recyclerView = (RecyclerView) findViewById(R.id.rv_remote_cal_records_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
    records   = database.getRemoteCalResults();
    // A null or empty result hides the list and shows emptyView; no adapter is created in that
    // case.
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
    setContentView(R.layout.activity_remote_cal_records_list);
    // The database must exist before loadRecords queries it.
    database = new BottleInfoDao(activity);
    super.setupResideMenu();
    createItemListener();
    loadRecords();
    initNavigationBar();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
