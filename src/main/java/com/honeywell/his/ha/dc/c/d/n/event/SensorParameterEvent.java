/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.honeywell.his.ha.dc.c.d.n.event;

public class SensorParameterEvent {
}
