/*
 * Shows a screen that removes one paired Bluetooth device from the app and the system. onCreate
 * reads the device name and address from the launching Intent, builds a device object for them and
 * gets the DAO, managers and adapter the screen needs. Each onResume asks the user to enable
 * Bluetooth if it is off, then looks up the bonded system device whose address matches. A tap on
 * action_layout tears the device down step by step and closes the screen. If the user cancels the
 * enable-Bluetooth prompt, the screen closes instead.
 */
package com.honeywell.his.ha.dc.app.devicelist.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.core.device.DeviceFactory;
import com.honeywell.his.ha.dc.c.d.n.event.DeviceListChangedEvent;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.BaseActivity;
import com.honeywell.his.ha.dc.framework.app.BluetoothServiceManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.database.PairedDeviceDao;
import com.honeywell.his.ha.dc.framework.view.StatusBarUtils;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DeviceActionActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_remove;
    private LinearLayout action_layout;
    private TextView tv_device_name;

    private String deviceName;
    private String deviceAddress;
    private BaseDevice device;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Copy of the system's bonded devices taken in onResume; it is only set when the bonded set is
     * non-empty, and unpairDevice removes entries from it.
     */
    private List<BluetoothDevice> pairedDevices;
    /**
     * The bonded system device whose address equals deviceAddress, found in onResume; if no bonded
     * device matches, it keeps whatever it held before.
     */
    private BluetoothDevice selectedDevice;
    private DeviceManager deviceManager;
    private  PairedDeviceDao deviceDatabase;
    private BluetoothServiceManager bluetoothServiceManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_action);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.dark_blue));

        Intent intent = getIntent();
        // The name drives both the toolbar setup below and which device type DeviceFactory builds.
        deviceName = intent.getStringExtra("DEVICE_NAME");
        if (!StringUtil.isEmpty(deviceName)) {
            configureToolbar(getString(R.string.title_activity_device_action), getResources().getColor(R.color.colorBlack), R.drawable.titleleftarrow, R.string.alarm_log_button);
        }
        deviceAddress = intent.getStringExtra("DEVICE_ADDRESS");
        // This app-level device object, not selectedDevice, is what gets passed to the disconnect
        // calls in onClick.
        device = DeviceFactory.create(deviceName);
        device.setAddress(deviceAddress);

        deviceDatabase = new PairedDeviceDao(this);

        bluetoothServiceManager = BluetoothServiceManager.getInstance(this);
        bluetoothServiceManager.isServiceConnected();

        deviceManager = DeviceManager.getInstance(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        tv_remove = findViewById(R.id.tv_remove);
        tv_device_name = findViewById(R.id.tv_deviceName);
        tv_device_name.setText(deviceName);
        tv_remove.setVisibility(View.GONE);
        findViewById(R.id.tv_password).setVisibility(View.GONE);
        TextView tv_browse = findViewById(R.id.tv_browse);

        action_layout = findViewById(R.id.action_layout);
        action_layout.setOnClickListener(this);

        // Both checks only show a toast and let setup continue, so the screen still opens without
        // Bluetooth LE support or an adapter.
        if (!bluetoothServiceManager.hasBleFeature()) {
            Toast.makeText(this, R.string.toast_no_ble_feature, Toast.LENGTH_SHORT).show();
        }

        if (bluetoothServiceManager.getBluetoothAdapter() == null) {
            Toast.makeText(this, R.string.toast_no_ble_feature, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the system bond for the given device and drops it from pairedDevices. It does
     * nothing on null, and it swallows any failure, so onClick goes on with the database and
     * password cleanup even when the bond stays.
     */
    private void unpairDevice(BluetoothDevice device) {

        if (null == device) {
            return;
        }

        // BluetoothDevice.removeBond is hidden API, so it is invoked via reflection
        try {
            // Looking up the class by its canonical name resolves to BluetoothDevice itself, so
            // the lookup finds the no-argument removeBond method on that class.
            Method m = Class.forName(BluetoothDevice.class.getCanonicalName()).getMethod("removeBond");
            m.invoke(device);
            // This runs only after invoke returns without throwing, so the local list matches the
            // system's bond state.
            pairedDevices.remove(device);
        } catch (Throwable exc) {
        }
    }

    /**
     * Tags the enable-Bluetooth request started in onResume so onActivityResult can pick out its
     * answer.
     */
    private int requestCode = 0x01;

    /**
     * Only a cancelled answer to the enable-Bluetooth request closes the screen. Any other result,
     * and every other request code, goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_CANCELED) {
                finish();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The steps run in this order: disconnect, remove the bond, delete the stored row by
            // address, remove the saved password, disconnect through DeviceManager, post
            // DeviceListChangedEvent so list screens can reload, and then finish.
            case R.id.action_layout:

                bluetoothServiceManager.disconnectDeviceInfo(device);

                // selectedDevice is null when onResume found no bonded match; unpairDevice then
                // returns at once, and the stored record is still deleted.
                unpairDevice(selectedDevice);
                deviceDatabase.deleteByAddress(deviceAddress);
                deviceManager.removePassword(deviceAddress);
                deviceManager.disconnectDevice(device);

                DeviceListChangedEvent event = new DeviceListChangedEvent();
                AppManager.getInstance(activity).post(event);

                finish();
                break;
            case R.id.tv_remove:

                bluetoothServiceManager.disconnectDeviceInfo(device);
                finish();
                break;
        }
    }

    /**
     * This runs on every return to the screen, so the bond lookup below sees pairings made while
     * the screen was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (bluetoothServiceManager.isBluetoothDisabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

            // The answer comes back to onActivityResult with requestCode 0x01.
            startActivityForResult(enableBtIntent, requestCode);
        }

        // This local set shadows the pairedDevices field; a null adapter or an empty set leaves
        // both the field and selectedDevice unchanged.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter == null ? null : bluetoothAdapter.getBondedDevices();

        if (pairedDevices != null && pairedDevices.size() > 0) {

            // The field gets a mutable copy so unpairDevice can remove the device without changing
            // the set the adapter returned.
            this.pairedDevices = new ArrayList<BluetoothDevice>(pairedDevices);
            for (BluetoothDevice device : pairedDevices) {
                // The first device whose address matches exactly (String.equals) wins, and the
                // loop stops there.
                if (device.getAddress().equals(deviceAddress)) {
                    selectedDevice = device;
                    break;
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
