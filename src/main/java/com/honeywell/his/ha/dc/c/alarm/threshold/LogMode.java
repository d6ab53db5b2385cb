/*
 * Keeps a log's start type, diagnostic flag and running mode as raw int codes and turns them into
 * enums only when read. Each enum pairs a display name with its code and resolves from either one
 * by a linear scan that returns null on no match. The name getters call straight through that
 * result, so a code outside an enum's range makes them throw NullPointerException.
 * isDiagnosticMode, by contrast, just returns false for such a code.
 */
package com.honeywell.his.ha.dc.c.alarm.threshold;

import com.honeywell.his.datalog.ui.adapter.DataLogMode;

import java.io.Serializable;

public class LogMode implements DataLogMode {

    /**
     * Codes default to 0, which resolve to Auto_0, Normal_0 and Search_Mode_0 until a setter
     * stores something else.
     */
    private int datalogStartType;
    private int diagnosticOrNormal;
    private int runningMode;

    public DatalogStartType getDatalogStartType() {
        return DatalogStartType.fromValue(datalogStartType);
    }

    @Override
    public String getDatalogStartTypeName() {
        return getDatalogStartType().getTypeName();
    }

    public DiagnosticOrNormal getDiagnosticOrNormal() {
        return DiagnosticOrNormal.fromValue(diagnosticOrNormal);
    }

    @Override
    public String getDiagnosticOrNormalModeName() {
        return getDiagnosticOrNormal().getModeName();
    }

    public RunningMode getRunningMode() {
        return RunningMode.fromValue(runningMode);
    }

    @Override
    public String getRunningModeName() {
        return getRunningMode().getModeName();
    }

    @Override
    public boolean isDiagnosticMode() {
        // Enum identity compare: a null from an unknown code is simply not Diagnostic_1, so the
        // result is false.
        return getDiagnosticOrNormal() == DiagnosticOrNormal.Diagnostic_1;
    }

    /**
     * No range check: any int is stored, and only the getters reveal whether it maps to a
     * constant.
     */
    public void setDatalogStartType(int datalogStartType) {
        this.datalogStartType = datalogStartType;
    }

    public void setDiagnosticOrNormal(int diagnosticOrNormal) {
        this.diagnosticOrNormal = diagnosticOrNormal;
    }

    public void setRunningMode(int runningMode) {
        this.runningMode = runningMode;
    }

    public enum DatalogStartType implements Serializable {
        Auto_0("Auto", 0), Manual_1("Manual", 1), Periodic_2("Periodic", 2),
        Schedule_3("Schedule", 3), Snapshot_4("Snapshot", 4), EventDriven_5("EventDriven", 5);

        private String typeName;
        private int value;

        private DatalogStartType(String typeName, int value) {
            this.typeName = typeName;
            this.value = value;
        }

        /**
         * Exact, case-sensitive match on the display text: "Snapshot" gives Snapshot_4 but
         * "snapshot" gives null. A null argument also gives null, since equals(null) is false.
         */
        public static DatalogStartType fromTypeName(String typeName) {
            for (DatalogStartType mode : values()) {
                if (mode.getTypeName().equals(typeName)) {
                    return mode;
                }
            }

            return null;
        }

        /**
         * Scans the constants in declaration order; the codes are distinct, so at most one
         * matches.
         */
        public static DatalogStartType fromValue(int value) {
            for (DatalogStartType mode : values()) {
                if (mode.getValue() == value) {
                    return mode;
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

    public enum DiagnosticOrNormal implements Serializable {
        /**
         * The display names are "No" and "Yes", so getDiagnosticOrNormalModeName answers whether
         * the log is diagnostic rather than naming a mode.
         */
        Normal_0("No", 0), Diagnostic_1("Yes", 1);

        private String modeName;
        private int value;

        private DiagnosticOrNormal(String modeName, int value) {
            this.modeName = modeName;
            this.value = value;
        }

        public static DiagnosticOrNormal fromModeName(String modeName) {
            for (DiagnosticOrNormal mode : values()) {
                if (mode.getModeName().equals(modeName)) {
                    return mode;
                }
            }

            return null;
        }

        public static DiagnosticOrNormal fromValue(int value) {
            for (DiagnosticOrNormal mode : values()) {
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
        Search_Mode_0("Search Mode", 0), Hygiene_Mode_1("Hygiene Mode", 1),
        /**
         * Codes 0..3; any other running-mode code makes getRunningModeName throw
         * NullPointerException.
         */
        Tube_Mode_2("Tube Mode", 2), Tube_STEL_Mode_3("Tube STEL Mode", 3);

        private String modeName;
        private int value;

        private RunningMode(String modeName, int value) {
            this.modeName = modeName;
            this.value = value;
        }

        public static RunningMode fromModeName(String modeName) {
            for (RunningMode mode : values()) {
                if (mode.getModeName().equals(modeName)) {
                    return mode;
                }
            }

            return null;
        }

        public static RunningMode fromValue(int value) {
            for (RunningMode mode : values()) {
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
}
