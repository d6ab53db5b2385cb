/*
 * Process-wide singleton around the BLE service and the system Bluetooth adapter. bindBleService
 * stores the service taken from a BluetoothLeService.LocalBinder and clearBleService drops it;
 * while it is null, every connect and disconnect method returns without doing anything. The
 * adapter is fetched from BluetoothManager on first use and then cached.
 */
package com.honeywell.his.ha.dc.framework.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.lib.ble.BluetoothLeService;

public class BluetoothServiceManager {

    /**
     * Created on the first getInstance call with that call's context; context arguments passed
     * later are ignored.
     */
    private static BluetoothServiceManager instance;
    private Context context;
    private BluetoothLeService bleService;
    private BluetoothAdapter bluetoothAdapter;

    private BluetoothServiceManager(Context context){
        this.context = context;
    }

    public static BluetoothServiceManager getInstance(Context context){

        if(instance == null)
        {
            instance = new BluetoothServiceManager(context);
        }

        return instance;
    }

    public void connectDevice(BluetoothDevice device){
        if(bleService != null) {
            bleService.connect(device.getAddress());
        }
    }

    public void connectDeviceInfo(BaseDevice device){
        if(bleService != null) {
            bleService.connect(device.getAddress());
        }
    }

    public void connectAddress(String address) {
        if (bleService != null) {
            bleService.connect(address);
        }
    }

    /**
     * This calls the service's disconnect, while disconnectDeviceInfo and disconnectAddressByName
     * also close the gatt.
     */
    public void disconnectAddress(String deviceMac){
        if(bleService != null) {
            bleService.disconnect(deviceMac);
        }
    }

    public void disconnectDeviceInfo(BaseDevice deviceInfo){
        if(bleService != null){
            bleService.disconnectAndClose(deviceInfo.getAddress());
        }
    }

    public void disconnectAddressByName(String mac){
        if(bleService != null){
            bleService.disconnectAndClose(mac);
        }
    }

    public BluetoothAdapter getBluetoothAdapter(){
        if(bluetoothAdapter == null){
            // The system service lookup runs only while no adapter is cached.
            bluetoothAdapter = ((BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        }

        return bluetoothAdapter;
    }

    public BluetoothLeService getBleService(){
        return bleService;
    }

    public boolean isServiceConnected(){
        // True only when a service is bound and its initialize returns true; initialize runs again
        // on every call.
        return bleService != null && bleService.initialize();
    }

    public boolean isBluetoothEnabled(){
        return getBluetoothAdapter().isEnabled();
    }

    public boolean isBluetoothDisabled(){
        return !isBluetoothEnabled();
    }

    public boolean hasBleFeature(){
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public void clearBleService(){
        bleService = null;
    }

    public void bindBleService(IBinder service){
        // A binder of any other type makes this cast throw ClassCastException.
        bleService = ((BluetoothLeService.LocalBinder) service).getService();
    }
}
