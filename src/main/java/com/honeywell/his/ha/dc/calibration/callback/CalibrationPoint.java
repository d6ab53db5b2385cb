/*
 * Mutable state for one calibration point as shown in a list: title, subtitle, date text,
 * progress, and the done and selected flags that CalibrationGroup reads and toggles.
 */
package com.honeywell.his.ha.dc.calibration.callback;

public class CalibrationPoint {
    private boolean done;
    private String subtitle;
    private String title;
    private int progress;
    private boolean selected;
    private String dateText;
    /**
     * Starts unselected, while done defaults to false and the strings to null. No setter checks
     * the range of progress.
     */
    public CalibrationPoint() {
        selected = false;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getTitle() {
        return this.title;
    }

    public int getProgress() {
        return this.progress;
    }

    public String getDateText() {
        return this.dateText;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isDone() {
        return this.done;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }
}
