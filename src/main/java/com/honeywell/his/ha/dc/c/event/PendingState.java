/*
 * Empty type with no fields or methods.
 */
package com.honeywell.his.ha.dc.c.event;

public class PendingState {
}
