/*
 * Keeps two lists of calibration points: items, whose done and selected flags drive a three-state
 * summary, and otherItems, which are toggled on their own. Both setters copy the given entries
 * into the group's own lists. The getters return those live lists, so a caller that mutates them
 * changes the group. The bulk helpers applyToPending and applyToOthers skip done points, but
 * applyExcept sets every other point except the one passed in.
 */
package com.honeywell.his.ha.dc.calibration.callback;

import java.util.ArrayList;
import java.util.List;

public class CalibrationGroup {
    private List<CalibrationPoint> items = new ArrayList();
    private List<CalibrationPoint> otherItems = new ArrayList();

    // 1: every pending item selected, 3: none selected (or nothing pending), 2: mixed
    public int getMainStatus() {
        // isAllDone also returns true for an empty list, so an empty group and a group with no
        // pending point both give 3. Done points are ignored by every step below.
        if (this.items.size() == 0 || isAllDone()) {
            return 3;
        }
        boolean hasUnselected = false;
        boolean hasSelected = false;
        for (CalibrationPoint calibrationPoint : this.items) {
            if (!calibrationPoint.isDone()) {
                if (calibrationPoint.isSelected()) {
                    hasSelected = true;
                }
                if (!calibrationPoint.isSelected()) {
                    hasUnselected = true;
                }
            }
        }
        if (hasSelected && !hasUnselected) {
            return 1;
        }
        // At least one pending point exists here, so the two flags cannot both be false. With
        // pending A selected and B unselected this returns 2. When no pending point is selected,
        // control falls through to 3.
        if (!hasUnselected || hasSelected) {
            return 2;
        }
        return 3;
    }

    public List<CalibrationPoint> getItems() {
        return this.items;
    }

    public List<CalibrationPoint> getOtherItems() {
        return this.otherItems;
    }

    public boolean isAllDone() {
        for (CalibrationPoint point : this.items) {
            if (!point.isDone()) {
                return false;
            }
        }
        return true;
    }

    public boolean hasSelectedOther() {
        for (CalibrationPoint point : this.otherItems) {
            if (point.isSelected()) {
                return true;
            }
        }
        return false;
    }

    public void applyToPending(boolean selected) {
        for (CalibrationPoint calibrationPoint : this.items) {
            if (!calibrationPoint.isDone()) {
                calibrationPoint.setSelected(selected);
            }
        }
    }

    public void setItems(List<CalibrationPoint> list) {
        this.items.clear();
        this.items.addAll(list);
    }

    public void setOtherItems(List<CalibrationPoint> list) {
        this.otherItems.clear();
        this.otherItems.addAll(list);
    }

    /**
     * CalibrationPoint does not override equals, so only the very same instance is skipped. Done
     * points are changed as well.
     */
    public void applyExcept(CalibrationPoint calibrationPoint, boolean selected) {
        for (CalibrationPoint other : this.otherItems) {
            if (!other.equals(calibrationPoint)) {
                other.setSelected(selected);
            }
        }
    }

    public void applyToOthers(boolean selected) {
        for (CalibrationPoint calibrationPoint : this.otherItems) {
            if (!calibrationPoint.isDone()) {
                calibrationPoint.setSelected(selected);
            }
        }
    }
}
