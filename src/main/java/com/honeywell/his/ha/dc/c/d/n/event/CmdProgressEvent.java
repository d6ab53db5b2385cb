/*
 * Carries one command's progress report: the device, the log type, the command, its index and the
 * progress text. All are set once in the constructor and are only read afterwards.
 */
package com.honeywell.his.ha.dc.c.d.n.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.LogType;

public class CmdProgressEvent {

  private BaseDevice baseDevice;

  /**
   * This is free text that toString quotes, so "50%" prints as mProgress='50%' and null prints as
   * mProgress='null'.
   */
  private String progress;

  private Command cmdClass;

  private int index;

  private LogType logType;

  /**
   * The argument order differs from the field order: logType comes second, before the command.
   */
  public CmdProgressEvent(BaseDevice baseDevice, LogType logType, Command cmdClass, int index, String progress) {
    this.baseDevice = baseDevice;
    this.cmdClass = cmdClass;
    this.index = index;
    this.progress = progress;
    this.logType = logType;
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

  public String getProgress() {
    return progress;
  }

  public LogType getLogType() {
    return logType;
  }

  @Override
  public String toString() {
    // Leaves out logType; the labels use the "m" prefix even though the fields have none.
    return "BLECMDProgressEvent{" +
        "mBaseDevice=" + baseDevice +
        ", mProgress='" + progress + '\'' +
        ", mCmdClass=" + cmdClass +
        ", mEventIndex=" + index +
        '}';
  }
}
