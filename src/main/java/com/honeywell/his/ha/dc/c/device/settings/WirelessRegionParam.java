/*
 * Reads a device's wireless region as text. buildFrame always builds a get-type frame from
 * writeCommand, and the region field of a get reply is stored both in region and in params. A set
 * reply clears changed and stores the current region in params.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public class WirelessRegionParam extends AbstractCalCommand {

  private String region;

  public WirelessRegionParam() {
    writeCommand = DeviceCommand.WIRELESS_REGION;
  }

  @Override
  public CommandFrame buildFrame(boolean get) {
    // get is ignored, so no set frame is ever built here.
    return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
  }

  @Override
  public SensorState parseResponse(byte[] dataArr) {
    byte[] cmdVal = ByteUtils.subBytes(dataArr, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
    DeviceCommand deviceCommand = DeviceCommand.fromValue(cmdVal, true);
    if (deviceCommand.getCmdIndex() == writeCommand.getCmdIndex()) {
      params.clear();

      // The region field is 10 bytes long and starts 6 bytes past TAIL_SIZE.
      byte[] buff = ByteUtils.subBytes(dataArr, CommandFrame.TAIL_SIZE + 6, 10);
      byte[] regionBytes = null;
      byte value;

      index:
      for (int i = 0; i <= buff.length - 1; i++) {
        value = buff[i];

        if (value != 0) {
          regionBytes = new byte[buff.length - i];
          System.arraycopy(buff, i, regionBytes, 0, regionBytes.length);
          break index;
        }
      }


      region = ByteUtils.bytesToString(regionBytes).trim();
      params.add(region);
      state = SensorState.GET_SUCCESS;
    } else {
      changed = false;
      params.clear();
      // After a set, the region already held is stored as the device copy.
      params.add(region);
      state = SensorState.SET_SUCCESS;
    }
    return state;
  }


  public String getRegion() {
    return region;
  }
}
