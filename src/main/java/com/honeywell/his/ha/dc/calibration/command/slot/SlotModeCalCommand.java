/*
 * Builds per-slot calibration action requests whose command byte and parameters depend on mode,
 * and sends them one per buildFrame call from the end of the list. Slots come from the config
 * table, filtered by the keys of slotMap. setSlotMap and a changed setMode rebuild the list, but
 * setSlotSource does not, so the source must be set first. parseResponse returns GETTING while
 * entries remain and GET_SUCCESS once they are gone.
 */
package com.honeywell.his.ha.dc.calibration.command.slot;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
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

public class SlotModeCalCommand
  extends AbstractCalCommand
{
  private List<CommandEntry> requests = new ArrayList();
  private ConfigTable slotSource;
  private Map<Integer, Integer> slotMap = new HashMap();
  /**
   * Mode 0 selects command byte 50 with parameters {0, 0}; any other value selects 51 with the
   * slot's mapped value.
   */
  private int mode = 0;
  
  private void rebuildRequests()
  {
    if (this.slotSource != null)
    {
      List<SlotConfig> slots = this.slotSource.getSlotConfigs();
      if ((slots != null) && (slots.size() > 0))
      {
        // With a null source or no slot configs, the old list is kept.
        this.requests.clear();
        for (SlotConfig slot : slots)
        {
          Integer slotValue = this.slotMap.get(Integer.valueOf(slot.getSlotIndex()));
          if (slotValue == null) {
            continue;
          }
          SlotId slotId = slot.getSlot();
          CommandEntry requestCommand = new DeviceCommand.CommandEntry();
          requestCommand.setCmdBytes(new byte[] { slotId.getCalByteCmd(), this.mode == 0 ? (byte) 50 : (byte) 51});
          
          // Looked up by the SlotId's index; when this is null in a non-zero mode, the entry is
          // queued with no parameters set.
          Integer value = this.slotMap.get(Integer.valueOf(slotId.getSlotIndex()));
          // Mode 0 sends zeroed parameters, other modes send the slot's configured value
          if (this.mode == 0) {
            requestCommand.setParams(new byte[] { 0, 0 });
          } else if (value != null) {
            // Example: mode 1 with a slot value of 5 sends 5 encoded by intToBytes with the false
            // flag.
            requestCommand.setParams(ByteUtils.intToBytes(value.intValue(), false));
          }
          this.requests.add(requestCommand);
        }
      }
    }
  }
  
  @Override
  public CommandFrame buildFrame(boolean isGet)
  {
    if (this.requests.size() > 0)
    {
      // Takes the last entry first and removes it, so each frame is built only once.
      CommandEntry entry = this.requests.remove(this.requests.size() - 1);
      return DeviceCommand.createActionRequestCMD(entry.getCmdBytes(), entry.getParams());
    }
    return null;
  }
  
  @Override
  public byte[] getCommandBytes()
  {
    // A fixed pair, whatever the slot or mode.
    return new byte[] { 42, 50 };
  }
  
  @Override
  public SensorState parseResponse(byte[] bytes)
  {
    if (this.requests.size() > 0) {
      return SensorState.GETTING;
    }
    return SensorState.GET_SUCCESS;
  }
  
  public void setSlotSource(ConfigTable slotSource)
  {
    // Stores the table only; call setSlotMap or change the mode afterwards to build the requests.
    this.slotSource = slotSource;
  }
  
  public void setSlotMap(Map<Integer, Integer> settingMap)
  {
    this.slotMap.clear();
    if (settingMap != null) {
      this.slotMap.putAll(settingMap);
    }
    rebuildRequests();
  }
  
  public void setMode(int mode)
  {
    // Setting the same mode again skips the rebuild, so use setSlotMap to rebuild after changing
    // the source.
    if (this.mode != mode)
    {
      this.mode = mode;
      rebuildRequests();
    }
  }
}
