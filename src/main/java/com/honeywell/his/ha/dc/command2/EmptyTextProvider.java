/*
 * Implements GattUuidProvider so that every characteristic and service UUID getter returns a
 * non-null empty String. Four further getters for header, footer, caption and tag behave the same
 * way.
 */
package com.honeywell.his.ha.dc.command2;

import com.honeywell.his.ha.dc.core.device.GattUuidProvider;

/**
 * Provider that returns an empty string for every text.
 */
public class EmptyTextProvider implements GattUuidProvider {
    /**
     * Returns "" rather than null, so callers receive a String they can use without a null check.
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

    public String getHeader() {
        return "";
    }

    public String getFooter() {
        return "";
    }

    public String getCaption() {
        return "";
    }

    public String getTag() {
        return "";
    }
}
