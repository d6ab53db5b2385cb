/*
 * Holds a numeric PIN for a device. A get reply's three bytes become both pin and the device copy
 * in params. setPin edits the local value and sets changed, and buildFrame(false) sends pin as
 * three bytes. A set reply makes the sent pin the device copy, and getChangedItems shows both
 * numbers as six-digit strings.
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

import java.util.List;
import java.util.Locale;

public class PinParam extends AbstractCalCommand {

  private int pin;

  public PinParam() {
    writeCommand = DeviceCommand.BLE_PIN_GET;
    readCommand = DeviceCommand.BLE_PIN_SET;
    payload = new byte[3];
  }

  @Override
  public CommandFrame buildFrame(boolean get) {
    if (get) {
      return new CommandFrame(writeCommand.getCmdValue(), requestBytes,
          writeCommand.getCmdVer());
    } else {
      byte[] pinBytes = ByteUtils.intToBytes(pin);
      // intToBytes gives four bytes; copying from index 1 skips the first byte and sends the other
      // three.
      System.arraycopy(pinBytes, 1, payload, 0, 3);
      return new CommandFrame(readCommand.getCmdValue(), payload,
          readCommand.getCmdVer());
    }
  }

  @Override
  public SensorState parseResponse(byte[] dataArr) {
    byte[] cmdVal = ByteUtils.subBytes(dataArr, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
    DeviceCommand deviceCommand = DeviceCommand.fromValue(cmdVal, true);
    if (deviceCommand.getCmdIndex() == writeCommand.getCmdIndex()) {
      params.clear();

      byte[] pinBytes = ByteUtils.subBytes(dataArr, CommandFrame.TAIL_SIZE, 3);
      // The three reply bytes form one number, which is stored both as the device copy and as the
      // local pin.
      int value = (int) ByteUtils.readValue(pinBytes, 0, 3, false);
      params.add(value);
      pin = value;

      state = SensorState.GET_SUCCESS;
    } else {
      changed = false;
      params.clear();
      params.add(pin);
      state = SensorState.SET_SUCCESS;
    }
    return state;
  }

  @Override
  public List<CalParamItem> getChangedItems() {
    items.clear();
    itemTags.clear();
    int devicePin = (int) params.get(0);

    // One item is built on every call, whether or not pin differs from the device value.
    CalParamItem item = new CalParamItem();
    // %06d pads with leading zeros to six digits, so 1234 is shown as 001234.
    item.setValue(String.format(Locale.ENGLISH, "%06d", pin));
    item.setUnit(String.format(Locale.ENGLISH, "%06d", devicePin));
    item.setEnabled(false);
    item.setText(MCSApplication.getInstance().getString(R.string.pin));
    items.add(item);

    return items;
  }

  @Override
  public void revertItem(int position) {
    // position is not used; pin is reset from the device copy, which clears changed.
    setPin((Integer) params.get(0));
  }

  public void setPin(int pin) {
    this.pin = pin;
    // changed reflects whether the local pin differs from the device copy in params.
    if (this.pin != (int) params.get(0)) {
      changed = true;
    } else {
      changed = false;
    }
  }
}
