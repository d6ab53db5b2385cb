/*
 * Keeps only the text passed in; the device argument is dropped at construction.
 */
package com.honeywell.his.ha.dc.c.d.n.event;

import com.honeywell.his.ha.dc.ble.command.BaseDevice;

public class TextHolder {

  private String text;

  public TextHolder(BaseDevice baseDevice, String text) {
    this.text = text;
  }

  public String getText() {
    return this.text;
  }
}
