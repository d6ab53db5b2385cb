/*
 * Reads the calibration status of each selected slot in a single property request and turns the
 * replies into a state. Slots come from the config table, filtered by the keys of slotFilter. Only
 * setSlotFilter rebuilds the requests; setSlotSource just stores the table, so the source must be
 * set before the filter. A missing reply gives GET_FAILED, an all-known status gives GET_SUCCESS,
 * and anything else gives GETTING.
 */
package com.honeywell.his.ha.dc.calibration.command.slot;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.checksum.DeviceCommand;
import com.honeywell.his.ha.dc.checksum.DeviceCommand.CommandEntry;
import com.honeywell.his.ha.dc.device.raccoon.SlotId;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.core.config.model.table.ConfigTable;
import com.honeywell.his.ha.dc.core.config.model.table.SlotConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetCalStatusCommand
  extends AbstractCalCommand
{
  private List<CommandEntry> requests = new ArrayList();
  private ConfigTable slotSource;
  /**
   * Package-visible, unlike the other fields. Only its keys select slots.
   */
  Map<Integer, Integer> slotFilter = new HashMap();
  
  /**
   * Bytes of the last entry built, returned by getCommandBytes; null until a slot matches.
   */
  private byte[] cmdBytes;
  
  private void rebuildRequests()
  {
    if (this.slotSource != null)
    {
      List<SlotConfig> slots = this.slotSource.getSlotConfigs();
      if ((slots != null) && (slots.size() > 0))
      {
        // Old requests survive when the source is null or has no slot configs.
        this.requests.clear();
        for (SlotConfig slot : slots)
        {
          // Slots whose index is not a filter key are skipped; for example, keys {2} against slots
          // 1 and 2 give one request.
          Integer slotValue = this.slotFilter.get(Integer.valueOf(slot.getSlotIndex()));
          if (slotValue == null) {
            continue;
          }
          SlotId slotId = slot.getSlot();
          CommandEntry requestCommand = new DeviceCommand.CommandEntry();
          // Each entry pairs the slot's calibration byte with a fixed -123 in its own new array.
          this.cmdBytes = new byte[] { slotId.getCalByteCmd(), -123 };
          requestCommand.setCmdBytes(this.cmdBytes);
          this.requests.add(requestCommand);
        }
      }
    }
  }
  
  @Override
  public CommandFrame buildFrame(boolean isGet)
  {
    if (this.requests.size() > 0) {
      // One frame carries every entry.
      return DeviceCommand.createPropertyRequestCMD(this.requests);
    }
    // Null when no slot is selected.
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
    List<CommandEntry> entries = DeviceCommand.createActionResponseCMD(bytes).getCmdsAndParams();
    // A null list or any entry without params counts as a failure here, not as a retry.
    if (hasNullResponse(entries))
    {
      Log.log(Log.LogLevel.ERROR, "GetCalStatusCommand", " Result Error");
      return SensorState.GET_FAILED;
    }
    // GET_SUCCESS needs every entry's status to be 0, 1 or 2; any other status, such as 3, returns
    // GETTING.
    if (allResultsPass(entries))
    {
      Log.log(Log.LogLevel.ERROR, "GetCalStatusCommand", " Result Pass");
      return SensorState.GET_SUCCESS;
    }
    Log.log(Log.LogLevel.ERROR, "GetCalStatusCommand", " Result GETTING");
    return SensorState.GETTING;
  }
  
  private boolean hasNullResponse(List<CommandEntry> responses)
  {
    if (responses == null) {
      return true;
    }
    for (CommandEntry entry : responses)
    {
      byte[] params = entry.getParams();
      if (params == null) {
        return true;
      }
    }
    return false;
  }
  
  private boolean allResultsPass(List<CommandEntry> responses)
  {
    if (responses == null) {
      return false;
    }
    for (CommandEntry entry : responses)
    {
      byte[] params = entry.getParams();
      if (params == null) {
        return false;
      }
      // Status is the int read from offset 0 of the params.
      int passFailBlock = ByteUtils.bytesToInt(params, 0, false);
      if ((passFailBlock != 1) && (passFailBlock != 2) && (passFailBlock != 0)) {
        return false;
      }
    }
    return true;
  }
  
  public void setSlotFilter(Map<Integer, Integer> slotFilter)
  {
    // Copies the caller's map; null clears it, so the next rebuild selects no slot.
    this.slotFilter.clear();
    if (slotFilter != null) {
      this.slotFilter.putAll(slotFilter);
    }
    rebuildRequests();
  }
  
  public void setSlotSource(ConfigTable slotSource)
  {
    // No rebuild here, so call setSlotFilter afterwards to build the requests.
    this.slotSource = slotSource;
  }
}
