/*
 * Plain holder for one configurable setting: its display text (title, subtitle, hint, label,
 * description, unit), its numeric limits (default, min, max, step, precision, threshold) and a
 * flags word. Setters store values as given. No range check ties defaultValue to minValue and
 * maxValue, and nothing stops min from exceeding max.
 */
package com.honeywell.his.ha.dc.c.p.model;

public class ConfigItem {

    private String title;

    private String hint;

    private String label;

    private String description;

    private String unit;

    /**
     * No setter exists for index, so within this class it keeps its default of 0 and getIndex
     * returns 0.
     */
    private int index;

    /**
     * Stored as a raw int; this class gives no meaning to individual bits.
     */
    private int flags;

    private int defaultValue;

    private int precision;

    private int maxValue;

    private int minValue;

    private int step;

    private float threshold;

    private String subtitle;

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public float getThreshold() {
        return threshold;
    }

    public String getTitle() {
        return title;
    }

    public int getStep() {
        return step;
    }

    public int getMinValue() {
        return minValue;
    }

    public String getUnit() {
        return unit;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getPrecision() {
        return precision;
    }

    public String getHint() {
        return hint;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public int getFlags() {
        return flags;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
