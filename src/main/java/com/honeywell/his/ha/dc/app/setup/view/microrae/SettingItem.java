/*
 * Mutable holder for one selectable setting: a byte index, a display name and an enabled flag,
 * which start as 0, null and false until set.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

public class SettingItem {

  private byte index;
  private String name;
  private boolean enabled;

  public byte getIndex() {
    return index;
  }

  public String getName() {
    return name;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setIndex(byte index) {
    this.index = index;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

}
