/*
 * Reads the name of one sensor, chosen by the index given to the constructor. The get frame
 * carries that index as its only request byte, and the name text from a get reply is stored in
 * params. A set reply only clears changed and leaves params unchanged.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public class SensorNameParam extends AbstractCalCommand {

  public SensorNameParam(int index) {
    writeCommand = DeviceCommand.SENSOR_NAME;
    // The cast keeps only the low 8 bits, so index must lie in 0..255 to be sent intact; 300, for
    // example, is sent as 44.
    requestBytes = new byte[]{(byte) index};
  }

  @Override
  public CommandFrame buildFrame(boolean get) {
    if (get) {
      return new CommandFrame(writeCommand.getCmdValue(), requestBytes,
          writeCommand.getCmdVer());
    } else {
      return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }
  }


  @Override
  public SensorState parseResponse(byte[] dataArr) {
    byte[] cmdVal = ByteUtils.subBytes(dataArr, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
    DeviceCommand deviceCommand = DeviceCommand.fromValue(cmdVal, true);
    if (deviceCommand.getCmdIndex() == writeCommand.getCmdIndex()) {
      params.clear();
      // get length
      int payLoadLen = ByteUtils.readShort(dataArr, CommandFrame.ADDRESS_SIZE, false) - 3 - 3;
      String name = ByteUtils.bytesToString(ByteUtils
          .subBytes(dataArr, CommandFrame.TAIL_SIZE, payLoadLen));
      params.add(name);
      state = SensorState.GET_SUCCESS;
    } else {
      changed = false;
      state = SensorState.SET_SUCCESS;
    }
    return state;
  }



}
