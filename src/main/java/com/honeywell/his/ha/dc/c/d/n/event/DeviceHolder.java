/*
 * Wraps a single BaseDevice reference, set in the constructor and returned by its getter.
 */
package com.honeywell.his.ha.dc.c.d.n.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

public class DeviceHolder {
  private BaseDevice baseDevice;

  public DeviceHolder(BaseDevice baseDevice) {
    this.baseDevice = baseDevice;
  }

  public BaseDevice getBaseDevice() {
    return baseDevice;
  }
}
