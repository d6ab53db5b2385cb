/*
 * Entry screen for remote calibration that picks one of two layouts on creation: an unavailable
 * screen when isIcapDevice reports true, otherwise a device header with links to bottle
 * information, starting a test and the records list. In the normal layout a numeric state drives
 * the header through updateState, where 1 is unknown, 2 is disconnected and 3 is connected, and
 * only state 3 makes the start-test row clickable. Otto @Subscribe handlers match incoming device
 * events against the held controller, by serial number or by address, and switch the state.
 * deviceManager must be assigned before isIcapDevice and initViews run, since both read it.
 */
package com.honeywell.his.ha.dc.app.remote_cal.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.common.controller.DeviceInfoActivity;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceHolder;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceReadyEvent;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;

import com.squareup.otto.Subscribe;

public class RemoteCalNavigationActivity extends NavigationBarActivity {

  private View    actionView;
  private TextView  statusView;
  private LinearLayout testLayout;
  private TextView  modelView;
  private TextView  serialView;
  private TextView  hintView;
  private ImageView iconView;
  private ImageView infoView;

  /**
   * Assigned in onCreate and read by isIcapDevice, initViews and the info-icon click guard.
   */
  private DeviceManager deviceManager = null;
  /**
   * Stays null in the unavailable branch and whenever the manager has no current controller; every
   * handler checks for null before use, so in those cases device events change nothing.
   */
  private BaseDevice  device  = null;

  /**
   * Starts the target screen and plays the push-in-from-right transition; it is shared by the
   * bottle-info, start-test and records click handlers.
   */
  private void openActivity(Class target) {
    Intent intent = new Intent(this, target);
    this.startActivity(intent);
    overridePendingTransition(R.anim.push_in_from_right, R.anim.push_out_to_left);
  }

