/*
 * Sends one action request per slot key in slotMap, one frame per buildFrame call, and reports
 * done once the queue is empty. setSlotMap rebuilds the queue straight from the map keys through
 * SlotId.fromSlotIndex, with no config table involved. Each entry pairs the slot's calibration
 * byte and a fixed -31 with the single parameter 1. parseResponse looks only at how many entries
 * remain and never at the reply bytes.
 */
package com.honeywell.his.ha.dc.calibration.command.slot;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.checksum.DeviceCommand;
import com.honeywell.his.ha.dc.checksum.DeviceCommand.CommandEntry;
import com.honeywell.his.ha.dc.device.raccoon.SlotId;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PerSlotActionCommand
  extends AbstractCalCommand
{
  private List<CommandEntry> requests = new ArrayList();
  private Map<Integer, Integer> slotMap = new HashMap();
  
  /**
   * Bytes of the last entry built; getCommandBytes returns this value, or null when the map was
   * empty.
   */
  private byte[] cmdBytes;
  
  private void rebuildRequests()
  {
    this.requests.clear();
    // HashMap key order decides the queue order, not the order in which the keys were inserted.
    for (Integer slotIndex : this.slotMap.keySet())
    {
      SlotId slot = SlotId.fromSlotIndex(slotIndex.intValue());
      CommandEntry requestCommand = new DeviceCommand.CommandEntry();
      this.cmdBytes = new byte[] { slot.getCalByteCmd(), -31 };
      requestCommand.setCmdBytes(this.cmdBytes);
      requestCommand.setParams(new byte[] { 1 });
      this.requests.add(requestCommand);
    }
  }
  
  // Sends one queued slot request per call, last one first
  @Override
  public CommandFrame buildFrame(boolean isGet)
  {
    if (this.requests.size() > 0)
    {
      // Each call consumes an entry, so a frame that is built but never sent is lost.
      CommandEntry entry = this.requests.remove(this.requests.size() - 1);
      return DeviceCommand.createActionRequestCMD(entry.getCmdBytes(), entry.getParams());
    }
    return null;
  }
  
  @Override
  public byte[] getCommandBytes()
  {
    return this.cmdBytes;
  }
  
  @Override
  public SensorState parseResponse(byte[] bytes)
  {
    // Example: with three slots, the replies after the first two frames give GETTING and the reply
    // after the third gives GET_SUCCESS.
    if (this.requests.size() > 0) {
      return SensorState.GETTING;
    }
    return SensorState.GET_SUCCESS;
  }
  
  public void setSlotMap(Map<Integer, Integer> gasBottleEquipConfig)
  {
    this.slotMap.clear();
    // A null map leaves the queue empty, so buildFrame returns null at once.
    if (gasBottleEquipConfig != null) {
      this.slotMap.putAll(gasBottleEquipConfig);
    }
    rebuildRequests();
  }
}
