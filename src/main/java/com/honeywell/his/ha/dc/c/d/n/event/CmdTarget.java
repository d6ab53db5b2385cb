/*
 * Bundles a device, log type and command for one command target, set once and only read.
 */
package com.honeywell.his.ha.dc.c.d.n.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.LogType;

public class CmdTarget {

  private BaseDevice baseDevice;

  private Command cmdClass;

  private LogType logType;

  /**
   * The index argument is accepted but not stored, so no getter can return it.
   */
  public CmdTarget(BaseDevice baseDevice, LogType logType, Command cmdClass, int index) {
    this.baseDevice = baseDevice;
    this.cmdClass = cmdClass;
    this.logType = logType;
  }

  public BaseDevice getBaseDevice() {
    return baseDevice;
  }

  public Command getCmdClass() {
    return cmdClass;
  }

  public LogType getLogType() {
    return logType;
  }
}
