/*
 * Keeps the three raw logging-mode codes read from a log header and decodes them on demand into
 * enums, whose display names feed the DataLogMode interface. Each getter runs the matching enum's
 * fromValue on every call, so the stored ints may hold any value, but only codes that match a
 * constant decode to non-null.
 */
package com.honeywell.his.ha.dc.datalog.model;

import com.honeywell.his.datalog.ui.adapter.DataLogMode;

import java.io.Serializable;

public class LogMode implements DataLogMode {
    /**
     * Raw codes as stored; all three start at 0, which decodes to Auto_0, Normal_0 and
     * Search_Mode_0.
     */
    private int datalogStartType;
    private int diagnosticOrNormal;
    private int runningMode;

    public LogMode() {
    }

    public StartType getDatalogStartType() {
        return StartType.fromValue(datalogStartType);
    }

    /**
     * The stored code must match a StartType constant; otherwise getDatalogStartType returns null
     * and this call throws NullPointerException. The other two name getters have the same
     * precondition.
     */
    @Override
    public String getDatalogStartTypeName() {
        return this.getDatalogStartType().getTypeName();
    }

    public DiagnosticMode getDiagnosticOrNormal() {
        return DiagnosticMode.fromValue(diagnosticOrNormal);
    }

    @Override
    public String getDiagnosticOrNormalModeName() {
        return this.getDiagnosticOrNormal().getModeName();
    }

    public RunningMode getRunningMode() {
        return RunningMode.fromValue(runningMode);
    }


    @Override
    public String getRunningModeName() {
        return this.getRunningMode().getModeName();
    }

    /**
     * Code 1 gives true; 0 and any unknown code give false, because an unmatched code decodes to
     * null.
     */
    @Override
    public boolean isDiagnosticMode() {
        return this.getDiagnosticOrNormal() == DiagnosticMode.Diagnostic_1;
    }

    public void setDatalogStartType(int datalogStartType) {
        this.datalogStartType = datalogStartType;
    }

    public void setDiagnosticOrNormal(int diagnosticOrNormal) {
        this.diagnosticOrNormal = diagnosticOrNormal;
    }

    public void setRunningMode(int runningMode) {
        this.runningMode = runningMode;
    }

    public enum DiagnosticMode implements Serializable {
        Normal_0("No", 0),
        Diagnostic_1("Yes", 1);

        private String modeName;
        private int value;

        private DiagnosticMode(String modeName, int value) {
            this.modeName = modeName;
            this.value = value;
        }

        /**
         * Matches "No" or "Yes" exactly and case-sensitively; any other text, including null,
         * returns null.
         */
        public static DiagnosticMode fromModeName(String modeName) {
            for (DiagnosticMode mode : DiagnosticMode.values()) {
                if (mode.getModeName().equals(modeName)) {
                    return mode;
                }
            }
            return null;
        }

        /**
         * Scans the constants in order; a value with no constant returns null instead of throwing,
         * so callers must handle null.
         */
        public static DiagnosticMode fromValue(int value) {
            for (DiagnosticMode mode : DiagnosticMode.values()) {
                if (mode.getValue() == value) {
                    return mode;
                }
            }
            return null;
        }

        public String getModeName() {
            return modeName;
        }

        public int getValue() {
            return value;
        }

    }

    public enum RunningMode implements Serializable {
        Search_Mode_0("Search Mode", 0),
        Hygiene_Mode_1("Hygiene Mode", 1),
        Tube_Mode_2("Tube Mode", 2),
        Tube_STEL_Mode_3("Tube STEL Mode", 3);

        private String modeName;
        private int value;

        private RunningMode(String modeName, final int value) {
            this.modeName = modeName;
            this.value = value;
        }

        /**
         * Matches display names such as "Tube Mode", not constant names; no match returns null.
         */
        public static RunningMode fromModeName(String modeName) {
            for (RunningMode mode : RunningMode.values()) {
                if (mode.getModeName().equals(modeName)) {
                    return mode;
                }
            }
            return null;
        }

        public static RunningMode fromValue(int value) {
            for (RunningMode mode : RunningMode.values()) {
                if (mode.getValue() == value) {
                    return mode;
                }
            }
            return null;
        }

        public String getModeName() {
            return modeName;
        }

        public int getValue() {
            return value;
        }

    }

    public enum StartType implements Serializable {
        Auto_0("Auto", 0),
        Manual_1("Manual", 1),
        Periodic_2("Periodic", 2),
        Schedule_3("Schedule", 3),
        Snapshot_4("Snapshot", 4),
        EventDriven_5("EventDriven", 5);

        private String typeName;
        private int value;

        private StartType(String typeName, int value) {
            this.typeName = typeName;
            this.value = value;
        }

        /**
         * Matches the display name, so "EventDriven" finds EventDriven_5 while "EventDriven_5"
         * returns null.
         */
        public static StartType fromTypeName(String typeName) {
            for (StartType type : StartType.values()) {
                if (type.getTypeName().equals(typeName)) {
                    return type;
                }
            }
            return null;
        }

        public static StartType fromValue(int value) {
            for (StartType type : StartType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }

        public String getTypeName() {
            return typeName;
        }

        public int getValue() {
            return value;
        }

    }

}
