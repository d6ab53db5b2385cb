/*
 * Asks each selected slot whether a gas bottle is fitted, and reports success only when every slot
 * answers with the pass value. setSlotSource and setSlotFilter both rebuild the request list from
 * the slot table, keeping only slots whose index is a key in the filter. buildFrame sends all of
 * those entries in one property request. parseResponse decodes the action response and returns
 * GETTING until every entry reads 1, so the caller keeps polling.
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

public class CheckGasBottleEquippedCommand
  extends AbstractCalCommand
{
  /**
   * Rebuilt only when the source has at least one slot config; otherwise the previous entries
   * stay.
   */
  private List<CommandEntry> requests = new ArrayList();
  private ConfigTable slotSource;
  /**
   * Only the keys are used here, to select slots; the values are ignored.
   */
  private Map<Integer, Integer> slotFilter = new HashMap();
  /**
   * Holds the bytes of the last entry built and is returned by getCommandBytes; it stays null
   * until an entry is built.
   */
  private byte[] cmdBytes;
  
  public void setSlotSource(ConfigTable slotTable)
  {
    this.slotSource = slotTable;
    rebuildRequests();
  }
  
  private void rebuildRequests()
  {
    if (this.slotSource != null)
    {
      List<SlotConfig> slots = this.slotSource.getSlotConfigs();
      if ((slots != null) && (slots.size() > 0))
      {
        // The clear happens only in this branch, so a null source or an empty slot list leaves the
        // old requests in place.
        this.requests.clear();
        for (SlotConfig slot : slots)
        {
          // Example: filter keys {1, 3} against slots 1, 2, 3 give requests for slots 1 and 3
          // only.
          Integer slotValue = this.slotFilter.get(Integer.valueOf(slot.getSlotIndex()));
          if (slotValue == null) {
            continue;
          }
          SlotId slotId = slot.getSlot();
          CommandEntry requestCommand = new DeviceCommand.CommandEntry();
          // Each entry gets its own new array made of the slot's setup byte and a fixed 46, so
          // entries never share bytes.
          this.cmdBytes = new byte[] { slotId.getSetupByteCmd(), 46 };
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
      // All entries travel together in a single frame.
      return DeviceCommand.createPropertyRequestCMD(this.requests);
    }
    // Null when no slot matched the filter.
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
    // A null list or any entry without params also yields GETTING, so a bad reply is retried
    // rather than failed.
    if (hasNullResponse(entries))
    {
      Log.log(Log.LogLevel.ERROR, "CheckIfEquipGasBottleCommand", " Result Error");
      return SensorState.GETTING;
    }
    // Pass requires that each entry's params, read as an int from offset 0, equal exactly 1.
    if (allResultsPass(entries))
    {
      Log.log(Log.LogLevel.ERROR, "CheckIfEquipGasBottleCommand", " Result Pass");
      return SensorState.GET_SUCCESS;
    }
    Log.log(Log.LogLevel.ERROR, "CheckIfEquipGasBottleCommand", " Result GETTING");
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
      int passFailBlock = ByteUtils.bytesToInt(params, 0, false);
      if (passFailBlock != 1) {
        return false;
      }
    }
    return true;
  }
  
  public void setSlotFilter(Map<Integer, Integer> slotFilter)
  {
    // The filter is copied, so later edits to the caller's map have no effect; null empties it.
    this.slotFilter.clear();
    if (slotFilter != null) {
      this.slotFilter.putAll(slotFilter);
    }
    rebuildRequests();
  }
}
