package com.honeywell.his.ha.dc.framework.app;

/**
 * Marker interface with no methods.
 */
public interface FragmentHost {
}
