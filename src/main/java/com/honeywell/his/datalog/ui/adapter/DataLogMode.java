/*
 * Describes a data-log session's mode: its display names and whether it is diagnostic mode.
 */
package com.honeywell.his.datalog.ui.adapter;

import java.io.Serializable;

public interface DataLogMode extends Serializable {
    long serialVersionUID = 8173636572636L;

    public String getDiagnosticOrNormalModeName();
    public String getRunningModeName();

    public String getDatalogStartTypeName();

    public boolean isDiagnosticMode();
}
