/*
 * Exposes a getter for an Android BluetoothDevice that never returns one.
 */
package com.honeywell.his.ha.dc.c.d.n.event;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceProvider {
  // Always throws a NullPointerException.
  public BluetoothDevice getBluetoothDevice() {
    throw null;
  }
}
