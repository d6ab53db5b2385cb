/*
 * Defines five operation types, each with a bit position from 0 to 4 and a display name. The
 * report header compares these display names to choose a calibration index list. fromName and
 * fromBit return null when nothing matches. getAllTypes lists the names in declaration order,
 * ending with "Bump Test".
 */
package com.honeywell.his.ha.dc.bumpcalireport;

import java.util.ArrayList;
import java.util.List;

/**
 * Calibration type
 */
public enum CalibrationType {

    /**
     * Fresh Air
     */
    FreshAir(0, "Fresh Air"),

    /**
     * Span
     */
    Span(1, "Span"),

    /**
     * Zero
     */
    Zero(2, "Zero"),

    /**
     * SpanH
     */
    SpanH(3, "SpanH"),

    /**
     * Bump Test
     */
    BumpTest(4, "Bump Test");

    private int bit;
    private String Name;

    CalibrationType(int bit, String value) {
        this.bit = bit;
        Name = value;
    }

    public int getBit() {
        return bit;
    }

    public String getName() {
        return Name;
    }

    /**
     * The match is exact and case-sensitive, so "Fresh Air" with its space matches, while
     * "FreshAir" returns null.
     */
    public static CalibrationType fromName(String name) {
        for (CalibrationType type : CalibrationType.values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }

        return null;
    }

    public static CalibrationType fromBit(int bit) {
        for (CalibrationType type : CalibrationType.values()) {
            if (type.getBit() == bit) {
                return type;
            }
        }

        return null;
    }

    public static List<String> getAllTypes() {
        List<String> calibrationTypeList = new ArrayList<>();
        for (CalibrationType type : CalibrationType.values()) {
            calibrationTypeList.add(type.getName());
        }
        return calibrationTypeList;
    }
}
