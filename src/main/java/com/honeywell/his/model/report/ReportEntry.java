/*
 * Holds one report entry: a timestamp, a name, a report time string, and an integer result, which
 * setResult can change after construction while the other fields stay fixed.
 */
package com.honeywell.his.model.report;

public class ReportEntry {
    /**
     * The constructor always overwrites this 0.
     */
    private int result = 0;
    private String reportTime;
    private String name;
    private long timestamp;

    public ReportEntry(long timestamp, String name, int result, String reportTime) {
        this.timestamp = timestamp;
        this.name = name;
        this.result = result;
        this.reportTime = reportTime;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getName() {
        return this.name;
    }

    public int getResult() {
        return this.result;
    }

    public String getReportTime() {
        return this.reportTime;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
