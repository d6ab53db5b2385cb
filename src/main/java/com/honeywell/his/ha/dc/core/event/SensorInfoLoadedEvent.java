package com.honeywell.his.ha.dc.core.event;

/**
 * Posted on the app bus once the React Native page has stored a Raccoon's sensor list.
 */
public class SensorInfoLoadedEvent {
}
