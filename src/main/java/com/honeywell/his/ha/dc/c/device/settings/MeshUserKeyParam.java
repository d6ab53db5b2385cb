/*
 * Holds a mesh user key of up to four characters. A get reply is read into key and also kept as
 * the device copy in params. setKey edits the local key and sets changed, and buildFrame(false)
 * sends the key as a four-byte, zero-padded payload. A set reply makes the sent key the new device
 * copy. getChangedItems lists at most one item and records a tag that revertItem uses to restore
 * the device key.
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

public class MeshUserKeyParam extends AbstractCalCommand {

  private String key;

  public MeshUserKeyParam() {
    writeCommand = DeviceCommand.MESH_USER_KEY_GET;
    readCommand = DeviceCommand.MESH_USER_KEY_SET;
    payload = new byte[4];
  }

  /**
   * Check if the key value changed
   *
   */
  private void checkChanged() {
    String deviceKey = (String) params.get(0);
    // key must not be null here; equals compares character by character, so case matters.
    changed = !key.equals(deviceKey);
  }

  /**
   * clear the byte array to zero
   */
  private void clearBuffer(){
    // Zeroing first keeps bytes from an earlier, longer key out of the frame: "AB" after "WXYZ"
    // sends A,B,0,0 rather than A,B,Y,Z.
    for (int i = 0; i < payload.length; i++) {
      payload[i] = 0;
    }
  }

  @Override
  public CommandFrame buildFrame(boolean get) {
    if (get) {
      return new CommandFrame(writeCommand.getCmdValue(), requestBytes,
          writeCommand.getCmdVer());
    } else {
      clearBuffer();
      // setKey caps key at four characters, so this loop fits the 4-byte payload; each char keeps
      // only its low 8 bits.
      for (int i = 0; i < key.length(); i++) {
        payload[i] = (byte) key.charAt(i);
      }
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

      // Reads four bytes from TAIL_SIZE and stops at the first zero, so A,B,0,C gives "AB".
      byte[] keyBytes = ByteUtils.subBytes(dataArr, CommandFrame.TAIL_SIZE, 4);
      StringBuffer keyText = new StringBuffer("");
      for (int j = 0; j < keyBytes.length; j++) {
        if (keyBytes[j] != 0) {
          keyText.append((char) keyBytes[j]);
        } else {
          break;
        }
      }

      key = keyText.toString();
      // set the key value as same as mesh device despite key is changed or not
      params.add(key);
      state = SensorState.GET_SUCCESS;
    } else {
      changed = false;
      params.clear();
      // After a set, the key that was sent becomes the device copy.
      params.add(key);
      state = SensorState.SET_SUCCESS;
    }
    return state;
  }

  @Override
  public List<CalParamItem> getChangedItems() {
    items.clear();
    itemTags.clear();

    String deviceKey = (String) params.get(0);
    if (!key.equals(deviceKey)) {
      CalParamItem item = new CalParamItem();
      item.setValue(key);
      item.setUnit(deviceKey);
      item.setEnabled(false);
      item.setText(MCSApplication.getInstance().getString(R.string.bc_mesh_user_key));
      items.add(item);
      // Tag 0 marks the key item, and revertItem restores the device key from it.
      itemTags.add(new Object[]{0, deviceKey});
    }

    return items;
  }

  @Override
  public void revertItem(int position) {
    // position indexes itemTags, which getChangedItems fills in step with items.
    Object[] obj = itemTags.get(position);
    int tag = (int) obj[0];
    if (tag == 0) {
      setKey((String) obj[1]);
    }
  }


  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    // Keeps only the first four characters, so "ABCDE" becomes "ABCD", and then compares the
    // result with the device key.
    if (key.length() > 4) {
      this.key = key.substring(0, 4);
    } else {
      this.key = key;
    }
    checkChanged();
  }

}
