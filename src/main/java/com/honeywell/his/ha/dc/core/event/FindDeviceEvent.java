package com.honeywell.his.ha.dc.core.event;

/**
 * Posted on the app bus when the React Native page reports that the instrument was found.
 */
public class FindDeviceEvent {
}
