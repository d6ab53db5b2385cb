/*
 * Holds a name and a checked flag that starts true. clone copies both into a new item, which the
 * adapter uses to keep its toggles off the caller's list.
 */
package com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot.model;

public class SnapshotItem {
    private String name;
    private boolean checked;

    public SnapshotItem(String name){
        this.checked = true;

        this.name = name;
    }

    @Override
    public SnapshotItem clone() {
        SnapshotItem snapshotItem = new SnapshotItem(name);
        snapshotItem.setChecked(this.checked);

        return snapshotItem;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked){
        this.checked = checked;
    }
}
