/*
 * Keeps three raw integer codes for a data log's start type, diagnostic flag and running mode, and
 * turns them into enum constants and display names on demand for the DataLogMode interface. The
 * setters store the ints with no checks. Each getter decodes again on every call through the
 * matching enum's fromValue, which scans the constants and returns null for a code with no
 * constant. The name getters call a method on that result, so an unmatched stored code makes them
 * throw NullPointerException rather than return a name.
 */
package com.honeywell.his.ha.dc.c.c.d.k.lamlog;

import com.honeywell.his.datalog.ui.adapter.DataLogMode;

import java.io.Serializable;

public class DatalogConfig implements DataLogMode {

    /**
     * Raw code as set by the caller; the default 0 decodes to Auto_0.
     */
    private int datalogStartType;
    /**
     * Raw code; the default 0 decodes to Normal_0, so a new instance reports non-diagnostic.
     */
    private int diagnosticOrNormal;
    /**
     * Raw code; the default 0 decodes to Search_Mode_0.
     */
    private int runningMode;

    /**
     * Returns null for a code with no constant, e.g. 9.
     */
    public DatalogStartType getDatalogStartType() {
        return DatalogStartType.fromValue(datalogStartType);
    }

    @Override
    public String getDatalogStartTypeName() {
        // Dereferences the decoded constant, so an unmatched code throws NullPointerException
        // here.
        return getDatalogStartType().getTypeName();
    }

    public DiagnosticMode getDiagnosticOrNormal() {
        return DiagnosticMode.fromValue(diagnosticOrNormal);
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
        // True only for the exact code 1; an unmatched code decodes to null, which compares
        // unequal, so it counts as non-diagnostic.
        return getDiagnosticOrNormal() == DiagnosticMode.Diagnostic_1;
    }

    /**
     * No range check: a code outside 0–5 is kept and only fails when decoded.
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

    /**
     * Pairs each start type's display name with the integer code that DatalogConfig stores.
     */
    public enum DatalogStartType implements Serializable {
        Auto_0("Auto", 0),
        Manual_1("Manual", 1),
        Periodic_2("Periodic", 2),
        Schedule_3("Schedule", 3),
        Snapshot_4("Snapshot", 4),
        EventDriven_5("EventDriven", 5);

        private String typeName;
        private int value;

        DatalogStartType(String name, int value) {
            this.typeName = name;
            this.value = value;
        }

        /**
         * Case-sensitive exact match on the display name; null when nothing matches, including for
         * a null argument.
         */
        public static DatalogStartType fromTypeName(String typeName) {
            DatalogStartType[] datalogStartTypes = DatalogStartType.values();
            for (DatalogStartType type : datalogStartTypes) {
                if (type.getTypeName().equals(typeName)) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Linear scan in declaration order; the first constant with an equal code wins, and null
         * means no match.
         */
        public static DatalogStartType fromValue(int value) {
            DatalogStartType[] datalogStartTypes = DatalogStartType.values();
            for (DatalogStartType type : datalogStartTypes) {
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

    /**
     * Display names are "No" and "Yes", which is what getDiagnosticOrNormalModeName returns.
     */
    public enum DiagnosticMode implements Serializable {
        Normal_0("No", 0x00),
        Diagnostic_1("Yes", 0x01);

        private String modeName;
        private int value;

        DiagnosticMode(String name, int value) {
            this.modeName = name;
            this.value = value;
        }

        public static DiagnosticMode fromModeName(String modeName) {
            DiagnosticMode[] diagnosticModes = DiagnosticMode.values();
            for (DiagnosticMode mode : diagnosticModes) {
                if (mode.getModeName().equals(modeName)) {
                    return mode;
                }
            }
            return null;
        }

        /**
         * Only 0 and 1 match; any other code gives null.
         */
        public static DiagnosticMode fromValue(int value) {
            DiagnosticMode[] diagnosticModes = DiagnosticMode.values();
            for (DiagnosticMode mode : diagnosticModes) {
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
        /**
         * 00 and 01 are octal literals because of the leading zero; they equal 0 and 1, but a
         * literal such as 08 written the same way would not compile.
         */
        Search_Mode_0("Search Mode", 00),
        Hygiene_Mode_1("Hygiene Mode", 01),
        Tube_Mode_2("Tube Mode", 0x02),
        Tube_STEL_Mode_3("Tube STEL Mode", 0x03);

        private String modeName;
        private int value;

        RunningMode(String modeName, int value) {
            this.modeName = modeName;
            this.value = value;
        }

        public static RunningMode fromModeName(String modeName) {
            RunningMode[] runningModes = RunningMode.values();
            for (RunningMode mode : runningModes) {
                if (mode.getModeName().equals(modeName)) {
                    return mode;
                }
            }
            return null;
        }

        /**
         * Returns null for any code outside 0–3.
         */
        public static RunningMode fromValue(int value) {
            RunningMode[] runningModes = RunningMode.values();
            for (RunningMode mode : runningModes) {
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
