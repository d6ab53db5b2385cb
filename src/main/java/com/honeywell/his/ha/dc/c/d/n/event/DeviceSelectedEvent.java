/*
 * Declares an empty class whose explicit no-argument constructor does nothing.
 */
package com.honeywell.his.ha.dc.c.d.n.event;

public class DeviceSelectedEvent {

  public DeviceSelectedEvent(){

  }
}
