/*
 * Adds nothing to the settings GasConfig; the device requests create this type and cast to it.
 */
package com.honeywell.his.ha.dc.c.d.device;

public class GasConfig extends com.honeywell.his.ha.dc.settings.GasConfig {
}
