package com.honeywell.his.ha.dc.c.d.n.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.LogType;

public class CommandInfo {

  private BaseDevice baseDevice;

  private LogType commandInfo;

  private String progressText;

  private Command cmdClass;

  /**
   * Index is not stored, and progressText stays null with this constructor.
   */
  public CommandInfo(BaseDevice baseDevice, LogType commandInfo, Command cmdClass, int index) {
    this.baseDevice = baseDevice;
    this.cmdClass = cmdClass;
    this.commandInfo = commandInfo;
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

  public LogType getCommandInfo() {
    return commandInfo;

  }

  /**
   * Same as the four-argument constructor, but also keeps the progress text.
   */
  public CommandInfo(BaseDevice baseDevice, LogType commandInfo, Command cmdClass,
      int index, String progressText) {
    this.baseDevice = baseDevice;
    this.cmdClass = cmdClass;
    this.commandInfo = commandInfo;
    this.progressText = progressText;
  }
}
