/*
 * Holds the data for one checkable row: an id, a label and a checked flag fixed at construction,
 * plus an optional Android change listener that can be passed to the constructor or set later.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.widget.CompoundButton;

public class CheckableItem {

  private int id;
  private String label;
  private boolean checked;
  /**
   * Stays null with the three-argument constructor until setOnCheckedChangeListener is called.
   */
  private CompoundButton.OnCheckedChangeListener listener;

  public CheckableItem(int id, String label, boolean checked) {
    this.id = id;
    this.label = label;
    this.checked = checked;
  }

  public String getLabel() {
    return label;
  }

  public int getId() {
    return id;
  }

  public CompoundButton.OnCheckedChangeListener getListener() {
    return listener;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
    this.listener = listener;
  }

  public CheckableItem(int id, String label, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
    this.id = id;
    this.label = label;
    this.checked = checked;
    this.listener = listener;
  }

}
