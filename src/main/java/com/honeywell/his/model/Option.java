/*
 * Holds a named option with a selected mark, plus an optional index and an enabled flag; equality
 * and hashing look only at the name and the selected mark.
 */
package com.honeywell.his.model;

import java.util.Objects;

public class Option {
    private Integer index;
    private String name;
    private boolean selected;
    private boolean enabled;

    /**
     * Leaves index null and enabled false.
     */
    public Option(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public Option(Integer index, String name, boolean selected, boolean enabled) {
        this.index = index;
        this.name = name;
        this.selected = selected;
        this.enabled = enabled;
    }

    public Integer getIndex() {
        return this.index;
    }

    public String getName() {
        return this.name;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        // index and enabled play no part in equality.
        if (this != obj) {
            // Only exact Option instances with the same name and selection state are equal
            return obj != null && Option.class == obj.getClass() && this.selected == ((Option) obj).selected && Objects.equals(this.name, ((Option) obj).name);
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Hashes only the name, which agrees with equals because equal options share a name; two
        // options that differ only in selection share a hash code.
        return Objects.hash(this.name);
    }
}
