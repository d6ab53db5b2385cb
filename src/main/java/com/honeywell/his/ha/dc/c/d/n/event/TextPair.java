/*
 * Holds two strings fixed at construction. The device and both index arguments are accepted but
 * dropped.
 */
package com.honeywell.his.ha.dc.c.d.n.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

public class TextPair {
  private String first;
  private String second;

  public TextPair(BaseDevice baseDevice, int cmdIndex, String first, int codeIndex, String second) {
    this.first = first;
    this.second = second;
  }

  public String getFirst() {
    return first;
  }

  public String getSecond() {
    return second;
  }
}
