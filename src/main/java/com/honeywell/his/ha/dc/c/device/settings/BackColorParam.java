/*
 * Holds one backlight polarity setting for a device. A get reply's byte becomes both the editable
 * value and the device copy in params, and setValue compares the two to set changed.
 * buildFrame(false) sends the local value as a one-byte payload, and a set reply makes that value
 * the new device copy. getChangedItems and the Polarity enum turn the numbers into names for
 * display. params must hold a device value, which the first get reply supplies, before setValue,
 * getChangedItems or revertItem run.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.ArrayList;
import java.util.List;

public class BackColorParam extends AbstractCalCommand {

  /**
   * Local polarity number: 0 maps to Negative, 1 to Positive, and any other number to UNKNOWN.
   */
  private int value;

  public BackColorParam() {
    // The GET command is stored in writeCommand and is used both to build get frames and to
    // recognise get replies; the SET command is stored in readCommand.
    writeCommand = DeviceCommand.BACK_COLOR_GET;
    readCommand = DeviceCommand.BACK_COLOR_SET;
    payload = new byte[1];
  }

  private void checkChanged() {
    // params.get(0) is the device copy, so changed stays false when the edit equals what the
    // device last reported.
    changed = value != (int) params.get(0);
  }

  @Override
  public CommandFrame buildFrame(boolean get) {
    if (get) {
      return new CommandFrame(writeCommand.getCmdValue(), requestBytes,
          writeCommand.getCmdVer());
    } else {
      // The cast keeps only the low 8 bits of value.
      payload[0] = (byte) value;
      return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }
  }

  @Override
  public SensorState parseResponse(byte[] dataArr) {
    byte[] cmdVal = ByteUtils.subBytes(dataArr, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
    DeviceCommand deviceCommand = DeviceCommand.fromValue(cmdVal, true);
    // Any reply whose command is not the get command is handled as a set acknowledgement.
    if (deviceCommand.getCmdIndex() == writeCommand.getCmdIndex()) {
      params.clear();
      // The byte is sign-extended into the int, so 0xFF becomes -1, which maps to UNKNOWN.
      value = dataArr[CommandFrame.TAIL_SIZE];
      params.add(value);
      state = SensorState.GET_SUCCESS;
    } else {
      changed = false;
      params.clear();
      // After a set, the value that was sent becomes the device copy.
      params.add(value);
      state = SensorState.SET_SUCCESS;
    }
    return state;
  }

  @Override
  public List<CalParamItem> getChangedItems() {
    items.clear();
    itemTags.clear();

    int deviceValue = (int) params.get(0);

    // At most one item is returned: its value shows the local name and its unit the device name,
    // so local 1 against device 0 gives Positive over Negative.
    if (value != deviceValue) {
      CalParamItem item = new CalParamItem();
      item.setValue(Polarity.fromValue(value).getName());
      item.setUnit(Polarity.fromValue(deviceValue).getName());
      item.setEnabled(false);
      item.setText(MCSApplication.getInstance().getString(R.string.bc_backlight));
      items.add(item);
    }
    return items;
  }

  @Override
  public String[] getOptions() {
    return new String[]{value + ""};
  }

  @Override
  public void setOptions(String[] options) {
    try {
      // Text that is not a number is ignored, and value keeps its old setting.
      int polarity = Integer.parseInt(options[0]);
      setValue(polarity);
    } catch (NumberFormatException ignore) {
    }
  }

  /**
   * Resets the value to the one last read from or written to the device.
   *
   * @param position {@link CalParamItem} position
   */
  @Override
  public void revertItem(int position) {
    // position is not used; the single value is reset from the device copy, which also clears
    // changed.
    setValue((int) params.get(0));
  }

  public List<String> getNames() {
    List<String> nameList = new ArrayList<>();
    // Returns the names in declaration order without UNKNOWN, that is, Negative then Positive.
    for (Polarity p : Polarity.values()) {
      if (p != Polarity.UNKNOWN) {
        nameList.add(p.getName());
      }
    }
    return nameList;
  }

  public int getValue() {
    return value;
  }

  public void setValue(int value) {
    this.value = value;
    // Check the changed of parameter
    checkChanged();
  }

  private enum Polarity {
    NEGATIVE(0, "Negative"), POSITIVE(1, "Positive"), UNKNOWN(-1, "");

    private int mValue;
    private String name;

    Polarity(int v, String n) {
      mValue = v;
      name = n;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public int getValue() {
      return mValue;
    }

    public void setValue(int value) {
      mValue = value;
    }

    public static Polarity fromValue(int value) {
      // Linear scan; a number with no matching constant gives UNKNOWN, whose name is empty.
      for (Polarity p : Polarity.values()) {
        if (p.getValue() == value) {
          return p;
        }
      }
      return UNKNOWN;
    }

    public static Polarity fromName(String polarityName) {
      for (Polarity p : Polarity.values()) {
        // Returns the first constant whose name matches exactly, case included; no match gives
        // UNKNOWN.
        if (p.getName().equals(polarityName)) {
          return p;
        }
      }
      return UNKNOWN;
    }
  }
}
