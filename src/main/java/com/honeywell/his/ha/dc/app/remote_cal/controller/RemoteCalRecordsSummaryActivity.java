/*
 * Shows a single stored calibration record passed in the "data" extra: its device header, a
 * RemoteResultSubView with the results, and a button that opens the report. The header toggles
 * between connected and disconnected looks, first from whether the record's stored address is
 * connected and then from Otto device events matched on the record's serial number. record must be
 * read from the intent before initViews runs, because the sub-view, the report button and both
 * show methods read it.
 */
package com.honeywell.his.ha.dc.app.remote_cal.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.common.controller.DeviceInfoActivity;
import com.honeywell.his.ha.dc.app.remote_cal.view.RemoteResultSubView;
import com.honeywell.his.ha.dc.app.report.contoller.ReportDataActivity;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceHolder;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.calibration.model.CalibrationRecord;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;

import com.squareup.otto.Subscribe;

public class RemoteCalRecordsSummaryActivity extends NavigationBarActivity {

  /**
   * Deserialized from the intent in onCreate and never reassigned afterwards.
   */
  private CalibrationRecord record;
  private TextView  reportButton;
  private ImageView iconView;
  private ImageView infoView;
  private TextView  modelView;
  private TextView  serialView;
  private TextView  hintView;

  private DeviceManager deviceManager;

  private void goBack() {
    finish();
    overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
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

  private void initViews() {
    iconView = (ImageView) findViewById(R.id.iv_device_icon);
    infoView = (ImageView) findViewById(R.id.iv_info);
    modelView    = (TextView) findViewById(R.id.tv_device_type);
    serialView    = (TextView) findViewById(R.id.tv_device_serial_number);
    hintView   = (TextView) findViewById(R.id.tv_connected_state);
    infoView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Tapping info checks the manager's current device, not the record's device, before
        // opening device info.
        if (deviceManager != null && deviceManager.getCurrentDevice() != null) {
          Intent intent = new Intent(RemoteCalRecordsSummaryActivity.this.activity, DeviceInfoActivity.class);
          RemoteCalRecordsSummaryActivity.this.startActivity(intent);
        }
      }
    });
    reportButton = (TextView) findViewById(R.id.view_report_btn);
    ViewGroup container = (ViewGroup) findViewById(R.id.contentView);
    // The sub-view is built from the record, so record must already be set when this runs.
    container.addView(new RemoteResultSubView(activity, record));
    reportButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(RemoteCalRecordsSummaryActivity.this.activity, ReportDataActivity.class);
        // Passes the record's device name and report time as extras to ReportDataActivity.
        intent.putExtra("device_Name", record.getDeviceName());
        intent.putExtra("report", record.getReportTime());
        startActivity(intent);
      }
    });
    // The report button is enabled and clickable only when the record has a non-empty report time.
    boolean hasReport = ! StringUtil.isEmpty(record.getReportTime());
    reportButton.setEnabled(hasReport);
    reportButton.setClickable(hasReport);
  }

  private void showConnectedState() {
    // Uses a fixed mipmap icon, whereas the disconnected state uses the disconnected drawable;
    // there is no unknown state on this screen.
    iconView.setBackgroundResource(R.mipmap.lam);
    infoView.setVisibility(View.VISIBLE);
    modelView.setText(record.getDeviceModelNumber());
    serialView.setText(record.getDeviceSn());
    hintView.setVisibility(View.GONE);
  }

  private void showDisconnectedState() {
    iconView.setBackgroundResource(R.drawable.device_disconnected_icon);
    infoView.setVisibility(View.GONE);
    modelView.setText(record.getDeviceModelNumber());
    serialView.setText(record.getDeviceSn());
    hintView.setVisibility(View.VISIBLE);
  }

  @Subscribe
  public void onBLEDisConnectedEventReceived(ReadyStateHolder holder) {
    BaseDevice device = holder.getDevice();
    if (device != null && device.getSerialNumber().equals(record.getDeviceSn())) {
      showDisconnectedState();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_remote_cal_records_summary);
    super.setupResideMenu();
    deviceManager = DeviceManager.getInstance(this.activity);
    record = (CalibrationRecord) getIntent().getSerializableExtra("data");
    initData();
    initViews();
    initNavigationBar();
    // The initial connection state is taken from the record's stored address.
    if (deviceManager.isAddressConnected(record.getDeviceAddress())) {
      showConnectedState();
    } else {
      showDisconnectedState();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Subscribe
  public void onDeviceConnectedEventReceived(DeviceHolder holder) {
    BaseDevice device = holder.getBaseDevice();
    if (device != null && device.getSerialNumber().equals(record.getDeviceSn())) {
      showConnectedState();
    }
  }

  private void initData() {}
}
