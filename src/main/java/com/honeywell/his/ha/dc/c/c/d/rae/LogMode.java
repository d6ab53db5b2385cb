/*
 * Stores a data log's mode as three raw int codes and turns each into an enum constant and a
 * display name on demand. Each enum pairs a name with an int value and offers linear lookups by
 * either one, and a lookup that matches nothing returns null rather than throwing. The name
 * getters call the lookups with no null check, so a code that no constant carries makes them throw
 * NullPointerException. isDiagnosticMode instead just reports false for such a code.
 */
package com.honeywell.his.ha.dc.c.c.d.rae;

import com.honeywell.his.datalog.ui.adapter.DataLogMode;
import java.io.Serializable;

public class LogMode implements DataLogMode {

    /**
     * All three codes start at 0, which map to Normal_0, Auto_0 and Search_Mode_0.
     */
    private int diagnosticOrNormal;
    private int  datalogStartType;
    private int runningMode;

    public enum DiagnosticOrNormal implements Serializable {
        Normal_0("No",0), Diagnostic_1("Yes",1);

        private String modeName;
        private int value;

        DiagnosticOrNormal(String n, int v) {
            this.modeName = n;
            this.value = v;
        }

        public String getModeName() {
            return modeName;
        }

        public int getValue() {
            return value;
        }

        public static DiagnosticOrNormal fromModeName(String modeName){
            for (DiagnosticOrNormal diagnosticOrNormal : DiagnosticOrNormal.values()) {
                // Matching is exact and case-sensitive on the stored name, so "No" finds Normal_0
                // but "no" or null returns null.
                if (diagnosticOrNormal.getModeName().equals(modeName)) {
                    return diagnosticOrNormal;
                }
            }
            return null;
        }

        /**
         * Only 0 and 1 match; for example, fromValue(2) returns null.
         */
        public static DiagnosticOrNormal fromValue(int value){
            for (DiagnosticOrNormal diagnosticOrNormal : DiagnosticOrNormal.values()) {
                if (diagnosticOrNormal.getValue() == value) {
                    return diagnosticOrNormal;
                }
            }
            return null;
        }
    }

    public enum DatalogStartType implements Serializable {
        Auto_0("Auto",0), Manual_1("Manual",1), Periodic_2("Periodic",2),
        Schedule_3("Schedule",3), Snapshot_4("Snapshot",4), EventDriven_5("EventDriven",5);

        private String typeName;
        private int value;

        DatalogStartType(String n, int v) {
            this.typeName = n;
            this.value = v;
        }

        public String getTypeName() {
            return typeName;
        }

        public int getValue() {
            return value;
        }

        public static  DatalogStartType fromTypeName(String typeName){
            for (DatalogStartType datalogStartType : DatalogStartType.values()) {
                // Matches typeName, so "Snapshot" gives Snapshot_4, while "Snapshot_4" or
                // "snapshot" returns null.
                if (datalogStartType.getTypeName().equals(typeName)) {
                    return datalogStartType;
                }
            }
            return null;
        }

        public static DatalogStartType fromValue(int value){
            for (DatalogStartType datalogStartType : DatalogStartType.values()) {
                if (datalogStartType.getValue() == value) {
                    return datalogStartType;
                }
            }
            return null;
        }
    }

    public enum RunningMode implements Serializable {
        Search_Mode_0("Search Mode",0), Hygiene_Mode_1("Hygiene Mode",1), Tube_Mode_2("Tube Mode",2), Tube_STEL_Mode_3("Tube STEL Mode",3);

        private String modeName;
        private int value;

        RunningMode(String modeName, int value) {
            this.modeName = modeName;
            this.value = value;
        }

        public String getModeName() {
            return modeName;
        }

        public int getValue() {
            return value;
        }

        public static RunningMode fromModeName(String modeName){
            for (RunningMode mode : RunningMode.values()) {
                // The stored names contain spaces, so the lookup needs "Tube STEL Mode" rather
                // than the constant name Tube_STEL_Mode_3.
                if (mode.getModeName().equals(modeName)) {
                    return mode;
                }
            }
            return null;
        }

        public static RunningMode fromValue(int value){
            for (RunningMode mode : RunningMode.values()) {
                if (mode.getValue() == value) {
                    return mode;
                }
            }
            return null;
        }

    }

    public DatalogStartType getDatalogStartType() {
        return DatalogStartType.fromValue(datalogStartType);
    }

    @Override
    public String getDatalogStartTypeName() {
        // With a code outside 0 to 5, getDatalogStartType returns null and this call throws
        // NullPointerException; for example, setDatalogStartType(6) followed by this getter.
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
        // Valid codes are 0 to 3; any other value leaves getRunningMode null, and this call
        // throws.
        return getRunningMode().getModeName();
    }

    @Override
    public boolean isDiagnosticMode() {
        // Compares against the constant directly, so an unknown code gives false here instead of
        // an exception.
        return getDiagnosticOrNormal() == DiagnosticOrNormal.Diagnostic_1;
    }

    public void setDatalogStartType(int datalogStartType) {
        // The value is stored without being checked against the enum, so an out-of-range code only
        // shows up when a getter is called.
        this.datalogStartType = datalogStartType;
    }

    public void setDiagnosticOrNormal(int diagnosticOrNormal) {
        this.diagnosticOrNormal = diagnosticOrNormal;
    }

    public void setRunningMode(int runningMode) {
        this.runningMode = runningMode;
    }
}
