/*
 * Contract for model types: each reports its name through getName.
 */
package com.honeywell.his.ha.dc.core.device;

public interface ModelType {
    public String getName();
}
