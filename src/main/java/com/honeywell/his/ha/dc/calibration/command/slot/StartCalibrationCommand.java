package com.honeywell.his.ha.dc.calibration.command.slot;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.core.device.config.checksum.ConfigCommand;
import com.honeywell.his.ha.dc.core.device.model.raccoon.ActionCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;

public class StartCalibrationCommand
  extends AbstractCalCommand
{
  private byte[] calData = new byte[1];
  
  public StartCalibrationCommand()
  {
    this.writeCommand = ActionCommand.START_CALIBRATION;
  }
  
  @Override
  public CommandFrame createRequest(boolean forDC)
  {
    return ConfigCommand.createActionRequestCMD(this.writeCommand.getCmdValue(), this.calData);
  }
  
  @Override
  public SensorState parseResponse(byte[] bytes)
  {
    // The reply bytes are not examined; every reply counts as success.
    return SensorState.GET_SUCCESS;
  }
  
  public void setCalValue(int calValue)
  {
    // Only the low byte is sent, e.g. 257 becomes 1.
    this.calData[0] = ((byte)calValue);
  }
}
