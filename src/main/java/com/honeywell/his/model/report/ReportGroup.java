/*
 * Groups report entries under a name and a code, with min and max values, an expanded flag for
 * display, and a high-alarm flag set through setOxy. addEntry inserts each new entry at the front,
 * so the entries run from the most recently added back to the first. Selected entries also go to
 * the front of a second list.
 */
package com.honeywell.his.model.report;

import java.util.ArrayList;
import java.util.List;

public class ReportGroup {
    private String code;
    /**
     * Both limits start at -1.0f until their setters run.
     */
    private float minValue = -1.0f;
    private float maxValue = -1.0f;
    private boolean expanded = false;
    private boolean highAlarm = false;
    private List<ReportEntry> entries = new ArrayList();
    private List<ReportEntry> selectedEntries = new ArrayList();
    private String name;

    public ReportGroup(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public void addEntry(ReportEntry reportEntry, boolean selected) {
        if (reportEntry != null) {
            // Adding A and then B gives entries [B, A]. A null entry is not added to this list,
            // but the selected check below does not test for null.
            this.entries.add(0, reportEntry);
        }
        if (selected) {
            this.selectedEntries.add(0, reportEntry);
        }
    }

    /**
     * Both getters return the live lists, so callers' changes show up in the group.
     */
    public List<ReportEntry> getSelectedEntries() {
        return this.selectedEntries;
    }

    public List<ReportEntry> getEntries() {
        return this.entries;
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public float getMinValue() {
        return this.minValue;
    }

    public float getMaxValue() {
        return this.maxValue;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Replaces the list reference; later addEntry calls insert into the given list, and
     * selectedEntries is left as it was.
     */
    public void setEntries(List<ReportEntry> list) {
        this.entries = list;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Oxygen groups alarm on both sides, so every alarm level shows as a high alarm.
     */
    public boolean isHighAlarm() {
        return this.highAlarm;
    }

    /**
     * Writes the same flag that isHighAlarm reads.
     */
    public void setOxy(boolean oxy) {
        this.highAlarm = oxy;
    }
}
