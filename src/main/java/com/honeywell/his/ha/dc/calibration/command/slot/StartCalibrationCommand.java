/*
 * Sends the start-calibration action carrying a one-byte value, and treats any reply as success.
 */
package com.honeywell.his.ha.dc.calibration.command.slot;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.checksum.DeviceCommand;

import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;

public class StartCalibrationCommand
  extends AbstractCalCommand
{
  /**
   * A single payload byte that stays 0 until setCalValue is called.
   */
  private byte[] calData = new byte[1];
  
  public StartCalibrationCommand()
  {
    this.writeCommand = com.honeywell.his.ha.dc.device.raccoon.DeviceCommand.START_CALIBRATION;
  }
  
  @Override
  public CommandFrame buildFrame(boolean isGet)
  {
    return DeviceCommand.createActionRequestCMD(this.writeCommand.getCmdValue(), this.calData);
  }
  
  @Override
  public SensorState parseResponse(byte[] bytes)
  {
    // The reply bytes are never inspected.
    return SensorState.GET_SUCCESS;
  }
  
  public void setCalValue(int calValue)
  {
    // The cast keeps only the low 8 bits; for example, 300 is sent as 44.
    this.calData[0] = ((byte)calValue);
  }
}
