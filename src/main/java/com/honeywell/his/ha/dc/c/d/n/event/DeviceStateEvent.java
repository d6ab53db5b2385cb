/*
 * Accepts a device in its constructor but keeps no reference to it.
 */
package com.honeywell.his.ha.dc.c.d.n.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

public class DeviceStateEvent {
  public DeviceStateEvent(BaseDevice baseDevice) {
  }
}
