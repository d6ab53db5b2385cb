package com.honeywell.his.ha.dc.c.event;

/**
 * The type Idle state.
 */
public class IdleState {
}
