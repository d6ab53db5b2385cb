/*
 * Turns a calibration bitmask byte into calibration kinds. decodeCalibrationTypes tests each of
 * the eight bits and uses the bit position as a CalibrationType value. describeCalibrationTypes
 * joins the descriptions from that list with " & ".
 */
package com.honeywell.his.ha.dc.gas.alarm;

import java.util.ArrayList;
import java.util.List;

public class CalibrationUtils {



    /**
     * Each constant's value is the bit position it occupies in the mask; UNKNOWN is what fromValue
     * returns when no position matches.
     */
    public enum  CalibrationType {
        FRESH(0,"Fresh"),SPAN(1,"Span"), ZERO(2,"Zero"),SPAN2(3,"Span2"),BUMP(4,"Bump"),UNKNOWN(-1,"");
        private String mDescription;
        private int mValue;
         CalibrationType(int value,String description) {
            mValue = value;
            mDescription = description;
        }

        public static CalibrationType fromValue (int value) {
            final  CalibrationType[] types = CalibrationType.values();
            for (CalibrationType type : types) {
                if (type.mValue == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
    /**
     * For 0x06, bits 1 and 2 give SPAN and ZERO, so the result is "Span & Zero"; a byte with no
     * known bits set gives an empty string.
     */
    public static String describeCalibrationTypes(byte originalData) {
        List<CalibrationType> list = decodeCalibrationTypes(originalData);
        if (list == null || list.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < list.size(); i++) {
          sb.append(list.get(i).mDescription);
          if (i != list.size()-1) {
              sb.append(" & ");
          }
        }

        return sb.toString();

    }

    public static List<CalibrationType> decodeCalibrationTypes(byte originalData) {
        List<CalibrationType> list = new ArrayList<>();
        // Zero has no bits set, so the empty list is returned without scanning.
        if (originalData == 0) return list;
        for(int i = 0; i < 8; i ++) {
            // The 0xFF mask takes the byte as its unsigned value, 0 to 255.
            int d = originalData & 0xFF;
            if ( (d & (1 << i)) > 0 ) {
                // Positions 5 to 7 match no kind, so fromValue gives UNKNOWN and the bit is
                // dropped below.
                CalibrationType t = CalibrationType.fromValue(i);
                if (t != CalibrationType.UNKNOWN) {
                    list.add(t);
                }
            }
        }
        return list;
    }
}
