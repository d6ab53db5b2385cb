/*
 * Holds a UI mode's type, name and editable flag, fixed at construction, plus a command attached
 * later through setCmdMode. toString renders all four fields and prints cmdMode as null until it
 * is set.
 */
package com.honeywell.his.ha.dc.c.p.model;

import com.honeywell.his.device.command.AbstractCalCommand;

public class UiMode {
    protected String type;
    protected String name;
    protected boolean editable;
    protected AbstractCalCommand cmdMode;

    public UiMode(String type, String name, boolean editable) {
        this.type = type;
        this.name = name;
        this.editable = editable;
    }

    public void setCmdMode(AbstractCalCommand cmdMode) {
        this.cmdMode = cmdMode;
    }

    @Override
    public String toString() {
        return "UIMode{" +
                "mType='" + type + '\'' +
                ", mName='" + name + '\'' +
                ", mIsEditable=" + editable +
                ", mCMDMode=" + cmdMode +
                '}';
    }
}
