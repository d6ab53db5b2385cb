/*
 * Bundles a device, log type, command and that command's index, all fixed in the constructor and
 * exposed only through getters.
 */
package com.honeywell.his.ha.dc.c.d.n.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.LogType;

public class CommandContext {


  private BaseDevice baseDevice;

  private LogType logType;

  private Command cmdClass;

  /**
   * The index is kept exactly as given, with no range check, so negative or zero values pass
   * through unchanged.
   */
  private int index;

  public CommandContext(BaseDevice baseDevice, LogType logType, Command cmdClass, int index) {
    this.baseDevice = baseDevice;
    this.logType = logType;
    this.cmdClass = cmdClass;
    this.index = index;
  }

  public BaseDevice getBaseDevice() {
    return baseDevice;
  }

  public Command getCmdClass() {
    return cmdClass;
  }

  public int getIndex() {
    return index;
  }

  public LogType getLogType() {
    return logType;
  }
}
