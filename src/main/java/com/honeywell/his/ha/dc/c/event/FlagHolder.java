package com.honeywell.his.ha.dc.c.event;

public class FlagHolder {
    /**
     * Starts false; it is package-private, so only same-package code can change it.
     */
    boolean flag =false;

    /**
     * Instantiates a new Flag holder.
     */
    public FlagHolder() {

    }

    /**
     * Is flag boolean.
     *
     * @return the boolean
     */
    public boolean isFlag() {
        return flag;
    }
}
