package com.honeywell.his.ha.dc.c.event;

/**
 * The type Ready state.
 */
public class ReadyState {}
