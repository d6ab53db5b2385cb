/*
 * Wraps one boolean, fixed at construction, readable and never changed.
 */
package com.honeywell.his.ha.dc.c.d.n.event;

public class BooleanHolder {

  private boolean flag;

  public BooleanHolder(boolean flag) {
    this.flag = flag;
  }

  public boolean isFlag() {
    return flag;
  }
}