  private void bindListeners() {
    findViewById(R.id.iv_bottleinfor_edit).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        RemoteCalNavigationActivity.this.openActivity(BottleInformationActivity.class);
      }
    });

    testLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        RemoteCalNavigationActivity.this.openActivity(RemoteCalActivity.class);
      }
    });

    findViewById(R.id.ll_records_summary).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        RemoteCalNavigationActivity.this.openActivity(RemoteCalRecordsListActivity.class);
      }
    });

    // Opens device info only when the manager reports a current device; otherwise the tap is
    // ignored.
    infoView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (deviceManager != null && deviceManager.getCurrentDevice() != null) {
          Intent intent = new Intent(RemoteCalNavigationActivity.this.activity, DeviceInfoActivity.class);
          RemoteCalNavigationActivity.this.startActivity(intent);
        }
      }
    });
  }

  /**
   * Uses the shared navigation listener from the base class, so the toolbar icon opens the menu
   * rather than going back.
   */
  private void initNavigationBar() {
    super.setToolbarTitle(getString(R.string.menu_remote_calibration), getResources().getColor(R.color.plain_white), R.mipmap.menu_black);
    super.setNavigationOnClickListener(super.navigationClickListener);
    super.title.setTextColor(activity.getResources().getColor(R.color.title_text_dark));
  }

  private void initViews() {
    // Reads the current controller, which differs from the current device checked by the info
    // click and isIcapDevice.
    device = deviceManager.getCurrentController();
    iconView  = (ImageView) findViewById(R.id.iv_device_icon);
    infoView  = (ImageView) findViewById(R.id.iv_info);
    modelView = (TextView) findViewById(R.id.tv_device_type);
    serialView  = (TextView) findViewById(R.id.tv_device_serial_number);
    testLayout  = (LinearLayout) findViewById(R.id.ll_start_test);
    statusView  = (TextView) findViewById(R.id.tv_state);
    hintView  = (TextView) findViewById(R.id.tv_connected_state);
  }

  /**
   * A non-empty "history_data" extra decides the result through its DeviceType; with no extra it
   * falls back to the current device's class, and with no current device it returns false.
   */
  private boolean isIcapDevice() {
    String   serialNumber = getIntent().getStringExtra("history_data");
    BaseDevice  currentDevice = deviceManager.getCurrentDevice();
    DeviceType deviceType   = DeviceType.fromValue(serialNumber);
    boolean   extraIsIcap      = deviceType.isIcapDevice();
    if (! StringUtil.isEmpty(serialNumber)) return extraIsIcap;
    return currentDevice != null && currentDevice.getDeviceClass().isIcapDevice();
  }

  /**
   * Values other than 1, 2 and 3 fall through the switch and leave the views unchanged.
   */
  private void updateState(int state) {
    switch (state) {
    case 1: {
      showUnknownState();
      break;
    }
    case 2: {
      showDisconnectedState();
      break;
    }
    case 3: {
      showConnectedState();
      break;
    }
    }

  }

  /**
   * Dereferences device, so it must only run when device is non-null; onCreate and the event
   * handlers check this before calling it.
   */
  private void showConnectedState() {
    iconView.setBackgroundResource(device.getDeviceClass().getIconID());
    infoView.setVisibility(View.VISIBLE);
    modelView.setText(device.getModelNumber());
    serialView.setText(device.getSerialNumber());
    testLayout.setEnabled(true);
    testLayout.setClickable(true);
    statusView.setTextColor(getResources().getColor(R.color.accent_blue));
    hintView.setVisibility(View.GONE);
  }

  /**
   * Also reads device; unlike the connected state it shows a fixed disconnected icon and reveals
   * the hint text.
   */
  private void showDisconnectedState() {
    iconView.setBackgroundResource(R.drawable.device_disconnected_icon);
    infoView.setVisibility(View.GONE);
    modelView.setText(device.getModelNumber());
    serialView.setText(device.getSerialNumber());
    testLayout.setEnabled(false);
    testLayout.setClickable(false);
    statusView.setTextColor(getResources().getColor(R.color.status_disconnected));
    hintView.setVisibility(View.VISIBLE);
  }

  /**
   * Does not touch device, so it is the state used when no controller is known at creation or when
   * pairing is lost.
   */
  private void showUnknownState() {
    iconView.setBackgroundResource(R.drawable.device_unknown_icon);
    infoView.setVisibility(View.GONE);
    modelView.setText(getString(R.string.unknown_model));
    serialView.setText(getString(R.string.unknown_serial));
    testLayout.setEnabled(false);
    testLayout.setClickable(false);
    statusView.setTextColor(getResources().getColor(R.color.text_gray));
    hintView.setVisibility(View.GONE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Subscribe
  public void onBLEDisConnectedEventReceived(ReadyStateHolder holder) {
    BaseDevice eventDevice = holder.getDevice();
    if (device != null && eventDevice != null && eventDevice.getSerialNumber().equals(device.getSerialNumber())) {
      updateState(2);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // deviceManager must be set before isIcapDevice, which reads it.
    deviceManager = DeviceManager.getInstance(this.activity);
    // The unavailable branch skips initViews, so the header views and device stay null.
    if (isIcapDevice()) {
      setContentView(R.layout.activity_icap_unavailable);
      super.setupResideMenu();
      actionView = findViewById(R.id.action_cal_curve);
      actionView.setOnClickListener(super.navigationClickListener);
    } else {
      setContentView(R.layout.activity_remote_cal_navigation);
      super.setupResideMenu();
      initNavigationBar();
      initViews();
      bindListeners();
      if (device == null) {
        updateState(1);
      } else {
        // With a controller present, the state comes from whether its address is currently
        // connected: 3 if connected, 2 otherwise.
        updateState(deviceManager.isAddressConnected(device.getAddress()) ? 3 : 2);
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Subscribe
  public void onDeviceConnectedEventReceived(DeviceHolder holder) {
    BaseDevice eventDevice = holder.getBaseDevice();
    if (device != null && eventDevice != null && eventDevice.getSerialNumber().equals(device.getSerialNumber())) {
      updateState(3);
    }
  }

  @Subscribe
  public void onDevicePairedStatusChangeEventReceived(DeviceReadyEvent event) {
    BaseDevice eventDevice = event.getBaseDevice();
    if (device != null && eventDevice != null && !event.isReady() && device.getAddress().equals(eventDevice.getAddress())) {
      updateState(1);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }
}
