/*
 * Keeps only a device and a log type, though its constructor receives a command and an index too.
 */
package com.honeywell.his.ha.dc.c.d.n.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.sensor.model.LogType;

public class DeviceCommand {

  private BaseDevice baseDevice;
  private LogType logType;

  /**
   * cmdClass and index are read by nothing and are discarded.
   */
  public DeviceCommand(BaseDevice baseDevice, LogType logType, com.honeywell.his.ha.dc.command.Command cmdClass, int index) {
    this.baseDevice = baseDevice;
    this.logType = logType;
  }

  public BaseDevice getBaseDevice() {
    return baseDevice;
  }


  public LogType getLogType() {
    return logType;
  }

}
