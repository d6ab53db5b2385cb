/*
 * Implements GattUuidProvider so that each of the nine UUID getters it overrides, and four further
 * display getters, return an empty string. It holds no state, so instances behave identically and
 * no call order matters.
 */
package com.honeywell.his.ha.dc.c.device.model;

import com.honeywell.his.ha.dc.core.device.GattUuidProvider;

/**
 * Implementation that returns an empty string for every text.
 */

public class NullSensor implements GattUuidProvider {

    /**
     * Each getter returns empty text rather than null, so callers can call isEmpty or equals on
     * the result without a null check.
     */
    @Override
    public String getFfc4CharacteristicUuid() {
        return "";
    }

    @Override
    public String getDataCharacteristicUuid() {
        return "";
    }

    @Override
    public String getCustomCharacteristicUuid() {
        return "";
    }

    @Override
    public String getCustomNotifyCharacteristicUuid() {
        return "";
    }

    @Override
    public String getCustomServiceUuid() {
        return "";
    }

    @Override
    public String getFfc3CharacteristicUuid() {
        return "";
    }

    @Override
    public String getMainServiceUuid() {
        return "";
    }

    @Override
    public String getFfc1CharacteristicUuid() {
        return "";
    }

    @Override
    public String getFfc2CharacteristicUuid() {
        return "";
    }

    public String getDisplayLabel() {
        return "";
    }

    public String getDisplayUnit() {
        return "";
    }

    public String getDisplayNote() {
        return "";
    }

    public String getDisplayTag() {
        return "";
    }

}
