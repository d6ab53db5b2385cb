/*
 * Builds the request that asks the device for its remote calibration type, and decodes the reply
 * into one stored type value. The three constructors fill requestBytes in different ways.
 * buildFrame wraps those bytes with the command value and version of REMOTE_CAL_TYPE_GET.
 * parseResponse checks that the reply belongs to this command, cuts out its payload, puts the
 * decoded value in params, and records whether the reply used the two-byte form, which isExtended
 * reports.
 */
package com.honeywell.his.ha.dc.calibration.command;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;

public class GetRemoteCalTypeCommand extends AbstractCalCommand
{
  /**
   * Set only by parseResponse: true after a two-byte payload, false after a one-byte payload, and
   * left unchanged by any other payload length.
   */
  private boolean extended;
  
  public GetRemoteCalTypeCommand(byte param)
  {
    this.extended = false;
    this.writeCommand = DeviceCommand.REMOTE_CAL_TYPE_GET;
    this.requestBytes = new byte[] { param };
  }
  
  public GetRemoteCalTypeCommand(short channel, byte[] params)
  {
    this.extended = false;this.writeCommand = DeviceCommand.REMOTE_CAL_TYPE_GET;
    // Layout is the first two bytes of params followed by the two bytes of channel. params must
    // hold at least two bytes, or arraycopy throws IndexOutOfBoundsException.
    this.requestBytes = new byte[4];
    System.arraycopy(params, 0, this.requestBytes, 0, 2);
    System.arraycopy(ByteUtils.shortToBytes(channel), 0, this.requestBytes, 2, 2);
  }
  
  public GetRemoteCalTypeCommand(byte[] params)
  {
    this.extended = false;this.writeCommand = DeviceCommand.REMOTE_CAL_TYPE_GET;
    // The caller's array is kept by reference, so later changes to it alter the request.
    this.requestBytes = params;
  }
  
  @Override
  public CommandFrame buildFrame(boolean isGet)
  {
    // isGet is ignored, so the same frame is built for both cases.
    return new CommandFrame(this.writeCommand.getCmdValue(), this.requestBytes, this.writeCommand.getCmdVer());
  }
  
  @Override
  public SensorState parseResponse(byte[] bytes)
  {
    byte[] packet = bytes;
    byte[] commandType = ByteUtils.subBytes(packet, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
    DeviceCommand cmd = DeviceCommand.fromValue(commandType, true);
    // A reply for another command leaves params and state unchanged and returns the current state.
    if (cmd.getCmdIndex() == this.writeCommand.getCmdIndex())
    {
      this.params.clear();
      // Payload length is the length field read at CMD_SIZE minus 6; for example, a field of 8
      // gives a 2-byte payload.
      int payloadLength = ByteUtils.bytesToShort(packet, CommandFrame.CMD_SIZE, false) - 6;
      byte[] deviceResponse = ByteUtils.subBytes(packet, CommandFrame.TAIL_SIZE, payloadLength);
      // A one-byte reply holds the plain type, a two-byte reply the extended type
      if (deviceResponse.length == 1) {
        this.params.add((int) deviceResponse[0]);this.extended = false;
      } else if (deviceResponse.length == 2) {
        this.params.add((int) ByteUtils.bytesToShort(deviceResponse, 0, false));this.extended = true;
      }
      // Success is set even when the payload is neither 1 nor 2 bytes long, and in that case
      // params stays empty.
      this.state = SensorState.GET_SUCCESS;
    }
    return this.state;
  }
  
  public boolean isExtended()
  {
    return this.extended;
  }
}
