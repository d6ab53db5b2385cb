/*
 * Plain mutable holder for one result row: texts, numeric limits and a target, counters, and
 * boolean state flags, each field with its own getter and setter. No setter checks its argument,
 * so limits, counters and texts take any value, including null strings or a lower limit above the
 * upper one. Booleans start false and the numbers start at 0, while strings start null.
 */
package com.honeywell.his.model;

public class ResultItem {
    private String description;
    private String title;
    private int sequence;
    private int repeatCount;
    /**
     * These explicit false and 0 initializers equal Java's defaults, so a new item reads the same
     * either way.
     */
    private boolean valid = false;
    private boolean confirmed = false;
    private boolean flagged = false;
    /**
     * Kept as a bare long with no unit attached; its meaning comes from whoever writes it.
     */
    private long timestamp;
    private String notes;
    private String resultText;
    /**
     * lowerLimit, upperLimit and target are independent floats; nothing here keeps lowerLimit <=
     * target <= upperLimit, so any ordering has to be checked by the code that fills them.
     */
    private float lowerLimit;
    private float upperLimit;
    private float target;
    private String unit;
    private String label;
    private int position = 0;
    private String status;
    private String comment;
    /**
     * Kept apart from upperLimit; this class does not link the two.
     */
    private float maxValue;
    private String remark;
    /**
     * attempts and repeatCount are separate counters, and no method here increments either, so
     * they change only through their setters.
     */
    private int attempts = 0;
    private boolean ready = false;
    private int level = 0;
    private boolean hidden = false;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setDirty(boolean dirty) {
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setTarget(float target) {
        this.target = target;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpperLimit(float upperLimit) {
        this.upperLimit = upperLimit;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setLowerLimit(float lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRemark() {
        return this.remark;
    }

    public int getAttempts() {
        return this.attempts;
    }

    public int getPosition() {
        return this.position;
    }

    public int getLevel() {
        return this.level;
    }

    public float getMaxValue() {
        return this.maxValue;
    }

    public String getComment() {
        return this.comment;
    }

    public float getTarget() {
        return this.target;
    }

    public String getUnit() {
        return this.unit;
    }

    public String getTitle() {
        return this.title;
    }

    public int getSequence() {
        return this.sequence;
    }

    public int getRepeatCount() {
        return this.repeatCount;
    }

    public String getStatus() {
        return this.status;
    }

    public float getUpperLimit() {
        return this.upperLimit;
    }

    public String getResultText() {
        return this.resultText;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getNotes() {
        return this.notes;
    }

    public float getLowerLimit() {
        return this.lowerLimit;
    }

    public String getLabel() {
        return this.label;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isValid() {
        return this.valid;
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }
}
