/*
 * Records a command's device, log type and command, with optional progress text. The two
 * constructors differ only in whether that text is supplied.
 */
package com.honeywell.his.ha.dc.c.d.n.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.LogType;

public class CommandInfo {

  private BaseDevice baseDevice;

  private LogType logType;

  private String progressText;

  private Command cmdClass;

  /**
   * This constructor leaves progressText null and drops index, so getProgressText returns null for
   * objects built here.
   */
  public CommandInfo(BaseDevice baseDevice, LogType logType, Command cmdClass, int index) {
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

  public String getProgressText() {
    return progressText;

  }

  public LogType getLogType() {
    return logType;

  }

  /**
   * This constructor also drops index and adds only the progress text over the four-argument form.
   */
  public CommandInfo(BaseDevice baseDevice, LogType logType, Command cmdClass,
      int index, String progressText) {
    this.baseDevice = baseDevice;
    this.cmdClass = cmdClass;
    this.logType = logType;
    this.progressText = progressText;
  }
}
